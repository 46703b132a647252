/*
 * Buy button for the cloud product, bought through PurchaseClickListener.
 */
package com.fendefen.sobertime;

public class CloudClickListener extends PurchaseClickListener {

    public CloudClickListener(IAPActivity activity) {
        super(activity, "com.fendefen.sobertime.cloud");
    }
}
