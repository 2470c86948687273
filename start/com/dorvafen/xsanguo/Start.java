package com.dorvafen.xsanguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.dorvafen.sdcard.MFAssetsHelp;
import com.quanonor.sdk.ui.BTFloatView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: the app under Robolectric with the stand-in servers on this machine. It launches
 * GamePermissionActivity (permissions granted) -> MainActivity, then stands in for the Unity game
 * and the touch screen, one typed line at a time:
 *   login                          a call of MainActivity, XSanguoUtils or MFAssetsHelp by name
 *   showPayUI {"productId":"1",..}  with its argument; several arguments are split at '|'
 *   tap sdkBtnLogin                a tap on the view of that id name on the screen on top
 *   type sdkEtUsernameLogin me     typing into it
 *   item sdkListViewAcc1 0         a tap on a list's row
 *   float                          a tap on the SDK's float button
 *   back                           the back key
 *   answer ok id=1 idToken=t       the answer of the outside screen opened for a result (sign-in)
 *   answer cancel
 *   store                          the Play Store's answer to the buy screen (the stand-in's)
 *   wait 5                         lets seconds pass
 * After each line it prints what the game got (UnitySendMessage), the toast and the texts of the
 * dialog or screen on top.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class Start {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private ShadowActivity.IntentForResult waiting;
	private Activity waitingIn;
	private int toasts;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Game.port = 18790;
		screens.push(Game.launch());
		// the launcher's start of MainActivity, already followed by the launch
		while (shadowOf(screens.peek()).getNextStartedActivityForResult() != null) {
		}
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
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
			Game.settle();
			follow();
			show();
		}
		Game.server().stop();
	}

	private Object step(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		Activity top = screens.peek();
		switch (w[0]) {
		case "tap":
			View v = Game.view(top, w[1]);
			if (v == null) {
				throw new IllegalArgumentException("no view " + w[1]);
			}
			v.performClick();
			return null;
		case "type":
			Game.type(top, w[1], w.length > 2 ? w[2] : "");
			return null;
		case "item":
			AdapterView<?> list = (AdapterView<?>) Game.view(top, w[1]);
			int n = Integer.parseInt(w[2]);
			list.performItemClick(list.getChildAt(n), n, list.getItemIdAtPosition(n));
			return null;
		case "float":
			touchFloat(top.getWindow().getDecorView());
			return null;
		case "back":
			Dialog d = Game.dialog();
			if (d != null) {
				d.onBackPressed();
			} else {
				top.onBackPressed();
			}
			return null;
		case "answer":
			answer(line.split("\\s+"));
			return null;
		case "store":
			android.app.Instrumentation.ActivityResult r = StandInBillingService.storeScreenResult(waiting.intent);
			deliver(r.getResultCode(), r.getResultData());
			return null;
		case "wait":
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(w[1])));
			return null;
		default:
			return call(line);
		}
	}

	/** A public method of MainActivity, XSanguoUtils or MFAssetsHelp, with its arguments converted. */
	private Object call(String line) throws Exception {
		String[] w = line.split("\\s+", 2);
		String name = w[0].substring(w[0].indexOf('.') + 1);
		for (Class<?> c : new Class<?>[] { MainActivity.class, XSanguoUtils.class, MFAssetsHelp.class }) {
			for (Method m : c.getMethods()) {
				Class<?>[] types = m.getParameterTypes();
				if (!m.getName().equals(name) || (w[0].contains(".") && !w[0].startsWith(c.getSimpleName() + "."))) {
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
				Object target = Modifier.isStatic(m.getModifiers()) ? null : screensBottom();
				return m.invoke(target, args);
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

	private void deliver(int resultCode, Intent data) {
		if (waiting == null) {
			throw new IllegalStateException("no screen waits for an answer");
		}
		shadowOf(waitingIn).receiveResult(waiting.intent, resultCode, data);
		waiting = null;
	}

	/** Starts the app's own activities that were asked for, drops the finished ones, and tells of outside screens. */
	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 10; i++) {
			// the started activities with their request codes, -1 for a plain start
			ShadowActivity.IntentForResult forResult = shadowOf(screens.peek()).getNextStartedActivityForResult();
			Intent next = forResult != null ? forResult.intent : shadowOf(app).getNextStartedActivity();
			if (forResult != null) {
				shadowOf(app).getNextStartedActivity();
				forResult = forResult.requestCode >= 0 ? forResult : null;
			}
			if (next == null) {
				break;
			}
			Class<?> own = ownActivity(next);
			if (own != null) {
				screens.push((Activity) Robolectric.buildActivity((Class<Activity>) own, next).setup().get());
				Game.settle();
			} else {
				System.out.println("opens " + next + (forResult != null ? " for a result" : ""));
				if (forResult != null) {
					waiting = forResult;
					waitingIn = screens.peek();
				}
			}
		}
		while (screens.size() > 1 && screens.peek().isFinishing()) {
			screens.pop();
		}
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

	private void show() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog d = Game.dialog();
		Activity top = screens.peek();
		System.out.println(d != null ? "[dialog]" : "[" + top.getClass().getSimpleName() + "]");
		texts(d != null ? d.getWindow().getDecorView() : top.getWindow().getDecorView(), "  ");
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
			System.out.println(indent + "float button");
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

	private static BTFloatView findFloat(View v) {
		if (v instanceof BTFloatView) {
			return (BTFloatView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			BTFloatView found = findFloat(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger down and up on the middle of the float button's icon. */
	private static void touchFloat(View decor) throws ReflectiveOperationException {
		BTFloatView v = findFloat(decor);
		if (v == null) {
			throw new IllegalStateException("no float button");
		}
		Field icon = BTFloatView.class.getDeclaredField("mRect");
		icon.setAccessible(true);
		Rect r = (Rect) icon.get(v);
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
	}
}
