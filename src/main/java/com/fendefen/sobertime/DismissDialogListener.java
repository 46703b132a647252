package com.fendefen.sobertime;

import android.content.DialogInterface;

/**
 * Closes the dialog whose button it answers; the screens' cancel buttons take this.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
