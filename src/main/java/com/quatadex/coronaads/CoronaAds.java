/*
 * Static entry point that shows ads for named placements in one Android activity, trying its own
 * ad views and two SDK networks (Facebook ads and MobFox) in a waterfall. init must run first: it
 * stores the activity, app key and listener, and attaches listener objects to the shared managers.
 * A placement also needs prepareAd before the stage that shows this code's own ad can find it in
 * adslist. showAd resets WaterFallConfig, sends a "request" beacon and calls tryWaterFall, which
 * picks one stage from that config's flags. The SDK callbacks send beacons, forward events to
 * adlistener, and on errors bump the network index and re-enter showAdFromWaterFall, so a single
 * static waterfall state serves every placement.
 */
package com.quatadex.coronaads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.mobfox.sdk.bannerads.Banner;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Every member is static except getAdView. The instance field exists only so prepareAd can tell
 * whether init has run.
 */
public class CoronaAds {
	private final static String LOG_IDENT="CoronaAds";
	
	/**
	 * Own ad views keyed by placement name. LinkedHashMap keeps the order placements were
	 * prepared, so hideAd with no name walks them in that order.
	 */
	static LinkedHashMap<String, CoronaAdView > adslist = new LinkedHashMap<String,CoronaAdView>();
	/**
	 * Host activity set by init. The layout and location code dereferences it without checks, so
	 * nothing here works before init.
	 */
	static Activity activity;
	static Context mContext;
	static String jsonResponseString="";
	
	/**
	 * App key sent with every ApiInitTask and ApiBeaconTask.
	 */
	static String APPKEY="";
	
	/**
	 * Receives every ad event. Calls on it have no null check, so init or setAdListener must
	 * supply a listener before any ad is shown.
	 */
	static CoronaAdListenerInterface adlistener=null;
	private static DeviceInfo deviceInfo;
	private static Placements placements;
	/**
	 * The three singletons are fetched when the class loads; init only attaches listeners to the
	 * two managers.
	 */
	private static WaterFallConfig waterFallConfig = WaterFallConfig.getInstance();
	private static FanManager fanManager = FanManager.getInstance();
	private static MobFoxManager mobfoxManager = MobFoxManager.getInstance();
    static CoronaAds instance;
	
	/**
	 * Utils is initialised before DeviceInfo is requested, and DeviceInfo gets a
	 * DeviceInfoListener whose onReady starts the init request. A null listener leaves any earlier
	 * adlistener in place.
	 */
	public static void init(Activity act, String appkey, CoronaAdListenerInterface listener) {
        
        activity=act;
		APPKEY=appkey;
		mContext=activity.getApplicationContext();
        instance=new CoronaAds();
		Utils.init(mContext);

		if(listener!=null){
			adlistener=listener;
		}

		placements = Placements.getInstance();
        DeviceInfoListener dinfoListener=new DeviceInfoListener();
		deviceInfo=DeviceInfo.getInstance(mContext,dinfoListener);
		fanManager.setListener(new FanListener());
        mobfoxManager.setListener(new MobFoxListener());

	}

