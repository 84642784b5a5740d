/*
 * Builds the path of the main expansion file from external storage, the package name and the
 * version code, and reports whether a regular file exists there. For example, package p at version
 * 12 gives <external storage>/Android/obb/p/main.12.p.obb.
 */
package com.obvifen.x3dgame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * The main APK expansion file: <sdcard>/Android/obb/<package>/main.<versionCode>.<package>.obb.
 */
public class obbHelper
{
    private static final String TAG = "obbHelper";

    public static String GetObbPath(Context ctx)
    {
        // Stays 0 when the package lookup fails, so the path then names main.0.<package>.obb.
        int versionCode = 0;
        try
        {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        String obbDir = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + ctx.getPackageName();
        return obbDir + "/main." + versionCode + "." + ctx.getPackageName() + ".obb";
    }

    /** Resources are read from the obb when the app has one. */
    public static boolean IsOpenObb(Context ctx)
    {
        // isFile is false both for a missing path and for a directory at that path.
        boolean open = new File(GetObbPath(ctx)).isFile();
        Log.i(TAG, "IsOpenObb: " + open);
        return open;
    }
}
