// Part of the Facebook Audience Network stand-in (an ad service, not rebuilt): it serves every
// placement id of FAN's <digits>_<digits> form and reports on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class FanService {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private FanService() {
	}

	static boolean canServe(String placementId) {
		return placementId != null && placementId.matches("\\d+_\\d+");
	}

	static void post(Runnable report) {
		handler.post(report);
	}
}
