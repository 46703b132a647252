package com.fendefen.sobertime;

import android.view.View;

/**
 * The ad's close button: the ad screen closes.
 */
public class WebAdCloseClickListener implements View.OnClickListener {

    private WebAdActivity activity;

    public WebAdCloseClickListener(WebAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
