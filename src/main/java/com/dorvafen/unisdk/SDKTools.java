package com.dorvafen.unisdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Device and asset helpers used by UniSDK and the game.
 */
public class SDKTools {

	/**
	 * The wifi MAC address, "" when it can't be read.
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The device's user agent, e.g. "Android 15; Google Pixel 8; Build/AP3A".
	 */
	public static String getDeviceUA(Context context) {
		return "Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + "; Build/" + Build.ID;
	}

	/**
	 * The text of an asset file (UTF-8), null when it is missing or can't be read.
	 */
	public static String getAssetConfigs(Context context, String assetName) {
		try (InputStream in = context.getAssets().open(assetName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			Log.e("UniSDK", "fail to read asset " + assetName + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Puts the text on the clipboard, on the activity's UI thread.
	 */
	public static void copyToClipBoard(final Activity activity, final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("text", text));
			}
		});
	}

	/**
	 * The default input method setting, e.g. "com.android.inputmethod.latin/.LatinIME".
	 */
	public static String getSystemKeyboard(Activity activity) {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
	}
}
