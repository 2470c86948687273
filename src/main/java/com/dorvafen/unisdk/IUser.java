/*
 * Account calls of the user plugin; isSupport lets a caller test for an optional feature before
 * invoking it, since a plugin need not offer every one.
 */
package com.dorvafen.unisdk;

/**
 * User plugin (type 1). isSupport codes: 6 exit, 7 user center.
 */
public interface IUser extends IPlugin {
	boolean isSupport(int type);

	void login();

	void loginCustom(String params);

	void switchLogin();

	void loginFacebook();

	void logout();

	void register();

	void queryAntiAddiction();

	void exit();

	void enterUserCenter();

	void realNameRegister();

	void submitExtraData(UserExtraData userExtraData);
}
