package com.fendefen.sobertime;

/**
 * Cancel in CloudActivity's confirm dialog: the dialog closes and the slot stays as it is.
 */
public class BackupCancelListener extends DismissDialogListener {

    public BackupCancelListener(CloudActivity activity) {
    }
}
