package com.dorvafen.unisdk;

/**
 * Callbacks to the Unity game; String.valueOf(constant) is the Unity method name.
 */
public enum EnumCallback {
	OnUserLogout,
	OnCallbackLua,
	OnMFPlatformLoginSuc,
	OnUserSwitchAccountSuc,
	OnUserSwitchAccount,
	CheckUpdateComplete
}
