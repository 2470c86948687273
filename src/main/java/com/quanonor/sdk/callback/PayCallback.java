/*
 * A single callback with the payment outcome flag and a message.
 */
package com.quanonor.sdk.callback;

/**
 * 支付结果回调
 */
public interface PayCallback {
    void onResult(boolean success, String msg);
}
