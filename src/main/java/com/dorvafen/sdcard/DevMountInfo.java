package com.dorvafen.sdcard;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The mounted storage devices: the primary (internal) storage and a removable sdcard, found in
 * /proc/mounts and the vold config.
 */
public class DevMountInfo {
	// the kernel's mount table (a test gives one of its own)
	static String mounts = "/proc/mounts";
	private static final String[] VOLD_FSTABS = { "/system/etc/vold.fstab", "/etc/vold.fstab" };
	// file systems a removable card is mounted with (directly or through the sdcard daemon)
	private static final List<String> CARD_FS = Arrays.asList("vfat", "exfat", "texfat", "ntfs", "fuse", "fuseblk", "sdcardfs");
	// Android's own views of the primary storage and its private mounts
	private static final String[] SKIP = { "/storage/emulated", "/storage/self", "/mnt/runtime", "/mnt/user", "/mnt/media_rw", "/mnt/asec", "/mnt/obb", "/mnt/secure", "/mnt/shell" };

	private static DevMountInfo instance;

	private DevMountInfo() {
	}

	public static DevMountInfo getInstance() {
		if (instance == null) {
			instance = new DevMountInfo();
		}
		return instance;
	}

	/**
	 * The primary storage, null when it is not mounted.
	 */
	public DevInfo getInternalInfo() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return new DevInfo(Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * The first mounted removable sdcard other than the primary storage, null when none.
	 */
	public DevInfo getExternalInfo() {
		String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
		String primaryCanonical = canonical(primary);
		List<String> voldPoints = readVoldMountPoints();

		try (BufferedReader reader = new BufferedReader(new FileReader(mounts))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// device mount_point fs_type options ...
				String[] parts = line.split("\\s+");
				if (parts.length < 3) {
					continue;
				}
				String point = parts[1].replace("\\040", " ");
				String fs = parts[2];
				if (point.equals(primary) || point.equals(primaryCanonical) || isSkipped(point)) {
					continue;
				}
				boolean card = voldPoints.contains(point)
						|| (isStoragePath(point) && (CARD_FS.contains(fs) || looksLikeCard(point)));
				if (card && new File(point).isDirectory()) {
					return new DevInfo(point);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// "dev_mount <label> <mount_point>[:<part>] <part> <sysfs_path>..." lines of vold.fstab
	private static List<String> readVoldMountPoints() {
		List<String> points = new ArrayList<String>();
		for (String path : VOLD_FSTABS) {
			File file = new File(path);
			if (!file.exists()) {
				continue;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (!line.startsWith("dev_mount")) {
						continue;
					}
					String[] parts = line.split("\\s+");
					if (parts.length < 3) {
						continue;
					}
					String point = parts[2];
					int colon = point.indexOf(':');
					if (colon > 0) {
						point = point.substring(0, colon);
					}
					points.add(point);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return points;
	}

	private static boolean isStoragePath(String point) {
		return point.startsWith("/storage/") || point.startsWith("/mnt/");
	}

	private static boolean isSkipped(String point) {
		for (String skip : SKIP) {
			if (point.equals(skip) || point.startsWith(skip + "/")) {
				return true;
			}
		}
		return false;
	}

	// /mnt/sdcard2, /mnt/extSdCard, /mnt/external_sd, or a volume id like /storage/1A2B-3C4D
	private static boolean looksLikeCard(String point) {
		String lower = point.toLowerCase();
		return lower.contains("sdcard") || lower.contains("external_sd") || point.matches("/storage/[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}");
	}

	private static String canonical(String path) {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return path;
		}
	}

	/**
	 * One storage device, by its mount point.
	 */
	public static class DevInfo {
		private String path;

		public DevInfo(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}
}
