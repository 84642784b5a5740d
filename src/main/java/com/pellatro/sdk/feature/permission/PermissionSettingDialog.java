/*
 * Builds and shows a two-button AlertDialog at once. The positive button opens the system's
 * app-details settings screen for this package, and the negative button only dismisses the dialog.
 */
package com.pellatro.sdk.feature.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.pellatro.obvifen_sdk_lib.R;

/**
 * Tells the player that a permission the SDK needs is missing and offers the app's settings page,
 * where it can be granted by hand.
 */
public class PermissionSettingDialog {

    public static void showWaringDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.pellatro_permission_title)
                .setMessage(R.string.pellatro_permission_message)
                .setPositiveButton(R.string.pellatro_permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" URI picks out this app's own details page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // NEW_TASK lets the screen start even when context is not an activity,
                        // such as an application context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.pellatro_permission_cancel, null)
                .show();
    }
}
