/*
 * Singleton registry of placement records keyed by their "slug", loaded from a JSON array; loading
 * also asks CoronaAds to prepare one ad per record. Lookups return the whole record, or the first
 * non-empty network placement id for a given key from the record's "networks" array. Publisher ids
 * are kept in a separate static array that loadPublisherIdConfig must set before
 * getMobFoxPublisherId can find anything. Both container and publisherIds are static, so every
 * caller shares them.
 */
package com.quatadex.coronaads;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Placements {
    protected static Placements instance;

    static HashMap<String, JSONObject> container;
    static JSONArray publisherIds;
    public static Placements getInstance() {
        if (Placements.instance == null) {
            Placements.instance = new Placements();
        }

        return Placements.instance;
    }

    protected Placements() {
        container = new HashMap<>();
    }

    public void load(JSONArray data) {
        // Cleared first, so loading a null array leaves the registry empty.
        container.clear();
        if (data == null) { return; }

        try {
            int size = data.length();
            for (int i = 0; i < size; i++) {
                JSONObject record = data.optJSONObject(i);
                if (record != null) {
                    String id = record.optString("slug");
                    if (id != null) {
                        // A later record with the same slug replaces an earlier one.
                        container.put(id, record);
                    }
                }
            }
            // Preparation walks the raw array, not the map, so records with duplicate slugs are
            // each prepared.
            preparePlacements(data);
        } catch (Exception ignore) { }
    }
    private void preparePlacements(JSONArray placementsArray){
        final int size = placementsArray.length();
        for (int i = 0; i < size; i++) {
            try {
                // getString throws when slug, type or position is missing, and the catch breaks
                // the loop. With three records and the second missing "position", only the first
                // is prepared.
                JSONObject placementObj = placementsArray.getJSONObject(i);
                final String id = placementObj.getString("slug");
                final String type = placementObj.getString("type");
                // Any type other than "interstitial" becomes BANNER_AD.
                final String adType = (type.equals("interstitial"))?"INTERSTITIAL_AD":"BANNER_AD";
                final String position = placementObj.getString("position");
                HashMap<String, String> params = new HashMap<>();
                params.put("placementId", id);
                params.put("adType", adType);
                params.put("adPosition", position);
                CoronaAds.prepareAd(new PrepareAdOptions(params));
            } catch (JSONException ignore){
                break;
            }
        }
    }
    /**
     * Null for an unknown key.
     */
    public JSONObject get(String key) {
        JSONObject result = null;
        try {
            if (container != null && container.containsKey(key)) {
                result = container.get(key);
            }
        } catch (Exception ignore) { }

        return result;
    }
    /**
     * Walks the networks in order and stops at the first non-empty "fan_placement_id". If no entry
     * has one, the value read from the last entry is returned; with no entries the result is null.
     * Example: [{}, {"fan_placement_id":"x"}] returns "x".
     */
    public String getFanPlacement(String key) {
        String placement=null;
        try {
            JSONObject placementObj = get(key);
            if (placementObj != null) {
                JSONArray placementArray = placementObj.optJSONArray("networks");
                for (int i=0; i < placementArray.length(); i++) {
                    JSONObject placementNetwork = placementArray.getJSONObject(i);
                    placement = placementNetwork.optString("fan_placement_id");
                    if (placement != null && placement.length() > 0) break;
                }
            }
        } catch (JSONException ignore) { }
        return placement;
    }
    /**
     * Same search as getFanPlacement, but reads "mobfox_placement_id".
     */
    public String getMobFoxPlacement(String key) {
        String placement = null;
        try {
            JSONObject placementObj = get(key);
            if (placementObj != null) {
                JSONArray placementArray = placementObj.optJSONArray("networks");
                for (int i=0; i < placementArray.length(); i++) {
                    JSONObject placementNetwork = placementArray.getJSONObject(i);
                    placement = placementNetwork.optString("mobfox_placement_id");
                    if (placement != null && placement.length() > 0) break;
                }
            }
        } catch (JSONException e) { }
        return placement;
    }
    public void loadPublisherIdConfig(JSONArray publisherIds){
        Placements.publisherIds = publisherIds;
    }
    /**
     * Returns the "mobfox" value of the first object that has that key. The result is empty when
     * no object matches, when publisherIds was never loaded (the exception is swallowed), or when
     * an entry is not an object.
     */
    public String getMobFoxPublisherId(){
        String publisherId = "";
        try {
            for (int i = 0; i < publisherIds.length(); i++) {
                JSONObject publisherObj = publisherIds.getJSONObject(i);
                if(publisherObj.has("mobfox")){
                    publisherId = publisherObj.getString("mobfox");
                    break;
                }
            }
        } catch (Exception ignore){}
        return publisherId;
    }
}
