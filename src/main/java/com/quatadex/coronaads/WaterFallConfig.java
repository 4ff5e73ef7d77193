/*
 * Singleton that holds two ordered lists of network names, read from the "before" and "after"
 * arrays of a config, plus a cursor (networkIndex) and three flags that mark the phases: before
 * list, corona ad, after list. Each of the three flag setters also resets the cursor to 0. The
 * size and SDK-string getters mark a phase as tried when its list is empty or the cursor is out of
 * range. The lists are static and shared; the flags and cursor belong to the single instance.
 */
package com.quatadex.coronaads;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class WaterFallConfig {
    protected static WaterFallConfig instance;

    static ArrayList<String> beforeContainer = new ArrayList<>();
    static ArrayList<String> afterContainer = new ArrayList<>();
    boolean mBeforeTried = false;
    boolean mAfterTried = false;
    int networkIndex = 0;
    boolean mCoronaAdTried = false;
    public static WaterFallConfig getInstance() {
        if (WaterFallConfig.instance == null) {
            WaterFallConfig.instance = new WaterFallConfig();
        }

        return WaterFallConfig.instance;
    }

    /**
     * Both lists are cleared first; if parsing fails partway, they keep the entries added before
     * the failure. Only the before flag is reset here; the corona and after flags keep their
     * values.
     */
    public void loadConfig(JSONObject jsonConfig) {
        beforeContainer.clear();
        afterContainer.clear();
        try {
            JSONArray beforeJson = jsonConfig.optJSONArray("before");
            JSONArray afterJson = jsonConfig.optJSONArray("after");
            if (beforeJson != null) {
                for (int i = 0; i < beforeJson.length(); i++) {
                    beforeContainer.add(i, beforeJson.getString(i));
                }
            }
            if (afterJson != null) {
                for (int i = 0; i < afterJson.length(); i++) {
                    afterContainer.add(i, afterJson.getString(i));
                }
            }
            setIsBeforeTried(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * setNetworkIndex(0) runs while the old flags still apply, then each flag setter zeroes the
     * cursor again. The end state is cursor 0 with all flags false.
     */
    public void resetWaterfall() {
        setNetworkIndex(0);
        setIsBeforeTried(false);
        setIsAfterTried(false);
        setCoronaAdTried(false);
    }
    public void setIsBeforeTried(boolean status) {
        mBeforeTried = status;
        networkIndex = 0;
    }
    public boolean getIsBeforeTried() {
        return mBeforeTried;
    }
    public void setCoronaAdTried(boolean status) {
        mCoronaAdTried = status;
        networkIndex = 0;
    }
    public boolean getCoronaAdTried() {
        return mCoronaAdTried;
    }
    public void setIsAfterTried(boolean status) {
        mAfterTried = status;
        networkIndex = 0;
    }
    public boolean getIsAfterTried() {
        return mAfterTried;
    }
    /**
     * Side effect: an empty before list marks the before phase as tried.
     */
    public int getBeforeWaterfallSize() {
        if (beforeContainer.size() > 0) {
            return beforeContainer.size();
        } else {
            setIsBeforeTried(true);
            return 0;
        }
    }
    /**
     * Side effect: an empty after list marks the after phase as tried.
     */
    public int getAfterWaterfallSize() {
        if (afterContainer.size() > 0) {
            return afterContainer.size();
        } else {
            setIsAfterTried(true);
            return 0;
        }
    }

    /**
     * Moves the cursor within the current phase. In the before phase, an index past the list ends
     * that phase and clears the corona and after flags. The after phase applies only when before
     * and corona are tried and after is not; in any other state the call does nothing. Example:
     * with two before entries, setNetworkIndex(2) marks before as tried with the cursor at 0.
     */
    public void setNetworkIndex(int index) {
        if (!getIsBeforeTried()) {
            if (index < beforeContainer.size()) {
                networkIndex = index;
            } else {
                setIsBeforeTried(true);
                networkIndex = 0;
                setCoronaAdTried(false);
                setIsAfterTried(false);
            }
        } else if (getIsBeforeTried() && getCoronaAdTried() == true && getIsAfterTried() == false) {
            if (index < afterContainer.size()) {
                networkIndex = index;
            } else {
                setIsAfterTried(true);
                networkIndex = 0;
            }
        }

    }
    public int getNetworkIndex() {
        return networkIndex;
    }

    /**
     * An out-of-range cursor marks the before phase as tried and returns an empty string instead
     * of a name.
     */
    public String getBeforeWaterFallSDKString() {
        if (networkIndex >= 0 && networkIndex < beforeContainer.size()) {
            return beforeContainer.get(networkIndex);
        }
        setIsBeforeTried(true); networkIndex = 0;
        return "";
    }
    /**
     * Same as the before getter, but for the after list and its flag.
     */
    public String getAfterWaterFallSDKString() {
        if (networkIndex >= 0 && networkIndex < afterContainer.size()) {
            return afterContainer.get(networkIndex);
        }
        setIsAfterTried(true); networkIndex = 0;
        return "";
    }
}
