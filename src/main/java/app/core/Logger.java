/*
 * Writes debug-level lines under one tag; arguments are joined by Arrays.deepToString, so log("a",
 * 1) logs "[a, 1]" and nested arrays show their contents.
 */
package app.core;

import android.util.Log;

import java.util.Arrays;

/**
 * 日志
 */
public final class Logger {

    private static final String TAG = "MpgSdk";

    private Logger() {
    }

    public static void log(Object... msg) {
        logWithTag(TAG, msg);
    }

    public static void logWithTag(String tag, Object... msg) {
        Log.d(tag, Arrays.deepToString(msg));
    }
}
