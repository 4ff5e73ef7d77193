/*
 * Holds the placement id, network ident and provider strings that AdLoader hands to the ad
 * listener callbacks; each setter returns the same instance so calls can be chained.
 */
package com.quatadex.coronaads;

public class AdEventResponse {
	
	public String placementid  = "";
	public String networkIdent = "";
	public String provider     = "";

	public String getPlacement() {
		return placementid;
	}

	public String getNetworkIdent() {
		return networkIdent;
	}
	
	public String getProvider() {
		return provider;
	}

	public AdEventResponse setPlacement(String placement) {
		this.placementid = placement;
		return this;
	}

	public AdEventResponse setNetworkIdent(String networkIdent) {
		this.networkIdent = networkIdent;
		return this;
	}
	
	public AdEventResponse setProvider(String provider) {
		this.provider = provider;
		return this;
	}

}
