// Stand-in for the AppLovin SDK's privacy settings (ad services are not rebuilt): no ads are
// served here, so the consent has nothing to govern.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
    }
}
