// Stand-in for the Adjust SDK (attribution and event tracking), with no Adjust server: onCreate
// only logs the config; sessions (onResume/onPause) are not reported; trackEvent sends nothing - it
// records each event in the public list `events` and logs it (tag "Adjust"), so a run or a test
// can see it. No Play services here: getGoogleAdId answers null, and getAdid (given by Adjust's
// server) is null.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    public static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());

    public static void onCreate(AdjustConfig adjustConfig) {
        Log.d("Adjust", "onCreate app token " + adjustConfig.appToken + " (" + adjustConfig.environment + ")");
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
        Log.d("Adjust", "trackEvent " + event);
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        listener.onGoogleAdIdRead(null);
    }

    public static String getAdid() {
        return null;
    }
}
