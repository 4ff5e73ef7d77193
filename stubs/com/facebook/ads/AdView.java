// Stand-in for Facebook Audience Network's AdView (an ad service, not rebuilt): a banner that
// loads when FAN can serve its placement id, then logs an impression.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private final String placementId;
	private AdListener adListener;
	private ImpressionListener impressionListener;
	private boolean destroyed;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
	}

	public void disableAutoRefresh() {
	}

	public void setAdListener(AdListener listener) {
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
				if (!FanService.canServe(placementId)) {
					adListener.onError(AdView.this, new AdError());
					return;
				}
				adListener.onAdLoaded(AdView.this);
				if (impressionListener != null && !destroyed) {
					impressionListener.onLoggingImpression(AdView.this);
				}
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
