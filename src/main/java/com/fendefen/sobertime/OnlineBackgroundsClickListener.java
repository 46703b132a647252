/*
 * Buy button for the online-backgrounds product, bought through PurchaseClickListener.
 */
package com.fendefen.sobertime;

public class OnlineBackgroundsClickListener extends PurchaseClickListener {

    public OnlineBackgroundsClickListener(IAPActivity activity) {
        super(activity, "com.fendefen.sobertime.onlinebackgrounds");
    }
}
