/*
 * Sends one event beacon to the ad server: doInBackground builds a GET to the beacon endpoint with
 * api key, placement, event name and optional network, using the device info string passed as the
 * first argument as a header. The body is read and dropped, and every error is printed and
 * swallowed, so callers get no result or callback. AdLoader starts it with "found", "delivery" or
 * "not_found".
 */
package com.quatadex.coronaads;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class ApiBeaconTask extends AsyncTask<String, Void, Void> {

    protected String LOG_IDENT  = "ApiBeaconTask";
    protected String apiKey;
    protected String requestType;
    protected String placementId;
    protected String network;

    /**
     * requestType becomes the event query value and network the optional network value.
     */
    public ApiBeaconTask( String apiKey, String placementId, String requestType, String network ) {
        this.apiKey = apiKey;
        this.requestType = requestType;
        this.placementId = placementId;
        this.network = network;
    }

    protected Void doInBackground(String... args) {

        String url = Constants.URLs.BASE + Constants.URLs.BEACON;
        // Callers must pass the device info string as the first argument; with none, indexing
        // throws before the try block.
        String deviceInfo = args[0];

        try {
            HttpParams myParams = new BasicHttpParams();
            myParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

            HttpClient httpclient = new DefaultHttpClient( myParams );

            Map<String, String> params = new HashMap<String, String>();
            // Only api_key is URL-encoded before it goes into the map; the other values go in as
            // given.
            params.put("api_key", URLEncoder.encode(this.apiKey, "UTF-8"));
            params.put("placement", this.placementId);
            params.put("event", this.requestType);
            // network is added only when it is non-empty. AdLoader's beacons for the Corona ad
            // pass an empty string.
            if (this.network != null && this.network.length() > 0) {
                params.put("network", this.network);
            }


            // The URL is BASE + BEACON + "?" + the query string.
            url = url + "?" + Utils.getQueryString(params);

            HttpGet httpget   = new HttpGet(url);
            httpget.setHeader(Constants.Headers.DEVICE_INFO, deviceInfo);
            httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse r = httpclient.execute(httpget);

            String nl = System.getProperty("line.separator");
            StringBuffer strbuf = new StringBuffer("");
            String line = "";

            //Just get response
            BufferedReader in = new BufferedReader(new InputStreamReader( r.getEntity().getContent()));
            // The body is drained and dropped before the client's connection manager is shut down.
            while ((line = in.readLine()) != null) {
                strbuf.append(line + nl);
            }
            in.close();
            httpclient.getConnectionManager().shutdown();


        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            System.err.println("Network I/O error - " + e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * It takes no argument, so it does not override AsyncTask.onPostExecute(Void) and the task
     * never calls it.
     */
    public void onPostExecute () {}


}
