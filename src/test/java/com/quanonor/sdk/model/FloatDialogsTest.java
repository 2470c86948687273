/*
 * Exercises the SDK's floating dialogs: gift card, server list, recharge rebate, the SDK update
 * prompt and the promoted app download. Most are reached through the BTUserCenterActivity that
 * Game.userCenter() gives after Game.login. The server's cardId and andsvscodeGoogle choose which
 * answers come back, and the @After sets both to "1" again. Views are tapped and read by their id
 * names through the Game helpers.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;
import com.quanonor.sdk.R;
import com.quanonor.sdk.ui.BTUserCenterActivity;
import com.quanonor.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FloatDialogsTest {
    private final StandInServer server = Game.server();

    @After
    public void serverAsItWas() {
        server.cardId = "1";
        server.andsvscodeGoogle = "1";
    }

    @Test
    public void giftCardGivesItsCodeCopied() {
        Game.login(Game.launch());
        BTUserCenterActivity uc = Game.userCenter().get();
        Game.tap(uc, "sdkTrMyGift");
        assertEquals("新手禮包", Game.text(uc, "tvCardName"));
        assertEquals("元寶x100, 銅錢x10000", Game.text(uc, "tvCardContent"));
        Game.tap(uc, "sdkBtnGetCard");
        // The code read from the clipboard is the one shown, and the card code line is the
        // resource template filled with it.
        String code = Game.clip(uc);
        assertEquals(uc.getString(R.string.sdk_card_code_temp, code), Game.text(uc, "tvCardCode"));
        assertEquals("禮包碼已複製", Game.toast());
        // The clipboard is emptied so the next tap must copy the code again; that tap also turns
        // the label into a copied note.
        uc.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", ""));
        Game.tap(uc, "tvCardCode");
        assertEquals("已複製", Game.text(uc, "tvCardCode"));
        assertEquals(code, Game.clip(uc));
    }

    @Test
    public void giftCardAskedLoggedOutOrRefused() {
        // With cardId "2" the server refuses the card, and no code view appears.
        server.cardId = "2";
        MainActivity main = Game.launch();
        // The card dialog is opened directly with nobody logged in. The toast it gives is repeated
        // when get card is tapped, so nothing is fetched before a login.
        BTSDKDlgModel.getInstance().showCardDlg(main);
        Game.settle();
        String toast = Game.toast();
        Game.tap(main, "sdkBtnGetCard");
        assertEquals(toast, Game.toast());
        Game.dialog().dismiss();
        Game.login(main);
        BTUserCenterActivity uc = Game.userCenter().get();
        Game.tap(uc, "sdkTrMyGift");
        Game.tap(uc, "sdkBtnGetCard");
        assertEquals("禮包不存在", Game.toast());
        assertNull(Game.view(uc, "tvCardCode"));
    }

    @Test
    public void serverAndRechargeDialogs() {
        Game.login(Game.launch());
        BTUserCenterActivity uc = Game.userCenter().get();
        Game.tap(uc, "sdkTrServer");
        // Each line holds a server name, a tab, then month, day and time, one line per server in
        // the answer.
        String[] lines = Game.text(uc, "tvServer").split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("S1 桃園\t\\d+月\\d\\d日 \\d\\d:\\d\\d"));
        assertTrue(lines[1], lines[1].matches("S2 新竹\t\\d+月\\d\\d日 \\d\\d:\\d\\d"));
        Game.dialog().dismiss();
        Game.tap(uc, "sdkTrRechargeBack");
        CharSequence fuli = ((TextView) Game.view(uc, "sdkTvRechargeBack")).getText();
        assertEquals("儲值返利: 單筆儲值返還10%元寶", fuli.toString());
        // The rebate text carries exactly one StyleSpan, so it is set as styled text.
        assertEquals(1, ((Spanned) fuli).getSpans(0, fuli.length(), StyleSpan.class).length);
    }

    @Test
    public void sdkUpdateDialogLeadsToTheStore() {
        // With "2" the SDK shows an update dialog at launch, and its button opens the Play Store
        // page for this package.
        server.andsvscodeGoogle = "2";
        MainActivity main = Game.launch();
        Game.tap(main, "btnToPayStore");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        // not above the app's versionCode: no dialog
        for (Dialog d; (d = Game.dialog()) != null; ) {
            d.dismiss();
        }
        // Set back to "1" before the relaunch, so a missing btnToPayStore proves no update dialog
        // was shown.
        server.andsvscodeGoogle = "1";
        assertNull(Game.view(Game.launch(), "btnToPayStore"));
    }

    @Test
    public void promotedAppDownloadedThenRemovedAtNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Game.login(Game.launch());
        BTUserCenterActivity uc = Game.userCenter().get();
        // The install tap downloads the APK and then starts an install intent with the package
        // archive type, pointing at the saved file.
        Game.tap(uc, "sdkBtnInstall");
        Game.settle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("stand-in promoted app", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Calling onCreate again counts as the next app start, and it deletes the downloaded file.
        app.onCreate();
        assertFalse(apk.exists());
    }
}
