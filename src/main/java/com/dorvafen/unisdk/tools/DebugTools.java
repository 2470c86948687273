package com.dorvafen.unisdk.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory figures for the game's debug info, all in KB.
 */
public class DebugTools {

	/**
	 * Total memory of the device (MemTotal of /proc/meminfo), 0 when unreadable.
	 */
	public static long getTotalMemory() {
		return readMemInfo("MemTotal:");
	}

	/**
	 * Memory in use on the device: MemTotal - MemAvailable.
	 */
	public static long getUsedMemory() {
		return readMemInfo("MemTotal:") - readMemInfo("MemAvailable:");
	}

	/**
	 * Total PSS of this app's process.
	 */
	public static long getCurrAppTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[] { Process.myPid() });
		if (infos == null || infos.length == 0 || infos[0] == null) {
			return 0;
		}
		return infos[0].getTotalPss();
	}

	// A line of /proc/meminfo looks like "MemTotal:        3951380 kB".
	private static long readMemInfo(String key) {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key)) {
					return Long.parseLong(line.substring(key.length()).replace("kB", "").trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
