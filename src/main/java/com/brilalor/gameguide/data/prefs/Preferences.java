/*
 * Wraps the app's default SharedPreferences in static helpers. init must run before anything else,
 * because every other method reads sPreferences, which stays null until then. The first init also
 * builds a device identifier and stores it once. Settings are kept as one Gson JSON string and are
 * marked as cached when read back. Counters and flags are stored as plain int and boolean keys.
 */
package com.brilalor.gameguide.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.brilalor.gameguide.model.AppSettings;
import com.brilalor.gameguide.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Preferences {

    private static final String TAG = LogUtil.makeLogTag(Preferences.class);
    private static SharedPreferences sPreferences = null;
    private static final String PREFS_SETTINGS = "settingObject";
    private static final String PREFS_MORE_NOTIFY_COUNT = "moreNotifyVersionCount";
    private static final String PREFS_DEVICE_ID = "generatedDeviceId";
    private static final String PREFS_APP_LAUNCH_COUNT = "appLaunchCount";
    private static final String PREFS_HAS_REVIEWED_APP = "hasReviewedApp";


    private Preferences() {
    }

    /**
     * Only the first call takes effect; later calls keep the first context's preferences and just
     * log. The device id is saved after sPreferences is assigned, because saveUniqueId reads and
     * writes through it.
     */
    public static void init(Context context) {
        if (sPreferences == null) {
            sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            saveUniqueId(context);
        } else {
            LogUtil.LOGD(TAG, "Already initialized");
        }
    }

    public static SharedPreferences getSharedPreferences() {
        return sPreferences;
    }


    /**
     * Returns null when nothing is stored or when the stored text is not valid JSON for
     * AppSettings, and the parse error is swallowed. fromCache is set on each returned object so
     * callers can tell it came from storage.
     */
    public static AppSettings readSettings() {
        String s = sPreferences.getString(PREFS_SETTINGS, null);
        if (s != null) {
            try {
                AppSettings settings = new Gson().fromJson(s, AppSettings.class);
                settings.fromCache = true;
                return settings;
            } catch (JsonSyntaxException e) {
            }
        }
        return null;
    }

    /**
     * A null argument is ignored and leaves any stored copy in place; commit writes synchronously.
     */
    public static void saveSettings(AppSettings settings) {
        if (settings != null) {
            sPreferences.edit().putString(PREFS_SETTINGS, new Gson().toJson(settings)).commit();
        }
    }

    /**
     * Once an id is stored it is never rebuilt. For example, Android ID "abc", product "p" and
     * serial "s" give "abc_p_s", and an empty product or serial is left out together with its
     * underscore.
     */
    private static void saveUniqueId(Context context) {
        String deviceId = sPreferences.getString(PREFS_DEVICE_ID, null);
        if (deviceId == null) {
            // start from the android ID
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // append the product and serial when available
            if (!TextUtils.isEmpty(Build.PRODUCT)) {
                deviceId += "_" + Build.PRODUCT;
            }
            if (!TextUtils.isEmpty(Build.SERIAL)) {
                deviceId += "_" + Build.SERIAL;
            }
            LogUtil.LOGD("Preferences", "Generated device id: " + deviceId);
            sPreferences.edit().putString(PREFS_DEVICE_ID, deviceId).commit();
        }
    }


    public static String getDeviceId() {
        return sPreferences.getString(PREFS_DEVICE_ID, null);
    }


    /**
     * Returns 0 until a value has been set.
     */
    public static int getMoreNotifyVersionCount() {
        return sPreferences.getInt(PREFS_MORE_NOTIFY_COUNT, 0);
    }

    public static void setMoreNotifyVersionCount(int versionCount) {
        sPreferences.edit().putInt(PREFS_MORE_NOTIFY_COUNT, versionCount).commit();
    }

    /**
     * Builds on getAppLaunchCount, whose default is 1, so the first call stores 2; apply writes
     * asynchronously.
     */
    public static void increaseAppLaunchCount() {
        sPreferences.edit().putInt(PREFS_APP_LAUNCH_COUNT, getAppLaunchCount() + 1).apply();
    }

    public static void setHasReviewedApp(){
        sPreferences.edit().putBoolean(PREFS_HAS_REVIEWED_APP, true).apply();
    }

    /**
     * Stays false until setHasReviewedApp is called; no method here clears it.
     */
    public static boolean hasReviewedApp() {
        return sPreferences.getBoolean(PREFS_HAS_REVIEWED_APP, false);
    }

    /**
     * The default is 1, not 0, which is why the first increase stores 2.
     */
    public static int getAppLaunchCount() {
        return sPreferences.getInt(PREFS_APP_LAUNCH_COUNT, 1);
    }

}
