/*
 * One thumbnail cell shared by the built-in and custom background grids. Each adapter fills the
 * image, then calls bind to draw the frame and set the tap handler.
 */
package com.fendefen.sobertime.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.R;

/**
 * A background in BackgroundFragment's grids; the chosen one is framed.
 */
public class BackgroundHolder extends RecyclerView.ViewHolder {

    /**
     * Field initializers run after the super constructor, so itemView is already the inflated row
     * when this lookup runs.
     */
    ImageView image = itemView.findViewById(R.id.ivThumbnail);

    BackgroundHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_background, parent, false));
    }

    void bind(boolean selected, View.OnClickListener onClick) {
        // Holders are recycled, so both branches must set a colour; otherwise a reused cell would
        // keep the orange frame of an earlier choice.
        itemView.setBackgroundColor(selected ? Color.rgb(255, 143, 0) : Color.TRANSPARENT);
        itemView.setOnClickListener(onClick);
    }
}
