/*
 * Fills a background grid from a fixed array of drawable resource ids. BackgroundFragment holds
 * the selection as a source plus a position, and this adapter frames a cell only when that source
 * is App.
 */
package com.fendefen.sobertime.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.BackgroundFragment;
import com.fendefen.sobertime.models.Enums;

/**
 * The app's own backgrounds, by drawable id.
 */
public class BuiltInBackgroundAdapter extends RecyclerView.Adapter<BackgroundHolder> {

    private BackgroundFragment fragment;
    private int[] drawableIds;

    public BuiltInBackgroundAdapter(BackgroundFragment fragment, int[] drawableIds) {
        this.fragment = fragment;
        this.drawableIds = drawableIds;
    }

    /**
     * Turns a grid position back into its drawable id, using the same array that was used to draw
     * it.
     */
    public int getDrawableId(int position) {
        return drawableIds[position];
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundHolder(parent);
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, int position) {
        holder.image.setImageResource(drawableIds[position]);
        // Comparing the source as well as the position keeps the custom grid's selection at the
        // same index from framing a cell here; a tap reports App and the holder's current
        // position.
        holder.bind(fragment.backgroundType == Enums.DataSource.App && fragment.selectedPosition == position,
                view -> fragment.select(Enums.DataSource.App, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }
}
