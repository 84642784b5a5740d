package com.pellatro.sdk.utils;

import android.content.Context;

/**
 * Checks of what the player types; context is the SDK's, set at init.
 */
public class FormatCheckUtils {
    public static Context context;
}
