package com.fendefen.sobertime.helpers;

import android.app.Activity;
import android.preference.PreferenceManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The user's consent to personalised ads, kept in the default preferences under "gdprConsent".
 * The Flutter side reads and sets it through the gdpr channel; the ad helpers ask hasConsent.
 */
public class GDPRHelper {

    private static GDPRHelper instance;

    private boolean consent;
    private boolean loaded;

    public static GDPRHelper getInstance() {
        if (instance == null) {
            instance = new GDPRHelper();
        }
        return instance;
    }

    /**
     * False until the stored answer has been read through the channel, so ads never assume
     * consent.
     */
    public boolean hasConsent() {
        return consent;
    }

    /**
     * "hasConsent" answers the stored consent; "setConsent" stores its "consent" argument and
     * answers true. Any other method is not implemented.
     */
    public void processChannelMessage(Activity activity, MethodChannel.Result result, MethodCall call) {
        if (!loaded) {
            consent = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("gdprConsent", false);
            loaded = true;
        }
        if (call.method.equals("hasConsent")) {
            result.success(consent);
        } else if (call.method.equals("setConsent")) {
            consent = Boolean.TRUE.equals(call.argument("consent"));
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("gdprConsent", consent).apply();
            result.success(true);
        } else {
            result.notImplemented();
        }
    }
}
