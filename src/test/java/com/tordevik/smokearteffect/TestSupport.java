/*
 * Test helpers that wait for asynchronous results by polling a condition while running the main
 * looper, and that open the editor to find which picture its canvas background shows.
 */
package com.tordevik.smokearteffect;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that finishes on other threads and posts back to the main looper (image loads,
 * background list loads).
 */
final class TestSupport {
    private TestSupport() {
    }

    static void idleUntil(BooleanSupplier done) {
        // Checks the condition first, so it returns at once when already true; otherwise sleeps 5
        // ms to let background threads progress, then idles the main looper so their posted
        // results run, failing after 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the editor with the intent that a tap started and returns the uri of the picture that its
     * canvas background shows, read from the image loader's memory-cache key of that bitmap.
     */
    static String editorBackground(Intent intent) {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ImageView background = editor.findViewById(R.id.main_canvas_background_image);
        // Advances the main looper's clock by a second so delayed startup work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        // A one-element array lets the lambda hand back the key it found.
        String[] shown = new String[1];
        idleUntil(() -> {
            if (background.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
                for (String key : cache.keys()) {
                    if (cache.get(key) == bitmap) {
                        // Memory-cache keys are the uri, an underscore and the size, so cutting at
                        // the last underscore keeps underscores in the name: a key ending
                        // IMG_0.png_540x960 gives the uri ending IMG_0.png; the bitmap is matched
                        // by identity.
                        shown[0] = key.substring(0, key.lastIndexOf('_'));
                    }
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
