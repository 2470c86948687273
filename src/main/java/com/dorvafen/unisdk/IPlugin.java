package com.dorvafen.unisdk;

/**
 * Base of the plugin interfaces loaded by PluginWrapper.
 */
public interface IPlugin {
}
