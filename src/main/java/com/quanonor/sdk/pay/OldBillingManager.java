/*
 * Drives in-app purchases through an IabHelper held by one shared instance. init starts the
 * helper's setup, and only after it succeeds (setupOk) will pay, consume or inventory queries run;
 * otherwise they report a setup failure to the pay UI. pay stores the sku and trade number in
 * BillingApiHelper's static fields and launches the purchase flow; a success is sent on for order
 * signing and logged as a purchase event. Inventory queries walk the known skus and, for each
 * owned purchase, consume it, report it as lost, or resubmit it. These queries run after setup, in
 * onSDKInitOk, on purchase-update broadcasts and after certain pay errors, and the host must
 * forward activity results through getBillingResult for a purchase flow to finish.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.bean.BTProductBean;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.pay.utils.IabBroadcastReceiver;
import com.quanonor.sdk.pay.utils.IabHelper;
import com.quanonor.sdk.pay.utils.IabResult;
import com.quanonor.sdk.pay.utils.Inventory;
import com.quanonor.sdk.pay.utils.Purchase;

import java.util.ArrayList;
import java.util.HashMap;

public class OldBillingManager implements IabBroadcastReceiver.IabBroadcastListener {
    private static final String TAG = "OldBillingManager";

    // IABHelper辅助类
    private IabHelper mHelper;

    // 内购是否初始化完成
    private boolean setupOk = false;

    // All of the available SKUs of the product.
    private ArrayList<String> skus = new ArrayList<>();
    /**
     * Maps sku id to its product bean and is filled in onSDKInitOk together with skus; pay reads
     * price_usd from it for the purchase event.
     */
    private HashMap<String, BTProductBean> mProducts = new HashMap<>();

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    // Activity
    private Activity activity;

    /**
     * Created and registered on the init activity only after setup succeeds, so no update
     * broadcasts are received before that.
     */
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Eagerly created singleton; all state, including the activity given to init, lives on this
     * one instance.
     */
    private static final OldBillingManager ourInstance = new OldBillingManager();

    public static OldBillingManager getInstance() {
        return ourInstance;
    }

    private OldBillingManager() {
    }

    /**
     * A null activity leaves everything unset, so later pay and query calls take the setupFailed
     * branch. Setup is asynchronous: setupOk turns true only inside the callback, so a pay made
     * right after init still reports failure until the callback has run.
     */
    public void init(Activity activity) {
        if (activity == null) return;
        this.activity = activity;
        mHelper = new IabHelper(activity, null);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(result -> {

            if (!result.isSuccess()) {
                // Oh noes, there was a problem.
                complain("创建billing实例出错 : " + result);
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                // mHelper is nulled by destroy, so a destroy during a pending setup ends here with
                // setupOk still false.
                complain("IABHelper实例不存在 : " + result);
                return;
            }
            // Set before the receiver and the first query so that their callbacks find the helper
            // ready.
            setupOk = true;

            // Important: Dynamically register for broadcast messages about updated purchases.
            mBroadcastReceiver = new IabBroadcastReceiver(this);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            Log.d(TAG, "开始查询获取的商品");
            try {
                // If onSDKInitOk has not run yet, skus is empty, the listener's loop does nothing,
                // and onSDKInitOk queries again once the product list is known.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    /**
     * 支付
     *
     * @param skuId      产品id
     * @param outTradeNo 订单号
     */
    public void pay(String skuId, String outTradeNo) {
        // Kept in static fields before the readiness check; the consume listener compares a
        // consumed sku with skuId and calls pay again with these two values.
        BillingApiHelper.skuId = skuId;
        BillingApiHelper.outTradeNo = outTradeNo;
        if (mHelper == null || !setupOk) {
            setupFailed();
            return;
        }
        // Stays true on the owned or verification-failed path, where the inventory is queried
        // again, so a consume that finishes later can restart this purchase; it is cleared on
        // success and on every other failure.
        BillingApiHelper.isPaying = true;
        try {
            // outTradeNo is passed as the developer payload, which the inventory listener reads
            // back from owned purchases to resubmit them.
            mHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST,
                    (IabResult result, Purchase purchase) -> {

                        // 回调返回码
                        int responseCode = result.getResponse();
                        if (responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                            // 请求下单
                            BTSDKPayModel.getInstance().requestSignatureOrder(purchase, purchase.getDeveloperPayload(), 1);
                            BillingApiHelper.isPaying = false;
                            // Fallback price for the purchase event. price_usd "4.99" gives 4.99f,
                            // while a null or unparsable value throws inside the try and leaves
                            // 0.99f; a sku missing from mProducts also keeps 0.99f.
                            float price = 0.99f;
                            BTProductBean product = mProducts.get(purchase.getSku());
                            if (product != null) {
                                String price_usd = product.getPrice_usd();
                                try {
                                    price = Float.valueOf(price_usd);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            BTSDKEventModel.getInstance().logCompletePurchaseEvent(price, purchase.getOrderId());
                        } else {
                            Log.e(TAG, "支付失败 : " + IabHelper.getResponseDescCN(responseCode));
                            // item already owned or verification failed: re-query the inventory
                            if (responseCode == 7 || responseCode == -1003) {
                                // The helper may have been destroyed while the purchase screen was
                                // open; the re-query is then skipped.
                                if (mHelper == null || !setupOk) {
                                    return;
                                }
                                try {
                                    mHelper.queryInventoryAsync(mGotInventoryListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other failure ends the payment: the flag is cleared and both
                                // the UI and the pay callback get the code's description.
                                BillingApiHelper.isPaying = false;
                                BTSDKPayModel.getInstance().updateUI(IabHelper.getResponseDescCN(responseCode), true, false, true);
                                BTSDKPayModel.getInstance().onPayCallback(false, IabHelper.getResponseDescCN(responseCode));
                            }
                        }
                    }, outTradeNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the failure to the UI only; no pay callback is made here.
     */
    private void setupFailed() {
        BTSDKPayModel.getInstance().updateUI("谷歌服务初始化失败", true, false, true);

    }

    /**
     * SDK初始化完成开始内购初始化
     */
    public void onSDKInitOk() {
        // Rebuilds skus and mProducts from scratch on each call, so a repeated call replaces the
        // lists rather than appending. The init data bean must be non-null; a null or empty
        // product list just leaves both collections empty.
        ArrayList<BTProductBean> product_arr = BTSDKModel.getInstance().getInitDataBean().getProduct_arr();
        skus.clear();
        mProducts.clear();
        if (product_arr != null && product_arr.size() > 0) {
            for (BTProductBean product : product_arr) {
                skus.add(product.getSku_id());
                mProducts.put(product.sku_id, product);
            }
        }
        // The lists are filled even when the helper is not ready, so a setup query that completes
        // later still sees them.
        if (mHelper == null || !setupOk) {
            setupFailed();
            return;
        }
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receiver that notifies us if purchases changed elsewhere.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // No readiness check here: the receiver exists only after setup succeeded, and if
            // destroy has nulled the helper, the call throws inside the try.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = (IabResult result, Inventory inventory) -> {
        // Shared by every inventory query. Only skus from the product data are checked, so owned
        // purchases of any other sku are left alone.
        try {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
            }
            Log.d(TAG, "Query inventory was successful.");

            for (String skuId : skus) {
                // A null inventory stops all processing at the first sku.
                if (inventory == null) {
                    return;
                }
                Purchase purchase = inventory.getPurchase(skuId);
                if (purchase != null) {
                    Log.e(TAG, "查詢到購買:" + purchase.toString());
                    // The developer payload carries the trade number that pay passed to the
                    // purchase flow.
                    String outTradeNo = purchase.getDeveloperPayload();
                    // Without a payload, the local order table decides: if queryGOrder reports the
                    // order id, the purchase is consumed through the helper and through
                    // BillingApiHelper; otherwise it is sent as a lost order.
                    if (TextUtils.isEmpty(outTradeNo)) {
                        if (BTSDKMorderHelper.getInstance().queryGOrder(purchase.getOrderId())) {
                            mHelper.consumeAsync(purchase, this.mConsumeFinishedListener);
                            BillingApiHelper.consume(purchase.getToken());
                        } else {
                            BTSDKPayModel.getInstance().commitLoseOrder(activity, purchase.getOrderId(), false);
                        }
                    } else {
                        // 请求下单
                        BTSDKPayModel.getInstance().requestSignatureOrder(purchase, outTradeNo, 1);
                    }
                }
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = (Purchase purchase, IabResult result) -> {
        // Runs after consumeAsync from the inventory listener or from consume(). On success the
        // local order record is updated by purchase token; on failure only an error is logged, and
        // the resume check below runs either way.
        Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // if we were disposed of in the meantime, quit.
        if (mHelper == null) return;

        if (result.isSuccess()) {
            Log.d(TAG, "Consumption successful. Provisioning.");
            BTSDKMorderHelper.getInstance().onOrderConsume(purchase.getToken());
        } else {
            complain("Error while consuming: " + result);
        }
        Log.d(TAG, "End consumption flow.");
        // resume a pending purchase of the same item once it has been consumed
        if (BillingApiHelper.isPaying && purchase.getSku().equals(BillingApiHelper.skuId)) {
            // Completes the chain started in pay's owned-item branch: re-query, consume here, then
            // buy again with the stored values.
            pay(BillingApiHelper.skuId, BillingApiHelper.outTradeNo);
        }
    };

    private void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
    }

    private BillingCallback mBillingCallback;

    /**
     * Builds one callback on first use and returns the same instance afterwards.
     * handleActivityResult is what delivers the purchase outcome to pay's listener; other request
     * codes are ignored.
     */
    public BillingCallback getBillingResult() {
        if (mBillingCallback == null) {
            mBillingCallback = (requestCode, resultCode, data) -> {
                if (requestCode == RC_REQUEST) {
                    try {
                        if (mHelper == null || !setupOk) {
                            setupFailed();
                            return;
                        }
                        mHelper.handleActivityResult(requestCode, resultCode, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
        }
        return mBillingCallback;
    }

    /**
     * Clears setupOk first so that later calls see the helper as not ready. The helper is then
     * released and dropped, which the async listeners detect through their mHelper null checks.
     */
    void destroy() {
        try {
            setupOk = false;
            mHelper.dispose();
            mHelper = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the consume listener, so consuming a purchase whose sku matches a pending pay
     * restarts that pay.
     */
    public void consume(Purchase purchase) {
        if (mHelper == null || !setupOk) {
            setupFailed();
            return;
        }
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
