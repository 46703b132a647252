package com.fendefen.sobertime;

import android.content.DialogInterface;

/**
 * Yes in GoalActivity's remove dialog: the goal is removed, and the list follows.
 */
public class DeleteGoalListener implements DialogInterface.OnClickListener {

    private GoalActivity activity;
    private String goalId;

    public DeleteGoalListener(GoalActivity activity, String goalId) {
        this.activity = activity;
        this.goalId = goalId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.addictions.deleteGoal(goalId);

        activity.addiction = activity.addictions.getAddiction(activity.addiction.id);
        activity.refreshGoals();
    }
}
