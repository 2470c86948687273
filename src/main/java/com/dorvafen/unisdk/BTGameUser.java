/*
 * Implements UniSDK's user interface on top of BTGameSDK, and building it starts the BT SDK with
 * UniSDK's params. The three login entry points all trigger the same BT login, and every other
 * user action does nothing.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.util.Log;

public class BTGameUser implements IUser {

    public BTGameUser(Activity activity) {
        BTGameSDK.getInstance().initSDK(UniSDK.getInstance().getSDKParams());
    }

    /**
     * Claims support for every type value.
     */
    @Override
    public boolean isSupport(int type) {
        return true;
    }

    @Override
    public void login() {
        Log.d("UniSDK", "begin to call login");
        BTGameSDK.getInstance().login();
    }

    /**
     * The params string is ignored, so this behaves exactly like login.
     */
    @Override
    public void loginCustom(String params) {
        Log.d("UniSDK", "begin to call loginCustom");
        BTGameSDK.getInstance().login();
    }

    @Override
    public void switchLogin() {
        Log.d("UniSDK", "begin to call switchLogin");
        BTGameSDK.getInstance().login();
    }

    @Override
    public void loginFacebook() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void register() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void exit() {

    }

    @Override
    public void enterUserCenter() {

    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {

    }

    /**
     * Always returns 0.
     */
    public int childChannelId() {
        return 0;
    }
}
