/*
 * Drives the SDK's login dialog and the chain of account requests behind it. login stores the
 * activity and callback, then builds the dialog with a BTSDKViewModel whose user actions call back
 * into the package-private request methods here. A password or third-party login saves the DH info
 * and then fetches the XH list. The server either answers to_game to log in at once, or returns a
 * list that the view model shows for choosing, and the choice goes through requestLoginApiByXH. A
 * completed game login saves the XH info, reports to the LoginCallback, shows the float, dismisses
 * the dialog and fetches the toggle flag. mActivity, mLoginCallback, mViewModel and mLoginDialog
 * are set only by login and showLoginDialog, so every request method needs login to have run
 * first.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.BTPageResult;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.model.bean.BTCreateXHBean;
import com.quanonor.sdk.model.bean.BTLoginBean;
import com.quanonor.sdk.model.bean.BTRegisterBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.pay.OldBillingManager;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lazily created singleton that holds one login flow's state at a time: calling login again
 * replaces the activity, callback, view model and dialog used by all later responses.
 */
public class BTSDKLoginModel {

    private static BTSDKLoginModel _instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BTSDKLoginModel getInstance() {
        if (_instance == null) {
            _instance = new BTSDKLoginModel();
        }
        return _instance;
    }

    private BTSDKLoginModel() {
    }

    private String TAG = "LOGIN_MODEL";
    private static final String API_GET_TOGGLE = "check_userinfo/";
    private static final String API_LOGIN = "account_login/";
    private static final String API_LOGIN_THIRD_SDK = "login_by_other_channel/";
    private static final String API_XH = "xh_list/";
    private static final String API_REGISTER = "register/";
    private static final String API_XH_NEW = "creat_xh/"; // 创建小號
    private static final String API_XH_TOKEN = "get_xh_token/"; // 取得小號登入資訊
    /**
     * Read once when the singleton is constructed; every request adds it as gameid only when it is
     * non-empty.
     */
    private String mGameId = BTSDKApi.getInstance().mGameId;
    private Activity mActivity;
    /**
     * Cleared by the dialog's dismiss listener, so responses that arrive after dismissal find it
     * null; that is why every onResult call below is guarded.
     */
    private LoginCallback mLoginCallback;
    private BTSDKViewModel mViewModel;
    private Dialog mLoginDialog;

    /**
     * Keeps the activity and callback for the request methods, then hands dialog creation to
     * runOnUiThread, which runs it immediately when already on the UI thread and posts it
     * otherwise.
     */
    public void login(Activity activity, LoginCallback callback) {
        mActivity = activity;
        mLoginCallback = callback;
        activity.runOnUiThread(() -> showLoginDialog(activity));
    }

