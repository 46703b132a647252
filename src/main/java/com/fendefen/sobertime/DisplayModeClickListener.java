/*
 * Lists the display_modes strings in a dialog. The tapped label is turned back into a mode by
 * Enums.parseDisplayMode and stored on the addiction, then updateDisplayMode refreshes the screen.
 */
package com.fendefen.sobertime;

import android.app.AlertDialog;
import android.view.View;

import com.fendefen.sobertime.models.Enums;

/**
 * The display-mode button: a pick from R.array.display_modes becomes the addiction's display mode.
 */
public class DisplayModeClickListener implements View.OnClickListener {

    private AddictionActivity activity;

    public DisplayModeClickListener(AddictionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String[] displayModes = activity.getResources().getStringArray(R.array.display_modes);
        new AlertDialog.Builder(activity)
                .setItems(displayModes, (dialog, which) -> {
                    // which indexes the array that is shown, so displayModes[which] is the tapped
                    // label. Dismissing the dialog without a tap changes nothing.
                    activity.addiction.displayMode = Enums.parseDisplayMode(activity, displayModes[which]);
                    activity.updateDisplayMode();
                })
                .show();
    }
}
