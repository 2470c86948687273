/*
 * Singleton wrapper that UniSDK.init readies by fetching plugin type 5 from PluginWrapper; the
 * three push calls then forward to it through one shared null check.
 */
package com.dorvafen.unisdk.plugin;

import android.util.Log;

import com.dorvafen.unisdk.IPush;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * The push plugin (type 5).<br>
 * 推送插件。Without a plugin every call only logs and returns.
 */
public class UniPush {
	private static UniPush instance;
	private IPush pushPlugin;

	private UniPush() {
	}

	public static UniPush getInstance() {
		if (instance == null) {
			instance = new UniPush();
		}
		return instance;
	}

	/**
	 * Init plugin.<br>初始化插件
	 */
	public void init() {
		// Calling this again fetches the plugin anew and replaces the one held.
		pushPlugin = (IPush) PluginWrapper.getInstance().getPlugin(5);
	}

	public void addAlias(String alias) {
		if (isPluginInited()) {
			pushPlugin.addAlias(alias);
		}
	}

	public void startPush() {
		if (isPluginInited()) {
			pushPlugin.startPush();
		}
	}

	public void scheduleNotification(String content) {
		if (isPluginInited()) {
			pushPlugin.scheduleNotification(content);
		}
	}

	/**
	 * Guard shared by every forwarder; calls made before UniSDK.init also fail here, because
	 * pushPlugin starts as null.
	 */
	private boolean isPluginInited() {
		if (pushPlugin == null) {
			Log.e("UniSDK", "The push plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}
}
