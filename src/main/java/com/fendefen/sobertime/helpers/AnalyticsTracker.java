package com.fendefen.sobertime.helpers;

import android.content.Context;
import android.util.Log;

/**
 * Records a screen's events. There is no analytics service here, so each event goes to the log
 * under the tag "AnalyticsTracker", as "screen: event" or "screen: event = value".
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    private String screen;

    public AnalyticsTracker(Context context, String screen) {
        this.screen = screen;
    }

    public void logEvent(String event) {
        Log.i(TAG, screen + ": " + event);
    }

    public void logEvent(String event, String value) {
        Log.i(TAG, screen + ": " + event + " = " + value);
    }
}
