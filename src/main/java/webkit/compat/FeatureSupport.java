/*
 * Forwards a feature-name support check unchanged to FeatureFlags.
 */
package webkit.compat;

import boundary.FeatureFlags;

public class FeatureSupport {

    public static boolean isFeatureSupported(String feature) {
        return FeatureFlags.isFeatureSupported(feature);
    }

}
