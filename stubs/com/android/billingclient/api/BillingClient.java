// Stand-in for Google Play Billing's BillingClient (a billing service, not rebuilt here). It answers
// unpaid: startConnection reports OK, no purchase is ever completed, and the purchase flow ends at
// once with ITEM_UNAVAILABLE through the PurchasesUpdatedListener. Only a test's own call to
// setPaidForTests(true) makes the flow end with OK and one purchase; no main code calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    private static volatile boolean paidForTests;

    /** For tests only: whether the purchase flow completes. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener, unlike Play Billing, whose build() throws when none is
         * set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (paidForTests) {
            result = new BillingResult(BillingResponseCode.OK);
            purchases = Collections.singletonList(new Purchase());
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
            purchases = null;
        }
        if (listener != null) {
            handler.post(() -> listener.onPurchasesUpdated(result, purchases));
        }
        return result;
    }
}