    /**
     * 主要負責畫面呈現與呼叫各種 viewModel
     */
    private void showLoginDialog(Activity activity) {
        mLoginDialog = new Dialog(activity, R.style.MJSDK_DLG_STYLE);
        View login_view = View.inflate(activity, R.layout.bt_sdk_dialog_login, null);


        // Kept in a field so the Back key listener and getActivityResultCallback can forward
        // events to the current view model.
        mViewModel = new BTSDKViewModel(login_view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mLoginDialog.addContentView(login_view, layoutParams);

        // 點擊外部不能取消
        mLoginDialog.setCanceledOnTouchOutside(false);
        // 设置back 按钮响应事件
        mLoginDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The view model's return value decides whether the dialog consumes Back, once
                // a press (on its down). Other keys return false and get the dialog's default
                // handling.
                if (mViewModel != null) return mViewModel.onBackPressed();
            }
            return false;
        });
        // Only login sets the callback again, so once the dialog is dismissed no further onResult
        // calls happen until the next login.
        mLoginDialog.setOnDismissListener(dialog -> {
            mLoginCallback = null;
        });
        mLoginDialog.show();
    }

    //<editor-fold desc=" 登入 API ">

    /**
     * 登入
     */
    void requestLoginApi(BTSDKViewModel viewModel, String username, String psw) {
        // Marks the session as a password login; requestLoginApiByThirdSDK sets the same flag to
        // true.
        BTSDKModel.getInstance().setThirdSDKLogined(false);
        viewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        // TreeMap keeps the parameters sorted by key, so they reach BTSDKApiHelper in alphabetical
        // order whatever the insertion order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android"); // 來源
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity)); // 裝置 id
        params.put("username", username); // 帳號
        params.put("password", psw); // 密碼
        // The password path sends 0; the third-party path sends 2 or 3 depending on isGoogle.
        params.put("login_type", "0"); // 登入方式
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel()); // 推廣代號
        if (!TextUtils.isEmpty(mGameId)) params.put("gameid", mGameId);
        BTSDKApiHelper.request(params, API_LOGIN, (success, resultStr) -> {
            if (success) {
                // A null model, as Gson returns for an empty body, skips all of the handling
                // below.
                BTLoginBean model = new Gson().fromJson(resultStr, BTLoginBean.class);
                if (model != null) {
                    // The error toast and the success branch test the same isOk result; on
                    // success, getXHList shows loading again right after it is hidden here.
                    if (!model.isOk()) {
                        showToast(model.getMsg());
                    }
                    viewModel.hideLoading();
                    if (model.isOk()) {
                        // An ok reply without data ends here with no toast and no callback.
                        if (model.getData() == null) return;
                        // 保存登入
                        BTSDKModel.getInstance().saveDHInfo(model.data);
                        // The typed username and password are saved only after the server has
                        // accepted them.
                        BTSDKModel.getInstance().saveAccounts(username, psw);

                        // getXHList takes username, token and tgid from this DH data.
                        getXHList(model.data, viewModel);
                    }
                }
            } else {
                viewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 註冊
     */
    void requestRegisterApi(BTSDKViewModel viewModel,
                            boolean isMail, String name, String psw) {
        viewModel.showLoading(mActivity.getString(R.string.btg_sdk_state_register));
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        // Exactly one of email or username carries name; the other key is not sent.
        if (isMail) {
            params.put("email", name);
        } else {
            params.put("username", name);
        }
        params.put("password", psw);
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) params.put("gameid", mGameId);
        BTSDKApiHelper.request(params, API_REGISTER, (success, resultStr) -> {
            if (success) {
                BTRegisterBean model = new Gson().fromJson(resultStr, BTRegisterBean.class);
                if (model != null) {
                    if (model.isOk()) {
                        // On success, name and psw go to backToLogin; no login request is made
                        // from here.
                        viewModel.backToLogin(name, psw);
                        showToast("註冊成功");
                        BTSDKEventModel.getInstance().logCompleteRegistrationEvent();
                    } else {
                        showToast(model.getMsg());
                    }
                    viewModel.hideLoading();
                }
            } else {
                viewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 透過三方登入 SDK 登入，如ga、fb，進行登入。（DH登入）。
     */

    void requestLoginApiByThirdSDK(BTSDKViewModel viewModel, String userId, String token, boolean isGoogle) {
        // Set before the request, so the flag stays true even when this login fails.
        BTSDKModel.getInstance().setThirdSDKLogined(true);
        viewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        if (isGoogle) {
            params.put("login_type", "2");
        } else {
            params.put("login_type", "3");
        }
        // The same userId is sent as both username and userid.
        params.put("username", userId);
        params.put("userid", userId);
        params.put("token", token);
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) params.put("gameid", mGameId);

        BTSDKApiHelper.request(params, API_LOGIN_THIRD_SDK, (success, resultStr) -> {
            if (success) {
                BTLoginBean model = new Gson().fromJson(resultStr, BTLoginBean.class);
                if (model != null) {
                    if (!model.isOk()) {
                        showToast(model.getMsg());
                    }
                    viewModel.hideLoading();
                    if (model.isOk()) {
                        if (model.getData() == null) return;
                        BTUserDHBean data = model.getData();
                        // 保存登入
                        BTSDKModel.getInstance().saveDHInfo(data);

                        // 有自動密碼時保存帳號與密碼
                        if(!TextUtils.isEmpty(data.getPwd_auto())){
                            // When pwd_auto is present, it is cached under auto_password_ plus the
                            // username (username abc gives key auto_password_abc). It is also
                            // saved through saveAccounts, and a completed-registration event is
                            // logged. Without it, only the DH info is saved.
                            BTSDKCache.get(BTSDKModel.getInstance().getApp()).put("auto_password_" + data.getUsername(), data.getPwd_auto());
                            BTSDKModel.getInstance().saveAccounts(data.getUsername(), data.getPwd_auto());
                            BTSDKEventModel.getInstance().logCompleteRegistrationEvent();
                        }

                        // Continues with the same XH list step as the password login.
                        getXHList(model.data, viewModel);
                    }
                }
            } else {
                viewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 列出該 user 下所有的小號清單
     */

    private void getXHList(BTUserDHBean userDHBean, BTSDKViewModel viewModel) {
        // Loading is shown again because both callers hide it just before calling.
        viewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        params.put("username", userDHBean.getUsername());
        params.put("token", userDHBean.getToken());
        params.put("tgid", userDHBean.getTgid());
        if (!TextUtils.isEmpty(mGameId)) params.put("gameid", mGameId);
        BTSDKApiHelper.request(params, API_XH, (success, resultStr) -> {
            if (success) {
                try {
                    JSONObject json = new JSONObject(resultStr);
                    // With these optString defaults, a missing state counts as a failure and a
                    // missing data counts as empty.
                    String state = json.optString("state", "err");
                    String msg = json.optString("msg", "err");
                    String data = json.optString("data", "");

                    viewModel.hideLoading();
                    if (!"ok".equals(state)) {
                        showToast(msg);
                    }
                    if ("ok".equals(state)) {
                        // 登入失敗
                        if (TextUtils.isEmpty(data)) {
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(false, "", "", "", "login fail");
                                // getAppToggleByUser only sends its request when checkLogin finds
                                // a complete saved XH bean, and this path saves none.
                                getAppToggleByUser();
                            }
                            return;
                        }

                        // 直接登入遊戲
                        if ("to_game".equals(msg)) {
                            // A to_game reply carries a single object with token, uid and
                            // username, so the player enters the game without picking an XH.
                            JSONObject dataJson = new JSONObject(data);
                            String token = dataJson.optString("token", "");
                            String uid = dataJson.optString("uid", "");
                            String username = dataJson.optString("username", "");
                            BTUserXHBean btUserXHBean = new BTUserXHBean(username, token, uid);

                            // Saved before the callback and before getAppToggleByUser, whose
                            // checkLogin reads this saved bean.
                            BTSDKModel.getInstance().saveXHInfo(btUserXHBean);
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(true, username, token, uid, "");
                                getAppToggleByUser();
                            } else {
                                BTLogUtils.log(TAG, "login error : callback is null");
                            }
                            BTSDKApi.getInstance().showFloat(mActivity);
                            // Dismissal triggers the listener that clears mLoginCallback; the
                            // callback has already been used above.
                            mLoginDialog.dismiss();
                        } else {
                            // Any other ok message treats data as a JSON array; data that is not
                            // an array throws JSONException and ends in the catch below.
                            JSONArray xhList = new JSONArray(data);
                            ArrayList<BTUserXHListBean> xhBeans = new ArrayList<>();

                            // 顯示小號，讓人選擇，進行登入遊戲
                            for (int i = 0; i < xhList.length(); i++) {
                                Object obj = xhList.opt(i);
                                // Entries that are not objects are skipped, so the saved list can
                                // be shorter than the array. Absent fields become empty strings.
                                if (obj instanceof JSONObject) {
                                    JSONObject item = (JSONObject) obj;
                                    String boundGameId = item.optString("bound_gameid", "");
                                    String lastLoginTime = item.optString("lastlogintime", "");
                                    String parentUid = item.optString("parent_uid", "");
                                    String regTime = item.optString("regtime", "");
                                    String uid = item.optString("uid", "");
                                    String username = item.optString("username", "");
                                    String xhShowName = item.optString("xh_showname", "");

                                    // Every entry takes tgid from the saved DH info rather than
                                    // from the item itself.
                                    BTUserXHListBean btUserXHListBean = new BTUserXHListBean(
                                            boundGameId, lastLoginTime,
                                            parentUid,
                                            regTime,
                                            BTSDKModel.getInstance().getBTDHInfo().getTgid(),
                                            username,
                                            xhShowName,
                                            uid);
                                    xhBeans.add(btUserXHListBean); // 建立新成員，保存起來顯示列表
                                }
                            }
                            // The whole list replaces what BTSDKModel held, and only then does the
                            // view switch layers.
                            BTSDKModel.getInstance().saveXHList(xhBeans); // 保留所有小號資訊
                            viewModel.showLayerAccounts(); // 先換到小號room
                        }
                        // log activity
                        BTSDKEventModel.getInstance().logIntoGameEvent();
                    }
                } catch (JSONException e) {
                    // A parse error hides loading and is reported to the callback as a failure.
                    e.printStackTrace();
                    viewModel.hideLoading();
                    if (mLoginCallback != null) mLoginCallback.onResult(false, "", "", "", "login fail");
                }
            } else {
                viewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * 透過 DH 登入方式，進入小號
     */

    void requestLoginApiByXH(BTSDKViewModel viewModel, String xhUserName) {
        viewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_login));
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        // Reads the DH info saved by an earlier successful password or third-party login; it sends
        // the DH username and token together with the chosen xh_username.
        BTUserDHBean dhBean = BTSDKModel.getInstance().getBTDHInfo();
        params.put("username", dhBean.getUsername());
        params.put("xh_username", xhUserName);
        params.put("token", dhBean.getToken());
        params.put("tgid", dhBean.getTgid());
        if (!TextUtils.isEmpty(mGameId)) params.put("gameid", mGameId);
        BTSDKApiHelper.request(params, API_XH_TOKEN, (success, resultStr) -> {
            if (success) {
                try {
                    JSONObject json = new JSONObject(resultStr);
                    String state = json.optString("state", "err");
                    String msg = json.optString("msg", "err");
                    String data = json.optString("data", "");

                    viewModel.hideLoading();
                    if (!"ok".equals(state)) {
                        showToast(msg);
                    }
                    if ("ok".equals(state)) {
                        // 登入失敗
                        if (TextUtils.isEmpty(data)) {
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(false, "", "", "", "login fail");
                            }
                            return;
                        }

                        // 登入至遊戲
                        if ("to_game".equals(msg)) {
                            // Only a to_game reply completes this login; any other ok message
                            // leaves the dialog open with loading hidden.
                            JSONObject dataJson = new JSONObject(data);
                            // 保留小號資訊
                            String token = dataJson.optString("token", "");
                            String uid = dataJson.optString("uid", "");
                            String username = dataJson.optString("username", "");
                            BTUserXHBean btUserXHBean = new BTUserXHBean(username, token, uid);

                            // 儲存小號資訊
                            BTSDKModel.getInstance().saveXHInfo(btUserXHBean);
                            // 透過 interface 告訴外面，回調至遊戲。
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(true, username, token, uid, "");
                            }

                            // 顯示浮窗
                            BTSDKApi.getInstance().showFloat(mActivity);
                            mLoginDialog.dismiss();
                            // Runs after saveXHInfo, so checkLogin sees the XH bean just stored.
                            getAppToggleByUser();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewModel.hideLoading();
                    if (mLoginCallback != null) mLoginCallback.onResult(false, "", "", "", "login fail");
                }
            } else {
                viewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }
    //</editor-fold>


    //<editor-fold desc="創建小號 API ">

    /**
     * 創造小號
     */

    void requestCreateXH(BTSDKViewModel viewModel, String nickName) {
        viewModel.showLoading(mActivity.getString(R.string.bt_sdk_state_create_xh));
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        BTUserDHBean dhBean = BTSDKModel.getInstance().getBTDHInfo();
        params.put("username", dhBean.getUsername());
        params.put("token", dhBean.getToken());
        params.put("xh_showname", nickName);
        params.put("tgid", dhBean.getTgid());
        if (!TextUtils.isEmpty(mGameId)) params.put("gameid", mGameId);

        BTSDKApiHelper.request(params, API_XH_NEW, (success, resultStr) -> {
            if (success) {
                // As with the login beans, a null model skips everything and leaves loading as it
                // was.
                BTCreateXHBean model = new Gson().fromJson(resultStr, BTCreateXHBean.class);
                if (model != null) {
                    viewModel.hideLoading();
                    if (model.isOk()) {
                        if (model.getData() == null) return;
                        // The created XH is handed to the view model to add; no login follows, and
                        // an ok reply without data does nothing.
                        viewModel.addXhBean(model.data);
                    } else {
                        showToast(model.getMsg());
                    }
                }
            } else {
                viewModel.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }
    //</editor-fold>

    /**
     * 透過 dh 取得控制開關
     */
    private void getAppToggleByUser() {
        // Needs a saved XH bean whose token, uid and username are all set; otherwise it only logs
        // and sends nothing.
        if (!checkLogin()) {
            BTLogUtils.log(TAG, "未登录");
            return;
        }
        // The toggle request identifies the user by the XH username and token, not the DH ones.
        BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("username", bean.getUsername());
        params.put("token", bean.getToken());
        // getIsMobile true sends 1, false sends 0.
        params.put("device_type", BTSDKModel.getInstance().getIsMobile() ? "1" : "0");
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) params.put("gameid", mGameId);

        // The optional identifiers are sent only when non-empty.
        String adjustId = BTSDKModel.getInstance().getAdjust_id();
        if (!TextUtils.isEmpty(adjustId)) params.put("adjust_id", adjustId);

        String gaId = BTSDKModel.getInstance().getGoogle_ad_id();
        if (!TextUtils.isEmpty(gaId)) params.put("ga_id", gaId);

        BTSDKApiHelper.request(params, API_GET_TOGGLE, (success, resultStr) -> {
            if (success) {
                try {
                    JSONObject json = new JSONObject(resultStr);
                    String state = json.optString("state", "err");
                    // When data is missing, this default gives google_open 0, so a reply with
                    // state ok and no data sets the flag to false.
                    String data = json.optString("data", "{\"google_open\":\"0\"}");

                    if (state.equals("ok")) {
                        JSONObject dataJson = new JSONObject(data);
                        String googleOpen = dataJson.optString("google_open", "0");
                        // Only the exact string 1 turns the flag on; 0, empty or any other value
                        // turns it off. A reply whose state is not ok leaves it unchanged.
                        BTSDKModel.getInstance().setOpen(googleOpen.equals("1"));
                    }
                } catch (JSONException e) {
                    // A parse error, like a failed request, leaves the flag unchanged and shows
                    // the user nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    // 這裡與主執行緒進行回應（改UI）
    private void showToast(String msg) {
        // Every toast is posted to BTSDKMainHandler and shown with the application context from
        // BTSDKModel rather than mActivity.
        BTSDKMainHandler.getInstance().post(() ->
                ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg)
        );
    }

    /**
     * True only when the saved XH bean and its token, uid and username are all non-null. Empty
     * strings, which optString yields for absent fields, still pass.
     */
    private boolean checkLogin() {
        boolean result = false;
        BTUserXHBean btXHBean = BTSDKModel.getInstance().getBtXHBean();
        if (btXHBean != null
                && btXHBean.getToken() != null &&
                btXHBean.getUid() != null
                && btXHBean.getUsername() != null) {
            result = true;
        }
        return result;
    }

    private BTPageResult mBTPageResult;

    /**
     * Built once and reused. Each activity result goes to the current view model when one exists,
     * and in every case to the billing result handler.
     */
    BTPageResult getActivityResultCallback() {
        if (mBTPageResult == null) {
            mBTPageResult = (requestCode, resultCode, data) -> {
                if (mViewModel != null) {
                    mViewModel.onActivityResult(requestCode, resultCode, data);
                }

                OldBillingManager.getInstance().getBillingResult()
                        .onActivityResult(requestCode, resultCode, data);
            };
        }
        return mBTPageResult;
    }

}
