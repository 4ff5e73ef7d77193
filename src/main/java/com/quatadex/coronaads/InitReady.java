/*
 * Handles the init API response: it loads placements, network publisher ids and the waterfall
 * config from the JSON into their singletons, then reports onInit to CoronaAds.adlistener.
 */
package com.quatadex.coronaads;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

class InitReady implements ApiRequestInterface
{
	protected String LOG_IDENT = "InitReady";
	protected FanManager fanManager = FanManager.getInstance();
	protected MobFoxManager mobfoxManager = MobFoxManager.getInstance();
	protected WaterFallConfig waterFallConfig = WaterFallConfig.getInstance();
			
	public 	InitReady()
	{	 
	}

	@Override
	public void onReady(ApiResponse response) 
	{
		// A null response returns before onInit, so no init callback fires. Parse errors are only
		// printed, and onInit still follows.
		if(response == null)
		{
			Log.w(LOG_IDENT, "Failed to find valid response from init");
			return;
		}
		
		JSONObject jsonObj = null;
		JSONArray placements = null;
		JSONObject waterFall = null;
		JSONArray networks = null;
		
		try {
			
			jsonObj = response.getJsonData();
			
			Placements placementInstance = Placements.getInstance();
			
			if(jsonObj != null)
			{
				placements = jsonObj.optJSONArray("placements");
				waterFall = jsonObj.optJSONObject("waterfall");
				networks = jsonObj.optJSONArray("networks");
			}
			
			if(placements != null)
			{
				placementInstance.load(placements);
				// The network ids are loaded only when placements are present, and they may be
				// null.
				placementInstance.loadPublisherIdConfig(networks);
			}
			
			if(waterFall != null)
			{
				waterFallConfig.loadConfig(waterFall);
			}

		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// CoronaAds.adlistener must already be set when this runs.
		CoronaAds.adlistener.onInit(new AdEventResponse());
	}
}
