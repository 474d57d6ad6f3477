// Stand-in for Google Play Billing (com.android.billingclient.api), written from this app's calls in
// UpgradeActivity; the real library can't be had.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        // The message here is built from the code, empty on OK; the real library passes on the
        // message the Play service returns.
        return responseCode == 0 ? "" : "Response code " + responseCode;
    }
}
