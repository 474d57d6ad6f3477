// Stand-in for the premium/ads SDK (com.telriro.premiumhelper), written from this app's calls in
// app.common.PremiumFacade; the real library can't be had. It holds the premium state (not premium,
// not purchased unless a test sets it) and shows a Toast naming each screen or ad it would show.
package com.telriro.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

public class e_2 {
    public static final Companion P = new Companion();
    private static e_2 instance;

    private Application application;
    private boolean premium;
    private boolean purchased;
    private boolean adsInitialised;

    public static class Companion {
        public void b(Application application, PremiumHelperConfiguration configuration) {
            e_2 helper = a0();
            helper.application = application;
        }
    }

    public static synchronized e_2 a0() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    private static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public boolean o0() {
        return premium;
    }

    /** For tests only. */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /** For tests only. */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void q0() {
        premium = false;
        purchased = false;
    }

    public Purchases V() {
        return new Purchases();
    }

    public AdsManager n0() {
        return new AdsManager();
    }

    public Interstitial l0() {
        return new Interstitial();
    }

    public NativeAds k0() {
        return new NativeAds();
    }

    public RateHelper X() {
        return new RateHelper();
    }

    public Promo e0() {
        return new Promo();
    }

    public void C0(Activity activity, int source, int requestCode) {
        show(activity, "Premium offer");
    }

    public void L0(Activity activity, int requestCode) {
        show(activity, "Onboarding");
    }

    public void N0(Activity activity) {
        show(activity, "Upgrade screen");
    }

    public void O0(FragmentManager fragmentManager) {
        show(application, "Rating dialog");
    }

    public void R0(Activity activity) {
        show(activity, "About");
    }

    public void showSettings(Activity activity) {
        show(activity, "Settings");
    }

    public void showPrivacyPolicy(FragmentManager fragmentManager) {
        show(application, "Privacy policy");
    }

    public class Purchases {
        public boolean b() {
            return purchased;
        }
    }

    public class AdsManager {
        public void k() {
            adsInitialised = true;
        }

        /** For tests: whether k() has run. */
        public boolean isInitialised() {
            return adsInitialised;
        }
    }

    public static class Interstitial {
        public void a(Context context) {
            show(context, "Interstitial ad");
        }
    }

    public static class NativeAds {
        public void b(Context context) {
            show(context, "Native ad");
        }
    }

    public static class RateHelper {
        public void a(Activity activity) {
            show(activity, "Rate dialog");
        }
    }

    public static class Promo {
        public void b(Activity activity, String placement) {
            show(activity, "Promo: " + placement);
        }
    }
}
