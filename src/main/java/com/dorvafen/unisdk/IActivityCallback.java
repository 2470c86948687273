package com.dorvafen.unisdk;

import android.content.Intent;

/**
 * The game activity's lifecycle, handed on by UniSDK.
 */
public interface IActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStart();

	void onStop();

	void onPause();

	void onResume();

	void onRestart();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onBackPressed();
}
