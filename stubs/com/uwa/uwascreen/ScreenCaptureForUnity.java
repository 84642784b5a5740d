// Stand-in for UWA's ScreenCaptureForUnity, not the real library.
// A small working replacement: it captures the current activity's window (the decor view drawn
// into a Bitmap) and writes it as a JPEG to the path and quality given.
package com.uwa.uwascreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCaptureForUnity
{
    private static final String TAG = "ScreenCaptureForUnity";
    private static boolean sInit = false;

    /** The argument is the real plugin's setting; the window capture has no use for it. */
    public static void ScreenCaptureInit(int value)
    {
        Log.i(TAG, "ScreenCaptureInit " + value);
        sInit = true;
    }

    /** Ready once initialised while an activity is running. */
    public static boolean isReady()
    {
        return sInit && UnityPlayer.currentActivity != null;
    }

    public static void ScreenCapture(String path, int quality)
    {
        Activity activity = UnityPlayer.currentActivity;
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0)
        {
            Log.e(TAG, "ScreenCapture: window not laid out");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            Log.i(TAG, "ScreenCapture saved " + path);
        }
        catch (IOException e)
        {
            Log.e(TAG, "ScreenCapture failed: " + e.getMessage());
        }
        finally
        {
            try { if (out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
            bitmap.recycle();
        }
    }
}
