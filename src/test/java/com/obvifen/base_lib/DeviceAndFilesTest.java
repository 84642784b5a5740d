/*
 * Runs the game activity under Robolectric and checks its device, screen, network and battery
 * queries, asset reading and export, folder zipping, obb reading and screen capture. Each test
 * launches a fresh activity, and the obb tests place an archive where obbHelper looks. One test
 * shrinks the path budget so the permission check fails. It then checks that launch returns
 * without waiting and that the obb opens only after the permission answer is delivered.
 */
package com.obvifen.base_lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obvifen.x3dgame.X3DGameActivity;
import com.obvifen.x3dgame.obbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Device queries, assets and files, and screen capture. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndFilesTest
{
    /**
     * setup drives the activity through create, start and resume, and idling the main looper lets
     * posted work finish before the asserts.
     */
    private ActivityController<X3DGameActivity> launch()
    {
        ActivityController<X3DGameActivity> c = Robolectric.buildActivity(X3DGameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * A negative type stands for no network: the active NetworkInfo is set to null.
     */
    private static void setNetwork(Context ctx, int type, int subType)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subType, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    // Device, screen, network and battery answers.
    @Test
    public void deviceQueriesAnswer()
    {
        ActivityController<X3DGameActivity> c = launch();
        X3DGameActivity a = c.get();
        assertEquals(Runtime.getRuntime().availableProcessors(), a.getNumberOfCPUCores());
        assertEquals(Build.VERSION.RELEASE, a.getAndroidVersion());
        // The expected value matches the API level these tests run at.
        assertEquals("35", a.getSdkVersion());
        assertEquals(a.getResources().getDisplayMetrics().densityDpi, a.getDPI());
        assertTrue(a.getScreenWidth() > 0 && a.getScreenMetricsHeight() > 0 && a.gettInches() > 0);
        assertEquals("com.obvifen.x3dgame", a.getPkgName());
        assertEquals("1.0", a.getPackageVersion());
        // The MAC address is expected to read as this fixed value.
        assertEquals("02:00:00:00:00:00", a.getMacAddress());
        assertFalse(a.getDeviceModel().contains(" "));

        // Wi-Fi counts as internet but not as 4G.
        setNetwork(a, ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(a.isWifiConnected() && a.isInternetConnected());
        assertFalse(a.is4GConnected());
        // A mobile network reports its generation from the subtype: LTE gives 4G only and EDGE
        // gives 2G.
        setNetwork(a, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(a.is4GConnected());
        assertFalse(a.is3GConnected() || a.is2GConnected() || a.isWifiConnected());
        setNetwork(a, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(a.is2GConnected());
        // With no active network, neither internet nor Wi-Fi reports connected.
        setNetwork(a, -1, 0);
        assertFalse(a.isInternetConnected() || a.isWifiConnected());

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A level of 150 on a scale of 200 gives the expected 75 percent.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 150);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 200);
        a.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, a.GetBatteryLevel());
        // Paused, the activity no longer listens.
        c.pause();
        // The new level of 20 is ignored, so the reading stays at 75.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 20);
        a.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, a.GetBatteryLevel());
    }

    // Assets are read and exported; an existing export is kept unless overwriting.
    @Test
    public void assetsReadAndExported() throws Exception
    {
        X3DGameActivity a = launch().get();
        String json = new String(a.readBytesFromAssets("statistics.json"), StandardCharsets.UTF_8);
        assertTrue(json.contains("plat_url"));
        // A missing asset yields null rather than an exception.
        assertNull(a.readBytesFromAssets("no/such.asset"));

        File exported = new File(a.getFilesDir(), "statistics.json");
        // The first export writes a copy equal to the asset.
        assertTrue(a.exportResourceFile("statistics.json", false));
        assertEquals(json, new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
        // Overwritten by hand, the file must survive an export whose overwrite flag is false.
        Files.write(exported.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        assertTrue(a.exportResourceFile("statistics.json", false));
        assertEquals("old", new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));
        // With overwrite true the asset's content comes back.
        assertTrue(a.exportResourceFile("statistics.json", true));
        assertEquals(json, new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8));

        // The nested folders do not exist yet, so the export must create them.
        File other = new File(a.getCacheDir(), "deep/dir");
        assertTrue(a.exportResourceFile2OtherPath(other.getPath(), "countrycode.json", false));
        assertTrue(new File(other, "countrycode.json").isFile());
        // A missing asset fails even when overwriting.
        assertFalse(a.exportResourceFile2OtherPath(other.getPath(), "missing.json", true));
        assertTrue(a.IsFileExist(other.getPath()));
        assertFalse(a.IsFileExist(other.getPath() + "/nothing"));

        List<String> root = new ArrayList<String>();
        // The exported statistics.json shows up here, so this root is the folder the exports went
        // to.
        Collections.addAll(root, a.getPakFiles(a.getSdcardRootPath() + "/"));
        assertTrue(root.contains("statistics.json"));
        // A relative path that does not exist gives null, not an empty array.
        assertNull(a.getPakFiles("data/file.pak"));
    }

    // A folder is zipped with its own name as the root of the entries.
    @Test
    public void zipFolderKeepsTree() throws Exception
    {
        X3DGameActivity a = launch().get();
        File logs = new File(a.getCacheDir(), "logs/sub");
        logs.mkdirs();
        Files.write(new File(logs, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        File zip = new File(a.getCacheDir(), "logs.zip");
        // The parent "logs" is zipped, so entries start with "logs/" and keep the "sub" folder.
        a.ZipFolder(logs.getParent(), zip.getPath());
        ZipFile zf = new ZipFile(zip);
        ZipEntry e = zf.getEntry("logs/sub/a.txt");
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), readAll(zf, e));
        zf.close();
    }

    /** Puts an obb holding assetbundle/ui.ab (1, 2, 3) where the device keeps the app's obb. */
    private static void writeObb() throws Exception
    {
        // The path comes from obbHelper for this app, so the activity finds the archive there.
        File obb = new File(obbHelper.GetObbPath(org.robolectric.RuntimeEnvironment.getApplication()));
        obb.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(obb));
        out.putNextEntry(new ZipEntry("assetbundle/ui.ab"));
        out.write(new byte[]{1, 2, 3});
        out.close();
    }

    // With an obb present, the game reads its bundles from it; a missing entry gives null.
    @Test
    public void obbBytesReadWhenObbPresent() throws Exception
    {
        writeObb();
        X3DGameActivity a = launch().get();
        // 1 means the obb was opened at launch.
        assertEquals(1, a.IsOpenObb());
        // The leading slash is dropped when the entry is looked up; a missing entry gives null.
        assertArrayEquals(new byte[]{1, 2, 3}, a.readObbBytesFromAssets4K("/assetbundle/ui.ab"));
        assertNull(a.readObbBytesFromAssets4K("/assetbundle/none.ab"));
    }

    // When the obb's folder refuses the read test, launch asks for the read permission
    // without blocking the main thread, and the obb opens once the answer comes.
    @Test
    public void obbWaitsForReadPermissionWithoutBlockingLaunch() throws Exception
    {
        // The test file's name is longer than the obb's, so a storage path padded with "/." up to
        // the system's path limit lets the obb be read but refuses the test file, even to root.
        Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        // The part of the obb path below the storage root, kept intact when the root is padded.
        String tail = obbHelper.GetObbPath(ctx).substring(Environment.getExternalStorageDirectory().getPath().length());
        StringBuilder padded = new StringBuilder(Environment.getExternalStorageDirectory().getPath());
        while (padded.length() + tail.length() < 4094) padded.append("/.");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(padded.toString()));
        writeObb();

        // If launch has not returned after 20 seconds, the watchdog sets the flag and interrupts
        // the test thread.
        final Thread main = Thread.currentThread();
        final boolean[] hung = {false};
        Thread watchdog = new Thread(() -> {
            try { Thread.sleep(20000); hung[0] = true; main.interrupt(); } catch (InterruptedException e) { }
        });
        watchdog.start();
        X3DGameActivity a = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        // Stopping and joining the watchdog makes the flag final before it is read.
        watchdog.interrupt();
        watchdog.join();
        assertFalse("launch waited for the permission answer", hung[0]);
        // Before the permission answer the obb is not open, so the read gives null.
        assertNull(a.readObbBytes("/assetbundle/ui.ab"));
        // Delivering a granted answer is what opens the obb.
        a.onRequestPermissionsResult(PermissionCallback.READ_EXTERNAL_STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new byte[]{1, 2, 3}, a.readObbBytesFromAssets4K("/assetbundle/ui.ab"));
    }

    // The window is captured to a JPEG of the given path once capture is ready.
    @Test
    public void screenCaptureWritesJpeg() throws Exception
    {
        X3DGameActivity a = launch().get();
        // Capture has to be initialized before it reports ready.
        a.ScreenCaptureInit();
        assertTrue(a.isScreenCaptureReady());
        File shot = new File(a.getCacheDir(), "shot.jpg");
        // The second argument is the JPEG quality.
        a.ScreenCapture(shot.getPath(), 80);
        byte[] jpeg = Files.readAllBytes(shot.toPath());
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, filling the type and size without decoding
        // pixels.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        assertEquals("image/jpeg", o.outMimeType);
        // Equal widths show the whole window was captured at its own size.
        assertEquals(a.getWindow().getDecorView().getWidth(), o.outWidth);
    }

    /**
     * Copies the entry in 256-byte chunks until read returns -1, then closes the stream.
     */
    private static byte[] readAll(ZipFile zf, ZipEntry e) throws Exception
    {
        java.io.InputStream in = zf.getInputStream(e);
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[256];
        int n;
        while ((n = in.read(b)) != -1) bo.write(b, 0, n);
        in.close();
        return bo.toByteArray();
    }
}
