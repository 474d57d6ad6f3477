/*
 * Stores one recent work as an immutable uri string, creation time and display name, and serves
 * the same uri string under several getter names plus as a parsed Uri.
 */
package model;

import android.net.Uri;

/**
 * One stored recent work: the image's uri as a string, when it was made and its display name.
 */
public class RecentItem {
    private final String uri;
    private final long createdAt;
    private final String displayName;

    public RecentItem(String uri, long createdAt, String displayName) {
        this.uri = uri;
        this.createdAt = createdAt;
        this.displayName = displayName;
    }

    public String getUriString() {
        return uri;
    }

    /**
     * getUriString, getUri and getBackgroundUri all return the same stored string.
     */
    public String getUri() {
        return uri;
    }

    public String getBackgroundUri() {
        return uri;
    }

    public Uri getContentUri() {
        // Parsed anew on every call; the stored string is not checked when the item is built.
        return Uri.parse(uri);
    }

    public long getCreatedAt() {
        return createdAt;
    }

    // The store keeps no separate modification time, so the creation time stands for it.
    public long getLastModified() {
        return createdAt;
    }

    public String getDisplayName() {
        return displayName;
    }
}
