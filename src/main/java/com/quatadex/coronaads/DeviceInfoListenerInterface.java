package com.quatadex.coronaads;

/**
 * Told each time the device info header string changes.
 */
interface DeviceInfoListenerInterface
{
	public void onReady(String deviceInfoJsonString);
}
