package com.fendefen.sobertime;

import android.app.Activity;

/**
 * No to a restore (IAPActivity's purchases, CloudActivity's backup): the dialog closes.
 */
public class RestoreCancelListener extends DismissDialogListener {

    public RestoreCancelListener(Activity activity) {
    }
}
