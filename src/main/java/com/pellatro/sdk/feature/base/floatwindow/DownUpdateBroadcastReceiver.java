/*
 * Reacts to download-complete broadcasts only for ids recorded through addDownloadId. It removes
 * each id as it handles it, so a repeated broadcast for that id does nothing. For an id it
 * handles, it asks DownloadManager for the finished file's Uri and starts the package installer on
 * it; when there is no Uri, it logs and stops.
 */
package com.pellatro.sdk.feature.base.floatwindow;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Registered in the manifest for DownloadManager's download-complete broadcast: when a download
 * added through addDownloadId (an apk from the float window's pages) has finished, its installer
 * is started.
 */
public class DownUpdateBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = DownUpdateBroadcastReceiver.class.getSimpleName();

    /**
     * Shared by addDownloadId and the receiver; both touch it only inside static synchronized
     * methods, under the class lock.
     */
    private static final Set<Long> sDownloadIds = new HashSet<Long>();

    public static synchronized void addDownloadId(long downloadId)
    {
        sDownloadIds.add(downloadId);
    }

    private static synchronized boolean takeDownloadId(long downloadId)
    {
        // Set.remove returns true only if the id was present, so checking and removing happen in
        // one locked step.
        return sDownloadIds.remove(downloadId);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Defaults to -1 when the broadcast carries no id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (!takeDownloadId(downloadId))
        {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Null unless the download finished successfully.
        Uri apkUri = downloadManager.getUriForDownloadedFile(downloadId);
        if (apkUri == null)
        {
            Log.e(TAG, "download " + downloadId + " did not succeed");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a receiver's context; the read grant lets
        // the installer open the downloaded file through its Uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
