/*
 * Opens IAPActivity on top of CloudActivity with a plain explicit intent and no extras; no result
 * is asked for.
 */
package com.fendefen.sobertime;

import android.content.Intent;
import android.view.View;

/**
 * The premium button: opens the purchases screen.
 */
public class PremiumClickListener implements View.OnClickListener {

    private CloudActivity activity;

    public PremiumClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, IAPActivity.class));
    }
}
