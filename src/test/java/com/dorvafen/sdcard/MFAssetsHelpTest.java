package com.dorvafen.sdcard;

import static org.junit.Assert.*;

import com.dorvafen.xsanguo.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class MFAssetsHelpTest {

	@Test
	public void storageFiguresAndTheLargestStorage() {
		// the environment is a device's (pom: EXTERNAL_STORAGE=/sdcard, SECONDARY_STORAGE set)
		ShadowStatFs.registerStats("/sdcard", 1000, 600, 500);
		assertEquals(500L * ShadowStatFs.BLOCK_SIZE, MFAssetsHelp.getDirFreeMemory("/sdcard"));
		assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, MFAssetsHelp.getDirTotalMemory("/sdcard"));
		assertEquals(0, MFAssetsHelp.getDirFreeMemory("/no/such/dir"));
		assertEquals(0, MFAssetsHelp.getDirTotalMemory("/no/such/dir"));
		assertEquals(0, MFAssetsHelp.getDirFreeMemory(null));
		assertEquals(0, MFAssetsHelp.getDirTotalMemory(null));
		// this host mounts no removable card
		assertNull(MFAssetsHelp.getExternalStorageDir());
		assertEquals("/sdcard", MFAssetsHelp.getSDCardName());
		// the secondary storage wins when it is larger
		ShadowStatFs.registerStats("/storage/extSdCard", 2000, 10, 10);
		assertEquals("/storage/extSdCard", MFAssetsHelp.getSDCardName());

		ShadowBuild.setModel("Pixel 8");
		assertEquals("Pixel 8", MFAssetsHelp.getProductModel());
	}
}
