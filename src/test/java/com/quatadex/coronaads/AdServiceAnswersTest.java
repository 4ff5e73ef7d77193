/*
 * Checks how the plug-in reacts when the loopback ad service gives it nothing usable: an ad reply
 * whose status is not success, a FAN placement id that fails before the house ad, and a waterfall
 * in which every stage finds nothing. Each test edits AdsHost.DATA before or after init, waits for
 * a beacon or an event, and then inspects the recorded events and views.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdServiceAnswersTest {
	@Test
	public void anAdWhoseStatusIsNotSuccessHidesTheViewWithoutFound() throws Exception {
		AdsHost host = new AdsHost().init();
		// DATA is shared static state, but each new AdsHost puts the example "ads" back, so this
		// change lasts only for this test.
		AdsHost.DATA.getJSONObject("ads").getJSONObject("house_banner").put("status", "paused");
		host.lua("ads.show('house_banner')");
		host.waitForBeacon("event=not_found placement=house_banner network=null device-info=yes");
		host.settle();

		assertFalse(host.events.toString(), host.hasEvent("found"));
		assertEquals(View.GONE, CoronaAds.adslist.get("house_banner").getVisibility());
	}

	@Test
	public void aNetworkErrorBeforeTheHouseAdMovesOnToTheHouseAd() throws Exception {
		AdsHost host = new AdsHost();
		JSONObject houseBanner = AdsHost.DATA.getJSONObject("init").getJSONArray("placements").getJSONObject(0);
		// Edited before init so that the init reply carries it; the beacon checked below shows the
		// FAN stage ending in not_found before house-101 is shown.
		houseBanner.put("fan_placement_id", "unknown");
		host.init();
		host.lua("ads.show('house_banner')");
		host.waitForEvent("shown house_banner  house-101");

		assertTrue(AdsHost.SERVICE.beacons().toString(), AdsHost.SERVICE.beacons().contains("event=not_found placement=house_banner network=fan device-info=yes"));
	}

	@Test
	public void everyStageEmptyHandedEndsInFailed() throws Exception {
		AdsHost host = new AdsHost();
		AdsHost.DATA.getJSONObject("init").getJSONArray("networks").getJSONObject(0).put("mobfox", "unknown");
		host.init();
		host.lua("ads.show('fallback_banner')");
		host.waitForBeacon("event=not_found placement=fallback_banner network=mobfox device-info=yes");
		host.settle();

		// Two failed events with an empty identifier, and no found or shown event, make up
		// everything after request.
		assertEquals("[init null null null adsRequest/coronaAds, request fallback_banner null null adsRequest/coronaAds, "
				+ "failed fallback_banner null  adsRequest/coronaAds, failed fallback_banner null  adsRequest/coronaAds]", host.events.toString());
	}
}
