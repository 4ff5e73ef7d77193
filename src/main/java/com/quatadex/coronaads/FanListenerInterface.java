package com.quatadex.coronaads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

/**
 * Facebook Audience Network events forwarded by FanManager.
 */
interface FanListenerInterface
{
	public void onError(Ad ad, AdError error);

	public void onClosed(Ad ad);

	public void onLoad(Ad ad);

	public void onImpression(Ad ad);
}
