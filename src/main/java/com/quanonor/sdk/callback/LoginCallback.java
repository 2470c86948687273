/*
 * A single callback for the login outcome, carrying username, token and uid alongside the success
 * flag.
 */
package com.quanonor.sdk.callback;

/**
 * 登录结果回调，失败时 error 为原因
 */
public interface LoginCallback {
    void onResult(boolean success, String username, String token, String uid, String error);
}
