/*
 * Wraps Firebase Remote Config and Analytics behind a lazily created singleton. init must run
 * first: it stores the activity and context and sets up the static remoteConfig with a 1800-second
 * minimum fetch interval and XML defaults. getRemoteConfig then fetches and activates. When that
 * finishes, it logs a prediction event if the will_pay flag is true, whether or not the fetch
 * succeeded. setPredictEvent logs a pay event tagged with a status string chosen from the three
 * status constants.
 */
package com.pellatro.sdk.feature.base.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.pellatro.obvifen_sdk_lib.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseHelper
{
    private static final String TAG = FirebaseHelper.class.getName();
    private static FirebaseRemoteConfig remoteConfig;
    private Activity activity;
    private Context context;
    public static final String REMOTE_CONFIG_PREDICT_KEY = "will_pay";
    public static final String CUSTOM_PAY_EVENT = "custom_pay_event";
    public static final String PREDICTION_EVENT = "prediction_payer";
    public static final int PAY_STATUS_SUCCEED = 0;
    public static final int PAY_STATUS_FAILED = 1;
    public static final int PAY_STATUS_CANCEL = 2;


    private static FirebaseHelper sInstance;

    public static FirebaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseHelper();
        }
        return sInstance;
    }

    private FirebaseHelper() {

    }

    /**
     * Drops the singleton, so the next getInstance builds a fresh helper with no activity or
     * context, and init must be called again before the other methods are used.
     */
    public static void reset() {
        sInstance = null;
    }

    public void init(Activity activity,Context context) {
        this.activity = activity;
        this.context = context;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1800)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        Log.i(TAG, "Create Remote Config: " + remoteConfig.toString());
    }

    public void getRemoteConfig() {
        Log.i(TAG, "------Get Remote Config------");
        // This needs init first, because remoteConfig and activity are set there. The listener is
        // scoped to the activity, so the Tasks API removes it once that activity stops.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Boolean updated = task.getResult();
                            Log.i(TAG, "Remote Config Fetch Succeed: Config params updated is " + updated);
                        } else {
                            Log.i(TAG, "Remote Config Fetch Failed");
                        }
                        // The flag is read after either outcome. After a failed fetch it falls
                        // back to the last activated value or to the XML default.
                        if (remoteConfig.getBoolean(REMOTE_CONFIG_PREDICT_KEY)) {
                            Log.d(TAG, String.valueOf(remoteConfig.getBoolean(REMOTE_CONFIG_PREDICT_KEY)));
                            FirebaseAnalytics.getInstance(context).logEvent(PREDICTION_EVENT, new Bundle());
                        } else {
                            Log.i(TAG,"Remote Config Get REMOTE_CONFIG_PREDICT_KEY is " + remoteConfig.getBoolean(REMOTE_CONFIG_PREDICT_KEY));
                        }

                    }
                });
    }

    public void setPredictEvent(int status, Bundle data) {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle payEvent = new Bundle();

        // Only a success copies the caller's data into the event. For example, status 1 yields a
        // bundle holding just pay_status Failed, and a status outside 0 to 2 logs the event with
        // no pay_status at all.
        switch (status) {
            case PAY_STATUS_SUCCEED:
                payEvent.putAll(data);
                payEvent.putString("pay_status", "Success");
                break;
            case PAY_STATUS_FAILED:
                payEvent.putString("pay_status", "Failed");
                break;
            case PAY_STATUS_CANCEL:
                payEvent.putString("pay_status", "Cancel");
                break;
        }

        mFirebaseAnalytics.logEvent(CUSTOM_PAY_EVENT, payEvent);
    }

}
