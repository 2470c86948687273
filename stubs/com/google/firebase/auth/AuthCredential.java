// Stand-in for Firebase Auth's AuthCredential: the id token a sign-in provider gave.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
