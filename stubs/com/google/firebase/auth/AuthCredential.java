// Stand-in for Firebase Authentication's credential (sign-in services are not rebuilt).
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential() {
    }
}
