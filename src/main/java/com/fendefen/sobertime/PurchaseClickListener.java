package com.fendefen.sobertime;

import android.view.View;

/**
 * A buy button of IAPActivity: a click starts the purchase of its product.
 */
public class PurchaseClickListener implements View.OnClickListener {

    private IAPActivity activity;
    private String sku;

    public PurchaseClickListener(IAPActivity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    @Override
    public void onClick(View view) {
        activity.launchPurchase(sku);
    }
}
