/*
 * Keeps one shared instance holding the SDK's context and one game callback per kind of result.
 * Setters replace the registered callback. The SDK's parts call the result methods; each one
 * checks its callback through missing, then either logs and drops the result or forwards its
 * arguments unchanged. Login success first stores the account as the online user. The pay callback
 * takes success, fail and cancel, and the invitation callback takes code, detail and bind results,
 * each as success or fail. The switch-account and gift-result callbacks are only handed out
 * through their getters.
 */
package com.pellatro.sdk.common;

import android.content.Context;

import com.pellatro.sdk.common.callback.IQdBindPhoneCallback;
import com.pellatro.sdk.common.callback.IQdFaceSwitchCallback;
import com.pellatro.sdk.common.callback.IQdGiftResultCallback;
import com.pellatro.sdk.common.callback.IQdInitCallback;
import com.pellatro.sdk.common.callback.IQdInvitationCallback;
import com.pellatro.sdk.common.callback.IQdLoginCallback;
import com.pellatro.sdk.common.callback.IQdLogoutCallback;
import com.pellatro.sdk.common.callback.IQdPayCallback;
import com.pellatro.sdk.common.callback.IQdRegisterCallback;
import com.pellatro.sdk.common.callback.IQdSwitchAccountCallback;
import com.pellatro.sdk.config.OnlineUserInfo;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.utils.log.QdJvLog;

/**
 * Holds the game's callbacks and the SDK's context; the SDK's parts report their results here and
 * it hands them to the callback the game registered. A result whose callback was never
 * registered is only logged.
 */
public class CallbackManager {
    private static final String TAG = CallbackManager.class.getSimpleName();
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static CallbackManager sInstance;

    /**
     * Null until setContext is called; getContext returns whatever was last set.
     */
    private Context mContext;
    /**
     * Each callback is null until its setter runs; a later setter call replaces the earlier one,
     * so there is at most one listener per kind.
     */
    private IQdInitCallback mInitCallback;
    private IQdLoginCallback mLoginCallback;
    private IQdLogoutCallback mLogoutCallback;
    private IQdPayCallback mPayCallback;
    private IQdSwitchAccountCallback mSwitchAccountCallback;
    private IQdRegisterCallback mRegisterCallback;
    private IQdInvitationCallback mInvitationCallback;
    private IQdBindPhoneCallback mBindPhoneCallback;
    private IQdFaceSwitchCallback mFaceSwitchCallback;
    private IQdGiftResultCallback mGiftResultCallback;

    public static CallbackManager getInstance() {
        if (sInstance == null) {
            sInstance = new CallbackManager();
        }
        return sInstance;
    }

