/*
 * Keeps a newest-first list of recently saved image uris in private SharedPreferences, stored as
 * one JSON array string with a creation time in milliseconds and a display name for each uri.
 * Every public method is synchronized on the class and follows the same load, change, save
 * pattern: loadItems parses the stored array, and saveItems sorts it, trims it to MAX_ITEMS and
 * writes it back. getRecentItems also runs a one-time MediaStore import, which adds to the loaded
 * list in place. It then drops entries whose uri can no longer be opened for reading and persists
 * the result.
 */
package app.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.RecentItem;

/**
 * Синхронное хранилище "последних работ".
 *
 * - Приложение хранит только метаданные в SharedPreferences (uri/дата/имя).
 * - Однократно импортирует изображения из папки Pictures/Smoke Name Art.
 * - Все ссылки проверяются на доступность; недоступные записи исключаются и удаляются из хранилища.
 */
public final class RecentWorks {

    private static final String PREFS_NAME = "recent_works_store";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_LEGACY_IMPORTED = "legacy_imported";
    /**
     * Cap on stored entries: saveItems keeps the newest MAX_ITEMS by createdAt, so a list of 205
     * items is cut to 200.
     */
    private static final int MAX_ITEMS = 200;

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reorders and truncates the caller's list in place before writing, so callers see the sorted,
     * trimmed list afterwards. An entry whose put throws JSONException is left out of the array
     * instead of failing the whole save, and apply() writes to disk in the background.
     */
    private static void saveItems(Context context, List<RecentItem> items) {
        items.sort(Comparator.comparingLong(RecentItem::getCreatedAt).reversed());
        if (items.size() > MAX_ITEMS) {
            items.subList(MAX_ITEMS, items.size()).clear();
        }
        JSONArray array = new JSONArray();
        for (RecentItem item : items) {
            JSONObject json = new JSONObject();
            try {
                json.put("uri", item.getUriString());
                json.put("created_at", item.getCreatedAt());
                json.put("display_name", item.getDisplayName());
                array.put(json);
            } catch (JSONException ignored) {
            }
        }
        getPrefs(context).edit().putString(KEY_ITEMS, array.toString()).apply();
    }

