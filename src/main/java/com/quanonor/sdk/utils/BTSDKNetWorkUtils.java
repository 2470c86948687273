/*
 * Reports whether a network is connected and chooses the SDK's server address. poolDomains probes
 * BTSDKConstance.URLS on a background daemon thread, each with the API path appended, and writes
 * the first that answers into the shared static BTSDKConstance.HTTP_URL. It returns at once, so
 * code reading HTTP_URL right after may still see the previous value.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanonor.sdk.constant.BTSDKConstance;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description:网络状态与域名轮询
 */
public class BTSDKNetWorkUtils {

    private static final String TAG = "BT_SDK_NET";

    /**
     * 是否有可用网络
     */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 后台从URLS[index]开始逐个尝试，第一个有HTTP应答的域名(加上API路径)设为HTTP_URL；都不通时HTTP_URL不变
     */
    public static void poolDomains(int index) {
        Thread thread = new Thread(() -> {
            // An index at or beyond URLS.length skips the loop, so HTTP_URL stays as it was.
            for (int i = index; i < BTSDKConstance.URLS.length; i++) {
                String url = BTSDKConstance.URLS[i] + BTSDKConstance.API;
                if (isAnswering(url)) {
                    BTSDKConstance.HTTP_URL = url;
                    BTLogUtils.log(TAG, "use domain : " + url);
                    return;
                }
            }
            BTLogUtils.log(TAG, "no domain answered, keep " + BTSDKConstance.HTTP_URL);
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static boolean isAnswering(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            // Any status code counts as an answer, 404 or 500 included. Only an exception, such as
            // a timeout after 5 seconds or a refused connection, counts as none.
            conn.getResponseCode();
            return true;
        } catch (Exception e) {
            BTLogUtils.log(TAG, url + " : " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
