package com.quatadex.coronaads;

/**
 * Receives the advertising id and location results that make up the device info header.
 */
interface DeviceInfoInternalListenerInterface
{
	public void onError(String msg);

	public void onAdvertisingIdAvailable(String advId);

	public void onLocationChanged(double latitude, double longitude);
}
