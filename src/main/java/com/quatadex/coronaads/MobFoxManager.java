/*
 * Singleton that stores MobFox banner and interstitial objects by placement id in two maps and is
 * also their SDK listener, passing events on to an optional MobFoxListenerInterface. Callers must
 * save an ad under its placement id before its close or failure events arrive, because those
 * handlers find the placement by comparing the ad instance and then drop the map entry. A closed
 * banner is also removed from the first child of the activity's content view. A loaded
 * interstitial is shown at once, right after the listener is told of the load.
 */
package com.quatadex.coronaads;

import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

class MobFoxManager implements BannerListener, InterstitialAdListener {
    /**
     * Created lazily by getInstance and then shared by every caller, so both maps and the listener
     * are process-wide.
     */
    protected static MobFoxManager instance;

    public final String PROVIDER_NAME = "mobfox";

    protected final String LOG_IDENT = "MobfoxManager";
    /**
     * One banner per placement id: saving again under the same id replaces the earlier banner.
     */
    protected HashMap<String, Banner> banners = new HashMap<>();
    protected HashMap<String, InterstitialAd> inters = new HashMap<>();

    /**
     * When null, events are dropped, but a loaded interstitial is still shown.
     */
    MobFoxListenerInterface listener = null;

    protected MobFoxManager() {

    }
    public static MobFoxManager getInstance() {
        if (MobFoxManager.instance == null) {
            MobFoxManager.instance = new MobFoxManager();
        }

        return MobFoxManager.instance;
    }

    public void saveBannerView(String placementId, Banner banner) {
        banners.put(placementId, banner);
    }

    public void saveInterstitialView(String placementId, InterstitialAd inter) {
        inters.put(placementId, inter);
    }

    /**
     * Removes only the map entry and does not detach the view; onBannerClosed detaches the view
     * before it calls this.
     */
    public void destroyBannerView(String placementId) {
        if (banners.containsKey(placementId)) {
            banners.remove(placementId);
        }
    }

    public void destroyInterView(String placementId) {
        if (inters.containsKey(placementId)) {
            inters.remove(placementId);
        }
    }

    /**
     * Null when the placement has no saved banner.
     */
    public Banner getBannerView(String placementId) {
        if (banners.containsKey(placementId)) {
            return banners.get(placementId);
        }
        return null;
    }

    /**
     * Linear scan that compares references, so it matches only the exact instance that was saved;
     * null when the banner was never saved or was already destroyed.
     */
    public String findPlacementForBanner(Banner banner) {
        for (Map.Entry<String, Banner> entry : banners.entrySet()) {
            if (banner == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    public String findPlacementForInterstitial(InterstitialAd inter) {
        for (Map.Entry<String, InterstitialAd> entry : inters.entrySet()) {
            if (inter == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setListener(MobFoxListenerInterface listener) {
        this.listener = listener;
    }


    /**
     * Banner Listener
     */
    @Override
    public void onBannerLoaded(View banner) {
        // The SDK passes a View; the cast assumes it is one of the Banner objects this manager
        // listens to.
        if (listener != null) {
            listener.onLoad((Banner) banner);
        }
    }

    @Override
    public void onBannerError(View banner, Exception exception) {
        if (listener != null) {
            listener.onError((Banner) banner);
        }
    }

    @Override
    public void onBannerClosed(View bannerView) {
        Banner banner = (Banner) bannerView;
        // Placement ids that are unknown or lack "banner" are skipped entirely: no view removal,
        // no listener call and no map cleanup.
        String placementId = findPlacementForBanner(banner);
        if (placementId != null && placementId.contains("banner")) {
            if (getBannerView(placementId) != null) {
                // Walks decor view, then android.R.id.content, then its first child, which is
                // assumed to be the layout the banner was added to.
                ViewGroup decorView = (ViewGroup) CoronaAds.getActivity().getWindow().getDecorView();
                ViewGroup rootView = decorView.findViewById(android.R.id.content);
                ViewGroup contentView = (ViewGroup) rootView.getChildAt(0);
                contentView.removeView(getBannerView(placementId));
            }
            if (listener != null) {
                listener.onClosed(banner);
            }
            // The entry is removed last, so findPlacementForBanner still resolves this banner
            // while the listener's onClosed runs.
            destroyBannerView(placementId);
        }

    }

    @Override
    public void onBannerClicked(View bannerView) {

    }

    @Override
    public void onBannerFinished() {

    }

    /**
     * A no-fill reaches the listener through the same onError call as a load error.
     */
    @Override
    public void onNoFill(View bannerView) {
        if (listener != null) {
            listener.onError((Banner) bannerView);
        }
    }

    /**
     * Interstitial Ad Listener
     */

    @Override
    public void onInterstitialLoaded(InterstitialAd ad) {
        if (listener != null) {
            listener.onInterstitialLoad(ad);
        }
        // Runs after the listener is notified and even when there is no listener, so the listener
        // cannot stop the ad from being shown.
        ad.show();
    }

    @Override
    public void onInterstitialShown(InterstitialAd ad) {
       if (listener != null) {
            listener.onInterstitialImpression(ad);
        }
    }

    @Override
    public void onInterstitialFailed(InterstitialAd ad, Exception exception) {
        // The placement is looked up before the listener runs; only ids containing "interstitial"
        // are removed afterwards.
        String placementId = findPlacementForInterstitial(ad);
        if (listener != null) {
            listener.onInterstitialError(ad);
        }
        if (placementId != null && placementId.contains("interstitial")) {
            destroyInterView(placementId);
        }
    }

    @Override
    public void onInterstitialClicked(InterstitialAd ad) {

    }

    @Override
    public void onInterstitialClosed(InterstitialAd ad) {
        // Same order as on failure: notify first, then drop the entry if its id contains
        // "interstitial".
        String placementId = findPlacementForInterstitial(ad);
        if (listener != null) {
            listener.onInterstitialClosed(ad);
        }
        if (placementId != null && placementId.contains("interstitial")) {
            destroyInterView(placementId);
        }
    }

    @Override
    public void onInterstitialFinished() {

    }
}
