package com.dorvafen.unisdk;

/**
 * Pay plugin (type 2).
 */
public interface IPay extends IPlugin {
	void pay(PayParams params);
}
