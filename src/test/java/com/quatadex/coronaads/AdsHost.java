package com.quatadex.coronaads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adservice.AdService;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for a test: the example's ad service data on loopback, a CoronaActivity, a Lua
 * runtime with the plug-in required as `ads` and a `listener` that records each event as
 * "phase placementId network identifier name/provider".
 */
public class AdsHost {
	/**
	 * SERVICE keeps this reference, so tests must edit DATA in place and never replace it.
	 */
	static final JSONObject DATA = new JSONObject();
	static final AdService SERVICE = new AdService(DATA);

	static {
		try {
			// Set once per process; every AdsHost in the run shares this one server and URL.
			System.setProperty("coronaads.base.url", SERVICE.startService());
		} catch (Exception e) {
			// Throwing from a static initializer makes the class fail to load, and every later use
			// fails too.
			throw new IllegalStateException(e);
		}
	}

	public final List<String> events = new ArrayList<String>();
	/**
	 * Fields initialize in declaration order, so the activity exists before the runtime is made.
	 */
	public final CoronaActivity activity = Robolectric.setupActivity(CoronaActivity.class);
	public final CoronaRuntime runtime = new CoronaRuntime();

	public AdsHost() throws Exception {
		JSONObject example = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/ad-service.json")), "UTF-8"));
		// Restores keys, init and ads from the example file, undoing edits a previous test made to
		// the shared DATA.
		DATA.put("keys", example.get("keys")).put("init", example.get("init")).put("ads", example.get("ads"));
		// Cleared so each test's checks see only its own traffic.
		SERVICE.beacons().clear();
		SERVICE.requests().clear();
		LuaState L = runtime.getLuaState();
		L.register("host", new NamedJavaFunction[] {new NamedJavaFunction() {
			@Override
			public String getName() {
				return "record";
			}

			@Override
			public int invoke(LuaState L) {
				// A nil field prints as "null", e.g. "init null null null adsRequest/coronaAds".
				// Lua's `..` raises on nil, so every event must carry name and provider.
				events.add(L.toString(1) + " " + L.toString(2) + " " + L.toString(3) + " " + L.toString(4) + " " + L.toString(5));
				return 0;
			}
		}});
		// register leaves the host table on the Lua stack; popping it keeps the stack balanced.
		L.pop(1);
		lua("ads = require 'plugin.coronaAds'\n"
				+ "function listener(e) host.record(e.phase, e.placementId, e.network, e.identifier, e.name .. '/' .. e.provider) end");
	}

	public void lua(String script) {
		runtime.run(script, "test.lua");
	}

	/** Location granted beforehand, then init with the example key, until the init event. */
	public AdsHost init() {
		// Granted beforehand, so init does not wait for an answer to a location request.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		lua("ads.init('example-key', listener)");
		waitForEvent("init");
		return this;
	}

	/** Answers the pending location request as a user tapping Allow or Deny. */
	public void answerLocation(boolean allow) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Fails the test with a message instead of a NullPointerException when nothing was asked.
		assertNotNull("location was not asked for", request);
		if (allow) {
			// On a denial the permission stays ungranted, as on a device.
			shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
	}

	/** The host's FrameLayout that the plug-in adds its views to. */
	public FrameLayout frame() {
		// Child 0 of the content frame is the activity's own content view, or the root a test set
		// with setContentView.
		return (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Prefix match: "init" matches "init null null null adsRequest/coronaAds".
	 */
	public boolean hasEvent(String prefix) {
		for (String event : events) {
			if (event.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	public void waitForEvent(String prefix) {
		waitFor("event " + prefix, () -> hasEvent(prefix));
	}

	public void waitForBeacon(String beacon) {
		waitFor("beacon " + beacon, () -> SERVICE.beacons().contains(beacon));
	}

	/** Runs the main looper, at most 10 seconds, until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		// A condition that already holds returns at once, without running the looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				// fail throws, which ends the loop. The message lists every event and beacon, to
				// show how far things got.
				fail("no " + what + "; events " + events + "; beacons " + SERVICE.beacons());
			}
			// idle runs only work that is due now; the sleep lets the service threads reply.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper for a second, so that what was going to happen has happened. */
	public void settle() {
		// Cannot fail: the condition holds after 1 second, well before waitFor's 10-second
		// deadline.
		long end = System.currentTimeMillis() + 1000;
		waitFor("settling", () -> System.currentTimeMillis() > end);
	}
}
