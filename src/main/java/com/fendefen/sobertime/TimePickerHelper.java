package com.fendefen.sobertime;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import org.joda.time.DateTime;

/**
 * AddictionActivity's clean-time picker: opens on the clean time, and a picked time replaces its
 * hour and minute, keeping its day.
 */
public class TimePickerHelper implements TimePickerDialog.OnTimeSetListener {

    private AddictionActivity activity;

    public TimePickerHelper(AddictionActivity activity) {
        this.activity = activity;
    }

    public void show() {
        DateTime cleanDate = activity.addiction.cleanDate;
        new TimePickerDialog(activity, this, cleanDate.getHourOfDay(), cleanDate.getMinuteOfHour(), true).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        activity.addiction.cleanDate = activity.addiction.cleanDate.withTime(hourOfDay, minute, 0, 0);
        activity.updateCleanTime();
    }
}
