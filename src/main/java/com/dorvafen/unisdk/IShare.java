/*
 * Share plugin calls; UniShare exposes them only when a plugin was found.
 */
package com.dorvafen.unisdk;

/**
 * Share plugin (type 4).
 */
public interface IShare extends IPlugin {
	String[] supportPlatforms();

	void share(ShareParams params);

	void shareTo(String platform, ShareParams params);
}
