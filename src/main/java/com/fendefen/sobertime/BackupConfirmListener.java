/*
 * Backs up the local database into a chosen cloud slot in two chained steps. First the file is
 * uploaded to Firebase Storage under Backups/<uid>/slot<n>.db, and only after that upload succeeds
 * is the slot's Firestore document written. The in-memory BackupSlot and its row are updated once
 * the document write completes. A failed upload stores the error text on CloudActivity and calls
 * checkCompletion, and no document is written.
 */
package com.fendefen.sobertime;

import android.content.DialogInterface;
import android.net.Uri;

import com.google.firebase.Timestamp;
import com.fendefen.sobertime.adapters.BackupSlotListener;
import com.fendefen.sobertime.models.BackupSlot;

import org.joda.time.DateTime;

import java.util.HashMap;
import java.util.Map;

/**
 * Yes to a backup: unified.db is uploaded for the slot, then the slot's document marks it used
 * with its time.
 */
public class BackupConfirmListener implements DialogInterface.OnClickListener {

    private CloudActivity activity;
    private BackupSlotListener slotListener;
    private int position;

    public BackupConfirmListener(CloudActivity activity, BackupSlotListener slotListener, int position) {
        this.activity = activity;
        this.slotListener = slotListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackupSlot slot = activity.backupSlots.get(position);
        String uid = activity.firebaseUser.getUid();
        // The same path is both the upload target and the value stored in the document, so a later
        // restore or delete can find the file; for example, slot 2 gives Backups/<uid>/slot2.db.
        String file = "Backups/" + uid + "/slot" + slot.slot + ".db";
        activity.storage.getReference().child(file).putFile(Uri.fromFile(activity.getDatabasePath("unified.db")))
                .addOnCompleteListener(activity, upload -> {
                    if (!upload.isSuccessful()) {
                        activity.errorMessage = String.valueOf(upload.getException());
                        activity.checkCompletion();
                        return;
                    }
                    Map<String, Object> document = new HashMap<>();
                    document.put("isUsed", true);
                    document.put("timestamp", Timestamp.now());
                    document.put("file", file);
                    document.put("databaseVersion", slot.databaseVersion);
                    activity.firestore.collection("Backups").document(uid).collection("Slots").document("" + slot.slot).set(document)
                            .addOnCompleteListener(activity, saved -> {
                                slot.isUsed = true;
                                slot.file = file;
                                slot.timestamp = DateTime.now();
                                slotListener.onSlotChanged(position);
                            });
                });
    }
}
