/*
 * Holds one lazily created instance that forwards payment requests to the pay plugin fetched from
 * PluginWrapper under id 2. init must run before pay; until then, or if no plugin is found, pay
 * does nothing.
 */
package com.dorvafen.unisdk.plugin;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvafen.unisdk.IPay;
import com.dorvafen.unisdk.PayParams;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.UniSDK;

/**
 * The pay plugin.<br>
 * 支付插件。
 */
public class UniPay {
	private IPay payPlugin;
	private static UniPay instance;

	private  UniPay() {
	}

	/**
	 * Get instance.<br>获取实例
	 * @return instance
	 */
	public static UniPay getInstance() {
		if (instance == null) {
			instance = new UniPay();
		}
		return instance;
	}

	/**
	 * Init plugin.<br>
	 * 初始化插件,初始化时从PluginWrapper获取插件
	 */
	public void init() {
		payPlugin = (IPay) PluginWrapper.getInstance().getPlugin(2);
	}

	/**
	 * Pay function.<br>调用支付插件的支付功能
	 * @param params {@link PayParams}
	 */
	public void pay(PayParams params) {
		if (payPlugin == null) {
			return;
		}
		if (params == null) {
			return;
		}
		// An extension whose text begins with <html> is rejected with a toast and never reaches
		// the plugin; null or empty extensions pass straight through.
		if (!TextUtils.isEmpty(params.getExtension())) {
			//扩展参数以<html>开头时视为参数错误
			if (params.getExtension().startsWith("<html>")) {
				Toast.makeText(UniSDK.getInstance().getContext(), "支付失败，支付参数有误",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Log.d("UniSDK", "pay data extension:" + params.getExtension());
		payPlugin.pay(params);
	}

}
