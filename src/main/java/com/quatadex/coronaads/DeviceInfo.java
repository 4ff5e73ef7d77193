/*
 * Gathers app, device, advertising id and location values into one string built by
 * Utils.getQueryString with ";" as separator. The private constructor reads display metrics and
 * package info, then starts two lookups: the advertising id and the location. On the one
 * manufacturer special-cased here, the id comes from a secure-settings read; elsewhere it comes
 * from a background AsyncTask using Play services. The inner listener stores each result in shared
 * fields and calls buildHeaderString, which rebuilds deviceInfo and notifies the external listener
 * only when the string changed. One static instance is kept, created or replaced through the two
 * getInstance overloads.
 */
package com.quatadex.coronaads;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;

class DeviceInfo
{
	protected Context context = null;
	protected Display display;
	protected DisplayMetrics metrics;
	protected DeviceInfoInternalListener listener = null;
	protected DeviceInfoListenerInterface eListener = null;
	protected DeviceInfoTask advTask = null;
	protected String advertisingId;
	/**
	 * Set once an id result arrives, even a null one; location callbacks wait on this flag before
	 * building, except on the special-cased manufacturer.
	 */
	protected boolean isAdvIdAvailable = false;
	protected boolean isLocationAvailable = false;
	/**
	 * The coordinates stay 0,0 until a fix arrives, and 0,0 is also what is reported when there is
	 * no permission or no enabled provider.
	 */
	protected double currentLatitude = 0.0;
	protected double currentLongitude = 0.0;
	protected PackageInfo packageInfo = null;
	protected String deviceInfo;
	private static DeviceInfo			instance=null;
	private String LOG_IDENT = "DeviceInfo";
	
	private DeviceInfo(Context ctx, DeviceInfoListenerInterface el)
	{
		context = ctx;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);		
		listener = new DeviceInfoInternalListener();
		eListener = el;
		metrics = new DisplayMetrics();
		display = windowManager.getDefaultDisplay();
		// The metrics are read once here, so getResolution reports the display size at
		// construction time.
		display.getMetrics(metrics);

		try 
		{
			packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		}
		catch (Exception e) 
		{
			e.printStackTrace();

		}

