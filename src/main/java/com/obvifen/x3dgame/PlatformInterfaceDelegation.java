package com.obvifen.x3dgame;

import android.app.Activity;
import android.util.Log;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;

/**
 * Joins the activity to the channel SDK: sets up XLog (which the SDK logs with) and creates the
 * channel adapter that PlatformHelper forwards to.
 */
public class PlatformInterfaceDelegation
{
    private static final String TAG = "PlatformInterfaceDelegation";

    /** When set, exitDialog hands the exit to the script function "exit_game" instead of the native dialog. */
    public static boolean exit_flag = false;

    public static void Init(Activity activity)
    {
        Log.i(TAG, "Init");
        // XLog throws on use until it is initialised.
        XLog.init(LogLevel.ALL);
        // Calling Init again replaces the adapter that PlatformHelper forwards to.
        PlatformHelper.sSdk = new PlatformSdk(activity);
    }
}
