package com.fendefen.sobertime;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import org.joda.time.DateTime;

/**
 * AddictionActivity's clean-date picker: opens on the clean date, and a picked date replaces its
 * day, keeping its time.
 */
public class DatePickerHelper implements DatePickerDialog.OnDateSetListener {

    private AddictionActivity activity;

    public DatePickerHelper(AddictionActivity activity) {
        this.activity = activity;
    }

    public void show() {
        DateTime cleanDate = activity.addiction.cleanDate;
        // DatePicker months count from 0, joda's from 1.
        new DatePickerDialog(activity, this, cleanDate.getYear(), cleanDate.getMonthOfYear() - 1, cleanDate.getDayOfMonth()).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        activity.addiction.cleanDate = activity.addiction.cleanDate.withDate(year, month + 1, dayOfMonth);
        activity.updateCleanDate();
    }
}
