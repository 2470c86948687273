/*
 * Runs an SDK sign-in screen that is built on one view passed into the constructor. It finds the
 * login, register, loading and sub-account layers and wires their click handlers. Password,
 * Google, Facebook, registration and sub-account requests go to BTSDKLoginModel, which gets this
 * instance so it can call back into showLoading, hideLoading, showToast, backToLogin, addXhBean
 * and showLayerAccounts. Those callbacks post their UI changes to the root view. Cached accounts
 * from BTSDKCache prefill the login fields and fill the account picker. The host has to forward
 * onActivityResult and onBackPressed here for third-party results and layer dismissal to work.
 */
package com.quanonor.sdk.model;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quanonor.sdk.R;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.ui.BTXHAdapter;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;

class BTSDKViewModel {

    /**
     * Log tag used by BTLogUtils and Log.e in the Facebook and Google handlers.
     */
    private String TAG = "BTSDKVIEWMODEL";

    // 状态标记，默认 1
    public int state = 1;
    // 状态标记：是否正在加载中
    public boolean isLoading = false;

    // 视图区域
    private View mView;
    /**
     * Always holds this instance, set in the constructor; getViewModel returns it when a callback
     * needs to hand the screen to BTSDKLoginModel.
     */
    private BTSDKViewModel mViewModel;

    /**
     * The four overlay layers; onBackPressed checks loading first, then accounts, then register,
     * and the login layer underneath is never hidden here.
     */
    private LinearLayout layerLogin;
    private LinearLayout layerRegister;
    private LinearLayout layerLoading;
    private RelativeLayout layerAccounts;

    private EditText etUsername;
    private EditText etPassword;
    private Button btnLogin;// Button
    private ImageButton btnAccounts;// ImageButton
    private ImageView iBtnGoogle;
    private ImageView iBtnFacebook;
    private TextView btn2Register;
    private TextView tvVersion;
    //register
    private TextView tvTitle;
    /**
     * Exactly one of these rows is shown at a time, chosen by isEmail whenever the registration
     * type toggle is tapped.
     */
    private TableRow trEmail;
    private TableRow trCustom;
    private EditText etUsernameReg;
    private EditText etEmail;
    private EditText etPasswordReg;
    private EditText etPasswordRe;
    private Button btnRegister;
    private TextView btnRegisterType;
    private TextView btnClose;
    //advanced accounts
    private TextView tvTitleAcc1;
    private TextView tvCancelAcc1;
    private ListView lvAccounts;
    private TextView tvAccount;
    private ImageButton iBtnAboutXH;
    private Button btnAdd;
    private TextView tvCancelAcc2;
    private LinearLayout llAcc2;
    private TextView tvCancelAcc3;
    private EditText etXH;
    private TextView tvCreateXH;
    private LinearLayout llAcc3;
    /**
     * The Facebook SDK button is never tapped directly by this code's flow; iBtnFacebook calls
     * performClick on it to start the Facebook login when no valid token exists.
     */
    private LoginButton loginBtnFacebook;

    // 加载中提示
    private TextView tvLoading;

    /**
     * Facebook Login
     */
    // #region
    private CallbackManager mCallbackManager;
    // #endregion Facebook Login

    // 是否为邮箱注册
    private boolean isEmail = true;
    // 登录按钮防抖控制
    private long lastLoginTime = 0;

    // #region Adapter & 数据池
    private BTXHAdapter mAdapter;
    /**
     * Replaced on every showLayerAccounts call and shared with mAdapter, which renders it in
     * lvAccounts.
     */
    private ArrayList<BTUserXHListBean> mList;
    // #endregion Adapter & 数据池

    public BTSDKViewModel(View mView) {
        // mView must be set before initViews, and initViews must run before initListeners, because
        // the listeners and the cache prefill dereference the looked-up views.
        this.mView = mView;
        this.mViewModel = this;
        initViews();
        initListeners();
    }

    private BTSDKViewModel getViewModel() {
        return this.mViewModel;
    }

