/*
 * Works out an IP address string for the device. If the mobile network is connected, it scans the
 * network interfaces for the first non-loopback address that passes an address filter, and returns
 * null if none does. Otherwise, if Wi-Fi is connected, it converts WifiManager's integer address
 * to dotted form. If neither is connected the result is an empty string.
 */
package com.quanonor.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKModel;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

/**
 * 获取网络地址
 */
public class BTNetUtils {
    public static String getIpAddress() {
        // Stays empty when neither network reports connected.
        String ip = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) BTSDKModel.getInstance().getApp().getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Mobile is checked first, so when both report connected the interface scan is used and
        // Wi-Fi is never read.
        if (mobNetInfo != null && mobNetInfo.isConnected()) {
            ip = getLocalIpAddress();
            System.out.println("IP" + ip);
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) BTSDKModel.getInstance().getApp().getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
            System.out.println("wifi ip" + ip);
        }
        return ip;
    }

    private static String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "."
                + (address >> 24 & 0xFF);
    }

    /**
     * Returns the first acceptable address in interface enumeration order; a SocketException is
     * logged and null is returned, the same as finding nothing.
     */
    private static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addresses = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addresses) {
                    // Loopback entries are skipped here; an IPv6 text such as "fe80::1" is turned
                    // away later because it has no dots.
                    if (!addr.isLoopbackAddress()) {
                        String ip = addr.getHostAddress();
                        if (isPublicIPv4Address(ip))
                            return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("IP", ex.toString());
        }
        return null;
    }

    /**
     * 排除 192.168、172.16-172.31、127、10 开头的地址，并要求恰好有三个点
     */
    private static boolean isPublicIPv4Address(String ip) {
        Log.e("IP", ip);
        if (TextUtils.isEmpty(ip))
            return false;
        if (ip.startsWith("192.168.") || ip.matches("172\\.(1[6-9]|2[0-9]|3[01])\\..*") || ip.startsWith("127.")
                || ip.startsWith("10.")) {
            return false;
        }

        int dotCount = 0;
        for (char c : ip.toCharArray()) {
            if (c == '.') {
                dotCount++;
            }
        }
        return dotCount == 3;
    }

}
