package com.fendefen.sobertime;

/**
 * Cancel in GoalActivity's dialog: the dialog closes and nothing changes.
 */
public class NewGoalCancelListener extends DismissDialogListener {

    public NewGoalCancelListener(GoalActivity activity) {
    }
}
