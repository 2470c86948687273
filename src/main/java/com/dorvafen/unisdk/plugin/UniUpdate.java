package com.dorvafen.unisdk.plugin;

import android.util.Log;

import com.dorvafen.unisdk.IUpdate;
import com.dorvafen.unisdk.PluginWrapper;

/**
 * The update plugin (type 6).<br>
 * 更新插件。Without a plugin update() logs and returns false.
 */
public class UniUpdate {
	private static UniUpdate instance;
	private IUpdate updatePlugin;

	private UniUpdate() {
	}

	public static UniUpdate getInstance() {
		if (instance == null) {
			instance = new UniUpdate();
		}
		return instance;
	}

	/**
	 * Init plugin.<br>初始化插件
	 */
	public void init() {
		updatePlugin = (IUpdate) PluginWrapper.getInstance().getPlugin(6);
	}

	/**
	 * Start the plugin's update check.<br>检查更新
	 * @return true when the plugin started an update
	 */
	public boolean update() {
		if (updatePlugin == null) {
			Log.e("UniSDK", "The update plugin is not inited or inited failed.");
			return false;
		}
		return updatePlugin.update();
	}
}
