/*
 * Hands each click to a shared DatePickerHelper, which reads the addiction's current clean date
 * when shown and writes the picked day back.
 */
package com.fendefen.sobertime;

import android.view.View;

/**
 * The clean-date button: opens the date picker.
 */
public class CleanDateClickListener implements View.OnClickListener {

    private DatePickerHelper dateDialog;

    public CleanDateClickListener(AddictionActivity activity, DatePickerHelper dateDialog) {
        this.dateDialog = dateDialog;
    }

    @Override
    public void onClick(View view) {
        dateDialog.show();
    }
}