    /**
     * 初始化所有视图控件
     */
    private void initViews() {
        // Each lookup is made on the passed root, so every id must exist in that layout; later
        // code dereferences these fields without null checks, except tvLoading.
        layerLogin = mView.findViewById(R.id.sdkLayerLogin);
        layerRegister = mView.findViewById(R.id.sdkLayerRegister);
        layerLoading = mView.findViewById(R.id.sdkLayerLoadingContainer);
        layerAccounts = mView.findViewById(R.id.sdkLayerAccounts);
        etUsername = mView.findViewById(R.id.sdkEtUsernameLogin);
        etPassword = mView.findViewById(R.id.sdkEtPasswordLogin);
        btnLogin = mView.findViewById(R.id.sdkBtnLogin);
        iBtnGoogle = mView.findViewById(R.id.sdkIvGoogleLogin);
        iBtnFacebook = mView.findViewById(R.id.sdkIvFacebookLogin);
        btn2Register = mView.findViewById(R.id.sdkTvRegisterLogin);
        tvVersion = mView.findViewById(R.id.sdkTvVersion);
        btnAccounts = mView.findViewById(R.id.sdkIBtnAccountsLogin);
        loginBtnFacebook = mView.findViewById(R.id.sdkLoginButtonFacebookLogin);
        tvTitle = mView.findViewById(R.id.sdkTvTitleReg);
        trEmail = mView.findViewById(R.id.sdkTrEmailReg);
        trCustom = mView.findViewById(R.id.sdkTrCustomReg);
        etUsernameReg = mView.findViewById(R.id.sdkEtCustomReg);
        etEmail = mView.findViewById(R.id.sdkEtEmailReg);
        etPasswordReg = mView.findViewById(R.id.sdkEtPasswordReg);
        etPasswordRe = mView.findViewById(R.id.sdkEtPasswordRegAgain);
        btnRegister = mView.findViewById(R.id.sdkBtnRegister);
        btnRegisterType = mView.findViewById(R.id.sdkTvRegisterType);
        btnClose = mView.findViewById(R.id.sdkTvCancelReg);
        tvTitleAcc1 = mView.findViewById(R.id.sdkTvTitleAcc1);
        tvCancelAcc1 = mView.findViewById(R.id.sdkTvCancelAcc1);
        lvAccounts = mView.findViewById(R.id.sdkListViewAcc1);
        tvAccount = mView.findViewById(R.id.sdkTvAccountAcc1);
        iBtnAboutXH = mView.findViewById(R.id.sdkBtnAboutXHAcc1);
        btnAdd = mView.findViewById(R.id.sdkBtnAddAcc1);
        tvCancelAcc2 = mView.findViewById(R.id.sdkTvCancelAcc2);
        llAcc2 = mView.findViewById(R.id.sdkLlLayerAcc2);
        tvCancelAcc3 = mView.findViewById(R.id.sdkTvCancelAcc3);
        etXH = mView.findViewById(R.id.sdkEtXHAcc3);
        tvCreateXH = mView.findViewById(R.id.sdkTvCreateAcc3);
        llAcc3 = mView.findViewById(R.id.sdkLlLayerAcc3);
        tvLoading = mView.findViewById(R.id.sdk_dlg_tv_load_dialog);
    }

