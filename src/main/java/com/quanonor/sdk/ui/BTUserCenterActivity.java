/*
 * Builds the user center screen from the SDK's shared model singletons. When views are set up it
 * first asks the SDK to check orders. It then reads account names, init data and feature flags,
 * shows or hides each row to match, and attaches click handlers that copy text to the clipboard,
 * open dialogs or activities, or launch links. Two instance flags remember whether the lost-order
 * and password panels are expanded. The Facebook URL is stored in a field during setup so the
 * later click handler can read it, and teardown tells the SDK API to ignore resume before the
 * superclass runs.
 */
package com.quanonor.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKDlgModel;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.BTSdkAppModel;
import com.quanonor.sdk.model.bean.PageDataBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.List;

public class BTUserCenterActivity extends BTBaseActivity {

    /**
     * Set once in initViews from the init data and read later by launchFB, so launchFB sees
     * whatever value setup stored.
     */
    private String fbUrl;
    /**
     * Each flag records whether its panel is expanded; both start false, matching the panels being
     * set to GONE during setup.
     */
    private boolean isOrderShow = false, isPwdShow = false;

    @Override
    int getLayoutId() {
        return R.layout.bt_activity_user_center;
    }

    @Override
    void initViews() {
        // 校验订单
        BTSDKApi.getInstance().checkOrders();

        final LinearLayout gpSdkLlOrder = findViewById(R.id.gp_sdk_ll_order);
        // Starts hidden so the first tap on the question text flips isOrderShow to true and
        // reveals the panel; each later tap toggles it again.
        gpSdkLlOrder.setVisibility(View.GONE);
        TextView tvOrderQuestion = findViewById(R.id.gp_sdk_tv_order_question);
        tvOrderQuestion.setOnClickListener(view -> {
            isOrderShow = !isOrderShow;
            gpSdkLlOrder.setVisibility(isOrderShow ? View.VISIBLE : View.GONE);
        });
        final EditText sdkEtGoogleOrder = findViewById(R.id.sdkEtGoogleOrder);
        final TextView gpSdkTvCopyOrder = findViewById(R.id.gp_sdk_tv_copy_order);
        // The tap passes the typed text, unchecked and possibly empty, to commitLoseOrder with
        // true as the last argument; nothing is written to the clipboard here.
        gpSdkTvCopyOrder.setOnClickListener(view -> {
            BTSDKPayModel.getInstance().commitLoseOrder(this, sdkEtGoogleOrder.getText().toString(), true);
        });

        // 加入Facebook社群
        final TableRow sdkTrFacebook = findViewById(R.id.sdkTrFacebook);
        final TextView sdkTvButtonFBGame = findViewById(R.id.sdkTvButtonFBGame);
        sdkTvButtonFBGame.setOnClickListener(view -> launchFB());
        // A null or empty URL hides the Facebook row; otherwise the row is shown.
        fbUrl = BTSDKModel.getInstance().getInitDataBean().getFb_url();
        if (TextUtils.isEmpty(fbUrl)) {
            sdkTrFacebook.setVisibility(View.GONE);
        } else {
            sdkTrFacebook.setVisibility(View.VISIBLE);
        }

        // 取消
        TextView btgGpBtnCancel = findViewById(R.id.btg_gp_btn_cancel);
        btgGpBtnCancel.setOnClickListener(v -> finish());

        // 设置用户名
        TextView gpSdkTvUsername = findViewById(R.id.gp_sdk_tv_username);
        // setFlags replaces the paint's flag set with the underline flag, so the name draws
        // underlined.
        gpSdkTvUsername.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView gpSdkTvUsernameXH = findViewById(R.id.gp_sdk_tv_username_xh);
        gpSdkTvUsernameXH.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TableRow btTrUsername = findViewById(R.id.btTrUsername);
        TableRow btTrUsernameXH = findViewById(R.id.btTrUsernameXH);

        // Main account name; besides filling the row, it forms the suffix of the cache key for the
        // auto password further down.
        final String username = BTSDKModel.getInstance().getBTDHInfo().getUsername();
        if (TextUtils.isEmpty(username)) {
            btTrUsername.setVisibility(View.GONE);
        } else {
            btTrUsername.setVisibility(View.VISIBLE);
            gpSdkTvUsername.setText(username);
            gpSdkTvUsername.setOnClickListener(v -> copy(username));
        }

        // The secondary account row is handled on its own, so either row can show without the
        // other.
        final String usernameXh = BTSDKModel.getInstance().getBtXHBean().getUsername();
        if (TextUtils.isEmpty(usernameXh)) {
            btTrUsernameXH.setVisibility(View.GONE);
        } else {
            btTrUsernameXH.setVisibility(View.VISIBLE);
            gpSdkTvUsernameXH.setText(usernameXh);
            gpSdkTvUsernameXH.setOnClickListener(v -> copy(usernameXh));
        }

        // 公告详情
        TextView gpSdkTvNotice = findViewById(R.id.gp_sdk_tv_notice);
        PageDataBean pageData = BTSDKModel.getInstance().getInitDataBean().getPage_data();
        // When the page data is null the notice view keeps whatever visibility the layout gives it
        // and gets no click handler.
        if (pageData != null) {
            if (TextUtils.isEmpty(pageData.getContent())) {
                gpSdkTvNotice.setVisibility(View.GONE);
            } else {
                gpSdkTvNotice.setVisibility(View.VISIBLE);
                gpSdkTvNotice.setOnClickListener(v -> startActivity(new Intent(this, BTNoticeActivity.class)));
            }
        }

        // 上报浮标事件
        BTSDKEventModel.getInstance().logFloatGameEvent();

        // 我的礼包
        TableRow sdkTrMyGift = findViewById(R.id.sdkTrMyGift);
        View sdkVMyGift = findViewById(R.id.sdkVMyGift);
        sdkTrMyGift.setOnClickListener(view -> BTSDKDlgModel.getInstance().showCardDlg(this));

        // 服务信息
        TableRow sdkTrServer = findViewById(R.id.sdkTrServer);
        View sdkVServer = findViewById(R.id.sdkVServer);
        sdkTrServer.setOnClickListener(view -> BTSDKDlgModel.getInstance().showServerDlg(this));

        // 充值返利
        TableRow sdkTrRechargeBack = findViewById(R.id.sdkTrRechargeBack);
        View sdkVRechargeBack = findViewById(R.id.sdkVRechargeBack);
        sdkTrRechargeBack.setOnClickListener(view -> BTSDKDlgModel.getInstance().showRechargeDlg(this));

        // Each feature flag toggles a row and its separator view together, so a hidden row leaves
        // no stray divider.
        if (BTSDKModel.getInstance().isHasCard()) { // 我的礼包
            sdkTrMyGift.setVisibility(View.VISIBLE);
            sdkVMyGift.setVisibility(View.VISIBLE);
        } else {
            sdkTrMyGift.setVisibility(View.GONE);
            sdkVMyGift.setVisibility(View.GONE);
        }

        if (BTSDKModel.getInstance().isHasServer()) { // 服务信息
            sdkTrServer.setVisibility(View.VISIBLE);
            sdkVServer.setVisibility(View.VISIBLE);
        } else {
            sdkTrServer.setVisibility(View.GONE);
            sdkVServer.setVisibility(View.GONE);
        }

        RelativeLayout sdkRlApp = findViewById(R.id.sdkRlApp);
        // The same flag controls both the recharge row and the bottom app area, and the install
        // button only gets a listener when the area is shown.
        if (BTSDKModel.getInstance().isOpen()) { // 放出充值返利和底部代领活动
            sdkTrRechargeBack.setVisibility(View.VISIBLE);
            sdkVRechargeBack.setVisibility(View.VISIBLE);
            sdkRlApp.setVisibility(View.VISIBLE);
            Button sdkBtnInstall = findViewById(R.id.sdkBtnInstall);
            sdkBtnInstall.setOnClickListener(view -> BTSdkAppModel.getInstance().downloadApp());
        } else {
            sdkTrRechargeBack.setVisibility(View.GONE);
            sdkVRechargeBack.setVisibility(View.GONE);
            sdkRlApp.setVisibility(View.GONE);
        }

        final TextView gpSdkTvCopyPassword = findViewById(R.id.gp_sdk_tv_copy_password);
        final LinearLayout gpSdkLlPassword = findViewById(R.id.gp_sdk_ll_password);
        final TextView gpSdkTvPwd = findViewById(R.id.gp_sdk_tv_pwd);
        final Button gpSdkTvCopyPwd = findViewById(R.id.gp_sdk_tv_copy_pwd);

        // The password panel always starts hidden. The toggle shows only after a third-party SDK
        // login with a cached password under "auto_password_" plus the username; for user "abc"
        // the key is "auto_password_abc", and an empty username gives "auto_password_".
        gpSdkLlPassword.setVisibility(View.GONE);
        if (BTSDKModel.getInstance().isThirdSDKLogined()) {
            String autoPassword = BTSDKCache.get(BTSDKModel.getInstance().getApp()).getAsString("auto_password_" + username);
            if (TextUtils.isEmpty(autoPassword)) {
                gpSdkTvCopyPassword.setVisibility(View.GONE);
            } else {
                gpSdkTvCopyPassword.setVisibility(View.VISIBLE);
                gpSdkTvCopyPassword.setOnClickListener(view -> {
                    isPwdShow = !isPwdShow;
                    gpSdkLlPassword.setVisibility(isPwdShow ? View.VISIBLE : View.GONE);
                });
                gpSdkTvPwd.setText(autoPassword);
                gpSdkTvCopyPwd.setOnClickListener(v -> copyPwd(autoPassword));
            }
        } else {
            gpSdkTvCopyPassword.setVisibility(View.GONE);
        }

    }

