/*
 * Keeps only the TimePickerHelper it is given and calls its show on every click, so one helper
 * serves every press of the button.
 */
package com.fendefen.sobertime;

import android.view.View;

/**
 * The clean-time button: opens the time picker.
 */
public class CleanTimeClickListener implements View.OnClickListener {

    private TimePickerHelper timeDialog;

    public CleanTimeClickListener(AddictionActivity activity, TimePickerHelper timeDialog) {
        this.timeDialog = timeDialog;
    }

    @Override
    public void onClick(View view) {
        timeDialog.show();
    }
}
