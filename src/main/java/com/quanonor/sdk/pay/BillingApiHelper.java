/*
 * Static facade whose two back ends follow the game lifecycle. onGameStart sets up the
 * OldBillingManager singleton and builds a fresh BillingManager wired to the shared listener
 * below. onGameStop tears both down. All state is static, so the most recent onGameStart wins.
 * Before onGameStart, after onGameStop, or when onGameStart got a null activity, consume(String),
 * checkOrder and onSDKInitOk do nothing because mBillingManager is null. reconnect either starts
 * everything over or only re-opens the BillingClient connection.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;

import java.util.List;

/**
 * 支付入口: 支付走 OldBillingManager (IabHelper), 未完成订单的查询/消耗走 BillingManager (BillingClient).
 */
public class BillingApiHelper {
    private static final String TAG = "BillingApiHelper";

    // 正在支付的商品id和订单号, 消耗了同一商品后继续支付时用
    public static String skuId;
    public static String outTradeNo;
    public static boolean isPaying = false;

    /**
     * Null until onGameStart gets a non-null activity, and null again after onGameStop; each
     * method that uses it checks for null first.
     */
    private static BillingManager mBillingManager;

    // 谷歌返回的购买交给服务器核实, 消耗完成后本地订单标记为已消耗
    private static final BillingManager.BillingUpdatesListener mUpdatesListener = new BillingManager.BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            Log.d(TAG, "billing client setup finished");
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "consume finished: " + result);
            // Only an OK consume updates the local order record; on any other code the local order
            // keeps its unconsumed state.
            if (result == BillingClient.BillingResponse.OK) {
                BTSDKMorderHelper.getInstance().onOrderConsume(token);
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each purchase is sent to the server on its own; an empty list sends nothing.
            for (Purchase purchase : purchases) {
                BTSDKPayModel.getInstance().requestSignatureOrder(purchase, "", 1);
            }
        }
    };

    public static void pay(String skuId, String outTradeNo) {
        OldBillingManager.getInstance().pay(skuId, outTradeNo);
    }

    public static void consume(com.quanonor.sdk.pay.utils.Purchase purchase) {
        OldBillingManager.getInstance().consume(purchase);
    }

    public static void consume(String token) {
        if (mBillingManager != null) {
            mBillingManager.consumeAsync(token);
        }
    }

    /**
     * 查询未消耗的购买, 结果经 onPurchasesUpdated 补单
     */
    public static void checkOrder() {
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    public static void onGameStart(Activity activity) {
        // A null activity leaves both back ends untouched, so mBillingManager keeps whatever value
        // it had.
        if (activity == null) return;
        OldBillingManager.getInstance().init(activity);
        mBillingManager = new BillingManager(activity, mUpdatesListener);
    }

    public static void onGameStop() {
        OldBillingManager.getInstance().destroy();
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
    }

    /**
     * 谷歌结算服务没有连上时重新开始; 第一次连接还没有结果(-1)时不重复连接
     */
    public static void reconnect(Activity activity) {
        if (mBillingManager == null) {
            // With a null activity this returns having done nothing, because onGameStart ignores a
            // null activity.
            onGameStart(activity);
            return;
        }
        int code = mBillingManager.getBillingClientResponseCode();
        if (code != BillingClient.BillingResponse.OK && code != BillingManager.BILLING_MANAGER_NOT_INITIALIZED) {
            mBillingManager.startServiceConnection(null);
        }
    }

    /**
     * Forwards only to the current BillingManager; the OldBillingManager is not told.
     */
    public static void onSDKInitOk() {
        if (mBillingManager != null) {
            mBillingManager.onSDKInitOk();
        }
    }
}
