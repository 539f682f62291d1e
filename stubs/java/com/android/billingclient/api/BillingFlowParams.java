// Stand-in for the Play Billing library (no Play Store here): what a billing flow is for. The
// product is not needed here, since every flow ends as the stand-in client decides.
package com.android.billingclient.api;

public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
