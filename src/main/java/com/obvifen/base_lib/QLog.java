/*
 * Forwards a tagged message to Android's info-level log.
 */
package com.obvifen.base_lib;

import android.util.Log;

public class QLog
{
    public static void Log(String tag, String msg)
    {
        Log.i(tag, msg);
    }
}
