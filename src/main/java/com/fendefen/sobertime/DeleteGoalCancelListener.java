package com.fendefen.sobertime;

/**
 * Cancel in GoalActivity's dialog: the dialog closes and nothing changes.
 */
public class DeleteGoalCancelListener extends DismissDialogListener {

    public DeleteGoalCancelListener(GoalActivity activity) {
    }
}
