package com.obvifen.base_lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device, file, language and small UI services the game calls through X3DGameActivity.
 * init must run first (X3DGameActivity.onCreate); the UI calls need it to be given an Activity.
 */
public class Unity3DHelper
{
    private static final String TAG = "Unity3DHelper";
    private static final String PREFS = "unity3dhelper";
    private static final String KEY_LANGUAGE = "language";

    /** The languages the shell has texts for (resource name suffixes, see ResUtil.getString). */
    private static final String[] LANGUAGES = {"en", "cn", "tw"};

    /**
     * activity() casts this to Activity. The UI calls fail when init got some other Context, and
     * every call fails before init.
     */
    private static Context sContext = null;
    private static String sLanguage = null;
    private static ProgressDialog sProgress = null;

    public static void init(Context context)
    {
        sContext = context;
    }

    private static Activity activity()
    {
        return (Activity) sContext;
    }

    /* ---------------- language ---------------- */

    private static boolean isSupported(String language)
    {
        for (String l : LANGUAGES)
        {
            if (l.equals(language)) return true;
        }
        return false;
    }

    /**
     * The language in use: the one set, else the one saved, else the system's (zh in Taiwan, Hong
     * Kong, Macau or Traditional script gives "tw", other zh "cn", anything else "en"). Values
     * outside en/cn/tw are passed over.
     */
    public static String getLocalLanguage()
    {
        // isSupported(null) is false, so an unset language falls through to the saved one.
        if (isSupported(sLanguage)) return sLanguage;
        if (sContext != null)
        {
            // Written by saveLanguage. An unsupported saved value is passed over like a missing
            // one.
            String saved = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
            if (isSupported(saved)) return saved;
        }
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage()))
        {
            String country = locale.getCountry();
            // The script check covers zh-Hant with any country. zh_TW gives "tw", while zh_CN or
            // zh_SG without Hant give "cn".
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(locale.getScript()))
                return "tw";
            return "cn";
        }
        return "en";
    }

    /** The language for this run. */
    public static void setLanguage(String language)
    {
        Log.i(TAG, "setLanguage " + language);
        // Stored unchecked. An unsupported value is ignored by getLocalLanguage, which then falls
        // back to the saved or system language.
        sLanguage = language;
    }

    /** The language for later runs. */
    public static void saveLanguage(String language)
    {
        SharedPreferences sp = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Does not change the language of this run, since getLocalLanguage prefers the one set by
        // setLanguage.
        sp.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * Restarts the app: the launcher activity is scheduled to start shortly, then the process
     * ends (the game engine can only start afresh in a new process).
     */
    public static void restartApp()
    {
        Intent intent = sContext.getPackageManager().getLaunchIntentForPackage(sContext.getPackageName());
        // NEW_TASK with CLEAR_TASK starts the launcher in a fresh task, not on top of the old
        // activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pending = PendingIntent.getActivity(sContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system, so it fires after this process is gone. The 200 ms
        // leave time to finish and kill first. RTC does not wake a sleeping device.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pending);
        if (sContext instanceof Activity)
        {
            activity().finish();
        }
        // Nothing after this line runs in this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /* ---------------- device ---------------- */

    public static String getDeviceId()
    {
        return DeviceInfoManager.getDeviceId(sContext);
    }

    /**
     * The telephony device id (IMEI/MEID) where the app may read it; otherwise (no permission,
     * Android 10 and later, no phone) the Android id.
     */
    @Deprecated
    public static String GetSingalDeviceid()
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Throws without phone-state permission and, for ordinary apps, on Android 10 and
            // later. The catch turns both into the fallback.
            String id = tm.getDeviceId();
            if (id != null && id.length() > 0) return id;
        }
        catch (Exception e)
        {
            Log.i(TAG, "GetSingalDeviceid: " + e);
        }
        return getDeviceId();
    }

    /** Manufacturer and model joined by "_", spaces as "_" (it goes into URLs unencoded). */
    public static String getDeviceModelWithManu()
    {
        // For example, manufacturer "abc" and model "x 1" give "abc_x_1".
        return (Build.MANUFACTURER + "_" + Build.MODEL).replace(' ', '_');
    }

    public static String getAndroidVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static int getNumberOfCPUCores()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest cpuinfo_max_freq over the cores, in kHz; -1 when the system does not tell. */
    public static int getCPUMaxFreqKHz()
    {
        int max = -1;
        // Cores can differ in top speed, so the highest is kept. Missing files are skipped, and
        // unreadable or non-numeric ones are logged and skipped.
        for (int i = 0; i < getNumberOfCPUCores(); i++)
        {
            File f = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!f.exists()) continue;
            BufferedReader br = null;
            try
            {
                br = new BufferedReader(new FileReader(f));
                String line = br.readLine();
                if (line != null)
                {
                    max = Math.max(max, Integer.parseInt(line.trim()));
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "getCPUMaxFreqKHz: " + e);
            }
            finally
            {
                try { if (br != null) br.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return max;
    }

    public static long getNativeHeapAllocateSize()
    {
        return Debug.getNativeHeapAllocatedSize();
    }

    public static long getNativeHeapSize()
    {
        return Debug.getNativeHeapSize();
    }

    public static long getNativeHeapFreeSize()
    {
        return Debug.getNativeHeapFreeSize();
    }

    /** Available memory of the device in bytes. */
    public static long getVailMemory()
    {
        ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static String getSdcardRootPath()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean checkSDCardUsable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the sd card that the app may use; 0 when it is not usable. */
    public static long getSDCardAvailaleSize()
    {
        if (!checkSDCardUsable()) return 0;
        StatFs sf = new StatFs(getSdcardRootPath());
        return sf.getAvailableBytes();
    }

    private static DisplayMetrics realMetrics()
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) sContext.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics count the system bars, unlike getScreenMetricsWidth/Height.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /** Whole screen width in pixels, system bars included. */
    public static float getScreenWidth()
    {
        return realMetrics().widthPixels;
    }

    public static float getScreenHeight()
    {
        return realMetrics().heightPixels;
    }

    /** Width in pixels of the area the app draws in (the display metrics). */
    public static float getScreenMetricsWidth()
    {
        return sContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenMetricsHeight()
    {
        return sContext.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen diagonal in inches. */
    public static float getScreenInches()
    {
        DisplayMetrics dm = realMetrics();
        // xdpi and ydpi are physical pixels per inch. For example, 1080x2340 at 400 dpi gives 2.7
        // and 5.85 inches, a diagonal of about 6.44.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(w * w + h * h);
    }

    public static int getDPI()
    {
        return sContext.getResources().getDisplayMetrics().densityDpi;
    }

    /** The first IPv4 address that is not loopback; "" when there is none. */
    @Deprecated
    public static String getLocalIpAddress()
    {
        try
        {
            // getNetworkInterfaces can return null when there are none. The catch turns that into
            // "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                for (InetAddress addr : Collections.list(nif.getInetAddresses()))
                {
                    // IPv6 addresses are skipped. Interface order decides which IPv4 address wins.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address)
                    {
                        return addr.getHostAddress();
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getLocalIpAddress: " + e);
        }
        return "";
    }

    /** The battery level in percent from the last battery broadcast; -1 before the first. */
    public static int getLevel()
    {
        return BatteryReceiver.sLevel;
    }

    /* ---------------- network ---------------- */

    private static NetworkInfo activeNetwork()
    {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is only connecting counts as none.
        return (info != null && info.isConnected()) ? info : null;
    }

    public static boolean isInternetConnected()
    {
        return activeNetwork() != null;
    }

    public static boolean isWifiConnected()
    {
        NetworkInfo info = activeNetwork();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The mobile network generation connected: 2, 3, 4, or 0 for none/other. */
    private static int mobileGeneration()
    {
        NetworkInfo info = activeNetwork();
        // Wi-Fi and other non-mobile types give 0, so all three is*G checks are false then.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) return 0;
        switch (info.getSubtype())
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            default:
                return 0;
        }
    }

    public static boolean is2GConnected()
    {
        return mobileGeneration() == 2;
    }

    public static boolean is3GConnected()
    {
        return mobileGeneration() == 3;
    }

    public static boolean is4GConnected()
    {
        return mobileGeneration() == 4;
    }

    /* ---------------- assets and files ---------------- */

    /** The whole asset, or null when it cannot be read. */
    public static byte[] readBytesFromAssets(String path)
    {
        InputStream is = null;
        try
        {
            is = sContext.getAssets().open(path);
            // The whole asset is held in memory.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        }
        catch (IOException e)
        {
            Log.e(TAG, "readBytesFromAssets " + path + ": " + e);
            return null;
        }
        finally
        {
            try { if (is != null) is.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /** Where exportResourceFile and exportResourceDirectory put assets: the app's files dir. */
    private static String defaultExportPath()
    {
        return sContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Copies asset FileName to ExportPath/FileName (folders made as needed). An existing target is
     * kept unless OverCover. False when the copy fails.
     */
    public static boolean exportResourceFile2OtherPath(String ExportPath, String FileName, boolean OverCover)
    {
        File target = new File(ExportPath, FileName);
        // With OverCover false, an existing file returns true without copying, so true does not
        // mean it was just written.
        if (target.exists() && !OverCover) return true;
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = sContext.getAssets().open(FileName);
            out = new FileOutputStream(target);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "export " + FileName + " to " + ExportPath + ": " + e);
            return false;
        }
        finally
        {
            try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
            try { if (out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public static boolean exportResourceFile(String FileName, boolean OverCover)
    {
        return exportResourceFile2OtherPath(defaultExportPath(), FileName, OverCover);
    }

    /** Copies the asset folder ResourcePath with everything in it; false when any copy fails. */
    public static boolean exportResourceDirectory(String ResourcePath, boolean OverCover)
    {
        AssetManager am = sContext.getAssets();
        try
        {
            String[] children = am.list(ResourcePath);
            // list gives an empty array both for files and for paths that do not exist. The file
            // export then fails for a missing path. An empty asset folder takes the same route and
            // gives false.
            if (children == null || children.length == 0)
            {
                // A file, or a folder the assets do not have.
                return exportResourceFile(ResourcePath, OverCover);
            }
            boolean ok = true;
            for (String child : children)
            {
                // &= records a failure yet keeps going, so every child is still tried.
                ok &= exportResourceDirectory(ResourcePath + "/" + child, OverCover);
            }
            return ok;
        }
        catch (IOException e)
        {
            Log.e(TAG, "exportResourceDirectory " + ResourcePath + ": " + e);
            return false;
        }
    }

    /* ---------------- UI ---------------- */

    public static void openLink(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed when sContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    /**
     * The update alert: btnName opens uri; btnName1, when not empty, closes the alert (otherwise
     * the update cannot be put off). Runs on the UI thread.
     */
    public static void popUpdateAlertView(String title, String msg, String btnName, String btnName1, final String uri)
    {
        // Not posted to the UI thread here, unlike showProgress. The caller must already be on it,
        // with an Activity given to init.
        AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Back and outside taps do not close it. Only the buttons do.
        builder.setCancelable(false);
        builder.setPositiveButton(btnName, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openLink(uri);
            }
        });
        if (btnName1 != null && btnName1.length() > 0)
        {
            builder.setNegativeButton(btnName1, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    /** A spinning progress dialog with the text title, until closeProgress. */
    public static void showProgress(final String title)
    {
        activity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Any earlier dialog is dismissed first so only one exists, and closeProgress
                // closes that one.
                if (sProgress != null) sProgress.dismiss();
                sProgress = new ProgressDialog(sContext);
                sProgress.setMessage(title);
                sProgress.setCancelable(false);
                sProgress.show();
            }
        });
    }

    public static void closeProgress()
    {
        // Goes through the UI thread like showProgress, so a close called after a show from the
        // same thread runs after it.
        activity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (sProgress != null)
                {
                    sProgress.dismiss();
                    sProgress = null;
                }
            }
        });
    }
}
