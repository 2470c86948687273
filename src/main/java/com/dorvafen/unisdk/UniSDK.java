/*
 * Singleton hub that the game and plugins reach through getInstance(). It reads key=value settings
 * from an asset once, keeps the current Activity and the manifest meta-data, and has each plugin
 * facade pick up its plugin. UniApplication calls setApplication and loadSDKParams in
 * attachBaseContext, so the settings exist before init(Activity), which then reuses them. Results
 * passed to onResult, onLoginResult, onYhtResult and sendCallback reach the game only after
 * setSDKListener. Lifecycle calls reach the channel SDK only after setActivityCallback.
 */
package com.dorvafen.unisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dorvafen.unisdk.plugin.UniImage;
import com.dorvafen.unisdk.plugin.UniPay;
import com.dorvafen.unisdk.plugin.UniPush;
import com.dorvafen.unisdk.plugin.UniShare;
import com.dorvafen.unisdk.plugin.UniUpdate;
import com.dorvafen.unisdk.plugin.UniUser;
import com.dorvafen.unisdk.yht.YhtLoginResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * UniSDK core: keeps the game activity, the SDK settings (assets/uni_sdk_config.properties),
 * loads the plugins and hands results on to the game's listener.
 */
public class UniSDK {
	private static final String CONFIG_FILE = "uni_sdk_config.properties";

	/**
	 * Created lazily by getInstance(), giving one instance per process.
	 */
	private static UniSDK instance;

	private Application application;
	/**
	 * The game activity from init, null until init runs; getContext, getGameVersion and
	 * runOnMainThread need init to have run first.
	 */
	private Activity context;
	private IUniSDKListener listener;
	private IActivityCallback activityCallback;
	/**
	 * Null until loadSDKParams reads the asset; it stays null if the asset is missing or
	 * unparsable, and the cached fields below then keep their defaults of 0, null and false.
	 */
	private SDKParams sdkParams;
	/**
	 * Set by init, and never null afterwards because readMetaData falls back to an empty Bundle.
	 */
	private Bundle metaData;

	private int appID;
	private int osType;
	private int channel;
	private String channelName;
	private String sdkVersion;
	private String yhtUrl;
	private boolean getServerList;

	/**
	 * Taken from UNI_LOG; it is public, so callers read or change it directly.
	 */
	public boolean log_enable = false;

	private UniSDK() {
	}

	public static UniSDK getInstance() {
		if (instance == null) {
			instance = new UniSDK();
		}
		return instance;
	}

	/**
	 * 初始化: keeps the activity, reads the settings and the meta-data, then loads the plugins.
	 */
	public void init(Activity activity) {
		this.context = activity;
		loadSDKParams(activity);
		this.metaData = readMetaData(activity);
		// Order matters: each facade's init below fetches its plugin from PluginWrapper, so
		// initPlugins must run first.
		PluginWrapper.getInstance().initPlugins(activity);
		UniUser.getInstance().init();
		UniPay.getInstance().init();
		// Static, unlike the other facades; it leaves UniShare.getInstance() null when no share
		// plugin exists.
		UniShare.init();
		UniPush.getInstance().init();
		UniUpdate.getInstance().init();
		UniImage.getInstance().init();
	}

