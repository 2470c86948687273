/*
 * Gives each of the nine IActivityCallback methods an empty body, so a subclass overrides only the
 * lifecycle events it needs before it is passed to UniSDK.setActivityCallback.
 */
package com.dorvafen.unisdk;

import android.content.Intent;

/**
 * IActivityCallback with empty defaults; override only what is needed.
 */
public class ActivityCallbackAdapter implements IActivityCallback {
	/**
	 * Ignored unless a subclass overrides it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onBackPressed() {
	}
}
