/*
 * Downloads the promoted app's APK into a fixed file name, using the app_url stored by
 * BTSDKModel.setFloatData. When the download finishes, it opens the system installer on the main
 * thread. downloadApp copies the data on a new thread and then posts install through
 * BTSDKMainHandler. deleteApk removes that same file. Each download overwrites the previous file,
 * and a failed download deletes whatever was written.
 */
package com.quanonor.sdk.model;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.utils.BTLogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description:推广app的下载与安装（地址来自 gameinfo/ 的 app_url）
 */
public class BTSdkAppModel {
    private static final String TAG = "BT_SDK_APP";
    private static final String APK_NAME = "bt_sdk_app.apk";
    private static final BTSdkAppModel ourInstance = new BTSdkAppModel();

    public static BTSdkAppModel getInstance() {
        return ourInstance;
    }

    private BTSdkAppModel() {
    }

    /**
     * apk保存位置：外部私有目录，没有时用缓存目录
     */
    private File getApkFile() {
        Application app = BTSDKModel.getInstance().getApp();
        // getExternalFilesDir returns null when external storage is unavailable, which is why the
        // internal cache directory is used instead.
        File dir = app.getExternalFilesDir(null);
        if (dir == null) {
            dir = app.getCacheDir();
        }
        return new File(dir, APK_NAME);
    }

    /**
     * 后台下载推广app，完成后打开安装界面
     */
    public void downloadApp() {
        // Read on the calling thread before the worker starts. A null or empty URL returns at once
        // with only a log line.
        String url = BTSDKModel.getInstance().getAppUrl();
        if (TextUtils.isEmpty(url)) {
            BTLogUtils.log(TAG, "no app url");
            return;
        }
        File apk = getApkFile();
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                // The 30-second read timeout applies to each blocking read, not to the whole
                // download.
                conn.setReadTimeout(30000);
                // try-with-resources closes both streams before install is posted, so the file is
                // fully written when the installer opens it.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                BTLogUtils.log(TAG, "downloaded " + apk.getAbsolutePath());
                // Posted to the main thread because install starts an activity.
                BTSDKMainHandler.getInstance().post(() -> install(apk));
            } catch (Exception e) {
                BTLogUtils.log(TAG, "download failed : " + e);
                // Removes the partial file so that a later install never picks up a truncated APK.
                apk.delete();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            BTSDKModel.getInstance().getApp().startActivity(intent);
        } catch (Exception e) {
            BTLogUtils.log(TAG, "install failed : " + e);
        }
    }

    /**
     * 删除下载过的apk
     */
    public void deleteApk() {
        File apk = getApkFile();
        if (apk.exists()) {
            apk.delete();
        }
    }
}
