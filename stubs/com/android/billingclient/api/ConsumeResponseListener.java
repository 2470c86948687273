// Stand-in for the Play Billing library's ConsumeResponseListener (consume result for a token).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken);
}
