// Stand-in for Firebase Analytics: logEvent sends nothing; it records each event as
// "name {key=value, ...}" in the public list `events` and logs it (tag "FirebaseAnalytics"), so a
// run or a test can see what would have been reported.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : params.keySet()) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        String event = sb.append('}').toString();
        events.add(event);
        Log.d("FirebaseAnalytics", "logEvent " + event);
    }
}
