/*
 * Tests the game-facing calls of XSanguoUtils, ResourceHelper, MainActivity and the UniSDK plugin
 * wrappers, mostly on an app started by Game.launch. The tests share static state: the default
 * HTTPS socket factory, which trustCA replaces, and PluginWrapper's private plugin list, which one
 * test extends with Recorder entries. restore runs after each test to put back the platform
 * factory, remove every Recorder entry and reinitialise the four wrappers. Recorder implements all
 * four plugin interfaces and writes each call as a string, so the forwarded arguments can be
 * compared in one list.
 */
package com.dorvafen.xsanguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;

import com.dorvafen.unisdk.ActivityCallbackAdapter;
import com.dorvafen.unisdk.IImage;
import com.dorvafen.unisdk.IPush;
import com.dorvafen.unisdk.IShare;
import com.dorvafen.unisdk.IUpdate;
import com.dorvafen.unisdk.PluginInfo;
import com.dorvafen.unisdk.PluginWrapper;
import com.dorvafen.unisdk.ShareParams;
import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.plugin.UniImage;
import com.dorvafen.unisdk.plugin.UniPush;
import com.dorvafen.unisdk.plugin.UniShare;
import com.dorvafen.unisdk.plugin.UniUpdate;
import com.fennebex.xsanguo.R;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GameCallsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Taken when the test instance is built, before the test body, so restore can undo trustCA's
	 * replacement of the default factory.
	 */
	private final SSLSocketFactory platformFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

	@After
	public void restore() throws Exception {
		HttpsURLConnection.setDefaultSSLSocketFactory(platformFactory);
		// The list from plugins is PluginWrapper's own, so removing Recorder entries here
		// unregisters them for later tests.
		plugins().removeIf(p -> p.getPlugin() instanceof Recorder);
		initPlugins();
	}

	/**
	 * Each wrapper binds to its plugin when init runs, so init must follow any change to the
	 * plugin list; the last test sees Recorder only after calling it.
	 */
	private static void initPlugins() {
		UniShare.init();
		UniPush.getInstance().init();
		UniUpdate.getInstance().init();
		UniImage.getInstance().init();
	}

	@Test
	public void xsanguoUtilsCalls() throws Exception {
		MainActivity main = Game.launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 total, 50 free and 25 available blocks; availableSd must be 25 times the block size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 50, 25);
		JSONObject config = new JSONObject(XSanguoUtils.GetConfigData());
		assertEquals("UA-000000-1", config.getString("default_track_id"));
		assertTrue(config.getBoolean("MJSDK_FLOAT_SHOW"));
		assertEquals("1.0.0", config.getString("Version"));
		assertFalse(config.getBoolean("hascopy"));
		assertEquals(25L * ShadowStatFs.BLOCK_SIZE, config.getLong("availableSd"));
		// commit writes at once, so the next GetConfigData reports copy true as hascopy.
		main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("copy", true).commit();
		// With storage removed, availableSd drops to 0 even though the StatFs figures are still
		// registered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		config = new JSONObject(XSanguoUtils.GetConfigData());
		assertTrue(config.getBoolean("hascopy"));
		assertEquals(0, config.getLong("availableSd"));
		assertEquals("1001", XSanguoUtils.GetSdkChannelId());

		XSanguoUtils.copyToClipBoard("Liu Bei");
		assertEquals("Liu Bei", Game.clip(main));
		// GetSystemKeyboard returns the default input method setting as stored.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
		assertEquals("com.android.inputmethod.latin/.LatinIME", XSanguoUtils.GetSystemKeyboard());
		// signed with the test CA (HostApplication): the MD5 of its DER encoding (openssl x509 -outform DER | md5sum)
		assertEquals("69dc679f26d2251464fd1f090d0c3296", XSanguoUtils.getApkMD5());

		File dir = tmp.getRoot();
		XSanguoUtils.copyAssetFile(dir.getPath(), "uni_plugin_config.xml", "Loader");
		XSanguoUtils.copyAssetFile(dir.getPath(), "missing.bin", "Loader");
		// settle runs the main looper until the app's own threads finish, so both copies and their
		// Unity messages are done before the checks.
		Game.settle();
		byte[] asset = XSanguoUtils.getAssetData("uni_plugin_config.xml");
		assertArrayEquals(asset, Files.readAllBytes(new File(dir, "uni_plugin_config.xml").toPath()));
		// The found asset reports its byte count to OnCopyBytes and its name to FileExported; the
		// missing one reports only its name to OnError.
		assertEquals(Arrays.asList(String.valueOf(asset.length)), Game.unity("OnCopyBytes"));
		assertEquals(Arrays.asList("uni_plugin_config.xml"), Game.unity("FileExported"));
		assertEquals(Arrays.asList("missing.bin"), Game.unity("OnError"));
		// Each message is a target, method and text triple; the target is the name passed as the
		// third argument.
		assertEquals("Loader", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[0]);
		// A missing asset gives null, not an empty array.
		assertNull(XSanguoUtils.getAssetData("missing.bin"));
	}

	@Test
	public void resourceHelperReadsTheAppsR() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(R.string.login_wait, ResourceHelper.getIdentifier(app, "R.string.login_wait"));
		assertEquals(R.string.login_wait, ResourceHelper.getResource(app, "R.string.login_wait"));
		// Names need the R. prefix. Without it, with null, or with an unknown field the id is 0,
		// and an unknown styleable gives an empty array.
		assertEquals(0, ResourceHelper.getIdentifier(app, "string.login_wait"));
		assertEquals(0, ResourceHelper.getIdentifier(app, null));
		assertEquals(0, ResourceHelper.getResource(app, "R.string.no_such"));
		assertEquals(0, ResourceHelper.getResouceArray(app, "R.styleable.no_such").length);
	}

	@Test
	public void infoCallsAndTrustedCertificates() throws Exception {
		MainActivity main = Game.launch();
		assertEquals(45, main.getAppId());
		assertEquals(1001, main.getChannel());
		assertEquals("btgame", main.getChannelName());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
		// getMacAddr reads the MAC from the WifiManager connection info set here.
		shadowOf(main.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		assertEquals("0a:1b:2c:3d:4e:5f", main.getMacAddr());
		JSONObject debug = new JSONObject(main.getDebugInfo());
		assertTrue(debug.getLong("totalMemory") > 0);
		assertTrue(debug.getLong("usedMemory") > 0 && debug.getLong("usedMemory") < debug.getLong("totalMemory"));
		assertTrue(debug.has("currAppMemory"));

		// A null directory leaves the platform factory in place, the same object.
		main.trustCA(null);
		assertSame(platformFactory, HttpsURLConnection.getDefaultSSLSocketFactory());
		// an asset directory that isn't there lists empty: the platform's checking alone, in a new factory
		main.trustCA("no_such_dir");
		assertNotSame(platformFactory, HttpsURLConnection.getDefaultSSLSocketFactory());

		// a server certificate signed by the test CA: refused until the CA is added
		X509Certificate[] chain = { HostApplication.cert("server.crt") };
		// A new manager refuses the chain signed by the test CA. The CA is then added and the
		// manager reloaded, in that order. After that the same chain passes and the CA is listed
		// among the accepted issuers.
		CustomX509TrustManager tm = new CustomX509TrustManager();
		try {
			tm.checkServerTrusted(chain, "ECDHE_ECDSA");
			fail("trusted without the CA");
		} catch (CertificateException expected) {
		}
		tm.addCertificate("ca.crt", getClass().getResourceAsStream("ca.crt"));
		tm.reloadTrustManager();
		tm.checkServerTrusted(chain, "ECDHE_ECDSA");
		assertTrue(Arrays.asList(tm.getAcceptedIssuers()).contains(HostApplication.cert("ca.crt")));
	}

	@Test
	public void submitExtraDataReachesTheUserPlugin() {
		MainActivity main = Game.launch();
		// The role JSON is left unclosed so the second call can drop serverName before closing it.
		String role = "{\"dataType\":3,\"roleID\":\"r7\",\"roleName\":\"Liu Bei\",\"roleLevel\":\"12\",\"serverID\":2,"
				+ "\"serverName\":\"S2\",\"roleCreateTime\":\"1700000000\",\"roleLevelUpTime\":\"1700000100\"";
		main.submitExtraData(role + "}");
		main.submitExtraData(role.replace(",\"serverName\":\"S2\"", "") + "}");
		Game.settle();
		List<String> logged = Game.logs("UniSDK");
		// Two calls but one end log: only the full record, with serverName, runs through to the
		// end.
		assertEquals(1, logged.stream().filter(m -> m.equals("submitExtraData end...")).count());
		assertTrue(logged.contains(role + "}"));
	}

	@Test
	public void lifecycleIsHandedOnToUniSdk() throws Exception {
		MainActivity main = Game.launch();
		// The SDK's own callback is saved by reflection and put back in finally, so later tests
		// are not left with this recording adapter.
		Field callback = UniSDK.class.getDeclaredField("activityCallback");
		callback.setAccessible(true);
		Object sdkCallback = callback.get(UniSDK.getInstance());
		final List<String> calls = new ArrayList<String>();
		UniSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			public void onPause() { calls.add("pause"); }
			public void onResume() { calls.add("resume"); }
			public void onRestart() { calls.add("restart"); }
			public void onDestroy() { calls.add("destroy"); }
			public void onNewIntent(Intent intent) { calls.add("newIntent " + intent.getAction()); }
			public void onBackPressed() { calls.add("back"); }
		});
		try {
			Instrumentation system = InstrumentationRegistry.getInstrumentation();
			system.callActivityOnNewIntent(main, new Intent("push.open"));
			system.callActivityOnPause(main);
			system.callActivityOnStop(main);
			system.callActivityOnRestart(main);
			system.callActivityOnStart(main);
			system.callActivityOnResume(main);
			main.onBackPressed();
			system.callActivityOnPause(main);
			system.callActivityOnStop(main);
			system.callActivityOnDestroy(main);
		} finally {
			callback.set(UniSDK.getInstance(), sdkCallback);
		}
		// The adapter overrides neither onStop nor onStart, so those calls record nothing and ten
		// calls leave seven entries.
		assertEquals(Arrays.asList("newIntent push.open", "pause", "restart", "resume", "back", "pause", "destroy"), calls);
	}

	@Test
	public void pluginsTheChannelDoesNotShipUntilOneIsConfigured() throws Exception {
		MainActivity main = Game.launch();
		// With no share, push, update or image plugin, the checks return false and the other calls
		// only log; three of the lines start with the push-not-inited text.
		assertFalse(main.supportShare(null));
		assertFalse(main.CheckAppUpdate());
		main.startPush("player7");
		main.scheduleNotification("{}");
		UniImage.getInstance().uploadImage("/tmp/a.png");
		assertEquals(3, Game.count(Game.logs("UniSDK"), "The push plugin is not inited"));

		Recorder plugin = new Recorder();
		// One Recorder is registered under each of these four type codes, so it serves all four
		// wrappers.
		for (int type : new int[] { 4, 5, 6, 11 }) {
			PluginInfo info = new PluginInfo();
			info.setType(type);
			info.setClassName(Recorder.class.getName());
			info.setPlugin(plugin);
			plugins().add(info);
		}
		initPlugins();
		assertTrue(main.supportShare(""));
		assertTrue(main.supportShare("facebook"));
		// An empty platform counts as supported, facebook is in Recorder's list, and line is not.
		assertFalse(main.supportShare("line"));
		main.share("{\"title\":\"Join\",\"content\":\"Come\",\"url\":\"http://x\"}");
		main.shareTo("facebook", "{\"title\":\"Win\",\"content\":\"Won\"}");
		// A share with a title but no content reaches no plugin: the expected list has no entry
		// for it.
		main.share("{\"title\":\"no content\"}");
		// startPush with an alias calls addAlias before startPush, as the expected order shows.
		main.startPush("player7");
		main.scheduleNotification("{}");
		assertTrue(main.CheckAppUpdate());
		// The expected record shows this reaching the plugin as ratio 2, quality 80, compress 80
		// and original true.
		UniImage.getInstance().takePhoto(2, 80, 1f);
		Game.settle();
		assertEquals(Arrays.asList("share {\"title\":\"Join\",\"content\":\"Come\",\"url\":\"http://x\"}",
				"shareTo facebook {\"title\":\"Win\",\"content\":\"Won\"}", "addAlias player7", "startPush",
				"scheduleNotification {}", "update", "takePhoto 2 80 80 true"), plugin.calls);
	}

	@SuppressWarnings("unchecked")
	private static List<PluginInfo> plugins() throws Exception {
		Field f = PluginWrapper.class.getDeclaredField("plugins");
		f.setAccessible(true);
		// Returns the live list, not a copy, so additions and removals change PluginWrapper
		// itself.
		return (List<PluginInfo>) f.get(PluginWrapper.getInstance());
	}

	/** A share, push, update and image plugin that records what it is asked. */
	private static class Recorder implements IShare, IPush, IUpdate, IImage {
		final List<String> calls = new ArrayList<String>();
		public String[] supportPlatforms() { return new String[] { "facebook" }; }
		public void share(ShareParams p) { calls.add("share " + new Gson().toJson(p)); }
		/**
		 * Gson leaves out null fields, so a ShareParams without url serialises back to the input
		 * JSON.
		 */
		public void shareTo(String platform, ShareParams p) { calls.add("shareTo " + platform + " " + new Gson().toJson(p)); }
		public void addAlias(String alias) { calls.add("addAlias " + alias); }
		public void startPush() { calls.add("startPush"); }
		public void scheduleNotification(String content) { calls.add("scheduleNotification " + content); }
		/**
		 * Returns true, which CheckAppUpdate passes on.
		 */
		public boolean update() { calls.add("update"); return true; }
		public void takePhoto(int ratio, int quality, int compress, boolean original) { calls.add("takePhoto " + ratio + " " + quality + " " + compress + " " + original); }
		public void downloadImage(String encoded) { }
		public void uploadImage(String path) { }
	}
}
