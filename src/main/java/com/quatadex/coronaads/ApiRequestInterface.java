package com.quatadex.coronaads;

/**
 * Receives the result of an API request; the response is null when the request failed.
 */
interface ApiRequestInterface {
    public void onReady(ApiResponse response);
}
