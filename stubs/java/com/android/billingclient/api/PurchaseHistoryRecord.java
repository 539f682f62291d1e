// Stand-in for the Play Billing library (no Play Store here): an entry of the purchase history.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String purchaseToken;

    PurchaseHistoryRecord(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
