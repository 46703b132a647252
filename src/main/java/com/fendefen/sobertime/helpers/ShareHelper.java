package com.fendefen.sobertime.helpers;

import android.content.Context;

/**
 * What shared texts link to.
 */
public class ShareHelper {

    /**
     * The app's store page.
     */
    public static String getShareLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
