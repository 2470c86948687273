package com.dorvafen.xsanguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorvafen.unisdk.LoginResult;
import com.dorvafen.unisdk.UniSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's other login calls on MainActivity and the yht verification's refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GameLoginCallsTest {
	private MainActivity main;

	@Test
	public void loginCustomAndSwitchAccountRunTheLoginFlow() throws Exception {
		main = Game.launch();
		assertTrue(main.isSupportExit());
		assertTrue(main.isSupportUserCenter());
		main.loginCustom("{\"any\":1}");
		Game.settle();
		Game.signIn(main, "sdkIvGoogleLogin", Activity.RESULT_OK, new Intent().putExtra("id", "custom1").putExtra("idToken", "t"));
		main.switchAccount();
		Game.settle();
		Game.signIn(main, "sdkIvGoogleLogin", Activity.RESULT_OK, new Intent().putExtra("id", "switch1").putExtra("idToken", "t"));
		assertEquals(2, Game.unity("OnMFPlatformLoginSuc").size());
		assertNotEquals(new JSONObject(Game.unity("OnMFPlatformLoginSuc").get(0)).getString("channel_username"),
				new JSONObject(Game.unity("OnMFPlatformLoginSuc").get(1)).getString("channel_username"));
		// the yht session token and the SDK token reach the game, not the device log
		String sign = new JSONObject(Game.unity("OnMFPlatformLoginSuc").get(1)).getString("sign");
		assertTrue(Game.logs("UniSDK").stream().noneMatch(m -> m.contains(sign) || m.contains("\"token\"")));

		// BTGameUser does nothing for these
		int before = com.unity3d.player.UnityPlayer.messages.size();
		shadowOf(main).clearNextStartedActivities();
		main.loginFacebook();
		main.logout();
		main.enterUserCenter();
		main.exitSDK();
		Game.settle();
		assertEquals(before, com.unity3d.player.UnityPlayer.messages.size());
		assertNull(Game.dialog());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void yhtRefusalShowsItsMessage() {
		main = Game.launch();
		// a login result whose token the SDK server never issued, as BTGameSDK hands it on
		UniSDK.getInstance().onLoginResult(new LoginResult(1, "nobody", "1001", "nobody", "",
				"{\"token\":\"forged\",\"username\":\"nobody\"}", "1.0.0", "1.0.0"));
		Game.settle();
		assertEquals("登入驗證失敗", Game.toast());
		assertTrue(Game.unity("OnMFPlatformLoginSuc").isEmpty());
	}
}
