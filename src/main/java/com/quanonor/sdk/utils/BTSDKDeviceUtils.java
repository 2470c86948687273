/*
 * Returns an id for the device. It is the platform's ANDROID_ID when that is non-empty; otherwise
 * it is a random UUID made on first need and kept in the SDK preferences under KEY_DEVICE_ID, so
 * later calls return the same value.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Description:设备唯一标识
 */
public class BTSDKDeviceUtils {

    private static final String KEY_DEVICE_ID = "BT_SDK_DEVICE_ID";

    /**
     * ANDROID_ID，取不到时使用保存在SDK配置中的UUID
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = BTSPUtils.getSP(context);
        String id = sp.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // Dashes are stripped, leaving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
