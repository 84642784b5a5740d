/*
 * Fetches the Google Play install referrer at most until one successful read, guarded by an
 * "isFirstInstall" flag in the "installReferrer" SharedPreferences that defaults to true. setup()
 * connects only while that flag is true; only an OK connection result leads to getReferrerData(),
 * which copies the referrer string, click and install-begin timestamps, instant flag and install
 * version into fields and then clears the flag. Any other result code, a disconnect or a
 * RemoteException leaves the flag true, so a later setup() tries again. endConnection() releases
 * the client once the caller is done.
 */
package com.pellatro.sdk.feature.base.installreferrer;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class PlayInstallReferrer {

    private static final String TAG = "PlayInstallReferrerTag";
    private InstallReferrerClient referrerClient;
    /**
     * Created lazily by getInstance() and kept for the process; the private constructor forces
     * every caller through it.
     */
    private static PlayInstallReferrer sInstance;

    /**
     * 返回跟踪到用户安装应用的GooglePlay插入宏（URL）；
     * referer：www.example.com/landing?adjust_referrer=adjust_iO5f&utm_source=af_app_invites&utm_medium=referral2
     */
    private String referrerUrl;// 获取install referrer字符

    /**
     * 点击谷歌商店网址的时间(秒)
     */
    private long referrerClickTime;

    /**
     * 开始安装应用的时间(秒)
     */
    private long appInstallTime;

    /**
     * 标志着应用是否是通过Google Instant App启动的。
     */
    private boolean instantExperienceLaunched;
    private String installVersion;


    public static PlayInstallReferrer getInstance() {
        if (sInstance == null) {
            sInstance = new PlayInstallReferrer();
        }
        return sInstance;
    }

    private PlayInstallReferrer() {
    }

    public void setup(Context context) {
        // The flag is only cleared after a successful read, so after the first good read this
        // skips creating a client at all and referrerClient stays null.
        if (checkFirstInstall(context)) {
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            // The connection is asynchronous; the referrer can only be read inside the listener
            // once the result code is OK.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int code) {
                    Log.d(TAG, "startConnection:onInstallReferrerSetupFinished! code is " + code);
                    switch (code) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            Log.d(TAG, "InstallReferrerResponse.OK!");
                            // Runs on the OK path only; SERVICE_UNAVAILABLE, FEATURE_NOT_SUPPORTED
                            // and unknown codes just log and keep the flag true for a retry on the
                            // next setup().
                            getReferrerData(context);
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.d(TAG, "InstallReferrerResponse.SERVICE_UNAVAILABLE!");
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.d(TAG, "InstallReferrerResponse.FEATURE_NOT_SUPPORTED!");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    Log.d(TAG, "startConnection:onInstallReferrerServiceDisconnected!");
                }
            });
        }
    }

    /**
     * 检查首次安装状态
     *
     * @return 是否是首次安装
     */
    private boolean checkFirstInstall(Context context) {
        return context.getSharedPreferences("installReferrer", Context.MODE_PRIVATE).getBoolean("isFirstInstall", true);
    }

    private void getReferrerData(Context context) {
        try {
            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
            referrerUrl = referrerDetails.getInstallReferrer();
            referrerClickTime = referrerDetails.getReferrerClickTimestampSeconds();
            appInstallTime = referrerDetails.getInstallBeginTimestampSeconds();
            instantExperienceLaunched = referrerDetails.getGooglePlayInstantParam();
            installVersion = referrerDetails.getInstallVersion();

            if (referrerDetails != null) {
                // Marks the referrer as collected so later setup() calls skip the connection.
                context.getSharedPreferences("installReferrer", Context.MODE_PRIVATE).edit().putBoolean("isFirstInstall", false).apply();
            }
        } catch (RemoteException e) {
            // The flag is not written here, so a failed read is retried on the next setup().
            e.printStackTrace();
        }
    }

    public void endConnection() {
        // The client is null when setup() skipped the connection and may not be ready if setup
        // never finished, so both are checked before ending it.
        if (referrerClient != null && referrerClient.isReady()) {
            referrerClient.endConnection();
            Log.d(TAG, "endConnection!");
        }
    }
}
