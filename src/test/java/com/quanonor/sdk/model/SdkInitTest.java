package com.quanonor.sdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;
import com.quanonor.sdk.R;
import com.quanonor.sdk.ui.BTNoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BT SDK's init at start (MainActivity -> UniSDK -> BTGameUser -> BTSDKApi.initSDK -> init/). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SdkInitTest {

	@After
	public void reset() {
		Game.server().noticeContent = "";
		Game.server().andsvscodeGoogle = "1";
	}

	@Test
	public void initKeepsTheDataAndOpensNoticeAndUpdateDialog() {
		BTSDKApi.getInstance().isInitOk = false; // as in a fresh process
		BTSDKModel.getInstance().setInitDataBean(null);
		Game.server().noticeContent = "今日維護";
		Game.server().andsvscodeGoogle = "2"; // newer than the app's versionCode 1
		MainActivity main = Game.launch();

		assertTrue(BTSDKApi.getInstance().isInitOk);
		assertEquals("rxsgz_yb_6480", BTSDKModel.getInstance().getInitDataBean().getProduct_arr().get(1).getSku_id());
		assertTrue(BTSDKModel.getInstance().isHasCard());
		assertEquals(2, BTSDKModel.getInstance().getServerList().size());
		assertEquals(BTNoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(Game.dialog().findViewById(R.id.btnToPayStore));
	}

	@Test
	public void initChecksAnswerThroughTheCallback() {
		MainActivity main = Game.launch();
		String[] answer = new String[1];
		BTSDKApi api = BTSDKApi.getInstance();
		api.initSDK(main, "1a", "45", "key", (ok, msg) -> answer[0] = ok + msg);
		assertEquals("false参数pid错误", answer[0]);
		api.initSDK(main, "1", "4.5", "key", (ok, msg) -> answer[0] = ok + msg);
		assertEquals("false参数gameid错误", answer[0]);
		api.initSDK(main, "1", "45", "", (ok, msg) -> answer[0] = ok + msg);
		assertEquals("false参数appkey错误", answer[0]);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		api.initSDK(main, "1", "45", "key", (ok, msg) -> answer[0] = ok + msg);
		assertEquals("false网络不可用", answer[0]);
	}
}
