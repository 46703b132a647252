/*
 * When the Done button is tapped, it hands control to the configuration screen, which writes the
 * widget's chosen settings.
 */
package com.fendefen.sobertime;

import android.view.View;

/**
 * The Done button: saves the widget's settings.
 */
public class WidgetDoneClickListener implements View.OnClickListener {

    private WidgetConfigurationActivity activity;

    public WidgetDoneClickListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The listener holds no state of its own, so all saving and closing is up to saveWidget.
        activity.saveWidget();
    }
}
