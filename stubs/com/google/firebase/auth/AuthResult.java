// Stand-in for Firebase Auth's AuthResult: the result type of a sign-in Task (the code only asks
// the Task whether it succeeded).
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
