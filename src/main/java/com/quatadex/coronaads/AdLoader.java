/*
 * Fetches an ad for one placement from the ad server and shows it in a CoronaAdView. loadJSONAd
 * starts loadJSONAdAsync, whose doInBackground does the HTTP GET off the UI thread and whose
 * onPostExecute parses the JSON on the UI thread, lays out the web view and loads the ad. On a
 * good ad it sends "found" and "delivery" beacons and calls onAdFound then onAdLoaded. On a
 * non-2xx status, an empty body or a network failure it clears the view, reports the miss and
 * passes the placement on to the waterfall. One AdEventResponse is shared by all loads of a loader
 * and is what the listener receives.
 */
package com.quatadex.coronaads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AdLoader {


    
	/**
	 * The view the ad is drawn in; the async task copies this reference when it is created.
	 */
	private CoronaAdView adView;
	
	/**
	 * Replaced on each successful load; its timer reveals the close button two seconds after the
	 * ad is made visible.
	 */
	CountDownTimer bottomclosetimer;
    CountDownTimer topclosetimer;
    
	private String LOG_IDENT = "AdLoader";
	protected FanManager fanManager;
	protected WaterFallConfig waterFallConfig;
	protected MobFoxManager mobfoxManager;
	
    
    Context mContext;      	
	private String sizestr;
	/**
	 * Parsed from the response's size field, so "320x50" gives adwidth 320 and adheight 50.
	 */
	int adwidth;
	int adheight;
    /**
     * statuscode is static, so every loader writes the same field and the last request to finish
     * wins. localerror (5000) marks a local network failure; it lies outside 200–299, so
     * onPostExecute treats it as a failed request.
     */
    public static int statuscode, localerror=5000;
    /**
     * Shared by every load of this loader: the background thread writes the network ident into it,
     * and the UI thread later passes it to the listener callbacks.
     */
    private AdEventResponse adeventresponse;

	
	/**
	 * Keeps the context and view and takes the manager and waterfall singletons, so all loaders
	 * see the same waterfall state.
	 */
	public AdLoader(Context context, CoronaAdView adView) {
		mContext = context;		
		this.adView  = adView;
		adeventresponse = new AdEventResponse();
		fanManager = FanManager.getInstance();
		waterFallConfig =  WaterFallConfig.getInstance();
		mobfoxManager = MobFoxManager.getInstance();
    }
	
	public AdEventResponse getAdEventResponse() {
		return this.adeventresponse;
	}
      
    /**
     * Hides the close button first so a previous ad's button is not left showing during the new
     * request. AsyncTask.execute must be called from the UI thread.
     */
    public void loadJSONAd() {
        this.adView.getAdCloseView().setVisibility(View.INVISIBLE);
		new loadJSONAdAsync(this.adView.getPlacementId()).execute(new String[] {});
    }
    
    public void setPlacement(String placement) {
		this.adeventresponse.setPlacement(placement);
	}
    
    /**
     * Loading empty HTML drops the previous ad's content before the view and its close button are
     * hidden.
     */
    public void resetAdView() {
    	this.adView.getAdWebView().loadData("","text/html", "");
    	this.adView.setVisibility(View.GONE);
    	this.adView.getAdCloseView().setVisibility(View.GONE);
    }
    
    /**
     * Tells the listener with a fresh event holding only the placement, then hands off to the
     * waterfall unless both waterfall lists are empty.
     */
    private void tryNextAd(String placement) {
    	AdEventResponse adevent = new AdEventResponse(); 
    	adevent.setPlacement(placement);
		if (CoronaAds.adlistener != null)
			CoronaAds.adlistener.onAdNotFound(adevent);
		if (waterFallConfig.getAfterWaterfallSize() == 0 && waterFallConfig.getBeforeWaterfallSize() == 0)
			return;
		else {
			// Marks the Corona ad as tried before asking CoronaAds to show from the waterfall.
			waterFallConfig.setCoronaAdTried(true);
			CoronaAds.showAdFromWaterFall(placement,false);
		}
    }
            
    /**
     * Runs one ad request for the placement id given at construction; one instance per loadJSONAd
     * call.
     */
    private class loadJSONAdAsync extends AsyncTask<String, Void, WebServiceResponse> {
		
        private String placementId;
        private CoronaAdView adView = AdLoader.this.adView;
		public loadJSONAdAsync(String placementId) {
			
			this.placementId = placementId;
			// Refreshes the outer loader's fanManager reference, not a field of the task.
			fanManager  = FanManager.getInstance();
		}		
		
        protected void fireOnAdNotFound(AdEventResponse aer) {
        	// The not_found beacon is sent only after the "before" part of the waterfall has been
        	// tried and a listener is set.
        	if (waterFallConfig.getIsBeforeTried() && CoronaAds.adlistener!=null) {
        		ApiBeaconTask abt = new ApiBeaconTask( CoronaAds.APPKEY, this.placementId, "not_found", "" );
        		// From Honeycomb on, plain execute runs tasks one after another, so the
        		// thread-pool executor lets the beacon run alongside other tasks.
        		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
        			abt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {DeviceInfo.getInstance(mContext).getDeviceInfoString()});
        		} else {
        			abt.execute(new String[] {DeviceInfo.getInstance(mContext).getDeviceInfoString()});
        		}
        	}
        }
        

        /**
         * Builds the ad URL, sends the GET with the device info header and returns body, status
         * and ETag. A network error returns localerror with the exception message in place of the
         * ETag, other failures return localerror with an empty header, and null is returned only
         * if building even that fails.
         */
        protected WebServiceResponse doInBackground(String... urls) {
	        try {        	
	        	HttpParams myParams = new BasicHttpParams();
	        	myParams.setParameter( "http.protocol.version", HttpVersion.HTTP_1_1 );

	        	HttpClient httpclient = new DefaultHttpClient( myParams );
	        	String url ="";
	        	String response = "";
	        	String contenttag = "";
	        	String networkheader = "";	        	
	        	Map<String, String> params = new HashMap<String, String>();
        		// Only these two values go into the query, each URL-encoded here first.
        		params.put("api_key", URLEncoder.encode(CoronaAds.APPKEY, "UTF-8"));
        		params.put("placement", URLEncoder.encode(this.placementId, "UTF-8"));
        		
	        	// The URL is BASE + AD + "?" + the query string built from the map.
	        	url = Constants.URLs.BASE+Constants.URLs.AD + "?" + Utils.getQueryString(params);
	        			        	
	        	HttpGet httpget   = new HttpGet(url);
	            
	            httpget.setHeader(Constants.Headers.DEVICE_INFO, DeviceInfo.getInstance(mContext).getDeviceInfoString() );
	            httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");           
	            HttpResponse r = httpclient.execute(httpget);
	            // Also stored in the shared static field; onPostExecute reads it from the response
	            // object.
	            statuscode = r.getStatusLine().getStatusCode();
	            // The ETag value is carried through as responseHeader.
	            Header etag = r.getLastHeader("ETag");
	            //Extract network ident for beacon event
	            Header networkIdent = r.getLastHeader(Constants.Headers.NETWORK_IDENT);

				if (etag != null) {
	        		contenttag = etag.getValue();
	        	}
            	// The ident header is written straight into the shared event here, on the
            	// background thread, before onPostExecute passes that event to the listener.
            	if (networkIdent != null) {
            		networkheader = networkIdent.getValue();
	        		adeventresponse.setNetworkIdent(networkheader);
            	}
            	
	            //Just get response
		    	BufferedReader in = new BufferedReader(new InputStreamReader( r.getEntity().getContent()));            	StringBuffer sb = new StringBuffer("");
		    	String l = "";
		    	String nl = System.getProperty("line.separator");
            	while ((l = in.readLine()) != null) {
            		sb.append(l + nl);
            	}
            	in.close();
            	// Each request creates its own client, so its connection manager is shut down once
            	// the body is read.
            	httpclient.getConnectionManager().shutdown();
            	response = sb.toString();
      
            	return new WebServiceResponse( response, r.getStatusLine().getStatusCode(), contenttag );
            
	        } catch(ClientProtocolException e) {
	        	e.printStackTrace();
	        } catch (IOException e) {
                System.err.println("Network I/O error - " + e);
                // If the exception message is null, length() throws, and the inner catch returns
                // null, which onPostExecute also treats as a failure.
                try {
                    if (e.getMessage().length() > 0)
                    	return new WebServiceResponse( "", localerror, e.getMessage() );
                    else {
                    	return new WebServiceResponse( "", localerror, "" );
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
                                
            } catch(Exception e) {
	        	e.printStackTrace();
	        }
	        // Reached after a protocol error or any other exception: the request is reported as a
	        // local failure.
	        try {
				return new WebServiceResponse( "", localerror, "" );
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        return null;           
        }
      

        /**
         * Runs on the UI thread. A 2xx response with a body and status "success" shows the ad. An
         * empty body and a failed request both reset the view, move on to the waterfall and report
         * not_found. A non-success status or missing data only resets the view and reports
         * not_found.
         */
        @Override
        protected void onPostExecute(WebServiceResponse response) {        	
            // A failed request carries localerror, so it takes the else branch like a non-2xx
            // status.
            if(response != null && response.responseStatusCode >= 200 && response.responseStatusCode < 300 ) {
            	
            	if (response.responseString == null ||
            		response.responseString.length() == 0) {
            		resetAdView();
            		tryNextAd(this.placementId);
            		fireOnAdNotFound(adeventresponse);
            		return;
            	}
            	           	
            	try {
            		
            		JSONObject jobject = new JSONObject(response.responseString);
            		// optString gives "" when status is absent, so a missing status counts as not
            		// successful.
            		if (!jobject.optString("status").equals("success")) {
            			resetAdView();
            			fireOnAdNotFound(adeventresponse);
            			return;
        			} else {
        				JSONObject data = jobject.optJSONObject("data");
            			if (data==null) {
            				resetAdView();
            				fireOnAdNotFound(adeventresponse);
                			return;
            			}
            			else {
                			// The found beacon and onAdFound fire here, before the size is parsed,
                			// so a bad size still leaves onAdFound called.
                			if(CoronaAds.adlistener != null) {
                				ApiBeaconTask abt = new ApiBeaconTask( CoronaAds.APPKEY, this.placementId, "found", "" );
                        		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                        			abt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {DeviceInfo.getInstance(mContext).getDeviceInfoString()});
                        		} else {
                        			abt.execute(new String[] {DeviceInfo.getInstance(mContext).getDeviceInfoString()});
                        		}
                				CoronaAds.adlistener.onAdFound(adeventresponse);
                			}
            			}
            			
            			// Throws if size is missing or has no "x" part; the catch at the end then
            			// swallows it and the ad is not shown.
            			sizestr = data.getString("size");
            			String sizes[] = sizestr.split("x");
            			adwidth = Integer.parseInt(sizes[0]);
            			adheight = Integer.parseInt(sizes[1]);
            			//html or url based ad?
                		String responseStr = "";
                		boolean loadAsUrl = false;
                		
                		// A non-empty url wins and is loaded as a page; otherwise content is
                		// loaded as HTML. If both are empty, responseStr stays "" and empty HTML
                		// is loaded.
                		responseStr = data.optString("url");
                		if (responseStr != null && responseStr.length() > 0) {
                			loadAsUrl = true;
                		}
                		else {
                			responseStr = data.optString("content");
                			if (responseStr != null && responseStr.length()>0) {
                				//loadData
                				loadAsUrl = false;
                			}	                			
                		}
                		
                		                		
                		RelativeLayout.LayoutParams rlp;
                		RelativeLayout.LayoutParams rlpclose;
                		LinearLayout.LayoutParams llp;
                		FrameLayout.LayoutParams flp;                		
                		
                		
                		// An interstitial web view fills its parent in both directions.
                		if (adView.adtype.equals("INTERSTITIAL_AD")) {//Full screen
                			
	                			rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	                			adView.getAdWebView().setLayoutParams(rlp);
                			
                		}
                		
                		else if (adView.adtype.equals("BANNER_AD")) {
                 			// A banner web view is sized to 320x50 dp; at a density of 2.0 that is
                 			// 640x100 pixels.
                 			rlpclose = (RelativeLayout.LayoutParams) adView.getAdWebView().getLayoutParams();
                			rlpclose.width = (int) (320 * Utils.metrics.density);
                			rlpclose.height = (int) (50 * Utils.metrics.density);

    	                	//Position the ad view within the activity's root layout
    	                	this.adView.mainview = CoronaAdView.mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    	                	// Takes the first child of the activity's content frame, the app's
    	                	// root layout, whose type decides which kind of layout params the ad
    	                	// view carries.
    	                	this.adView.mainview = (ViewGroup) this.adView.mainview.getChildAt(0);
    	                	
    	                	// For a top placement the banner is centred across and pushed below
    	                	// the status bar unless the app is full screen; other placements keep
    	                	// their existing params.
    	                	if (this.adView.mainview instanceof RelativeLayout) {
    	                		rlp = (RelativeLayout.LayoutParams) adView.getLayoutParams();
    	                		if (adView.adPlacement.equals("top")) {	
    	                			rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);

    	                			if (!CoronaAds.isFullScreen())
    	                				rlp.setMargins(0, Utils.getStatusBarHeight(), 0, 0);    
    	                			else {
    	                				rlp.setMargins(0, 0, 0, 0);
    	                			}
    	                		}
    	                	}
    	                	else if (this.adView.mainview instanceof LinearLayout) {
    	                		// Same top placement rule as for RelativeLayout, expressed through
    	                		// gravity.
    	                		llp = (LinearLayout.LayoutParams) adView.getLayoutParams();
    	                		if (adView.adPlacement.equals("top")) {
	                    			llp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	    	                		if (!CoronaAds.isFullScreen())
	    	                			llp.setMargins(0, Utils.getStatusBarHeight(), 0, 0);    
	    	                		else {
	    	                			llp.setMargins(0, 0, 0, 0);
	    	                		}
                    			}
    	                	}
    	                	else if (this.adView.mainview instanceof FrameLayout) {
    	                		// Same top placement rule again, for a FrameLayout root.
    	                		flp = (FrameLayout.LayoutParams) adView.getLayoutParams();
    	                		if (adView.adPlacement.equals("top")) {
	                    			flp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	    	                		if (!CoronaAds.isFullScreen())
	    	                			flp.setMargins(0, Utils.getStatusBarHeight(), 0, 0);    
	    	                		else {
	    	                			flp.setMargins(0, 0, 0, 0);
	    	                		}
                    			}
    	                	}                		
                		}
                		
                		// Pins the close button to the web view's right edge and the top of the
                		// parent.
                		RelativeLayout.LayoutParams crlp = (RelativeLayout.LayoutParams) this.adView.getAdCloseView().getLayoutParams();
                		crlp.addRule(RelativeLayout.ALIGN_RIGHT, this.adView.getAdWebView().getId());
                		crlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                		                		
                		// Stored on CoronaAds, which the load calls below then read back.
                		CoronaAds.jsonResponseString = responseStr;

                		// bringToFront keeps the ad above the app's own views in the root layout.
                		adView.setVisibility(View.VISIBLE);
                		adView.bringToFront();
                        adView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                		if (loadAsUrl) {
                			adView.getAdWebView().loadUrl(CoronaAds.jsonResponseString);
                		}
                		else {
                			adView.getAdWebView().loadData(CoronaAds.jsonResponseString, "text/html", "");
                		}

            			//show the close button after a delay
            			bottomclosetimer = new CountDownTimer(2000, 1000) {

           	        	     public void onTick(long millisUntilFinished) {
           	        	     }

           	        	     // Shows the button only if the ad is still visible and the view
           	        	     // allows closing, so an ad reset within the two seconds gets no
           	        	     // button.
           	        	     public void onFinish() {
           	        	    	if ((adView != null) && (adView.getVisibility() == View.VISIBLE) && adView.getShowClose()) {
           	        	    	 	adView.getAdCloseView().setVisibility(View.VISIBLE);
           	        	    	 	adView.getAdCloseView().bringToFront();
           	        	    	}
           	        	     }
           	        	};
           	        	
           	        	bottomclosetimer.start();
           	        	
           	        	// The delivery beacon and onAdLoaded fire only once the web view has been
           	        	// told to load the ad.
           	        	if(CoronaAds.adlistener != null) {   
                			ApiBeaconTask abt = new ApiBeaconTask( CoronaAds.APPKEY, this.placementId, "delivery", "" );
                    		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                    			abt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {DeviceInfo.getInstance(mContext).getDeviceInfoString()});
                    		} else {
                    			abt.execute(new String[] {DeviceInfo.getInstance(mContext).getDeviceInfoString()});
                    		}
                			CoronaAds.adlistener.onAdLoaded(adeventresponse);                			
                		}
            			
            		}
            	} catch (Exception e) {
            		// Any parse or layout error ends here with no listener call, so the view may
            		// stay hidden or half set up.
            		e.printStackTrace();
            	}
            	
            } else {
            	// Covers non-2xx statuses, the localerror sentinel and a null response.
            	resetAdView();
            	tryNextAd(this.placementId);
            	fireOnAdNotFound(adeventresponse);
            }        
        }
        
    }

    /**
     * Carries a result from the background thread to onPostExecute; responseHeader holds the ETag
     * on success or the exception message after a network error.
     */
    private class WebServiceResponse {
    	public int    responseStatusCode;
        public String responseString;
        public String responseHeader;

        public WebServiceResponse( String responseString, int responseStatusCode, String responseHeader ) {
            this.responseString = responseString;
            this.responseStatusCode = responseStatusCode;         
            this.responseHeader = responseHeader;
        }
    }
 

      
}
