/*
 * Checks MFAssetsHelp's storage queries under Robolectric. Free and total bytes of a directory
 * come from its StatFs counts, with 0 for an unknown or null path. The removable-card lookup reads
 * the mount table named by DevMountInfo.mounts, which the test points at a temporary file and then
 * restores. The SD card name is whichever of /sdcard and the secondary storage has more total
 * blocks.
 */
package com.dorvafen.sdcard;

import static org.junit.Assert.*;

import com.dorvafen.xsanguo.HostApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MFAssetsHelpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storageFiguresAndTheLargestStorage() throws Exception {
		// the environment is a device's (pom: EXTERNAL_STORAGE=/sdcard, SECONDARY_STORAGE set)
		ShadowStatFs.registerStats("/sdcard", 1000, 600, 500);
		// Free space uses the available blocks, 500, not the 600 free ones.
		assertEquals(500L * ShadowStatFs.BLOCK_SIZE, MFAssetsHelp.getDirFreeMemory("/sdcard"));
		assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, MFAssetsHelp.getDirTotalMemory("/sdcard"));
		assertEquals(0, MFAssetsHelp.getDirFreeMemory("/no/such/dir"));
		assertEquals(0, MFAssetsHelp.getDirTotalMemory("/no/such/dir"));
		assertEquals(0, MFAssetsHelp.getDirFreeMemory(null));
		assertEquals(0, MFAssetsHelp.getDirTotalMemory(null));
		// a device that mounts no removable card
		File table = tmp.newFile("mounts");
		Files.writeString(table.toPath(), "/dev/root / ext4 ro 0 0\n/dev/fuse /storage/emulated fuse rw 0 0\n");
		DevMountInfo.mounts = table.getPath();
		try {
			assertNull(MFAssetsHelp.getExternalStorageDir());
			assertEquals("/sdcard", MFAssetsHelp.getSDCardName());
			// the secondary storage wins when it is larger
			ShadowStatFs.registerStats("/storage/extSdCard", 2000, 10, 10);
			assertEquals("/storage/extSdCard", MFAssetsHelp.getSDCardName());
		} finally {
			// In finally, so a failed assertion does not leave later tests reading the temporary
			// table.
			DevMountInfo.mounts = "/proc/mounts";
		}

		ShadowBuild.setModel("Pixel 8");
		assertEquals("Pixel 8", MFAssetsHelp.getProductModel());
	}
}
