package com.fendefen.sobertime.helpers;

import android.content.Context;

/**
 * Whether the widget is unlocked (its purchase or the bundle), read by load and kept until a
 * grant or revoke changes it.
 */
public class UnlockStatus {

    private static boolean loaded;
    private static boolean unlocked;

    public static boolean isLoaded() {
        return loaded;
    }

    public static void load(Context context) {
        unlocked = new IAPHelper().widgetUnlocked(context);
        loaded = true;
    }

    public static void reset() {
        loaded = false;
    }

    public static boolean isUnlocked() {
        return unlocked;
    }
}