    /**
     * Strings that are empty or at most 10 characters show an error toast and stop; an
     * 11-character order passes. Unlike copy and copyPwd, the clipboard write happens directly on
     * the calling thread.
     */
    private void copyOrder(final String order) {
        if (TextUtils.isEmpty(order) || order.length() <= 10) {
            ToastUtils.showCenter(this, getString(R.string.sdk_user_center_copy_order_err));
            return;
        }
        // 得到剪贴板管理器
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("订单信息:", order));
        ToastUtils.showCenter(this, getString(R.string.sdk_user_center_copy_order_ok));
    }

    /**
     * The Facebook event is logged before any intent is built, so it is counted even if the link
     * opens in a browser.
     */
    private void launchFB() {
        BTSDKEventModel.getInstance().logFacebookFans();
        String fbAppUrl = "fb://facewebmodal/f?href=" + fbUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(fbAppUrl));
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // No matching default activity means the app deep link cannot be handled, so the same
        // intent is pointed at the plain URL instead.
        boolean isResolvable = activities != null && activities.size() > 0;
        if (!isResolvable) {
            // Facebook 应用不可用时改用网页地址
            intent.setData(Uri.parse(fbUrl));
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // ignoreResume is called before super.onDestroy so the SDK is told before the activity
        // finishes tearing down.
        BTSDKApi.getInstance().ignoreResume();
        super.onDestroy();
    }

    /**
     * Empty names return silently; otherwise the clipboard write and the toast are posted to the
     * SDK main handler and run later, in that order.
     */
    private void copy(final String user) {
        if (TextUtils.isEmpty(user)) {
            return;
        }
        BTSDKMainHandler.getInstance().post(() -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("用户名:", user));
            ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy));
        });
    }

    private void copyPwd(final String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return;
        }
        // The event is logged before the post, so it is recorded even though the clipboard write
        // happens later.
        BTSDKEventModel.getInstance().logCopyPassword();
        BTSDKMainHandler.getInstance().post(() -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("密码:", pwd));
            ToastUtils.showCenter(BTUserCenterActivity.this, getString(R.string.sdk_user_center_copy_pwd));
        });
    }
}
