/*
 * Shows a short toast with the given text in the middle of the screen rather than at the default
 * position.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Description:居中显示的toast
 */
public class ToastUtils {

    public static void showCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
