/*
 * Collects small static helpers for the editor: dp to pixel conversion, the screen size in pixels,
 * horizontal strip setup for RecyclerViews, and saving a written picture to the media store.
 * scanFile links the media scanner, the recent-works list and a callback that always ends on the
 * main thread.
 */
package utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import app.common.RecentWorks;

public class AppUtils {

    public interface ScanListener {
        void onScanned(File file);
    }

    public static float dpToPx(float dp, Context context) {
        // Density is the display's pixels per dp, so 16 dp at density 2.75 gives 44 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Makes the recycler a horizontal strip.
     */
    public static void initRecyclerView(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Declares that adapter changes never change the strip's own size, so item updates skip a
        // relayout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Hands the saved picture to the media scanner. When the scan is done, the uri it gives is added
     * to the recent works and the listener runs on the main thread.
     */
    public static void scanFile(Context context, File file, ScanListener listener) {
        // The handler is bound to the main looper at call time, so scanFile can be called from any
        // thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, (path, uri) -> {
            // A null uri means the scanner could not insert the file; it is then left out of
            // recent works, but the listener below still runs.
            if (uri != null) {
                RecentWorks.addItem(context, uri);
            }
            // The scanner's callback comes on a thread other than the main one, so the listener is
            // posted to the main handler.
            mainHandler.post(() -> listener.onScanned(file));
        });
    }
}
