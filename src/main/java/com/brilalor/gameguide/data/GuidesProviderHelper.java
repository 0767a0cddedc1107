/*
 * Wraps ContentResolver calls to GuidesProvider for saving a guide as history or a favorite,
 * removing a favorite and checking whether one exists, matching rows by server id and record type;
 * each method logs and returns null or false for a null guide.
 */
package com.brilalor.gameguide.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.brilalor.gameguide.model.Guide;
import com.brilalor.gameguide.utils.LogUtil;

public class GuidesProviderHelper {

    private static final String TAG = LogUtil.makeLogTag(GuidesProviderHelper.class);

    /**
     * Inserts or refreshes the guide's HISTORY row; the provider may then trim older history rows.
     */
    public static Uri addToHistory(ContentResolver contentResolver, Guide guide) {
        if (guide == null) {
            LogUtil.LOGE(TAG, "[addToHistory] guide is null");
            return null;
        }
        return contentResolver.insert(
                GuidesProvider.GuidesTable.CONTENT_URI,
                GuidesProvider.GuidesTable.createValuesForRecord(
                        guide, GuidesProvider.GuidesTable.RecordType.HISTORY));
    }

    /**
     * Inserts or refreshes the guide's FAVORITE row; the returned URI points to that row.
     */
    public static Uri addToFavorites(ContentResolver contentResolver, Guide guide) {
        if (guide == null) {
            LogUtil.LOGE(TAG, "[addToFavorites] guide is null");
            return null;
        }
        return contentResolver.insert(
                GuidesProvider.GuidesTable.CONTENT_URI,
                GuidesProvider.GuidesTable.createValuesForRecord(
                        guide, GuidesProvider.GuidesTable.RecordType.FAVORITE));
    }

    /**
     * Deletes the FAVORITE row with this server id, leaving any HISTORY row of the same guide
     * untouched.
     */
    public static boolean removeGuideFromFavorites(ContentResolver contentResolver, Guide guide) {
        if (guide == null) {
            LogUtil.LOGE(TAG, "[removeGuideFromFavorites] guide is null");
            return false;
        }

        String selection = GuidesProvider.GuidesTable.COLUMN_NAME_SERVER_ID + "=?";
        selection += " AND " + GuidesProvider.GuidesTable.COLUMN_NAME_RECORD_TYPE + "=?";
        String[] selectionArgs = new String[] {
                guide.serverId, GuidesProvider.GuidesTable.RecordType.FAVORITE.toString()};
        int result = contentResolver.delete(
                GuidesProvider.GuidesTable.CONTENT_URI, selection, selectionArgs);
        // True only when exactly one row was removed; zero rows gives false.
        return (result == 1);
    }

    /**
     * Queries only _ID, since just the existence of a matching FAVORITE row matters.
     */
    public static boolean isGuideInFavorites(ContentResolver contentResolver, Guide guide) {
        if (guide == null) {
            LogUtil.LOGE(TAG, "[isGuideInFavorites] guide is null");
            return false;
        }
        Uri queryUri = GuidesProvider.GuidesTable.CONTENT_URI;
        String selection = GuidesProvider.GuidesTable.COLUMN_NAME_SERVER_ID + "=?";
        selection += " AND " + GuidesProvider.GuidesTable.COLUMN_NAME_RECORD_TYPE + "=?";
        String[] selectionArgs = new String[] {
                guide.serverId, GuidesProvider.GuidesTable.RecordType.FAVORITE.toString()};
        String[] projection = new String[] {GuidesProvider.GuidesTable._ID};
        Cursor queryCursor = contentResolver.query(queryUri, projection, selection, selectionArgs,
                null);
        // A cursor holding at least one row means the guide is a favorite; the cursor is closed on
        // both paths.
        if (queryCursor != null && queryCursor.moveToFirst()) {
            queryCursor.close();
            return true;
        }
        if (queryCursor != null) {
            queryCursor.close();
        }
        return false;
    }

}
