/*
 * In-memory store for SDK runtime state: the Application, the init data, the logged-in main
 * account and sub-account, the sub-account list, float-menu data and several flags. Most members
 * are plain setters and getters over fields. saveXHList, getBTXHListCache and saveAccounts also
 * persist through BTSDKCache, and setFloatData writes one string through BTSPUtils. init must run
 * first, because these cache calls, toPlayStore, event logging, the order database and the app
 * download all use the stored Application.
 */
package com.quanonor.sdk.model;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.model.bean.BTInitBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.model.bean.BtListBean;
import com.quanonor.sdk.model.bean.CardBean;
import com.quanonor.sdk.model.bean.ServerBean;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSPUtils;

import java.util.ArrayList;

/**
 * Description:SDK运行时数据（初始化数据、登录信息、浮标数据、各种开关）
 */
public class BTSDKModel {
    private static final BTSDKModel ourInstance = new BTSDKModel();

    // 缓存key
    static final String CACHE_ACCOUNTS = "bt_gp_sdk_accounts";
    /**
     * Holds the single AccountBean last passed to saveAccounts.
     */
    static final String CACHE_LAST_DH = "bt_gp_sdk_last_dh";
    /**
     * Written by saveXHList and read back by getBTXHListCache.
     */
    private static final String CACHE_XH_LIST = "bt_gp_sdk_xh_list";
    // 充值返利说明，BTSDKDlgModel.showRechargeDlg 读取
    static final String SP_GAME_FULI = "GAME_FULI";

    private Application mApp;
    private BTInitBean.DataBean mInitDataBean;
    private BTUserDHBean mDHBean;
    private BTUserXHBean mXHBean;
    private ArrayList<BTUserXHListBean> mXHList;

    // 浮标数据
    private CardBean mCardBean;
    /**
     * Starts as an empty list, so isHasServer works before setFloatData runs; setFloatData never
     * leaves it null.
     */
    private ArrayList<ServerBean> mServerList = new ArrayList<>();
    private boolean isRechargeBack = false;
    private String mAppUrl;

    /**
     * Defaults to false until setOpen changes it.
     */
    private boolean isOpen = false;
    /**
     * Defaults to true until setIsMobile changes it.
     */
    private boolean isMobile = true;
    private boolean isThirdSDKLogined = false;
    private String google_ad_id;
    private String adjust_id;

    public static BTSDKModel getInstance() {
        return ourInstance;
    }

    private BTSDKModel() {
    }

    /**
     * Must be called before any method that touches BTSDKCache or starts an activity, since those
     * use mApp.
     */
    public void init(Application application) {
        mApp = application;
    }

    public Application getApp() {
        return mApp;
    }

    //<editor-fold desc=" 初始化数据 ">
    public void setInitDataBean(BTInitBean.DataBean bean) {
        mInitDataBean = bean;
    }

    public BTInitBean.DataBean getInitDataBean() {
        return mInitDataBean;
    }
    //</editor-fold>

    //<editor-fold desc=" 大号 / 小号 ">
    public void saveDHInfo(BTUserDHBean bean) {
        mDHBean = bean;
    }

    public BTUserDHBean getBTDHInfo() {
        return mDHBean;
    }

    public void saveXHInfo(BTUserXHBean bean) {
        mXHBean = bean;
    }

    public BTUserXHBean getBtXHBean() {
        return mXHBean;
    }

    /**
     * 保存小号列表（内存 + BTSDKCache）
     */
    public void saveXHList(ArrayList<BTUserXHListBean> list) {
        // A null list clears only the in-memory copy. The previously cached list stays, so
        // getBTXHListCache still returns it.
        mXHList = list;
        if (list != null) {
            BTSDKCache.get(mApp).put(CACHE_XH_LIST, list);
        }
    }

    public ArrayList<BTUserXHListBean> getBtXHList() {
        return mXHList;
    }

    /**
     * 缓存中的小号列表，没有时为空列表
     */
    @SuppressWarnings("unchecked")
    public ArrayList<BTUserXHListBean> getBTXHListCache() {
        // Anything that is not an ArrayList, including a missing entry, yields a fresh empty list.
        // The element type is never checked, hence the unchecked cast.
        Object object = BTSDKCache.get(mApp).getAsObject(CACHE_XH_LIST);
        if (object instanceof ArrayList) {
            return (ArrayList<BTUserXHListBean>) object;
        }
        return new ArrayList<>();
    }

