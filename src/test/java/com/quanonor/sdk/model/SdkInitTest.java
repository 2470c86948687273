/*
 * Launches the game under Robolectric and checks what the SDK's init leaves in its singletons: the
 * init flag, the product list, the card flag and the server list. It then calls initSDK directly
 * to check that bad arguments and a missing network come back through the callback as false plus a
 * message.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BT SDK's init at start (MainActivity -> UniSDK -> BTGameUser -> BTSDKApi.initSDK -> init/). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SdkInitTest {

    @Test
    public void initKeepsTheData() {
        // Clears any init data already held by the singleton, so the checks below can only pass on
        // data this launch stored.
        BTSDKModel.getInstance().setInitDataBean(null);
        Game.launch();

        assertTrue(BTSDKApi.getInstance().isInitOk);
        assertEquals("rxsgz_yb_6480", BTSDKModel.getInstance().getInitDataBean().getProduct_arr().get(1).getSku_id());
        assertTrue(BTSDKModel.getInstance().isHasCard());
        assertEquals(2, BTSDKModel.getInstance().getServerList().size());
    }

    @Test
    public void initChecksAnswerThroughTheCallback() {
        MainActivity main = Game.launch();
        String[] answer = new String[1];
        BTSDKApi api = BTSDKApi.getInstance();
        // Each callback writes into a one-element array because a lambda may only capture
        // effectively final locals; the pid "1a" is refused before gameid or appkey are looked at.
        api.initSDK(main, "1a", "45", "key", (ok, msg) -> answer[0] = ok + msg);
        assertEquals("false参数pid错误", answer[0]);
        api.initSDK(main, "1", "4.5", "key", (ok, msg) -> answer[0] = ok + msg);
        assertEquals("false参数gameid错误", answer[0]);
        api.initSDK(main, "1", "45", "", (ok, msg) -> answer[0] = ok + msg);
        assertEquals("false参数appkey错误", answer[0]);
        // With no active network, the fourth call has valid arguments and still fails, so the
        // network check comes after the argument checks.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        api.initSDK(main, "1", "45", "key", (ok, msg) -> answer[0] = ok + msg);
        assertEquals("false网络不可用", answer[0]);
    }
}
