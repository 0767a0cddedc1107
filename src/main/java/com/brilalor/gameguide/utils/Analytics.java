/*
 * Static wrapper over one Google Analytics tracker. init must run first, as App.onCreate does,
 * because every other method dereferences sAppTracker and throws NullPointerException before it.
 * The public methods are synchronized on the class, so setting the shared tracker's screen name
 * and the following send are not interleaved between threads.
 */
package com.brilalor.gameguide.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    private static Tracker sAppTracker;
    private static GoogleAnalytics sGoogleAnalytics;

    private static final String ACTION_FAV_VIDEO = "FAVOURITE_VIDEO_ADDED";
    private static final String ACTION_FAV_TEXT = "FAVOURITE_TEXT_ADDED";
    private static final String CATEGORY_FAVORITE = "FAVOURITE";

    public static void init(Context context) {
        sGoogleAnalytics = GoogleAnalytics.getInstance(context);
        // Each init call creates a new tracker and replaces the previous one.
        sAppTracker = sGoogleAnalytics.newTracker("UA-00000000-0");
    }

    public static synchronized void startNewSession(String sessionName) {
        // A null or empty name keeps the screen name already on the tracker, and the new-session
        // hit carries that name.
        if (!TextUtils.isEmpty(sessionName)) {
            sAppTracker.setScreenName(sessionName);
        }
        sAppTracker.send(new HitBuilders.AppViewBuilder()
                .setNewSession()
                .build());
    }

    public static synchronized void trackPageViewed(String screenName) {
        // Unlike startNewSession, this sets the name even when it is null or empty.
        sAppTracker.setScreenName(screenName);
        sAppTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static synchronized void trackVideoFavourited() {
        trackEvent(CATEGORY_FAVORITE, ACTION_FAV_VIDEO);
    }

    public static synchronized void trackTextFavourited() {
        trackEvent(CATEGORY_FAVORITE, ACTION_FAV_TEXT);
    }

    /**
     * Not synchronized itself; only the synchronized favourite methods reach it.
     */
    private static void trackEvent(String category, String action) {
        sAppTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
