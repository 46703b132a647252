package com.fendefen.sobertime;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.fendefen.sobertime.models.BackupSlot;

/**
 * The user's slot documents, whose ids are their slot numbers, fill CloudActivity's placeholder
 * slots; then the slots are shown. A failed read is reported and the empty slots shown.
 */
public class LoadBackupsListener implements OnCompleteListener<QuerySnapshot> {

    private CloudActivity activity;

    public LoadBackupsListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            for (DocumentSnapshot document : task.getResult()) {
                int slot = Integer.parseInt(document.getId());
                if (slot >= 1 && slot <= activity.backupSlots.size()) {
                    BackupSlot backupSlot = activity.toBackupSlot(document);
                    backupSlot.slot = slot;
                    activity.backupSlots.set(slot - 1, backupSlot);
                }
            }
        } else {
            activity.errorMessage = String.valueOf(task.getException());
            activity.checkCompletion();
        }
        activity.updateUi();
    }
}
