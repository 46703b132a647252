package com.fendefen.sobertime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Receives the Stop action of WidgetUpdateService's notification: the widget refresh is turned
 * off and the service stops.
 */
public class BackgroundReceiver extends BroadcastReceiver {

    /**
     * The extra, true, that the Stop action carries.
     */
    public static final String StopWidget = "StopWidget";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra(StopWidget, false)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("widgetRefreshRate", 0).apply();
            context.stopService(new Intent(context, WidgetUpdateService.class));
        }
    }
}
