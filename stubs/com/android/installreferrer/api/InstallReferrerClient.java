// Stand-in for the Play install referrer library's InstallReferrerClient, not the real library.
// There is no Play Store: a connection always succeeds (on the main thread, after the caller goes
// on) and the referrer names only the app's installer (none when sideloaded), with the app's own
// install time and version. `connections` counts the connections started.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static int connections = 0;
    private final Context context;
    private boolean ready = false;

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        connections++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!ready) {
            throw new RemoteException("not connected");
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            String installer = pm.getInstallerPackageName(context.getPackageName());
            return new ReferrerDetails(installer == null ? "" : "utm_source=" + installer, info.firstInstallTime / 1000, info.versionName);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }
}
