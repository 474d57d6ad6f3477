// Stand-in for Google Play Billing (com.android.billingclient.api), written from this app's calls in
// UpgradeActivity; the real library can't be had. It answers from BillingStore, posting its
// answers on the main looper as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub, unlike the library, whose builder keeps it and whose
     * build rejects a missing one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (!pendingPurchases || listener == null) {
                throw new IllegalArgumentException("Pending purchases and a listener are required");
            }
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            int code = BillingStore.setupResponseCode;
            ready = code == 0;
            stateListener.onBillingSetupFinished(new BillingResult(code));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** Returns at once; the flow's outcome reaches the PurchasesUpdatedListener afterwards. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(-1);
        }
        String sku = params.skuDetails.b();
        if (BillingStore.findOwned(sku) != null) {
            return new BillingResult(7);
        }
        // No purchase screen opens in this stub, unlike the library; the outcome is taken from
        // BillingStore and posted straight to the listener.
        post(() -> {
            int code = BillingStore.flowResponseCode;
            List<Purchase> list = null;
            if (code == 0) {
                list = Collections.singletonList(BillingStore.addPurchase(sku, BillingStore.flowPurchaseState, false));
            }
            listener.onPurchasesUpdated(new BillingResult(code), list);
        });
        return new BillingResult(0);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        if (!ready) {
            return new Purchase.PurchasesResult(-1, null);
        }
        return new Purchase.PurchasesResult(0, BillingStore.getPurchases());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        post(() -> {
            if (!ready) {
                responseListener.onSkuDetailsResponse(new BillingResult(-1), null);
                return;
            }
            List<SkuDetails> details = new ArrayList<>();
            synchronized (BillingStore.class) {
                for (Map.Entry<String, String> product : BillingStore.products.entrySet()) {
                    if (params.skus.contains(product.getKey())) {
                        details.add(new SkuDetails(product.getKey(), product.getValue()));
                    }
                }
            }
            responseListener.onSkuDetailsResponse(new BillingResult(0), details);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        post(() -> {
            int code = ready ? 8 : -1; // 8 ITEM_NOT_OWNED, -1 SERVICE_DISCONNECTED
            synchronized (BillingStore.class) {
                Purchase purchase = BillingStore.findByToken(params.token);
                if (ready && purchase != null) {
                    purchase.acknowledged = true;
                    BillingStore.acknowledgeCount++;
                    code = 0;
                }
            }
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
        });
    }
}
