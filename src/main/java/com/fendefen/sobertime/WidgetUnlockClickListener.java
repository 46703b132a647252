/*
 * Sends a widget that is still locked to IAPActivity, where the widget product or the bundle can
 * be bought.
 */
package com.fendefen.sobertime;

import android.content.Intent;
import android.view.View;

/**
 * The locked widget's Unlock button: opens the purchases screen.
 */
public class WidgetUnlockClickListener implements View.OnClickListener {

    private WidgetConfigurationActivity activity;

    public WidgetUnlockClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The configuration screen stays open on the back stack beneath the purchases screen.
        activity.startActivity(new Intent(activity, IAPActivity.class));
    }
}
