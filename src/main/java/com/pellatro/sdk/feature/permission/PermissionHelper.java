package com.pellatro.sdk.feature.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionHelper {

    /**
     * Whether the phone state may be read (for the device id); it asks the player nothing.
     */
    public static boolean requestReadPhoneState(Context context) {
        // Context.checkSelfPermission exists only from API 23 on.
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the app holds each permission (install-time ones are held once the manifest asks for
     * them), in the order given.
     */
    public static Map<String, PermissionStatus> checkPermissions(Context context, String... permissions) {
        // LinkedHashMap keeps the given order. A permission given twice appears once.
        Map<String, PermissionStatus> result = new LinkedHashMap<>();
        PackageManager pm = context.getPackageManager();
        for (String permission : permissions) {
            // Any result other than granted is reported as DENIED.
            result.put(permission, pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED
                    ? PermissionStatus.GRANTED : PermissionStatus.DENIED);
        }
        return result;
    }
}
