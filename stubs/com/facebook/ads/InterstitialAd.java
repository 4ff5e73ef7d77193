// Stand-in for Facebook Audience Network's InterstitialAd (an ad service, not rebuilt): loads
// when FAN can serve its placement id; show() reports it displayed, then an impression.
package com.facebook.ads;

import android.content.Context;

/**
 * Fill rests on the placement id's form alone, and clicks or dismissals go unreported; Audience
 * Network fetches ads over the network and reports both.
 */
public class InterstitialAd implements Ad {
	private final String placementId;
	private InterstitialAdListener adListener;
	private ImpressionListener impressionListener;
	private boolean loaded;
	private boolean destroyed;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(InterstitialAdListener listener) {
		adListener = listener;
	}

	public void setImpressionListener(ImpressionListener listener) {
		impressionListener = listener;
	}

	public void loadAd() {
		FanService.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || adListener == null) {
					return;
				}
				loaded = FanService.canServe(placementId);
				if (loaded) {
					adListener.onAdLoaded(InterstitialAd.this);
				} else {
					adListener.onError(InterstitialAd.this, new AdError());
				}
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		FanService.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				if (adListener != null) {
					adListener.onInterstitialDisplayed(InterstitialAd.this);
				}
				if (impressionListener != null) {
					impressionListener.onLoggingImpression(InterstitialAd.this);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		loaded = false;
	}
}
