package com.quanonor.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.pay.utils.IabHelper;
import com.quanonor.sdk.utils.MD5Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps BillingClient. Both new purchases and re-queried owned purchases arrive through
 * onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "BillingManager";

    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private BillingClient mBillingClient;
    private Activity mActivity;
    private final List<Purchase> mPurchases = new ArrayList<>();

    private BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Stays -1 until the first setup callback, then holds the latest setup response code, even
     * when that code is not OK.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private Set<String> mTokensToBeConsumed;

    /** Whether the billing service is connected **/
    private boolean mIsServiceConnected;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingClient.BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(@BillingClient.BillingResponse int resultCode);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // This instance is the client's purchase listener, so launchBillingFlow results come back
        // to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(() -> {
            // Notifying the listener that billing client is ready
            mBillingUpdatesListener.onBillingClientSetupFinished();
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            queryPurchases();
        });
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // Each purchase goes through handlePurchase first, then the whole list is forwarded to the
        // listener.
        if (resultCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        }
        else if(resultCode==BillingClient.BillingResponse.USER_CANCELED) {
            // A user cancel is reported to the pay model as a failed payment.
            BTSDKPayModel.getInstance().updateUI("用户取消",true,false,true);
            BTSDKPayModel.getInstance().onPayCallback(false,"用户取消");
        }
        else if(resultCode==BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // 已经购买过,不能再次购买
            queryPurchases();
        }
        else {
            // Any other code becomes a failed payment, with the text taken from
            // IabHelper.getResponseDescCN.
            BTSDKPayModel.getInstance().updateUI(IabHelper.getResponseDescCN(resultCode),true,false,true);
            BTSDKPayModel.getInstance().onPayCallback(false, IabHelper.getResponseDescCN(resultCode));
        }
    }

    /**
     * Handle a purchase
     * 处理购买
     * @param purchase
     */
    private void handlePurchase(Purchase purchase) {
    }

    /**
     * SKU信息包括商家提供的用于识别其提供商品的唯一ID 。
     * 例如，“my_inapp_product”可以是应用内商品的
     * in_app_purchase_data字段中的ID。
     * 我们建议您使用您的数据库键值作为产品ID，
     * 并且保持一致
     * in_app_purchase_data应包含给定购买的
     * 唯一ID，用于作为开发者有效负载。
     *
     * @param skuId         The SKU that the user is purchasing
     */
    public void initiatePurchaseFlow(final String skuId) {
        initiatePurchaseFlow(skuId, null, BillingClient.SkuType.INAPP);
    }

    public void initiatePurchaseFlow( final String skuId, final ArrayList<String> oldSkus, final String billingType){
        BTUserDHBean info = BTSDKModel.getInstance().getBTDHInfo();
        String username = info != null ? info.getUsername() : null;
        final String accountId;
        // The account id is the MD5 of the username. With no user or an empty name, the MD5 of
        // "nologin" is used, so every logged-out purchase shares one id.
        if (TextUtils.isEmpty(username)){
            accountId = MD5Utils.encode("nologin");
        }
        else {
            username = MD5Utils.encode(username);
            accountId = username;
        }
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                // oldSkus is null for a plain purchase and set only when replacing earlier SKUs.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType)
                        .setOldSkus(oldSkus).setAccountId(accountId).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        });
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d("BillingManager", "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            // Nulling the client makes onQueryPurchasesFinished drop query results that arrive
            // after destroy.
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        executeServiceRequest(() -> {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(itemType);
            mBillingClient.querySkuDetailsAsync(params.build(), listener);
        });
    }

    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // The set is created on first use. Tokens are never removed here, so each token is
            // consumed at most once per manager.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);
        // The consume listener gets (responseCode, token); these are swapped to match
        // onConsumeFinished(token, result).
        ConsumeResponseListener onConsumeListener = (responseCode, consumedToken) -> mBillingUpdatesListener.onConsumeFinished(consumedToken, responseCode);
        executeServiceRequest(() -> mBillingClient.consumeAsync(purchaseToken, onConsumeListener));
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Callback for query purchases
     * @param result         result of querying purchases
     */

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            // Results after destroy or with a non-OK code are dropped without notifying the
            // listener.
            return;
        }

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();

        // Query results reuse the live-purchase path, so they are handled the same way as fresh
        // purchases.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());

    }

    public void queryPurchases() {
        executeServiceRequest(() -> {
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            purchasesResult.getResponseCode();
            onQueryPurchasesFinished(purchasesResult);
        });
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // The service counts as connected only on OK. A failed setup leaves earlier
                // requests unrun.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        // The success runnable runs before the response code is stored. During the
                        // first setup, getBillingClientResponseCode therefore still returns -1
                        // inside it.
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * If a billing service was disconnected, we try to reconnect before running the request.
     */
    private void executeServiceRequest(Runnable runnable) {
        // When disconnected, the request is handed to a new connection attempt and runs only if
        // that setup returns OK; otherwise it is dropped.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    public void onSDKInitOk() {

    }
}
