// Stand-in for the Play Billing library's BillingClientStateListener (setup result / disconnect).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode);

    void onBillingServiceDisconnected();
}
