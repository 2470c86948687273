// Stand-in for the Google Play Store's in-app billing service (v3) behind IInAppBillingService.
// It answers UNPAID: billing is supported, the store screen of a buy intent answers "cancelled"
// (RESULT_CANCELED, RESPONSE_CODE 1), getPurchases finds nothing, consuming an unknown token
// gives 8 (ITEM_NOT_OWNED).
// A run or test registers it with Robolectric for IabHelper's bind:
//   shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
//       new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
//       new ComponentName("com.android.vending", StandInBillingService.class.getName()),
//       new StandInBillingService());
// The buy intent is started with startActivityForResult; the store screen's answer is
// storeScreenResult(buyIntent), to hand back to the activity (e.g. shadowOf(activity).receiveResult).
// FOR TESTS ONLY: paidForTests, addPurchaseForTests and resetForTests make it
// answer paid / own purchases. Nothing else may touch them.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StandInBillingService extends IInAppBillingService.Stub {

    /** Tests only: when true the store screen answers paid (RESULT_OK with a purchase). */
    public static volatile boolean paidForTests = false;

    /** Action of the store screen's intent that getBuyIntent hands out. */
    public static final String ACTION_STORE_SCREEN = "com.android.vending.billing.PURCHASE";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    // owned (not consumed) purchases: {packageName, sku, json, signature (none), token}
    private static final List<String[]> sOwned = new ArrayList<>();
    private static int sOrderCount = 0;

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        if (find(packageName, sku) != null) {
            b.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return b;
        }
        Intent buy = new Intent(ACTION_STORE_SCREEN);
        buy.setPackage("com.android.vending");
        buy.putExtra("packageName", packageName);
        buy.putExtra("sku", sku);
        buy.putExtra("developerPayload", developerPayload);
        b.putInt("RESPONSE_CODE", OK);
        b.putParcelable("BUY_ACTIVITY_INTENT", buy);
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (sOwned) {
            for (String[] p : sOwned) {
                if (p[0].equals(packageName)) {
                    skus.add(p[1]);
                    data.add(p[2]);
                    signatures.add(p[3]);
                }
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (sOwned) {
            for (String[] p : sOwned) {
                if (p[0].equals(packageName) && p[4].equals(purchaseToken)) {
                    sOwned.remove(p);
                    return OK;
                }
            }
        }
        return ITEM_NOT_OWNED;
    }

    /**
     * What the store screen answers for a buy intent: cancelled, unless a test set paidForTests
     * (then the item is bought and owned until consumed).
     */
    public static Instrumentation.ActivityResult storeScreenResult(Intent buyIntent) {
        Intent data = new Intent();
        if (!paidForTests) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String[] p = buy(buyIntent.getStringExtra("packageName"), buyIntent.getStringExtra("sku"),
                buyIntent.getStringExtra("developerPayload"));
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", p[2]);
        data.putExtra("INAPP_DATA_SIGNATURE", p[3]);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /** Tests only: the store owns a purchase of sku for packageName; returns its purchase JSON. */
    public static String addPurchaseForTests(String packageName, String sku, String developerPayload) {
        return buy(packageName, sku, developerPayload)[2];
    }

    /** Tests only: back to unpaid with nothing owned. */
    public static void resetForTests() {
        paidForTests = false;
        synchronized (sOwned) {
            sOwned.clear();
        }
    }

    private static String[] buy(String packageName, String sku, String developerPayload) {
        synchronized (sOwned) {
            sOrderCount++;
            String orderId = String.format("GPA.3300-0000-0000-%05d", sOrderCount);
            String token = "standin.token." + sOrderCount;
            JSONObject o = new JSONObject();
            try {
                o.put("orderId", orderId);
                o.put("packageName", packageName);
                o.put("productId", sku);
                o.put("purchaseTime", System.currentTimeMillis());
                o.put("purchaseState", 0);
                o.put("developerPayload", developerPayload == null ? "" : developerPayload);
                o.put("purchaseToken", token);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            String json = o.toString();
            String[] p = {packageName, sku, json, "", token};
            sOwned.add(p);
            return p;
        }
    }

    private static String find(String packageName, String sku) {
        synchronized (sOwned) {
            for (String[] p : sOwned) {
                if (p[0].equals(packageName) && p[1].equals(sku)) return p[4];
            }
        }
        return null;
    }
}
