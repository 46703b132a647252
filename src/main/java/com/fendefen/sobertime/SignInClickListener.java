package com.fendefen.sobertime;

import android.view.View;

/**
 * The sign-in button: starts Google sign-in, which answers in CloudActivity.onActivityResult.
 */
public class SignInClickListener implements View.OnClickListener {

    private CloudActivity activity;

    public SignInClickListener(CloudActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivityForResult(activity.googleSignInClient.getSignInIntent(), activity.signInRequestCode);
    }
}
