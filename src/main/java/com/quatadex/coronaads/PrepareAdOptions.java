/*
 * Mutable set of options for preparing an ad: placement id, ad type, position and full-screen
 * flag, with setters that return this so calls can be chained. The no-argument constructor
 * defaults to BANNER_AD at "top". The map constructor copies only the keys that are present.
 */
package com.quatadex.coronaads;

import java.util.Map;

public class PrepareAdOptions {
    protected String placementId = null;
    protected String adType = null;
    protected String gravity = null;
    protected boolean isFullScreen = true;

    public PrepareAdOptions() {
        adType = "BANNER_AD";
        gravity = "top";
    }

    /**
     * Unlike the no-argument constructor, a missing adType or adPosition stays null here.
     * isFullScreen is parsed with Boolean.parseBoolean, so any text other than "true" (case
     * ignored) gives false.
     */
    public PrepareAdOptions(Map map) {
        if (map.containsKey("placementId")) {
            placementId = map.get("placementId").toString();
        }
        if (map.containsKey("adType")) {
            adType = map.get("adType").toString();
        }
        if (map.containsKey("adPosition")) {
            gravity = map.get("adPosition").toString();
        }
        if (map.containsKey("isFullScreen")) {
            isFullScreen = Boolean.parseBoolean(map.get("isFullScreen").toString());
        }
    }

    public PrepareAdOptions setPlacementId(String id) {
        placementId = id;
        return this;
    }

    public String getPlacementId() {
        return placementId;
    }

    public PrepareAdOptions setAdType(String _adType) {
        adType = _adType;
        return this;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Stored in the gravity field, which getAdPosition returns.
     */
    public PrepareAdOptions setAdPosition(String _gravity) {
        gravity = _gravity;
        return this;
    }

    public String getAdPosition() {
        return gravity;
    }

    public PrepareAdOptions setIsFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        return this;
    }

    public boolean getIsFullScreen() {
        return isFullScreen;
    }
}