		// On this manufacturer the id is read synchronously from secure settings. The default of 2
		// for a missing key means only an explicit 0 leads to the id being read.
		// onAdvertisingIdAvailable never fires on this path, which is why onLocationChanged checks
		// the manufacturer too.
		if (android.os.Build.MANUFACTURER.equals("Amazon")) 
		{
			ContentResolver resolver = context.getContentResolver();
			int limit = Settings.Secure.getInt(resolver, "limit_ad_tracking", 2);
			
			if (limit != 0) 
			{
				//ad tracking limited or unknown: no advertising id
			} 
			else
			{
				advertisingId = Settings.Secure.getString(resolver, "advertising_id");

				if(advertisingId == null) 
					advertisingId = "";
			}
		}
		else
		{
			DeviceInfoTask task = new DeviceInfoTask(listener);
			
			// From API 11, execute runs tasks one at a time on a shared serial executor; the
			// thread pool lets this lookup run without waiting behind other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		}

		// From Android M location is read only when fine location is granted at runtime, else 0,0
		// is reported as with no provider; before M the permission is granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// On M and above, checkSelfPermission decides at run time whether the location is read
			// or 0,0 is reported at once.
			int hasLocationPermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
			
			if (hasLocationPermission == PackageManager.PERMISSION_GRANTED) 
			{
				setLocationData();
			}
			else
			{
				listener.onLocationChanged(0, 0);
			}
		} 
		else 
		{
			setLocationData();
		}
	}
	
	protected void buildHeaderString()
	{
		// A fresh map is built on each call. lat and long are the last stored values, and the
		// advertising id key is added only when the id is non-empty.
		HashMap<String, String> headerValues = new HashMap<String, String>();
		
		headerValues.put("app_name", getApplicationName());
		headerValues.put("app_version", packageInfo.versionName);
		headerValues.put("app_bundle_id", packageInfo.packageName);
		headerValues.put("product_identifier", "perk_aphone_tv");
		headerValues.put("device_manufacturer", android.os.Build.MANUFACTURER);
		headerValues.put("device_model", android.os.Build.MODEL);
		headerValues.put("device_resolution", getResolution());
		headerValues.put("os_name", (android.os.Build.MANUFACTURER.equals("Amazon")) ? "Amazon" : "Android");
		headerValues.put("os_version", android.os.Build.VERSION.RELEASE);		
		headerValues.put("lat", Double.toString(currentLatitude));
		headerValues.put("long", Double.toString(currentLongitude));
		
		if(advertisingId != null && advertisingId.length() > 0)
			headerValues.put("android_advertising_id", advertisingId);
		
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		// The same ANDROID_ID value is sent under two keys.
		headerValues.put("android_id", android_id);
		headerValues.put("open_udid", android_id);
		headerValues.put("sdk_version", "1.4");
		headerValues.put("corona_ads_version", "1.4");
		
		// Comparing against the previous string means identical rebuilds don't notify eListener
		// again. The first build always notifies, because oldDeviceInfo is still null and
		// equals(null) is false.
		String oldDeviceInfo = this.deviceInfo;
		
		this.deviceInfo = Utils.getQueryString(headerValues, ";");
		
		if (this.eListener != null && !this.deviceInfo.equals(oldDeviceInfo))
		{
			this.eListener.onReady(this.deviceInfo);
		}
	}
        
    protected String getResolution()
    {
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    protected String getApplicationName()
	{
	    final PackageManager pm       = context.getPackageManager();
	    ApplicationInfo      ai       = null;

	    try 
	    {
	        ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
	    } 
	    catch (final PackageManager.NameNotFoundException e) 
	    {

	    }

	    // A fixed label is used when the package's ApplicationInfo can't be found.
	    final String applicationName = (String) ((ai != null) ? pm.getApplicationLabel(ai) : "Corona Ads Sample App"); 
	    
	    return applicationName;
	}
	
	/**
	 * Updates are requested with zero minimum time and distance, so every fix calls the listener
	 * until removeUpdates runs in getInstance. requestLocationUpdates with a listener needs a
	 * Looper on the calling thread.
	 */
	protected void setLocationData() 
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		boolean isNetworkLocationAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isGPSLocationAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// With neither provider enabled, 0,0 is reported at once, so the string can still be
		// built.
		if (!isGPSLocationAvailable && !isNetworkLocationAvailable) 
		{
			listener.onLocationChanged(0, 0);
			
			return;
		}
		
		Location lastKnownNetworkLocation = null;
		
		if (isNetworkLocationAvailable) 
		{
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
			
			if(locationManager != null)
			{
				lastKnownNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			
				if (lastKnownNetworkLocation != null)
				{
					double lat = lastKnownNetworkLocation.getLatitude();
					double lon = lastKnownNetworkLocation.getLongitude();
				
					listener.onLocationChanged(lat, lon);
				}
			}
		}
		
		// GPS is registered only when the network provider is disabled or had no last known fix.
		// For example, an enabled network provider with a cached fix means GPS is never asked.
		if(isGPSLocationAvailable && lastKnownNetworkLocation == null) 
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
			
			if (locationManager != null) 
			{
				Location lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
				if (lastKnownGPSLocation != null) 
				{
					double lat = lastKnownGPSLocation.getLatitude();
					double lon = lastKnownGPSLocation.getLongitude();
					
					listener.onLocationChanged(lat, lon);
				}
			}
		}

	}
	
	/**
	 * This overload always builds a new instance and replaces the shared one, stopping its location
	 * updates and starting a fresh id and location lookup.
	 */
	public static DeviceInfo getInstance(Context context, DeviceInfoListenerInterface device)
	{
		// The old instance's listener is unregistered first, so the replaced instance stops
		// receiving location fixes.
		if (instance != null)
			((LocationManager) instance.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(instance.listener);
		instance = new DeviceInfo(context, device);
		return instance;
	}
	
	/**
	 * Builds an instance without an external listener only if none exists; an existing instance
	 * keeps whatever listener it had.
	 */
	public static DeviceInfo getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new DeviceInfo(context, null);
		}
		return instance;
	}
	
	/**
	 * Null until the first build, which waits on the asynchronous results.
	 */
	public String getDeviceInfoString()
	{
		return deviceInfo;
	}
	
	/**
	 * Acts both as the internal callback target and as the platform LocationListener; the provider
	 * status callbacks do nothing.
	 */
	class DeviceInfoInternalListener implements DeviceInfoInternalListenerInterface, LocationListener
	{
		@Override
		public void onError(String msg)
		{
			Log.w(LOG_IDENT, "DeviceInfoInternalListener error:" + msg);
		}

		@Override
		public void onAdvertisingIdAvailable(String advId)
		{
			// advId is null when the lookup failed; buildHeaderString then leaves out the id key.
			advertisingId = advId;
			isAdvIdAvailable = true;
			
			buildHeaderString();
		}

		@Override
		public void onLocationChanged(double latitude, double longitude) 
		{
			currentLatitude = latitude;
			currentLongitude = longitude;
			isLocationAvailable = true;
			
			// Building waits for the id result, so the first string carries both values. If a
			// location arrives first it only stores the coordinates, and the later id callback
			// builds the string with them.
			if (isAdvIdAvailable || android.os.Build.MANUFACTURER.equals("Amazon"))
				buildHeaderString();
		}

		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null) 
			{
				double lat = location.getLatitude();
				double lon = location.getLongitude();
				 
				onLocationChanged(lat, lon);
			}
		}

		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
		
	}
	
	private class DeviceInfoTask extends AsyncTask<Void, Void, String>
	{
		protected DeviceInfoInternalListenerInterface diListener = null;
		
		public DeviceInfoTask(DeviceInfoInternalListenerInterface adl)
		{
			super();
			diListener = adl;
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			AdvertisingIdClient.Info adInfo = null;
			
	        try {
	        	adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
	        } catch (IOException e) {
				fireError("IO Exception:" + e);
	        } catch (GooglePlayServicesNotAvailableException e) {
	        	fireError("GooglePlayServicesNotAvailableException:" + e);
			} catch (IllegalStateException e) {
				fireError("IO Exception:" + e);
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				fireError("GooglePlayServicesRepairableException:" + e);
				e.printStackTrace();
			}
	        
	        String advId = null;
	        
	        if (adInfo != null) {
	            advId = adInfo.getId();
	        }

	        return advId;
		}
		
		/**
		 * onPostExecute runs on the main thread, so the shared fields are updated there, after the
		 * background work ends.
		 */
		@Override
		protected void onPostExecute(String advId)
		{
			if (diListener != null)
			{
				diListener.onAdvertisingIdAvailable(advId);
			}
		}
		
		/**
		 * Called from doInBackground, so onError logs from the worker thread.
		 */
		private void fireError(String error)
		{
			if (diListener != null)
			{
				diListener.onError(error);
			}
		}
	}
}
