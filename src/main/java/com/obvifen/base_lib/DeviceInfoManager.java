/*
 * Reads three device facts: the app's version name from the package manager, the wlan0 hardware
 * address from the network interfaces, and the Android id from secure settings. No method throws;
 * each returns a fallback instead, either an empty string or the fixed NO_MAC text.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceInfoManager
{
    /** What Android itself reports when the MAC address is hidden from apps. */
    private static final String NO_MAC = "02:00:00:00:00:00";

    public static String getVersionName(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Reached only when the package lookup failed.
        return "";
    }

    /** The wlan0 hardware address, or 02:00:00:00:00:00 when the system does not show it. */
    public static String getMacAddress()
    {
        try
        {
            // Interfaces other than wlan0 are skipped, and the first wlan0 decides the result.
            // When no wlan0 exists, the method falls through to NO_MAC.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) return NO_MAC;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac)
                {
                    if (sb.length() > 0) sb.append(':');
                    // Each byte prints as two uppercase hex digits, and %02X formats a negative
                    // byte as unsigned. For example, the bytes 0x0A and -1 give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return NO_MAC;
    }

    /** The Android id (Settings.Secure.ANDROID_ID); "" when the system has none. */
    public static String getDeviceId(Context context)
    {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
