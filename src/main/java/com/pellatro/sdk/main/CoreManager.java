package com.pellatro.sdk.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.pellatro.sdk.config.InfoConfig;
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.feature.permission.PermissionHelper;
import com.pellatro.sdk.utils.CountryCodeUtils;
import com.pellatro.sdk.utils.DeviceUtils;
import com.pellatro.sdk.utils.log.QdJvLog;

/**
 * The SDK's core start: logging, the device facts of InfoConfig, the phone area codes, and the
 * permission check that leads to the server init (QdSdkManager.checkPermission).
 */
public class CoreManager {
    private static final String TAG = CoreManager.class.getSimpleName();
    /**
     * Guards against adding a second log adapter, which would print every line twice.
     */
    private static boolean logReady = false;

    /**
     * The permissions the SDK needs to reach its server.
     */
    private static final String[] SDK_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    public static void initLog(Context context) {
        if (logReady) {
            return;
        }
        logReady = true;
        Logger.addLogAdapter(new AndroidLogAdapter() {
            // Asked for each line, so a change to the debug state takes effect at once.
            @Override
            public boolean isLoggable(int priority, String tag) {
                return SdkConfig.isDebugState();
            }
        });
    }

    public static void init(Context context) {
        InfoConfig.androidId = DeviceUtils.getAndroidId(context);
        InfoConfig.systemVersion = DeviceUtils.getSystemVersion();
        InfoConfig.deviceType = DeviceUtils.getDevType();
        InfoConfig.packageName = context.getPackageName();
        // Without package info, appVer keeps its earlier value and the start goes on.
        try {
            InfoConfig.appVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            QdJvLog.error(TAG, "no package info: " + e.getMessage());
        }
        CountryCodeUtils.init(context);

        // Last step, so the device facts and area codes are set before the permission result can
        // start the server init.
        QdSdkManager.getInstance().checkPermission(PermissionHelper.checkPermissions(context, SDK_PERMISSIONS));
    }

    /**
     * After the permission check: the facts that depend on permissions or on the network.
     */
    public static void unitInit(Context context) {
        // Runs only after the permission check, because the device id can depend on the
        // phone-state permission.
        InfoConfig.pellatroId = DeviceUtils.getDeviceId(context);
        InfoConfig.networkType = DeviceUtils.getNetworkType(context);
    }
}
