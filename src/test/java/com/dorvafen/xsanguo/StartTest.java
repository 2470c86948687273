package com.dorvafen.xsanguo;

import static org.junit.Assert.*;

import com.dorvafen.unisdk.BTGamePay;
import com.dorvafen.unisdk.BTGameUser;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.UniSDK;
import com.quanonor.sdk.model.BTSDKModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start past the launcher (GamePermissionActivityTest): the Application and MainActivity start the SDKs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class StartTest {

	@Test
	public void applicationAndMainActivityStartTheSdks() {
		// the Application handed itself to the BT SDK through BTGameProxyApplication
		assertSame(RuntimeEnvironment.getApplication(), BTSDKModel.getInstance().getApp());
		MainActivity main = Game.launch();
		assertSame(main, UniSDK.getInstance().getContext());
		assertTrue(PluginWrapper.getInstance().getPlugin(1) instanceof BTGameUser);
		assertTrue(PluginWrapper.getInstance().getPlugin(2) instanceof BTGamePay);
		assertNull(UniSDK.getInstance().getSDKParams().getInt("UNI_NO_SUCH_KEY"));
	}
}
