package com.pellatro.sdk.utils;

import android.content.Context;

/**
 * Holds the SDK's context, set at init.
 */
public class FormatCheckUtils {
    /**
     * Null until something assigns it.
     */
    public static Context context;
}
