/*
 * Application that exposes itself as a static singleton and starts services in onCreate: crash
 * reporting, analytics, the GCM helper, then preferences. Preferences must be initialised before
 * settings are read. Loaded settings are posted as a sticky EventBus event. The instance then
 * listens for later settings and network events.
 */
package com.brilalor.gameguide.utils;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.gcm.GcmHelper;
import com.brilalor.gameguide.model.AppSettings;
import com.brilalor.gameguide.model.app.NetworkConnectionEvent;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

public class App extends Application {
    public static final String ORIGINAL_PACKAGE_NAME = "com.brilalor.gameguide";
    /**
     * Two different literals are compared, so this starts false; the field is not final and can be
     * reassigned.
     */
    public static boolean DEV_MODE = "genericGame".equals("clashOfClans");
    private static App sInstance;
    private static boolean sIsDeviceOnline;
    private AppSettings mAppSettings;

    public static App getInstance() {
        return sInstance;
    }

    public static boolean isDeviceOnline() {
        return sIsDeviceOnline;
    }

    public App() {
        // Set in the constructor, so getInstance works before onCreate, though settings stay null
        // until then.
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        Analytics.init(this);
        GcmHelper.init(this);
        Preferences.init(this);
        mAppSettings = Preferences.readSettings();
        if (mAppSettings != null) {
            // Sticky, so subscribers registering later still receive it; App registers afterwards
            // with plain register and does not get this post.
            EventBus.getDefault().postSticky(mAppSettings);
        }
        EventBus.getDefault().register(this);
        // Checked once here; afterwards only NetworkConnectionEvent changes it.
        sIsDeviceOnline = Util.hasNetworkConnection(this);
    }

    public void onEventMainThread(AppSettings appSettings) {
        if (appSettings != null) {
            // Null settings are ignored, keeping the previous saved and cached value.
            Preferences.saveSettings(appSettings);
            mAppSettings = appSettings;
        }
    }

    public void onEventMainThread(NetworkConnectionEvent event) {
        sIsDeviceOnline = event.isOnline;
    }

    public AppSettings getSettings() {
        return mAppSettings;
    }
}
