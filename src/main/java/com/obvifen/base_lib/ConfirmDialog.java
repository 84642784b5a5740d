package com.obvifen.base_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Explanation dialog shown before a runtime permission request: one confirm button, which runs
 * the listener (the request itself).
 */
public class ConfirmDialog {

    /**
     * The context has to be an Activity to show a dialog. The listener runs on the main thread,
     * after the confirm click.
     */
    public static void start(Context context, final X3DListener listener, String title, String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(desc);
        // The request has to follow the explanation, so the dialog can only be left by confirming.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(ResUtil.getString(context, "x3dgame_choice_sure")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.x3dCallback();
            }
        });
        builder.create().show();
    }
}