    /**
     * Tests the FLAG_FULLSCREEN bit of the window flags. Top banners use the result to decide
     * whether to leave room for the status bar.
     */
    public static boolean isFullScreen(){
        if ( (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ) {
            return true;
        } else {
            return false;
        }
    }
	
	
	/**
	 * Does nothing if the placement id is null or init has not run. An existing view for the same
	 * name is destroyed and removed first, so each name maps to one live CoronaAdView. Removing
	 * and re-adding the key also moves it to the end of the map's order.
	 */
	public static  void prepareAd(PrepareAdOptions options){
        String pl_name=options.getPlacementId();
		if(pl_name!=null && instance!=null){
			
			if(adslist.containsKey(pl_name)){

				adslist.get(pl_name).destroy();
				adslist.remove(pl_name);
			}
			CoronaAdView cAdView= new CoronaAdView(mContext, activity, pl_name);
			adslist.put( pl_name, cAdView);
			adslist.get(pl_name).setLayout(options);
			adslist.get(pl_name).setPlacement(pl_name);
			
		}
	}

    /**
     * Error callbacks call this with false so the waterfall continues from its current index; true
     * starts over. A name such as "home_interstitial" sets the close flag because of the substring
     * match. The placement must map to a JSONObject with at least one key (length() counts keys);
     * otherwise onAdNotFound fires.
     */
    public static void showAdFromWaterFall(String pl_name, boolean isForegroundEnabled){
        if(isForegroundEnabled){
            waterFallConfig.resetWaterfall();
        }
        boolean isInterstitial=false;

        if(pl_name != null && pl_name.contains("interstitial")){
            isInterstitial=true;
        }
        if(placements.get(pl_name) != null && placements.get(pl_name).length() > 0){
            tryWaterFall(pl_name,isInterstitial);
        } else {
            AdEventResponse event = new AdEventResponse();
            event.setPlacement(pl_name);
            adlistener.onAdNotFound(event);
        }

	}

	/**
	 * Picks the first stage that is still open: the network before the own ad, then the own ad,
	 * then the network after. The flags and sizes come from WaterFallConfig and are only read
	 * here. The final branch reports not found only when the after stage was tried. If the own ad
	 * was tried, the after list is empty and isAfterTried is still false, no event fires. The
	 * close flag only reaches showCoronaAd; the SDK branches ignore it.
	 */
	public static void tryWaterFall(String pl_name, boolean close){
        if(!waterFallConfig.getIsBeforeTried() && waterFallConfig.getBeforeWaterfallSize()>0){
            tryBeforeWaterFall(pl_name,close);
        } else if(waterFallConfig.getIsBeforeTried() && !waterFallConfig.getCoronaAdTried()) {
            showCoronaAd(pl_name,close);
        } else if(waterFallConfig.getCoronaAdTried() && !waterFallConfig.getIsAfterTried() && waterFallConfig.getAfterWaterfallSize()>0){
            tryAfterWaterFall(pl_name, close);
        } else {
            if(waterFallConfig.getIsAfterTried()) {
                AdEventResponse event = new AdEventResponse();
                event.setPlacement(pl_name);
                adlistener.onAdNotFound(event);
            }
        }
    }

	/**
	 * pl_name must be non-null because contains is called on it. Names containing "interstitial"
	 * get a close button on the own ad view.
	 */
	public static void showAd(String pl_name){
        waterFallConfig.resetWaterfall();
        if(pl_name.contains("interstitial")) {
            showAd(pl_name,true);
        } else {
            showAd(pl_name, false);
        }
	}

    /**
     * With no networks configured on either side, the request beacon goes out and the own ad loads
     * without a Placements lookup. Otherwise the waterfall is reset again. A placement without a
     * config entry falls back to the own ad and sends no request beacon.
     */
    public static void showAd(String pl_name, boolean isClose){
        if(waterFallConfig.getBeforeWaterfallSize() == 0 && waterFallConfig.getAfterWaterfallSize() == 0){
            fireAdEventResponseForRequest(pl_name);
            showCoronaAd(pl_name,isClose);
        } else {
            waterFallConfig.resetWaterfall();
            if(placements.get(pl_name) != null && placements.get(pl_name).length() > 0){
                fireAdEventResponseForRequest(pl_name);
                tryWaterFall(pl_name,isClose);
            } else {
	    			showCoronaAd(pl_name,isClose);
	    		}
        }
    }

    /**
     * The event always carries provider "fan", whatever network comes first. The beacon's sdk
     * value is the before-network name if non-empty, else the after-network name. For example,
     * before "" and after "mobfox" give "mobfox". When both lists are empty the value is blanked
     * to "".
     */
    private static void fireAdEventResponseForRequest(String pl_name){
        AdEventResponse event = new AdEventResponse();
        event.setPlacement(pl_name);
        event.setProvider("fan");
        String sdk="";
        String beforeSdkName=waterFallConfig.getBeforeWaterFallSDKString();
        sdk = (beforeSdkName != null && beforeSdkName.length()>0) ? beforeSdkName :  waterFallConfig.getAfterWaterFallSDKString();
        if(waterFallConfig.getBeforeWaterfallSize() <= 0 && waterFallConfig.getAfterWaterfallSize() <= 0){
            sdk="";
        }
        ApiBeaconTask task = new ApiBeaconTask(APPKEY,pl_name,"request",sdk);
        // On API 11 and up the beacon runs on the thread-pool executor, so several beacons can run
        // at once instead of queueing on the serial default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,DeviceInfo.getInstance(mContext).getDeviceInfoString());
        }else{
            task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
        }
        // onAdStart fires after the beacon task is queued, not after it finishes.
        adlistener.onAdStart(event);
    }

