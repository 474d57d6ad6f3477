/*
 * Loads typefaces from the app's assets by path and keeps each one in a static map, so each path
 * is read from assets once per process.
 */
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {

    private static final Map<String,Typeface > typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String typefaceName) {
        // The map lock makes the check-then-put atomic across threads. A failed load is logged but
        // not cached, so it returns null and is retried on every later call.
        synchronized(typefaceCache) {
            if (typefaceCache.containsKey(typefaceName)) {
                return typefaceCache.get(typefaceName);
            }

            Typeface t;
            try {
                t = Typeface.createFromAsset(context.getAssets(), typefaceName);
                typefaceCache.put(typefaceName, t);

            } catch (Exception e) {
                Log.e("Typefaces", "Could not getFromAssets typeface '" + typefaceName + "' because " + e.getMessage());
                return null;
            }

            return t;
        }
    }

    private static final Map<String, Typeface> fallbackTypefaces = new HashMap<>();

}
