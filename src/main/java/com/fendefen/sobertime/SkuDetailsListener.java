/*
 * Turns the store's product-details reply into prices on IAPActivity's buttons. The spinner is
 * hidden first, whatever the outcome. A non-zero response code shows the connection error and
 * leaves every button as it was. Each returned product is matched to its button by SKU, and the
 * price is set only on a button that is still enabled.
 */
package com.fendefen.sobertime;

import android.view.View;
import android.widget.Button;

import java.util.List;

import c.a.a.a.SkuDetails;
import c.a.a.a.SkuDetailsResponseListener;

/**
 * IAPActivity's product details: each product not yet bought shows its price on its button.
 */
public class SkuDetailsListener implements SkuDetailsResponseListener {

    private IAPActivity activity;

    public SkuDetailsListener(IAPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> details) {
        activity.progressBar.setVisibility(View.GONE);
        if (responseCode != 0) {
            activity.showConnectionError();
            return;
        }
        for (SkuDetails product : details) {
            Button button = buttonFor(product.getSku());
            // A bought product's button stays marked purchased.
            if (button != null && button.isEnabled()) {
                activity.enableButton(button, product.getPrice());
            }
        }
    }

    private Button buttonFor(String sku) {
        // An SKU not listed here maps to null, and its product is skipped in the loop.
        switch (sku) {
            case "com.fendefen.sobertime.bundle":
                return activity.bundleButton;
            case "com.fendefen.sobertime.removeadvertisement":
                return activity.removeAdsButton;
            case "com.fendefen.sobertime.widget":
                return activity.widgetButton;
            case "com.fendefen.sobertime.onlinebackgrounds":
                return activity.onlineBackgroundsButton;
            case "com.fendefen.sobertime.cloud":
                return activity.cloudButton;
            default:
                return null;
        }
    }
}
