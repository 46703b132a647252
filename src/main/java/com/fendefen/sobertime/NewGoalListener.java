package com.fendefen.sobertime;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fendefen.sobertime.models.Goal;

import java.util.UUID;

/**
 * OK in GoalActivity's new-goal dialog: a goal of the typed name and number of days is added to
 * the addiction, and the list shows it. Days that are not a number add nothing.
 */
public class NewGoalListener implements DialogInterface.OnClickListener {

    private GoalActivity activity;
    private EditText etName;
    private EditText etDays;

    public NewGoalListener(GoalActivity activity, EditText etName, EditText etDays) {
        this.activity = activity;
        this.etName = etName;
        this.etDays = etDays;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Goal goal = new Goal();
        try {
            goal.duration = (int) Math.round(Double.parseDouble(etDays.getText().toString()) * 24 * 60 * 60);
        } catch (NumberFormatException ex) {
            return;
        }
        goal.id = UUID.randomUUID().toString();
        goal.addictionId = activity.addiction.id;
        goal.name = etName.getText().toString();
        activity.addictions.insertGoal(goal);

        activity.addiction = activity.addictions.getAddiction(activity.addiction.id);
        activity.refreshGoals();
    }
}
