package com.dorvafen.sdcard;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

public class MFAssetsHelp {

	private static boolean isSDMounted = false;

	/**
	 * Returns the path of the external device reported by DevMountInfo. Returns null when either
	 * the info object or its external entry is absent.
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
	 * storage state first. A null path counts as size 0. Ties keep the earlier choice, so a wins
	 * over b, and a or b wins over c.
	 */
	public static String getSDCardName() {

		isSDMounted = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			isSDMounted = true;
		}

		String a = System.getenv("EXTERNAL_STORAGE");
		String b = System.getenv("SECONDARY_STORAGE");
		String c = MFAssetsHelp.getExternalStorageDir();

		// 自定义option
		if (b != null) {
			b = "/storage/extSdCard";
		}

		long atotal = getDirTotalMemory(a);
		long btotal = getDirTotalMemory(b);
		long ctotal = getDirTotalMemory(c);

		String mount = a;
		long mtotal;

		if (btotal > atotal) {
			mount = b;
			mtotal = btotal;
		} else {
			mount = a;
			mtotal = atotal;
		}

		if (ctotal > mtotal) {
			mount = c;
		}
		return mount;
	}

	// # 获取剩余空间
	public static long getDirFreeMemory(String dirPath) {
		long a = 0, blockSize = 0;
		try {
			StatFs mStatFs = new StatFs(dirPath);
			blockSize = mStatFs.getBlockSizeLong();
			a = mStatFs.getAvailableBlocksLong();
		} catch (Exception e) {
			// Any StatFs failure reports 0 bytes rather than throwing.
			return 0;
		}

		return a * blockSize;
	}

	public static long getDirTotalMemory(String dirPath) {
		if(dirPath == null){
			return  0;
		}
		long a = 0, blockSize = 0;
		try {
			StatFs mStatFs = new StatFs(dirPath);
			blockSize = mStatFs.getBlockSizeLong();
			a = mStatFs.getBlockCountLong();
		} catch (Exception e) {
			return 0;
		}
		// Example: 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes. The product is in
		// long, so totals above 2 GB do not wrap.
		return a * blockSize;
	}
	
	public static String getProductModel() {
		return Build.MODEL;
	}
}