    /**
     * Adds MediaStore images from the app's folder under Pictures to items, skipping uris already
     * present. Once KEY_LEGACY_IMPORTED is set it does nothing; the flag is set after any query
     * that finishes, including one that returns a null cursor.
     */
    private static void migrateLegacyImports(Context context, List<RecentItem> items) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getBoolean(KEY_LEGACY_IMPORTED, false)) {
            return;
        }

        Set<String> existingUris = new HashSet<>();
        for (RecentItem item : items) {
            existingUris.add(item.getUriString());
        }

        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED
        };

        String selection;
        String[] selectionArgs;
        // From Android Q the folder is matched by RELATIVE_PATH, while older versions match the
        // absolute file path in DATA. Both patterns end in %, so files in subfolders match as
        // well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?";
            selectionArgs = new String[]{Environment.DIRECTORY_PICTURES + "/Smoke Name Art/%"};
        } else {
            selection = MediaStore.Images.Media.DATA + " LIKE ?";
            String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            selectionArgs = new String[]{baseDir + File.separator + "Smoke Name Art" + File.separator + "%"};
        }

        // On failure the import is not marked as done and will be retried next time.
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {

            if (cursor != null) {
                int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int dateIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);

                while (cursor.moveToNext()) {
                    long id = cursor.getLong(idIndex);
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    String uriString = uri.toString();

                    // Set.add returns false for a uri already listed, so neither stored entries
                    // nor repeated rows are added twice. DATE_ADDED is in seconds and is turned
                    // into milliseconds, e.g. 5 becomes 5000.
                    if (existingUris.add(uriString)) {
                        items.add(new RecentItem(
                                uriString,
                                cursor.getLong(dateIndex) * 1000L,
                                cursor.getString(nameIndex)
                        ));
                    }
                }
            }

            prefs.edit().putBoolean(KEY_LEGACY_IMPORTED, true).apply();
            items.sort(Comparator.comparingLong(RecentItem::getCreatedAt).reversed());
            saveItems(context, items);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Загружает список, однократно импортирует старые работы и исключает
     * недоступные ссылки, сохраняя список, если он изменился.
     */
    public static synchronized List<RecentItem> getRecentItems(Context context) {
        List<RecentItem> loaded = loadItems(context);
        // Runs before filtering so imported entries are checked too. The import saves its own
        // result, so an item dropped below may already have been written once.
        migrateLegacyImports(context, loaded);
        List<RecentItem> filtered = new ArrayList<>(loaded);
        boolean changed = false;

        // Walks backwards so that remove(i) only shifts entries that were already checked. Each
        // check opens the uri, so the cost grows with the list size.
        for (int i = filtered.size() - 1; i >= 0; i--) {
            RecentItem item = filtered.get(i);
            if (!isUriAccessible(context, item.getContentUri())) {
                filtered.remove(i);
                changed = true;
            }
        }

        filtered.sort(Comparator.comparingLong(RecentItem::getCreatedAt).reversed());
        // Storage is rewritten only when something was dropped. The returned copy belongs to the
        // caller, who can change it without affecting the store.
        if (changed) {
            saveItems(context, filtered);
        }
        return new ArrayList<>(filtered);
    }

    /**
     * Opens the uri read-only and closes it at once. A missing file (FileNotFoundException is an
     * IOException) and a lost permission both count as inaccessible.
     */
    private static boolean isUriAccessible(Context context, Uri uri) {
        try {
            ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            boolean exists = descriptor != null;
            if (descriptor != null) {
                descriptor.close();
            }
            return exists;
        } catch (IOException | SecurityException ignored) {
            return false;
        }
    }

    /**
     * Uses the last path segment as the display name, e.g. "42" for .../images/media/42, or ""
     * when the uri has no path.
     */
    private static String getFileName(Uri uri) {
        String name = uri.getLastPathSegment();
        return name == null ? "" : name;
    }

    /**
     * Skips entries that are not objects or that have an empty uri, and a missing created_at reads
     * as 0, so such entries sort last. Only the JSONArray constructor can throw here, so malformed
     * text resets the stored value to "[]" and returns an empty list.
     */
    private static List<RecentItem> loadItems(Context context) {
        String raw = getPrefs(context).getString(KEY_ITEMS, "[]");
        List<RecentItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(raw == null ? "[]" : raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }

                String uri = json.optString("uri", "");
                if (uri.isEmpty()) {
                    continue;
                }

                items.add(new RecentItem(
                        uri,
                        json.optLong("created_at", 0L),
                        json.optString("display_name", "")
                ));
            }
        } catch (JSONException e) {
            getPrefs(context).edit().putString(KEY_ITEMS, "[]").apply();
            return items;
        }
        return items;
    }

    /**
     * Добавляет запись с текущим временем в начало списка
     * и заменяет возможную старую по тому же uri.
     */
    public static synchronized void addItem(Context context, Uri uri) {
        List<RecentItem> items = loadItems(context);
        String uriString = uri.toString();

        // Matching is by exact uri string. The new entry gets the current time, so the sort in
        // saveItems keeps it first unless a stored createdAt lies in the future.
        items.removeIf(item -> item.getUriString().equals(uriString));
        items.add(0, new RecentItem(uriString, System.currentTimeMillis(), getFileName(uri)));

        saveItems(context, items);
    }

    /**
     * Удаляет сохранённые записи с теми же uri, что и у переданных.
     */
    public static synchronized void removeItems(Context context, Collection<RecentItem> toRemove) {
        // Entries match by uri string only, so the other fields of the passed items are ignored
        // and uris not in the store change nothing. Storage is rewritten even when nothing
        // matches.
        Set<String> removeSet = new HashSet<>();
        for (RecentItem item : toRemove) {
            removeSet.add(item.getUriString());
        }

        List<RecentItem> items = loadItems(context);
        items.removeIf(item -> removeSet.contains(item.getUriString()));
        saveItems(context, items);
    }
}
