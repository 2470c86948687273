/*
 * Heuristic emulator check. It reads several Build fields, lower-cases them with nulls turned into
 * empty strings, and returns true as soon as any one of the prefix or substring tests matches.
 */
package com.quanonor.sdk.utils;

import android.os.Build;

/**
 * Description:模拟器检测
 */
public class BTDeviceUtils {

    /**
     * 是否为模拟器(非真机)
     */
    public static boolean checkIsNotRealPhone() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String manufacturer = lower(Build.MANUFACTURER);
        // Substring tests match anywhere in the value, so for example any product name containing
        // "sdk" counts; the last test needs both brand and device to start with "generic".
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"));
    }

    /**
     * Null becomes empty, so the string tests never throw and an absent field simply never
     * matches.
     */
    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }
}
