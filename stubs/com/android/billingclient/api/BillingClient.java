// Stand-in for the Play Billing library's BillingClient: a store with no paid purchases.
// startConnection answers OK; launchBillingFlow lets no purchase through (the buyer cancels);
// queryPurchases finds none; consumeAsync knows only owned purchases; querySkuDetailsAsync
// answers OK with an empty list. Callbacks arrive on the main looper.
// Only test code sets ownedForTests to make it answer paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final String TAG = "BillingClient";

    /** Test hook (only tests set it): purchases the store owns; queryPurchases returns them, consume removes them. */
    public static final List<Purchase> ownedForTests = new ArrayList<>();

    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public boolean isReady() {
        return mReady;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow sku=" + params.getSku() + " type=" + params.getType());
        // 无付款: 当作用户取消
        mHandler.post(() -> mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>()));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        Purchase owned = null;
        for (Purchase p : ownedForTests) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                owned = p;
                break;
            }
        }
        final int code;
        if (owned != null) {
            ownedForTests.remove(owned);
            code = BillingResponse.OK;
        } else {
            code = BillingResponse.ITEM_NOT_OWNED;
        }
        mHandler.post(() -> listener.onConsumeResponse(code, purchaseToken));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(ownedForTests));
    }
}
