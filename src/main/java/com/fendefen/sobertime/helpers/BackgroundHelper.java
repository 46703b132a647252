package com.fendefen.sobertime.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Puts a picture behind a screen.
 */
public class BackgroundHelper {

    /**
     * The drawable fills the window, darkened by black at the given opacity (0 to 100).
     */
    public static void setBackground(Activity activity, int drawableId, double opacity) {
        Drawable shade = new ColorDrawable(Color.argb((int) Math.round(opacity * 2.55), 0, 0, 0));
        activity.getWindow().setBackgroundDrawable(new LayerDrawable(new Drawable[]{activity.getDrawable(drawableId), shade}));
    }
}
