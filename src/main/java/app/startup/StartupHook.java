/*
 * Initialises the shared image loader from the application context if it is not yet set up, so
 * that asset tiles can be displayed in any process.
 */
package app.startup;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tordevik.smokearteffect.ApplicationClass;

/**
 * Runs before an activity's onCreate: makes sure the app's startup setup has run in this process,
 * since ApplicationClass skips it outside the main process.
 */
public class StartupHook {

    public static void attach(Activity activity) {
        // The check means that repeated calls, one per activity, initialise the loader only once.
        if (!ImageLoader.getInstance().isInited()) {
            ApplicationClass.initImageLoader(activity.getApplicationContext());
        }
    }
}
