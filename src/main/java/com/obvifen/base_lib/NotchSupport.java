package com.obvifen.base_lib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Lets the game draw into the display cutout (Android P and later) and reports how far the
 * cutout reaches into the screen: the largest of its safe insets, once the window is laid out.
 */
public class NotchSupport {
    private static NotchSupport sInstance;

    public static NotchSupport getInstance() {
        if (sInstance == null) sInstance = new NotchSupport();
        return sInstance;
    }

    public void notchsupport(Activity activity, Window window, final NotchSupportCallback callback) {
        // Before P there is no cutout API, and the callback is never called, so callers must not
        // wait for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // SHORT_EDGES lets the window extend into a cutout on the short edges of the screen.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(params);

        final View decorView = window.getDecorView();
        // Posted so it runs after the decor view is attached. Until then getRootWindowInsets can
        // be null, and the length stays 0.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                float length = 0;
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    // One number covers any side. For example, top 80 with the other insets 0
                    // gives 80.
                    length = Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                            Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
                }
                // Runs on the decor view's UI thread.
                callback.cutoutLengthAndroidP(length);
            }
        });
    }
}
