// Stand-in for the Play Billing library's SkuDetailsParams: which SKUs querySkuDetailsAsync asks for.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    /**
     * The library exposes getSkusList and getSkuType; this stub has neither getter.
     */
    private List<String> skusList;
    private String skuType;

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(@BillingClient.SkuType String type) {
            params.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