    /**
     * The before-network name must be non-null for equals. A name matching neither SDK constant
     * starts nothing and reports nothing.
     */
    private static void tryBeforeWaterFall(String pl_name, boolean close) {
        String sdk=waterFallConfig.getBeforeWaterFallSDKString();
        JSONObject placementObject=placements.get(pl_name);

        if(sdk.equals(Constants.AdSdks.FAN_SDK)){
            showFanAd(placementObject);
        } else if(sdk.equals(Constants.AdSdks.MOBFOX_SDK)){
            showMobfoxAd(placementObject);
        }
    }

    /**
     * Unlike the before stage, an unknown network name here reports onAdNotFound.
     */
    private static void tryAfterWaterFall(String pl_name, boolean close){
        String sdk=waterFallConfig.getAfterWaterFallSDKString();
        JSONObject placementObject=placements.get(pl_name);
        if(sdk.equals(Constants.AdSdks.FAN_SDK)){
            showFanAd(placementObject);
        }else if(sdk.equals(Constants.AdSdks.MOBFOX_SDK)){
            showMobfoxAd(placementObject);
        } else {
            AdEventResponse event = new AdEventResponse();
            event.setPlacement(pl_name);
            adlistener.onAdNotFound(event);
        }
    }

    /**
     * Only works after prepareAd for this name; otherwise onAdNotFound fires. The close flag is
     * set before loadJSONAd so the view has it when the ad arrives.
     */
    public static void showCoronaAd(String pl_name, boolean close){
		if(adslist.containsKey(pl_name)){
			adslist.get(pl_name).setShowClose(close);
			adslist.get(pl_name).loader.loadJSONAd();
		} else{
            AdEventResponse event = new AdEventResponse();
            event.setPlacement(pl_name);
            adlistener.onAdNotFound(event);
        }
	}

