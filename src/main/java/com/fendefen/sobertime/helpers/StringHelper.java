package com.fendefen.sobertime.helpers;

import android.content.Context;

/**
 * Reads the app's strings through the context it was made with.
 */
public class StringHelper {

    private Context context;

    public StringHelper(Context context) {
        this.context = context;
    }

    public String GetString(int resourceId) {
        return context.getString(resourceId);
    }
}
