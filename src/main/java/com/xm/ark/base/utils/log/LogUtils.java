/*
 * Every write to the Android log depends on one process-wide flag, so while logging is off a call
 * costs only a flag check. Each level method checks the flag, picks the tag through tag(), and
 * passes the message through String.valueOf, so a null message is written as the text null.
 */
package com.xm.ark.base.utils.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * The SDK's log. Messages are written only while logging is enabled (the debug log setting);
 * a null tag falls back to the SDK's tag.
 */
public final class LogUtils {

    private static final String DEFAULT_TAG = "xmscenesdk";
    /**
     * Volatile, so a change made from the debug switch on the main thread is seen at once by
     * logging threads.
     */
    private static volatile boolean logEnable;

    private LogUtils() {
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static void logv(String tag, String msg) {
        if (logEnable) {
            Log.v(tag(tag), String.valueOf(msg));
        }
    }

    public static void logd(String tag, String msg) {
        if (logEnable) {
            Log.d(tag(tag), String.valueOf(msg));
        }
    }

    public static void logi(String tag, String msg) {
        if (logEnable) {
            Log.i(tag(tag), String.valueOf(msg));
        }
    }

    public static void logw(String tag, String msg) {
        if (logEnable) {
            Log.w(tag(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, String msg) {
        if (logEnable) {
            Log.e(tag(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, Throwable throwable) {
        if (logEnable) {
            Log.e(tag(tag), String.valueOf(throwable), throwable);
        }
    }

    /**
     * An empty tag falls back to DEFAULT_TAG just as a null one does.
     */
    private static String tag(String tag) {
        return TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
    }
}
