/*
 * Sends SDK API requests as a signed, encrypted form POST and delivers each outcome to a callback.
 * request adds the protocol version field. A background thread then has getEncryptData add a
 * timestamp, sign the values in key order, append the sign to a query string, DES-encode it and
 * Base64-wrap it into a single "data" field. OkHttp posts that to the current HTTP_URL plus the
 * api path, and every outcome is posted through BTSDKMainHandler as a success flag with a body or
 * message.
 */
package com.quanonor.sdk.model;

import android.text.TextUtils;

import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.MD5Utils;
import com.quanonor.sdk.utils.encrypt.Base64;
import com.quanonor.sdk.utils.encrypt.Des;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Description:用于管理远程网络请求
 */
public class BTSDKApiHelper {

    private static final String TAG = "BT_SDK_API";

    /**
     * The caller's map is changed in place: sdk_version here, and time later. Because it is a
     * TreeMap, keys come out sorted, which keeps the signed string in a fixed order.
     */
    public static void request(TreeMap<String,String> params, final String api, final BTSDKAPICallBack cb) {

        params.put("sdk_version","3");

        new Thread(()->{
            String data = getEncryptData(params);
            FormBody formBody = new FormBody.Builder().add("data",data).build();

            Request request = new Request.Builder().url(BTSDKConstance.HTTP_URL + api).addHeader(
                    "Content-Type", "application/x-www-form-urlencoded").post(formBody).build();

            getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {

                    if(cb != null) {
                        BTLogUtils.log(TAG,"onFailure : " + e.getLocalizedMessage());
                        BTSDKMainHandler.getInstance().post(()->cb.onResponse(false, e.getLocalizedMessage()));
                    }
                }

                @Override public void onResponse(Call call, Response response) {
                    try {
                        String responseString = response.body().string();
                        // Success needs both a 2xx status and a non-empty body. Otherwise the
                        // callback gets "HTTP " plus the status, for example "HTTP 500".
                        if(response.isSuccessful() && !TextUtils.isEmpty(responseString)) {

                            BTLogUtils.log(TAG, api + " : " + responseString );
                            if (cb != null) {
                                BTSDKMainHandler.getInstance().post(() -> cb.onResponse(true, responseString));
                            }
                        } else if (cb != null) {
                            BTLogUtils.log(TAG, "onFailure : " + api + " HTTP " + response.code());
                            BTSDKMainHandler.getInstance().post(() -> cb.onResponse(false, "HTTP " + response.code()));
                        }
                    } catch (Exception e) {
                        BTLogUtils.log(TAG,"onFailure : " + e.getLocalizedMessage());
                        if (cb != null) {
                            BTSDKMainHandler.getInstance().post(()->cb.onResponse(false, e.getLocalizedMessage()));
                        }
                    }
                }
            });
        }).start();

    }


    /**
     * A new client is built for every request, so no connection pool or settings are shared
     * between calls.
     */
    private static OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    private static String getEncryptData(TreeMap<String,String> params) {

        if(params != null) {
            // The timestamp is in whole seconds and is added before signing, so it is covered by
            // both the sign and the query string.
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        }

        // The sign is the MD5 of all values joined in key order, followed by the sign key. For
        // {a=1, b=2} the input is "12" plus the key, and the encrypted text is "a=1&b=2&sign=…".
        String sign = MD5Utils.encode(joinValues(params) + getSignKey());

        String desData = toQueryString(params) + "&sign=" + sign;

        String result = Des.encode(getDesKey(),desData);

        return Base64.encode(result.getBytes());
    }

    private static String getDesKey() {
        return "CHANGEME";
    }

    private static String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    /**
     * Joins the entries as key=value pairs separated by "&" and drops the trailing "&". The map is
     * never empty here, because sdk_version and time are always added.
     */
    private static String toQueryString(Map<String,String> map) {
        StringBuilder resultString = new StringBuilder();
        for (String key: map.keySet()){
            resultString.append(key).append("=").append(map.get(key)).append("&");
        }
        String result = resultString.toString();
        return result.substring(0,result.length() - 1);
    }

    /**
     * Joins only the values, with no separator, in the map's key order.
     */
    private static String joinValues(Map<String,String> map) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()){
           String key = iterator.next();
            stringBuilder.append(map.get(key));
        }
        return stringBuilder.toString();
    }
}
