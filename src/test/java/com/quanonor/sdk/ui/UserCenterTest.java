/*
 * Checks the SDK's user center and notice screens against settings of the server object from Game.
 * Each test changes some of its fields before launching and logging in. The After method puts
 * those fields back. Screens are built as ActivityControllers. Views are reached by id name
 * through Game's helpers, and the tests read the started intents, clipboard and toast. The tests
 * cover an account login, the flags that hide rows, a login whose password is made for it and can
 * be copied, and the notice screen opened at start.
 */
package com.quanonor.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;
import com.facebook.login.LoginManager;
import com.quanonor.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class UserCenterTest {
    private final StandInServer server = Game.server();

    /**
     * Puts back every field the tests below change. These are the values the tests count on when
     * they set nothing, such as the page address checked in userCenterOfAnAccountLogin.
     */
    @After
    public void serverAsItWas() {
        server.noticeContent = "";
        server.noticeUrl = "";
        server.fbUrl = "https://www.facebook.com/xsanguo";
        server.cardId = "1";
        server.hasServers = true;
        server.googleOpen = "1";
    }

    @Test
    public void userCenterOfAnAccountLogin() {
        // With notice content set, the launch and login lead to the notice screen, as the next
        // assertion checks.
        server.noticeContent = "今晚維護";
        MainActivity main = Game.launch();
        String email = Game.login(main);
        assertEquals(BTNoticeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ActivityController<BTUserCenterActivity> c = Game.userCenter();
        BTUserCenterActivity uc = c.get();
        assertEquals(email, Game.text(uc, "gp_sdk_tv_username"));
        assertTrue(Game.text(uc, "gp_sdk_tv_username_xh").startsWith("xh"));
        // Tapping the username copies it to the clipboard and shows a toast.
        Game.tap(uc, "gp_sdk_tv_username");
        assertEquals(email, Game.clip(uc));
        assertEquals("帳號已複製", Game.toast());
        for (String row : new String[] { "sdkTrMyGift", "sdkTrServer", "sdkTrRechargeBack", "sdkRlApp", "sdkTrFacebook", "gp_sdk_tv_notice" }) {
            assertTrue(row, Game.shown(uc, row));
        }
        // For an account login there is no password to copy, and the order panel stays closed
        // until the order question is tapped.
        assertFalse(Game.shown(uc, "gp_sdk_tv_copy_password"));
        assertFalse(Game.shown(uc, "gp_sdk_ll_order"));
        Game.tap(uc, "gp_sdk_tv_order_question");
        assertTrue(Game.shown(uc, "sdkEtGoogleOrder"));
        Game.tap(uc, "sdkTvButtonFBGame");
        assertEquals("https://www.facebook.com/xsanguo", shadowOf(uc).getNextStartedActivity().getDataString());
        Game.tap(uc, "gp_sdk_tv_notice");
        assertEquals(BTNoticeActivity.class.getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        // cancel closes it; as on a device the game resumes (float shown anew) before it is destroyed,
        // and the game's next resume leaves the float as it is
        View floatBefore = Game.floatView(main);
        Game.tap(uc, "btg_gp_btn_cancel");
        assertTrue(uc.isFinishing());
        c.pause();
        main.onResume();
        View floatAfter = Game.floatView(main);
        assertNotSame(floatBefore, floatAfter);
        c.stop().destroy();
        main.onResume();
        assertSame(floatAfter, Game.floatView(main));
    }

    @Test
    public void flagsHideRows() {
        // Empty page address, empty card id, no servers and googleOpen "0" together hide every row
        // listed below.
        server.fbUrl = "";
        server.cardId = "";
        server.hasServers = false;
        server.googleOpen = "0";
        Game.login(Game.launch());
        BTUserCenterActivity uc = Game.userCenter().get();
        for (String row : new String[] { "sdkTrMyGift", "sdkVMyGift", "sdkTrServer", "sdkTrRechargeBack", "sdkRlApp", "sdkTrFacebook", "gp_sdk_tv_notice" }) {
            assertFalse(row, Game.shown(uc, row));
        }
    }

    @Test
    public void autoPasswordOfAFacebookLogin() {
        MainActivity main = Game.launch();
        // Opens the SDK's login screen, and settle lets it show before the button is tapped.
        main.login();
        Game.settle();
        // A nanoTime id gives every run a new account, so the shown name is exactly "fb_" plus it.
        String id = "f" + System.nanoTime();
        // signIn taps the button and answers the screen started for a result with this id and
        // token. The returned start must carry the library's login action.
        assertEquals("com.facebook.LOGIN", Game.signIn(main, "sdkIvFacebookLogin", Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "fbtoken")).intent.getAction());
        BTUserCenterActivity uc = Game.userCenter().get();
        assertEquals("fb_" + id, Game.text(uc, "gp_sdk_tv_username"));
        // The password row stays hidden until its copy action is tapped once; then the text is
        // shown and can be copied.
        assertFalse(Game.shown(uc, "gp_sdk_ll_password"));
        Game.tap(uc, "gp_sdk_tv_copy_password");
        assertTrue(Game.shown(uc, "gp_sdk_ll_password"));
        String pwd = Game.text(uc, "gp_sdk_tv_pwd");
        assertFalse(pwd.isEmpty());
        Game.tap(uc, "gp_sdk_tv_copy_pwd");
        assertEquals(pwd, Game.clip(uc));
        assertEquals("密碼已複製", Game.toast());
    }

    @Test
    public void noticeScreenAtStart() throws Exception {
        server.noticeContent = "新服開啟";
        server.noticeUrl = "https://example.com/news";
        MainActivity main = Game.launch();
        // The notice screen is built from the very intent MainActivity started at launch, so it
        // gets the same extras.
        BTNoticeActivity n = Robolectric.buildActivity(BTNoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // a start may open the notice more than once
        Game.forgetStarted();
        assertEquals("公告", Game.text(n, "sdkTvTitleBrowser"));
        assertEquals("新服開啟", Game.text(n, "sdkTextNotice"));
        Game.tap(n, "btnSdkLink");
        assertEquals("https://example.com/news", shadowOf(n).getNextStartedActivity().getDataString());
        Game.tap(n, "sdkTvCancelBrowser");
        assertTrue(n.isFinishing());
        // no content: no notice at start, and the screen closes itself
        server.noticeContent = "";
        main = Game.launch();
        // With no content, the launch starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Built without an intent while the content is empty, the screen finishes as soon as it is
        // set up.
        assertTrue(Robolectric.buildActivity(BTNoticeActivity.class).setup().get().isFinishing());
    }
}
