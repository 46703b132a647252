// Stand-in for the Facebook Audience Network's AdSettings (ad services are not rebuilt): no ads are
// served here, so the options have nothing to govern.
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
    }
}
