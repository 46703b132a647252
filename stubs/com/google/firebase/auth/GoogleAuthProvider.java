// Stand-in for Firebase Authentication's Google provider (sign-in services are not rebuilt): the
// tokens are not checked.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
