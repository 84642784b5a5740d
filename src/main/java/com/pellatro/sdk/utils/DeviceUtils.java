/*
 * Collects device identifiers and network details, and most public methods replace a value they
 * cannot read with a fixed fallback such as "default". Several lookups use reflection.
 * getSerialNumber reads a system property. getIMEI asks TelephonyManager per SIM slot through
 * getOperatorBySlot, moving from getImei to getDeviceId and finally to a MAC address from
 * getLocalMacAddress and getMACAddress.
 */
package com.pellatro.sdk.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pellatro.sdk.feature.permission.PermissionHelper;
import com.pellatro.sdk.utils.log.QdJvLog;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {
	private static final String TAG = DeviceUtils.class.getName();

    public static String getAndroidId(Context context) {
        String andId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (andId == null || andId.equals("")) {
            andId = "000000000";
        }
        return andId;
    }

	public static String getSerialNumber() {
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// The reflected SystemProperties.get returns its "unknown" default when the property
			// is unset, so "default" below is reached only when the reflection itself fails.
			serial = (String) (get.invoke(c, "ro.serialno", "unknown"));
		} catch (Exception e) {
			e.printStackTrace();
			QdJvLog.error(TAG, "getSerialNumber error:");
			QdJvLog.error(TAG, e.getMessage());
		}

		if (null == serial) {
			serial = "default";
		}
		return serial;
	}

	@SuppressLint("HardwareIds")
	public static String getDeviceId(Context ctx) {
		if (ctx == null) {
			return "default";
		} else if (!PermissionHelper.requestReadPhoneState(ctx)) {
			return "default";
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// String concatenation turns a null result into the text "null", so missing values
			// still hash.
			String dev = "" + telephonyManager.getDeviceId(); // 设备码
			String simsc = "" + telephonyManager.getSimSerialNumber(); // sim卡序列号
			String aid = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			long fir = aid.hashCode(); // 返回此 String 对象的哈希码
			// The UUID's high half is the Android ID hash. The low half puts the device-id hash in
			// the upper 32 bits and ORs in the SIM serial hash.
			long sec = ((long) dev.hashCode() << 32) | simsc.hashCode();
			UUID deviceUuid = new UUID(fir, sec);
			if (deviceUuid.toString() != null && !deviceUuid.toString().equals("")) {
				return deviceUuid.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			QdJvLog.error(TAG, "getDeviceId error:");
			QdJvLog.error(TAG, e.getMessage());
		}
		return "default";
	}

	public static String getIMEI(Context ctx) {
		String imei1 = "";
		String imei2 = "";
		try {
			// Slots 0 and 1 are read. If either call fails, both are read again with getDeviceId.
			// If that also fails, imei1 keeps whatever it already had, possibly "", and imei2
			// becomes empty.
			imei1 = getOperatorBySlot(ctx, "getImei", 0);
			imei2 = getOperatorBySlot(ctx, "getImei", 1);
		} catch (GeminiMethodNotFoundException e) {
			e.printStackTrace();
			try {
				imei1 = getOperatorBySlot(ctx, "getDeviceId", 0);
				imei2 = getOperatorBySlot(ctx, "getDeviceId", 1);
			} catch (GeminiMethodNotFoundException e1) {
				e1.printStackTrace();
				imei2 = "";
			}

		}
		// A null slot-0 value returns "default" even when slot 1 holds a 15-character value.
		if (imei1 == null) {
			return "default";
		}
		String imei = "";
		// Only a 15-character value is accepted, with slot 0 checked first. For example, "" in
		// slot 0 and a 15-digit value in slot 1 give the slot-1 value, while two unusable values
		// fall through to the MAC address.
		if (imei1.length() == 15) {
			imei = imei1;
		} else if (imei2 != null && imei2.length() == 15) {
			imei = imei2;
		}
		if (imei == null || imei.equals("") || imei.length() != 15) {
			imei = getLocalMacAddress(ctx);
		}

		return imei;
	}

    public static String getLocalMacAddress(Context context) {
        String macAddress = "02:00:00:00:00:00";
        if (context == null) {
            return macAddress;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return macAddress;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return macAddress;
        }
        String wifiMac = wifiInfo.getMacAddress();
        // The Wi-Fi MAC is used unless it is empty or one of these rejected strings. Otherwise the
        // interface scan is tried, and its result is used only when non-empty.
        if (wifiMac != null && !wifiMac.equals("") && !wifiMac.equals("00:00:00:00:00:00")
                && !wifiMac.equals(":::::") && !wifiMac.equals("02:00:00:00:00:00")) {
            Log.e("TESTMAC", "mac:" + wifiMac);
            macAddress = wifiMac;
        } else {
            String interfaceMac = getMACAddress();
            if (interfaceMac != null && !interfaceMac.equals("")) {
                macAddress = getMACAddress();
            }
        }

        return macAddress;
    }

    @TargetApi(android.os.Build.VERSION_CODES.GINGERBREAD)
    public static String getMACAddress() {
        String macAddress = "02:00:00:00:00:00";
        try {
            // Stops at the first interface whose address formats to a non-empty string. Each byte
            // becomes two upper-case hex digits joined by colons, so bytes 0x0A and 0xFF give
            // "0A:FF".
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                // Drops the trailing colon. A zero-length address stays empty and the loop moves
                // on, so if every hardware address seen is empty, "" is returned instead of the
                // default.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                macAddress = res1.toString();
                Log.e("getMACAddress", macAddress);
                if (!macAddress.equals("")) {
                    break;
                }
            }
        } catch (Exception e) {
            // keep the last value found
        }
        return macAddress;
    }

	public static String getNetworkType(Context context) {
		// Falls back to "default" for a null context, for no active network, or for a type other
		// than Wi-Fi or mobile.
		String strNetworkType = "default";
		if (context == null) {
			return "default";
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetworkType = "wifi";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType = networkInfo.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE
						|| subType == TelephonyManager.NETWORK_TYPE_CDMA
						|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
						|| subType == TelephonyManager.NETWORK_TYPE_IDEN) {
					strNetworkType = "2g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
						|| subType == TelephonyManager.NETWORK_TYPE_HSPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					strNetworkType = "3g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
					strNetworkType = "4g";
				} else {
					// Subtypes not listed above are classified by name. The three names here map
					// to "3G", any other non-empty name is returned as is, and an empty name keeps
					// "default".
					String strSubTypeName = networkInfo.getSubtypeName();
					if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") ||
							strSubTypeName.equalsIgnoreCase("WCDMA") ||
							strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						strNetworkType = "3G";
					} else {
						if (!strSubTypeName.equals("")) {
							strNetworkType = strSubTypeName;
						}
					}
				}
			}
		}
		return strNetworkType;
	}

	public static String getSystemVersion() {
		return ((android.os.Build.VERSION.RELEASE == null || android.os.Build.VERSION.RELEASE.equals(""))
				? "default" : android.os.Build.VERSION.RELEASE);
	}

	public static String getDevType() {
		return ((android.os.Build.MODEL == null || android.os.Build.MODEL.equals("")) ? "default"
				: android.os.Build.MODEL);
	}

	/**
	 * Looks up a public method with one int parameter by name on the runtime TelephonyManager
	 * class and calls it for the given slot. A null result returns null. Any failure, such as a
	 * missing method or an access or invocation error, becomes GeminiMethodNotFoundException
	 * carrying the method name.
	 */
	private static String getOperatorBySlot(Context context, String predictedMethodName,
                                            int slotID) throws GeminiMethodNotFoundException {
		String inumeric = null;
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Class<?> telephonyClass;
		try {
			telephonyClass = Class.forName(telephony.getClass().getName());
			Method predictedMethod = telephonyClass.getMethod(predictedMethodName, int.class);
			Object result = predictedMethod.invoke(telephony, slotID);
			if (result != null) {
				inumeric = result.toString();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			QdJvLog.error(TAG, "getOperatorBySlot error:");
			QdJvLog.error(TAG, e1.getMessage());
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}
		return inumeric;
	}

	/**
	 * A checked exception that lets getIMEI tell a failed lookup apart from a null result and
	 * switch to the next method name.
	 */
	private static class GeminiMethodNotFoundException extends Exception {
		private static final long serialVersionUID = -3241033488141442594L;

		public GeminiMethodNotFoundException(String info) {
			super(info);
		}
	}
}
