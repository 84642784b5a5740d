package com.pellatro.sdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellatro.sdk.feature.base.pay.GooglePay;
import com.pellatro.sdk.main.QdSdkManager;

/**
 * Waits for the SDK's init before a login: the waiting dialog shows until init has succeeded or
 * the wait has run out, then the dialog closes and checkEnd is called on the main thread.
 */
public class CheckSdkInitUtils {
    private static final long CHECK_INTERVAL_MS = 200;
    private static final long MAX_WAIT_MS = 10000;

    /**
     * The dialog shows on the first run. isInit is checked before the wait grows, so at most 10000
     * / 200 = 50 delayed checks follow, about ten seconds. checkEnd is called once in either case.
     */
    public static void showWaitingDialog(final Context context, final initCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private Dialog dialog;
            private long waited = 0;

            @Override
            public void run() {
                if (dialog == null) {
                    dialog = GooglePay.showWaitingDialog(context);
                }
                // If init is already done, the first run closes the dialog at once.
                if (QdSdkManager.isInit || waited >= MAX_WAIT_MS) {
                    dialog.dismiss();
                    callback.checkEnd();
                    return;
                }
                waited += CHECK_INTERVAL_MS;
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        });
    }
}
