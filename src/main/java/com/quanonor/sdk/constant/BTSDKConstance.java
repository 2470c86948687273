/*
 * Shared constants: activity request and result codes, SDK version values, the API path with its
 * candidate hosts, and five string fields.
 */
package com.quanonor.sdk.constant;

/**
 * Description:常量
 */
public class BTSDKConstance {

    /**
     * The request and result codes are distinct consecutive values, 2449 through 2457, so results
     * from each screen can be told apart in onActivityResult.
     */
    public static final int REGISTER_RESULT_CODE = 2449;
    public static final int LOGIN_XH_RESULT_CODE = 2450;
    public static final int LOGIN_XH_REQUEST_CODE = 2451;
    public static final int REGISTER_REQUEST_CODE = 2452;
    public static final int RC_SIGN_IN = 2453;
    public static final int PAY_RESULT_CODE = 2454;
    public static final int PAY_REQUEST_CODE = 2455;
    public static final int LOGIN_RESULT_CODE = 2456;
    public static final int LOGIN_REQUEST_CODE = 2457;
    public static final int VERSION_CODE = 12;

    /**
     * 当前SDK版本号
     */
    public static final String VERSION_NAME = "2.5.0";

    /**
     * This path is appended to a host from URLS to form the endpoint base.
     */
    public static final String API = "/index.php/Sdkgoogle/";
    public static final String[] URLS = {
            "https://sdk1.example",
            "https://sdk2.example",
            "https://sdk3.example",
            "https://sdk4.example",
            "https://sdk5.example"
    };

    /**
     * Starts as the first host plus API. It is not final, so it can be replaced at runtime, and
     * BTSDKApiHelper reads it again on every request.
     */
    public static String HTTP_URL = URLS[0] + API;

    public static String str1 = "bt_game_sdk_string1";
    public static String str2 = "bt_game_sdk_string2";
    public static String str3 = "bt_game_sdk_string3";
    public static String str4 = "bt_game_sdk_string4";
    public static String str5 = "bt_game_sdk_string5";
}
