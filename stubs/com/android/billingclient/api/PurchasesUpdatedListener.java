// Stand-in for the Play Billing library's PurchasesUpdatedListener (result of launchBillingFlow).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases);
}
