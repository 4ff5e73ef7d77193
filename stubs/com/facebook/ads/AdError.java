// Stand-in for Facebook Audience Network's AdError: why an ad was not served.
package com.facebook.ads;

public class AdError {
}
