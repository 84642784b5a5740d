/*
 * Turns permission-request results into follow-up actions for the flow driven by PermissionHelper.
 * getPermissions dispatches on the request code. Single codes go to dealWithSingleCallback, which
 * records the outcome in the shared preferences and may show a denial dialog. Batch codes go to
 * dealWithBatchCallback, which on a grant moves on to the next permission of a chain and on a
 * denial asks again or marks the permission as never-ask. The denial paths cast the context to
 * Activity, and both handlers do nothing below Android M.
 */
package com.obvifen.base_lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class PermissionCallback {
    private static final String TAG = "Permissions";

    /**
     * Single-request codes: each asks for one permission and stops after its result; permissionMap
     * maps a permission name back to one of these.
     */
    public static final int CAMERA = 1;
    public static final int READ_PHONE_STATE = 2;
    public static final int RECORD_AUDIO = 3;
    public static final int WRITE_EXTERNAL_STORAGE = 4;
    public static final int READ_EXTERNAL_STORAGE = 5;

    /**
     * Requests CAMERA first; a grant continues with WRITE_EXTERNAL_STORAGE under
     * BATCH_WRITE_EXTERNAL_STORAGE.
     */
    public static final int CAMERA_STORAGE = 6;

    /**
     * Batch codes form chains, where each case in getPermissions names the permission just
     * answered and the next permission and code to request after a grant; BATCH_RECORD_AUDIO has
     * no successor, so chains reaching it end there.
     */
    public static final int BATCH_CAMERA = 11;
    public static final int BATCH_READ_PHONE_STATE = 12;
    public static final int BATCH_RECORD_AUDIO = 13;
    public static final int BATCH_WRITE_EXTERNAL_STORAGE = 14;
    public static final int BATCH_READ_EXTERNAL_STORAGE = 15;
    public static final int MICROPHONECODE = 21;

    /**
     * Only grantResults[0] is read, so each request code stands for one permission. permissions is
     * unused, which lets PermissionHelper pass null together with an all-GRANTED array when it
     * simulates a grant.
     */
    public static void getPermissions(Context context, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "getPermissionsResult requestCode = " + requestCode);
        if (grantResults == null || grantResults.length == 0) {
            Log.d(TAG, "grantResults == null");
            return;
        }
        // Codes without a case, READ_PHONE_STATE and MICROPHONECODE among them, reach default and
        // trigger nothing.
        switch (requestCode) {
            case CAMERA:
                dealWithSingleCallback(context, Manifest.permission.CAMERA, grantResults[0]);
                break;
            case RECORD_AUDIO:
                dealWithSingleCallback(context, Manifest.permission.RECORD_AUDIO, grantResults[0]);
                break;
            case WRITE_EXTERNAL_STORAGE:
                dealWithSingleCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, grantResults[0]);
                break;
            case READ_EXTERNAL_STORAGE:
                dealWithSingleCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE, grantResults[0]);
                break;
            case CAMERA_STORAGE:
                Log.e("wutest", "CAMERA_STORAGE");
                dealWithBatchCallback(context, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, CAMERA_STORAGE, BATCH_WRITE_EXTERNAL_STORAGE, grantResults[0], false);
                break;
            case BATCH_CAMERA:
                dealWithBatchCallback(context, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, BATCH_CAMERA, BATCH_RECORD_AUDIO, grantResults[0], false);
                break;
            case BATCH_READ_PHONE_STATE:
                dealWithBatchCallback(context, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, BATCH_READ_PHONE_STATE, BATCH_WRITE_EXTERNAL_STORAGE, grantResults[0], false);
                break;
            case BATCH_RECORD_AUDIO:
                // A null next makes dealWithBatchCallback stop after recording the grant.
                dealWithBatchCallback(context, Manifest.permission.RECORD_AUDIO, null, BATCH_RECORD_AUDIO, 0, grantResults[0], false);
                break;
            case BATCH_WRITE_EXTERNAL_STORAGE:
                // nextId 0 with mute true requests READ_EXTERNAL_STORAGE without the explanation
                // dialog. Its result then arrives under code 0 and reaches default, so this chain
                // ends after that request.
                dealWithBatchCallback(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, BATCH_WRITE_EXTERNAL_STORAGE, 0, grantResults[0], true);
                break;
            case BATCH_READ_EXTERNAL_STORAGE:
                dealWithBatchCallback(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, BATCH_READ_EXTERNAL_STORAGE, BATCH_CAMERA, grantResults[0], false);
                break;
            default:
                break;
        }
    }

    /**
     * A grant sets the permission's switch to NO, so later checkPermissions calls skip asking and
     * report a grant. A denial with no rationale to show, which the platform reports once the user
     * chose not to be asked again, stores the never-ask marker and shows the settings-notice
     * dialog. Any other denial shows the generic denial dialog with a cancel option.
     */
    private static void dealWithSingleCallback(Context context, String permission, int result){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        // Strips the 8-character "android." prefix: "android.permission.CAMERA" becomes
        // "permission.CAMERA", the key used for preferences and resource names.
        String pureCode = permission.substring(8);
        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, pureCode + " granted or granted once");
            PermissionHelper.setPreferenceStatus(context, pureCode, false);
        } else {
            Log.e(TAG, pureCode + " denied by dealWithSingleCallback");
            boolean shouldRationale = ((Activity)context).shouldShowRequestPermissionRationale(permission);
            if(!shouldRationale){
                Log.d(TAG, "_1_ " + pureCode + PermissionHelper.NeverRequestSuffix);
                PermissionHelper.writePreferences(context, pureCode + PermissionHelper.NeverRequestSuffix, "YES");
                PermissionHelper.permissionDenied(context, context.getString(ResUtil.getString(context, "permission.SetingNotice.title")),
                        context.getString(ResUtil.getString(context, pureCode + ".denied")), "x3dgame_choice_setting", null, false);
            }
            else{
                PermissionHelper.permissionDenied(context, context.getString(ResUtil.getString(context, "permission.denied.title")),
                        context.getString(ResUtil.getString(context, "permission.denied.desc")), "x3dgame_choice_openpms", null, true);
            }
        }
    }

    /**
     * now and nowId are the permission whose result arrived; next and nextId are what to request
     * after a grant. mute selects checkPermissionsMute, which skips the explanation dialog. A
     * denial that can still show a rationale is requested again under nowId, so the chain repeats
     * that step until the permission is granted or refused for good.
     */
    private static void dealWithBatchCallback(Context context,String now, String next, int nowId, int nextId, int result, boolean mute){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        String nowCode = now.substring(8);
        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, nowCode + " granted or granted once");
            PermissionHelper.setPreferenceStatus(context, nowCode, false);
            // The length check keeps substring(8) below in range.
            if (next != null && next.length() > 8){
                String nextCode = next.substring(8);
                if(!mute)
                    PermissionHelper.checkPermissions(context, next, context.getString(ResUtil.getString(context, nextCode + ".title")),
                        context.getString(ResUtil.getString(context, nextCode + ".desc")), nextId, nextCode);
                else
                    PermissionHelper.checkPermissionsMute(context, next, nextId);
            }
        } else {
            boolean shouldRationale = ((Activity)context).shouldShowRequestPermissionRationale(now);
            // No rationale after a denial means a refusal for good, and the marker written here
            // makes getPermissions show the settings dialog instead of a system request from now
            // on.
            if(!shouldRationale){
                Log.e(TAG, nowCode + " denied");
                PermissionHelper.writePreferences(context, nowCode + PermissionHelper.NeverRequestSuffix, "YES");
                showAlertDialog(context);
            }
            else{
                PermissionHelper.checkPermissions(context, now, context.getString(ResUtil.getString(context, "permission.denied.title")),
                        context.getString(ResUtil.getString(context, "permission.denied.desc")), nowId, nowCode);
            }
        }
    }

    /**
     * count_items reads "0" only after init has counted down from 3. From then on this dialog is
     * built with needCancel true; before that it is built with needCancel false.
     */
    private static void showAlertDialog(Context context){
        String itemsStr = PermissionHelper.readPreferences(context, "count_items");
        Log.d(TAG, "count_items is " + itemsStr);
        if(itemsStr.equals("0"))
            PermissionHelper.permissionDenied(context, "all_items", context.getString(ResUtil.getString(context, "permission.denied.alert")), "x3dgame_choice_setting", null, true);
        else
            PermissionHelper.permissionDenied(context, "all_items", context.getString(ResUtil.getString(context, "permission.denied.alert")), "x3dgame_choice_setting", null, false);
    }

    /**
     * Maps a permission name to its single-request code.
     * @param permission full permission name
     * @return the request code, or -1 if the permission is not handled
     */
    public static int permissionMap(String permission){
        if(permission.equals(Manifest.permission.READ_PHONE_STATE)) return PermissionCallback.READ_PHONE_STATE;
        if(permission.equals(Manifest.permission.CAMERA)) return PermissionCallback.CAMERA;
        if(permission.equals(Manifest.permission.RECORD_AUDIO)) return PermissionCallback.RECORD_AUDIO;
        if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) return PermissionCallback.WRITE_EXTERNAL_STORAGE;
        if(permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) return PermissionCallback.READ_EXTERNAL_STORAGE;
        return -1;
    }
}
