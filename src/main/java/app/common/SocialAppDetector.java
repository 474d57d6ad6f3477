/*
 * Looks up fixed package names through PackageManager and returns the chosen one as a string, with
 * "" meaning none. Lookup failures, such as a package not being installed, are swallowed instead
 * of thrown.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class SocialAppDetector {

    /**
     * Returns the package name only when it is both installed and enabled, otherwise "".
     */
    public static String getInstagramPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            if (pm.getApplicationInfo("com.instagram.android", 0).enabled) {
                return "com.instagram.android";
            }
        } catch (Exception ignored) { }
        return "";
    }

    // The first installed app decides the result; a disabled one yields "".
    public static String getFacebookPackage(Context context) {
        // Checks the four package names in this order. A NameNotFoundException moves on to the
        // next name, so "" is also the result when none of them is installed.
        PackageManager pm = context.getPackageManager();

        try {
            if (pm.getApplicationInfo("com.facebook.katana", 0).enabled) {
                return "com.facebook.katana";
            }
            return "";
        } catch (Exception ignored) { }

        try {
            if (pm.getApplicationInfo("com.facebook.lite", 0).enabled) {
                return "com.facebook.lite";
            }
            return "";
        } catch (Exception ignored) { }

        try {
            if (pm.getApplicationInfo("com.facebook.orca", 0).enabled) {
                return "com.facebook.orca";
            }
            return "";
        } catch (Exception ignored) { }

        try {
            if (pm.getApplicationInfo("com.facebook.mlite", 0).enabled) {
                return "com.facebook.mlite";
            }
        } catch (Exception ignored) { }

        return "";

    }

}
