package com.fendefen.sobertime;

import android.view.View;

/**
 * The sign-out button: signs out of Firebase and Google, and the sign-in panel shows again.
 */
public class SignOutClickListener implements View.OnClickListener {

    private CloudActivity activity;

    public SignOutClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.firebaseAuth.signOut();
        activity.googleSignInClient.signOut();
        activity.firebaseUser = null;
        activity.backupSlots = null;
        activity.updateUi();
    }
}
