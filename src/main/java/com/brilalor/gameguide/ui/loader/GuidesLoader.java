package com.brilalor.gameguide.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.brilalor.gameguide.data.GuidesProvider;
import com.brilalor.gameguide.model.Guide;
import com.brilalor.gameguide.model.IGuide;
import com.brilalor.gameguide.model.TextGuide;
import com.brilalor.gameguide.model.VideoGuide;

import java.util.ArrayList;

/**
 * Loads guides matching one record type and one guide type. The cursor stays open until its data
 * has been delivered. Provider changes trigger a reload through mObserver.
 */
public class GuidesLoader extends AsyncTaskLoader<ArrayList<IGuide>> {
    /**
     * createFromCursor reads columns by index 0 to 5, so reordering this array changes what it
     * reads.
     */
    private final String[] mProjection = new String[]{
            "server_id",
            "thumb_url",
            "title",
            "guide_type",
            "youtube_video_id",
            "youtube_video_duration",
            "created_at",
            "record_type"
    };
    private final Uri mUri = GuidesProvider.GuidesTable.CONTENT_URI;
    private final Loader<ArrayList<IGuide>>.ForceLoadContentObserver mObserver;

    private ArrayList<IGuide> mGuidesList;
    private Cursor mCursor;
    private Cursor mCursorTemp;
    private Guide.GuideType mGuideType;
    private String mSelection;
    private String[] mSelectionArgs;


    public GuidesLoader(Context context, GuidesProvider.GuidesTable.RecordType recordType, Guide.GuideType guideType) {
        super(context);
        mGuideType = guideType;
        mObserver = new ForceLoadContentObserver();
        // The two placeholders bind in order to mSelectionArgs: record type first, then guide
        // type.
        mSelection = "record_type=?";
        mSelection += " AND guide_type=?";
        mSelectionArgs = new String[]{
                recordType.toString(),
                guideType.toString()
        };
    }

    @Override
    public ArrayList<IGuide> loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(mUri, mProjection,
                mSelection, mSelectionArgs, null);

        int cursorRowsCount = 0;
        if (cursor != null) {
            try {
                cursorRowsCount = cursor.getCount();
                // On failure the cursor is closed before rethrowing, so no open cursor is left
                // behind.
                cursor.registerContentObserver(mObserver);
            } catch (RuntimeException ex) {
                cursor.close();
                throw ex;
            }
        }

        // Held until deliverResult adopts it or onCanceled or a reset closes it.
        mCursorTemp = cursor;

        ArrayList<IGuide> results = new ArrayList<IGuide>(cursorRowsCount);
        // A null cursor leaves the count at 0, so the loop never touches it and the result is an
        // empty list, not null.
        if (cursorRowsCount != 0) {
            while (cursor.moveToNext()) {
                results.add(createFromCursor(cursor));
            }
        }
        return results;
    }

    /* Column indexes follow the order of mProjection */
    private IGuide createFromCursor(Cursor c) {
        Guide guide;
        // The subtype comes from the loader's guide type, not from any column. Only video guides
        // read columns 4 and 5.
        if (Guide.GuideType.VIDEO == mGuideType) {
            VideoGuide videoGuide = new VideoGuide();
            videoGuide.youtubeVideoId = c.getString(4);
            videoGuide.videoDuration = c.getInt(5);
            guide = videoGuide;
        } else {
            guide = new TextGuide();
        }
        guide.serverId = c.getString(0);
        guide.thumbnailUrl = c.getString(1);
        guide.title = c.getString(2);
        return guide;
    }

    /* Runs on the UI thread */
    @Override
    public boolean cancelLoad() {
        super.cancelLoad();
        // Returns true whatever super.cancelLoad() reports.
        return true;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(ArrayList<IGuide> guidesList) {
        // After a reset no one takes the result, so the cursor from this load is closed here.
        if (isReset()) {
            if (mCursorTemp != null) {
                mCursorTemp.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = mCursorTemp;

        mGuidesList = guidesList;

        if (isStarted()) {
            super.deliverResult(guidesList);
        }

        // The previous cursor is closed only after the new list is delivered, and never when it is
        // the same cursor.
        if (oldCursor != null && oldCursor != mCursorTemp && !oldCursor.isClosed()) {
            oldCursor.close();
        }

        mCursorTemp = null;
    }

    /**
     * Starts an asynchronous load of the guides list data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
        // The cached list goes straight to the listener: deliverResult would swap in and close
        // the live cursor, which keeps mObserver registered.
        if (mGuidesList != null) {
            super.deliverResult(mGuidesList);
        }
        // Cached data is shown at once. A new load still runs if content changed while stopped or
        // nothing is cached yet.
        if (takeContentChanged() || mGuidesList == null) {
            forceLoad();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /* Runs on the UI thread */
    @Override
    public void onCanceled(ArrayList<IGuide> guidesList) {
        // A cancelled load never reaches deliverResult, so its cursor is closed here.
        if (mCursorTemp != null && !mCursorTemp.isClosed()) {
            mCursorTemp.close();
        }
    }

    /**
     * Must be called from the UI thread
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // The delivered cursor is closed and all cached state dropped, so the next start loads
        // from scratch.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
        mCursorTemp = null;
        mGuidesList = null;
    }
}
