/*
 * Drives the SDK login dialog that MainActivity.login opens: name and password login, email and
 * name registration, the saved accounts picker, Google and Facebook sign-in, and the sub-account
 * layers. A finished login sends one OnMFPlatformLoginSuc message to Unity, and the tests read its
 * JSON. The server's newAccountXhCount sets how many sub-accounts a new account gets. One
 * sub-account logs straight in, while more show a list to choose from. The @After sets the count
 * back to 1 because the server object is shared.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.UUID;

/** The SDK's login dialog as the game opens it (MainActivity.login) and the player uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LoginDialogTest {
    private static final String LOGIN_SUC = "OnMFPlatformLoginSuc";
    private MainActivity main;

    @Before
    public void launch() {
        main = Game.launch();
    }

    @After
    public void reset() {
        // Other tests expect a new account to log straight in, which needs exactly one
        // sub-account.
        Game.server().newAccountXhCount = 1;
    }

    private void openLogin() {
        // Settling runs the posted work, so the dialog is showing before any field is typed into.
        main.login();
        Game.settle();
    }

    // the register layer in name mode, filled and sent (a new account logs in at once)
    private void register(String name, String pwd) {
        // The register layer opens in email mode, and one tap on sdkTvRegisterType switches it to
        // name mode.
        Game.tap(main, "sdkTvRegisterLogin");
        Game.tap(main, "sdkTvRegisterType");
        Game.type(main, "sdkEtCustomReg", name);
        Game.type(main, "sdkEtPasswordReg", pwd);
        Game.type(main, "sdkEtPasswordRegAgain", pwd);
        Game.tap(main, "sdkBtnRegister");
    }

    private static String fresh() {
        // "p" plus the first eight characters of a random UUID, for example "p3f2a9c1b", so each
        // run registers a name that the shared server has not seen.
        return "p" + UUID.randomUUID().toString().substring(0, 8);
    }

    private String text(String id) {
        return Game.text(main, id);
    }

    // the back key as a device sends it, down and up
    private void back() {
        // Both events go to whichever dialog is showing at that moment, and each call closes one
        // layer.
        Game.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Game.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void accountWithOneSubAccountGoesStraightIntoTheGame() throws Exception {
        // Game.login's account has the password "secret1", as typed below. The messages are
        // cleared and the open flag is reset so that only the second login is seen.
        String name = Game.login(main);
        UnityPlayer.messages.clear();
        BTSDKModel.getInstance().setOpen(false);

        openLogin();
        Game.type(main, "sdkEtUsernameLogin", name);
        Game.type(main, "sdkEtPasswordLogin", "secret1");
        Game.tap(main, "sdkBtnLogin");

        List<String> suc = Game.unity(LOGIN_SUC);
        assertEquals(1, suc.size());
        JSONObject r = new JSONObject(suc.get(0));
        // The message names the chosen sub-account rather than the main account: username is the
        // channel "1001" joined to it, for example "1001_" + xh.
        String xh = BTSDKModel.getInstance().getBtXHBean().getUsername();
        assertEquals(name, BTSDKModel.getInstance().getBTDHInfo().getUsername());
        assertEquals(xh, r.getString("channel_username"));
        assertEquals("1001_" + xh, r.getString("username"));
        assertEquals(45, r.getInt("appid"));
        assertEquals("1001", r.getString("channel"));
        assertEquals(1, r.getInt("logintype"));
        assertFalse(r.getString("sign").isEmpty());
        assertTrue(r.getBoolean("sdkExit") && r.getBoolean("sdkUserCenter"));
        assertNull(Game.dialog());
        assertEquals(main.getString(R.string.login_success), Game.toast());
        // The wait dialog is already dismissed, so it is taken as the last ProgressDialog among
        // all dialogs ever shown.
        ProgressDialog wait = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) wait = (ProgressDialog) d;
        }
        assertEquals(main.getString(R.string.login_wait), shadowOf(wait).getMessage());
        // Logging in brings back the float view and sets the open flag again.
        assertNotNull(Game.floatView(main));
        assertTrue(BTSDKModel.getInstance().isOpen());
    }

    @Test
    public void severalSubAccountsAreListedAndTheChosenOneGoesIn() throws Exception {
        // Two sub-accounts make the login stop at the account list, and no message is sent yet.
        Game.server().newAccountXhCount = 2;
        Game.login(main);
        assertTrue(Game.unity(LOGIN_SUC).isEmpty());
        assertTrue(Game.shown(main, "sdkLayerAccounts"));
        ListView list = (ListView) Game.view(main, "sdkListViewAcc1");
        assertEquals(2, list.getAdapter().getCount());
        BTUserXHListBean second = (BTUserXHListBean) list.getAdapter().getItem(1);
        // The rows are read with getChildAt, so the ListView has been laid out; the second row
        // shows 小号2.
        assertEquals("小號2", ((TextView) list.getChildAt(1).findViewById(R.id.sdkTvXH)).getText().toString());

        list.getChildAt(1).findViewById(R.id.sdkTvXHAction).performClick();
        Game.settle();
        assertEquals(second.getUsername(), new JSONObject(Game.unity(LOGIN_SUC).get(0)).getString("channel_username"));
        assertNull(Game.dialog());
    }

    @Test
    public void registerChecksTheFieldsSwitchesModesAndLogsIn() {
        openLogin();
        Game.tap(main, "sdkTvRegisterLogin");
        TextView user = (TextView) Game.view(main, "sdkEtUsernameLogin");
        Game.type(main, "sdkEtEmailReg", "a@mail.test");
        Game.type(main, "sdkEtPasswordReg", "secret1");
        Game.type(main, "sdkEtPasswordRegAgain", "secret2");
        // Mismatched passwords give a toast, and both password fields are cleared.
        Game.tap(main, "sdkBtnRegister");
        assertEquals(main.getString(R.string.bt_sdk_pwd_no_eq), Game.toast());
        assertEquals("", text("sdkEtPasswordReg") + text("sdkEtPasswordRegAgain"));
        // Matching but short passwords give the bt_sdk_reg_tips toast, and this time the email
        // field is cleared.
        Game.type(main, "sdkEtPasswordReg", "12345");
        Game.type(main, "sdkEtPasswordRegAgain", "12345");
        Game.tap(main, "sdkBtnRegister");
        assertEquals(main.getString(R.string.bt_sdk_reg_tips), Game.toast());
        assertEquals("", text("sdkEtEmailReg"));

        Game.type(main, "sdkEtEmailReg", "a@mail.test");
        // Each tap switches the mode and its title, and switching clears the email and name
        // fields, as the empty texts below show.
        Game.tap(main, "sdkTvRegisterType");
        assertEquals(main.getString(R.string.bt_sdk_custom_reg_title1), text("sdkTvTitleReg"));
        assertTrue(Game.shown(main, "sdkTrCustomReg") && !Game.shown(main, "sdkTrEmailReg"));
        Game.type(main, "sdkEtCustomReg", "someone");
        Game.tap(main, "sdkTvRegisterType");
        assertEquals(main.getString(R.string.bt_sdk_email_reg_title), text("sdkTvTitleReg"));
        assertEquals("", text("sdkEtEmailReg") + text("sdkEtCustomReg"));

        String mail = fresh() + "@mail.test";
        Game.type(main, "sdkEtEmailReg", mail);
        Game.type(main, "sdkEtPasswordReg", "secret1");
        Game.type(main, "sdkEtPasswordRegAgain", "secret1");
        Game.tap(main, "sdkBtnRegister");
        // A successful registration fills the login username field with the new name and logs in
        // at once.
        assertEquals(mail, user.getText().toString());
        assertEquals(mail, BTSDKModel.getInstance().getBTDHInfo().getUsername());
        assertEquals(1, Game.unity(LOGIN_SUC).size());
    }

    @Test
    public void savedAccountsPickerListsNewestFirstAndFillsTheFields() {
        // The two names are registered in order, so the picker lists newer before older and the
        // login field starts with the newest.
        String older = fresh();
        String newer = fresh();
        openLogin();
        register(older, "secretA");
        openLogin();
        register(newer, "secretB");
        openLogin();
        assertEquals(newer, text("sdkEtUsernameLogin"));

        Game.tap(main, "sdkIBtnAccountsLogin");
        AlertDialog picker = (AlertDialog) Game.dialog();
        assertEquals(newer, picker.getListView().getAdapter().getItem(0));
        assertEquals(older, picker.getListView().getAdapter().getItem(1));
        // Choosing an entry fills its saved password as well as its name.
        shadowOf(picker).clickOnItem(1);
        Game.settle();
        assertEquals(older, text("sdkEtUsernameLogin"));
        assertEquals("secretA", text("sdkEtPasswordLogin"));
    }

    @Test
    public void subAccountsCreateAboutAndBackClosesInnerLayersFirst() {
        Game.server().newAccountXhCount = 2;
        Game.login(main);
        ListView list = (ListView) Game.view(main, "sdkListViewAcc1");
        Game.tap(main, "sdkBtnAboutXHAcc1");
        assertTrue(Game.shown(main, "sdkLlLayerAcc2"));
        // Back closes only the about layer and leaves the account list showing.
        back();
        assertFalse(Game.shown(main, "sdkLlLayerAcc2"));
        assertTrue(Game.shown(main, "sdkLayerAccounts"));

        Game.tap(main, "sdkBtnAddAcc1");
        Game.tap(main, "sdkTvCreateAcc3");
        // An empty name is refused and the list keeps its two rows. The created sub-account then
        // appears first, making three rows.
        assertEquals("请输入小号！", Game.toast());
        assertEquals(2, list.getAdapter().getCount());
        Game.type(main, "sdkEtXHAcc3", "副帳");
        Game.tap(main, "sdkTvCreateAcc3");
        assertEquals("小号创建成功", Game.toast());
        assertFalse(Game.shown(main, "sdkLlLayerAcc3"));
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("副帳", ((BTUserXHListBean) list.getAdapter().getItem(0)).getXh_showname());

        Game.tap(main, "sdkBtnAddAcc1");
        back();
        assertFalse(Game.shown(main, "sdkLlLayerAcc3"));
        assertTrue(Game.shown(main, "sdkLayerAccounts"));
        // The last back closes the account list but not the login dialog under it.
        back();
        assertFalse(Game.shown(main, "sdkLayerAccounts"));
        assertTrue(Game.dialog().isShowing());
    }

    @Test
    public void googleSignInLogsIn() {
        openLogin();
        String id = fresh();
        IntentForResult google = Game.signIn(main, "sdkIvGoogleLogin", Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("idToken", "gtoken"));
        // Game.signIn gives back the request the Google button started, and the account name is
        // "gg_" plus the id in the result.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.intent.getAction());
        assertEquals(2453, google.requestCode);
        assertEquals("gg_" + id, BTSDKModel.getInstance().getBTDHInfo().getUsername());
        assertEquals(1, Game.unity(LOGIN_SUC).size());
        assertNull(Game.dialog());
    }

    @Test
    public void loginErrorsAreShownAsToasts() {
        openLogin();
        // a name with no password is not sent
        Game.type(main, "sdkEtUsernameLogin", "someone");
        Game.type(main, "sdkEtPasswordLogin", "");
        Game.tap(main, "sdkBtnLogin");
        assertEquals(main.getString(R.string.sdk_toast_account_tips), Game.toast());
        // This registration logs in once, which gives the single message counted at the end. Its
        // name stays in the username field, so only the wrong password is typed below.
        register(fresh(), "secret1");
        openLogin();
        Game.type(main, "sdkEtPasswordLogin", "wrong1");
        Game.tap(main, "sdkBtnLogin");
        assertEquals("密碼錯誤", Game.toast());

        openLogin();
        // A cancelled Google sign-in, Google without an idToken, a cancelled Facebook sign-in and
        // Facebook with only a user_id each end in a toast, and none of them sends a message.
        Game.signIn(main, "sdkIvGoogleLogin", Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.sdk_toast_google_failed), Game.toast());
        openLogin();
        Game.signIn(main, "sdkIvGoogleLogin", Activity.RESULT_OK, new Intent().putExtra("id", "g1"));
        assertEquals(main.getString(R.string.sdk_toast_google_auth_failed), Game.toast());
        openLogin();
        Game.signIn(main, "sdkIvFacebookLogin", Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.sdk_toast_fb_cancel), Game.toast());
        openLogin();
        Game.signIn(main, "sdkIvFacebookLogin", Activity.RESULT_OK, new Intent().putExtra("user_id", "f1"));
        assertTrue(Game.toast().startsWith(main.getString(R.string.sdk_toast_fb_failed)));
        assertEquals(1, Game.unity(LOGIN_SUC).size());
    }
}
