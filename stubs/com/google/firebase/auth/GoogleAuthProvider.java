// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google id token into a credential for
// FirebaseAuth.signInWithCredential (the access token is not needed by the stand-in).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
