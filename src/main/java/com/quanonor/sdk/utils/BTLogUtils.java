/*
 * Thin debug logger: the one-argument form uses the tag BTSDK, and String.valueOf turns a null
 * message into the text "null" instead of failing.
 */
package com.quanonor.sdk.utils;

import android.util.Log;

/**
 * Description:SDK日志
 */
public class BTLogUtils {

    private static final String TAG = "BTSDK";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
