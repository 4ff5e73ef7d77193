// Stand-in for MobFox's InterstitialAdListener.
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener {
    void onInterstitialLoaded(InterstitialAd ad);

    void onInterstitialShown(InterstitialAd ad);

    void onInterstitialFailed(InterstitialAd ad, Exception exception);

    void onInterstitialClicked(InterstitialAd ad);

    void onInterstitialClosed(InterstitialAd ad);

    void onInterstitialFinished();
}
