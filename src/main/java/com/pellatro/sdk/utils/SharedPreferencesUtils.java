package com.pellatro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values; sContext must be set (QdSdkManager.init does) before use. A value
 * never stored reads as "DEFAULT".
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "pellatro_info";
    /**
     * A value never stored reads as this string, not as null, so callers compare against
     * "DEFAULT".
     */
    private static final String DEFAULT = "DEFAULT";
    public static Context sContext;

    public enum PellatroInfo {
        ONE_CLICK_LOGIN,
        PELLATRO_LANGUAGE,
        VISITOR_PASSWORD
    }

    private static SharedPreferences preferences() {
        return sContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(PellatroInfo key) {
        return preferences().getString(key.name(), DEFAULT);
    }

    public static void put(PellatroInfo key, String value) {
        // apply writes to disk in the background; later reads see the value at once.
        preferences().edit().putString(key.name(), value).apply();
    }
}
