package com.quatadex.coronaads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionTest {
	@Test
	public void aPermissionMissingFromTheManifestShowsAnAlertAndBlocksInit() throws Exception {
		AdsHost host = new AdsHost();
		shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName())
				.requestedPermissions = new String[] {Manifest.permission.INTERNET};
		host.lua("ads.init('example-key', listener)");
		host.settle();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().contains("location"));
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
		assertSame(asked, shadowOf(host.activity).getLastRequestedPermission());
	}
}
