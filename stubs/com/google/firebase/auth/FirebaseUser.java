// Stand-in for Firebase Authentication's user (sign-in services are not rebuilt): the one local user.
package com.google.firebase.auth;

public class FirebaseUser {
    static final FirebaseUser LOCAL = new FirebaseUser();

    public String getUid() {
        return "local-user";
    }

    public String getEmail() {
        return null;
    }

    public String getDisplayName() {
        return "Local user";
    }
}
