/*
 * Test helpers that produce saved works and the setting they need: PNG copies of an asset in the
 * app's Pictures folder, FileProvider content uris for them, a media store provider that answers
 * the screen's queries, and an installed app that accepts shared images. setUp must run before any
 * work is written, since it moves external storage, clears FileProvider's cached roots and resets
 * MediaStoreStub's static queries and file, which tests then set and read.
 */
package com.tordevik.smokearteffect;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Saved works as the app makes them: PNG files in Pictures/Smoke Name Art, shared through the FileProvider. */
final class WorkFiles {
    private WorkFiles() {
    }

    /**
     * The media store: Robolectric's own keeps its rows in native SQLite, which its Linux Arm build
     * lacks, so the tests answer its queries. It holds one older picture of the app's folder
     * (id 7, the given file) when a test sets one.
     */
    public static class MediaStoreStub extends ContentProvider {
        /**
         * Records args[0] of every query so tests can count queries and check the pattern; query
         * expects at least one selection argument.
         */
        static final List<String> queries = new ArrayList<>();
        /**
         * Shared by query, which lists a row only when it is set, and openFile, which serves its
         * bytes for every uri.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            queries.add(args[0]);
            MatrixCursor cursor = new MatrixCursor(projection);
            if (file != null) {
                // The three values must line up with the caller's projection: MatrixCursor throws
                // if the row's length differs from its column count.
                cursor.addRow(new Object[]{7L, "IMG_old.png", 1000L});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a PNG.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not kept: no uri is given back, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * As on a device, the public Pictures folder is made to lie in the external storage that the
     * FileProvider serves (Robolectric keeps them apart), the provider's paths, kept statically,
     * are read anew for this test's folders, and the media store starts empty.
     */
    static void setUp() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // External storage becomes the parent of Pictures, so saved works lie under the root that
        // the FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // FileProvider caches its parsed roots per authority in a static map; each test gets new
        // folders, so stale roots would make getUriForFile reject the files.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MediaStoreStub.queries.clear();
        MediaStoreStub.file = null;
        // Registers the provider under the media authority, so content resolver calls to
        // MediaStore reach it.
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
    }

    /** The app's folder in Pictures. */
    static File folder() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Smoke Name Art");
        folder.mkdirs();
        return folder;
    }

    static Uri uri(File file) {
        Context app = RuntimeEnvironment.getApplication();
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured roots, which setUp arranges to include Pictures.
        return FileProvider.getUriForFile(app, app.getPackageName(), file);
    }

    /** Writes a small PNG under the given name and returns its content uri. */
    static Uri work(String name) throws IOException {
        File file = new File(folder(), name);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("frames/background_00002.png")) {
            // The asset frame becomes the work's content; REPLACE_EXISTING lets a name be saved
            // again.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return uri(file);
    }

    /** Installs an app whose activity takes images sent one or many at a time. */
    static void shareTarget(String pkg) throws IntentFilter.MalformedMimeTypeException {
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(component, filter);
    }
}