    /**
     * Private, so the only instance is the one from getInstance.
     */
    private CallbackManager() {
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setInitCallback(IQdInitCallback callback) {
        this.mInitCallback = callback;
    }

    public void setLoginCallback(IQdLoginCallback callback) {
        this.mLoginCallback = callback;
    }

    public void setmLogoutCallback(IQdLogoutCallback callback) {
        this.mLogoutCallback = callback;
    }

    public void setPayCallback(IQdPayCallback callback) {
        this.mPayCallback = callback;
    }

    public void setSwitchAccountCallback(IQdSwitchAccountCallback callback) {
        this.mSwitchAccountCallback = callback;
    }

    /**
     * Returned as stored, possibly null, so the caller must check it.
     */
    public IQdSwitchAccountCallback getSwitchAccountCallback() {
        return mSwitchAccountCallback;
    }

    public void setRegisterCallback(IQdRegisterCallback callback) {
        this.mRegisterCallback = callback;
    }

    public void setInvitationCallback(IQdInvitationCallback callback) {
        this.mInvitationCallback = callback;
    }

    public void setBindPhoneCallback(IQdBindPhoneCallback callback) {
        this.mBindPhoneCallback = callback;
    }

    public void setFaceSwitchCallback(IQdFaceSwitchCallback callback) {
        this.mFaceSwitchCallback = callback;
    }

    public void setGiftResultCallback(IQdGiftResultCallback callback) {
        this.mGiftResultCallback = callback;
    }

    /**
     * Returned as stored, possibly null, so the caller must check it.
     */
    public IQdGiftResultCallback getGiftResultCallback() {
        return mGiftResultCallback;
    }

    /**
     * Returns true and logs an error naming the result when callback is null, so every result
     * method returns early. For example, missing(null, "pay") logs "no callback registered for
     * pay".
     */
    private boolean missing(Object callback, String result) {
        if (callback == null) {
            QdJvLog.error(TAG, "no callback registered for " + result);
            return true;
        }
        return false;
    }

    public void pellatroInitSuccess() {
        if (missing(mInitCallback, "init")) return;
        mInitCallback.success();
    }

    /**
     * The account becomes the online user before the game hears of the login.
     */
    public void pellatroLoginSuccess(AccountBean bean) {
        // Runs before the null check, so the online user is updated even when no login callback is
        // registered.
        OnlineUserInfo.setUserInfo(bean);
        if (missing(mLoginCallback, "login")) return;
        // The same bean that was stored as the online user is handed to the game.
        mLoginCallback.success(bean);
    }

    public void pellatroLoginFail(String error) {
        if (missing(mLoginCallback, "login fail")) return;
        mLoginCallback.fail(error);
    }

    public void pellatroLogoutSuccess() {
        if (missing(mLogoutCallback, "logout")) return;
        mLogoutCallback.success();
    }

    public void pellatroRegisterSuccess() {
        if (missing(mRegisterCallback, "register")) return;
        mRegisterCallback.success();
    }

    public void pellatroPaySuccess() {
        if (missing(mPayCallback, "pay")) return;
        mPayCallback.success();
    }

    public void pellatroPayFail(String error) {
        if (missing(mPayCallback, "pay fail")) return;
        mPayCallback.fail(error);
    }

    /**
     * A cancel reaches the same pay callback as success and fail, through its cancel method.
     */
    public void adjuicePayCancel(String error) {
        if (missing(mPayCallback, "pay cancel")) return;
        mPayCallback.cancel(error);
    }

    public void pellatroGetCodeSuccess(String code) {
        if (missing(mInvitationCallback, "invitation code")) return;
        mInvitationCallback.getcodesuccess(code);
    }

    public void pellatroGetCodeFail(String error) {
        if (missing(mInvitationCallback, "invitation code fail")) return;
        mInvitationCallback.getcodefail(error);
    }

    /**
     * Amount and people count pass through as strings, without parsing.
     */
    public void pellatroGetDetailSuccess(String totalAmount, String totalPeople) {
        if (missing(mInvitationCallback, "invitation detail")) return;
        mInvitationCallback.getdetailsuccess(totalAmount, totalPeople);
    }

    public void pellatroGetDetailFail(String error) {
        if (missing(mInvitationCallback, "invitation detail fail")) return;
        mInvitationCallback.getdetailfail(error);
    }

    /**
     * The boolean is forwarded as given, so a false value arrives through getbindsuccess, not
     * through getbindfail.
     */
    public void pellatroBindCodeSuccess(boolean success) {
        if (missing(mInvitationCallback, "invitation bind")) return;
        mInvitationCallback.getbindsuccess(success);
    }

    public void pellatroBindCodeFail(String error) {
        if (missing(mInvitationCallback, "invitation bind fail")) return;
        mInvitationCallback.getbindfail(error);
    }

    public void pellatroBindPhoneSuccess(String bindPhone) {
        if (missing(mBindPhoneCallback, "bind phone")) return;
        mBindPhoneCallback.success(bindPhone);
    }

    public void pellatroBindPhoneFail(String error) {
        if (missing(mBindPhoneCallback, "bind phone fail")) return;
        mBindPhoneCallback.fail(error);
    }

    /**
     * Both status strings and the count are passed through unchanged and in the same order.
     */
    public void pellatroFaceSwitchSuccess(String faceStatus, String btnStatus, int num) {
        if (missing(mFaceSwitchCallback, "face switch")) return;
        mFaceSwitchCallback.success(faceStatus, btnStatus, num);
    }

    public void pellatroFaceSwitchFail(String error) {
        if (missing(mFaceSwitchCallback, "face switch fail")) return;
        mFaceSwitchCallback.fail(error);
    }
}
