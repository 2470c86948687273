// Stand-in for the Facebook SDK's FacebookSdk: the stand-in log-in (login.widget.LoginButton,
// login.LoginManager) needs no app id, network or setup, so there is nothing to initialise.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
