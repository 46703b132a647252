package com.fendefen.sobertime;

import android.view.View;

/**
 * The ad's call button: calls the advertiser, or opens the dialer without the call permission.
 */
public class WebAdCallClickListener implements View.OnClickListener {

    private WebAdActivity activity;

    public WebAdCallClickListener(WebAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.callPhone();
    }
}
