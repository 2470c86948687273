/*
 * Sends the SDK's init, game-list and card requests and turns their JSON replies into model state,
 * dialogs and toasts. It is a lazily created singleton. initHttpApi copies the caller's activity
 * and game id into public fields, and getList, getCard, checkVersion and the notice launch later
 * read those fields. A successful init with data runs this sequence: set BTSDKApi's isInitOk,
 * fetch the float list, store the init data, notify billing, report success, then possibly show
 * the notice and check the version. Every request goes through BTSDKApiHelper.request with a
 * TreeMap of parameters and an endpoint name, and its reply is parsed with Gson.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.model.bean.BTCardBean;
import com.quanonor.sdk.model.bean.BTInitBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BtListBean;
import com.quanonor.sdk.model.bean.PageDataBean;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.pay.OldBillingManager;
import com.quanonor.sdk.ui.BTNoticeActivity;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.TreeMap;

/**
 * SDK网络请求处理
 */

public class MjHttpManager{

    // Api接口定义
    private static final String API_INIT = "init/";
    /**
     * Endpoint names given to BTSDKApiHelper.request as its second argument.
     */
    private static final String API_GET_CARD = "getcard/";
    private static final String API_GAME_LIST = "gameinfo/";

    private static final String API_PAY_ORDER = "pay_v2/";
    private static final String API_PAY_CALLBACK = "paydo_v2/";
    private static final String API_LOSS_ORDER = "record_lose_order_v2/";

    // 唯一对象
    private static MjHttpManager mInstance;

