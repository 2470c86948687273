/*
 * Push plugin calls; UniPush forwards each one only when the plugin was found.
 */
package com.dorvafen.unisdk;

/**
 * Push plugin (type 5).
 */
public interface IPush extends IPlugin {
	void addAlias(String alias);

	void startPush();

	void scheduleNotification(String content);
}
