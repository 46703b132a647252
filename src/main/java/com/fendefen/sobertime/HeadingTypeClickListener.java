/*
 * Lists the heading_modes strings in a dialog. The tapped label goes through
 * Enums.parseHeadingMode into the addiction's headingType, then updateHeadingType refreshes the
 * screen.
 */
package com.fendefen.sobertime;

import android.app.AlertDialog;
import android.view.View;

import com.fendefen.sobertime.models.Enums;

/**
 * The heading-type button: a pick from R.array.heading_modes becomes the addiction's heading type.
 */
public class HeadingTypeClickListener implements View.OnClickListener {

    private AddictionActivity activity;

    public HeadingTypeClickListener(AddictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String[] headingModes = activity.getResources().getStringArray(R.array.heading_modes);
        new AlertDialog.Builder(activity)
                .setItems(headingModes, (dialog, which) -> {
                    // The label itself is parsed, not its index, so the result follows the text of
                    // each entry in R.array.heading_modes.
                    activity.addiction.headingType = Enums.parseHeadingMode(activity, headingModes[which]);
                    activity.updateHeadingType();
                })
                .show();
    }
}
