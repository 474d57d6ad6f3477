/*
 * Sets up app-wide image loading when the application starts, but only in the main process.
 * onCreate first initialises the premium helper, then builds three shared display-option presets,
 * then configures the image loader singleton that other screens draw with. The static getters
 * return null in any process where onCreate returned early, and until onCreate has run.
 */
package com.tordevik.smokearteffect;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.io.File;

import app.common.PremiumFacade;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

public class ApplicationClass extends Application {
    /**
     * Presets held statically so activities can pass them to displayImage without a context; they
     * are written only in onCreate.
     */
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions thumbnailOptions;
    private static DisplayImageOptions placeholderOptions;

    public static DisplayImageOptions getDefaultOptions() {
        return defaultOptions;
    }

    public static DisplayImageOptions getThumbnailOptions() {
        return thumbnailOptions;
    }

    public static DisplayImageOptions getPlaceholderOptions() {
        return placeholderOptions;
    }

    /**
     * Global image loader configuration: three worker threads taking tasks first in, first out, an
     * in-memory LRU cache capped at 100 * 1024 * 1024 = 104,857,600 bytes, and an unbounded disk
     * cache in an app-private directory.
     */
    public static void initImageLoader(Context context) {
        // getDir creates the directory if it is absent and keeps it private to the app, so cached
        // files persist across launches.
        File cacheDir = new ContextWrapper(context).getDir("image_loader", MODE_PRIVATE);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCache(new LruMemoryCache(100 * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(false))
                .build();
        // init must run before any displayImage call on the singleton, which is why onCreate calls
        // this last after building the presets.
        ImageLoader.getInstance().init(config);
        // Library logging is switched off in both debug and normal levels.
        L.writeDebugLogs(false);
        L.writeLogs(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup is only done in the main process.
        if (!PremiumFacade.isMainProcess(this)) {
            return;
        }
        PremiumFacade.initPremiumHelper(this);
        // Default preset: the square loader drawable stands in on failure or an empty URI, and
        // results are cached in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4.
        defaultOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .showImageOnFail(R.drawable.univarsal_loader_square)
                .showImageForEmptyUri(R.drawable.univarsal_loader_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Thumbnail preset fades images in over 300 ms, caches on disk only, and subsamples by
        // powers of two to save memory.
        thumbnailOptions = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(300))
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        // Placeholder preset shows a light grey fill while loading and scales the bitmap exactly
        // to the target size.
        placeholderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.LTGRAY))
                .resetViewBeforeLoading(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        initImageLoader(getApplicationContext());
    }
}
