package com.dorvafen.xsanguo.task;

/**
 * Told when the game may go on after the version check.
 */
public interface IVersionListener {
	void onVersionOK();
}
