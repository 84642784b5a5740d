package com.obvifen.base_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog after a denied permission: the confirm button runs the listener (it opens the app's
 * settings page), the optional cancel button only closes it. Button names are string resource
 * names resolved through ResUtil; null gives the plain sure/cancel words.
 */
public class ChoiceDialog {

    /**
     * Set when the user confirmed and left for the settings page; X3DGameActivity.onResume clears
     * it and runs PermissionHelper.init again, so the permissions are checked once more on return.
     */
    public static boolean resumeFromChoiceDialog = false;

    /** The batch-permission switch; PermissionCallback passes it as the title of the batch alert. */
    private static final String ALL_ITEMS = "all_items";

    public static void start(final Context context, final X3DListener listener, final String title, String msg,
                             String sureName, String cancelName, boolean needCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // "all_items" is the name of the batch-permission switch, not a text: the dialog shows the
        // settings notice title for it, and its cancel button turns the switch off.
        if (ALL_ITEMS.equals(title)) {
            builder.setTitle(context.getString(ResUtil.getString(context, "permission.SetingNotice.title")));
        } else {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // Without a cancel button, back and outside touches cannot close it either.
        builder.setCancelable(needCancel);
        builder.setPositiveButton(context.getString(ResUtil.getString(context, sureName == null ? "x3dgame_choice_sure" : sureName)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Set before the listener runs, since the listener leaves for settings and
                // onResume reads the flag on return.
                resumeFromChoiceDialog = true;
                listener.x3dCallback();
            }
        });
        if (needCancel) {
            builder.setNegativeButton(context.getString(ResUtil.getString(context, cancelName == null ? "x3dgame_choice_cancel" : cancelName)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (ALL_ITEMS.equals(title)) {
                        // Only the batch alert's cancel turns the stored switch off. Cancelling
                        // any other alert changes nothing.
                        PermissionHelper.setPreferenceStatus(context, ALL_ITEMS, false);
                    }
                }
            });
        }
        builder.create().show();
    }
}
