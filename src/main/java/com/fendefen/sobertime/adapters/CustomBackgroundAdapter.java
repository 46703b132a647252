/*
 * Fills a background grid from files the user has uploaded, loading each one with Glide. The
 * selection lives in BackgroundFragment, and a cell is framed only when the selected source is
 * Custom. The file list can be replaced later, for example after a new upload.
 */
package com.fendefen.sobertime.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.fendefen.sobertime.BackgroundFragment;
import com.fendefen.sobertime.models.Enums;

import java.io.File;
import java.util.List;

/**
 * The images the user has uploaded, by file.
 */
public class CustomBackgroundAdapter extends RecyclerView.Adapter<BackgroundHolder> {

    private BackgroundFragment fragment;
    private List<File> files;

    public CustomBackgroundAdapter(BackgroundFragment fragment, List<File> files) {
        this.fragment = fragment;
        this.files = files;
    }

    /**
     * Replaces the list and redraws every cell, because nothing here works out which items
     * changed.
     */
    public void setFiles(List<File> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    /**
     * The path for a grid position, from the list currently set; it must be read before a later
     * setFiles changes what the positions refer to.
     */
    public String getPath(int position) {
        return files.get(position).getPath();
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundHolder(parent);
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, int position) {
        // Glide loads the file in the background and is tied to the fragment's lifecycle, so loads
        // still pending stop when the fragment goes away.
        Glide.with(fragment).load(files.get(position)).into(holder.image);
        // Same selection test as the built-in grid, but with the Custom source.
        holder.bind(fragment.backgroundType == Enums.DataSource.Custom && fragment.selectedPosition == position,
                view -> fragment.select(Enums.DataSource.Custom, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }
}