    /**
     * 保存登录过的账号：最新的排在最前，同名账号移到最前并更新密码；同时记为最后登录的账号
     */
    @SuppressWarnings("unchecked")
    public void saveAccounts(String username, String password) {
        BTSDKCache cache = BTSDKCache.get(mApp);
        ArrayList<AccountBean> list;
        Object object = cache.getAsObject(CACHE_ACCOUNTS);
        if (object instanceof ArrayList) {
            list = (ArrayList<AccountBean>) object;
        } else {
            list = new ArrayList<>();
        }
        // Walks backwards so that removing an index does not shift entries not yet visited. Every
        // entry with the same username is dropped, not just the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            AccountBean bean = list.get(i);
            if (TextUtils.equals(bean.getUsername(), username)) {
                list.remove(i);
            }
        }
        AccountBean account = new AccountBean(username, password);
        // Example: cached [a, b, c], then saving b with a new password gives [b (new password), a,
        // c].
        list.add(0, account);
        cache.put(CACHE_ACCOUNTS, list);
        // The same new account is written as the last-login entry, so it always matches the head
        // of the list just saved.
        cache.put(CACHE_LAST_DH, account);
    }
    //</editor-fold>

    //<editor-fold desc=" 浮标数据 ">

    /**
     * gameinfo/ 接口的 data（见 BtListBean.DataBean），形如：
     * {"card":{"cardid":"1","cardname":"..","cardcontent":".."},
     *  "server_list":[{"servername":"S1","begintime":"1700000000"}],
     *  "recharge_back":"1", "game_fuli":"<html>", "app_url":"http://.../app.apk"}
     * card 为空或没有 cardid 时无礼包；server_list 为空时无开服信息；recharge_back 为 "1" 时打开充值返利；
     * game_fuli 保存到 BTSPUtils 的 "GAME_FULI"；app_url 为推广app下载地址（BTSdkAppModel 使用）。
     */
    public void setFloatData(BtListBean.DataBean data) {
        // A null data returns early and keeps every previously stored float value.
        if (data == null) {
            return;
        }
        CardBean card = data.getCard();
        // A card without a cardid counts as no card, so isHasCard is false both for an empty card
        // and for a missing one.
        mCardBean = (card != null && !TextUtils.isEmpty(card.getCardid())) ? card : null;

        // A missing server_list becomes an empty list, so isHasServer never sees null.
        mServerList = data.getServer_list() != null ? data.getServer_list() : new ArrayList<>();

        // Any value other than the exact string "1", including null, turns recharge back off.
        isRechargeBack = "1".equals(data.getRecharge_back());
        String fuli = data.getGame_fuli();
        // A missing game_fuli is stored as an empty string, which overwrites any earlier text.
        BTSPUtils.putString(SP_GAME_FULI, fuli == null ? "" : fuli);
        mAppUrl = data.getApp_url();
    }

    public boolean isHasCard() {
        return mCardBean != null;
    }

    public CardBean getCardBean() {
        return mCardBean;
    }

    public boolean isHasServer() {
        return !mServerList.isEmpty();
    }

    public ArrayList<ServerBean> getServerList() {
        return mServerList;
    }

    public boolean isRechargeBack() {
        return isRechargeBack;
    }

    /**
     * 推广app下载地址
     */
    String getAppUrl() {
        return mAppUrl;
    }
    //</editor-fold>

    //<editor-fold desc=" 开关 ">
    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsMobile(boolean mobile) {
        isMobile = mobile;
    }

    public boolean getIsMobile() {
        return isMobile;
    }

    public void setThirdSDKLogined(boolean logined) {
        isThirdSDKLogined = logined;
    }

    public boolean isThirdSDKLogined() {
        return isThirdSDKLogined;
    }

    public void setGoogle_ad_id(String id) {
        google_ad_id = id;
    }

    public String getGoogle_ad_id() {
        return google_ad_id;
    }

    public void setAdjust_id(String id) {
        adjust_id = id;
    }

    public String getAdjust_id() {
        return adjust_id;
    }
    //</editor-fold>

    /**
     * 打开本游戏的商店页面（先 market://，没有商店应用时用网页地址）
     */
    public void toPlayStore() {
        String pkg = mApp.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK is required because the activity is started from the Application, not from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mApp.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mApp.startActivity(web);
        }
    }
}