	/**
	 * The first child of android.R.id.content is the app's own root layout, and the banner is
	 * added to it. For "top", the root's layout params are set to centre horizontally, with a top
	 * margin of the status bar height unless the window is fullscreen. For "bottom", gravity is
	 * set on the banner itself; any other position adds it with no adjustment.
	 */
	public static void loadFanBanner(String slug,String placementId,String position) {
		AdView adView = new AdView(activity, placementId,
				AdSize.BANNER_HEIGHT_50);
		ViewGroup group = (ViewGroup) (((ViewGroup) activity.getWindow()
				.getDecorView().findViewById(android.R.id.content))
				.getChildAt(0));

		if(position.equals("top")){
			if (group instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) group
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				if(!isFullScreen())
					params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
				else
					params.setMargins(0, 0, 0, 0);

			} else if (group instanceof LinearLayout) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group
						.getLayoutParams();
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				if(!isFullScreen())
					params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
				else
					params.setMargins(0, 0, 0, 0);
			} else if (group instanceof FrameLayout) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) group
						.getLayoutParams();
				params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				if(!isFullScreen())
					params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
				else
					params.setMargins(0, 0, 0, 0);
			}
		} else  if(position.equals("bottom")){
			adView.setGravity(Gravity.BOTTOM);
		}
		// Auto refresh is off, so each show makes a fresh load through this method.
		adView.disableAutoRefresh();
		adView.setAdListener(fanManager);
		adView.setImpressionListener(fanManager);
		// The view is saved under its slug before loadAd, so callbacks can map the Ad object back
		// to the placement through findPlacementByAd.
		fanManager.saveBannerView(slug, adView);
		group.addView(adView);
		// start load ads
		adView.loadAd();
	}

    /**
     * Built with the application context rather than the activity. FanListener.onLoad shows it
     * once it reports loaded.
     */
    protected static void loadFanInterstitial(String slug,String placementId) {
        // Instantiate an InterstitialAd object.
        InterstitialAd interstitialAd = new InterstitialAd(mContext, placementId);
        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(fanManager);
        interstitialAd.setImpressionListener(fanManager);
        fanManager.saveInterstitialView(slug,interstitialAd);
        // Initiate a request to load an ad.
        interstitialAd.loadAd();
    }

	/**
	 * The placement id is set as the inventory hash. It is saved with mobfoxManager before load so
	 * MobFoxListener can look up its placement.
	 */
	protected static void loadMobFoxInterstitial(String slug,String placementId) {
		com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd = new com.mobfox.sdk.interstitialads.InterstitialAd(activity);
		interstitialAd.setListener(mobfoxManager);
        interstitialAd.setInventoryHash(placementId);
        interstitialAd.getBanner().setAutoplay("true");
        // On API 23 and up, location use follows the runtime ACCESS_FINE_LOCATION grant. Below
        // that it follows Utils.isLocationEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                interstitialAd.getBanner().setGetLocation(true);
            }else{
                interstitialAd.getBanner().setGetLocation(false);
            }
        }
        else {
            if(Utils.isLocationEnabled(mContext))
                interstitialAd.getBanner().setGetLocation(true);
            else
                interstitialAd.getBanner().setGetLocation(false);
        }
        mobfoxManager.saveInterstitialView(slug,interstitialAd);
		interstitialAd.load();
	}

    /**
     * The top-position margin logic matches loadFanBanner. The view is registered with
     * mobfoxManager before it is added and loaded, so callbacks can resolve its placement.
     */
    public static void loadMobFoxBanner(String slug,String placementId,String position) {
        Banner mobFoxAd = new Banner(activity);
        mobFoxAd.setInventoryHash(placementId);
        mobFoxAd.setAutoplay("true");

        ViewGroup group = (ViewGroup) (((ViewGroup) activity.getWindow()
                .getDecorView().findViewById(android.R.id.content))
                .getChildAt(0));

        if(position.equals("top")){
            if (group instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) group
                        .getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if(!isFullScreen())
                    params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
                else
                    params.setMargins(0, 0, 0, 0);

            } else if (group instanceof LinearLayout) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group
                        .getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                if(!isFullScreen())
                    params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
                else
                    params.setMargins(0, 0, 0, 0);
            } else if (group instanceof FrameLayout) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) group
                        .getLayoutParams();
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                if(!isFullScreen())
                    params.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
                else
                    params.setMargins(0, 0, 0, 0);
            }
        }
        mobFoxAd.setListener(mobfoxManager);
        mobfoxManager.saveBannerView(slug,mobFoxAd);
        // addView turns params of another type into the parent's own, keeping size and margins.
        // Gravity only takes effect if the parent honors FrameLayout params.
        if(position.equals("bottom")){
            group.addView(mobFoxAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER));
        } else {
            group.addView(mobFoxAd, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER));
        }
        // Location is chosen after the view is attached and before load, by the same rule as the
        // interstitial.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mobFoxAd.setGetLocation(true);
            }else{
                mobFoxAd.setGetLocation(false);
            }
        }
        else {
            if(Utils.isLocationEnabled(mContext))
                mobFoxAd.setGetLocation(true);
            else
                mobFoxAd.setGetLocation(false);
        }

        mobFoxAd.load();
    }

    /**
     * Reads type, position, fan_placement_id and slug; getString throws if any key is absent, and
     * the catch prints the trace and stops. An existing banner for the slug is destroyed first, so
     * only one stays per slug. An empty id moves to the next network and re-enters the waterfall
     * with the slug as the placement name.
     */
    public static void showFanAd(JSONObject placementObject){
        try {
            String type = placementObject.getString("type");
            String position = placementObject.getString("position");
            String placement_id = placementObject.getString("fan_placement_id");
            String slug = placementObject.getString("slug");
            if (placement_id != null && placement_id.length() > 0) {
                if (type != null && type.equals("interstitial")) {
                    loadFanInterstitial(slug, placement_id);
                } else {
                    if (fanManager.getBannerView(slug) != null) {
                        fanManager.destroyBannerView(slug);
                    }
                    loadFanBanner(slug, placement_id, position);
                }
            } else {
                waterFallConfig.setNetworkIndex(waterFallConfig.getNetworkIndex() + 1);
                showAdFromWaterFall(slug, false);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The MobFox id comes from Placements as one publisher id for all placements, not from this
     * placement's JSON. Exceptions are caught and dropped without output, so a missing key ends
     * this attempt without advancing the index.
     */
    public static void showMobfoxAd(JSONObject placementObject){
        try {
            String type = placementObject.getString("type");
            String position = placementObject.getString("position");
            String placement_id = placements.getMobFoxPublisherId();
            String slug = placementObject.getString("slug");
            if (placement_id != null && placement_id.length() > 0) {
                if (type != null && type.equals("interstitial")) {
                    loadMobFoxInterstitial(slug, placement_id);
                } else {
                    if (mobfoxManager.getBannerView(slug) != null) {
                        mobfoxManager.destroyBannerView(slug);
                    }
                    loadMobFoxBanner(slug, placement_id, position);
                }
            } else {
                waterFallConfig.setNetworkIndex(waterFallConfig.getNetworkIndex() + 1);
                showAdFromWaterFall(slug, false);
            }
        } catch(Exception e){
        }
    }
	
	public static Activity getActivity(){
		return activity;
	}
	
	/**
	 * A null or empty name hides every prepared placement by recursing once per key. The recursion
	 * resets views and never removes keys, so iterating keySet is not disturbed. The MobFox banner
	 * is taken off the root layout before being destroyed. Every manager entry for the name is
	 * destroyed, whichever network showed it.
	 */
	public static void hideAd(String pl_name){
		if(pl_name != null &&  pl_name.length() != 0){
		    if(mobfoxManager.getBannerView(pl_name) != null){
                ViewGroup group = (ViewGroup) ( ((ViewGroup) getActivity().getWindow().getDecorView().findViewById(android.R.id.content)) .getChildAt(0));
                group.removeView(mobfoxManager.getBannerView(pl_name));
            }
		    mobfoxManager.destroyBannerView(pl_name);
            mobfoxManager.destroyInterView(pl_name);
		    fanManager.destroyBannerView(pl_name);
			fanManager.destroyInterView(pl_name);
			// onAdClosed fires only for names that have an own ad view, even when an SDK ad was
			// what got hidden.
			if(adslist.containsKey(pl_name)){
				CoronaAdView cAdView = adslist.get(pl_name);
				cAdView.setVisibility(View.GONE);
				cAdView.reset();
                AdEventResponse event = new AdEventResponse();
                event.setPlacement(pl_name);
                adlistener.onAdClosed(event);
			}
            // Resets the shared waterfall, so the next show starts from the first stage.
            waterFallConfig.resetWaterfall();
		} else {
			for (String key: adslist.keySet()) {
				hideAd(key);
		    }
		}
	}
	
	/**
	 * A null listener is ignored, keeping the current one.
	 */
	public static void setAdListener(CoronaAdListenerInterface listener){
		if(listener!=null){
			adlistener=listener;
		}
	}
	
	
	/**
	 * Starts the init request when device info is ready. initWasFired limits that to one request
	 * per listener object. init creates a new listener on each call.
	 */
	public static class DeviceInfoListener implements DeviceInfoListenerInterface {

		private boolean initWasFired=false;
		
		@Override
		public void onReady(String deviceInfoJsonString) {
			if(initWasFired==false){
				// InitReady receives the init result; the device info JSON is the task argument.
				ApiInitTask initTask=new ApiInitTask(APPKEY,new InitReady());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,deviceInfoJsonString);
				}else{
					initTask.execute(deviceInfoJsonString);
				}
				initWasFired=true;
			}
		}
	}



	/**
	 * Instance method reading the static map; it returns null for a name not prepared.
	 */
	public CoronaAdView getAdView(String pl_name){
		if(adslist.containsKey(pl_name)){
			return adslist.get(pl_name);
		}
		return null;
	}
	
	
	/**
	 * Maps SDK callbacks back to a placement name with fanManager.findPlacementByAd.
	 */
	public static class FanListener implements FanListenerInterface {


		@Override
		public void onError(Ad ad,AdError er) {
			String pl_name = fanManager.findPlacementByAd(ad);
            ApiBeaconTask task = new ApiBeaconTask(APPKEY,pl_name,"not_found","fan");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }else{
                task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }
            waterFallConfig.setNetworkIndex(waterFallConfig.getNetworkIndex() + 1);
            showAdFromWaterFall(pl_name,false);
		}

		@Override
		public void onClosed(Ad ad) {
			String pl_name = fanManager.findPlacementByAd(ad);
            AdEventResponse event = new AdEventResponse();
            event.setProvider("fan").setPlacement(pl_name).setNetworkIdent(placements.getFanPlacement(pl_name));
            adlistener.onAdClosed(event);
		}

		@Override
		public void onLoad(Ad ad) {
			// For interstitial names the ad is shown here as soon as it reports loaded. The
			// "impression" beacon and onAdFound then follow for both kinds. pl_name must resolve
			// to non-null for contains.
			String pl_name = fanManager.findPlacementByAd(ad);
            if(pl_name.contains("interstitial")) {
                InterstitialAd interstitialAd = fanManager.getInterView(pl_name);
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
            AdEventResponse event = new AdEventResponse();
            event.setProvider("fan").setPlacement(pl_name).setNetworkIdent(placements.getFanPlacement(pl_name));

            ApiBeaconTask task = new ApiBeaconTask(APPKEY,pl_name,"impression","fan");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }else{
                task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }
            adlistener.onAdFound(event);
		}

		@Override
		public void onImpression(Ad ad) {
			String pl_name = fanManager.findPlacementByAd(ad);

            AdEventResponse event = new AdEventResponse();
            event.setProvider("fan").setPlacement(pl_name).setNetworkIdent(placements.getFanPlacement(pl_name));

            ApiBeaconTask task = new ApiBeaconTask(APPKEY,pl_name,"delivery","fan");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }else{
                task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }
            adlistener.onAdLoaded(event);
		}
		
	}

    /**
     * Banner callbacks act only on names containing "banner" and interstitial callbacks only on
     * names containing "interstitial". A name that resolves to null is skipped.
     */
    public static class MobFoxListener implements MobFoxListenerInterface {

        @Override
        public void onError(Banner banner) {
            String pl_name = mobfoxManager.findPlacementForBanner(banner);
            ApiBeaconTask task = new ApiBeaconTask(APPKEY,pl_name,"not_found","mobfox");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }else{
                task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
            }
            waterFallConfig.setNetworkIndex(waterFallConfig.getNetworkIndex() + 1);
            if(pl_name != null && pl_name.contains("banner")) {
                showAdFromWaterFall(pl_name,false);
            }
        }

        @Override
        public void onClosed(Banner banner) {
            String pl_name = mobfoxManager.findPlacementForBanner(banner);
            if(pl_name != null && pl_name.contains("banner")) {
                AdEventResponse event = new AdEventResponse();
                event.setProvider("mobfox").setPlacement(pl_name).setNetworkIdent(placements.getMobFoxPlacement(pl_name));
                adlistener.onAdClosed(event);
            }
        }

        @Override
        public void onLoad(Banner banner) {
            String pl_name = mobfoxManager.findPlacementForBanner(banner);
            if(pl_name != null && pl_name.contains("banner")) {
                AdEventResponse event = new AdEventResponse();
                event.setProvider("mobfox").setPlacement(pl_name).setNetworkIdent(placements.getMobFoxPlacement(pl_name));
                ApiBeaconTask task = new ApiBeaconTask(APPKEY, pl_name, "impression", "mobfox");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
                } else {
                    task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
                }
                adlistener.onAdFound(event);
                task = new ApiBeaconTask(APPKEY, pl_name, "delivery", "mobfox");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
                } else {
                    task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
                }
                adlistener.onAdLoaded(event);
            }
        }

        @Override
        public void onImpression(Banner banner) {

            String pl_name = mobfoxManager.findPlacementForBanner(banner);
            if(pl_name != null && pl_name.contains("banner")) {
                AdEventResponse event = new AdEventResponse();
                event.setProvider("mobfox").setPlacement(pl_name).setNetworkIdent(placements.getMobFoxPlacement(pl_name));
                ApiBeaconTask task = new ApiBeaconTask(APPKEY, pl_name, "delivery", "mobfox");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
                } else {
                    task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
                }
            }
        }

        @Override
        public void onInterstitialError(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
            String pl_name = mobfoxManager.findPlacementForInterstitial(interstitialAd);
            if(pl_name != null && pl_name.contains("interstitial")) {
                waterFallConfig.setNetworkIndex(waterFallConfig.getNetworkIndex() + 1);
                ApiBeaconTask task = new ApiBeaconTask(APPKEY, pl_name, "not_found", "mobfox");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
                } else {
                    task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
                }
                showAdFromWaterFall(pl_name,false);
            }
        }

        @Override
        public void onInterstitialClosed(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
            String pl_name = mobfoxManager.findPlacementForInterstitial(interstitialAd);
            if(pl_name != null && pl_name.contains("interstitial")) {
                AdEventResponse event = new AdEventResponse();
                event.setProvider("mobfox").setPlacement(pl_name).setNetworkIdent(placements.getMobFoxPlacement(pl_name));
                adlistener.onAdClosed(event);
            }
        }

        @Override
        public void onInterstitialLoad(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
            String pl_name = mobfoxManager.findPlacementForInterstitial(interstitialAd);
            if(pl_name != null && pl_name.contains("interstitial")) {
                AdEventResponse event = new AdEventResponse();
                event.setProvider("mobfox").setPlacement(pl_name).setNetworkIdent(placements.getMobFoxPlacement(pl_name));
                ApiBeaconTask task = new ApiBeaconTask(APPKEY, pl_name, "impression", "mobfox");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
                } else {
                    task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
                }
                adlistener.onAdFound(event);
            }
        }

        @Override
        public void onInterstitialImpression(com.mobfox.sdk.interstitialads.InterstitialAd interstitialAd) {
            String pl_name = mobfoxManager.findPlacementForInterstitial(interstitialAd);
            if(pl_name != null && pl_name.contains("interstitial")) {
                AdEventResponse event = new AdEventResponse();
                event.setProvider("mobfox").setPlacement(pl_name).setNetworkIdent(placements.getMobFoxPlacement(pl_name));
                ApiBeaconTask task = new ApiBeaconTask(APPKEY, pl_name, "delivery", "mobfox");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DeviceInfo.getInstance(mContext).getDeviceInfoString());
                } else {
                    task.execute(DeviceInfo.getInstance(mContext).getDeviceInfoString());
                }
                adlistener.onAdLoaded(event);
            }
        }
    }
}
