/*
 * Handles the Firebase sign-in task that follows Google sign-in. On success it stores the
 * signed-in user on CloudActivity and lets updateUi redraw from it. On failure it leaves
 * firebaseUser as it was and shows a short snackbar.
 */
package com.fendefen.sobertime;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;

/**
 * Firebase sign-in done: the signed-in user's slots load; a failure is reported.
 */
public class SignInCompleteListener implements OnCompleteListener<AuthResult> {

    private CloudActivity activity;

    public SignInCompleteListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            activity.firebaseUser = task.getResult().getUser();
            activity.updateUi();
        } else {
            // The snackbar attaches to the activity's content view, the root of its layout.
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.google_sign_in_failed), Snackbar.LENGTH_SHORT).show();
        }
    }
}
