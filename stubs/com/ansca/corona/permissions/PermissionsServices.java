// Stand-in for the Lua app host's PermissionsServices: permission state from the manifest and the
// platform, and requests through the running CoronaActivity.
package com.ansca.corona.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;

import java.util.Arrays;

public class PermissionsServices {
	private static final String DENIALS = "corona.permissions.denied";
	private final Context context;

	public PermissionsServices(Context context) {
		this.context = context;
	}

	public PermissionState getPermissionStateFor(String permission) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
				return PermissionState.MISSING;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return PermissionState.MISSING;
		}
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED ? PermissionState.GRANTED : PermissionState.DENIED;
	}

	public void showPermissionMissingFromManifestAlert(String permission, String message) {
		new AlertDialog.Builder(CoronaEnvironment.getCoronaActivity())
				.setTitle(permission)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** True once the user denied the permission and the activity shows no rationale for it. */
	public boolean shouldNeverAskAgain(String permission) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		return context.getSharedPreferences(DENIALS, Context.MODE_PRIVATE).getBoolean(permission, false)
				&& activity != null && !activity.shouldShowRequestPermissionRationale(permission);
	}

	public static void recordDenial(Context context, String permission) {
		context.getSharedPreferences(DENIALS, Context.MODE_PRIVATE).edit().putBoolean(permission, true).apply();
	}

	public void requestPermissions(PermissionsSettings settings, CoronaActivity.OnRequestPermissionsResultHandler handler) {
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		int requestCode = activity.registerRequestPermissionsResultHandler(handler, settings);
		activity.requestPermissions(new String[] {settings.getPermission()}, requestCode);
	}
}
