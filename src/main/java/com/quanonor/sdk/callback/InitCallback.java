/*
 * A single callback that reports whether SDK initialization succeeded, with a message.
 */
package com.quanonor.sdk.callback;

/**
 * SDK初始化结果回调
 */
public interface InitCallback {
    void onResult(boolean success, String msg);
}
