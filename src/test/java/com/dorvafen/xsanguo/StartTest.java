package com.dorvafen.xsanguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.dorvafen.unisdk.BTGamePay;
import com.dorvafen.unisdk.BTGameUser;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.permission.GamePermissionActivity;
import com.quanonor.sdk.model.BTSDKModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class StartTest {

	@Test
	public void launcherWithPermissionsStartsTheGameAndTheSdks() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the Application handed itself to the BT SDK through BTGameProxyApplication
		assertSame(app, BTSDKModel.getInstance().getApp());

		GamePermissionActivity launcher = Robolectric.buildActivity(GamePermissionActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertSame(main, UniSDK.getInstance().getContext());
		assertTrue(PluginWrapper.getInstance().getPluginClass(1) instanceof BTGameUser);
		assertTrue(PluginWrapper.getInstance().getPluginClass(2) instanceof BTGamePay);
	}
}
