/*
 * Finds storage paths on the device and measures them with StatFs. getSDCardName gathers up to
 * three candidate paths, two from environment variables and one from getExternalStorageDir, sizes
 * each with getDirTotalMemory and returns the largest. It also refreshes the shared isSDMounted
 * flag as a side effect. The byte-count helpers turn any StatFs failure into 0, and the size
 * comparison treats that the same as an absent path.
 */
package com.dorvafen.sdcard;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class MFAssetsHelp {

	/**
	 * Rewritten on every getSDCardName call, and true only when the external storage state equals
	 * MEDIA_MOUNTED.
	 */
	private static boolean isSDMounted = false;

	/**
	 * Returns null when either the DevMountInfo instance or its external entry is null, otherwise
	 * that entry's path.
	 */
	public static String getExternalStorageDir() {
		DevMountInfo info = DevMountInfo.getInstance();

		if (info == null)
			return null;

		info.getInternalInfo();

		DevMountInfo.DevInfo card = info.getExternalInfo();

		if (card == null)
			return null;

		return card.getPath();
	}

	/**
	 * Picks the candidate path with the largest total size and refreshes isSDMounted from the
	 * storage state first. A null path counts as size 0. Ties keep the earlier choice, so
	 * externalStorage wins over secondaryStorage, and externalStorage or secondaryStorage wins over
	 * cardDir.
	 */
	public static String getSDCardName() {

		isSDMounted = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			isSDMounted = true;
		}

		String externalStorage = System.getenv("EXTERNAL_STORAGE");
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		String cardDir = MFAssetsHelp.getExternalStorageDir();

		// 自定义option
		if (secondaryStorage != null) {
			// A set SECONDARY_STORAGE value is replaced by this fixed path, so the variable's own
			// value is never measured. When the variable is unset it stays null and sizes as 0.
			secondaryStorage = "/storage/extSdCard";
		}

		long externalTotal = getDirTotalMemory(externalStorage);
		long secondaryTotal = getDirTotalMemory(secondaryStorage);
		long cardTotal = getDirTotalMemory(cardDir);

		String largest = externalStorage;
		long largestTotal;

		if (secondaryTotal > externalTotal) {
			largest = secondaryStorage;
			largestTotal = secondaryTotal;
		} else {
			largest = externalStorage;
			largestTotal = externalTotal;
		}

		if (cardTotal > largestTotal) {
			largest = cardDir;
		}
		return largest;
	}

	// # 获取剩余空间
	public static long getDirFreeMemory(String dirPath) {
		// Any exception from StatFs, including one for a bad or null path, makes this return 0.
		long availableBlocks = 0, blockSize = 0;
		try {
			StatFs statFs = new StatFs(dirPath);
			blockSize = statFs.getBlockSizeLong();
			availableBlocks = statFs.getAvailableBlocksLong();
		} catch (Exception e) {
			return 0;
		}

		// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes gives
		// 4,096,000.
		return availableBlocks * blockSize;
	}

	public static long getDirTotalMemory(String dirPath) {
		if(dirPath == null){
			return  0;
		}
		long blockCount = 0, blockSize = 0;
		try {
			StatFs statFs = new StatFs(dirPath);
			blockSize = statFs.getBlockSizeLong();
			blockCount = statFs.getBlockCountLong();
		} catch (Exception e) {
			return 0;
		}
		// Total bytes are block count times block size, computed in long so volumes larger than 2
		// GB do not wrap.
		return blockCount * blockSize;
	}
	
	public static String getProductModel() {
		return Build.MODEL;
	}
}
