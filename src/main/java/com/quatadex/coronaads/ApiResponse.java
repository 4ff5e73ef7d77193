/*
 * Wraps an HTTP result's status, headers and body, and offers lookups on them. getJsonData calls
 * getJsonResponse, which checks Content-Type through getHeader before parsing, so any failed step
 * comes back as null.
 */
package com.quatadex.coronaads;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ApiResponse {
    protected int      statusCode;
    protected Header[] headers;
    protected String   responseString;

    public ApiResponse( int statusCode, Header[] headers, String responseString ) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.responseString = responseString;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public Header[] getHeaders() {
        return this.headers;
    }

    /**
     * Returns the value of the first header whose name matches exactly, case included, or null if
     * none does.
     */
    public String getHeader( String name ) {
        Header[] headers = getHeaders();
        String   value = null;

        for ( Header h : headers ) {
            if ( h.getName().equals(name) ) {
                value = h.getValue();
                break;
            }
        }

        return value;
    }

    public String getResponse() {
        return this.responseString;
    }

    public JSONObject getJsonResponse () {
        String contentType = this.getHeader("Content-Type");

        // Needs an exact match, so a value such as "application/json; charset=utf-8" also gives
        // null.
        if ( !"application/json".equals(contentType) ) {
            return null;
        }

        JSONObject jsonResponse = null;

        try {
            // A body that is not valid JSON leaves jsonResponse null.
            jsonResponse = new JSONObject( this.responseString );
        } catch ( JSONException e ) {}

        return jsonResponse;
    }

    /**
     * Returns the "data" object of the JSON body, or null if the body is not JSON or has no object
     * under that key.
     */
    public JSONObject getJsonData() {
        JSONObject response = this.getJsonResponse();

        if ( response != null ) {
            JSONObject data = response.optJSONObject("data");

            if ( data != null ) {
                return data;
            }
        }

        return null;
    }
}
