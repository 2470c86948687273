package com.dorvafen.xsanguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AppUpdateDialogTest {

	@After
	public void noUpdate() {
		Game.server().yhtIsUpdate = 0;
	}

	@Test
	public void forcedAndOptionalUpdateOpenTheUpdateUrl() {
		for (int isupdate = 1; isupdate <= 2; isupdate++) {
			Game.server().yhtIsUpdate = isupdate;
			MainActivity main = Game.launch();
			AlertDialog update = (AlertDialog) Game.dialog();
			assertEquals(isupdate == 2, update.getButton(DialogInterface.BUTTON_NEUTRAL).isShown());
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Game.settle();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(Game.server().yhtUpdateUrl, open.getDataString());
		}
	}
}