    /**
     * 绑定控件交互事件
     */
    private void initListeners() {

        tvVersion.setText(BTSDKConstance.VERSION_NAME);

        // Username/password login, trimmed and sent to BTSDKLoginModel with this screen as the
        // callback target.
        btnLogin.setOnClickListener(v -> {
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                showToast(getString(R.string.sdk_toast_account_tips));
                hideLoading();
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Throttle shared with the Google and Facebook buttons. Example: a tap at 5000 ms
            // after one at 4500 ms gives 500, which is not over 1000, so a toast is shown, and
            // lastLoginTime still becomes 5000, so repeated fast taps keep pushing the next
            // allowed time back.
            if (currentTime - lastLoginTime > 1000) {
                BTSDKLoginModel.getInstance().requestLoginApi(this, username, password);
            } else {
                showToast(getString(R.string.toast_tips_login));
            }
            lastLoginTime = currentTime;
        });

        // Offers the cached accounts in a picker dialog; with nothing cached the tap does nothing.
        btnAccounts.setOnClickListener(v -> {
            ArrayList<AccountBean> list = getAccounts();
            if (list == null || list.isEmpty()) {
                return;
            }
            showDlg(list);
        });

        // 谷歌登录
        iBtnGoogle.setOnClickListener(v -> {
            // Unlike the password button, a rejected tap here returns before lastLoginTime is
            // updated, so it does not extend the wait.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastLoginTime <= 1000) {
                showToast(getString(R.string.toast_tips_login));
                return;
            }
            lastLoginTime = currentTime;
            // The result comes back to the host activity under RC_SIGN_IN and has to be passed to
            // onActivityResult below to reach firebaseAuthWithGoogle.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(BTSDKApi.getInstance().mGoogleApiClient);
            BTSDKApi.getInstance().mActivity.startActivityForResult(signInIntent, BTSDKConstance.RC_SIGN_IN);
        });

