// Stand-in for the Play Billing library (no Play Store here): setup reports OK, product details
// come from a small catalogue of the store's products, and a billing flow ends unpaid unless a
// test has called payNextFlow(). The purchases made through it are kept per app in
// SharedPreferences as its purchase history. Callbacks come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final String PREFS = "billing_stand_in";
    private static final String KEY_HISTORY = "purchase_tokens";

    /** The store's products: one-time products with their prices in US dollars. */
    private static final List<SkuDetails> CATALOGUE = Arrays.asList(
            new SkuDetails("vpn.free.1.vpn", SkuType.INAPP, "$4.99", 4_990_000L, "USD"),
            new SkuDetails("vpn.free.6.vpn", SkuType.INAPP, "$23.94", 23_940_000L, "USD"),
            new SkuDetails("vpn.free.12.vpn", SkuType.INAPP, "$35.88", 35_880_000L, "USD"));

    private static boolean nextFlowPaid;

    private final SharedPreferences prefs;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the next billing flow ends paid, with one purchase. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        postMain(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails item : CATALOGUE) {
            if (item.getType().equals(params.type) && params.skus.contains(item.getSku())) found.add(item);
        }
        postMain(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** Lists the tokens of the purchases made here, the newest first. */
    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String token : prefs.getString(KEY_HISTORY, "").split("\n")) {
            if (!token.isEmpty()) records.add(new PurchaseHistoryRecord(token));
        }
        postMain(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records));
    }

    /** The flow starts; its outcome reaches the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        if (!paid) {
            postMain(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid"), null));
        } else {
            Purchase purchase = new Purchase(UUID.randomUUID().toString());
            prefs.edit().putString(KEY_HISTORY, purchase.getPurchaseToken() + "\n" + prefs.getString(KEY_HISTORY, "")).apply();
            postMain(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Arrays.asList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        postMain(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    private static void postMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}
