// Stand-in for Google Play Billing (com.android.billingclient.api), written from this app's calls in
// UpgradeActivity; the real library can't be had.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
