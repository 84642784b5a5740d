/*
 * Shows short toasts on the context held by CallbackManager, moving to the main thread when the
 * caller is on another thread.
 */
package com.pellatro.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pellatro.sdk.common.CallbackManager;
import com.pellatro.sdk.config.SdkConfig;

/**
 * Toasts on the SDK's context (the one CallbackManager keeps), shown on the main thread whatever
 * thread asks.
 */
public class ToastUtils {

    public static void show(final String msg) {
        final Context context = CallbackManager.getInstance().getContext();
        // On the main thread the toast shows at once; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showWhenDebug(String msg) {
        // Only in debug state; otherwise the message is dropped.
        if (SdkConfig.isDebugState()) {
            show(msg);
        }
    }
}
