/*
 * Static entry points that forward premium status, setup, ad and dialog requests to e_2, so
 * callers never touch that class directly. Most methods call e_2.a0() and then one method on it,
 * or on an object it returns, and pass the caller's argument straight through. initPremiumHelper
 * first hands the Application and a built configuration to e_2.P.b and only then runs
 * initAdsManager. isMainProcess is the only method with its own logic, and it uses nothing but
 * ActivityManager.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.telriro.premiumhelper.e_2;
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import java.util.List;

public class PremiumFacade {

    public static boolean isPremium() {
        return e_2.a0().o0();
    }

    public static boolean isPurchased() {
        return e_2.a0().V().b();
    }

    public static void resetPremiumState() {
        e_2.a0().q0();
    }

    /**
     * Builds the configuration from the Application with both boolean flags set to false, then
     * calls initAdsManager, so ads setup always follows the configuration hand-off.
     */
    public static void initPremiumHelper(Application app) {
        e_2.P.b(app, new PremiumHelperConfiguration.a_2(app, false)
                .b(false)
                .a()
        );

        initAdsManager();
    }

    public static void initAdsManager() {
        e_2.a0().n0().k();
    }

    /**
     * Returns false only when the running process with this pid has a non-empty name that differs
     * from the package name, e.g. package "com.x" with process "com.x:remote". A missing
     * ActivityManager, a null process list or no pid match all fall back to true.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }

        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == pid) {
                    if (processInfo.processName != null && !processInfo.processName.isEmpty() && !processInfo.processName.equals(context.getPackageName())) {
                        return false;
                    }
                    break;
                }
            }
        }
        return true;
    }

    public static void showInterstitial(Context context) {
        e_2.a0().l0().a(context);
    }
    
    public static void showNativeAd(Context context) {
        e_2.a0().k0().b(context);
    }

    public static void showRateDialog(Activity activity) {
        e_2.a0().X().a(activity);
    }

    public static void showPremiumOffer(AppCompatActivity activity, int requestCode) {
        e_2.a0().C0(activity, -1, requestCode);
    }

    public static void showOnboarding(AppCompatActivity activity, int requestCode) {
        e_2.a0().L0(activity, requestCode);
    }

    public static void showPromo(Activity activity, String placement) {
        e_2.a0().e0().b(activity, placement);
    }

    public static void showUpgradeScreen(Activity activity) {
        e_2.a0().N0(activity);
    }

    public static void showRatingDialog(FragmentManager fragmentManager) {
        e_2.a0().O0(fragmentManager);
    }

    public static void showAbout(AppCompatActivity activity) {
        e_2.a0().R0(activity);
    }
}
