package com.fendefen.sobertime;

import c.a.a.a.BillingStateListener;

/**
 * IAPActivity's billing connection: once connected, the products are asked for; a failed
 * connection shows the connection error.
 */
public class BillingConnectionListener implements BillingStateListener {

    private IAPActivity activity;

    public BillingConnectionListener(IAPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == 0) {
            activity.startConnection();
        } else {
            activity.showConnectionError();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        activity.showConnectionError();
    }
}
