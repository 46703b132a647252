/*
 * Clears a cloud backup slot. It starts the Storage file delete without waiting on it and deletes
 * the slot's Firestore document. Once that document delete completes, it resets the in-memory
 * BackupSlot and has the slot row redrawn through BackupSlotListener.
 */
package com.fendefen.sobertime;

import android.content.DialogInterface;

import com.fendefen.sobertime.adapters.BackupSlotListener;
import com.fendefen.sobertime.models.BackupSlot;

/**
 * Yes to a delete: the slot's file and document are removed, and the slot shows empty.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private CloudActivity activity;
    private BackupSlotListener slotListener;
    private int position;

    public DeleteConfirmListener(CloudActivity activity, BackupSlotListener slotListener, int position) {
        this.activity = activity;
        this.slotListener = slotListener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BackupSlot slot = activity.backupSlots.get(position);
        // slot.file is the storage path saved with the slot when it was backed up, for example
        // Backups/<uid>/slot2.db.
        activity.storage.getReference().child(slot.file).delete();
        activity.firestore.collection("Backups").document(activity.firebaseUser.getUid()).collection("Slots").document("" + slot.slot).delete()
                .addOnCompleteListener(activity, deleted -> {
                    // Only isUsed and file are cleared; timestamp keeps its old value.
                    slot.isUsed = false;
                    slot.file = "";
                    slotListener.onSlotChanged(position);
                });
    }
}
