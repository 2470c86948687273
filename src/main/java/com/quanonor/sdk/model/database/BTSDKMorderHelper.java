/*
 * Keeps a SQLite table linking each server order number to its Google Play order id and purchase
 * token. The state column advances through onPOrderCreated, onGooglePay, onOrderSync and
 * onOrderConsume. getPOrder and queryGOrder look rows up between those steps. The older Purchase
 * wrapper and the billing library's Purchase both funnel into the same private methods. Database
 * exceptions are caught and printed, so a failed write is silently lost and a failed lookup
 * returns null or false.
 */
package com.quanonor.sdk.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.pay.utils.Purchase;

/**
 * 本地订单表(数据库 "BT_SDK_MORDER"): SDK服务器订单号 out_trade_no 与谷歌订单(order id, token)的对应.
 * state: 0 已下单, 1 谷歌已支付, 2 服务器已核实, 3 已消耗
 */
public class BTSDKMorderHelper extends SQLiteOpenHelper {

    /**
     * Stored in the state column. Their numeric order matters, because the update guards compare
     * states with a less-than test.
     */
    private static final int STATE_CREATED = 0;
    private static final int STATE_PAID = 1;
    private static final int STATE_SYNCED = 2;
    private static final int STATE_CONSUMED = 3;

    /**
     * 类加载时创建, BTSDKModel 此时必须已有 Application
     */
    private static final BTSDKMorderHelper ourInstance = new BTSDKMorderHelper();

    public static BTSDKMorderHelper getInstance() {
        return ourInstance;
    }

    private BTSDKMorderHelper() {
        // Schema version 1. The file is opened on the first getWritableDatabase or
        // getReadableDatabase call, which is also when onCreate runs.
        super(BTSDKModel.getInstance().getApp(), "BT_SDK_MORDER", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // out_trade_no is unique and not null, so there is one row per server order. g_order_id
        // and token stay null until onGooglePay fills them.
        final String sql = "create table morder\n" +
                "(\n" +
                "    _id          integer primary key autoincrement,\n" +
                "    sku          text,\n" +
                "    out_trade_no text not null unique,\n" +
                "    g_order_id   text,\n" +
                "    token        text,\n" +
                "    state        integer not null default 0\n" +
                ");";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 服务器下单成功
     */
    public void onPOrderCreated(String skuId, String outTradeNo) {
        ContentValues cv = new ContentValues();
        cv.put("sku", skuId);
        cv.put("out_trade_no", outTradeNo);
        cv.put("state", STATE_CREATED);
        try {
            // SQLiteDatabase.insert returns -1 instead of throwing on a duplicate out_trade_no, so
            // creating the same order again keeps the existing row and its state.
            getWritableDatabase().insert("morder", null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 购买对应的订单号: 已记录过这笔谷歌订单的订单, 否则该商品最近一笔未支付的订单; 没有时为 null
     */
    public String getPOrder(Purchase purchase) {
        return getPOrder(purchase.getOrderId(), purchase.getSku());
    }

    public String getPOrder(com.android.billingclient.api.Purchase purchase) {
        return getPOrder(purchase.getOrderId(), purchase.getSku());
    }

    private String getPOrder(String googleOrderId, String sku) {
        String outTradeNo = null;
        if (!TextUtils.isEmpty(googleOrderId)) {
            outTradeNo = queryString("select out_trade_no from morder where g_order_id = ? order by _id desc limit 1;",
                    googleOrderId);
        }
        // Falls back to the newest still-unpaid order for the sku only when the Google order id is
        // empty or not recorded. Example: rows 5 and 7 both hold sku A at state 0 and the order id
        // is unknown, so row 7's out_trade_no is returned.
        if (TextUtils.isEmpty(outTradeNo) && !TextUtils.isEmpty(sku)) {
            outTradeNo = queryString("select out_trade_no from morder where sku = ? and state = ? order by _id desc limit 1;",
                    sku, String.valueOf(STATE_CREATED));
        }
        return outTradeNo;
    }

    /**
     * 谷歌支付完成: 把谷歌订单号和 token 记到订单上
     */
    public void onGooglePay(Purchase purchase, String outTradeNo) {
        onGooglePay(purchase.getSku(), purchase.getOrderId(), purchase.getToken(), outTradeNo);
    }

    public void onGooglePay(com.android.billingclient.api.Purchase purchase, String outTradeNo) {
        onGooglePay(purchase.getSku(), purchase.getOrderId(), purchase.getPurchaseToken(), outTradeNo);
    }

    private void onGooglePay(String sku, String googleOrderId, String token, String outTradeNo) {
        ContentValues cv = new ContentValues();
        cv.put("g_order_id", googleOrderId);
        cv.put("token", token);
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Matches by out_trade_no only; the sku passed in is used just when no row exists yet.
            int n = db.update("morder", cv, "out_trade_no = ?", new String[]{outTradeNo});
            if (n == 0) {
                // 本地没有该订单(例如重装后), 补一条
                cv.put("sku", sku);
                cv.put("out_trade_no", outTradeNo);
                // A row inserted here starts directly at the paid state, since the purchase has
                // already happened.
                cv.put("state", STATE_PAID);
                db.insert("morder", null, cv);
            } else {
                // The state < 1 guard only moves a row forward. A row already at 2 or 3 keeps its
                // state, while its order id and token are still refreshed above.
                db.execSQL("update morder set state = ? where out_trade_no = ? and state < ?;",
                        new Object[]{STATE_PAID, outTradeNo, STATE_PAID});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务器已核实该谷歌订单
     */
    public void onOrderSync(String googleOrderId) {
        try {
            // Keyed by Google order id, so it only reaches rows that onGooglePay has filled. The
            // guard keeps a row at 3 from moving back to 2.
            getWritableDatabase().execSQL("update morder set state = ? where g_order_id = ? and state < ?;",
                    new Object[]{STATE_SYNCED, googleOrderId, STATE_SYNCED});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 本地是否有这笔谷歌订单
     */
    public boolean queryGOrder(String googleOrderId) {
        // An empty or null id returns false without querying.
        if (TextUtils.isEmpty(googleOrderId)) return false;
        return queryString("select out_trade_no from morder where g_order_id = ? limit 1;", googleOrderId) != null;
    }

    /**
     * 该 token 的购买已消耗
     */
    public void onOrderConsume(String token) {
        try {
            // There is no state guard: every row with this token becomes 3, whatever its current
            // state.
            getWritableDatabase().execSQL("update morder set state = ? where token = ?;",
                    new Object[]{STATE_CONSUMED, token});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 第一行第一列, 没有或出错时为 null
    private String queryString(String sql, String... args) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(sql, args);
            // moveToFirst is false on an empty result, which leaves value null; a NULL column also
            // reads back as null.
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when rawQuery succeeded but reading from
            // it failed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return value;
    }
}
