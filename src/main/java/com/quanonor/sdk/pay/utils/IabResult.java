/*
 * Immutable pair of a code and a message. The message always contains the Chinese description of
 * the code: a blank message is replaced by the description, and any other message gets the
 * description appended.
 */
package com.quanonor.sdk.pay.utils;

/**
 * 一次内购操作的结果: 返回码(0 成功)和说明
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // For example, (3, "x") gives "x (response: 结算服务不可用)", while (3, " ") gives just
        // "结算服务不可用".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDescCN(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDescCN(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
