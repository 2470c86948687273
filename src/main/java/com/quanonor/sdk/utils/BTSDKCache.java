/*
 * Each call to get builds a new instance over the same directory, so instances share data by key.
 * Reads must match how the key was written: getAsString on an object-written key returns the
 * serialized bytes as text, and getAsObject on a text-written key fails to read and returns null.
 * Every I/O failure is logged and swallowed.
 */
package com.quanonor.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Description:文件缓存，每个key一个文件(文件名为key的MD5)，存放在 cacheDir/BTSDKCache 下；
 * String按文本保存，Serializable用ObjectOutputStream保存；不存在或读取失败返回null
 */
public class BTSDKCache {

    private static final String TAG = "BT_SDK_CACHE";
    private static final String DIR_NAME = "BTSDKCache";

    private final File mDir;

    private BTSDKCache(File dir) {
        mDir = dir;
    }

    public static BTSDKCache get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            // The mkdirs result is ignored; if it fails, later puts throw inside their try blocks
            // and are only logged.
            dir.mkdirs();
        }
        return new BTSDKCache(dir);
    }

    private File getFile(String key) {
        // 文件名取key的MD5，避免key中的特殊字符
        return new File(mDir, MD5Utils.encode(key));
    }

    public void put(String key, String value) {
        // FileOutputStream truncates, so a put replaces the whole previous value. A null value
        // throws inside the try after truncation, leaving an empty file.
        try (FileOutputStream out = new FileOutputStream(getFile(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            BTLogUtils.log(TAG, "put " + key + " : " + e);
        }
    }

    public void put(String key, Serializable value) {
        // Uses Java serialization, so everything the value reaches must be Serializable; a write
        // that fails partway can leave a partial file, which getAsObject then fails on and answers
        // with null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            BTLogUtils.log(TAG, "put " + key + " : " + e);
        }
    }

    public String getAsString(String key) {
        File file = getFile(key);
        // A missing file and an unreadable one both give null, so callers cannot tell them apart.
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BTLogUtils.log(TAG, "getAsString " + key + " : " + e);
            return null;
        }
    }

    public Object getAsObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The caller must cast the result; a class whose serialized form no longer matches
            // makes readObject fail, and null is returned.
            return in.readObject();
        } catch (Exception e) {
            BTLogUtils.log(TAG, "getAsObject " + key + " : " + e);
            return null;
        }
    }
}
