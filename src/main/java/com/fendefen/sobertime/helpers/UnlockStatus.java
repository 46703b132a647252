package com.fendefen.sobertime.helpers;

import android.content.Context;

/**
 * Whether the widget is unlocked (its purchase or the bundle), read once by load and then kept.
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

    public static boolean isUnlocked() {
        return unlocked;
    }
}
