package com.fendefen.sobertime.tasks;

import c.a.a.a.BillingStateListener;

/**
 * IAPSyncService's billing connection: once connected, the restore runs; a failed or lost
 * connection ends the service.
 */
public class IAPConnection implements BillingStateListener {

    private IAPSyncService service;

    public IAPConnection(IAPSyncService service) {
        this.service = service;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == 0) {
            service.restorePurchases();
        } else {
            service.stopSelf();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        service.stopSelf();
    }
}
