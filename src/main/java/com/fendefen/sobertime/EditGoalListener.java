package com.fendefen.sobertime;

import android.content.DialogInterface;
import android.widget.EditText;

import com.fendefen.sobertime.models.Goal;

/**
 * OK in GoalActivity's edit dialog: the goal takes the typed name and number of days, and the list
 * shows it. Days that are not a number change nothing.
 */
public class EditGoalListener implements DialogInterface.OnClickListener {

    private GoalActivity activity;
    private EditText etName;
    private EditText etDays;
    private Goal goal;

    public EditGoalListener(GoalActivity activity, EditText etName, EditText etDays, Goal goal) {
        this.activity = activity;
        this.etName = etName;
        this.etDays = etDays;
        this.goal = goal;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            goal.duration = (int) Math.round(Double.parseDouble(etDays.getText().toString()) * 24 * 60 * 60);
        } catch (NumberFormatException ex) {
            return;
        }
        goal.name = etName.getText().toString();
        activity.addictions.updateGoal(goal);

        activity.addiction = activity.addictions.getAddiction(activity.addiction.id);
        activity.refreshGoals();
    }
}
