// Stand-in for Google Play Billing (com.android.billingclient.api), written from this app's calls in
// UpgradeActivity; the real library can't be had.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final int state;
    private final String token;
    boolean acknowledged;

    Purchase(String sku, int state, String token, boolean acknowledged) {
        this.sku = sku;
        this.state = state;
        this.token = token;
        this.acknowledged = acknowledged;
    }

    /** The purchase state: 1 purchased, 2 pending. */
    public int b() {
        return state;
    }

    /** The purchase token. */
    public String c() {
        return token;
    }

    /** The product id. */
    public String e() {
        return sku;
    }

    /** Whether the purchase is acknowledged. */
    public boolean f() {
        return acknowledged;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
