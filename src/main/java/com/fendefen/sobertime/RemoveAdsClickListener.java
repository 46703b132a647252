/*
 * Buy button for the remove-advertisement product, bought through PurchaseClickListener.
 */
package com.fendefen.sobertime;

public class RemoveAdsClickListener extends PurchaseClickListener {

    public RemoveAdsClickListener(IAPActivity activity) {
        super(activity, "com.fendefen.sobertime.removeadvertisement");
    }
}
