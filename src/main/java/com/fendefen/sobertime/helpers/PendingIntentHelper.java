package com.fendefen.sobertime.helpers;

import android.app.PendingIntent;
import android.os.Build;

/**
 * From Android 12 on, every PendingIntent must say whether it is mutable.
 */
public class PendingIntentHelper {

    /**
     * Adds FLAG_IMMUTABLE to the given flags where the platform has it (API 23 and later).
     */
    public static int getImmutable(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
