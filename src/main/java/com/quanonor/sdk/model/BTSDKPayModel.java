/*
 * Runs one in-app purchase at a time through a shared singleton. pay() stores the activity, params
 * and callback, shows a progress dialog, maps the SKU to a server good id, asks the server to
 * create an order, and passes the returned out_trade_no to BillingApiHelper to start the store
 * purchase. requestSignatureOrder then sends a completed purchase with its order number to the
 * server for verification. It retries while the server reports a pending pay_status or the network
 * fails, and consumes the purchase once payment is confirmed. Every outcome goes through updateUI,
 * which posts text and icon changes to the dialog and can schedule its dismissal, and through
 * onPayCallback to the caller. Because all of this state comes from the latest pay() call, a new
 * pay() replaces the dialog and callback that later verification results reach.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.bean.BTCheckOrderBean;
import com.quanonor.sdk.model.bean.BTOrderBean;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.model.bean.BTProductBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.database.BTSDKLossHelper;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.pay.utils.Purchase;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BTSDKPayModel {
    private static final String TAG = "BTSDK_PAY_MODEL";

    /**
     * Endpoint paths passed to BTSDKApiHelper.request: order creation here, purchase verification
     * and lost-order reporting below.
     */
    public static final String API_PAY_ORDER = "pay_v2/";

    public static final String API_PAY_CALLBACK = "paydo_v2/";

    public static final String API_LOSS_ORDER = "record_lose_order_v2/";

    /**
     * Created eagerly, so every getInstance() caller shares the fields below.
     */
    private static final BTSDKPayModel ourInstance = new BTSDKPayModel();

    /**
     * Read only by createOrder, whose try block keeps an exception from these getters from
     * stopping the order request.
     */
    private BTPayParams mPayParams;
    /**
     * Used for toasts and, in the Play Billing overload, to skip purchases whose package name
     * differs from this activity's.
     */
    private Activity mActivity;
    /**
     * The dialog and its two views are null until the first showPayDialog. updateUI checks the
     * views for null, so results that arrive before any dialog change nothing on screen.
     */
    private Dialog mPayDlg;
    private TextView mPayTv;
    private ImageView mPayIv;
    /**
     * Replaced on each pay(). A verification that finishes after a newer pay() reports to the
     * newer callback.
     */
    private PayCallback mPayCallback;

    public Activity getActivity() {
        return mActivity;
    }

    public static BTSDKPayModel getInstance() {
        return ourInstance;
    }


    /**
     * The fields are set before showPayDialog because getGoodId, createOrder and the result
     * handlers read them.
     */
    public void pay(final Activity activity, String skuId, BTPayParams params, PayCallback cb) {
        mPayCallback = cb;
        mPayParams = params;
        mActivity = activity;
        showPayDialog(activity, skuId);
    }

    private void showPayDialog(final Activity activity, final String skuId) {
        // The dialog is shown before the SKU lookup so that even the earliest failure message has
        // a view to appear in.
        mPayDlg = new Dialog(activity, R.style.MJSDK_DLG_STYLE);
        View v = View.inflate(activity, R.layout.bt_sdk_dialog_pay, null);
        mPayTv = v.findViewById(R.id.sdkTvPayContent);
        mPayIv = v.findViewById(R.id.sdkIvPayState);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mPayDlg.addContentView(v, params);
        // Tapping outside must not close the dialog while an order or verification is still
        // running.
        mPayDlg.setCanceledOnTouchOutside(false);
        mPayDlg.show();
        String goodId = getGoodId(skuId);
        if (TextUtils.isEmpty(goodId)) {
            // "-1" was already reported by getGoodId
            if (skuId.equals("-1")) return;
            updateUI(R.string.sdk_pay_err_sku_id_fail, true, false,  true);
            ToastUtils.showCenter(mActivity, "未定义此商品");
            onPayCallback(false, "未定义此商品");
            return;
        }
        // The final flag is false, so the dialog stays open while the order request runs.
        updateUI(R.string.sdk_pay_state_order, false, false, false);
        createOrder(goodId, skuId);
    }

    /**
     * The skuId "-1" is a special case that reports its own failure (toast posted to the main
     * handler, dialog text, failed callback) and returns null. Any other id is matched by a linear
     * search over product_arr from the init data. It returns null when the list is null or empty,
     * or when no sku_id equals skuId; for example, an unknown "abc" yields null, and showPayDialog
     * then reports the product as undefined.
     */
    public  String getGoodId(String skuId) {
        if (skuId.equals("-1")) {
            BTSDKMainHandler.getInstance().post(()->{
                ToastUtils.showCenter(mActivity, "支付id错误");
            });
            updateUI("支付id错误", true, false, true);
            onPayCallback(false, "支付id错误");
            return null;
        }
        ArrayList<BTProductBean> products = BTSDKModel.getInstance().getInitDataBean().getProduct_arr();
        if (products != null && products.size() > 0) {
            for (BTProductBean product : products) {
                if (skuId.equals(product.getSku_id())) {
                    return product.getId();
                }
            }
        }
        return null;
    }


    /**
     * Login is checked first because the username and token come from the same bean. The request
     * is sent only when all four login fields are present.
     */
    private void createOrder(final String goodId, final String skuId) {
        if (!checkLogin()) {
            updateUI("未登录", true, false, true);
            onPayCallback(false, "未登录");
            return;
        }
        final BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("pf", "v1");
        params.put("good_id", goodId);
        params.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        params.put("username", bean.getUsername());
        params.put("token", bean.getToken());
        try {
            params.put("servername", mPayParams.getServername());
            params.put("serverid", mPayParams.getServerid());
            params.put("extendsinfo", mPayParams.getExtendsinfo());
            params.put("role_id", mPayParams.getRole_id());
            params.put("role_name", mPayParams.getRole_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pid and gameid are added only when set, so the server sees no empty values for them.
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mPid)) {
            params.put("pid", BTSDKApi.getInstance().mPid);
        }
        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mGameId)) {
            params.put("gameid", BTSDKApi.getInstance().mGameId);
        }
        // The handler has four failure paths: network failure, an unparsable (null) bean, isOk
        // false carrying the server msg, and an ok response missing data or out_trade_no. Each one
        // both finishes the dialog and reports false.
        BTSDKApiHelper.request(params, API_PAY_ORDER, (ok, result)->{
            if (ok) {
                Gson gson = new Gson();
                BTOrderBean beanGson = gson.fromJson(result, BTOrderBean.class);
                if (beanGson != null) {
                    if (beanGson.isOk()) {
                        // A successful response without data or without out_trade_no is reported
                        // as a failure and closes the dialog.
                        if (beanGson.getData() == null) {
                            updateUI("数据异常!" + beanGson.msg, true, false, true);
                            onPayCallback(false, "数据异常!" + beanGson.msg);
                            return;
                        }
                        if (TextUtils.isEmpty(beanGson.getData().out_trade_no)) {
                            updateUI("数据异常!" + beanGson.msg, true, false, true);
                            onPayCallback(false, "数据异常!" + beanGson.msg);
                            return;
                        }
                        // The order number is stored against the SKU before billing starts.
                        // requestSignatureOrder queries this helper with getPOrder when it is
                        // given no order number.
                        BTSDKMorderHelper.getInstance().onPOrderCreated(skuId, beanGson.data.out_trade_no);
                        updateUI(R.string.sdk_pay_state_google, false, false, false);
                        // The dialog stays open with the store-purchase status, and the next step
                        // is a requestSignatureOrder call carrying the purchase.
                        BillingApiHelper.pay(skuId, beanGson.data.out_trade_no);
                        return;
                    } else {
                        updateUI("生成订单失败 : " + beanGson.msg, true, false,  true);
                        onPayCallback(false, "生成订单失败 : " + beanGson.msg);
                    }
                } else {
                    updateUI("生成订单失败!", true, false,  true);
                    onPayCallback(false, "生成订单失败!");
                }
            } else {
                updateUI("生成订单失败，请更换网络后重试！", true, false,  true);
                onPayCallback(false, "生成订单失败，请更换网络后重试！");
            }
        });
    }

    /**
     * Only null fields count as logged out, so empty strings still pass.
     */
    public boolean checkLogin() {
        BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        return bean != null && bean.getToken() != null && bean.getUid() != null && bean.getUsername() != null;
    }

    /**
     * index counts the tries for this purchase; after the call that receives index 4, a further
     * "3" result or network failure reports failure instead of retrying.
     */
    public void requestSignatureOrder(Purchase purchase, String out_trade_no, int index) {
        // When no order number is passed in, the one recorded for this purchase is looked up.
        if (TextUtils.isEmpty(out_trade_no))
            out_trade_no = BTSDKMorderHelper.getInstance().getPOrder(purchase);
        // Without any order number the purchase cannot be verified. It is consumed and the user is
        // asked to submit the store order id by hand, and onPayCallback is not called on this
        // path.
        if (TextUtils.isEmpty(out_trade_no)) {
            BillingApiHelper.consume(purchase);
            updateUI("訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!", true, false,  true);
            return;
        }
        updateUI(R.string.sdk_pay_state_good, false, false,  false);
        // The purchase is linked to its order number locally before the server request.
        BTSDKMorderHelper.getInstance().onGooglePay(purchase, out_trade_no);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("pf", "v1");
        // The same store order id is sent under two keys, and pay_status is always sent as "1".
        params.put("google_orderid", purchase.getOrderId());
        params.put("backorderid", purchase.getOrderId());
        params.put("purchase_token", purchase.getToken());
        params.put("pay_status", "1");
        params.put("out_trade_no", out_trade_no);
        params.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        // out_trade_no may be reassigned above, so the lambda needs this effectively final copy.
        final String orderNo = out_trade_no;
        BTSDKApiHelper.request(params, API_PAY_CALLBACK, (ok, result)->{
            if (ok) {
                Gson gson = new Gson();
                try{
                    // A parse error or any exception in this branch is reported as 数据异常.
                    BTCheckOrderBean beanGson = gson.fromJson(result, BTCheckOrderBean.class);
                    if (beanGson != null) {
                        if (beanGson.isOk()) {
                            // An ok response with no data counts as delivered: success UI,
                            // callback, local sync, recharge float flag, then both consume
                            // overloads.
                            if (beanGson.getData() == null) {
                                updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                                onPayCallback(true,"ok");
                                BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                                BTSDKApi.getInstance().setFloatShowRecharge();
                                //移除订单
                                BillingApiHelper.consume(purchase);
                                BillingApiHelper.consume(purchase.getToken());
                            } else {
                                final String payState = beanGson.getData().getPay_status();
                                // A missing or empty pay_status is handled like "3", meaning not
                                // yet delivered.
                                switch (TextUtils.isEmpty(payState) ? "3" : payState) {
                                    case "1":
                                    case "2":
                                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                                        onPayCallback(true,"ok");
                                        BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                                        BTSDKApi.getInstance().setFloatShowRecharge();
                                        //移除订单
                                        BillingApiHelper.consume(purchase);
                                        BillingApiHelper.consume(purchase.getToken());
                                        break;
                                    case "3":
                                        // For example, a first call with index 1 that keeps
                                        // getting "3" resends with 2, 3 and 4. The reply to the
                                        // index-4 call gives nextIndex 5, which fails. Network
                                        // failures draw on the same counter.
                                        int nextIndex = index + 1;
                                        if (nextIndex <= 4) {
                                            updateUI("重新發貨中......", false, false, false);
                                            requestSignatureOrder(purchase, orderNo, nextIndex);
                                        } else {
                                            updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                                            onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
                                        }
                                        break;
                                    // Any other status, such as "0", fails at once with the server
                                    // msg. There is no retry and the purchase is not consumed.
                                    default:
                                        onPayCallback(false, "非法訂單 : " + beanGson.getMsg());
                                        updateUI("無法核實訂單......", true, false, true);
                                        break;
                                }
                                return;
                            }
                        } else {
                            updateUI(beanGson.getMsg(), true, false,  true);
                            onPayCallback(false, beanGson.getMsg());
                        }
                        return;
                    } else {
                        updateUI("数据异常", true, false,  true);
                        onPayCallback(false, "数据异常");
                    }
                }catch (Exception e) {
                    // Any exception while parsing or handling the reply ends here with the same
                    // failure as a null bean.
                    Log.e("ERROR","数据错误，查询服务器服务账号");
                    updateUI("数据异常", true, false,  true);
                    onPayCallback(false, "数据异常");
                }
            } else if (index < 4) {
                // A network failure resends like a pending pay status, up to the same 4 tries.
                requestSignatureOrder(purchase, orderNo, index + 1);
            } else {
                updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
            }
        });
    }

    /**
     * Same verification flow for a Play Billing library Purchase. Unlike the overload above, a
     * purchase with no order number is also reported as a lost order, and consumption uses only
     * the purchase token.
     */
    public void requestSignatureOrder(com.android.billingclient.api.Purchase purchase, String out_trade_no, int index) {
        if (mActivity != null) {
            // When no activity has been stored yet, this check is skipped and any package's
            // purchase is processed.
            if (!purchase.getPackageName().equals(mActivity.getPackageName()))
                return;
        }
        if (TextUtils.isEmpty(out_trade_no))
            out_trade_no = BTSDKMorderHelper.getInstance().getPOrder(purchase);
        if (TextUtils.isEmpty(out_trade_no)) {
            // 未登入时不处理, 留待登入后再查询已购项目时提交
            if (!checkLogin()) return;
            // 本地没有订单的谷歌购买: 记录一次丢单并提交谷歌订单号
            if (!BTSDKLossHelper.getInstance().isAddLoss(purchase.getSignature())) {
                BTSDKLossHelper.getInstance().insert(purchase);
                commitLoseOrder(mActivity, purchase.getOrderId(), false);
            }
            // The purchase is consumed whether or not this call recorded the loss.
            BillingApiHelper.consume(purchase.getPurchaseToken());
            updateUI("訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!", true, false,  true);
            return;
        }
        updateUI(R.string.sdk_pay_state_good, false, false,  false);
        BTSDKMorderHelper.getInstance().onGooglePay(purchase, out_trade_no);
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("pf", "v1");
        params.put("google_orderid", purchase.getOrderId());
        params.put("backorderid", purchase.getOrderId());
        params.put("purchase_token", purchase.getPurchaseToken());
        params.put("pay_status", "1");
        params.put("out_trade_no", out_trade_no);
        params.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        final String orderNo = out_trade_no;
        BTSDKApiHelper.request(params, API_PAY_CALLBACK, (ok, result)->{
            if (ok) {
                Gson gson = new Gson();
                BTCheckOrderBean beanGson = gson.fromJson(result, BTCheckOrderBean.class);
                if (beanGson != null) {
                    if (beanGson.isOk()) {
                        if (beanGson.getData() == null) {
                            updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                            onPayCallback(true,"ok");
                            BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                            BTSDKApi.getInstance().setFloatShowRecharge();
                            //移除订单
                            BillingApiHelper.consume(purchase.getPurchaseToken());
                        } else {
                            final String payState = beanGson.getData().getPay_status();
                            // Pay status mapping and retry counting match the other overload: "1"
                            // or "2" succeed, an empty status or "3" retries until nextIndex
                            // passes 4, and anything else fails.
                            switch (TextUtils.isEmpty(payState) ? "3" : payState) {
                                case "1":
                                case "2":
                                    updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                                    onPayCallback(true,"ok");
                                    BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                                    BTSDKApi.getInstance().setFloatShowRecharge();
                                    //移除订单
                                    BillingApiHelper.consume(purchase.getPurchaseToken());
                                    break;
                                case "3":
                                    int nextIndex = index + 1;
                                    if (nextIndex <= 4) {
                                        updateUI("重新發貨中......", false, false, false);
                                        requestSignatureOrder(purchase, orderNo, nextIndex);
                                    } else {
                                        updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                                        onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
                                    }
                                    break;
                                default:
                                    onPayCallback(false, "非法訂單 : " + beanGson.getMsg());
                                    updateUI("無法核實訂單......", true, false, true);
                                    break;
                            }
                            return;
                        }
                    } else {
                        updateUI(beanGson.getMsg(), true, false,  true);
                        onPayCallback(false, beanGson.getMsg());
                    }
                    // Returns after both the ok branch and a server-side isOk false. Only a null
                    // bean falls through to the data error below.
                    return;
                } else {
                    updateUI("数据异常", true, false,  true);
                    onPayCallback(false, "数据异常");
                }
            } else if (index < 4) {
                // A network failure resends like a pending pay status, up to the same 4 tries.
                requestSignatureOrder(purchase, orderNo, index + 1);
            } else {
                updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
            }
        });
    }

    /**
     * The toast is posted to the main handler with the application context, so this can be called
     * from any thread and does not depend on mActivity.
     */
    void showToast(final String txt) {
        BTSDKMainHandler.getInstance().post(()->{
            ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), txt);
        });
    }

    public void checkOrders() {
        BillingApiHelper.checkOrder();
    }

    /**
     * textResId 0 keeps the current text but still updates the icon and the dismissal.
     */
    void updateUI(final int textResId, boolean isShowIcon, boolean isOk, boolean isFinish) {
        if (mPayTv != null){
            // The text is set on the view's UI thread; a zero resource id leaves the current text
            // in place.
            mPayTv.post(()->{
                if (textResId != 0) mPayTv.setText(textResId);
            });
        }
        updateUIs(isShowIcon, isOk, isFinish);
    }

    /**
     * A null or empty txt keeps the current text, yet the icon and dismissal are still applied.
     */
    public void updateUI(final String txt, boolean isShowIcon, boolean isOk, boolean isFinish) {
        if (mPayTv != null){
            //UI更新需要在主线程运行.
            mPayTv.post(()->{
                if (!TextUtils.isEmpty(txt)) mPayTv.setText(txt);
            });
        }
        updateUIs(isShowIcon, isOk, isFinish);
    }

    /**
     * The icon image is chosen even when it is hidden. isFinish schedules dismissal 2000 ms later,
     * so the final message stays readable.
     */
    void updateUIs(boolean isShowIcon, boolean isOk, boolean isFinish) {
        if (mPayIv != null) mPayIv.post(()->{
            mPayIv.setVisibility(isShowIcon ? View.VISIBLE : View.GONE);
            mPayIv.setImageResource(isOk ? R.mipmap.btg_ic_pay_ok : R.mipmap.btg_ic_pay_fail);
        });
        // The delayed dismissal is posted through mPayTv, so it needs that view; without a dialog
        // nothing is scheduled.
        if (isFinish && mPayTv != null) {
            mPayTv.postDelayed(()->{
                mPayDlg.dismiss();
            }, 2000);
        }
    }



    /**
     * With no callback set, results are dropped silently.
     */
    public void onPayCallback(boolean paySuccess, String msg) {
        if (mPayCallback != null) mPayCallback.onResult(paySuccess, msg);
    }

    /**
     * Reports a store order id that has no local order. The call returns without a request when
     * the user is logged out, when trxNo is empty, or when the id does not start with "GPA." or
     * has 10 characters or fewer. For example, "GPA.123" (7 chars) is rejected, while
     * "GPA.1234-5678" (13 chars) is sent. Only with showToast set does the user see rejection,
     * reply or network messages.
     */
    public void commitLoseOrder(final Activity activity, final String trxNo, final boolean showToast) {
        if (!checkLogin() || TextUtils.isEmpty(trxNo)) {
            return;
        }
        if (!trxNo.startsWith("GPA.") || trxNo.length() <= 10) {
            if (showToast) {
                ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), "请输入正确的谷歌订单号!");
            }
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        params.put("client_type", "android");
        params.put("username", bean.getUsername());
        params.put("token", bean.getToken());
        params.put("backorderid", trxNo);
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(BTSDKModel.getInstance().getApp()));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mGameId)) {
            params.put("gameid", BTSDKApi.getInstance().mGameId);
        }
        // A missing state or msg defaults to "err", so only an explicit state "ok" shows the
        // success toast. An empty reply is ignored, and a JSON parse error is only printed.
        BTSDKApiHelper.request(params, API_LOSS_ORDER, (ok, result)->{
            if (ok) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String stateValue = json.optString("state", "err");
                        String msg = json.optString("msg", "err");

                        if (stateValue.equals("ok")) {
                            if (showToast) {
                                ToastUtils.showCenter(activity, "提交成功,请耐心等待,核实后将为您补单.");
                            }
                        } else {
                            if (showToast) {
                                ToastUtils.showCenter(activity, msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (showToast) {
                    ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), "网络连接失败");
                }
            }
        });
    }

}
