// Stand-in for the Lua app host's CoronaActivity: its content view's first child is the
// FrameLayout that plug-ins add their views to, and it hands permission results to the handler
// that asked for them.
package com.ansca.corona;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ansca.corona.permissions.PermissionsServices;
import com.ansca.corona.permissions.PermissionsSettings;

import java.util.HashMap;

public class CoronaActivity extends Activity {
	public interface OnRequestPermissionsResultHandler {
		void onHandleRequestPermissionsResult(CoronaActivity activity, int requestCode, String[] permissions, int[] grantResults);
	}

	private final HashMap<Integer, OnRequestPermissionsResultHandler> handlers = new HashMap<Integer, OnRequestPermissionsResultHandler>();
	private final HashMap<OnRequestPermissionsResultHandler, PermissionsSettings> settings = new HashMap<OnRequestPermissionsResultHandler, PermissionsSettings>();
	private int nextRequestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a bare FrameLayout is set and no Lua runtime is started here, unlike the host's own
		// activity, which builds its rendering view and starts the runtime itself.
		setContentView(new FrameLayout(this));
		CoronaEnvironment.applicationContext = getApplicationContext();
		CoronaEnvironment.activity = this;
	}

	@Override
	protected void onDestroy() {
		if (CoronaEnvironment.activity == this) {
			CoronaEnvironment.activity = null;
		}
		super.onDestroy();
	}

	/** Returns the request code to ask with. */
	public int registerRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler, PermissionsSettings request) {
		handlers.put(nextRequestCode, handler);
		settings.put(handler, request);
		return nextRequestCode++;
	}

	public PermissionsSettings unregisterRequestPermissionsResultHandler(OnRequestPermissionsResultHandler handler) {
		handlers.values().remove(handler);
		return settings.remove(handler);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				PermissionsServices.recordDenial(this, permissions[i]);
			}
		}
		OnRequestPermissionsResultHandler handler = handlers.get(requestCode);
		if (handler != null) {
			handler.onHandleRequestPermissionsResult(this, requestCode, permissions, grantResults);
		}
	}
}
