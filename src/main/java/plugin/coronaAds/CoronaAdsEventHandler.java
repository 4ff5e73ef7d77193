/*
 * Receives ad lifecycle callbacks from the CoronaAds SDK and relays each one to an EventManager,
 * pulling the placement, provider and network identifier out of the SDK response as each event
 * needs them. Each callback does nothing when the manager is null, and onInit also marks LuaLoader
 * as initialized, which is what lets its show function proceed.
 */
package plugin.coronaAds;

import android.util.Log;

import com.quatadex.coronaads.AdEventResponse;
import com.quatadex.coronaads.CoronaAdListenerInterface;

/*=============================================================================
	Class to handle CoronaAds SDK listener events and forward them onto Corona.
-------------------------------------------------------------------------------*/
class CoronaAdsEventHandler implements CoronaAdListenerInterface {
	/**
	 * Shared with LuaLoader, which builds it first and passes it in here; it holds the Lua
	 * listener reference and dispatcher that events go to.
	 */
	private EventManager caEventManager;
	private final String LOG_IDENT = "[CoronaAdsEventHandler]";

	public CoronaAdsEventHandler(EventManager caEventManagerArg) {
		caEventManager = caEventManagerArg;
	}

	public void onInit(AdEventResponse response) {
		if (caEventManager != null) {
			Log.w(LOG_IDENT, "onInit");
			caEventManager.dispatchInitEvent();
			// The flag is set only inside the null check, so show stays blocked if this handler
			// was built without a manager.
			LuaLoader.setInitialized();
		}
	}

	public void onAdStart(AdEventResponse response) {
		// Response fields are read before the null check, so a null response throws even when no
		// manager is set.
		String placementId = response.getPlacement();

		if (caEventManager != null) {
			caEventManager.dispatchAdStartEvent(placementId);
		}
	}

	public void onAdFound(AdEventResponse response) {
		String placementId = response.getPlacement();
		String network = response.getProvider();
		String identifier = response.getNetworkIdent();

		if (caEventManager != null) {
			caEventManager.dispatchAdFoundEvent(placementId, network, identifier);
		}
	}

	public void onAdNotFound(AdEventResponse response) {
		String placementId = response.getPlacement();
		String identifier = response.getNetworkIdent();

		if (caEventManager != null) {
			caEventManager.dispatchAdNotFoundEvent(placementId, identifier);
		}
	}

	public void onAdLoaded(AdEventResponse response) {
		String placementId = response.getPlacement();
		String network = response.getProvider();
		String identifier = response.getNetworkIdent();

		if (caEventManager != null) {
			caEventManager.dispatchAdLoadedEvent(placementId, network, identifier);
		}
	}

	public void onAdClosed(AdEventResponse response) {
		String placementId = response.getPlacement();

		if (caEventManager != null) {
			caEventManager.dispatchAdClosedEvent(placementId);
		}
	}
}
