package com.fendefen.sobertime;

import android.content.DialogInterface;

/**
 * Yes to IAPActivity's restore: the store's purchases are asked for and granted.
 */
public class RestoreListener implements DialogInterface.OnClickListener {

    private IAPActivity activity;

    public RestoreListener(IAPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.queryPurchases();
    }
}
