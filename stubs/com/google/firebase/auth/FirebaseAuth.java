// Stand-in for Firebase Auth, with no Firebase server: signInWithCredential succeeds when the
// credential holds an id token (the current user is then set), fails otherwise; the returned
// Task is already complete and calls its listeners on the main looper. signOut clears the user.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        boolean ok = credential != null && !TextUtils.isEmpty(credential.idToken);
        if (ok) {
            currentUser = new FirebaseUser();
        }
        return new Task<>(ok);
    }
}
