/*
 * Calls the server's init endpoint once with the api key and the device info string given as the
 * first argument. doInBackground does the GET off the UI thread and wraps status, all headers and
 * body in an ApiResponse. onPostExecute passes that result to the listener's onReady on the UI
 * thread, so any parsing happens in the listener.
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

class ApiInitTask extends AsyncTask<String, Void, ApiResponse> {

    protected String LOG_IDENT = "ApiInitTask";
    protected String apiKey;
    protected ApiRequestInterface apiListener;

    public ApiInitTask( String apiKey, ApiRequestInterface apiListener ) {
        this.apiKey = apiKey;
        this.apiListener = apiListener;
    }

    /**
     * Any protocol, I/O or other exception is printed and yields null, which the listener then
     * receives.
     */
    protected ApiResponse doInBackground(String... args) {

        String url = Constants.URLs.BASE + Constants.URLs.INIT;
        // Callers must pass the device info string as the first argument; with none, indexing
        // throws before the try block.
        String deviceInfo = args[0];

        try {
            HttpParams myParams = new BasicHttpParams();
            myParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

            HttpClient httpclient = new DefaultHttpClient( myParams );

            Map<String, String> params = new HashMap<String, String>();
            // The api key is the only query parameter, URL-encoded before it goes into the map.
            params.put("api_key", URLEncoder.encode(this.apiKey, "UTF-8"));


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
            while ((line = in.readLine()) != null) {
                strbuf.append(line + nl);
            }
            in.close();
            httpclient.getConnectionManager().shutdown();

            // getAllHeaders keeps every header so ApiResponse can look up Content-Type later.
            return new ApiResponse( r.getStatusLine().getStatusCode(), r.getAllHeaders(), strbuf.toString() );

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
     * Called even when the request failed, so onReady must cope with a null response.
     */
    @Override
    public void onPostExecute ( ApiResponse response ) {
        // With no listener the result is dropped.
        if ( this.apiListener != null ) {
            this.apiListener.onReady( response );
        }
    }


}
