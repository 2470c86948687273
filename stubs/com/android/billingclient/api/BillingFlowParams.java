// Stand-in for the Play Billing library's BillingFlowParams: what launchBillingFlow should buy.
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {

    private String sku;
    private String type;
    /**
     * Unlike the library, which has getOldSkus and getAccountId, this stub stores oldSkus and
     * accountId with no getter.
     */
    private ArrayList<String> oldSkus;
    private String accountId;

    private BillingFlowParams() {
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            params.type = type;
            return this;
        }

        public Builder setOldSkus(ArrayList<String> oldSkus) {
            params.oldSkus = oldSkus;
            return this;
        }

        public Builder setAccountId(String accountId) {
            params.accountId = accountId;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
