package com.brilalor.gameguide.utils;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with tags made from class names.
 */
public class LogUtil {

    private static final String LOG_PREFIX = "gg_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Log tags are limited to 23 characters, so long class names are cut.
     */
    public static String makeLogTag(Class cls) {
        String tag = LOG_PREFIX + cls.getSimpleName();
        return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
