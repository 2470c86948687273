package com.dorvafen.unisdk;

/**
 * One plugin of uni_plugin_config.xml: its type, class name and the instance once created.
 */
public class PluginInfo {
	private int type;
	private String className;
	private IPlugin plugin;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public IPlugin getPlugin() {
		return plugin;
	}

	public void setPlugin(IPlugin plugin) {
		this.plugin = plugin;
	}
}
