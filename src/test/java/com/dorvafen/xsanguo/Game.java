package com.dorvafen.xsanguo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.permission.GamePermissionActivity;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the app the way its user does, for the tests and the start: the stand-in server on the
 * port of the SDK settings, the launcher with its permissions granted, then MainActivity; the
 * main looper runs until the server and the SDK have answered.
 */
public class Game {
	/** The port of the yht url in the SDK settings; the tests take a free one and point the settings at it. */
	public static int port = 0;
	private static StandInServer server;

	public static StandInServer server() {
		if (server == null) {
			server = StandInServer.start(port);
		}
		return server;
	}

	/** GamePermissionActivity with its permissions granted, then the MainActivity it starts. */
	public static MainActivity launch() {
		BTSDKConstance.HTTP_URL = server().sdkUrl();
		try {
			Field yhtUrl = UniSDK.class.getDeclaredField("yhtUrl");
			yhtUrl.setAccessible(true);
			yhtUrl.set(UniSDK.getInstance(), "http://127.0.0.1:" + server.port() + "/yht");
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		UnityPlayer.messages.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GamePermissionActivity launcher = Robolectric.buildActivity(GamePermissionActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		return main;
	}

	/** MainActivity.login, then a new account registered by e-mail in the login dialog; the SDK logs it in. */
	public static void register(MainActivity main, String email) {
		main.login();
		settle();
		tap(main, "sdkTvRegisterLogin");
		type(main, "sdkEtEmailReg", email);
		type(main, "sdkEtPasswordReg", "secret1");
		type(main, "sdkEtPasswordRegAgain", "secret1");
		tap(main, "sdkBtnRegister");
	}

	/**
	 * Runs the main looper until the app's requests in flight have been answered and the looper
	 * has been quiet for a moment (the server answers on other threads).
	 */
	public static void settle() {
		Looper looper = Looper.getMainLooper();
		int quiet = 0;
		for (int i = 0; i < 800 && quiet < 8; i++) {
			boolean idle = !requestsInFlight() && shadowOf(looper).isIdle();
			shadowOf(looper).idle();
			quiet = idle ? quiet + 1 : 0;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Whether a thread the app started is at work (a request on its way, its answer on the way back)
	 * or OkHttp runs one of its calls. The daemon domain probe of BTSDKNetWorkUtils runs apart.
	 */
	private static boolean requestsInFlight() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread thread = t.getKey();
			if (thread.getName().startsWith("OkHttp http")) {
				return true;
			}
			// the app's threads are plain new Threads
			if (thread.isDaemon() || !thread.getName().startsWith("Thread-")) {
				continue;
			}
			for (StackTraceElement frame : t.getValue()) {
				if (frame.getClassName().startsWith("com.dorvafen.") || frame.getClassName().startsWith("com.quanonor.sdk.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The dialog on top, if one shows. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The view of that id name (the app's, else Android's) in the dialog on top, else in the activity. */
	public static View view(Activity activity, String idName) {
		return view(activity, idName, 0);
	}

	/** The n-th view of that id name, in the order of the view tree (rows of a list). */
	public static View view(Activity activity, String idName, int n) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		if (id == 0) {
			id = activity.getResources().getIdentifier(idName, "id", "android");
		}
		List<View> found = new ArrayList<View>();
		Dialog d = dialog();
		if (d != null) {
			find(d.getWindow().getDecorView(), id, found);
		}
		if (found.isEmpty()) {
			find(activity.getWindow().getDecorView(), id, found);
		}
		return n < found.size() ? found.get(n) : null;
	}

	private static void find(View v, int id, List<View> found) {
		if (v.getId() == id) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			find(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	public static void tap(Activity activity, String idName) {
		view(activity, idName).performClick();
		settle();
	}

	public static void type(Activity activity, String idName, String text) {
		((TextView) view(activity, idName)).setText(text);
	}

	public static String text(Activity activity, String idName) {
		return ((TextView) view(activity, idName)).getText().toString();
	}

	/** The text on the clipboard. */
	public static String clip(Context context) {
		return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The text of the toast shown last, or null. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ShadowToast.getTextOfLatestToast();
	}

	/** The messages the game got for one Unity method. */
	public static List<String> unity(String method) {
		List<String> found = new ArrayList<String>();
		for (String[] m : UnityPlayer.messages) {
			if (m[1].equals(method)) {
				found.add(m[2]);
			}
		}
		return found;
	}
}
