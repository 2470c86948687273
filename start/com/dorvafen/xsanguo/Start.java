package com.dorvafen.xsanguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.StandInBillingService;
import com.dorvafen.sdcard.MFAssetsHelp;
import com.quanonor.sdk.ui.BTFloatView;
import com.quanonor.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The start: the app under Robolectric with the stand-in servers on this machine. It launches
 * GamePermissionActivity (permissions granted) -> MainActivity, then stands in for the Unity game,
 * the touch screen and the device, one typed line at a time:
 *   login                          a call of MainActivity, XSanguoUtils or MFAssetsHelp by name
 *   showPayUI {"productId":"1",..}  with its argument; several arguments are split at '|'
 *   plugin.cancelNotification 7    a call on the object the last getPlugin returned
 *   tap sdkBtnLogin                a tap on the view of that id name (the app's, else Android's) shown on top
 *   tap sdkTvXHAction 1            on the n-th view of that id (rows of a list count from 0)
 *   type sdkEtUsernameLogin me     typing into it
 *   item sdkListViewAcc1 0         a tap on a list's row
 *   float                          a tap on the SDK's float button
 *   drag 300 200                   the float button dragged by dx dy
 *   back                           the back key
 *   answer ok id=1 idToken=t       the answer of the outside screen opened for a result (sign-in)
 *   answer cancel
 *   store                          the Play Store's answer to the buy screen (the stand-in's)
 *   wait 5                         lets seconds pass (really: the wall clock, the looper, the alarms)
 *   server newAccountXhCount 2     a setting of the stand-in server (one of its public fields); typed
 *                                  before any other line, it is set before the app starts
 * After each line it prints what the game got (UnitySendMessage), the toast, the clipboard and the
 * notifications when they change, and the texts of the dialog or screen on top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, shadows = Start.MachineStatFs.class)
public class Start {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private final LinkedList<ShadowActivity.IntentForResult> started = new LinkedList<ShadowActivity.IntentForResult>();
	private final Set<Notification> posted = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
	private Instrumentation system;
	private ShadowActivity.IntentForResult waiting;
	private Activity waitingIn;
	private Object plugin;
	private int toasts;
	private String clip;

