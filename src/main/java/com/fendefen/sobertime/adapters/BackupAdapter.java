/*
 * Draws one row per backup slot and sends each button tap to CloudActivity along with the row's
 * position and this adapter. After CloudActivity finishes an action, it calls onSlotChanged back,
 * and only that row is bound again from the updated slot list. The adapter and the activity share
 * that list, so the activity must change a slot before reporting the change.
 */
package com.fendefen.sobertime.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.CloudActivity;
import com.fendefen.sobertime.R;
import com.fendefen.sobertime.models.BackupSlot;

import java.util.ArrayList;

/**
 * CloudActivity's slots: a row per slot with its time, and backup, restore and delete buttons
 * (restore and delete only for a used slot). Each asks CloudActivity to confirm.
 */
public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.SlotHolder> implements BackupSlotListener {

    private CloudActivity activity;
    /**
     * Read again on every bind, so changes to a slot show after onSlotChanged.
     */
    private ArrayList<BackupSlot> slots;

    static class SlotHolder extends RecyclerView.ViewHolder {
        TextView title = itemView.findViewById(R.id.tvSlotTitle);
        TextView time = itemView.findViewById(R.id.tvSlotTime);
        Button backup = itemView.findViewById(R.id.btnBackup);
        Button restore = itemView.findViewById(R.id.btnRestore);
        Button delete = itemView.findViewById(R.id.btnDelete);

        SlotHolder(View view) {
            super(view);
        }
    }

    public BackupAdapter(CloudActivity activity, ArrayList<BackupSlot> slots) {
        this.activity = activity;
        this.slots = slots;
    }

    @Override
    public void onSlotChanged(int position) {
        // Redraws only the changed row rather than the whole list.
        notifyItemChanged(position);
    }

    @Override
    public SlotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SlotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_backup, parent, false));
    }

    @Override
    public void onBindViewHolder(SlotHolder holder, int position) {
        BackupSlot slot = slots.get(position);
        holder.title.setText(activity.getString(R.string.backupSlot) + " " + slot.slot);
        // A used slot shows its timestamp as date and 24-hour time; an empty slot shows the
        // empty-slot text instead.
        holder.time.setText(slot.isUsed ? slot.timestamp.toString("yyyy-MM-dd HH:mm") : activity.getString(R.string.backupEmpty));
        // Backup stays enabled for every slot, so an empty slot can be filled, but there is
        // nothing to restore or delete until a slot has been used.
        holder.restore.setEnabled(slot.isUsed);
        holder.delete.setEnabled(slot.isUsed);
        // The position is read when the tap happens, not when the row is bound, so the activity
        // gets the row's current place; passing this lets the activity call onSlotChanged later.
        holder.backup.setOnClickListener(view -> activity.confirmBackup(holder.getAdapterPosition(), this));
        holder.restore.setOnClickListener(view -> activity.confirmRestore(holder.getAdapterPosition(), this));
        holder.delete.setOnClickListener(view -> activity.confirmDelete(holder.getAdapterPosition(), this));
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }
}
