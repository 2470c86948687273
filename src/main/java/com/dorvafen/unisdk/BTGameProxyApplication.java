/*
 * Hooks the BT agent into UniSDK's application lifecycle: creation initializes
 * BTSDKApplicationAgent with UniSDK's application, and the attach, terminate and configuration
 * callbacks do nothing.
 */
package com.dorvafen.unisdk;

import android.content.Context;
import android.content.res.Configuration;

import com.quanonor.sdk.agent.BTSDKApplicationAgent;

public class BTGameProxyApplication implements IApplicationListener {
    @Override
    public void onProxyCreate() {
        BTSDKApplicationAgent.init(UniSDK.getInstance().getApplication());
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

}
