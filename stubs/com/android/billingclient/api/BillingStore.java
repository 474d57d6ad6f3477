// Stand-in for Google Play Billing (com.android.billingclient.api), written from this app's calls in
// UpgradeActivity; the real library can't be had. The store's answers live here, in memory: no
// products and no purchases unless a test's own call adds them; a purchase flow ends cancelled
// unless a test sets another outcome.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingStore {
    static int setupResponseCode;
    static final Map<String, String> products = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static int flowResponseCode = 1;
    static int flowPurchaseState = 1;
    static int acknowledgeCount;
    private static int tokenCount;

    /** Back to the defaults: setup OK, nothing on sale, nothing owned, the next flow cancelled. */
    public static synchronized void reset() {
        setupResponseCode = 0;
        products.clear();
        purchases.clear();
        flowResponseCode = 1;
        flowPurchaseState = 1;
        acknowledgeCount = 0;
    }

    public static synchronized void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    public static synchronized void addProduct(String sku, String price) {
        products.put(sku, price);
    }

    /** Adds a purchase the user owns; state 1 purchased, 2 pending. */
    public static synchronized Purchase addPurchase(String sku, int state, boolean acknowledged) {
        Purchase purchase = new Purchase(sku, state, "token-" + (++tokenCount), acknowledged);
        purchases.add(purchase);
        return purchase;
    }

    /** How the next purchase flows end: code 0 with purchase state 1 or 2, 1 cancelled, else that code. */
    public static synchronized void setFlowOutcome(int code, int purchaseState) {
        flowResponseCode = code;
        flowPurchaseState = purchaseState;
    }

    public static synchronized int getAcknowledgeCount() {
        return acknowledgeCount;
    }

    public static synchronized List<Purchase> getPurchases() {
        return new ArrayList<>(purchases);
    }

    static synchronized Purchase findOwned(String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.e().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized Purchase findByToken(String token) {
        for (Purchase purchase : purchases) {
            if (purchase.c().equals(token)) {
                return purchase;
            }
        }
        return null;
    }
}
