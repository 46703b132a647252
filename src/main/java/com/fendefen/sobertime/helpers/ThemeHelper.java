package com.fendefen.sobertime.helpers;

import android.app.Activity;

import com.fendefen.sobertime.R;

/**
 * The native screens' look.
 */
public class ThemeHelper {

    /**
     * Sets NormalTheme; call it before the activity inflates its views.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.NormalTheme);
    }
}
