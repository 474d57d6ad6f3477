/*
 * Routes the editor's premium, ad, settings, privacy and sharing actions to PremiumFacade or
 * straight to the SDK object, and starts plain intents for the upgrade screen and the share sheet.
 * All methods are static and keep no state of their own, so the premium and purchase answers are
 * read fresh on each call and menus built from them follow the current state.
 */
package helpers;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.telriro.premiumhelper.e_2;
import com.tordevik.smokearteffect.UpgradeActivity;

import app.common.PremiumFacade;

/**
 * The editor's entry to the premium/ads SDK. Each call hands on to PremiumFacade, or to the SDK
 * where the facade has no such call.
 */
public class AdsManager {

    /**
     * True while the user is not premium, so the premium menu entries are shown only to
     * non-premium users.
     */
    public static boolean isPremiumMenuEnabled() {
        return !PremiumFacade.isPremium();
    }

    public static boolean hasActivePurchase() {
        return PremiumFacade.isPurchased();
    }

    /**
     * The callback, when given, runs after the ad call returns.
     */
    public static void showInterstitial(Activity activity, Runnable callback) {
        // The callback is not tied to the ad being closed: it runs straight after this call on the
        // same thread.
        PremiumFacade.showInterstitial(activity);
        if (callback != null) {
            callback.run();
        }
    }

    public static void showInterstitialOnNext(Activity activity) {
        PremiumFacade.showInterstitial(activity);
    }

    public static void openSuppressNotification(Activity activity) {
        e_2.a0().showSettings(activity);
    }

    public static void openPremium(AppCompatActivity activity) {
        // The tag passed here and in removeWatermark tells the promo which entry point opened it.
        PremiumFacade.showPromo(activity, "editor_menu");
    }

    public static void showPremiumOffering(Activity activity, String productId) {
        activity.startActivity(new Intent(activity, UpgradeActivity.class));
    }

    public static void showPrivacyPolicy(FragmentManager fragmentManager) {
        e_2.a0().showPrivacyPolicy(fragmentManager);
    }

    public static void removeWatermark(Activity activity) {
        PremiumFacade.showPromo(activity, "remove_watermark");
    }

    public static void shareLink(Activity activity) {
        // The store link is built from the running package name, so it follows whatever
        // application id the app is built with.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A null chooser title leaves the system's default title in place.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The SDK shows nothing on leaving the editor, so leaving is always allowed.
     */
    public static boolean shouldExit(Activity activity) {
        return true;
    }
}
