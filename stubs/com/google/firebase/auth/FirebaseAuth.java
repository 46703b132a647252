// Stand-in for Firebase Authentication (sign-in services are not rebuilt). Any credential signs in
// one local user, kept in the app's preferences until signOut; nothing leaves the device.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    private static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase-auth-standin", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        return preferences().getBoolean("signedIn", false) ? FirebaseUser.LOCAL : null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        preferences().edit().putBoolean("signedIn", true).apply();
        return Tasks.forResult(new AuthResult(FirebaseUser.LOCAL));
    }

    public void signOut() {
        preferences().edit().remove("signedIn").apply();
    }
}
