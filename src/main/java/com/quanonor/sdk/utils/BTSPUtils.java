/*
 * Reads and writes the SDK's private preferences file BT_SDK_SP. getSP(Context) serves callers
 * that hold their own context, such as BTSDKDeviceUtils. The public getters and putters use the
 * application kept by BTSDKModel, so that must be set before they run. Writes use apply, which
 * returns before the data reaches disk.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanonor.sdk.model.BTSDKModel;

/**
 * Description:SDK的SharedPreferences存取
 */
public class BTSPUtils {

    static final String SP_NAME = "BT_SDK_SP";

    static SharedPreferences getSP(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getSP() {
        return getSP(BTSDKModel.getInstance().getApp());
    }

    public static String getString(String key, String defValue) {
        return getSP().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getSP().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getSP().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getSP().edit().putLong(key, value).apply();
    }
}