	public static void main(String[] args) throws Exception {
		if (System.getenv("EXTERNAL_STORAGE") == null) {
			// a JVM of its own, with the storage variables of a device's environment (the pom's device.* settings)
			StringBuilder classpath = new StringBuilder();
			for (URL url : ((URLClassLoader) Start.class.getClassLoader()).getURLs()) {
				classpath.append(new File(url.toURI())).append(File.pathSeparator);
			}
			ProcessBuilder jvm = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Drobolectric.usePreinstrumentedJars=false",
					"-cp", classpath.toString(), Start.class.getName()).inheritIO();
			jvm.environment().put("EXTERNAL_STORAGE", System.getProperty("device.external.storage"));
			jvm.environment().put("SECONDARY_STORAGE", System.getProperty("device.secondary.storage"));
			System.exit(jvm.start().waitFor());
		}
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Game.port = 18790;
		system = InstrumentationRegistry.getInstrumentation();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line = next(in);
		// the server settings typed first are set before the app starts: it asks init/ and gameinfo/ while it starts
		for (; line != null && line.startsWith("server "); line = next(in)) {
			perform(line);
		}
		screens.push(Game.launch());
		// the launcher's start of MainActivity, the first started, already followed by the launch
		nextStarted();
		follow();
		show();
		for (; line != null; line = next(in)) {
			perform(line);
			Game.settle();
			follow();
			show();
		}
		Game.server().stop();
	}

	/** The next typed line that is not empty or a comment, trimmed; null at the end of the input. */
	private static String next(BufferedReader in) throws Exception {
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#")) {
				return line;
			}
		}
		return null;
	}

	private void perform(String line) {
		System.out.println("> " + line);
		try {
			Object answer = step(line);
			if (answer != null) {
				System.out.println("returns " + answer);
			}
		} catch (Exception e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			System.out.println("error: " + cause);
		}
	}

	private Object step(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		Activity top = screens.peek();
		switch (w[0]) {
		case "tap":
			tap(find(top, w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0));
			return null;
		case "type":
			((TextView) find(top, w[1], 0)).setText(w.length > 2 ? w[2] : "");
			return null;
		case "item":
			AdapterView<?> list = (AdapterView<?>) find(top, w[1], 0);
			int n = Integer.parseInt(w[2]);
			list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
			return null;
		case "float":
			touchFloat(top, 0, 0);
			return null;
		case "drag":
			touchFloat(top, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			return null;
		case "back":
			// the key as a device sends it, down and up, to the window on top
			Dialog d = Game.dialog(top);
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (d != null) {
					d.dispatchKeyEvent(key);
				} else {
					top.dispatchKeyEvent(key);
				}
			}
			return null;
		case "answer":
			answer(line.split("\\s+"));
			return null;
		case "store":
			Instrumentation.ActivityResult r = StandInBillingService.storeScreenResult(waiting.intent);
			deliver(r.getResultCode(), r.getResultData());
			return null;
		case "server":
			// a setting of the stand-in server: one of its public fields
			Field setting = StandInServer.class.getField(w[1]);
			setting.set(Game.server(), convert(w.length > 2 ? w[2] : "", setting.getType()));
			return null;
		case "wait":
			pass(Long.parseLong(w[1]) * 1000);
			return null;
		default:
			return call(line);
		}
	}

	/** The n-th view shown (in the order of the view tree) with that id name (the app's, else Android's) in the window on top. */
	private static View find(Activity top, String idName, int n) {
		List<View> found = new ArrayList<View>();
		views(window(top), Game.id(top, idName), found);
		if (n >= found.size()) {
			throw new IllegalArgumentException("no view " + idName + (n > 0 ? " " + n : ""));
		}
		return found.get(n);
	}

	private static void views(View v, int id, List<View> found) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), id, found);
		}
	}

	/** The window on top: the dialog that shows over the screen on top, else that screen. */
	private static View window(Activity top) {
		Dialog d = Game.dialog(top);
		return d != null ? d.getWindow().getDecorView() : top.getWindow().getDecorView();
	}

	/** A finger on the view: its click, or the choice of its row when it is a list's row that takes no click itself. */
	private static void tap(View v) {
		if (!v.isClickable() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
	}

	/** A public method of MainActivity, XSanguoUtils, MFAssetsHelp or the last plugin, with its arguments converted. */
	private Object call(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		int dot = w[0].indexOf('.');
		String owner = dot < 0 ? null : w[0].substring(0, dot);
		String name = w[0].substring(dot + 1);
		Object target = "plugin".equals(owner) ? plugin : null;
		Class<?>[] classes = target != null ? new Class<?>[] { target.getClass() }
				: new Class<?>[] { MainActivity.class, XSanguoUtils.class, MFAssetsHelp.class };
		for (Class<?> c : classes) {
			if (target == null && owner != null && !owner.equals(c.getSimpleName())) {
				continue;
			}
			for (Method m : c.getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (!m.getName().equals(name)) {
					continue;
				}
				String[] given = types.length == 0 ? new String[0] : (w.length > 1 ? w[1] : "").split("\\|", types.length);
				if (given.length != types.length) {
					continue;
				}
				Object[] args = new Object[types.length];
				for (int i = 0; i < args.length; i++) {
					args[i] = convert(given[i].trim(), types[i]);
				}
				Object answer = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target != null ? target : screensBottom(), args);
				if (name.equals("getPlugin")) {
					plugin = answer;
				}
				return answer;
			}
		}
		throw new IllegalArgumentException("no call " + w[0]);
	}

	private Object convert(String s, Class<?> type) {
		if (s.equals("null")) {
			return null;
		} else if (type == int.class || type == Integer.class) {
			return Integer.parseInt(s);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(s);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(s);
		} else if (Activity.class.isAssignableFrom(type) || type == android.content.Context.class) {
			return screensBottom();
		}
		return s;
	}

	private MainActivity screensBottom() {
		return (MainActivity) screens.peekLast();
	}

	/** The answer to the screen opened for a result: "ok" with extras key=value, or "cancel". */
	private void answer(String[] w) {
		Intent data = new Intent();
		for (int i = 2; i < w.length; i++) {
			String[] kv = w[i].split("=", 2);
			data.putExtra(kv[0], kv[1]);
		}
		deliver("ok".equals(w[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/** The outside screen answers and is gone: the one that asked gets the result, then resumes. */
	private void deliver(int resultCode, Intent data) {
		if (waiting == null) {
			throw new IllegalStateException("no screen waits for an answer");
		}
		shadowOf(waitingIn).receiveResult(waiting.intent, resultCode, data);
		system.callActivityOnResume(waitingIn);
		waiting = null;
	}

	/**
	 * Starts the app's own activities that were asked for and closes the finished ones, with the
	 * lifecycle of the screen below as on a device, and tells of outside screens.
	 */
	private void follow() {
		for (int i = 0; i < 10; i++) {
			ShadowActivity.IntentForResult next = nextStarted();
			if (next == null) {
				break;
			}
			Class<?> own = ownActivity(next.intent);
			Activity below = screens.peek();
			if (own != null) {
				// the one below pauses, the new screen comes up over it, and the one below stops
				system.callActivityOnPause(below);
				screens.push((Activity) Robolectric.buildActivity((Class<Activity>) own, next.intent).setup().get());
				system.callActivityOnStop(below);
			} else {
				System.out.println("opens " + next.intent + (next.requestCode >= 0 ? " for a result" : ""));
				if (next.requestCode >= 0) {
					// another app's screen over this one until it answers
					waiting = next;
					waitingIn = below;
					system.callActivityOnPause(below);
				}
			}
			Game.settle();
		}
		while (screens.size() > 1 && screens.peek().isFinishing()) {
			// the one below resumes before the finished one is destroyed
			Activity done = screens.pop();
			Activity below = screens.peek();
			system.callActivityOnPause(done);
			system.callActivityOnRestart(below);
			system.callActivityOnStart(below);
			system.callActivityOnResume(below);
			system.callActivityOnStop(done);
			system.callActivityOnDestroy(done);
			Game.settle();
		}
	}

	/** The next of the started activities with their request codes (-1 for a plain start), the first started first. */
	private ShadowActivity.IntentForResult nextStarted() {
		// Robolectric hands them out the last started first
		int after = started.size();
		for (ShadowActivity.IntentForResult next; (next = shadowOf(screens.peek()).getNextStartedActivityForResult()) != null;) {
			started.add(after, next);
		}
		return started.poll();
	}

	private Class<?> ownActivity(Intent intent) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Time passes as on a device: really, with the looper's clock along, and the alarms that fall due go off. */
	private void pass(long ms) throws InterruptedException {
		long start = System.currentTimeMillis();
		AlarmManager alarms = screensBottom().getSystemService(AlarmManager.class);
		for (long done = 0; done < ms;) {
			Thread.sleep(Math.min(100, ms - done));
			long now = Math.min(System.currentTimeMillis() - start, ms);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
			done = now;
			for (ScheduledAlarm a : new ArrayList<ScheduledAlarm>(shadowOf(alarms).getScheduledAlarms())) {
				if (a.getTriggerAtMs() <= System.currentTimeMillis()) {
					shadowOf(alarms).fireAlarm(a);
				}
			}
		}
	}

	private void show() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		ClipData primary = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip();
		String now = primary == null ? null : String.valueOf(primary.getItemAt(0).getText());
		if (!Objects.equals(now, clip)) {
			clip = now;
			System.out.println("clipboard: " + now);
		}
		for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
			if (posted.add(n)) {
				System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		Activity top = screens.peek();
		System.out.println(Game.dialog(top) != null ? "[dialog]" : "[" + top.getClass().getSimpleName() + "]");
		texts(window(top), "  ");
	}

	private void texts(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		String id = v.getId() > 0 ? name(v) : null;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
				text = "(" + t.getHint() + ")";
			}
			if (!text.isEmpty() || id != null) {
				System.out.println(indent + (id != null ? id + ": " : "") + text.replace("\n", " / "));
			}
		} else if (v instanceof BTFloatView) {
			System.out.println(indent + "float button at " + icon((BTFloatView) v).toShortString());
		} else if (id != null && v.isClickable()) {
			System.out.println(indent + id);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), indent);
			}
		}
	}

	private String name(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** Where the float button's icon is on the screen. */
	private static Rect icon(BTFloatView v) {
		try {
			Field icon = BTFloatView.class.getDeclaredField("mRect");
			icon.setAccessible(true);
			return (Rect) icon.get(v);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger down on the middle of the float button's icon, moved by dx dy in a few steps, and up. */
	private static void touchFloat(Activity top, int dx, int dy) {
		BTFloatView v = Game.floatView(top);
		if (v == null) {
			throw new IllegalStateException("no float button");
		}
		Rect r = icon(v);
		float x = r.exactCenterX();
		float y = r.exactCenterY();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4 && (dx != 0 || dy != 0); i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** StatFs as a device answers it: this machine's real figures for the path (File's total and usable space). */
	@Implements(StatFs.class)
	public static class MachineStatFs {
		private static final int BLOCK = 4096;
		private File dir;

		@Implementation
		protected void __constructor__(String path) {
			restat(path);
		}

		@Implementation
		protected void restat(String path) {
			dir = onMachine(path);
			if (!dir.exists()) {
				throw new IllegalArgumentException("Invalid path: " + path);
			}
		}

		/**
		 * Where a device's own directory lies here: its data partition (/data, whose page size SQLite
		 * asks on each open) is the one of the app's data, its external storage Robolectric's.
		 */
		private static File onMachine(String path) {
			String[][] device = { { Environment.getDataDirectory().getPath(), RuntimeEnvironment.getApplication().getDataDir().getParent() },
					{ System.getenv("EXTERNAL_STORAGE"), Environment.getExternalStorageDirectory().getPath() } };
			for (String[] d : device) {
				if (path.equals(d[0]) || path.startsWith(d[0] + "/")) {
					return new File(d[1] + path.substring(d[0].length()));
				}
			}
			return new File(path);
		}

		@Implementation
		protected int getBlockSize() {
			return BLOCK;
		}

		@Implementation
		protected long getBlockSizeLong() {
			return BLOCK;
		}

		@Implementation
		protected int getAvailableBlocks() {
			return (int) getAvailableBlocksLong();
		}

		@Implementation
		protected long getAvailableBlocksLong() {
			return dir.getUsableSpace() / BLOCK;
		}

		@Implementation
		protected long getBlockCountLong() {
			return dir.getTotalSpace() / BLOCK;
		}
	}
}
