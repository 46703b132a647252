package com.fendefen.sobertime.helpers;

import android.app.Activity;
import android.app.AlertDialog;

import com.fendefen.sobertime.R;

/**
 * A screen's help: its help layout in a dialog with an OK button.
 */
public class HelpDialog {

    private Activity activity;
    private int layoutId;

    public HelpDialog(Activity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setView(activity.getLayoutInflater().inflate(layoutId, null))
                .setPositiveButton(R.string.OK, null)
                .show();
    }
}
