// Stand-in for Google Play Billing's Purchase (a billing service, not rebuilt here): a completed
// purchase, made only when a test has called BillingClient.setPaidForTests(true).
package com.android.billingclient.api;

public final class Purchase {
    Purchase() {
    }
}
