package com.dorvafen.xsanguo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.unisdk.UniSDK;
import com.dorvafen.unisdk.permission.GamePermissionActivity;
import com.facebook.AccessToken;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.ui.BTFloatView;
import com.quanonor.sdk.ui.BTUserCenterActivity;
import com.quanonor.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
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

	/**
	 * GamePermissionActivity with its permissions granted, then the MainActivity it starts, with the
	 * SDK's singletons as in a new process: not initialised, nobody logged in, no pay flow yet.
	 */
	public static MainActivity launch() {
		BTSDKConstance.HTTP_URL = server().sdkUrl();
		BTSDKModel.getInstance().saveXHInfo(null);
		AccessToken.setCurrentAccessToken(null);
		set(UniSDK.getInstance(), "yhtUrl", "http://127.0.0.1:" + server.port() + "/yht");
		set(BTSDKApi.getInstance(), "isInitOk", false);
		set(BTSDKPayModel.getInstance(), "mActivity", null);
		UnityPlayer.messages.clear();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GamePermissionActivity launcher = Robolectric.buildActivity(GamePermissionActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		settle();
		return main;
	}

	/** Sets a private field of the app (it keeps its state in singletons). */
	public static void set(Object target, String name, Object value) {
		try {
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** MainActivity.login, then a new account registered by e-mail in the login dialog (the SDK logs it in); its name. */
	public static String login(MainActivity main) {
		String email = "p" + System.nanoTime() + "@mail.test";
		main.login();
		settle();
		tap(main, "sdkTvRegisterLogin");
		type(main, "sdkEtEmailReg", email);
		type(main, "sdkEtPasswordReg", "secret1");
		type(main, "sdkEtPasswordRegAgain", "secret1");
		tap(main, "sdkBtnRegister");
		return email;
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
			if (thread.isDaemon() || thread.getName().equals("main")) {
				continue;
			}
			// what the thread was started with: its first frame past Thread.run
			StackTraceElement[] frames = t.getValue();
			int i = frames.length - 1;
			while (i > 0 && frames[i].getClassName().equals(Thread.class.getName())) {
				i--;
			}
			if (i >= 0 && (frames[i].getClassName().startsWith("com.dorvafen.") || frames[i].getClassName().startsWith("com.quanonor.sdk."))) {
				return true;
			}
		}
		return false;
	}

	/** The user center as the float's tap starts it; the screens started before are forgotten. */
	public static ActivityController<BTUserCenterActivity> userCenter() {
		forgetStarted();
		return Robolectric.buildActivity(BTUserCenterActivity.class).setup();
	}

	/** Forgets the screens started so far. */
	public static void forgetStarted() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The dialog on top, if one shows. */
	public static Dialog dialog() {
		return dialog(null);
	}

	/** The dialog shown last over that screen (over any when null; a screen opened over it hides the dialogs below), or null. */
	public static Dialog dialog(Activity over) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && (over == null || owner == over)) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** The view of that id name (the app's, else Android's) in the dialog on top, else in the activity. */
	public static View view(Activity activity, String idName) {
		int id = id(activity, idName);
		Dialog d = dialog();
		View v = d == null ? null : d.findViewById(id);
		return v != null ? v : activity.findViewById(id);
	}

	/** The id of that name: the app's, else Android's. */
	public static int id(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		return id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android");
	}

	/** A tap on a sign-in button of the login dialog, and the answer of the sign-in screen it opens. */
	public static IntentForResult signIn(Activity activity, String idName, int resultCode, Intent result) {
		tap(activity, idName);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, resultCode, result);
		settle();
		return started;
	}

	public static boolean shown(Activity activity, String idName) {
		return view(activity, idName).isShown();
	}

	/** The SDK's float button over the activity's content, or null. */
	public static BTFloatView floatView(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View v = content.getChildAt(content.getChildCount() - 1);
		return v instanceof BTFloatView ? (BTFloatView) v : null;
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

	/** What the app logged under that tag. */
	public static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
			out.add(i.msg);
		}
		return out;
	}

	public static int count(List<String> lines, String prefix) {
		int n = 0;
		for (String l : lines) {
			n += l.startsWith(prefix) ? 1 : 0;
		}
		return n;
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
