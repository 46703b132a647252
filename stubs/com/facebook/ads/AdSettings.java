// Stand-in for the Facebook Audience Network's AdSettings (ad services are not rebuilt): keeps the
// data processing options.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions = new String[]{};

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
