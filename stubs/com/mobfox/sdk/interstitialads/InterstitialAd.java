// Stand-in for MobFox's InterstitialAd (an ad service, not rebuilt): loads by the same rule as
// its Banner; show() reports it shown.
package com.mobfox.sdk.interstitialads;

import android.content.Context;

import com.mobfox.sdk.bannerads.Banner;

/**
 * Fill rests on the inventory hash's form alone, and show() reports only onInterstitialShown,
 * never a click, close or finish; MobFox fetches ads over the network.
 */
public class InterstitialAd {
    private final Banner banner;
    private String inventoryHash;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
        banner = new Banner(context);
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String hash) {
        inventoryHash = hash;
    }

    public Banner getBanner() {
        return banner;
    }

    public void load() {
        Banner.report(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (Banner.canServe(inventoryHash)) {
                    listener.onInterstitialLoaded(InterstitialAd.this);
                } else {
                    listener.onInterstitialFailed(InterstitialAd.this, new Exception("No fill for " + inventoryHash));
                }
            }
        });
    }

    public void show() {
        Banner.report(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(InterstitialAd.this);
                }
            }
        });
    }
}
