/*
 * Static read and write access to the purchase flags. initialize must run first, because it sets
 * the shared preferences every check reads. Checks before that report nothing as bought, while a
 * grant or revoke before that would throw on the null field. Every write calls
 * UnlockStatus.reset().
 */
package com.fendefen.sobertime.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendefen.sobertime.helpers.UnlockStatus;

import java.security.MessageDigest;

/**
 * The one record of what the user has bought. Each product is a boolean in the default
 * preferences under the SHA-256 of its id, turned into a String the way MainActivity's
 * legacyPurchases channel does, so that channel reads the same grants.
 */
public class EntitlementStore {

    private static final String BUNDLE = "com.fendefen.sobertime.bundle";
    private static final String REMOVE_ADS = "com.fendefen.sobertime.removeadvertisement";
    private static final String WIDGET = "com.fendefen.sobertime.widget";
    private static final String ONLINE_BACKGROUNDS = "com.fendefen.sobertime.onlinebackgrounds";
    private static final String CLOUD = "com.fendefen.sobertime.cloud";

    /**
     * Shared by the whole process; it stays null until initialize runs.
     */
    private static SharedPreferences preferences;

    public static boolean isInitialized() {
        return preferences != null;
    }

    public static void initialize(Context context) {
        // Uses the application context, so the store does not keep an activity alive. Calling it
        // again simply sets the same default preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static String key(String productId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest gives the same result every time for a given id, so a product always maps
            // to the same preference key.
            digest.update(productId.getBytes("UTF-8"));
            return new String(digest.digest(), "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    // Before initialize, nothing is held.
    private static boolean has(String productId) {
        // A key that has never been written reads as false, so a product is held only after a
        // grant.
        return preferences != null && preferences.getBoolean(key(productId), false);
    }

    private static void set(String productId, boolean held) {
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a check made right after a grant already sees it.
        preferences.edit().putBoolean(key(productId), held).apply();
        UnlockStatus.reset();
    }

    public static boolean hasBundle() {
        return has(BUNDLE);
    }

    public static boolean hasRemoveAds() {
        return has(REMOVE_ADS);
    }

    public static boolean hasWidget() {
        // Reads only the widget's own flag; the bundle is not counted here, so callers that accept
        // the bundle have to check hasBundle as well.
        return has(WIDGET);
    }

    public static boolean hasOnlineBackgrounds() {
        return has(ONLINE_BACKGROUNDS);
    }

    public static boolean hasCloud() {
        return has(CLOUD);
    }

    /**
     * Cloud backup comes with the cloud product or the bundle.
     */
    public static boolean isPremium() {
        return hasCloud() || hasBundle();
    }

    public static void grantBundle() {
        set(BUNDLE, true);
    }

    public static void grantRemoveAds() {
        set(REMOVE_ADS, true);
    }

    public static void grantWidget() {
        set(WIDGET, true);
    }

    public static void grantOnlineBackgrounds() {
        set(ONLINE_BACKGROUNDS, true);
    }

    public static void grantCloud() {
        set(CLOUD, true);
    }

    public static void revokeBundle() {
        set(BUNDLE, false);
    }

    public static void revokeRemoveAds() {
        set(REMOVE_ADS, false);
    }

    public static void revokeWidget() {
        set(WIDGET, false);
    }

    public static void revokeOnlineBackgrounds() {
        set(ONLINE_BACKGROUNDS, false);
    }

    public static void revokeCloud() {
        set(CLOUD, false);
    }
}
