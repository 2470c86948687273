/*
 * Lazily creates one shared Handler on the main looper, so any thread can queue a Runnable to run
 * on the main thread.
 */
package com.quanonor.sdk.agent;

import android.os.Handler;
import android.os.Looper;

/**
 * 投递任务到主线程
 */
public class BTSDKMainHandler {
    private static BTSDKMainHandler mInstance;
    private final Handler mHandler;

    public static BTSDKMainHandler getInstance() {
        if (mInstance == null) {
            synchronized (BTSDKMainHandler.class) {
                if (mInstance == null) {
                    mInstance = new BTSDKMainHandler();
                }
            }
        }
        return mInstance;
    }

    private BTSDKMainHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns Handler.post's own result, which is false when the runnable could not be queued.
     */
    public boolean post(Runnable runnable) {
        return mHandler.post(runnable);
    }
}
