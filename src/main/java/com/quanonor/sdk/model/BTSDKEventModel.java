/*
 * Sends named analytics events to Firebase, using the Application held by BTSDKModel. Registration
 * and purchase are also sent to Adjust, but only when BTSDKAdjustModel is open and holds a
 * non-empty token for that event. Every public method funnels into logEvent, which writes the name
 * to the SDK log first. Only the purchase event carries parameters; all the others pass a null
 * Bundle.
 */
package com.quanonor.sdk.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.utils.BTLogUtils;

/**
 * Description:统计事件上报（Firebase，注册和购买另报 Adjust）
 */
public class BTSDKEventModel {
    private static final String TAG = "BT_SDK_EVENT";
    private static final BTSDKEventModel ourInstance = new BTSDKEventModel();

    public static BTSDKEventModel getInstance() {
        return ourInstance;
    }

    private BTSDKEventModel() {
    }

    /**
     * 激活
     */
    public void logActivateEvent() {
        logEvent("activate_app", null);
    }

    /**
     * 进入游戏
     */
    public void logIntoGameEvent() {
        logEvent("into_game", null);
    }

    /**
     * 完成注册
     */
    public void logCompleteRegistrationEvent() {
        logEvent("sign_up", null);
        // A closed switch or an empty token skips only Adjust; the Firebase event has already been
        // sent by then.
        if (BTSDKAdjustModel.getInstance().isOpen()) {
            String token = BTSDKAdjustModel.getInstance().getRegisterToken();
            if (!TextUtils.isEmpty(token)) {
                Adjust.trackEvent(new AdjustEvent(token));
            }
        }
    }

    /**
     * 领取礼包
     */
    public void logGetCard() {
        logEvent("get_card", null);
    }

    /**
     * 查看开服信息
     */
    public void logServer() {
        logEvent("show_server", null);
    }

    /**
     * 完成购买（美元）
     */
    public void logCompletePurchaseEvent(float price, String orderId) {
        // The float price is widened to a double for Firebase. Adjust gets the same price as USD
        // revenue with the same order id. For example, 4.99 with order A1 reaches both as 4.99 USD
        // for A1.
        Bundle bundle = new Bundle();
        bundle.putDouble("value", price);
        bundle.putString("currency", "USD");
        bundle.putString("transaction_id", orderId);
        logEvent("purchase", bundle);
        if (BTSDKAdjustModel.getInstance().isOpen()) {
            String token = BTSDKAdjustModel.getInstance().getPurchaseToken();
            if (!TextUtils.isEmpty(token)) {
                AdjustEvent event = new AdjustEvent(token);
                event.setRevenue(price, "USD");
                event.setOrderId(orderId);
                Adjust.trackEvent(event);
            }
        }
    }

    /**
     * 打开浮标（用户中心）
     */
    public void logFloatGameEvent() {
        logEvent("float_game", null);
    }

    /**
     * 加入Facebook粉丝页
     */
    public void logFacebookFans() {
        logEvent("facebook_fans", null);
    }

    /**
     * 复制三方登录的自动密码
     */
    public void logCopyPassword() {
        logEvent("copy_password", null);
    }

    /**
     * A null bundle sends the event with no parameters.
     */
    private void logEvent(String name, Bundle bundle) {
        BTLogUtils.log(TAG, name);
        FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp()).logEvent(name, bundle);
    }
}
