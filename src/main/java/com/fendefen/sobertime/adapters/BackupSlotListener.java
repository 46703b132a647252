package com.fendefen.sobertime.adapters;

/**
 * Told when a backup, restore or delete has changed a slot, so its row can be drawn again.
 */
public interface BackupSlotListener {
    void onSlotChanged(int position);
}
