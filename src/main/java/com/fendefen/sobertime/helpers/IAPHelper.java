package com.fendefen.sobertime.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendefen.sobertime.data.EntitlementStore;

/**
 * Purchase checks for the widget and the stored subscription expiry.
 */
public class IAPHelper {

    /**
     * Epoch milliseconds at which the subscription ends, in the default preferences.
     */
    private static final String SubscriptionExpiryKey = "subscriptionExpiry";

    /**
     * Drops a stored subscription expiry that has passed, so an expired subscription no longer
     * counts.
     */
    public void RefreshSubscriptionExpiry(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long expiry = prefs.getLong(SubscriptionExpiryKey, 0);
        if (expiry > 0 && expiry < System.currentTimeMillis()) {
            prefs.edit().remove(SubscriptionExpiryKey).apply();
        }
    }

    /**
     * The widget is unlocked by its own purchase or by the bundle.
     */
    public boolean widgetUnlocked(Context context) {
        EntitlementStore.initialize(context);
        return EntitlementStore.hasWidget() || EntitlementStore.hasBundle();
    }
}
