/*
 * Buy button for the bundle product; PurchaseClickListener starts its purchase.
 */
package com.fendefen.sobertime;

public class BundleClickListener extends PurchaseClickListener {

    public BundleClickListener(IAPActivity activity) {
        super(activity, "com.fendefen.sobertime.bundle");
    }
}
