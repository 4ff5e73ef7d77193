package com.quatadex.coronaads;

/**
 * Receives the SDK's ad events; every callback carries the placement, provider and network ident.
 */
public interface CoronaAdListenerInterface {
	public void onInit(AdEventResponse response);

	public void onAdStart(AdEventResponse response);

	public void onAdFound(AdEventResponse response);

	public void onAdNotFound(AdEventResponse response);

	public void onAdLoaded(AdEventResponse response);

	public void onAdClosed(AdEventResponse response);
}
