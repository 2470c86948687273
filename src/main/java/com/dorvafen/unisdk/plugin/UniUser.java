package com.dorvafen.unisdk.plugin;

import android.util.Log;

import com.dorvafen.unisdk.IUser;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.UserExtraData;

/**
 * The user plugin.
 * We use this class to deal with user/account system.<br>
 * 用户账号系统相关插件。
 * 用来处理用户相关功能。
 * 
 */
public class UniUser {
	private static UniUser instance;
	private IUser userPlugin;
	private final String LOG_STR = "UniUser";

	/**
	 * 初始化
	 */
	public void init() {
		// A null result makes every method a silent no-op, and isSupport reports false for any
		// code.
		userPlugin = (IUser) PluginWrapper.getInstance().getPlugin(1);
	}

	private UniUser() {
	}

	/**
	 * Get instance.获取实例
	 * @return instance.实例
	 */
	public static UniUser getInstance() {
		if (instance == null) {
			instance = new UniUser();
		}
		return instance;
	}

	/**
	 * Whether current plugin(of type user) is supported some function or not(defined in {@link IUser}).<br>
	 * @param code The def in {@link IUser}.<br>方法值
	 * @return true if supported else false
	 */
	public boolean isSupport(int code) {
		if (userPlugin == null) {
			return false;
		}
		return userPlugin.isSupport(code);
	}

	/**
	 * 启动登录功能
	 */
	public void login() {
		// Only loginFacebook and loginCustom log a missing plugin, and that log ignores log_enable
		// and uses a different tag.
		if (userPlugin == null) {
			return;
		}
		info("login");
		userPlugin.login();
	}

	/**
	 * 启动Facebook登录功能
	 */
	public void loginFacebook(){
		if (userPlugin == null) {
			Log.e("uniUser", "userPlugin null");
			return;
		}
		info("loginFacebook");
		userPlugin.loginFacebook();
	}

	/**
	 * Plugin can call this method to login.<br>使用自定义参数触发登录操作
	 * @param params extra params<br>参数
     */
	public void loginCustom(String params) {
		if (userPlugin == null) {
			Log.e("uniUser", "userPlugin null");
			return;
		}
		info("loginCustom");
		userPlugin.loginCustom(params);
	}

	/**
	 * 输出日志信息
	 * @param msg :输出信息
	 */
	public void info(String msg) {
		// info and error print only while UniSDK's log_enable is set.
		if (UniSDK.getInstance().log_enable) {
			Log.i(LOG_STR, msg);
		}
	}

	/**
	 * 输出日志信息
	 * @param msg :输出信息
	 */
	public void error(String msg) {
		if (UniSDK.getInstance().log_enable) {
			Log.e(LOG_STR, msg);
		}
	}

	/**
	 * 启动切换账号功能
	 */
	public void switchAccount() {
		if (userPlugin == null) {
			return;
		}
		// switchAccount maps to the plugin's switchLogin.
		userPlugin.switchLogin();
	}

	/**
	 * 启动注销功能
	 */
	public void logout() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.logout();
	}
	
	/**
	 * 提交扩展数据<br>
	 * @param data 角色/游戏相关数据
	 */
	public void submitExtraData(UserExtraData data) {
		if (userPlugin == null) {
			return;
		}
		Log.d("UniSDK", "submitExtraData begin...");
		// data must be non-null: toJSON() is called before the plugin receives it, so null throws
		// here.
		Log.d("UniSDK", data.toJSON());
		userPlugin.submitExtraData(data);
		Log.d("UniSDK", "submitExtraData end...");

	}

	/**
	 * 用户中心<br>
	 * 调出用户中心功能
	 */
	public void enterUserCenter() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.enterUserCenter();
	}

	/**
	 * 退出<br>
	 * 调用插件的退出功能
	 */
	public void exit() {
		if (userPlugin == null) {
			return;
		}
		userPlugin.exit();
	}
}
