/*
 * Declares four event kinds, error, closed, load and impression, twice: once taking the Banner
 * that raised it, and once, under Interstitial names, taking the InterstitialAd.
 */
package com.quatadex.coronaads;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.interstitialads.InterstitialAd;

/**
 * MobFox banner and interstitial events forwarded by MobFoxManager.
 */
interface MobFoxListenerInterface {
    void onError(Banner banner);

    void onClosed(Banner banner);

    void onLoad(Banner banner);

    void onImpression(Banner banner);

    void onInterstitialError(InterstitialAd interstitialAd);

    void onInterstitialClosed(InterstitialAd interstitialAd);

    void onInterstitialLoad(InterstitialAd interstitialAd);

    void onInterstitialImpression(InterstitialAd interstitialAd);
}
