/*
 * Drives runtime permission requests and keeps their state in the private "PermissionDialog"
 * shared preferences. init counts launches in count_items and starts a batch request chain, while
 * the check* wrappers start single requests, all through checkPermissions. checkPermissions either
 * shows an explanation dialog followed by the system request, or at once feeds a simulated grant
 * to PermissionCallback.getPermissions so a chain moves on. Each permission key holds a YES/NO
 * request switch and a never-ask marker, written here and by PermissionCallback once results
 * arrive. Request paths cast the context to Activity and do nothing below Android M.
 */
package com.obvifen.base_lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class PermissionHelper {
    private static final String TAG = "Permissions";
    private static Context mContext;
    /**
     * Appended to a pure code to form its never-ask key, for example
     * "permission.CAMERA.NeverEver", which holds YES once the user refused that permission for
     * good.
     */
    public static final String NeverRequestSuffix = ".NeverEver";

    /**
     * Pass an Activity, because the chain started here ends in requestPermissions. Trace of
     * count_items: the first call stores "3" without counting; later calls store 2, 1 and then 0.
     * Once it reads "0", the chain runs only while the all_items switch is on. A non-numeric count
     * is logged and the chain still runs.
     */
    public static void init(Context context){
        mContext = context;
        //Low android version has nothing to do
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        String itemsStr = readPreferences(context, "count_items");
        // readPreferences returns "" for a missing key, so this branch marks the very first run.
        if(itemsStr == null || itemsStr.equals("")){
            writePreferences(context, "count_items", "3");
        }
        else {
            //counter used up: honour the batch-permission-dialog switch
            if(itemsStr.equals("0")){
                // An unset all_items is stored as YES and reads as on, so this skips the chain
                // only after another value has been written.
                boolean status = getPreferenceStatus(context, "all_items");
                if(!status){
                    Log.d(TAG, "The switch status for batch-permission-dialog has been set to OFF");
                    return;
                }
            }
            //count down once per init
            else{
                try{
                    int tempInt = Integer.valueOf(itemsStr) - 1;
                    writePreferences(context, "count_items", tempInt + "");
                }catch (Exception e){
                    e.printStackTrace();
                    Log.e(TAG, "Write preference error");
                }
            }
        }
        // starts the batch chain READ_EXTERNAL_STORAGE -> CAMERA -> RECORD_AUDIO
        checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, context.getString(ResUtil.getString(context, "permission.READ_EXTERNAL_STORAGE.title")), context.getString(ResUtil.getString(context, "permission.READ_EXTERNAL_STORAGE.desc")), PermissionCallback.BATCH_READ_EXTERNAL_STORAGE, "permission.READ_EXTERNAL_STORAGE");
    }

    //get preference
    public static String readPreferences(Context context, String KEY_NAME){
        // Every helper here opens the same application-level file in private mode; a missing key
        // reads as "".
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        return sp.getString(KEY_NAME, "");
    }

    //put preference
    public static void writePreferences(Context context, String KEY_NAME,String SETTING_INFO){
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        editor.putString(KEY_NAME, SETTING_INFO);
        editor.apply();
    }

    //get switch status
    public static boolean getPreferenceStatus(Context context, String KEY_NAME){
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        String status = sp.getString(KEY_NAME, "");
        // The first read of a key stores YES, which makes every switch default to on.
        if(status == null || status.equals("")){
            SharedPreferences.Editor editor= sp.edit();
            editor.putString(KEY_NAME, "YES");
            editor.apply();
            return true;
        }
        if(status.trim().equals("YES")) return true;
        else return false;
    }

    //set switch status
    public static void setPreferenceStatus(Context context, String KEY_NAME, boolean syncNow){
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("PermissionDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sp.edit();
        if(syncNow){
            editor.putString(KEY_NAME, "YES");
            editor.apply();
        }
        else{
            editor.putString(KEY_NAME, "NO");
            editor.commit();
        }
    }
    /***
     * 申请权限
     */
    public static void getPermissions(final Context mContext, final String permissionName, String title, String desc, int callbackCode, final String pureCode){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        Log.d(TAG, "get " + permissionName + " dialog begins");
        ConfirmDialog.start(mContext, new X3DListener() {
            @Override
            public void x3dCallback() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    return;
                Log.d(TAG, "will start requiring " + permissionName);

                String isNeverRequest = readPreferences(mContext, pureCode + NeverRequestSuffix);

                if(isNeverRequest != null && isNeverRequest.equals("YES")) {
                    Log.i(TAG, String.format("PermissionHelper --> getPermissions --> x3dCallback1: isNeverRequest: %s", isNeverRequest));
                    permissionDenied(mContext, mContext.getString(ResUtil.getString(mContext, "permission.SetingNotice.title")), mContext.getString(ResUtil.getString(mContext, pureCode + ".denied")), "x3dgame_choice_setting", null, false);
                } else{
                    Log.i(TAG, String.format("PermissionHelper --> getPermissions --> x3dCallback2: isNeverRequest: %s", isNeverRequest));
                    ((Activity)mContext).requestPermissions(new String[]{permissionName}, callbackCode);
                }
            }
        }, title, desc);
    }

    /***
     * check WRITE_EXTERNAL_STORAGE permission
     */
    public static void checkStoragePermission(Context mContext) {
        checkPermissions(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE, mContext.getString(ResUtil.getString(mContext, "permission.WRITE_EXTERNAL_STORAGE.title")), mContext.getString(ResUtil.getString(mContext, "permission.WRITE_EXTERNAL_STORAGE.desc")), PermissionCallback.WRITE_EXTERNAL_STORAGE, "permission.WRITE_EXTERNAL_STORAGE");
    }

    /***
     * check READ_EXTERNAL_STORAGE permission
     */
    public static void checkReadStoragePermission(Context mContext) {
        checkPermissions(mContext, Manifest.permission.READ_EXTERNAL_STORAGE, mContext.getString(ResUtil.getString(mContext, "permission.READ_EXTERNAL_STORAGE.title")), mContext.getString(ResUtil.getString(mContext, "permission.READ_EXTERNAL_STORAGE.desc")), PermissionCallback.READ_EXTERNAL_STORAGE, "permission.READ_EXTERNAL_STORAGE");
    }

    /***
     * check CAMERA permission
     */
    public static void checkCameraStoragePermission(Context mContext) {
        // Uses CAMERA_STORAGE instead of CAMERA, so a camera grant leads on to the
        // WRITE_EXTERNAL_STORAGE request.
        checkPermissions(mContext, Manifest.permission.CAMERA, mContext.getString(ResUtil.getString(mContext, "permission.CAMERA.title")), mContext.getString(ResUtil.getString(mContext, "permission.CAMERA.desc")), PermissionCallback.CAMERA_STORAGE, "permission.CAMERA");
    }
    /***
     * check RECORD_AUDIO permission
     */
    public static void checkRecordPermission(Context mContext) {
        checkPermissions(mContext, Manifest.permission.RECORD_AUDIO, mContext.getString(ResUtil.getString(mContext, "permission.RECORD_AUDIO.title")), mContext.getString(ResUtil.getString(mContext, "permission.RECORD_AUDIO.desc")), PermissionCallback.RECORD_AUDIO, "permission.RECORD_AUDIO");
    }

    /***
     * check CAMERA permission
     */
    public static void checkCameraPermission(Context mContext) {
        checkPermissions(mContext, Manifest.permission.CAMERA, mContext.getString(ResUtil.getString(mContext, "permission.CAMERA.title")), mContext.getString(ResUtil.getString(mContext, "permission.CAMERA.desc")), PermissionCallback.CAMERA, "permission.CAMERA");
    }

    /***
     * check READ_PHONE_STATE permission
     */
    public static void checkPhonePermission(Context mContext) {
        checkPermissions(mContext, Manifest.permission.READ_PHONE_STATE, mContext.getString(ResUtil.getString(mContext, "permission.READ_PHONE_STATE.title")), mContext.getString(ResUtil.getString(mContext, "permission.READ_PHONE_STATE.desc")), PermissionCallback.READ_PHONE_STATE, "permission.READ_PHONE_STATE");
    }

    /***
     * 检查Android6.0权限
     */
    public static void checkPermissions(Context mContext, String permission, String title, String desc, int checkCode, String pureCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        int checkMount = mContext.checkSelfPermission(permission);
        Log.e(TAG, "Check " + permission + " result: " + checkMount);

        boolean shouldRequest = getPreferenceStatus(mContext, pureCode);

        if (checkMount != PackageManager.PERMISSION_GRANTED && shouldRequest) {
            Log.d(TAG, permission + " is not granted: start requiring");
            getPermissions(mContext, permission, title, desc, checkCode, pureCode);
        } else {
            // Two entries are passed, though only the first is read.
            PermissionCallback.getPermissions(mContext, checkCode, null, new int[]{PackageManager.PERMISSION_GRANTED,PackageManager.PERMISSION_GRANTED});
        }
    }

    //check and request without showing the explanation dialog first
    public static void checkPermissionsMute(Context mContext, String permission, int checkCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        int checkMount = mContext.checkSelfPermission(permission);
        Log.e(TAG, "Check " + permission + " result: " + checkMount);
        if (checkMount != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, permission + " is not granted: start requiring");
            // A permission never asked before has no rationale either, so only one the user
            // refused for good (its never-ask marker set) is skipped with a simulated grant.
            boolean shouldRationale = ((Activity)mContext).shouldShowRequestPermissionRationale(permission)
                    || !"YES".equals(readPreferences(mContext, permission.substring(8) + NeverRequestSuffix));
            if(shouldRationale) {
                Log.d(TAG, "will start requiring " + permission);
                ((Activity) mContext).requestPermissions(new String[]{permission}, checkCode);
            }
            else{
                // A permission refused for good also gets a simulated grant, so a chain never
                // waits here for a result that will not come.
                PermissionCallback.getPermissions(mContext, checkCode, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
        } else {
            PermissionCallback.getPermissions(mContext, checkCode, null, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        }
    }

    /**
     * Returns the checkSelfPermission result as it was before any request starts, or
     * PERMISSION_GRANTED below Android M. With upCall, a missing permission without the never-ask
     * marker goes through checkPermissions using the permissionMap code. A name permissionMap does
     * not know gets -1, which PermissionCallback.getPermissions ignores.
     */
    public static int getPermissionStatus(Context mContext, String permission, boolean upCall){
        int checkMount = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkMount = mContext.checkSelfPermission(permission);
            Log.d(TAG, "Check " + permission + " result: " + checkMount);
            if (checkMount != PackageManager.PERMISSION_GRANTED && upCall) {
                Log.d(TAG, permission + " is negative");
                // A permission never asked before has no rationale either; only the never-ask
                // marker tells that the user refused it for good.
                boolean shouldRequest = ((Activity) mContext).shouldShowRequestPermissionRationale(permission)
                        || !"YES".equals(readPreferences(mContext, permission.substring(8) + NeverRequestSuffix));
                if(shouldRequest) {
                    Log.d(TAG, "will start requiring " + permission);
                    int checkCode = PermissionCallback.permissionMap(permission);
                    // Dialog text comes from pureCode + ".title" and ".desc", for example
                    // "permission.CAMERA.title".
                    String pureCode = permission.substring(8);
                    PermissionHelper.checkPermissions(mContext, permission, mContext.getString(ResUtil.getString(mContext, pureCode + ".title")), mContext.getString(ResUtil.getString(mContext, pureCode + ".desc")), checkCode, pureCode);
                }
                else{
                    Log.e(TAG, "will not start requiring " +permission + " since system said no");
                }
            }
        }
        return checkMount;
    }

    /***
     * 重用的失败弹窗
     */
    public static void permissionDenied(final Context mContext, String title, String message, String sureName, String cancelName, boolean needCancel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        ChoiceDialog.start(mContext, new X3DListener() {
            @Override
            public void x3dCallback() {
                // The "package:" URI with this app's package name selects its own details page.
                Uri uri = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                mContext.startActivity(intent);
            }
        }, title, message, sureName, cancelName, needCancel);
    }

    /**
     * Does the same as the overload above but passes null for both button names.
     */
    public static void permissionDenied(final Context mContext, String title, String message, boolean needCancel) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        ChoiceDialog.start(mContext, new X3DListener() {
            @Override
            public void x3dCallback() {
                Uri uri = Uri.parse("package:" + mContext.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                mContext.startActivity(intent);
            }
        }, title, message, null, null, needCancel);
    }
}
