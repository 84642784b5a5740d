package com.obvifen.x3dgame;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * One rewarded-ad slot. The script's callback gets "1" or "0": for a load, whether an ad is ready;
 * for a show, whether the user earned the reward before closing it.
 */
public class AdMobUtils {

    private static final String TAG = "AdMobUtils";

    private RewardedAd mRewardedAd;
    // Slot number 1-13, the position of the slot's ad unit id in admob_rewarded_units.
    private int mAid;
    private boolean mEarned;

    public void resetRewardedAd() {
        mRewardedAd = null;
    }

    public void setAid(int aid) {
        mAid = aid;
    }

    public void loadAdMob(Activity activity, final String callback, final int num) {
        // setAid must come first. Slot 1 reads index 0, while an unset 0 or a slot past the
        // array's end throws ArrayIndexOutOfBoundsException.
        String adUnitId = activity.getResources().getStringArray(R.array.admob_rewarded_units)[mAid - 1];
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                Log.i(TAG, "ad " + num + " loaded");
                // The ad is stored before the script is told "1", so a show requested in response
                // finds it.
                mRewardedAd = rewardedAd;
                PlatformInterfaceManager.Instance().CallScriptFunc(callback, "1");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, "ad " + num + " failed to load: " + loadAdError.getMessage());
                // A failed load also drops any earlier ad, so a following showAdMob answers "0".
                mRewardedAd = null;
                PlatformInterfaceManager.Instance().CallScriptFunc(callback, "0");
            }
        });
    }

    public void showAdMob(Activity activity, final String callback, final int num) {
        if (mRewardedAd == null) {
            Log.i(TAG, "ad " + num + " is not loaded");
            PlatformInterfaceManager.Instance().CallScriptFunc(callback, "0");
            return;
        }
        // Reset for each show, so a reward from an earlier show cannot count for this one.
        mEarned = false;
        // The callback is attached before show() so that this showing's dismissal is reported.
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // An ad shows once; the slot needs a new load before the next show.
                mRewardedAd = null;
                // The script hears back only when the ad closes; a reward earned mid-ad is
                // reported as "1" then.
                PlatformInterfaceManager.Instance().CallScriptFunc(callback, mEarned ? "1" : "0");
            }
        });
        mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                mEarned = true;
            }
        });
    }
}
