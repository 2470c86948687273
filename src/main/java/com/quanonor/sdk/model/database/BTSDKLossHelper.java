/*
 * Keeps purchases recorded as lost orders in a local SQLite table named loss. A single instance is
 * built when the class loads, using BTSDKModel's application as context. insert stores a
 * Purchase's signature and original JSON under the current username, isAddLoss checks whether a
 * signature is already stored, and getAllLoseOrder returns every row, newest first.
 */
package com.quanonor.sdk.model.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTUserDHBean;

import java.util.ArrayList;

public class BTSDKLossHelper extends SQLiteOpenHelper {

    /**
     * Created eagerly on class load, so BTSDKModel's app is read the first time this class is
     * touched.
     */
    private static final BTSDKLossHelper ourInstance = new BTSDKLossHelper();

    public static BTSDKLossHelper getInstance() {
        return ourInstance;
    }

    private BTSDKLossHelper() {
        // Database file name and schema version 1; onCreate runs the first time a readable or
        // writable database is requested.
        super(BTSDKModel.getInstance().getApp(), "BT_SDK_LOSS_ORDER", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both signature and json are unique, so storing the same purchase a second time violates
        // a constraint.
        final String sql = "create table loss\n" +
                "(\n" +
                "    _id       integer primary key autoincrement,\n" +
                "    username  text,\n" +
                "    signature text not null unique,\n" +
                "    json      text not null unique\n" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Left empty; the only schema version is 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insert(Purchase purchase) {
        BTUserDHBean dhInfo = BTSDKModel.getInstance().getBTDHInfo();
        // Stays an empty string when there is no DH info or its username is empty.
        String username = ""; // default

        if (dhInfo != null) {
            if (!TextUtils.isEmpty(dhInfo.getUsername())) {
                username = dhInfo.getUsername();
            }
        }
        final String sql = "insert into loss (username, signature, json)\n" +
                "values (?, ?, ?);";
        SQLiteDatabase db = getWritableDatabase();
        // A duplicate signature or json makes execSQL throw; the exception is printed and the row
        // is not added.
        try {
            db.execSQL(sql, new Object[]{username, purchase.getSignature(), purchase.getOriginalJson()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isAddLoss(String signature) {
        boolean isLoss = false;

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            final String sql = "select *\n" +
                    "from loss\n" +
                    "where signature is ?;";
            cursor = db.rawQuery(sql, new String[]{signature});
            // True when at least one row matches; an exception leaves the result false.
            isLoss = cursor.getCount() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isLoss;
    }

    public ArrayList<BTSDKLossOrderBean> getAllLoseOrder() {
        ArrayList<BTSDKLossOrderBean> list = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "select *\n" +
                    "from loss\n" +
                    "order by _id desc;";
            // Descending _id puts the newest rows first, so rows with ids 1, 2, 3 come back as 3,
            // 2, 1.
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes follow the create order: _id, username, signature, json.
                    int id = cursor.getInt(0);
                    String username = cursor.getString(1);
                    String signature = cursor.getString(2);
                    String json = cursor.getString(3);

                    list.add(new BTSDKLossOrderBean(id, username, signature, json));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On an error, the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }
}
