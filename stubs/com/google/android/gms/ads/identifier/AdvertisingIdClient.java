// Stand-in for Play services' AdvertisingIdClient (a device service, not rebuilt): this device
// has no Play services, so no advertising id is ever had.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	/** Connection result SERVICE_MISSING. */
	private static final int SERVICE_MISSING = 1;

	/**
	 * Always throws; Play services, where installed, returns Info.
	 */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
	}

	public static class Info {
		private final String id;

		public Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
