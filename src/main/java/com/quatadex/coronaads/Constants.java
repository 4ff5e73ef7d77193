/*
 * Holds the server URL parts, header names and ad SDK keys shared by the request tasks and the
 * loader.
 */
package com.quatadex.coronaads;

class Constants {

   static class URLs {
	  /**
	   * The base URL comes from the system property coronaads.base.url, with a built-in default
	   * when it is unset.
	   */
	  static String BASE = System.getProperty("coronaads.base.url", "https://ads-service.example");
      static String INIT = "/v3/init.json";
      static String AD = "/v2/ad.json";
      static String BEACON = "/v2/beacon.json";
   }

   static class Headers {
        static String DEVICE_INFO = "Device-Info";
        static String NETWORK_IDENT = "X-Network-Ident";
   }

   static class AdSdks {
        static String FAN_SDK = "fan";
        static String MOBFOX_SDK = "mobfox";
   }
}
