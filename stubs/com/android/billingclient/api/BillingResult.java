// Stand-in for Google Play Billing's BillingResult (a billing service, not rebuilt here).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only the code is held. Play Billing's BillingResult also gives a debug message.
     */
    public int getResponseCode() {
        return responseCode;
    }
}
