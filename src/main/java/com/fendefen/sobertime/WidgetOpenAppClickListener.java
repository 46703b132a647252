package com.fendefen.sobertime;

import android.content.Intent;
import android.view.View;

/**
 * With no addictions yet, the button that opens the app to add one.
 */
public class WidgetOpenAppClickListener implements View.OnClickListener {

    private WidgetConfigurationActivity activity;

    public WidgetOpenAppClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
