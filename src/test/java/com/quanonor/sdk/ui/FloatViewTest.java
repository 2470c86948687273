/*
 * Checks the SDK's floating button on MainActivity after a login. The test draws the view into a
 * bitmap and takes the box of its non-transparent pixels as the place of the icon. Touches go
 * straight to the view. Time passes only on the main looper's clock through idle, each time
 * followed by Game.settle. The tests cover the button's place and the tap into the user center,
 * the metadata switch that keeps it away, dragging and edge snapping, the once-a-day card and
 * server prompts, and the recharge prompt after a paid order.
 */
package com.quanonor.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.utils.BTSPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatViewTest {

    /**
     * paidForTests is a static switch that paidOrderTurnsFloatIntoRechargePrompt sets, so it is
     * reset after every test to keep later tests unpaid.
     */
    @After
    public void unpaid() {
        StandInBillingService.resetForTests();
    }

    @Test
    public void floatShowsAfterLoginAndTapOpensUserCenter() {
        MainActivity main = Game.launch();
        Game.login(main);
        BTFloatView fv = Game.floatView(main);
        Rect r = drawn(fv);
        // The icon must lie in a square of mIconSize at the left edge, 120 px down. The width
        // check leaves up to 3 px for edges drawn fully transparent.
        assertTrue(r + "", new Rect(0, 120, fv.mIconSize, fv.mIconSize + 120).contains(r) && r.width() > fv.mIconSize - 4);
        tapAt(fv, r);
        assertEquals(BTUserCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // an icon taller than wide and smaller than the button is cut square from its middle
        Bitmap tall = Bitmap.createBitmap(fv.mIconSize / 2, fv.mIconSize - 10, Bitmap.Config.ARGB_8888);
        // An opaque fill gives every pixel a non-zero alpha, so pixels() sees the cut icon.
        tall.eraseColor(0xFF3366CC);
        fv.setBitmap(tall);
        assertFalse(drawn(fv).isEmpty());
    }

    @Test
    public void noFloatWhenMetaDataSaysSo() throws Exception {
        // The metadata is edited in the package manager's own package info, so the app reads it
        // when it decides on the float.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        meta.putBoolean("MJSDK_FLOAT_SHOW", false);
        MainActivity main = Game.launch();
        Game.login(main);
        // The value is set back once the login has run, so only this launch saw false.
        meta.putBoolean("MJSDK_FLOAT_SHOW", true);
        assertNull(Game.floatView(main));
    }

    @Test
    public void dragClampsReleaseSnapsToNearerEdgeKeepsPositionAndSleeps() {
        MainActivity main = Game.launch();
        Game.login(main);
        BTFloatView fv = Game.floatView(main);
        // The float view spans the screen, so its own width and height serve as the screen size sw
        // and sh.
        int w = fv.mIconSize, sw = fv.getWidth(), sh = fv.getHeight();
        Rect r = drawn(fv);
        touch(fv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // A move past the bottom-right corner is clamped, so the whole icon stays on screen with
        // its right and bottom at the edges.
        touch(fv, MotionEvent.ACTION_MOVE, sw + 100, sh + 100);
        r = drawn(fv);
        assertTrue(r + "", r.right > sw - 4 && r.bottom > sh - 4 && r.width() > w - 4 && r.height() > w - 4);
        // Released 40 px left of the middle, the icon goes to the nearer left edge (left below 3)
        // and keeps y 200.
        touch(fv, MotionEvent.ACTION_MOVE, sw / 2 - 40, 200);
        touch(fv, MotionEvent.ACTION_UP, sw / 2 - 40, 200);
        r = drawn(fv);
        assertTrue(r + "", r.left < 3 && r.width() > w - 4 && Math.abs(r.centerY() - 200) < 4);
        touch(fv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // Released 40 px right of the middle, it snaps to the right edge instead and keeps y 300.
        // That box is kept as right.
        touch(fv, MotionEvent.ACTION_MOVE, sw / 2 + 40, 300);
        touch(fv, MotionEvent.ACTION_UP, sw / 2 + 40, 300);
        Rect right = drawn(fv);
        assertTrue(right + "", right.right > sw - 4 && right.width() > w - 4 && Math.abs(right.centerY() - 300) < 4);
        // After 3 s with no touch the icon sleeps half off the right edge, so only about w/2 of
        // its width is drawn.
        idle(3000);
        r = drawn(fv);
        assertTrue("half off the edge " + r, r.left > sw - w / 2 - 3 && r.right > sw - 4 && r.width() < w / 2 + 2);
        // the next float starts where this one was left
        BTSDKApi.getInstance().showFloat(main);
        // The new float is checked against right, the box before it slept, not the half-hidden
        // one.
        idle(1000);
        assertEquals(right, drawn(Game.floatView(main)));
    }

    @Test
    public void cardAndServerPromptsComeOnceADay() {
        MainActivity main = Game.launch();
        Game.login(main);
        BTFloatView fv = Game.floatView(main);
        // Five minutes of looper time pass before each tap that should bring a prompt.
        idle(5 * 60000);
        tapAt(fv, drawn(fv));
        // The first tap of the day shows the card dialog, and the next tap shows the server
        // dialog.
        assertEquals("新手禮包", ((TextView) Game.view(main, "tvCardName")).getText().toString());
        Game.dialog().dismiss();
        idle(5 * 60000);
        tapAt(fv, drawn(fv));
        assertTrue(((TextView) Game.view(main, "tvServer")).getText().toString().startsWith("S1 桃園\t"));
        Game.dialog().dismiss();
        // a float of the same day stays plain
        BTSDKApi.getInstance().showFloat(main);
        idle(10 * 60000);
        tapAt(Game.floatView(main), drawn(Game.floatView(main)));
        // No dialog this time: the tap opens the user center instead.
        assertNull(Game.dialog());
        assertNotNull(shadowOf(main).getNextStartedActivity());
        // the next day (the card shown a day ago: the code's clock is the wall clock) it comes again
        BTSPUtils.putLong("MIJU_SHOW_CARD_TIME", BTSPUtils.getLong("MIJU_SHOW_CARD_TIME", 0) - 24 * 3600000L);
        BTSDKApi.getInstance().showFloat(main);
        idle(5 * 60000);
        tapAt(Game.floatView(main), drawn(Game.floatView(main)));
        assertEquals("新手禮包", ((TextView) Game.view(main, "tvCardName")).getText().toString());
    }

    @Test
    public void paidOrderTurnsFloatIntoRechargePrompt() {
        MainActivity main = Game.launch();
        Game.login(main);
        // With the switch on, the billing screen's result reports the order as paid.
        StandInBillingService.paidForTests = true;
        main.showPayUI("{\"productId\":\"7\",\"productName\":\"60\",\"sdkUserID\":\"u\",\"price\":1,\"buyNum\":1,\"coinNum\":60,\"serverId\":\"1\","
                + "\"serverName\":\"S1\",\"roleId\":\"r\",\"roleName\":\"n\",\"roleLevel\":1,\"vip\":\"0\",\"extension\":\"e\"}");
        Game.settle();
        // The buy screen was started for a result. Its answer is built from its intent and handed
        // back to MainActivity as the device would.
        ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
        android.app.Instrumentation.ActivityResult paid = StandInBillingService.storeScreenResult(buy.intent);
        shadowOf(main).receiveResult(buy.intent, paid.getResultCode(), paid.getResultData());
        Game.settle();
        // A dialog comes up after the payment and is closed, so the next tap reaches the float.
        Game.dialog().dismiss();
        idle(1000);
        BTFloatView fv = Game.floatView(main);
        tapAt(fv, drawn(fv));
        assertEquals("儲值返利: 單筆儲值返還10%元寶", ((TextView) Game.view(main, "sdkTvRechargeBack")).getText().toString());
    }

    /**
     * Advances the main looper's clock by ms, then lets Game.settle run whatever that made ready.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Game.settle();
    }

    /** The box of the pixels the float draws, once Picasso gave it its image. */
    private static Rect drawn(View v) {
        // Retries up to 40 times, 250 ms of looper time each (10 s in all), while nothing is drawn
        // yet.
        Rect r = pixels(v);
        for (int i = 0; i < 40 && r.isEmpty(); i++) {
            System.gc(); // it may run while the image loads, as on a device
            idle(250);
            r = pixels(v);
        }
        return r;
    }

    private static Rect pixels(View v) {
        // A bitmap the size of the view. Any pixel whose alpha (the top byte, >>> 24) is non-zero
        // is unioned into the box. An empty Rect takes the first pixel's box, and the result stays
        // empty when nothing is drawn.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        Rect r = new Rect();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if ((b.getPixel(x, y) >>> 24) != 0) {
                    r.union(new Rect(x, y, x + 1, y + 1));
                }
            }
        }
        return r;
    }

    private static void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta state; x and y are in the view's own
        // coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tapAt(View v, Rect r) {
        touch(v, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(v, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
        Game.settle();
    }
}
