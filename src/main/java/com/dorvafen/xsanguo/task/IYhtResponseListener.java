package com.dorvafen.xsanguo.task;

/**
 * Answer of the yht version check (type 29).
 */
public interface IYhtResponseListener {
	void onYhtResponse(YhtResponse res);

	void onYhtFailed(String msg);
}
