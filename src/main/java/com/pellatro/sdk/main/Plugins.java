package com.pellatro.sdk.main;

import android.os.SystemClock;

import com.pellatro.sdk.utils.log.QdJvLog;

/**
 * The SDK's lifecycle plugin: it is told when the game goes to the background and comes back, and
 * logs how long the game was away.
 */
public class Plugins {
    private static Plugins sInstance;
    private final Plugin mPlugin = new Plugin();

    public static Plugins getInstance() {
        if (sInstance == null) {
            sInstance = new Plugins();
        }
        return sInstance;
    }

    public Plugin getPlugin() {
        return mPlugin;
    }

    public static class Plugin {
        private static final String TAG = "Plugin";
        /**
         * -1 means no pause is pending. elapsedRealtime is never negative, so any real pause time
         * passes the check.
         */
        private long pausedAt = -1;

        public void onPause() {
            // elapsedRealtime keeps counting in deep sleep, so time with the screen off is
            // included.
            pausedAt = SystemClock.elapsedRealtime();
            QdJvLog.debug(TAG, "game paused");
        }

        public void onRestart() {
            // A restart without an earlier pause logs nothing, and each pause is logged only once.
            if (pausedAt >= 0) {
                QdJvLog.debug(TAG, "game back after " + (SystemClock.elapsedRealtime() - pausedAt) + " ms");
                pausedAt = -1;
            }
        }
    }
}
