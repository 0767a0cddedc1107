/*
 * Stores guide records in one SQLite table behind a content provider, where a guide can be kept
 * once as a HISTORY record and once as a FAVORITE record, keyed by server id plus record type. A
 * UriMatcher maps the collection URI, a numeric item URI and a grouped "unique" URI to codes that
 * query, update, delete and getType switch on. Insert works as an upsert: a matching row gets a
 * fresh created_at and goes through update, otherwise a new row is added and old HISTORY rows past
 * a limit are trimmed. Successful inserts, updates and deletes notify observers of the URI they
 * used, and query cursors register for those notifications. GuidesTable holds the column names,
 * URIs and the conversions between Guide objects and ContentValues.
 */
package com.brilalor.gameguide.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.brilalor.gameguide.model.Guide;
import com.brilalor.gameguide.model.TextGuide;
import com.brilalor.gameguide.model.VideoGuide;
import com.brilalor.gameguide.utils.LogUtil;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class GuidesProvider extends ContentProvider {

    private static final String TAG = LogUtil.makeLogTag(GuidesProvider.class);

    /**
     * Must equal the authority the provider is registered under; the matcher patterns and every
     * URI in GuidesTable are built from it.
     */
    public static final String AUTHORITY = "com.brilalor.provider.clashOfClans";
    /**
     * Number of newest HISTORY rows kept per trim; with 51 matching rows the trim runs, with 50 it
     * does not.
     */
    private static final int HISTORY_RECORDS_LIMIT = 50;

    // formatter for Date object, in UTC with ASCII digits like SQLite's CURRENT_TIMESTAMP
    private static final SimpleDateFormat sDateFormatter =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // UTC keeps timestamps written by getDateTimeNow in the same zone and fixed-width layout
        // as the CURRENT_TIMESTAMP column default, so created_at strings sort and compare
        // correctly as text.
        sDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Codes returned by mUriMatcher; query, getType, insert, update and delete switch on them.
     */
    private static final int CODE_GUIDES = 1;
    private static final int CODE_GUIDE_ID = 2;
    private static final int CODE_GUIDES_UNIQUE = 3;

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private GuidesDatabase mOpenHelper;

    /**
     * Registers the three URI patterns; "#" matches only a numeric segment, so "guides/12" gives
     * CODE_GUIDE_ID while "guides/unique" gives CODE_GUIDES_UNIQUE.
     */
    public GuidesProvider() {
        mUriMatcher.addURI(AUTHORITY, GuidesTable.TABLE_NAME, CODE_GUIDES);
        mUriMatcher.addURI(AUTHORITY, GuidesTable.TABLE_NAME + "/#", CODE_GUIDE_ID);
        mUriMatcher.addURI(AUTHORITY, GuidesTable.TABLE_NAME + "/unique", CODE_GUIDES_UNIQUE);
    }

    @Override
    public boolean onCreate() {
        // The helper opens or creates the database only when getReadableDatabase or
        // getWritableDatabase is first called.
        mOpenHelper = new GuidesDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c;
        // The builder carries the table and any item filter added in the switch; caller selection
        // is combined with it at query time.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(GuidesTable.TABLE_NAME);
        String groupBy = null;

        switch (mUriMatcher.match(uri)) {
            case CODE_GUIDES:
                // no filter
                break;
            case CODE_GUIDE_ID:
                // limit query to one row at most:
                qb.appendWhere(GuidesTable._ID + "=?");
                // The matcher guarantees that the last path segment is numeric here.
                // Its argument goes first, since appendWhere puts it before the caller's selection.
                selectionArgs = selectionArgs == null ? new String[]{uri.getLastPathSegment()} :
                        DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                                selectionArgs);
                break;
            // Groups by server id so a guide saved as both HISTORY and FAVORITE comes back as one
            // row instead of two.
            case CODE_GUIDES_UNIQUE:
                groupBy = GuidesTable.COLUMN_NAME_SERVER_ID;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // With no caller order, rows come newest first by created_at.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = GuidesTable.DEFAULT_SORT_ORDER;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Passes groupBy only for the unique URI; it stays null for the other codes.
        c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder);

        // listen for notifications:
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Only the collection and item URIs have a MIME type; the unique URI falls to the default
     * branch and throws.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (mUriMatcher.match(uri)) {
            case CODE_GUIDES:
                type = GuidesTable.CONTENT_TYPE;
                break;
            case CODE_GUIDE_ID:
                type = GuidesTable.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return type;
    }

    /**
     * Synchronized, so the lookup and the insert below run as one step for concurrent callers.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Inserts are accepted only on the collection URI; item and unique URIs throw.
        if (mUriMatcher.match(uri) != CODE_GUIDES) {
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        if (values == null) {
            throw new IllegalArgumentException("Cannot insert guide with undefined ContentValues");
        }

        // The server id is half of the key used to find an existing row, so an empty or absent one
        // is rejected before touching the database.
        String serverId = values.getAsString(GuidesTable.COLUMN_NAME_SERVER_ID);
        if (TextUtils.isEmpty(serverId)) {
            throw new IllegalArgumentException("Cannot insert guide without a server id");
        }

        // Checks only that the key is present, since the record type is the other half of the
        // lookup key and also drives history trimming.
        if (!values.containsKey(GuidesTable.COLUMN_NAME_RECORD_TYPE)) {
            throw new IllegalArgumentException("Cannot insert guide without record type specified");
        }

        // Looks up a row with the same server id and record type before deciding between update
        // and insert.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri insertedUri = null;
        assert db != null;

        // we should insert a new record or update entry with identical serverId and recordType
        Cursor queryCursor = db.query(
                GuidesTable.TABLE_NAME,
                new String[]{GuidesTable._ID},
                GuidesTable.COLUMN_NAME_SERVER_ID + "=? AND " +
                GuidesTable.COLUMN_NAME_RECORD_TYPE + "=?",
                new String[]{serverId, values.getAsString(GuidesTable.COLUMN_NAME_RECORD_TYPE)},
                null, null, null);

        // A match means this guide was already saved with this record type, so it is refreshed in
        // place rather than duplicated.
        if (queryCursor != null && queryCursor.moveToFirst()) {
            // found existing row
            // overriding created_at time
            values.put(GuidesTable.COLUMN_NAME_CREATED_AT, getDateTimeNow());
            insertedUri = ContentUris.withAppendedId(
                    GuidesTable.CONTENT_ID_URI_BASE, queryCursor.getInt(0));
            // Goes through the item-URI branch of update, which also sends the change
            // notification; this path does no history trimming.
            update(insertedUri, values, null, null);
            queryCursor.close();
        } else {
            // no existing rows
            if (queryCursor != null) {
                queryCursor.close();
            }
            // A new row's created_at comes from the column default, the current UTC time.
            long rowId = db.insert(GuidesTable.TABLE_NAME, null, values);
            if (rowId > 0) {
                insertedUri = ContentUris.withAppendedId(
                        GuidesTable.CONTENT_ID_URI_BASE, rowId);

                // checking limits for history:
                String recordTypeStr = values.getAsString(GuidesTable.COLUMN_NAME_RECORD_TYPE);
                String guideTypeStr = values.getAsString(GuidesTable.COLUMN_NAME_GUIDE_TYPE);
                // valueOf needs the exact enum constant name, such as "HISTORY"; any other string
                // throws IllegalArgumentException.
                removeGuidesIfOverLimit(
                        recordTypeStr == null ? null : GuidesTable.RecordType.valueOf(recordTypeStr),
                        guideTypeStr == null ? null : Guide.GuideType.valueOf(guideTypeStr));

                // Notifies observers of the new row's URI once trimming is done.
                getContext().getContentResolver().notifyChange(insertedUri, null);
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        }
        return insertedUri;
    }

    /**
     * Trims HISTORY rows once more than HISTORY_RECORDS_LIMIT rows of that record type and guide
     * type exist; FAVORITE rows and calls with a null guide type are left alone. It counts rows,
     * then asks getTimeOfRecord for the created_at of the row just past the limit, and deletes
     * rows of that record type whose created_at is no newer than it.
     */
    private void removeGuidesIfOverLimit(GuidesTable.RecordType recordType,
                                         Guide.GuideType guideType) {
        if (GuidesTable.RecordType.HISTORY == recordType && guideType != null) {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            // Builds a COUNT over rows matching both the record type and the guide type, with both
            // values bound as arguments.
            StringBuilder select = new StringBuilder("SELECT");
            select.append(" count(")
                    .append(GuidesTable._ID)
                    .append(")");
            select.append(" FROM ").append(GuidesTable.TABLE_NAME);
            select.append(" WHERE ").append(GuidesTable.COLUMN_NAME_RECORD_TYPE).append("=?");
            select.append(" AND ").append(GuidesTable.COLUMN_NAME_GUIDE_TYPE).append("=?");
            String[] selectionArgs = new String[] {
                    recordType.toString(),
                    guideType.toString()
            };
            Cursor c = db.rawQuery(select.toString(), selectionArgs);
            if (c != null && c.moveToFirst()) {
                // Example: 51 matching rows exceed 50, so the created_at at zero-based index 50,
                // the 51st newest, becomes the cutoff and that row plus any older or tied rows are
                // deleted.
                if (c.getInt(0) > HISTORY_RECORDS_LIMIT) {
                    String timeOfLastRecord =
                            getTimeOfRecord(recordType, HISTORY_RECORDS_LIMIT);
                    // An empty result means no row exists at that index, so nothing is deleted.
                    if (!TextUtils.isEmpty(timeOfLastRecord)) {
                        // remove older records of this record type only
                        String where = GuidesTable.COLUMN_NAME_CREATED_AT + "<=? AND "
                                + GuidesTable.COLUMN_NAME_RECORD_TYPE + "=?";
                        String[] whereArgs = new String[] {timeOfLastRecord, recordType.toString()};
                        // The text comparison on created_at works because both getDateTimeNow and
                        // CURRENT_TIMESTAMP write "yyyy-MM-dd HH:mm:ss".
                        int removedRows = db.delete(GuidesTable.TABLE_NAME, where, whereArgs);
                        LogUtil.LOGD(TAG, "removed " + removedRows + " history records");
                    }
                }
                c.close();
            }
        }
    }

    /**
     * Returns created_at of the row at the zero-based recordIndex among rows of the given record
     * type, newest first, or null when fewer rows exist; index 50 is the 51st newest.
     */
    private String getTimeOfRecord(GuidesTable.RecordType recordType, int recordIndex) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String selection = GuidesTable.COLUMN_NAME_RECORD_TYPE + "=?";
        String[] selectionArgs = new String[] {recordType.toString()};
        String sortOrder = GuidesTable.COLUMN_NAME_CREATED_AT + " DESC";
        Cursor c = db.query(GuidesTable.TABLE_NAME,
                new String[] {GuidesTable.COLUMN_NAME_CREATED_AT},
                selection, selectionArgs, null, null, sortOrder);
        String result;
        if (c != null && c.moveToPosition(recordIndex)) {
            result = c.getString(0);
            c.close();
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes by caller selection on the collection URI, or by row id combined with it on the
        // item URI; returns the number of rows removed.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (mUriMatcher.match(uri)) {
            case CODE_GUIDES:
                count = db.delete(GuidesTable.TABLE_NAME, selection, selectionArgs);
                break;
            case CODE_GUIDE_ID: {
                // concatenateWhere joins the id test and the caller selection with AND, and
                // parseId reads the numeric last segment the matcher already required.
                String finalWhere = DatabaseUtils.concatenateWhere(
                        GuidesTable._ID + " = " + ContentUris.parseId(uri), selection);
                count = db.delete(GuidesTable.TABLE_NAME, finalWhere, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        // notify all listeners of changes and return itemCount
        getContext().getContentResolver().notifyChange(uri, null);
        // Observers of the URI are notified even when zero rows were deleted.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Null values return 0 before the URI is checked, so an unsupported URI does not throw in
        // this case.
        if (values == null) {
            // nothing to update
            return 0;
        }
        int count = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case CODE_GUIDES:
                count = db.update(GuidesTable.TABLE_NAME, values, selection, selectionArgs);
                break;
            case CODE_GUIDE_ID: {
                // Same id-plus-selection rule as delete; the insert upsert reaches this branch
                // with a null selection, so only the id filters.
                String finalWhere = DatabaseUtils.concatenateWhere(
                        GuidesTable._ID + " = " + ContentUris.parseId(uri), selection);
                count = db.update(GuidesTable.TABLE_NAME, values, finalWhere, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        // notify all listeners of changes and return itemCount
        getContext().getContentResolver().notifyChange(uri, null);
        // Notification is sent even when no row changed.
        return count;
    }

    /**
     * Method returns current datetime as String
     * @return datetime as String in "yyyy-MM-dd HH:mm:ss" format
     */
    private String getDateTimeNow() {
        // java.sql.Date extends java.util.Date, so the formatter prints the full time of day, not
        // just the date.
        return sDateFormatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Opens game_guide.db, builds the guides table on first creation and rebuilds it on any
     * version change.
     */
    private class GuidesDatabase extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "game_guide.db";
        // Must be incremented when the database schema is changed.
        private static final int DATABASE_VERSION = 1;

        public GuidesDatabase(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The schema has no uniqueness constraint; one row per server id and record type is
            // kept only by the lookup in insert.
            StringBuilder builder = new StringBuilder("CREATE TABLE ");
            builder.append(GuidesTable.TABLE_NAME)
                    .append(" (")
                    .append(GuidesTable._ID)
                    .append(" INTEGER PRIMARY KEY")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_SERVER_ID)
                    .append(" TEXT")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_THUMB_URL)
                    .append(" TEXT")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_TITLE)
                    .append(" TEXT")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_GUIDE_TYPE)
                    .append(" TEXT")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_CATEGORY_ID)
                    .append(" TEXT")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_VIDEO_ID)
                    .append(" TEXT")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_VIDEO_DURATION)
                    .append(" INTEGER")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_CREATED_AT)
                    .append(" DATETIME DEFAULT CURRENT_TIMESTAMP")
                    .append(",")
                    .append(GuidesTable.COLUMN_NAME_RECORD_TYPE)
                    .append(" TEXT")
                    .append(");");
            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrades drop the table and recreate it, so every stored guide is lost.
            LogUtil.LOGW(TAG, "Upgrading database from version " +
                    oldVersion + " to " + newVersion + ", old data will be destroyed");
            db.execSQL("DROP TABLE IF EXISTS " + GuidesTable.TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Contract for the guides table: column names, MIME types, provider URIs and the conversions
     * between Guide and ContentValues.
     */
    public static class GuidesTable implements BaseColumns {

        public static final String TABLE_NAME = "guides";
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.fasteasyapp.gameguide.guide";
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/vnd.fasteasyapp.gameguide.guide";
        /**
         * Used by query when the caller passes no sort order.
         */
        public static final String DEFAULT_SORT_ORDER = GuidesTable.COLUMN_NAME_CREATED_AT + " DESC";

        public static final String COLUMN_NAME_SERVER_ID = "server_id";
        public static final String COLUMN_NAME_THUMB_URL = "thumb_url";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_GUIDE_TYPE = "guide_type";
        public static final String COLUMN_NAME_VIDEO_ID = "youtube_video_id";
        public static final String COLUMN_NAME_VIDEO_DURATION = "youtube_video_duration";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
        public static final String COLUMN_NAME_CREATED_AT = "created_at";
        public static final String COLUMN_NAME_RECORD_TYPE = "record_type";

        /**
         * Lists every data column; _ID is not included.
         */
        public static final String[] ALL_COLUMNS = new String[] {
                GuidesTable.COLUMN_NAME_SERVER_ID,
                GuidesTable.COLUMN_NAME_THUMB_URL,
                GuidesTable.COLUMN_NAME_TITLE,
                GuidesTable.COLUMN_NAME_GUIDE_TYPE,
                GuidesTable.COLUMN_NAME_VIDEO_ID,
                GuidesTable.COLUMN_NAME_VIDEO_DURATION,
                GuidesTable.COLUMN_NAME_CATEGORY_ID,
                GuidesTable.COLUMN_NAME_CREATED_AT,
                GuidesTable.COLUMN_NAME_RECORD_TYPE
        };


        // This class cannot be instantiated
        private GuidesTable() {
        }

        /**
         * Collection URI; matches CODE_GUIDES and is the only URI insert accepts.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + GuidesTable.TABLE_NAME);

        /**
         * Matches CODE_GUIDES_UNIQUE, giving one row per server id on query.
         */
        public static final Uri CONTENT_URI_UNIQUE =
                Uri.parse("content://" + AUTHORITY + "/" + GuidesTable.TABLE_NAME + "/unique");

        /**
         * The content:// style URI for requests of a single guide
         */
        public static final Uri CONTENT_ID_URI_BASE
                = Uri.parse("content://" + AUTHORITY + "/" + GuidesTable.TABLE_NAME + "/");

        /**
         * Modifier to use in comparisons to understand record type
         */
        public enum RecordType implements Serializable {
            /**
             * Constant names are stored as record_type text and read back with valueOf, so
             * renaming a constant orphans rows saved under the old name.
             */
            HISTORY,
            FAVORITE
        }

        /**
         * Fills the columns insert needs from a Guide; a null recordType leaves record_type out,
         * which insert then rejects. Video fields are added only for VIDEO guides, cast to
         * VideoGuide.
         */
        public static ContentValues createValuesForRecord(Guide guide, RecordType recordType) {
            ContentValues cv = new ContentValues();
            cv.put(GuidesTable.COLUMN_NAME_SERVER_ID, guide.serverId);
            cv.put(GuidesTable.COLUMN_NAME_THUMB_URL, guide.thumbnailUrl);
            cv.put(GuidesTable.COLUMN_NAME_TITLE, guide.title);
            cv.put(GuidesTable.COLUMN_NAME_GUIDE_TYPE, guide.getGuideType().toString());

            if (recordType != null) {
                cv.put(GuidesTable.COLUMN_NAME_RECORD_TYPE, recordType.toString());
            }

            // The cast holds only if any guide reporting VIDEO is a VideoGuide.
            if (Guide.GuideType.VIDEO == guide.getGuideType()) {
                cv.put(GuidesTable.COLUMN_NAME_VIDEO_ID, ((VideoGuide) guide).youtubeVideoId);
                cv.put(GuidesTable.COLUMN_NAME_VIDEO_DURATION, ((VideoGuide) guide).videoDuration);
            }
            return cv;
        }

        /**
         * Rebuilds a Guide from stored values: VIDEO gives a VideoGuide, any other or missing
         * guide type gives a TextGuide.
         */
        public static Guide createGuideFromValues(ContentValues values) {
            Guide guide;
            String guideType = values.getAsString(GuidesTable.COLUMN_NAME_GUIDE_TYPE);
            if (Guide.GuideType.VIDEO.toString().equals(guideType)) {
                guide = new VideoGuide();
            } else {
                guide = new TextGuide();
            }
            guide.serverId = values.getAsString(GuidesTable.COLUMN_NAME_SERVER_ID);
            guide.thumbnailUrl = values.getAsString(GuidesTable.COLUMN_NAME_THUMB_URL);
            guide.title = values.getAsString(GuidesTable.COLUMN_NAME_TITLE);
            // Checks the type of the object just created, which matches the VIDEO branch chosen
            // above.
            if (Guide.GuideType.VIDEO == guide.getGuideType()) {
                ((VideoGuide) guide).youtubeVideoId =
                        values.getAsString(GuidesTable.COLUMN_NAME_VIDEO_ID);
                Integer videoDuration = values.getAsInteger(GuidesTable.COLUMN_NAME_VIDEO_DURATION);
                // A missing duration leaves the VideoGuide's field at its own default.
                if (videoDuration != null) {
                    ((VideoGuide) guide).videoDuration = videoDuration;
                }
            }
            return guide;
        }
    }
}
