package com.fendefen.sobertime;

import android.content.DialogInterface;

import com.fendefen.sobertime.adapters.BackupSlotListener;

/**
 * Yes to a restore: the slot's file is downloaded over unified.db, and CloudActivity finishes with
 * CLOUD_SYNC_DONE; a failed download is reported and nothing changes.
 */
public class RestoreConfirmListener implements DialogInterface.OnClickListener {

    private CloudActivity activity;
    private int position;

    public RestoreConfirmListener(CloudActivity activity, BackupSlotListener slotListener, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String file = activity.backupSlots.get(position).file;
        activity.storage.getReference().child(file).getFile(activity.getDatabasePath("unified.db"))
                .addOnCompleteListener(activity, download -> {
                    if (download.isSuccessful()) {
                        activity.sessionReady = true;
                        activity.backupsReady = true;
                    } else {
                        activity.errorMessage = String.valueOf(download.getException());
                    }
                    activity.checkCompletion();
                });
    }
}
