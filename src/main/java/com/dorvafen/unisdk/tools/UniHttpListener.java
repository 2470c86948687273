package com.dorvafen.unisdk.tools;

/**
 * Answer of a UniHttpTask, on the main thread; result is null when the request failed.
 */
public interface UniHttpListener {
	void onResponse(String result);

	void onCancelled();
}
