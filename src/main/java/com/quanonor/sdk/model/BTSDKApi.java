/*
 * Singleton facade through which the game calls the SDK: initialization, login, payment, the
 * floating button and lifecycle hooks. initSDK checks its arguments, stores the activity and ids,
 * sets up Firebase Auth and a Google sign-in client once, and passes the final init to
 * MjHttpManager. login and pay both require earlier steps: login checks isInitOk, and pay checks
 * the login state through MjHttpManager. The floating view is one shared field, replaced on each
 * showFloat.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quanonor.sdk.callback.BTPageResult;
import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.ui.BTFloatView;
import com.quanonor.sdk.ui.BTUserCenterActivity;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKNetWorkUtils;

public class BTSDKApi {
    private static BTSDKApi mInstance;
    Activity mActivity;
    private BTFloatView mFloatView;
    /**
     * This class only reads the flag, which gates login and repeat calls to initSDK; nothing here
     * sets it to true.
     */
    boolean isInitOk = false;

    String mPid;
    String mGameId;

    FirebaseAuth mFirebaseAuth;
    GoogleApiClient mGoogleApiClient;
    private boolean isInitThirdSDKOk = false;
    private BTPageResult mBTPageResult;

    /**
     * Double-checked lazy creation, so concurrent first callers share one instance.
     */
    public static BTSDKApi getInstance() {
        if (mInstance == null) {
            synchronized (BTSDKApi.class) {
                if (mInstance == null) {
                    mInstance = new BTSDKApi();
                }
            }
        }
        return mInstance;
    }

    private BTSDKApi() {

    }

    /**
     * The arguments are checked in order and the first failure is reported through the callback,
     * which must be non-null. pid and gameid must be non-empty and all digits, so "12a" is
     * rejected. Only after the checks pass are the activity and ids stored.
     */
    public void initSDK(Activity activity, String pid, String gameid, String appkey, InitCallback callback) {
        if (activity == null) {
            callback.onResult(false, "activity 为空");
            return;
        }
        if (TextUtils.isEmpty(pid)) {
            callback.onResult(false, "参数pid错误");
            return;
        }

        if (!TextUtils.isDigitsOnly(pid)) {
            callback.onResult(false, "参数pid错误");
            return;
        }

        if (TextUtils.isEmpty(gameid)) {
            callback.onResult(false, "参数gameid错误");
            return;
        }

        if (!TextUtils.isDigitsOnly(gameid)) {
            callback.onResult(false, "参数gameid错误");
            return;
        }

        if (TextUtils.isEmpty(appkey)) {
            callback.onResult(false, "参数appkey错误");
            return;
        }

        mActivity = activity;
        mGameId = gameid;
        mPid = pid;

        // The channel is the id with "996" in front, so gameid "37" gives "99637".
        BTSDKChannelModel.getInstance().setChannel("996" + mGameId);

        if (!BTSDKNetWorkUtils.isAvailable(activity)) {
            BTLogUtils.log("无网络可用");
            callback.onResult(false, "网络不可用");
            return;
        }

        // These run before the isInitOk check, so a repeated initSDK call still does the one-time
        // third-party setup and caches the result callback.
        initThirdSDK();
        getActivityResultCallback();

        if (isInitOk) {
            BTLogUtils.log("SDK已经初始化无需重新初始化");
            callback.onResult(true, "sdk已经初始化，无需重新初始化");
            return;
        }

        MjHttpManager.getInstance().initHttpApi(pid, appkey, callback);
    }

    /**
     * Runs at most once per process because of isInitThirdSDKOk. It reads mActivity, so initSDK
     * must assign that field first, and the GoogleApiClient stays bound to that first activity.
     */
    private void initThirdSDK() {
        if (isInitThirdSDKOk)
            return;
        FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp());
        mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        String googleApiId = "";
        try {
            Bundle data = BTSDKModel.getInstance().getApp().getPackageManager().getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The web client id from the manifest meta-data is requested as the ID token audience
            // for Google sign-in.
            googleApiId = data.getString("default_web_client_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleApiId)
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        BTLogUtils.log("onConnected: bundle " + bundle);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        BTLogUtils.log("onConnectionSuspended:  " + i);
                    }
                })
                .build();

        isInitThirdSDKOk = true;
    }

    boolean checkLogin() {
        return MjHttpManager.getInstance().checkLogin();
    }

    /**
     * Shows the floating button on the activity's content frame unless the manifest entry
     * MJSDK_FLOAT_SHOW is false (the default is true). Any earlier view is removed and a new one
     * is built, so only one is tracked.
     */
    public void showFloat(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing())
            return;

        boolean isShow = true;

        try {
            Bundle data = BTSDKModel.getInstance().getApp().getPackageManager().getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA).metaData;
            isShow = data.getBoolean("MJSDK_FLOAT_SHOW", true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!isShow) {
            return;
        }

        FrameLayout frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (mFloatView != null) {
            try {
                frameLayout.removeView(mFloatView);
            } catch (Exception e) {
            } finally {
                mFloatView = null;
            }
        }

        BTFloatView floatView = new BTFloatView(activity, null);
        // A tap opens the user centre only while logged in.
        floatView.setOnClickListener((v) -> {
            if (checkLogin()) {
                activity.startActivity(new Intent(activity, BTUserCenterActivity.class));
            }
        });
        mFloatView = floatView;
        // The delayed task reads the field when it runs, so if showFloat is called again within
        // 200 ms it updates the newer view.
        mFloatView.postDelayed(() -> {
            if (mFloatView != null) {
                mFloatView.setImageResource();
            }
        }, 200);

        try {
            frameLayout.addView(mFloatView);
        } catch (Exception e) {
        }
    }

    /**
     * Only hides the view; it stays attached until the next showFloat replaces it.
     */
    public void hideFloat() {
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    void setFloatNormal(int type) {
        if (mFloatView != null) {
            mFloatView.showNormal(type);
        }
    }

    void setFloatShowRecharge() {
        if (mFloatView != null) {
            mFloatView.showRecharge();
        }
    }

    public void checkOrders() {
        BillingApiHelper.checkOrder();
    }

    private boolean ignored = false;

    /**
     * After ignoreResume, exactly one resume is skipped. For example, ignoreResume followed by two
     * onResume calls skips the first, and the second reconnects billing and shows the float if
     * logged in.
     */
    public void onResume(Activity activity) {
        if(ignored) {
            ignored = false;
            return;
        }
        BillingApiHelper.reconnect(activity);
        if (checkLogin())
            showFloat(activity);
    }

    public void ignoreResume() {
        ignored = true;
    }

    public void onGameStart(Activity activity) {
        BillingApiHelper.onGameStart(activity);
    }

    public void onGameStop() {
        BillingApiHelper.onGameStop();
    }

    public void login(Activity activity, LoginCallback callback) {
        if (!isInitOk) {
            callback.onResult(false, "", "", "", "尚未完成初始化,请初始化成功之后再登录");
            return;
        }
        if (activity == null) {
            callback.onResult(false, "", "", "", "activity 为空");
            return;
        }
        // Any Firebase user is signed out first, so each login starts without a cached account.
        FirebaseAuth.getInstance().signOut();
        mActivity = activity;
        BTSDKLoginModel.getInstance().login(activity, callback);
    }


    /**
     * extendsinfo and servername are required. An empty role_id, role_name or serverid is filled
     * in with "0", "default" or "0", changing the caller's bean. The payment runs on the UI thread
     * only when logged in and the activity is non-null.
     */
    public void pay(Activity activity, String uid, BTPayParams bean, PayCallback callback) {

        if (bean == null) {
            callback.onResult(false, "参数为空");
            return;
        }

        if (TextUtils.isEmpty(bean.getExtendsinfo())) {
            callback.onResult(false, "extendsinfo 字段为空，建议使用 订单号等唯一值");
            return;
        }

        if (TextUtils.isEmpty(bean.getRole_id())) {
            bean.setRole_id("0");
        }

        if (TextUtils.isEmpty(bean.getRole_name())) {
            bean.setRole_name("default");
        }

        if (TextUtils.isEmpty(bean.getServerid())) {
            bean.setServerid("0");
        }

        if (TextUtils.isEmpty(bean.getServername())) {
            callback.onResult(false, "servername 字段为空，请使用字符串类型");
            return;
        }

        if (checkLogin()) {
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    BTSDKPayModel.getInstance().pay(activity, uid, bean, callback);
                });
            } else {
                callback.onResult(false, "activity 为空");
            }
        } else {
            callback.onResult(false, "未登录");
        }
    }

    /**
     * Fetched once from BTSDKLoginModel and cached, so later calls return the same object.
     */
    public BTPageResult getActivityResultCallback() {
        if(mBTPageResult == null) {
            mBTPageResult = BTSDKLoginModel.getInstance().getActivityResultCallback();
        }
        return mBTPageResult;
    }
}
