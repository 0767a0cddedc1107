/*
 * Tests the guides content provider directly through a ContentResolver, with no UI. Rows go in
 * through GuidesProviderHelper or raw ContentValues, and the checks count rows with queries on the
 * table URIs. The cases cover the upsert keyed on server id plus record type, update, delete and
 * MIME types by item URI, the fifty-row cap on history, and rejection of incomplete values and
 * unknown URIs. The count and createdAt helpers each open a cursor for one answer and close it.
 */
package com.brilalor.gameguide;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brilalor.gameguide.data.GuidesProvider.GuidesTable;
import com.brilalor.gameguide.data.GuidesProvider.GuidesTable.RecordType;
import com.brilalor.gameguide.data.GuidesProviderHelper;
import com.brilalor.gameguide.model.TextGuide;
import com.brilalor.gameguide.model.VideoGuide;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GuidesProviderTest extends AppTestBase {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static VideoGuide video(String id) {
        VideoGuide guide = new VideoGuide();
        guide.serverId = id;
        guide.title = "Video " + id;
        guide.youtubeVideoId = "yt" + id;
        // Read back later as 90 from the updated row, which shows the upsert kept this column.
        guide.videoDuration = 90;
        return guide;
    }

    private int count(Uri uri, String selection, String... args) {
        // An empty vararg becomes null, so a null selection gets no arguments.
        Cursor c = mResolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void insertUpdatesTheRowOfTheSameServerIdAndRecordType() {
        Uri first = GuidesProviderHelper.addToFavorites(mResolver, video("1"));
        Uri second = GuidesProviderHelper.addToFavorites(mResolver, video("2"));
        VideoGuide renamed = video("1");
        renamed.title = "Renamed";
        // Same server id and record type, so the insert returns the existing row's URI and adds no
        // row.
        assertEquals(first, GuidesProviderHelper.addToFavorites(mResolver, renamed));
        // The test JVM runs in a zone behind UTC (see pom.xml), as devices do.
        assertTrue("the updated row is the newest", createdAt(first).compareTo(createdAt(second)) >= 0);
        // Same server id with the history type makes a separate row.
        Uri history = GuidesProviderHelper.addToHistory(mResolver, video("1"));
        assertTrue(!history.equals(first));

        // Three rows in all. The unique URI collapses the two rows of server id 1, giving 2.
        assertEquals(3, count(GuidesTable.CONTENT_URI, null));
        assertEquals(2, count(GuidesTable.CONTENT_URI_UNIQUE, null));
        Cursor c = mResolver.query(first, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Renamed", c.getString(c.getColumnIndex(GuidesTable.COLUMN_NAME_TITLE)));
        assertEquals(90, c.getInt(c.getColumnIndex(GuidesTable.COLUMN_NAME_VIDEO_DURATION)));
        c.close();

        assertTrue(GuidesProviderHelper.isGuideInFavorites(mResolver, video("1")));
        // Returns true only when a row was deleted. The second removal finds none and returns
        // false.
        assertTrue(GuidesProviderHelper.removeGuideFromFavorites(mResolver, video("1")));
        assertFalse(GuidesProviderHelper.isGuideInFavorites(mResolver, video("1")));
        assertFalse(GuidesProviderHelper.removeGuideFromFavorites(mResolver, video("1")));
        // The history row of 1 and the favorite 2 remain.
        assertEquals(2, count(GuidesTable.CONTENT_URI, null));
    }

    private String createdAt(Uri uri) {
        Cursor c = mResolver.query(uri, new String[]{GuidesTable.COLUMN_NAME_CREATED_AT}, null, null, null);
        assertTrue(c.moveToFirst());
        String createdAt = c.getString(0);
        c.close();
        return createdAt;
    }

    @Test
    public void updateDeleteAndTypesByUri() {
        TextGuide text = new TextGuide();
        text.serverId = "t1";
        Uri uri = GuidesProviderHelper.addToHistory(mResolver, text);
        ContentValues values = new ContentValues();
        values.put(GuidesTable.COLUMN_NAME_TITLE, "Updated");
        // Update and delete by item URI touch only that row, so each returns 1.
        assertEquals(1, mResolver.update(uri, values, null, null));
        assertEquals(1, count(GuidesTable.CONTENT_URI, GuidesTable.COLUMN_NAME_TITLE + "=?", "Updated"));
        assertEquals(GuidesTable.CONTENT_ITEM_TYPE, mResolver.getType(uri));
        assertEquals(GuidesTable.CONTENT_TYPE, mResolver.getType(GuidesTable.CONTENT_URI));
        assertEquals(1, mResolver.delete(uri, null, null));
        // An id that was never inserted deletes nothing and returns 0 without throwing.
        assertEquals(0, mResolver.delete(ContentUris.withAppendedId(GuidesTable.CONTENT_ID_URI_BASE, 99), null, null));
    }

    @Test
    public void historyPastFiftyRowsLosesItsOldestAndFavoritesStay() {
        GuidesProviderHelper.addToFavorites(mResolver, video("fav"));
        // Inserts 51 history rows, i from 0 to 50, one minute apart so their age order is fixed.
        for (int i = 0; i <= 50; i++) {
            ContentValues values = GuidesTable.createValuesForRecord(video("h" + i), RecordType.HISTORY);
            // created_at is set by hand, so the order does not depend on how fast the inserts run.
            values.put(GuidesTable.COLUMN_NAME_CREATED_AT, String.format("2026-01-01 10:%02d:00", i));
            mResolver.insert(GuidesTable.CONTENT_URI, values);
        }
        String history = GuidesTable.COLUMN_NAME_RECORD_TYPE + "=?";
        // One row over the cap drops exactly the oldest, h0.
        assertEquals(50, count(GuidesTable.CONTENT_URI, history, RecordType.HISTORY.toString()));
        assertEquals(0, count(GuidesTable.CONTENT_URI, GuidesTable.COLUMN_NAME_SERVER_ID + "=?", "h0"));
        // The cap applies only to history, so the favorite stays.
        assertEquals(1, count(GuidesTable.CONTENT_URI, history, RecordType.FAVORITE.toString()));

        Cursor c = mResolver.query(GuidesTable.CONTENT_URI, null, history, new String[]{"HISTORY"}, null);
        assertTrue(c.moveToFirst());
        // With no sort order given, the newest row comes first: h50.
        assertEquals("h50", c.getString(c.getColumnIndex(GuidesTable.COLUMN_NAME_SERVER_ID)));
        c.close();
    }

    @Test
    public void rejectsIncompleteValuesAndUnknownUris() {
        ContentValues noServerId = GuidesTable.createValuesForRecord(new TextGuide(), RecordType.HISTORY);
        ContentValues noRecordType = GuidesTable.createValuesForRecord(video("1"), null);
        Uri unknown = Uri.parse("content://" + com.brilalor.gameguide.data.GuidesProvider.AUTHORITY + "/other");
        // Each call must throw IllegalArgumentException: values without a server id or record
        // type, an insert on the unique URI, and a query, type lookup or delete on an unknown
        // path.
        Runnable[] calls = {
                () -> mResolver.insert(GuidesTable.CONTENT_URI, noServerId),
                () -> mResolver.insert(GuidesTable.CONTENT_URI, noRecordType),
                () -> mResolver.insert(GuidesTable.CONTENT_URI_UNIQUE, GuidesTable.createValuesForRecord(video("1"), RecordType.HISTORY)),
                () -> mResolver.query(unknown, null, null, null, null),
                () -> mResolver.getType(GuidesTable.CONTENT_URI_UNIQUE),
                () -> mResolver.delete(unknown, null, null),
        };
        for (Runnable call : calls) {
            try {
                call.run();
                fail("accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
        // None of the rejected inserts left a row behind.
        assertEquals(0, count(GuidesTable.CONTENT_URI, null));
    }
}
