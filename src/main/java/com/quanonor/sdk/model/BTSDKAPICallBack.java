package com.quanonor.sdk.model;

/**
 * 网络请求回调，success 为 false 时 result 为错误信息
 */
public interface BTSDKAPICallBack {
    void onResponse(boolean success, String result);
}
