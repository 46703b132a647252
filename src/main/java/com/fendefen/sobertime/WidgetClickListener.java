/*
 * Names the widget purchase for PurchaseClickListener; its product id is the same string
 * EntitlementStore keys the widget grant on.
 */
package com.fendefen.sobertime;

public class WidgetClickListener extends PurchaseClickListener {

    public WidgetClickListener(IAPActivity activity) {
        super(activity, "com.fendefen.sobertime.widget");
    }
}
