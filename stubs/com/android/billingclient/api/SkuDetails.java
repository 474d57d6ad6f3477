// Stand-in for Google Play Billing (com.android.billingclient.api), written from this app's calls in
// UpgradeActivity; the real library can't be had.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** The price, formatted. */
    public String a() {
        return price;
    }

    /** The product id. */
    public String b() {
        return sku;
    }
}
