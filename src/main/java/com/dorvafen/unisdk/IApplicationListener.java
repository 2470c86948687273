package com.dorvafen.unisdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The channel's Application proxy; UniApplication hands its lifecycle on to it.
 */
public interface IApplicationListener {
	void onProxyCreate();

	void onProxyAttachBaseContext(Context base);

	void onProxyTerminate();

	void onProxyConfigurationChanged(Configuration newConfig);
}