    // 调用者的activity环境
    public Activity mActivity;
    /**
     * Copied from BTSDKApi in initHttpApi; when empty, the list and card requests leave out the
     * gameid parameter.
     */
    public String mGameId;

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static MjHttpManager getInstance(){
        if( mInstance == null ){
            synchronized (MjHttpManager.class){
                if( mInstance == null ){
                    mInstance = new MjHttpManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MjHttpManager(){}

    /**
     * func:初始化接口
     */
    void initHttpApi(String pid, String appkey, InitCallback callback){
        // These two fields are read by getList, getCard, checkVersion and the notice launch, so
        // they hold the values from the most recent init call.
        this.mActivity = BTSDKApi.getInstance().mActivity;
        this.mGameId = BTSDKApi.getInstance().mGameId;

        // 请求参数
        TreeMap<String, String> params = new TreeMap<>();
        // A TreeMap keeps keys in sorted order, so a full init request iterates as appkey,
        // client_type, pf, pid, tgid, regardless of insertion order.
        params.put("client_type","android");
        params.put("pf", "v1");
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel() );
        // An empty pid or appkey is left out of the request instead of being sent as an empty
        // value.
        if(!TextUtils.isEmpty(pid)){
            params.put("pid", pid);
        }

        if(!TextUtils.isEmpty(appkey)){
            params.put("appkey", appkey);
        }

        // 发出请求
        BTSDKApiHelper.request(params, API_INIT, (isOk, data) -> {
            // isOk false is a transport failure, and the raw data string is passed on as the
            // failure message.
            if (isOk) {
                BTInitBean initBean = new Gson().fromJson(data, BTInitBean.class);
                if (initBean != null) {
                    // The bean's own isOk is the server-side status, separate from the transport
                    // result above.
                    if (initBean.isOk()) {
                        // A success response without data ends here as a failure. isInitOk stays
                        // false, and BillingApiHelper.onSDKInitOk does not run.
                        if (initBean.getData() == null) {
                            // Nothing is set, but the callback still receives the server message.
                            callback.onResult(false, initBean.getMsg());
                            return;
                        }

                        // 设置初始化标记为true
                        BTSDKApi.getInstance().isInitOk = true;

                        // 调用获取游戏浮动列表的接口
                        getList();

                        // 设置初始化bean
                        BTSDKModel.getInstance().setInitDataBean(initBean.getData());

                        OldBillingManager.getInstance().onSDKInitOk();

                        // 初始化成功回调
                        callback.onResult(true, "init ok");

                        // 获得公告数据，不为空才展示
                        PageDataBean pageBean = initBean.getData().getPage_data();
                        // The notice activity is started from the activity captured at the start
                        // of initHttpApi, and only when the page content is non-empty.
                        if (pageBean != null && !TextUtils.isEmpty(pageBean.getContent())) {
                            // 公告界面
                            mActivity.startActivity(new Intent(mActivity, BTNoticeActivity.class));
                        }

                        // 检测版本
                        String verStr = initBean.getData().getGameinfo().getAndsvscode_google();
                        // isDigitsOnly accepts digit characters only, so "12" becomes
                        // checkVersion(12.0f), while "1.2" or "-3" skips the check.
                        if (!TextUtils.isEmpty(verStr) && TextUtils.isDigitsOnly(verStr)) {
                            checkVersion(Float.valueOf(verStr));
                        }

                    } else {
                        // 失败回调
                        callback.onResult(false, initBean.getMsg());
                    }

                    // Reached after a success with data and after a server-reported failure. A
                    // transport failure, a null bean or a success without data never reaches this
                    // line.
                    BillingApiHelper.onSDKInitOk();
                }
            } else {
                // 失败回调
                callback.onResult(false, data);
            }
        });
    }

    /**
     * func:获取游戏展示列表
     */
    private void getList(){
        // 请求参数
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        // Same optional game id rule as in getCard.
        if(!TextUtils.isEmpty(mGameId))params.put("gameid", mGameId);

        // 请求
        BTSDKApiHelper.request(params, API_GAME_LIST, ((isOk, data) -> {
            // 如果请求成功
            if( isOk ) {
                BtListBean btListBean = new Gson().fromJson(data, BtListBean.class);
                if (btListBean != null) {
                    if (btListBean.isOk()) {
                        // The float data is replaced only on a server-side success; a server
                        // failure is dropped silently, and only a transport failure shows a toast.
                        BTSDKModel.getInstance().setFloatData(btListBean.getData());
                    }
                }
            }else{
                showToast("網絡錯誤");
            }
        }));
    }

    /**
     * func:获取游戏交易码
     */
    void getCard(String cardId, Context context){
        // Without a full login the request is never sent; the only trace is a log line, and the
        // user gets no toast.
        if( !checkLogin() ){
            BTLogUtils.log("未登录");
            return ;
        }

        // 获得登录bean
        BTUserXHBean info = BTSDKModel.getInstance().getBtXHBean();

        // 请求参数
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        // checkLogin above guarantees username and token are non-null here.
        params.put("username", info.getUsername());
        params.put("token", info.getToken());
        params.put("cardid", cardId);
        params.put("device_id", BTSDKDeviceUtils.getDeviceId(mActivity));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if(!TextUtils.isEmpty(mGameId))params.put("gameid", mGameId);
        // 发出请求
        BTSDKApiHelper.request(params, API_GET_CARD, (isOk, data) -> {
            if (isOk) {
                // Any exception while parsing or showing the dialog is printed and swallowed, and
                // no toast is shown.
                try{
                    BTCardBean cardBean = new Gson().fromJson(data, BTCardBean.class);
                    if( cardBean != null ) {
                        if (cardBean.isOk()) {
                            // A success without data shows neither the dialog nor a toast.
                            if (cardBean.getData() == null) {
                                return;
                            }
                            // 游戏交易码事件
                            BTSDKEventModel.getInstance().logGetCard();

                            // 显示游戏交易码
                            BTSDKDlgModel.getInstance().showGetCardCode(context, cardBean.getData().getCard());
                        } else {
                            // 如果请求失败添加toast提示action
                            showToast(cardBean.getMsg());
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * func:显示toast
     */
    void showToast(String msg){
        // Request callbacks may arrive off the main thread, so the toast is posted to the main
        // handler and uses the application context instead of the activity.
        BTSDKMainHandler.getInstance().post(()->{
            ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg);
        });
    }

    /**
     * func:版本检测
     */
    private void checkVersion( float verServer ){
        // get versionCode
        Application app = BTSDKModel.getInstance().getApp();
        PackageManager manager = app.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(app.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // The integer versionCode is widened to float to compare with the server value. With a
            // server value of 12 and a local value of 11 the update dialog shows; with equal
            // values it does not.
            float verLocal = packageInfo.versionCode;
            if( verServer > verLocal ){
                // show dialog
                BTSDKDlgModel.getInstance().showUpdateDlg(mActivity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * func:是否登录完成
     */
    public boolean checkLogin(){
        BTUserXHBean info = BTSDKModel.getInstance().getBtXHBean();
        // All four checks must pass: bean, token, uid and username non-null. Empty strings still
        // count as logged in.
        return info != null && info.getToken() != null && info.getUid()!=null && info.getUsername() != null;
    }
}