	/**
	 * Reads the SDK settings from assets once; the Application calls this before any activity.
	 */
	public void loadSDKParams(Context ctx) {
		// Only the first successful load counts, so the call from init keeps the settings
		// UniApplication loaded, even with a different Context.
		if (sdkParams != null) {
			return;
		}
		String text = SDKTools.getAssetConfigs(ctx, CONFIG_FILE);
		// A missing asset leaves sdkParams null, so the next call tries the read again.
		if (text == null) {
			Log.e("UniSDK", "fail to load " + CONFIG_FILE);
			return;
		}
		Properties props = new Properties();
		try {
			// Standard Properties syntax: key=value lines, # comments and backslash escapes.
			props.load(new StringReader(text));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Map<String, String> configs = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			// Trimming also drops trailing spaces that Properties keeps, so "UNI_APPID=1001 "
			// yields "1001".
			configs.put(key, props.getProperty(key).trim());
		}
		sdkParams = new SDKParams(configs);

		appID = sdkParams.getInt("UNI_APPID");
		osType = sdkParams.getInt("UNI_OSTYPE");
		channel = sdkParams.getInt("UNI_CHANNEL");
		channelName = sdkParams.getString("UNI_CHANNEL_NAME");
		sdkVersion = sdkParams.getString("UNI_SDK_VERSION");
		yhtUrl = sdkParams.getString("UNI_YHT_URL");
		getServerList = sdkParams.getBoolean("UNI_GET_SERVER_LIST");
		log_enable = sdkParams.getBoolean("UNI_LOG");
		Log.d("UniSDK", "sdk params:\n" + sdkParams.toString());
	}

	// An app without <meta-data> gets an empty bundle.
	private Bundle readMetaData(Context ctx) {
		try {
			// The GET_META_DATA flag is needed; without it ApplicationInfo.metaData is null.
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Bundle();
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public Bundle getMetaData() {
		return metaData;
	}

	public int getAppID() {
		return appID;
	}

	public int getOsType() {
		return osType;
	}

	public int getSDKChannel() {
		return channel;
	}

	/**
	 * Returns the same UNI_CHANNEL value as getSDKChannel.
	 */
	public int getCurrChannel() {
		return channel;
	}

	public String getCurrChannelName() {
		return channelName;
	}

	public String getSDKVersion() {
		return sdkVersion;
	}

	/**
	 * The app's versionName.
	 */
	public String getGameVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup fails.
		return "";
	}

	public String getYhtUrl() {
		return yhtUrl;
	}

	public boolean isGetServerList() {
		return getServerList;
	}

	public void setSDKListener(IUniSDKListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(IActivityCallback callback) {
		this.activityCallback = callback;
	}

	public void runOnMainThread(Runnable runnable) {
		// When this is called on the UI thread, Activity.runOnUiThread runs the task at once
		// instead of queueing it.
		context.runOnUiThread(runnable);
	}

	// ---- results handed on to the game's listener ----

	public void onResult(int code, String msg) {
		// Logged even with no listener set, whereas the other result forwarders drop results
		// silently.
		Log.d("UniSDK", "onResult:" + code + " " + msg);
		if (listener != null) {
			listener.onResult(code, msg);
		}
	}

	public void onLoginResult(LoginResult result) {
		if (listener != null) {
			listener.onLoginResult(result);
		}
	}

	public void onYhtResult(LoginResult result, YhtLoginResult yhtResult) {
		if (listener != null) {
			listener.onYhtResult(result, yhtResult);
		}
	}

	public void sendCallback(EnumCallback type, String msg) {
		if (listener != null) {
			listener.sendCallback(type, msg);
		}
	}

	// ---- activity lifecycle handed on to the channel SDK ----

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These forwarders only pass calls on; nothing here hooks the activity's lifecycle, so the
		// activity's own overrides must call each one.
		if (activityCallback != null) {
			activityCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onStart() {
		if (activityCallback != null) {
			activityCallback.onStart();
		}
	}

	public void onStop() {
		if (activityCallback != null) {
			activityCallback.onStop();
		}
	}

	public void onPause() {
		if (activityCallback != null) {
			activityCallback.onPause();
		}
	}

	public void onResume() {
		if (activityCallback != null) {
			activityCallback.onResume();
		}
	}

	public void onRestart() {
		if (activityCallback != null) {
			activityCallback.onRestart();
		}
	}

	public void onDestroy() {
		if (activityCallback != null) {
			activityCallback.onDestroy();
		}
	}

	public void onNewIntent(Intent intent) {
		if (activityCallback != null) {
			activityCallback.onNewIntent(intent);
		}
	}

	public void onBackPressed() {
		if (activityCallback != null) {
			activityCallback.onBackPressed();
		}
	}
}
