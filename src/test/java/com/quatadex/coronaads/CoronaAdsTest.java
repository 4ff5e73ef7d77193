/*
 * Drives the plug-in end to end through AdsHost, with Lua calls to ads.init, ads.show and ads.hide
 * against the loopback ad service and the example data. The tests cover the init request and the
 * views it prepares, house, FAN and MobFox fills of the waterfall, closing by hide, by the close
 * button and by network callbacks, and the layout params each view gets in a FrameLayout or a
 * RelativeLayout root. State is shared through static members such as CoronaAds.adslist and the
 * manager singletons, and the tests wait on recorded events and beacons.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoronaAdsTest {
	/**
	 * The placement slugs of the example init data; each is expected to get a prepared view.
	 */
	private static final String[] SLUGS = {"house_banner", "house_interstitial", "fan_banner", "fan_interstitial", "fallback_banner"};

	@Test
	public void initRequestsPlacementsAndPreparesAViewForEach() throws Exception {
		AdsHost host = new AdsHost();
		// A table listener with an adsRequest method instead of a function; its events reach the
		// shared listener through that method.
		host.lua("ads.init('example-key', { adsRequest = function(self, e) listener(e) end })");
		// Unlike AdsHost.init, nothing grants location beforehand, so the pending location request
		// is answered here.
		host.answerLocation(true);
		host.waitForEvent("init null null null adsRequest/coronaAds");

		// The init request must carry the key in its query and a device-info header.
		assertTrue(AdsHost.SERVICE.requests().toString(), AdsHost.SERVICE.requests().contains("/v3/init.json?api_key=example-key device-info=yes"));
		for (String slug : SLUGS) {
			// Each prepared view hangs directly in the host frame, the FrameLayout returned by
			// AdsHost.frame.
			assertSame(slug, host.frame(), CoronaAds.adslist.get(slug).getParent());
		}
	}

	@Test
	public void showOfAHouseAdReportsItAndShowsItsCloseButtonAfterTwoSeconds() throws Exception {
		AdsHost host = new AdsHost().init();
		host.lua("ads.show('house_interstitial', true)");
		host.waitForEvent("shown house_interstitial  house-202");

		// The request event must come before found; the double space is the empty network field
		// that the house ad reports.
		assertTrue(host.events.toString(), host.events.indexOf("request house_interstitial null null adsRequest/coronaAds")
				< host.events.indexOf("found house_interstitial  house-202 adsRequest/coronaAds"));
		CoronaAdView view = CoronaAds.adslist.get("house_interstitial");
		assertEquals(View.VISIBLE, view.getVisibility());
		// The house ad's content is loaded into its web view as data, and the example content for
		// this slug contains "House interstitial".
		assertTrue(shadowOf(view.getAdWebView()).getLastLoadData().data.contains("House interstitial"));
		// 1.9 seconds of looper time keep the close button invisible and 0.2 more, 2.1 in all,
		// show it, which brackets a two-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.INVISIBLE, view.getAdCloseView().getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, view.getAdCloseView().getVisibility());
		for (String event : new String[] {"request", "found", "delivery"}) {
			// Only the request beacon carries network=fan; the found and delivery beacons of the
			// house ad carry network=null.
			host.waitForBeacon("event=" + event + " placement=house_interstitial network=" + (event.equals("request") ? "fan" : "null") + " device-info=yes");
		}
	}

	@Test
	public void waterfallFillsFromFanBeforeTheHouseAdAndFromMobFoxAfterIt() throws Exception {
		AdsHost host = new AdsHost().init();
		host.lua("ads.show('fan_banner')");
		// FAN fills fan_banner and fan_interstitial with the placement ids of the example data.
		host.waitForEvent("shown fan_banner fan 1234567890_111");
		host.lua("ads.show('fan_interstitial')");
		host.waitForEvent("shown fan_interstitial fan 1234567890_222");
		host.lua("ads.show('fallback_banner')");
		// fallback_banner is filled by MobFox only after the FAN attempt and the house ad have
		// both found nothing, as the beacons below show.
		host.waitForEvent("shown fallback_banner mobfox mobfox-fallback");

		assertTrue(host.events.toString(), host.events.indexOf("found fan_interstitial fan 1234567890_222 adsRequest/coronaAds")
				< host.events.indexOf("shown fan_interstitial fan 1234567890_222 adsRequest/coronaAds"));
		// The failed event, with an empty identifier, must come before MobFox's found event.
		assertTrue(host.events.toString(), host.events.indexOf("failed fallback_banner null  adsRequest/coronaAds")
				< host.events.indexOf("found fallback_banner mobfox mobfox-fallback adsRequest/coronaAds"));
		host.waitForBeacon("event=impression placement=fan_banner network=fan device-info=yes");
		// The two not_found beacons trace the stages in order: the FAN attempt, then the house ad
		// with network=null, before MobFox's delivery.
		host.waitForBeacon("event=not_found placement=fallback_banner network=fan device-info=yes");
		host.waitForBeacon("event=not_found placement=fallback_banner network=null device-info=yes");
		host.waitForBeacon("event=delivery placement=fallback_banner network=mobfox device-info=yes");
	}

	@Test
	public void hideClosesOnePlacementOrEveryPreparedOne() throws Exception {
		AdsHost host = new AdsHost().init();
		host.lua("ads.show('house_banner')");
		host.waitForEvent("shown house_banner");
		host.lua("ads.hide('house_banner')");
		host.waitForEvent("closed house_banner");
		assertEquals(View.GONE, CoronaAds.adslist.get("house_banner").getVisibility());

		// Cleared so that the waits below see only closed events from the argumentless hide.
		host.events.clear();
		// With no slug, hide closes every prepared placement, here the five example slugs.
		host.lua("ads.hide()");
		for (String slug : SLUGS) {
			host.waitForEvent("closed " + slug);
		}
	}

	@Test
	public void aTapOnTheShownCloseButtonClosesTheAd() throws Exception {
		AdsHost host = new AdsHost().init();
		host.lua("ads.show('house_interstitial', true)");
		host.waitForEvent("shown house_interstitial");
		// Two seconds of looper time make the close button visible before it is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		CoronaAdView view = CoronaAds.adslist.get("house_interstitial");
		view.getAdCloseView().performClick();
		// The click hides the view within the same call; the closed event arrives later through
		// the looper.
		assertEquals(View.GONE, view.getVisibility());
		host.waitForEvent("closed house_interstitial");
	}

	@Test
	public void aNetworksCloseCallbackClosesItsAd() throws Exception {
		AdsHost host = new AdsHost().init();
		host.lua("ads.show('fan_interstitial')");
		host.waitForEvent("shown fan_interstitial");
		// Calls FanManager's dismiss callback directly, as the network SDK would, with the
		// interstitial it holds for this slug.
		FanManager.getInstance().onInterstitialDismissed(FanManager.getInstance().getInterView("fan_interstitial"));
		host.waitForEvent("closed fan_interstitial");

		host.lua("ads.show('fallback_banner')");
		host.waitForEvent("shown fallback_banner mobfox");
		View banner = MobFoxManager.getInstance().getBannerView("fallback_banner");
		// The MobFox close callback must also detach the banner view from its parent, checked
		// below.
		MobFoxManager.getInstance().onBannerClosed(banner);
		host.waitForEvent("closed fallback_banner");
		assertEquals(null, banner.getParent());
	}

	@Test
	public void viewsAreLaidOutInTheHostFrameByPositionAndType() throws Exception {
		new AdsHost().init();
		FrameLayout.LayoutParams top = params("house_banner");
		// A top banner is centred horizontally and sits below the status bar; the height is
		// checked to be non-zero so that the margin comparison means something.
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, top.gravity);
		assertTrue(Utils.getStatusBarHeight() > 0);
		assertEquals(Utils.getStatusBarHeight(), top.topMargin);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params("fan_banner").gravity);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params("house_interstitial").width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params("house_interstitial").height);

		// prepareAd can be called directly, and a "center" position gives Gravity.CENTER.
		CoronaAds.prepareAd(new PrepareAdOptions().setPlacementId("center_banner").setAdPosition("center"));
		assertEquals(Gravity.CENTER, params("center_banner").gravity);
		// With FLAG_FULLSCREEN on the window, a view prepared afterwards gets a top margin of 0.
		CoronaAds.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		CoronaAds.prepareAd(new PrepareAdOptions().setPlacementId("full_screen_banner"));
		assertEquals(0, params("full_screen_banner").topMargin);
	}

	@Test
	public void inARelativeLayoutRootABottomBannerIsAlignedToTheBottomAndAMobFoxBannerLaysOut() throws Exception {
		AdsHost host = new AdsHost();
		// The root is replaced before init, so the plug-in adds its views to this RelativeLayout.
		RelativeLayout root = new RelativeLayout(host.activity);
		host.activity.setContentView(root);
		host.init();
		RelativeLayout.LayoutParams bottom = (RelativeLayout.LayoutParams) CoronaAds.adslist.get("fan_banner").getLayoutParams();
		// In a RelativeLayout a bottom banner is placed by the ALIGN_PARENT_BOTTOM rule rather
		// than by gravity.
		assertEquals(RelativeLayout.TRUE, bottom.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		host.lua("ads.show('fallback_banner')");
		host.waitForEvent("shown fallback_banner mobfox");
		View banner = MobFoxManager.getInstance().getBannerView("fallback_banner");
		// Measuring at 1080 by 1920 must succeed with the MobFox banner in the tree, and the
		// banner must sit directly in root.
		root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
		assertSame(root, banner.getParent());
	}

	@Test
	public void preparingStopsAtTheFirstIncompletePlacement() throws Exception {
		AdsHost host = new AdsHost();
		// The second placement has no position; preparing stops there, so later_banner gets no
		// view either.
		AdsHost.DATA.getJSONObject("init").put("placements", new JSONArray()
				.put(new JSONObject().put("slug", "first_banner").put("type", "banner").put("position", "top"))
				.put(new JSONObject().put("slug", "incomplete_banner").put("type", "banner"))
				.put(new JSONObject().put("slug", "later_banner").put("type", "banner").put("position", "top")));
		host.init();

		assertTrue(CoronaAds.adslist.containsKey("first_banner"));
		assertFalse(CoronaAds.adslist.containsKey("incomplete_banner"));
		assertFalse(CoronaAds.adslist.containsKey("later_banner"));
		// Placements still holds every placement of the list, although preparing views stopped
		// early.
		assertTrue(Placements.getInstance().get("later_banner") != null);
	}

	private static FrameLayout.LayoutParams params(String slug) {
		return (FrameLayout.LayoutParams) CoronaAds.adslist.get(slug).getLayoutParams();
	}
}
