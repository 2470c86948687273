// Stand-in for Firebase's FirebaseApp: initializeApp just makes the (one) default app; the
// Firebase stand-ins need no configuration.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
