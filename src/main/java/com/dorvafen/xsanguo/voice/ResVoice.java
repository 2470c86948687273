package com.dorvafen.xsanguo.voice;

import android.util.Log;

/**
 * The game's voice resources; this build ships none, so init only notes that it ran.
 */
public class ResVoice {
	public static void init() {
		Log.d("UniSDK", "ResVoice init");
	}
}
