/*
 * Runs GamePermissionActivity's permission request under Robolectric and checks where each answer
 * leads. A denied permission, or the empty answer of an interrupted request, opens the app's
 * details page in the system settings; both granted start MainActivity. answer builds a new
 * activity for each case, checks the two permissions asked, feeds back the given results and
 * returns the one activity started afterwards.
 */
package com.dorvafen.unisdk.permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GamePermissionActivityTest {

	@Test
	public void refusedOpensTheAppSettingsGrantedStartsTheGame() {
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, answer(PERMISSION_GRANTED, PERMISSION_DENIED).getAction());
		// an interrupted request (empty answer) counts as refused
		Intent settings = answer();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.fennebex.xsanguo", settings.getDataString());
		assertEquals(MainActivity.class.getName(), answer(PERMISSION_GRANTED, PERMISSION_GRANTED).getComponent().getClassName());
	}

	// The splash asks for both permissions; the user answers; the one screen it starts, and the splash is gone.
	private static Intent answer(int... results) {
		// setup takes the activity through create, start and resume, during which it asks for the
		// permissions.
		GamePermissionActivity splash = Robolectric.buildActivity(GamePermissionActivity.class).setup().get();
		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
				Arrays.asList(asked.requestedPermissions));
		// only the system's permission screen shows until the user answers
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// An empty result comes with an empty permission array, the shape of an interrupted
		// request.
		splash.onRequestPermissionsResult(asked.requestCode, results.length == 0 ? new String[0] : asked.requestedPermissions, results);
		Intent started = shadowOf(splash).getNextStartedActivity();
		// A second null proves exactly one screen was started before the splash finishes.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
		return started;
	}
}
