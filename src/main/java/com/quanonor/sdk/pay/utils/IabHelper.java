/*
 * Works as a small state machine around the store's bound billing service. startSetup sets
 * mSetupDone only after the bind and the support check both succeed; until then
 * launchPurchaseFlow, queryInventoryAsync, consumeAsync and handleActivityResult with a matching
 * code throw IllegalStateException. dispose clears the flag and makes those calls throw for good.
 * A purchase spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult, fed the activity result by the caller, builds a Purchase and reports to
 * that listener. Every outcome is an IabResult, with the helper's negative codes alongside the
 * store's own codes.
 */
package com.quanonor.sdk.pay.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 谷歌商店内购服务(In-app Billing v3)的辅助类: 绑定服务, 购买, 查询已拥有的商品, 消耗.
 * 查询和消耗在子线程调用服务, 结果回到主线程.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    // 商店的返回码
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper 自己的错误码
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    // 服务返回的 Bundle / Intent 里的键
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    // 商店支付界面的 Intent (以 startActivityForResult 打开)
    public static final String RESPONSE_BUY_ACTIVITY_INTENT = "BUY_ACTIVITY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Sent with every service call; the support check in startSetup asks for this same version, so
     * a service that lacks it fails setup.
     */
    private static final int API_VERSION = 3;
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";

    /**
     * Gates logDebug only; logError writes regardless of this flag.
     */
    private boolean mDebugLog = false;
    /**
     * Set only after a successful support check in onServiceConnected; checkSetupDone throws while
     * it is false.
     */
    private boolean mSetupDone = false;
    /**
     * Once true it is never reset, so a disposed helper cannot be set up again: startSetup and the
     * work methods check it first.
     */
    private boolean mDisposed = false;

    /**
     * Application context, nulled by dispose; the methods that read it run checkNotDisposed before
     * doing so.
     */
    private Context mContext;
    /**
     * Set when the service connects and cleared on disconnect or dispose.
     */
    private IInAppBillingService mService;
    /**
     * Stored only when bindService returned true, so dispose unbinds only a connection that was
     * actually bound.
     */
    private ServiceConnection mServiceConn;

    /**
     * Request code of the last launched purchase; handleActivityResult returns false for any other
     * code.
     */
    private int mRequestCode;
    /**
     * Listener of the last launched purchase; a new launch replaces it, so only the most recent
     * flow is reported.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * Query and consume results are posted through this handler from their worker threads.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // base64PublicKey: 不在本地验签(调用方不给公钥), 购买由SDK服务器核实
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps only the application context, so the helper holds no reference to the activity it
        // was given.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * 绑定商店的内购服务并检查是否支持内购; 结果在主线程回调
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        // Throws only once a setup has succeeded; after a failed setup, startSetup may be called
        // again.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        // The listener is called on every outcome below without a null check, so callers must pass
        // a non-null one.
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the service reference is dropped here; mSetupDone keeps its value.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, and the listener never hears
                // from it.
                if (mDisposed) return;
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder; that case is reported as billing
                // unavailable.
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        // The store's own code is passed through unchanged as the result code, so
                        // the listener sees, for example,
                        // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE itself.
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so the listener may start a purchase or query
                // right away.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(VENDING_PACKAGE);
        boolean bound = false;
        try {
            // bindService may throw SecurityException; it is logged and treated like a failed
            // bind.
            bound = mContext.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logError("bindService: " + e);
        }
        // When bound is true, the outcome arrives later in onServiceConnected; when false, the
        // listener is told at once, before startSetup returns.
        if (bound) {
            mServiceConn = conn;
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * 解绑服务; 之后不能再使用
     */
    public void dispose() {
        logDebug("Disposing.");
        // dispose does not call checkNotDisposed; a second call skips the unbind because
        // mServiceConn is already null.
        mSetupDone = false;
        if (mServiceConn != null && mContext != null) {
            mContext.unbindService(mServiceConn);
        }
        mDisposed = true;
        mContext = null;
        mServiceConn = null;
        mService = null;
        // Dropping the listener means no later result can reach the disposed flow's caller.
        mPurchaseListener = null;
    }

    /**
     * 打开商店的支付界面; 结果由 handleActivityResult 交给 listener
     *
     * @param payload 开发者数据(订单号), 随购买一起返回
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        checkNotDisposed();
        checkSetupDone();
        try {
            logDebug("Constructing buy intent for " + sku);
            // Blocking service call on the caller's thread; the payload comes back in the purchase
            // JSON's developerPayload field.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            // A bundle without RESPONSE_CODE counts as OK; see getResponseCodeFromBundle.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, Error response: " + getResponseDescCN(response));
                // On this early failure the listener is called directly and is not stored, so
                // mRequestCode and mPurchaseListener still belong to the previous launch.
                if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            Intent buyIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_ACTIVITY_INTENT);
            // Both are stored before the activity starts so that handleActivityResult can match
            // the result and report to this listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The outcome arrives only through the activity's onActivityResult, which the caller
            // must route to handleActivityResult.
            act.startActivityForResult(buyIntent, requestCode);
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * 处理商店支付界面的返回; requestCode 不是本次购买的返回 false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // An unmatched code returns false before the state checks, so a caller may pass every
        // activity result here without an exception from that path.
        if (requestCode != mRequestCode) return false;
        checkNotDisposed();
        checkSetupDone();

        if (data == null) {
            logError("Null data in IAB activity result.");
            purchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // The response code is read from the intent extras; a missing code counts as OK.
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // Only RESULT_OK together with an OK store code yields a purchase. RESULT_OK with any
        // other store code reports that code. RESULT_CANCELED becomes IABHELPER_USER_CANCELLED
        // whatever the store said, and any other result code becomes
        // IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Successful resultcode from purchase activity.");
            if (purchaseData == null) {
                purchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData"), null);
                return true;
            }
            Purchase purchase;
            try {
                // The signature may be null; it is only stored with the purchase and not checked
                // here.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                logError("Failed to parse purchase data.");
                purchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            purchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            // 界面正常返回, 但商店返回了错误码
            logDebug("Result code was OK but in-app billing response was not OK: " + getResponseDescCN(responseCode));
            purchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + getResponseDescCN(responseCode));
            purchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            logError("Purchase failed. Result code: " + resultCode + ". Response: " + getResponseDescCN(responseCode));
            purchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * The stored listener stays set after reporting, so it also receives the next matching result
     * unless a new launch replaces it.
     */
    private void purchaseFinished(IabResult result, Purchase purchase) {
        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
    }

    /**
     * 查询已拥有(未消耗)的商品; 失败时 inventory 为 null
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone();
        // The service and package name are captured on the caller's thread, so the worker never
        // reads mContext, which dispose may null in the meantime.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        // Each call starts its own thread, so results of overlapping calls can arrive in any
        // order.
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                int response = queryPurchases(service, packageName, inv);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } else {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    // On failure the partly filled inventory is dropped, so the listener gets null
                    // rather than a partial list.
                    inv = null;
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                inv = null;
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                inv = null;
            }
            final IabResult finalResult = result;
            final Inventory finalInv = inv;
            // With a null listener the query still runs, but its result is discarded.
            if (listener != null) {
                mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInv));
            }
        }, "IabHelper-query").start();
    }

    /**
     * Pages through getPurchases with the continuation token. The first call passes null, and each
     * later call passes the token from the previous bundle until that token is null or empty; for
     * example, two pages mean two service calls. The first non-OK page ends the loop with its
     * code.
     */
    private int queryPurchases(IInAppBillingService service, String packageName, Inventory inv)
            throws RemoteException, JSONException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logDebug("getPurchases() failed: " + getResponseDescCN(response));
                return response;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Both lists are required; a bundle missing either one fails the whole query with
            // IABHELPER_BAD_RESPONSE.
            if (purchaseDataList == null || signatureList == null) {
                logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                // A shorter signature list leaves the extra purchases with a null signature
                // instead of throwing.
                String signature = i < signatureList.size() ? signatureList.get(i) : null;
                // Inventory is keyed by sku, so of two purchases with the same productId only the
                // later one is kept; a JSON error here ends the query as IABHELPER_BAD_RESPONSE.
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * 消耗一笔购买(之后可再次购买该商品); 结果在主线程回调
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkNotDisposed();
        checkSetupDone();
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(() -> {
            IabResult result;
            // Purchase yields an empty string when purchaseToken is absent, so this check catches
            // it before any service call.
            String token = purchase.getToken();
            if (TextUtils.isEmpty(token)) {
                result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
            } else {
                try {
                    // consumePurchase returns a plain int rather than a bundle, so no bundle
                    // parsing is needed here.
                    int response = service.consumePurchase(API_VERSION, packageName, token);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                    } else {
                        result = new IabResult(response, "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                }
            }
            final IabResult finalResult = result;
            if (listener != null) {
                // The same Purchase object is handed back so the listener can tell which consume
                // finished.
                mHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
            }
        }, "IabHelper-consume").start();
    }

    // RESPONSE_CODE 缺省时为 0 (成功); 可能是 Integer 或 Long
    private int getResponseCodeFromBundle(Bundle bundle) {
        // A null bundle is treated like a missing code and so gives OK; a String value, for
        // example, falls through to IABHELPER_BAD_RESPONSE.
        Object value = bundle != null ? bundle.get(RESPONSE_CODE) : null;
        if (value == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Long) {
            // Narrowing cast; for example 3L becomes 3.
            return (int) ((Long) value).longValue();
        }
        logError("Unexpected type for bundle response code: " + value.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * 返回码的中文说明(也用于 BillingClient 的返回码)
     */
    public static String getResponseDescCN(int code) {
        // The table holds store codes and the helper's negative codes, and 1 and -1005 share the
        // same text; any code not listed, for example 42, becomes 未知错误(42).
        switch (code) {
            case 0: return "成功";
            case 1: return "用户取消";
            case 2: return "网络不可用";
            case 3: return "结算服务不可用";
            case 4: return "商品不可购买";
            case 5: return "参数错误";
            case 6: return "致命错误";
            case 7: return "已拥有该商品";
            case 8: return "未拥有该商品";
            case -1: return "服务已断开";
            case -2: return "不支持该功能";
            case -1000: return "内购错误";
            case -1001: return "远程异常";
            case -1002: return "返回数据错误";
            case -1003: return "签名验证失败";
            case -1004: return "发送请求失败";
            case -1005: return "用户取消";
            case -1006: return "未知的购买结果";
            case -1007: return "缺少购买凭证";
            case -1008: return "未知错误";
            case -1009: return "不支持订阅";
            case -1010: return "无效的消耗";
            case -1011: return "不支持订阅变更";
            default: return "未知错误(" + code + ")";
        }
    }

    /**
     * Each public method checks this before checkSetupDone, so a disposed helper reports disposal
     * rather than missing setup.
     */
    private void checkNotDisposed() {
        if (mDisposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    private void checkSetupDone() {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up.");
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }

    private void logError(String msg) {
        // Errors are written regardless of mDebugLog, with a fixed prefix.
        Log.e(TAG, "In-app billing error: " + msg);
    }
}
