// Stand-in for Firebase Auth's FirebaseUser: the signed-in user (the code reads nothing of it).
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
