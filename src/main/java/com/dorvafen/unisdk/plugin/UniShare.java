package com.dorvafen.unisdk.plugin;

import android.util.Log;

import com.dorvafen.unisdk.IShare;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.ShareParams;

/**
 * The share plugin (type 4).<br>
 * 分享插件。getInstance() is null while no share plugin is configured.
 */
public class UniShare {
	private static UniShare instance;
	private IShare sharePlugin;

	private UniShare(IShare plugin) {
		this.sharePlugin = plugin;
	}

	/**
	 * Get instance, null when there is no share plugin.<br>获取实例,没有分享插件时为null
	 */
	public static UniShare getInstance() {
		return instance;
	}

	/**
	 * Init plugin.<br>初始化插件,没有分享插件时getInstance()返回null
	 */
	public static void init() {
		IShare plugin = (IShare) PluginWrapper.getInstance().getPlugin(4);
		if (plugin == null) {
			Log.d("UniSDK", "no share plugin.");
			instance = null;
			return;
		}
		instance = new UniShare(plugin);
	}

	/**
	 * The platforms the plugin can share to.<br>支持的分享平台
	 */
	public String[] supportPlatforms() {
		return sharePlugin.supportPlatforms();
	}

	public void share(ShareParams params) {
		sharePlugin.share(params);
	}

	public void shareTo(String platform, ShareParams params) {
		sharePlugin.shareTo(platform, params);
	}
}
