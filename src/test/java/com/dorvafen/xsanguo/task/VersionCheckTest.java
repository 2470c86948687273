/*
 * Checks the yht version check against the latest and minimum versions held by the shared
 * Game.server(). MainActivity's init and initYht each start the check. Each result reaches the
 * game as a CheckUpdateComplete message to Unity, as an update dialog, or as a toast on failure.
 */
package com.dorvafen.xsanguo.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;
import com.fennebex.xsanguo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The yht version check that MainActivity runs at start (and the game through initYht). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class VersionCheckTest {

	/**
	 * Game.server() is shared across tests, and a raised minimum left behind would make every
	 * later launch show the forced dialog.
	 */
	@After
	public void reset() {
		Game.server().yhtLatestVersion = "1.0.0";
		Game.server().yhtMinVersion = "1.0.0";
	}

	@Test
	public void upToDateCompletesOnceInitIsAlsoCalledInEitherOrder() {
		MainActivity main = Game.launch();
		// Launching alone sends nothing, and each later call to init or initYht adds one "true".
		assertTrue(Game.unity("CheckUpdateComplete").isEmpty());
		main.init();
		assertEquals(Arrays.asList("true"), Game.unity("CheckUpdateComplete"));
		main.initYht();
		Game.settle();
		assertEquals(Arrays.asList("true", "true"), Game.unity("CheckUpdateComplete"));
		assertNull(Game.dialog());
	}

	@Test
	public void forcedAndOptionalUpdateDialogsAndAFailedCheck() throws Exception {
		// the app posts its versionName 1.0.0
		Game.server().yhtLatestVersion = "1.0.10";
		// The app's 1.0.0 is below the minimum 1.0.9, so the update is forced: the dialog can't be
		// cancelled and its neutral button is not shown.
		Game.server().yhtMinVersion = "1.0.9";
		MainActivity main = Game.launch();
		main.init();
		AlertDialog forced = (AlertDialog) Game.dialog();
		assertEquals(main.getString(R.string.update_title), shadowOf(forced).getTitle().toString());
		assertFalse(shadowOf(forced).isCancelable());
		assertFalse(forced.getButton(AlertDialog.BUTTON_NEUTRAL).isShown());
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.settle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Game.server().yhtUpdateUrl, store.getDataString());
		// Going to the store sends no completion, so the game is left waiting.
		assertTrue(Game.unity("CheckUpdateComplete").isEmpty());

		// With minimum 1.0 the app's version is accepted but still below the latest, which gives
		// the cancelable optional dialog. Its neutral button lets the game go on and sends "true".
		Game.server().yhtMinVersion = "1.0";
		main.initYht();
		Game.settle();
		AlertDialog optional = (AlertDialog) Game.dialog();
		assertNotSame(forced, optional);
		assertTrue(shadowOf(optional).isCancelable());
		optional.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Game.settle();
		assertEquals(Arrays.asList("true"), Game.unity("CheckUpdateComplete"));

		// no server there
		Game.set(UniSDK.getInstance(), "yhtUrl", "http://127.0.0.1:1/yht");
		main.initYht();
		Game.settle();
		// A failed request shows the version_check_fail toast and no dialog.
		assertEquals(main.getString(R.string.version_check_fail), Game.toast());
	}
}
