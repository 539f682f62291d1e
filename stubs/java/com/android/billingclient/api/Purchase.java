// Stand-in for the Play Billing library (no Play Store here): a purchase made in a billing flow.
package com.android.billingclient.api;

public class Purchase {
    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
