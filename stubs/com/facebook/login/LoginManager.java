// Stand-in for the Facebook SDK's LoginManager. The log-in screen (started by
// login.widget.LoginButton with an Intent of action ACTION_LOGIN, request code REQUEST_CODE) is
// answered by a run or test with a result the host hands to CallbackManager.onActivityResult:
// - RESULT_OK with the String extras "user_id" and "token": the token becomes the current
//   AccessToken and the callback gets onSuccess(LoginResult);
// - RESULT_OK without a token: onError(FacebookException);
// - any other result code (RESULT_CANCELED): onCancel().
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
                return true;
            }
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (TextUtils.isEmpty(token)) {
                callback.onError(new FacebookException("no access token in the log-in result"));
                return true;
            }
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
            return true;
        });
    }
}
