/*
 * Tests the SDK's pay flow from MainActivity.showPayUI. It opens a pay dialog and a Google Play
 * buy intent, which StandInBillingService.storeScreenResult answers. The answer goes back through
 * onActivityResult, and the purchase is then verified against the server's paydo_v2, consumed and
 * recorded in the local order table. Other tests cover billing across onStop and onStart, the
 * BillingClient check the user center runs, and the lost-order records. The @After resets the
 * shared billing state and payDoStatus, and results are read from the pay dialog text, toasts and
 * logs.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.vending.billing.StandInBillingService;
import com.dorvafen.xsanguo.Game;
import com.dorvafen.xsanguo.HostApplication;
import com.dorvafen.xsanguo.MainActivity;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.database.BTSDKLossHelper;
import com.quanonor.sdk.model.database.BTSDKLossOrderBean;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PayTest {
    /**
     * Purchases are queried under this package, and purchases of other packages are left alone.
     */
    private static final String PKG = "com.fennebex.xsanguo";

    @After
    public void reset() {
        StandInBillingService.resetForTests();
        BillingClient.ownedForTests.clear();
        Game.server().payDoStatus = null;
    }

    @Test
    public void showPayUIPaidIsVerifiedConsumedAndRecorded() throws Exception {
        MainActivity main = Game.launch();
        Game.login(main);
        StandInBillingService.paidForTests = true;
        // Product "2" maps to the sku rxsgz_yb_6480 in the buy intent.
        show(main, pay("2", "S1", "ext1"));
        assertEquals("正在前往 Google Play 付款…", payText(main));
        Intent buy = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("rxsgz_yb_6480", buy.getStringExtra("sku"));
        String json = storeAnswers(main);
        assertEquals("儲值成功", payText(main));
        assertTrue(Game.logs("UniSDK").contains("pay ok"));
        // The purchase's orderId is recorded as an order, and the empty owned list shows it was
        // consumed.
        assertTrue(BTSDKMorderHelper.getInstance().queryGOrder(new JSONObject(json).getString("orderId")));
        assertTrue(owned().isEmpty());
        // Two seconds on, the pay dialog has closed by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(Game.dialog());
    }

    @Test
    public void showPayUIRejectsBadRequests() throws Exception {
        MainActivity main = Game.launch();
        // With nobody logged in, the request is only logged, with no toast.
        show(main, pay("2", "S1", "ext"));
        assertTrue(Game.logs("UniSDK").contains("pay failed : 未登录"));
        Game.login(main);
        // The broken requests come in this order: removing vip; replacing "6480," in both price
        // and coinNum so each becomes the string "many"; an extension holding "<"; an empty
        // serverName; a negative id; an unknown id. Each gets its own toast or log.
        show(main, pay("2", "S1", "ext").replace("\"vip\":\"0\",", ""));
        assertEquals("儲值失敗", Game.toast());
        show(main, pay("2", "S1", "ext").replace("6480,", "\"many\","));
        assertEquals("儲值失敗", Game.toast());
        show(main, pay("2", "S1", "<html>x"));
        assertEquals("支付失败，支付参数有误", Game.toast());
        show(main, pay("2", "", "ext"));
        assertTrue(Game.logs("UniSDK").contains("pay failed : servername 字段为空，请使用字符串类型"));
        show(main, pay("-1", "S1", "ext"));
        assertEquals("支付id错误", Game.toast());
        show(main, pay("99", "S1", "ext"));
        assertEquals("未定义此商品", Game.toast());
        assertTrue(Game.logs("UniSDK").contains("pay failed : 未定义此商品"));
    }

    @Test
    public void unpaidStoreShowsFailureAndCloses() throws Exception {
        MainActivity main = Game.launch();
        Game.login(main);
        // paidForTests is false after the reset, so the store answers as cancelled.
        buy(main, "3");
        assertEquals("用户取消", payText(main));
        assertTrue(Game.logs("UniSDK").contains("pay failed : 用户取消"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(Game.dialog());
    }

    @Test
    public void verificationTriesFourTimesPendingOrUnreachableAndRejectsUnknownStatus() throws Exception {
        MainActivity main = Game.launch();
        Game.login(main);
        StandInBillingService.paidForTests = true;
        // Status "3" keeps verification retrying until four paydo_v2 calls fail. The purchase is
        // left unconsumed, so one stays owned.
        Game.server().payDoStatus = "3";
        buy(main, "4");
        assertEquals(4, Game.count(Game.logs("BT_SDK_API"), "paydo_v2/"));
        assertEquals("無法連接SDK服務器,請更換網絡後重試!", payText(main));
        assertEquals(1, owned().size());

        // Status "0" is rejected as an illegal order, and the purchase again stays owned.
        Game.server().payDoStatus = "0";
        buy(main, "5");
        assertEquals("無法核實訂單......", payText(main));
        assertTrue(Game.logs("UniSDK").contains("pay failed : 非法訂單 : 發貨成功"));
        assertEquals(2, owned().size());

        // no server there
        show(main, pay("6", "S1", "ext"));
        // The URL is changed after the buy intent starts, so only the verification requests fail,
        // four times. Both this failure and the one for product "4" log the connection message.
        BTSDKConstance.HTTP_URL = "http://127.0.0.1:1/";
        storeAnswers(main);
        assertEquals(4, Game.count(Game.logs("BT_SDK_API"), "onFailure"));
        assertEquals("無法連接SDK服務器,請更換網絡後重試!", payText(main));
        assertEquals(2, Game.count(Game.logs("UniSDK"), "pay failed : 無法連接SDK服務器"));
        assertEquals(3, owned().size());
    }

    @Test
    public void stopEndsBillingAndStartVerifiesOwnedPurchases() throws Exception {
        MainActivity main = Game.launch();
        Game.login(main);
        show(main, pay("6", "S1", "ext"));
        // The buy intent's developerPayload is the order id. It is used below to add a purchase
        // straight to the billing service while billing is stopped.
        String order = shadowOf(main).peekNextStartedActivityForResult().intent.getStringExtra("developerPayload");
        storeAnswers(main);
        main.onStop();
        String json = StandInBillingService.addPurchaseForTests(PKG, "rxsgz_yb_300", order);
        show(main, pay("6", "S1", "ext"));
        // After onStop a new payment fails at once, because billing has ended.
        assertEquals("谷歌服务初始化失败", payText(main));
        // onStart sets billing up again, then verifies and consumes the purchase that was added
        // while it was stopped.
        main.onStart();
        Game.settle();
        assertTrue(owned().isEmpty());
        assertTrue(BTSDKMorderHelper.getInstance().queryGOrder(new JSONObject(json).getString("orderId")));
        assertEquals("儲值成功", payText(main));
    }

    @Test
    public void userCenterChecksOrdersOfTheBillingClient() throws Exception {
        MainActivity main = Game.launch();
        Game.login(main);
        // An unpaid buy leaves the pay dialog open, and its text then shows the result of the user
        // center's check.
        buy(main, "1");
        Purchase p = purchase("GPA.3300-1111-2222-00001", PKG, "rxsgz_month_card");
        BillingClient.ownedForTests.add(p);
        Purchase other = purchase("GPA.3300-1111-2222-00002", "com.other.game", "rxsgz_month_card");
        BillingClient.ownedForTests.add(other);
        // Opening the user center checks the BillingClient's owned purchases. The one for this
        // package is verified, recorded and removed.
        Game.userCenter();
        Game.settle();
        assertTrue(BTSDKMorderHelper.getInstance().queryGOrder(p.getOrderId()));
        assertEquals("儲值成功", payText(main));
        // another game's purchase is left alone
        assertEquals(1, BillingClient.ownedForTests.size());
        assertSame(other, BillingClient.ownedForTests.get(0));
        assertEquals(0, losses(other));
    }

    @Test
    public void lostPurchaseIsRecordedOnceAndOrdersAreEnteredInTheUserCenter() throws Exception {
        // nanoTime makes the order id unique, so its loss records in the shared table start at
        // zero.
        Purchase lost = purchase("GPA.3300-9999-" + System.nanoTime(), PKG, "rxsgz_yb_60");
        BillingClient.ownedForTests.add(lost);
        // found at game start with nobody logged in: kept for the check after a login
        MainActivity main = Game.launch();
        assertEquals(1, BillingClient.ownedForTests.size());
        assertEquals(0, losses(lost));
        Game.login(main);
        Activity uc = Game.userCenter().get();
        Game.settle();
        assertTrue(BillingClient.ownedForTests.isEmpty());
        assertEquals(1, losses(lost));
        assertTrue(Game.logs("BT_SDK_API").contains("record_lose_order_v2/ : {\"state\":\"ok\",\"msg\":\"提交成功\"}"));
        // Adding the same purchase again gives neither a second record nor a second request.
        BillingClient.ownedForTests.add(lost);
        Game.userCenter();
        Game.settle();
        assertEquals(1, losses(lost));
        assertEquals(1, Game.count(Game.logs("BT_SDK_API"), "record_lose_order_v2/"));

        // "GPA." with six digits and a different prefix are both refused, while "GPA." with seven
        // digits is accepted.
        Game.type(uc, "sdkEtGoogleOrder", "GPA.123456");
        Game.tap(uc, "gp_sdk_tv_copy_order");
        assertEquals("请输入正确的谷歌订单号!", Game.toast());
        Game.type(uc, "sdkEtGoogleOrder", "ABC.1234-5678");
        Game.tap(uc, "gp_sdk_tv_copy_order");
        assertEquals("请输入正确的谷歌订单号!", Game.toast());
        Game.type(uc, "sdkEtGoogleOrder", "GPA.1234567");
        Game.tap(uc, "gp_sdk_tv_copy_order");
        assertEquals("提交成功,请耐心等待,核实后将为您补单.", Game.toast());
    }

    /**
     * price and coinNum are bare numbers and vip is a string, and the replace calls in the tests
     * depend on these exact substrings.
     */
    private static String pay(String productId, String serverName, String extension) {
        return "{\"productId\":\"" + productId + "\",\"productName\":\"元寶\",\"sdkUserID\":\"u\",\"price\":6480,\"buyNum\":1,"
                + "\"coinNum\":6480,\"serverId\":\"1\",\"serverName\":\"" + serverName + "\",\"roleId\":\"r1\",\"roleName\":\"劉備\","
                + "\"roleLevel\":3,\"vip\":\"0\",\"extension\":\"" + extension + "\"}";
    }

    // the game asks to pay: the pay dialog and (its order made) the buy screen open
    private static void show(MainActivity main, String json) {
        main.showPayUI(json);
        Game.settle();
    }

    // a product paid for with the game's default role, and the store screen's answer
    private static void buy(MainActivity main, String productId) {
        show(main, pay(productId, "S1", "ext"));
        storeAnswers(main);
    }

    // the store screen of the started buy intent answers; returns the purchase JSON when paid
    private static String storeAnswers(MainActivity main) {
        // Taking the next started intent removes it, so each call answers one buy. The result goes
        // back with that intent's request code.
        ShadowActivity.IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
        Instrumentation.ActivityResult r = StandInBillingService.storeScreenResult(buy.intent);
        main.onActivityResult(buy.requestCode, r.getResultCode(), r.getResultData());
        Game.settle();
        return r.getResultData().getStringExtra("INAPP_PURCHASE_DATA");
    }

    private static String payText(MainActivity main) {
        return ((TextView) Game.view(main, "sdkTvPayContent")).getText().toString();
    }

    private static List<String> owned() {
        // A new instance sees the purchases still owned, so that state is shared across instances;
        // 3 is the billing API version argument.
        return new StandInBillingService().getPurchases(3, PKG, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    /**
     * The purchase token and signature are built from the order id, so each purchase gets its own.
     */
    private static Purchase purchase(String orderId, String pkg, String sku) throws Exception {
        String json = new JSONObject().put("orderId", orderId).put("packageName", pkg).put("productId", sku)
                .put("purchaseToken", "token-" + orderId).toString();
        return new Purchase(json, "sig-" + orderId);
    }

    private static int losses(Purchase p) {
        // Counts loss records whose JSON matches the purchase's original JSON exactly.
        int n = 0;
        for (BTSDKLossOrderBean b : BTSDKLossHelper.getInstance().getAllLoseOrder()) {
            if (b.json.equals(p.getOriginalJson())) n++;
        }
        return n;
    }
}
