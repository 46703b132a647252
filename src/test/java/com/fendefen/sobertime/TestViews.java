package com.fendefen.sobertime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

final class TestViews {

    /** Whether the view, or one inside it, shows the text (a snackbar's, for one). */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
