package com.dorvafen.unisdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * The app's Application: gives UniSDK the Application and hands its lifecycle on to the proxy
 * named by UNI_APPLICATION_PROXY_NAME in uni_sdk_config.properties.
 */
public class UniApplication extends Application {
	private IApplicationListener listener;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		UniSDK.getInstance().setApplication(this);
		// the base context can already read assets here
		UniSDK.getInstance().loadSDKParams(base);
		listener = newProxyApplication();
		if (listener != null) {
			listener.onProxyAttachBaseContext(base);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (listener != null) {
			listener.onProxyCreate();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (listener != null) {
			listener.onProxyTerminate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}

	// Without settings or a proxy name there is no proxy; a class that fails to load is printed.
	private IApplicationListener newProxyApplication() {
		SDKParams params = UniSDK.getInstance().getSDKParams();
		if (params == null) {
			return null;
		}
		String name = params.getString("UNI_APPLICATION_PROXY_NAME");
		if (name == null || name.length() == 0) {
			return null;
		}
		try {
			Log.d("UniSDK", "proxy application:" + name);
			return (IApplicationListener) Class.forName(name).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
