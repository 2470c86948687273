/*
 * Parses the purchase JSON once in the constructor into final fields and keeps the raw JSON and
 * signature for toString. Missing keys become empty strings through optString, while invalid JSON
 * throws JSONException, which IabHelper reports as a bad response.
 */
package com.quanonor.sdk.pay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔内购(INAPP_PURCHASE_DATA 的 JSON 和签名)
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mOrderId = json.optString("orderId");
        // The sku comes from productId, which is also the key Inventory stores purchases under.
        mSku = json.optString("productId");
        mDeveloperPayload = json.optString("developerPayload");
        // This token is what IabHelper.consumeAsync sends to the service; an absent key leaves it
        // empty, which consumeAsync reports as IABHELPER_MISSING_TOKEN.
        mToken = json.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson + " signature:" + mSignature;
    }
}
