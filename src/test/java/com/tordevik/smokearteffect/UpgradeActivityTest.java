/*
 * Robolectric tests that run UpgradeActivity against the BillingClient in this project, whose
 * answers come from the static BillingStore; setUp and tearDown reset that store because its
 * products, purchases and counters outlive each test. open builds the screen and idles so the
 * posted connection and price answers arrive. click and idle advance the main looper a second so
 * posted purchase results and the panel's movement complete. Whether the message panel shows is
 * judged from layout, not visibility.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.smokearteffect.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The remove-ads screen as a user runs it, with the billing stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private UpgradeActivity upgrade;

    @Before
    public void setUp() {
        BillingStore.reset();
    }

    @After
    public void tearDown() {
        BillingStore.reset();
        ImageLoader.getInstance().destroy();
    }

    /** Opens the screen and lets the store's answers arrive. */
    private void open() {
        upgrade = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        idle();
    }

    /** Runs posted answers and lets the panel's transition finish. */
    private static void idle() {
        // Moves the main looper's clock one second ahead, running every task due by then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void click(int id) {
        upgrade.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) upgrade.findViewById(id)).getText().toString();
    }

    private String message() {
        return text(R.id.text_view_payment_title);
    }

    /** Whether the message panel lies inside the screen once laid out. */
    private boolean panelShown() {
        View container = upgrade.findViewById(R.id.container);
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1080, 1920);
        // A hidden panel sits at or below the bottom edge, so a top of 1920 counts as hidden and
        // anything less as shown.
        return upgrade.findViewById(R.id.card_payment_progress).getTop() < 1920;
    }

    private boolean adsRemoved() {
        return AppPreferences.isAdsRemoved(upgrade);
    }

    @Test
    public void openingConnectsAndShowsThePrice() {
        BillingStore.addProduct("remove_ads", "$1.99");
        open();
        // The button shows the price that querySkuDetailsAsync returned for remove_ads.
        assertEquals("$1.99", text(R.id.buttonPurchaseSingle));
        assertFalse(panelShown());
    }

    @Test
    public void openingShowsPurchasedOrTheConnectionError() {
        BillingStore.addProduct("remove_ads", "$1.99");
        AppPreferences.setAdsRemoved(RuntimeEnvironment.getApplication(), true);
        open();
        // The stored preference alone marks the product as bought.
        assertEquals("Purchased", text(R.id.buttonPurchaseSingle));

        // A non-zero setup code leaves the client not ready, and the screen puts that code in the
        // panel.
        BillingStore.setSetupResponseCode(3);
        // A second screen is built; upgrade now refers to it.
        open();
        assertTrue(panelShown());
        assertTrue(message(), message().startsWith("Unable to connect InApp purchase error code (3)"));
    }

    @Test
    public void purchaseRemovesAdsAndAcknowledgesOnceThenDismiss() {
        BillingStore.addProduct("remove_ads", "$1.99");
        BillingStore.setFlowOutcome(0, 1);
        open();
        // launchBillingFlow returns at once and the purchase result is posted; click idles until
        // it arrives and the screen has acknowledged the purchase.
        click(R.id.buttonPurchaseSingle);
        assertEquals("remove_ads", BillingStore.getPurchases().get(0).e());
        assertTrue(adsRemoved());
        assertEquals("Purchased", text(R.id.buttonPurchaseSingle));
        assertEquals(1, BillingStore.getAcknowledgeCount());
        assertEquals("Remove Ads purchased successfully.", message());
        assertTrue(panelShown());

        click(R.id.button_dismiss_payment_process);
        assertFalse(panelShown());
        // Restoring the acknowledged purchase does not acknowledge it again.
        click(R.id.buttonRestore);
        assertEquals("Purchase restored.", message());
        assertEquals(1, BillingStore.getAcknowledgeCount());
    }

    @Test
    public void purchaseAnswersShowTheirMessages() {
        BillingStore.addProduct("remove_ads", "$1.99");
        open();
        // With the store's default flow outcome the screen reports a cancelled payment and offers
        // the dismiss button.
        click(R.id.buttonPurchaseSingle);
        assertEquals("Payment of \"Remove Ads\" cancelled.", message());
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.button_dismiss_payment_process).getVisibility());

        BillingStore.setFlowOutcome(6, 1);
        click(R.id.buttonPurchaseSingle);
        assertTrue(message(), message().startsWith("Payment of Remove Ads not completed"));

        BillingStore.setFlowOutcome(0, 2);
        click(R.id.buttonPurchaseSingle);
        assertTrue(message(), message().startsWith("Remove Ads purchase is pending"));
        assertFalse(adsRemoved());
        assertEquals(0, BillingStore.getAcknowledgeCount());

        BillingStore.reset();
        BillingStore.addPurchase("remove_ads", 1, true);
        // After reset the sku is owned, so launchBillingFlow answers at once with code 7 from
        // findOwned, without posting, and the screen treats that as already purchased and removes
        // ads.
        click(R.id.buttonPurchaseSingle);
        assertTrue(message(), message().startsWith("Remove Ads already purchased."));
        assertTrue(adsRemoved());
        assertTrue(panelShown());
    }

    @Test
    public void restoreFindsNothingThenRestoresAndAcknowledges() {
        open();
        click(R.id.buttonRestore);
        // With no purchases the restore finds nothing and the ads stay.
        assertTrue(message(), message().startsWith("Purchase not found."));
        assertFalse(adsRemoved());

        BillingStore.addPurchase("remove_ads", 1, false);
        // Restore reads the purchases synchronously through queryPurchases, removes ads and
        // acknowledges the purchase once.
        click(R.id.buttonRestore);
        assertEquals("Purchase restored.", message());
        assertTrue(adsRemoved());
        assertEquals("Purchased", text(R.id.buttonPurchaseSingle));
        assertEquals(1, BillingStore.getAcknowledgeCount());
        assertTrue(BillingStore.getPurchases().get(0).f());
    }

    @Test
    public void backSetsResultOkAndCloses() {
        open();
        click(R.id.floatingActionButton);
        // The floating button and the back key both set RESULT_OK before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        assertTrue(upgrade.isFinishing());

        open();
        // Both down and up are sent: Activity starts tracking the back key on down and handles it
        // on up.
        upgrade.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        upgrade.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        assertTrue(upgrade.isFinishing());
    }
}
