/*
 * Writes to the Android log with tags prefixed "Pellatro-". Debug lines appear only in debug
 * state, while info and error lines are always written.
 */
package com.pellatro.sdk.utils.log;

import android.util.Log;

import com.pellatro.sdk.config.SdkConfig;

/**
 * The SDK's log; debug lines are written only in debug state.
 */
public class QdJvLog {
    private static final String PREFIX = "Pellatro-";

    public static void debug(String tag, String msg) {
        if (SdkConfig.isDebugState()) {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
