/*
 * Shows a single remove-ads product and runs its purchase and restore through a BillingClient.
 * onCreate binds the views, fixes the product id and title, then connects the client; once setup
 * succeeds, queryProductDetails caches SkuDetails and puts a label on the purchase button. A
 * purchase tap goes through startPurchase, which uses cached or freshly queried details and then
 * calls launchBilling. Results arrive in the listener registered in setupBillingClient, which
 * stores the grant through onPurchaseGranted and acknowledges the purchase. A payment card moves
 * between a shown and a hidden anchor in setPaymentPanelVisible, and all status text goes onto
 * that card.
 */
package com.tordevik.smokearteffect;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.tordevik.smokearteffect.util.AppPreferences;

import app.common.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends AppCompatActivity {
    private AppCompatButton purchaseButton;
    private ConstraintLayout container;
    private CardView paymentCard;
    private ProgressBar progressBar;
    private AppCompatTextView paymentTitle;
    private AppCompatButton dismissButton;
    private BillingClient billingClient;
    /**
     * Created in onCreate before the client connects. queryProductDetails appends to it, and
     * startPurchase's fallback query replaces its contents.
     */
    private List<SkuDetails> productDetails;
    private String productId, productTitle;
    /**
     * Set when a purchase starts and cleared by onPurchaseGranted. The listener's code-7 branch
     * grants only while this is non-null, so the same attempt cannot grant twice.
     */
    private String pendingProductId = null;

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Purchase Item
     */
    private void launchBilling(SkuDetails productDetails) {
        // The result returned here describes only the launch of the flow. The purchase outcome
        // arrives later in the listener set in setupBillingClient.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(productDetails);
        BillingFlowParams billingParams = builder.build();
        BillingResult responseCode = billingClient.launchBillingFlow(this, billingParams);
        if (responseCode != null && responseCode.getResponseCode() == 7) // already owned
        {
            // showMessage is false so the already-purchased text below, not the success text, ends
            // up on the card.
            onPurchaseGranted(productDetails.b(), false);
            showPaymentMessage(productTitle + " already purchased. Please try to restore purchase if \""
                    + productTitle + "\" is still locked. If issue repeating please contact developer at \n support@mail.example.");
        }
    }

    /**
     * Does nothing, with no message, when the client is null or not ready. Otherwise it queries
     * purchases of type "inapp" and handles each one.
     */
    private void restorePurchases() {
        if (billingClient != null && billingClient.isReady()) {
            Purchase.PurchasesResult resultList = billingClient.queryPurchases("inapp");
            String message;
            if (resultList != null && resultList.getResponseCode() == 0) {
                if (resultList.getPurchasesList() != null && resultList.getPurchasesList().size() > 0) {
                    for (Purchase item : resultList.getPurchasesList()) {
                        // Items whose b() is 1 are granted and, when f() is false, acknowledged
                        // with the value from c(). Items with b() equal to 2 only show the pending
                        // text. Any other value is skipped.
                        if (item.b() == 1) {
                            message = "Purchase restored.";
                            onPurchaseGranted(item.e(), false);
                            if (!item.f()) {
                                AcknowledgePurchaseParams.Builder acknowledgeBuilder = AcknowledgePurchaseParams.newBuilder();
                                acknowledgeBuilder.b(item.c());
                                AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgeBuilder.build();
                                // The acknowledgement result is only logged; the grant is already
                                // stored whatever it returns.
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                                    Log.d("_TAG_", "Billing " + billingResult.getResponseCode() + "-" + billingResult.getDebugMessage());
                                });
                            } else {
                                Log.d("_TAG_", "Acknowledgement already sent.");
                            }
                            // This runs once per granted item, so with several items the last
                            // message written is the one left on the card.
                            showPaymentMessage(message);
                        } else if (item.b() == 2) {
                            showPaymentMessage("Remove Ads purchase is pending, please complete purchase to use ads free app.");
                        }
                    }
                } else {
                    // Reached when the query succeeded but returned no purchases. The message
                    // below covers a null result or a non-zero code.
                    showPaymentMessage("Purchase not found. If any issue please contact developer at \n support@mail.example.");
                }
            } else {
                showPaymentMessage("Purchase not found. Please check that Email address that you added to play store and email address that used to purchase are same. If any issue please contact developer at \n support@mail.example.");
            }
        }
    }

    /**
     * Hides the spinner, shows the dismiss button and moves the card to its shown position.
     * startTransition is false, so the text set just above is kept.
     */
    private void showPaymentMessage(String message) {
        progressBar.setVisibility(View.GONE);
        dismissButton.setVisibility(View.VISIBLE);
        paymentTitle.setText(message);
        setPaymentPanelVisible(true, false);
    }

    /**
     * true anchors the card's bottom to the container's bottom, which makes it visible. false
     * anchors the card's top to the container's bottom, which parks it below the container.
     */
    private void setPaymentPanelVisible(boolean topOrBottom, boolean startTransition) {
        Transition changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new AccelerateDecelerateInterpolator());
        changeBounds.setDuration(200L);
        // Must run before the params change so that ChangeBounds captures the old bounds and
        // animates the move over 200 ms.
        TransitionManager.beginDelayedTransition(container, changeBounds);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) paymentCard.getLayoutParams();
        if (topOrBottom) {
            // Only startPurchase passes true, which resets the card to the in-progress state with
            // a spinner and no dismiss button.
            if (startTransition) {
                paymentTitle.setText("Making purchase ...");
                progressBar.setVisibility(View.VISIBLE);
                dismissButton.setVisibility(View.GONE);
            }
            // -1 clears a constraint, so only one vertical anchor is active at a time.
            params.topToBottom = -1;
            params.bottomToBottom = container.getId();
        } else {
            params.topToBottom = container.getId();
            params.bottomToBottom = -1;
        }
        // The horizontal anchors are set again on every call, so the card stays centred whichever
        // vertical anchor is active.
        params.startToStart = container.getId();
        params.endToEnd = container.getId();
        params.leftToLeft = container.getId();
        params.rightToRight = container.getId();
        paymentCard.setLayoutParams(params);
    }

    private void startPurchase() {
        boolean productIdFound = false;
        // The progress card appears before any query, so the user sees activity even while details
        // are fetched.
        setPaymentPanelVisible(true, true);
        pendingProductId = productId;
        if (productDetails != null && productDetails.size() > 0) {
            for (SkuDetails details : productDetails) {
                // Looks for a cached entry whose b() equals the pending id.
                if (details.b().equals(pendingProductId)) {
                    productIdFound = true;
                    break;
                }
            }
        }
        // With nothing cached, details are queried first. On success the cache is replaced and
        // billing launches only when the first result's b() matches the pending id.
        if (!productIdFound) {
            List<String> skuList = new ArrayList<>();
            skuList.add(pendingProductId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType("inapp");
            billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
                String message;
                if (billingResult.getResponseCode() == 0) {
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        // Clearing first leaves only the latest query's entries in the cache.
                        productDetails.clear();
                        productDetails.addAll(skuDetailsList);
                        if (skuDetailsList.get(0).b().equals(pendingProductId)) {
                            launchBilling(skuDetailsList.get(0));
                        }
                    } else {
                        message = "Item unavailable for purchase. If issue repeating please contact developer at \n support@mail.example.";
                        showPaymentMessage(message);
                    }
                } else {
                    message = "Unable to connect InApp purchase error code (" + billingResult.getResponseCode() + "), please check your internet connection and try again. If issue repeating please contact developer at \n support@mail.example.";
                    showPaymentMessage(message);
                }
            });
        } else {
            // Both queries request only productId, so the cache holds entries for that id and the
            // first one is launched.
            launchBilling(productDetails.get(0));
        }
    }

    private void onPurchaseGranted(String productId, boolean showMessage) {
        String message = productTitle + " purchased successfully.";
        // onCreate reads this flag to put the purchased label on the button at the next start.
        // queryProductDetails checks it before overwriting the label.
        AppPreferences.setAdsRemoved(getApplicationContext(), true);
        // Posted with runOnUiThread, so the label change runs on the UI thread whichever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchaseButton.setText(R.string.txt_purchased);
            }
        });
        pendingProductId = null;
        if (showMessage) {
            showPaymentMessage(message);
        }
    }

    /**
     * Called only from a successful setup. Unlike startPurchase it appends to the cache without
     * clearing it.
     */
    private void queryProductDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() == 0) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    productDetails.addAll(skuDetailsList);
                    for (SkuDetails details : skuDetailsList) {
                        // The label from a() is applied only while the ads-removed flag is unset,
                        // so a granted purchase keeps its purchased text. With several results,
                        // the last one's text wins.
                        if (!AppPreferences.isAdsRemoved(getApplicationContext())) {
                            purchaseButton.setText(details.a());
                        }
                    }
                }
            }
        });
    }

    private void setupBillingClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // The library requires this call before build() for the client to be created.
        builder.enablePendingPurchases();
        builder.setListener((billingResult, purchases) -> {
            // Code 0 is the only one that walks the purchases. It handles them as restorePurchases
            // does, but with showMessage true, so the success text appears.
            if (billingResult.getResponseCode() == 0) {
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase item : purchases) {
                        if (item.b() == 1) {
                            onPurchaseGranted(item.e(), true);
                            if (!item.f()) {
                                AcknowledgePurchaseParams.Builder acknowledgeBuilder = AcknowledgePurchaseParams.newBuilder();
                                acknowledgeBuilder.b(item.c());
                                AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgeBuilder.build();
                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                                    Log.d("_TAG_", "Billing " + billingResult1.getResponseCode() + "-" + billingResult1.getDebugMessage());
                                });
                            }
                        } else if (item.b() == 2) {
                            String message = "Remove Ads purchase is pending, please complete purchase to use ads free app.";
                            showPaymentMessage(message);
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == 7) {
                String message = productTitle + " already purchased. Please try to restore purchase if \"" + productTitle +
                        "\" is still locked. If issue repeating please contact developer at \n support@mail.example.";
                paymentTitle.setText(message);
                if (pendingProductId != null) {
                    onPurchaseGranted(pendingProductId, false);
                }
            } else if (billingResult.getResponseCode() == 1) {
                dismissButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                paymentTitle.setText("Payment of \"" + productTitle + "\" cancelled.");
            } else {
                dismissButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                paymentTitle.setText("Payment of " + productTitle + " not completed due to play store verification, if your payment was deducted from your account," +
                        " please forward invoice mail which you get from Google Play after payment deducted to" +
                        " \n support@mail.example.");
            }
        });
        billingClient = builder.build();
        // The connection is asynchronous, so product details are queried only from
        // onBillingSetupFinished. A failed setup puts its code in a message on the card.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    queryProductDetails();
                } else {
                    String message = "Unable to connect InApp purchase error code (" + billingResult.getResponseCode() + "), please check your internet connection and try again. If issue repeating please contact developer at \n support@mail.example.";
                    showPaymentMessage(message);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("_TAG_", "UpgradeActivity-billing disconnected.");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        Typeface robotoLight = TypefaceCache.loadTypeface(getApplicationContext(), "fonts/AppFont.otf");
        // The cache, id and title are set before setupBillingClient, because its callbacks read
        // all three.
        productDetails = new ArrayList<>();
        productId = "remove_ads";
        productTitle = "Remove Ads";
        container = findViewById(R.id.container);
        paymentCard = findViewById(R.id.card_payment_progress);
        progressBar = findViewById(R.id.progressBarPayment);
        paymentTitle = findViewById(R.id.text_view_payment_title);
        dismissButton = findViewById(R.id.button_dismiss_payment_process);
        // Dismiss moves the card to its hidden position without changing its text.
        dismissButton.setOnClickListener((v) -> {
            setPaymentPanelVisible(false, false);
        });
        // A clickable card takes touches on itself, so taps on it don't reach the buttons behind
        // it.
        paymentCard.setClickable(true);
        paymentCard.setFocusable(true);
        purchaseButton = findViewById(R.id.buttonPurchaseSingle);
        Button restoreButton = findViewById(R.id.buttonRestore);
        View backButton = findViewById(R.id.floatingActionButton);
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
        TextView productNameTextView = findViewById(R.id.text_view_title);
        TextView productDescription = findViewById(R.id.text_view_description);
        purchaseButton.setTypeface(robotoLight);
        restoreButton.setTypeface(robotoLight);
        productNameTextView.setTypeface(robotoLight);
        productDescription.setTypeface(robotoLight);
        paymentTitle.setTypeface(robotoLight);
        productNameTextView.setText(productTitle);
        productDescription.setText("Remove annoying pop ads and Banner ads from application forever.");
        setupBillingClient();

        // Overrides the layout's label when a grant was stored earlier. A later price label from
        // queryProductDetails is skipped while the flag is set.
        if (AppPreferences.isAdsRemoved(getApplicationContext())) {
            purchaseButton.setText(R.string.txt_purchased);
        }
        purchaseButton.setOnClickListener(v -> {
            startPurchase();
        });
        restoreButton.setOnClickListener(v -> {
            restorePurchases();
        });
        // Starts with the card hidden; this call also sets its horizontal anchors.
        setPaymentPanelVisible(false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connection is ended only when the client reports ready; otherwise it is left as it
        // is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }
}