        // Facebook 登录
        iBtnFacebook.setOnClickListener(v -> {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastLoginTime <= 1000) {
                showToast(getString(R.string.toast_tips_login));
                return;
            }
            lastLoginTime = currentTime;
            // A current, unexpired token skips the Facebook dialog; otherwise the outcome arrives
            // through the LoginManager callback registered below.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            if (isLoggedIn) {
                handleFacebookAccessToken(accessToken);
            } else {
                loginBtnFacebook.performClick();
            }
        });

        // 注册界面跳转
        btn2Register.setOnClickListener(v -> {
            layerRegister.setVisibility(View.VISIBLE);
        });

        /*--------Facebook Login Start--------*/
        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();
        loginBtnFacebook.setReadPermissions("email", "public_profile");
        // Registered on the LoginManager singleton; results only reach it when onActivityResult
        // forwards non-Google request codes to mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                BTLogUtils.log(TAG, "facebook:onSuccess:" + loginResult);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                BTLogUtils.log(TAG, "facebook:onCancel");
                showToast(getString(R.string.sdk_toast_fb_cancel));
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "facebook:onError", error);
                showToast(getString(R.string.sdk_toast_fb_failed) + error.toString());
            }
        });
        /*--------Facebook Login End--------*/

        // 根据缓存显示﹀按钮+自动填充最新账号密码
        ArrayList<AccountBean> list = getAccounts();
        // Prefill order: the cached last-used account under CACHE_LAST_DH wins when it is an
        // AccountBean; otherwise the first entry of the account list is used. The picker button
        // stays hidden when the list is empty.
        if (list == null || list.isEmpty()) {
            btnAccounts.setVisibility(View.GONE);
        } else {
            btnAccounts.setVisibility(View.VISIBLE);
            AccountBean data = list.get(0);
            // Reads through the application context, while getAccounts reads through mView's
            // context.
            BTSDKCache cache = BTSDKCache.get(BTSDKModel.getInstance().getApp());
            Object object = cache.getAsObject(BTSDKModel.CACHE_LAST_DH);
            if ((object != null) && (object instanceof AccountBean)) {
                AccountBean bean = (AccountBean) object;
                etUsername.setText(bean.getUsername());
                etPassword.setText(bean.getPassword());
            } else {
                etUsername.setText(data.getUsername());
                etPassword.setText(data.getPassword());
            }
        }

        /*--------Register Start--------*/

        // 注册
        btnRegister.setOnClickListener(v -> {
            // Validation order matters: a password mismatch clears only the two password fields,
            // and only after they match are the empty and length checks applied. Length must
            // exceed 5, so "abcde" is rejected and all fields are cleared, while "abcdef" is
            // accepted.
            String customName = etUsernameReg.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            // In email mode the email field supplies the username; in custom mode the custom name
            // field does.
            String username = !isEmail ? customName : email;
            String password1 = etPasswordReg.getText().toString().trim();
            String password2 = etPasswordRe.getText().toString().trim();
            if (!password1.equals(password2)) {
                showToast(getString(R.string.bt_sdk_pwd_no_eq));
                etPasswordReg.setText("");
                etPasswordRe.setText("");
            } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password1) || (password1.length() <= 5)) {
                showToast(getString(R.string.bt_sdk_reg_tips));
                etEmail.setText("");
                etUsernameReg.setText("");
                etPasswordReg.setText("");
                etPasswordRe.setText("");
            } else {
                BTSDKLoginModel.getInstance().requestRegisterApi(this, isEmail, username, password1);
            }
        });

        // 注册账号界面与登录界面切换显示逻辑
        btnClose.setOnClickListener(v -> {
            // Closing registration takes the non-"ok" path of setRegisterResult, which shows the
            // cancel toast because isCancel is true.
            setRegisterResult("err", true);
            layerRegister.setVisibility(View.GONE);
        });

        // 注册界面切换
        btnRegisterType.setOnClickListener(v -> {
            // Every switch clears all four inputs, so text typed in one mode never carries into
            // the other.
            isEmail = !isEmail;
            // 切换时清空所有输入
            etEmail.setText("");
            etUsernameReg.setText("");
            etPasswordReg.setText("");
            etPasswordRe.setText("");
            if (isEmail) {
                // 当前为邮箱注册模式
                tvTitle.setText(getString(R.string.bt_sdk_email_reg_title));
                btnRegisterType.setText(getString(R.string.bt_sdk_custom_reg));
                trCustom.setVisibility(View.GONE);
                trEmail.setVisibility(View.VISIBLE);
            } else {
                // 当前为普通注册模式
                tvTitle.setText(getString(R.string.bt_sdk_custom_reg_title1));
                btnRegisterType.setText(getString(R.string.bt_sdk_email_reg));
                trEmail.setVisibility(View.GONE);
                trCustom.setVisibility(View.VISIBLE);
            }
        });

        /*--------Register End--------*/

        /*--------Advanced accounts Start--------*/

        // 切换小号界面关闭
        tvCancelAcc1.setOnClickListener(v -> {
            // A cancel result only hides the loading layer; the message argument is not shown when
            // isCancel is true.
            setXHResult("err", "用户取消", "", true);
            layerAccounts.setVisibility(View.GONE);
        });
        // 关于小号
        tvCancelAcc2.setOnClickListener(v -> llAcc2.setVisibility(View.GONE));
        // 新建小号
        tvCancelAcc3.setOnClickListener(v -> llAcc3.setVisibility(View.GONE));
        iBtnAboutXH.setOnClickListener(v -> llAcc2.setVisibility(View.VISIBLE));
        btnAdd.setOnClickListener(v -> {
            etXH.setText("");
            llAcc3.setVisibility(View.VISIBLE);
        });
        // An empty or blank nickname stops here with a toast; otherwise the trimmed name is sent
        // to BTSDKLoginModel with this screen for the callbacks.
        tvCreateXH.setOnClickListener(v -> {
            String nickName = etXH.getText().toString().trim();
            if (TextUtils.isEmpty(nickName)) {
                showToast("请输入小号！");
                return;
            }
            BTSDKLoginModel.getInstance().requestCreateXH(this, nickName);
        });

        /*--------Advanced accounts End--------*/

    }

    /**
     * Resolves strings through the application held by BTSDKModel, so it needs that model to be
     * initialised before any listener fires.
     */
    private String getString(int resourceId) {
        return BTSDKModel.getInstance().getApp().getString(resourceId);
    }

    /**
     * Posting to the view lets the model call this from a background thread; with no view the
     * message is silently dropped.
     */
    void showToast(String message) {
        if (mView == null) {
            return;
        }
        mView.post(() -> ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), message));
    }

    /**
     * isLoading changes inside the posted runnable, so a read made right after this call can still
     * see the old value.
     */
    void showLoading(String message) {
        if (mView == null) {
            return;
        }
        mView.post(() -> {
            if (tvLoading != null) {
                tvLoading.setText(message);
            }
            layerLoading.setVisibility(View.VISIBLE);
            isLoading = true;
        });
    }

    /**
     * Also posted, so it runs after any showLoading already queued on the view, leaving the layer
     * hidden when both are called in that order.
     */
    void hideLoading() {
        if (mView == null) {
            return;
        }
        mView.post(() -> {
            layerLoading.setVisibility(View.GONE);
            isLoading = false;
        });
    }

    /**
     * Item indexes match list indexes, so the tapped position picks the AccountBean whose name and
     * password are copied into the login fields.
     */
    private void showDlg(ArrayList<AccountBean> list) {
        String[] items = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).username;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        builder.setTitle(R.string.bt_sdk_login_dlg_title_choose);
        builder.setItems(items, (dialogInterface, position) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            AccountBean data = list.get(position);
            if (mView == null) {
                return;
            }
            mView.post(() -> {
                etUsername.setText(data.username);
                etPassword.setText(data.password);
            });
        });
        builder.create().show();
    }

    /**
     * Any cached ArrayList is returned with an unchecked cast and its elements are not
     * type-checked; a missing or non-list value gives a new empty list, so callers never receive
     * null from here.
     */
    public ArrayList<AccountBean> getAccounts() {
        BTSDKCache cache = BTSDKCache.get(mView.getContext());
        Object object = cache.getAsObject(BTSDKModel.CACHE_ACCOUNTS);
        if ((object != null) && (object instanceof ArrayList)) {
            return (ArrayList<AccountBean>) object;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * A null or expired token shows a toast and clears loading. Otherwise the Facebook user id and
     * token go to the shared third-party login with false, while the Google path passes true.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        boolean isLoggedIn = token != null && !token.isExpired();
        BTLogUtils.log(TAG, "facebook:handleFacebookAccessToken" + isLoggedIn);
        if (isLoggedIn) {
            String userId = token.getUserId();
            String appToken = token.getToken();
            BTSDKLoginModel.getInstance().requestLoginApiByThirdSDK(this, userId, appToken, false);
        } else {
            showToast(getString(R.string.sdk_toast_fb_access_token));
            hideLoading();
        }
    }

    /**
     * Must be called from the host activity's own onActivityResult; anything that is not the
     * Google request code is handed to the Facebook callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2453：谷歌登录请求码
        if (requestCode == BTSDKConstance.RC_SIGN_IN) {
            // The sign-in result is read from the returned intent; only a success continues to the
            // Firebase step, and any failure clears loading.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                firebaseAuthWithGoogle(result.getSignInAccount());
            } else {
                // Google Sign In failed, update UI appropriately
                Log.e(TAG, "Google Sign In failed.");
                showToast(getString(R.string.sdk_toast_google_failed));
                hideLoading();
            }
        } else {
            // Pass the activity result to the Facebook SDK
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On "ok", logs in with the first cached account and copies it into the login fields first.
     * Any other state only toasts, and only when isCancel is set.
     */
    private void setRegisterResult(String state, boolean isCancel) {
        if ("ok".equals(state)) {
            ArrayList<AccountBean> list = getAccounts();
            if (list != null && !list.isEmpty()) {
                AccountBean accountBean = list.get(0);
                etUsername.setText(accountBean.username);
                etPassword.setText(accountBean.password);
                BTSDKLoginModel.getInstance().requestLoginApi(getViewModel(), accountBean.username, accountBean.password);
            }
        } else {
            if (isCancel) {
                showToast(getString(R.string.sdk_toast_cancel_reg));
            }
        }
    }

    /**
     * On "ok", logs in as the named sub-account; otherwise loading is hidden, and the message is
     * toasted only when this is not a user cancel.
     */
    private void setXHResult(String state, String msg, String xhUserName, boolean isCancel) {
        if ("ok".equals(state)) {
            BTSDKLoginModel.getInstance().requestLoginApiByXH(this, xhUserName);
        } else {
            if (isCancel) {
                hideLoading();
            } else {
                hideLoading();
                showToast(msg);
            }
        }
    }

    /*--------Google Login Start--------*/

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Firebase credential is built from the Google ID token alone, with no access token.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        BTSDKApi.getInstance().mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(BTSDKApi.getInstance().mActivity, task -> {
                    if (!task.isSuccessful()) {
                        // If sign in fails, display a message to the user.
                        showToast(getString(R.string.sdk_toast_google_auth_failed));
                        hideLoading();
                    } else {
                        // 给官方发起认证请求
                        BTSDKLoginModel.getInstance().requestLoginApiByThirdSDK(getViewModel(),
                                acct.getId(), acct.getIdToken(), true);
                    }
                });
    }

    /*--------Google Login End--------*/

    void backToLogin(String username, String password) {
        // The account is saved before the view check, so the cache is updated even if the screen
        // is gone; the posted setRegisterResult then reads that cache to log in automatically.
        BTSDKModel.getInstance().saveAccounts(username, password);
        if (mView == null) {
            return;
        }
        mView.post(() -> {
            setRegisterResult("ok", false);
            layerRegister.setVisibility(View.GONE);
        });
    }

    /**
     * The dialog closes and the toast is shown even if the bean is null, but the list only grows
     * when showLayerAccounts has already built mAdapter.
     */
    void addXhBean(BTUserXHListBean bean) {
        if (mView == null) {
            return;
        }
        mView.post(() -> {
            showToast("小号创建成功");
            llAcc3.setVisibility(View.GONE);

            if ((bean == null) || (mAdapter == null)) {
                return;
            }
            mAdapter.addData(bean);

        });
    }

    /**
     * Memory list first, falling back to the cache; with no sub-accounts the layer is closed again
     * and an error toast is shown through setXHResult.
     */
    void showLayerAccounts() {
        if (mView == null) {
            return;
        }
        mView.post(() -> {
            layerAccounts.setVisibility(View.VISIBLE);
            // 从内存获取小号数据
            mList = BTSDKModel.getInstance().getBtXHList();
            if ((mList == null) || mList.isEmpty()) {
                // 内存数据为空，从缓存中获取小号列表信息
                mList = BTSDKModel.getInstance().getBTXHListCache();
            }
            if (mList.isEmpty()) {
                setXHResult("err", "无小号信息", "", false);
                layerAccounts.setVisibility(View.GONE);
                return;
            }
            BTUserDHBean dh = BTSDKModel.getInstance().getBTDHInfo();
            tvAccount.setText(dh.getUsername());
            mAdapter = new BTXHAdapter(mList, mView.getContext());
            // Tapping a row logs in as that sub-account and closes the picker layer.
            mAdapter.setListener((bean) -> {
                setXHResult("ok", "ok", bean.getUsername(), false);
                layerAccounts.setVisibility(View.GONE);
            });
            lvAccounts.setAdapter(mAdapter);
        });
    }

    /**
     * Returns true when a layer was closed so the host can skip its own back handling. Inner
     * account panels close before the accounts layer itself, and false means only the login layer
     * is showing.
     */
    boolean onBackPressed() {
        if (layerLoading.getVisibility() == View.VISIBLE) {// 加载遮盖层
            layerLoading.setVisibility(View.GONE);
            return true;
        } else if (layerAccounts.getVisibility() == View.VISIBLE) {// 小号切换
            if (llAcc2.getVisibility() == View.VISIBLE) {
                llAcc2.setVisibility(View.GONE);
                return true;
            }
            if (llAcc3.getVisibility() == View.VISIBLE) {
                llAcc3.setVisibility(View.GONE);
                return true;
            }
            layerAccounts.setVisibility(View.GONE);
            return true;
        } else if (layerRegister.getVisibility() == View.VISIBLE) {// 注册
            layerRegister.setVisibility(View.GONE);
            return true;
        } else {// 登录界面
            return false;
        }
    }

}
