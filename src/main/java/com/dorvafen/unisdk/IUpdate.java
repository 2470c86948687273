package com.dorvafen.unisdk;

/**
 * Update plugin (type 6).
 */
public interface IUpdate extends IPlugin {
	boolean update();
}
