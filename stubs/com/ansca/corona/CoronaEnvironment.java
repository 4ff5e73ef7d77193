// Stand-in for the Lua app host's CoronaEnvironment: the running activity, the application
// context and the runtime listeners.
package com.ansca.corona;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoronaEnvironment {
	static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();
	static CoronaActivity activity;
	static Context applicationContext;

	private CoronaEnvironment() {
	}

	/** Null while no CoronaActivity lives. */
	public static CoronaActivity getCoronaActivity() {
		return activity;
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}

	public static void addRuntimeListener(CoronaRuntimeListener listener) {
		listeners.add(listener);
	}
}
