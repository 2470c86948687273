/*
 * Adapts the BT channel SDK (BTSDKApi) to the UniSDK layer through one lazily created shared
 * instance. initSDK must run first: it reads the BT_PID, BT_GAME_ID and BT_APP_KEY params, routes
 * activity lifecycle events to BTSDKApi and starts its init. login hands a successful result to
 * UniSDK as a LoginResult. pay maps the game's product code and packs app, channel and order
 * extension into the pass-through field. Init and pay outcomes, and login failures, reach only the
 * log.
 */
package com.dorvafen.unisdk;

import android.content.Intent;
import android.util.Log;

import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.bean.BTPayParams;

import org.json.JSONObject;

public class BTGameSDK {

    /**
     * Created on the first getInstance call and then reused, so BTGamePay and BTGameUser work on
     * the same object.
     */
    private static BTGameSDK instance;

    public static BTGameSDK getInstance() {
        if (instance == null)
            instance = new BTGameSDK();
        return instance;
    }

    /**
     * Any exception here, including one from a null params argument, is caught and printed. The
     * remaining setup steps are skipped and the caller gets no error.
     */
    public void initSDK(SDKParams params) {
        try {
            // A missing key yields null, which is passed on to BTSDKApi as is.
            String pid = params.getString("BT_PID");
            String gameID = params.getString("BT_GAME_ID");
            String appKey = params.getString("BT_APP_KEY");
            Log.d("UniSDK", "pid=" + pid);
            Log.d("UniSDK", "gameId=" + gameID);


            // Forwards activity start, resume, stop and result events to BTSDKApi.
            UniSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                @Override
                public void onResume() {
                    BTSDKApi.getInstance().onResume(UniSDK.getInstance().getContext());
                }

                @Override
                public void onStart() {
                    BTSDKApi.getInstance().onGameStart(UniSDK.getInstance().getContext());
                }

                @Override
                public void onStop() {
                    BTSDKApi.getInstance().onGameStop();
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(requestCode, resultCode, data);
                }
            });

            // The init result is only logged, so callers get no success or failure signal.
            BTSDKApi.getInstance().initSDK(UniSDK.getInstance().getContext(), pid, gameID, appKey, new InitCallback() {
                @Override
                public void onResult(boolean success, String msg) {
                    if (success) {
                        Log.d("UniSDK", "sdk init ok");
                    } else {
                        Log.d("UniSDK", "init err - : " + msg);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Packs token and username into the expansion JSON. The username fills both sid and username,
     * login type is 1 and password is empty.
     */
    private LoginResult encodeLoginResult(String token, String username) {
        // Prefixing with an empty string turns the channel value into text whatever its type.
        String channel = "" + UniSDK.getInstance().getCurrChannel();
        String version = UniSDK.getInstance().getSDKVersion();
        String gameVersion = UniSDK.getInstance().getGameVersion();
        // If a put throws, the exception is printed and the JSON keeps whatever was added before
        // it.
        JSONObject expansion = new JSONObject();
        try {
            expansion.put("token", token);
            expansion.put("username", username);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new LoginResult(1, username, channel, username, "", expansion.toString(), version, gameVersion);
    }

    public void login() {
        // Only the success branch reaches UniSDK.onLoginResult. On failure the error is logged and
        // no callback is made, so the game receives nothing.
        BTSDKApi.getInstance().login(UniSDK.getInstance().getContext(), new LoginCallback() {
            @Override
            public void onResult(boolean success, String username, String token, String uid, String error) {
                if (success) {
                    Log.d("UniSDK", "sdk login success. username:" + username);
                    LoginResult result = encodeLoginResult(token, username);
                    UniSDK.getInstance().onLoginResult(result);
                } else {
                    Log.e("UniSDK", "sdk login failed. b:" + error);
                }
            }
        });

    }

    /**
     * Maps the game's codes "1" to "7" onto fixed store product ids. Any other value, null
     * included, is returned unchanged, so "8" gives "8".
     */
    private String getProductID(String productID) {
        //月卡
        if ("1".equals(productID)) {
            return "rxsgz_month_card";
        }
        //6480
        else if ("2".equals(productID)) {
            return "rxsgz_yb_6480";
        }
        //3280
        else if ("3".equals(productID)) {
            return "rxsgz_yb_3280";
        }
        //1980
        else if ("4".equals(productID)) {
            return "rxsgz_yb_1980";
        }
        //980
        else if ("5".equals(productID)) {
            return "rxsgz_yb_980";
        }
        //300
        else if ("6".equals(productID)) {
            return "rxsgz_yb_300";
        }
        //60
        else if ("7".equals(productID)) {
            return "rxsgz_yb_60";
        }
        return productID;
    }

    public void pay(final PayParams params) {
        String productID = getProductID(params.getProductId());
        BTPayParams payParams = new BTPayParams();
        //extendsInfo 回调参数
        // appID + | + channelID + | + order_payExtension
        payParams.setExtendsinfo(UniSDK.getInstance().getAppID() + "|" + UniSDK.getInstance().getCurrChannel() + "|" + params.getExtension());
        payParams.setRole_id(params.getRoleId());
        payParams.setRole_name(params.getRoleName());
        payParams.setServerid(params.getServerId());
        payParams.setServername(params.getServerName());

        Log.d("UniSDK", "sdk pay product id:" + productID);

        // The callback only logs, so payment success or failure is not passed back to UniSDK or
        // the game.
        BTSDKApi.getInstance().pay(UniSDK.getInstance().getContext(), productID, payParams, new PayCallback() {
            @Override
            public void onResult(boolean isPaySuc, String error) {
                if (isPaySuc) {
                    Log.e("UniSDK", "pay ok");
                } else {
                    Log.e("UniSDK", "pay failed : " + error);
                }
            }
        });
    }
}
