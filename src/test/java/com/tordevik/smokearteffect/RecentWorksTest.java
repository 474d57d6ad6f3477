/*
 * Tests of RecentWorks' storage read back through getRecentItems: entries come newest first,
 * saving a uri again moves it to the front rather than adding a copy, at most 200 are kept, and
 * stored data that cannot be parsed is discarded or skipped.
 */
package com.tordevik.smokearteffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.RecentWorks;
import model.RecentItem;

@RunWith(RobolectricTestRunner.class)
public class RecentWorksTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        WorkFiles.setUp();
    }

    private List<Uri> stored() {
        List<Uri> uris = new ArrayList<>();
        for (RecentItem item : RecentWorks.getRecentItems(app)) {
            uris.add(item.getContentUri());
        }
        return uris;
    }

    @Test
    public void newestFirstAndSavingAgainReplacesByUri() throws Exception {
        Uri first = WorkFiles.work("IMG_a.png");
        Uri second = WorkFiles.work("IMG_b.png");
        RecentWorks.addItem(app, first);
        // The sleeps give each add a later time than the one before.
        Thread.sleep(2);
        RecentWorks.addItem(app, second);
        assertEquals(Arrays.asList(second, first), stored());
        Thread.sleep(2);
        RecentWorks.addItem(app, first);
        // Re-adding first puts it ahead of second with no duplicate entry.
        assertEquals(Arrays.asList(first, second), stored());
    }

    @Test
    public void keepsTheNewest200() throws Exception {
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < 201; i++) {
            uris.add(WorkFiles.work("IMG_" + i + ".png"));
            RecentWorks.addItem(app, uris.get(i));
        }
        List<Uri> stored = stored();
        assertEquals(200, stored.size());
        // 201 adds leave 200: index 0, the oldest, is evicted, so stored runs from uris[200] down
        // to uris[1].
        assertEquals(uris.get(200), stored.get(0));
        assertEquals(uris.get(1), stored.get(199));
    }

    @Test
    public void unreadableStoredDataIsDroppedOrSkipped() throws Exception {
        // Writes straight into the preferences file and key that RecentWorks reads, to plant bad
        // data.
        SharedPreferences prefs = app.getSharedPreferences("recent_works_store", 0);
        prefs.edit().putString("items", "{not json").commit();
        assertTrue(RecentWorks.getRecentItems(app).isEmpty());
        // Unparseable text is replaced by an empty JSON array, not left in place.
        assertEquals("[]", prefs.getString("items", null));

        Uri work = WorkFiles.work("IMG_a.png");
        // Of a number, an object without a uri and an object with only a uri, only the last is
        // read.
        prefs.edit().putString("items", "[3, {\"created_at\": 5}, {\"uri\": \"" + work + "\"}]").commit();
        assertEquals(Arrays.asList(work), stored());
        RecentWorks.addItem(app, WorkFiles.work("IMG_b.png"));
        assertEquals(2, stored().size());
    }
}
