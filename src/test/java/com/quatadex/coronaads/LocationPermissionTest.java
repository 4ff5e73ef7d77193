/*
 * Checks how ads.init handles the location permission: an alert and no init when the manifest does
 * not declare it, a single request whose denial still lets init finish, the same outcome on an
 * Amazon device, and no extra location listeners after a second init.
 */
package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {
	@Test
	public void aPermissionMissingFromTheManifestShowsAnAlertAndBlocksInit() throws Exception {
		AdsHost host = new AdsHost();
		// Narrows the manifest's requested permissions to INTERNET alone, so no location
		// permission is declared.
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
				.requestedPermissions = new String[] {Manifest.permission.INTERNET};
		host.lua("ads.init('example-key', listener)");
		host.settle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().contains("location"));
		// With the permission undeclared, no runtime request is made, nothing reaches the ad
		// service and no event is recorded.
		assertNull(shadowOf(host.activity).getLastRequestedPermission());
		assertEquals("[]", AdsHost.SERVICE.requests().toString());
		assertEquals("[]", host.events.toString());
	}

	@Test
	public void aDenialIsAskedAboutAndInitRunsAfterItThenItIsNotAskedAgain() throws Exception {
		AdsHost host = new AdsHost();
		host.lua("ads.init('example-key', listener)");
		host.answerLocation(false);
		host.waitForEvent("init");
		ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();

		host.events.clear();
		host.lua("ads.init('example-key', listener)");
		host.waitForEvent("init");
		// assertSame shows that the second init made no new request, since the last request is
		// still the same object.
		assertSame(asked, shadowOf(host.activity).getLastRequestedPermission());
	}

	@Test
	public void onAnAmazonDeviceADenialStillLetsInitRun() throws Exception {
		// Set before the host is built and init runs, so the plug-in sees an Amazon device from
		// the start.
		ShadowBuild.setManufacturer("Amazon");
		AdsHost host = new AdsHost();
		host.lua("ads.init('example-key', listener)");
		host.answerLocation(false);
		host.waitForEvent("init");
	}

	@Test
	public void aSecondInitStopsTheLocationUpdatesOfTheFirst() throws Exception {
		AdsHost host = new AdsHost().init();
		ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Counts the listeners after the first init; the second init must leave the count
		// unchanged, so the first init's updates are stopped rather than added to.
		int listeners = location.getLocationUpdateListeners().size();
		assertTrue(listeners > 0);

		host.events.clear();
		host.lua("ads.init('example-key', listener)");
		host.waitForEvent("init");
		assertEquals(listeners, location.getLocationUpdateListeners().size());
	}
}
