// Stand-in for Facebook Audience Network's Ad (an ad service SDK, not rebuilt): any ad object.
package com.facebook.ads;

public interface Ad {
}
