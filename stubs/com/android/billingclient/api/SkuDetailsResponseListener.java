// Stand-in for the Play Billing library's SkuDetailsResponseListener (answer of querySkuDetailsAsync).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
