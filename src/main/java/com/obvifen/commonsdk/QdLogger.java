/*
 * Forwards info-level messages to Android's logcat under the given tag.
 */
package com.obvifen.commonsdk;

import android.util.Log;

public class QdLogger
{
    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }
}
