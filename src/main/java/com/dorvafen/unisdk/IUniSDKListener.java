/*
 * The game implements this and registers it with UniSDK.setSDKListener; UniSDK forwards results to
 * it only while one is set.
 */
package com.dorvafen.unisdk;

import com.dorvafen.unisdk.yht.YhtLoginResult;

/**
 * The game's listener for UniSDK results.
 */
public interface IUniSDKListener {
	void onResult(int code, String message);

	void sendCallback(EnumCallback type, String message);

	void onLoginResult(LoginResult loginResult);

	void onYhtResult(LoginResult loginResult, YhtLoginResult yhtLoginResult);

	void onSwitchAccount();

	void onLogout();

	/**
	 * Overload that also carries a LoginResult.
	 */
	void onSwitchAccount(LoginResult loginResult);
}
