package com.fendefen.sobertime;

/**
 * Cancel in GoalActivity's dialog: the dialog closes and nothing changes.
 */
public class EditGoalCancelListener extends DismissDialogListener {

    public EditGoalCancelListener(GoalActivity activity) {
    }
}
