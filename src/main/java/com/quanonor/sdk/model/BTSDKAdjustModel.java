/*
 * Eagerly created, process-wide holder of the Adjust on/off flag and the two event tokens.
 * BTSDKEventModel reads these when it logs registration and purchase.
 */
package com.quanonor.sdk.model;

/**
 * Adjust 开关与事件 token（注册、购买）
 */
public class BTSDKAdjustModel {
    private static final BTSDKAdjustModel ourInstance = new BTSDKAdjustModel();

    /**
     * Starts false, so BTSDKEventModel sends no Adjust event until setOpen(true) is called,
     * whatever tokens have been set.
     */
    private boolean isOpen = false;
    private String mRegisterToken;
    private String mPurchaseToken;

    public static BTSDKAdjustModel getInstance() {
        return ourInstance;
    }

    private BTSDKAdjustModel() {
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getRegisterToken() {
        return mRegisterToken;
    }

    public void setEventRegisterToken(String token) {
        mRegisterToken = token;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public void setEventPurchaseToken(String token) {
        mPurchaseToken = token;
    }
}
