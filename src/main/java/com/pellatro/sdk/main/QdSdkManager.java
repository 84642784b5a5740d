/*
 * Acts as the single entry point a game calls for setup, login, payment, role reporting,
 * floating-window pages and analytics events, and hands each request to the matching singleton
 * handler or manager. One lazily created instance holds the Context and Activity given to init,
 * and most later calls depend on them: UI work is posted through mActivity.runOnUiThread, and
 * handlers receive mContext. Results reach the game through CallbackManager, so each register
 * method must run before the call whose result it delivers. Setup happens in two steps: init
 * stores the configuration, then checkPermission finishes core setup and sends the init request.
 * login checks isInit once its waiting dialog ends, then chooses between the login view and a
 * one-click login.
 */
package com.pellatro.sdk.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.pellatro.obvifen_sdk_lib.R;
import com.pellatro.sdk.common.CallbackManager;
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
import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.config.TempInfo;
import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.entity.InvitationBaseBean;
import com.pellatro.sdk.entity.PayInfoBean;
import com.pellatro.sdk.entity.RoleInfoBean;
import com.pellatro.sdk.feature.base.firebase.FirebaseHelper;
import com.pellatro.sdk.feature.base.floatwindow.MyWindowManager;
import com.pellatro.sdk.feature.base.handler.InvitationHandler;
import com.pellatro.sdk.feature.base.handler.MainViewHandler;
import com.pellatro.sdk.feature.base.handler.MemberLoginViewHandler;
import com.pellatro.sdk.feature.base.handler.PhoneLoginViewHandler;
import com.pellatro.sdk.feature.base.installreferrer.PlayInstallReferrer;
import com.pellatro.sdk.feature.base.pay.GooglePay;
import com.pellatro.sdk.feature.base.pay.PayManager;
import com.pellatro.sdk.feature.languages.LanguageManager;
import com.pellatro.sdk.feature.languages.Languages;
import com.pellatro.sdk.feature.permission.PermissionSettingDialog;
import com.pellatro.sdk.feature.permission.PermissionStatus;
import com.pellatro.sdk.net.RequestHelper;
import com.pellatro.sdk.utils.AccountUtils;
import com.pellatro.sdk.utils.CheckSdkInitUtils;
import com.pellatro.sdk.utils.FormatCheckUtils;
import com.pellatro.sdk.utils.SharedPreferencesUtils;
import com.pellatro.sdk.utils.StorageUtils;
import com.pellatro.sdk.utils.StringUtils;
import com.pellatro.sdk.utils.ToastUtils;
import com.pellatro.sdk.utils.initCallback;
import com.pellatro.sdk.utils.log.QdJvLog;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Besides the SDK calls, it has lifecycle-named methods; these only log, or pass the event on to
 * PayManager, PlayInstallReferrer, the current plugin or the view dialog.
 */
public class QdSdkManager {
    private boolean isFistLogin = true;
    private static final String TAG = QdSdkManager.class.getSimpleName();
    /**
     * Read by login once the waiting dialog ends. While it is false, login shows the init-failure
     * toast instead of any login. reset sets it back to false.
     */
    public static boolean isInit = false;
    private static boolean isShow = false;
    /**
     * Replaced by both init overloads and by Create. Handlers, toasts, analytics loggers and
     * PayManager all receive this value, so socialOneClickLogin needs it to be an Activity for its
     * cast to succeed.
     */
    private Context mContext;
    /**
     * Set only by the Activity overload of init; the Context overload leaves it as it was. Methods
     * that post to the UI thread through it or through getActivity therefore rely on the Activity
     * overload having run.
     */
    private Activity mActivity;
    private boolean isShowExitDialog = false;
    private String exitMsg = "";
    private static QdSdkManager sdkManager = null;
    private Intent mFloatWindowIntent;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so the state
     * init stores is seen by every later caller.
     */
    public static QdSdkManager getInstance() {
        if (sdkManager == null) {
            sdkManager = new QdSdkManager();
        }
        return sdkManager;
    }


    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Stores the game's identifiers and flags in SdkConfig, gives the shared helpers their
     * Context, restores the language and registers the init callback. It then starts core,
     * Firebase remote-config and install-referrer setup. The rest of initialisation happens in
     * checkPermission.
     */
    public void init(boolean debug,Activity activity, String gameid, String loginkey, String gamename,
                     String channelId,boolean isReportPayEvent, IQdInitCallback callback) {

        this.mContext = activity;
        this.mActivity = activity;
        CoreManager.initLog(activity);
        // CallbackManager, ViewManager and the static helper fields below get the Context before
        // anything reads preferences or shows text.
        CallbackManager.getInstance().setContext(mContext);
        ViewManager.init(mActivity);

        Logger.d("初始化参数：gameid = " + gameid + ",loginkey = " + loginkey + ",gamename = " + gamename);
        SdkConfig.setgGameId(gameid);
        SdkConfig.setgLoginKey(loginkey);
        SdkConfig.setgGameName(gamename);
        // Only a channelId that StringUtils.isStringValid accepts overrides the current value, so
        // a rejected value keeps whatever SdkConfig already holds.
        if (StringUtils.isStringValid(channelId)){
            SdkConfig.setgChannelId(channelId);
        }
        SdkConfig.setDebugState(debug);
        SdkConfig.setIsReportPayEvent(isReportPayEvent);

        // SharedPreferencesUtils needs its static Context before the get below. A stored language
        // of "DEFAULT" means the device language is used, so a device set to English gives
        // SdkConfig the code "en"; any other stored value is used as it is.
        SharedPreferencesUtils.sContext = mContext;
        if (SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.PELLATRO_LANGUAGE).equals("DEFAULT")) {
            SdkConfig.setLanguage(Locale.getDefault().getLanguage());
        }else {
            SdkConfig.setLanguage(SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.PELLATRO_LANGUAGE));
        }

        // Runs after SdkConfig.setLanguage, so the language chosen just above is the one applied
        // to mContext.
        LanguageManager.initLanguage(mContext);
        FormatCheckUtils.context = mContext;

        // The init callback is already registered when CoreManager.init and the Firebase and
        // install-referrer setup run.
        CallbackManager.getInstance().setInitCallback(callback);

        CoreManager.init(mContext);
        FirebaseHelper.getInstance().init(mActivity, mContext);
        FirebaseHelper.getInstance().getRemoteConfig();

        PlayInstallReferrer.getInstance().setup(mContext);
    }

    /**
     * Finishes setup after the game has requested its permissions. Each entry whose status is not
     * GRANTED opens the settings dialog, so two denied permissions open it twice. The loop never
     * stops or returns early, and CoreManager.unitInit and the init request run whatever the
     * statuses are, including for an empty map.
     */
    public void checkPermission(Map<String, PermissionStatus> permissions) {

        for (String permission : permissions.keySet()) {
            PermissionStatus status = permissions.get(permission);
            if (status != PermissionStatus.GRANTED) {
                QdJvLog.debug(TAG, "跳转手动权限申请页面");
                PermissionSettingDialog.showWaringDialog(mContext);
            }
        }

        Log.e("wutest","申请权限完成");
        CoreManager.unitInit(mContext);
        RequestHelper.doPellatroInit();
        QdJvLog.info(TAG, "Succeed to initialize QdJvLog.");
    }

    /**
     * Both callbacks are stored in CallbackManager. logout and switchUser report through the
     * logout callback, so register it before calling either of them.
     */
    public void setCallback(IQdLoginCallback qdLoginCallback, IQdLogoutCallback qdLogoutCallback) {
        CallbackManager.getInstance().setLoginCallback(qdLoginCallback);
        CallbackManager.getInstance().setmLogoutCallback(qdLogoutCallback);
    }

    public void setSwitchAccountCallback(IQdSwitchAccountCallback callback) {
        CallbackManager.getInstance().setSwitchAccountCallback(callback);
    }

    public void setRegisterCallback(IQdRegisterCallback callback) {
        CallbackManager.getInstance().setRegisterCallback(callback);
    }


    /**
     * Only logs out; showing a login again is left to the caller, unlike switchAccount, which
     * calls login itself.
     */
    public void switchUser() {
        logout();
    }

    /**
     * Both branches post to mActivity.runOnUiThread, so they do not depend on the thread checkEnd
     * runs on. mActivity must be set before this is called.
     */
    public void login() {
        // 显示等待框
        CheckSdkInitUtils.showWaitingDialog(mContext, new initCallback() {
            @Override
            public void checkEnd() {
                if (!isInit) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mActivity.getString(R.string.pellatro_init_result));
                        }
                    });
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When ONE_CLICK_LOGIN equals "DEFAULT", the login view is shown. Any
                            // other stored value makes oneClickLogin sign in again with the newest
                            // saved account, without showing the view.
                            if (SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.ONE_CLICK_LOGIN).equals("DEFAULT")) {
                                showLogin();
                            }else {
                                oneClickLogin();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Picks the login route from the type of the account AccountUtils returns as the latest. The
     * social test joins three equals results with |, so all three are evaluated and any true
     * result chooses socialOneClickLogin. A type that matches no branch, such as a visitor
     * account, does nothing.
     */
    private void oneClickLogin(){
        AccountBean bean = AccountUtils.getInstance().selectLatestAccount();

        if (bean.getAccountType().equals(AccountBean.AccountType.MEMBER.getType())){
                memberOneClickLogin(bean);
        }else if (bean.getAccountType().equals(AccountBean.AccountType.PHONE.getType())){
                phoneOneClickLogin(bean);
        }else if (bean.getAccountType().equals(AccountBean.AccountType.FACEBOOK.getType())
        |bean.getAccountType().equals(AccountBean.AccountType.GOOGLE.getType())
        |bean.getAccountType().equals(AccountBean.AccountType.TWITTER.getType())) {
            socialOneClickLogin(bean);
        }
    }

    /**
     * Rebuilds the member login request from the saved account: login_type "1", the user name and
     * the saved password. The password is also stored in TempInfo.memberLoginPassword before
     * obtainData passes the map to MemberLoginViewHandler, with true as its second argument.
     */
    private void memberOneClickLogin(AccountBean bean){
        ToastUtils.showWhenDebug("会员账号自动登录");
        MemberLoginViewHandler handler = MemberLoginViewHandler.getInstance();
        // The handler is a singleton, so its Context is overwritten here with the current one.
        handler.mContext = mContext;

        Map<String, String> data = new HashMap<>();
        data.put("login_type", "1");

        data.put("plat_user_name", bean.getUserName());
        data.put("password", bean.getUserPassword());
        TempInfo.memberLoginPassword = bean.getUserPassword();

        handler.obtainData(data,true);

    }

    /**
     * Same flow as memberOneClickLogin, for phone accounts. The map holds login_type "2", the
     * phone number, the area code and the password, and the password is also copied to
     * TempInfo.phoneLoginPassword.
     */
    private void phoneOneClickLogin(AccountBean bean){
        ToastUtils.showWhenDebug("手机账号自动登录");
        PhoneLoginViewHandler handler = PhoneLoginViewHandler.getInstance();
        handler.mContext = mContext;

        Map<String, String> data = new HashMap<>();
        data.put("login_type", "2");

        data.put("phone", bean.getPhoneNumber());
        data.put("area_code", bean.getPhoneAreaCode());
        data.put("password", bean.getUserPassword());
        TempInfo.phoneLoginPassword = bean.getUserPassword();

        handler.obtainData(data,true);
    }

    /**
     * Sets MainViewHandler's context and activity from mContext, which must be an Activity for the
     * cast to succeed. It marks the attempt as one-click, then starts the saved provider's login
     * flow.
     */
    private void socialOneClickLogin(AccountBean bean){
        MainViewHandler mainViewHandler = MainViewHandler.getInstance();
        mainViewHandler.context = mContext;
        mainViewHandler.activity = (Activity) mContext;
        mainViewHandler.oneClick = true;

        if (bean.getAccountType().equals(AccountBean.AccountType.FACEBOOK.getType())){
            ToastUtils.showWhenDebug("Facebook自动登录");
            mainViewHandler.doFacebookLoginIn(true);

        }else if (bean.getAccountType().equals(AccountBean.AccountType.GOOGLE.getType())){
            ToastUtils.showWhenDebug("Google自动登录");
            mainViewHandler.doGoogleLoginIn();

        }else if (bean.getAccountType().equals(AccountBean.AccountType.TWITTER.getType())){
            ToastUtils.showWhenDebug("Twitter自动登录");
            // For Twitter, doInitTwitter is called before doTwitterLoginIn; the Facebook and
            // Google branches start their login straight away.
            mainViewHandler.doInitTwitter();
            mainViewHandler.doTwitterLoginIn();
        }
    }

    /**
     * The stored user is cleared first, so the logout callback runs when OnlineUserInfo no longer
     * holds a signed-in user.
     */
    public void logout() {

        OnlineUserInfo.clearUserInfo();
        CallbackManager.getInstance().pellatroLogoutSuccess();
    }

    /**
     * Turns off one-click login, so the following login shows the login view instead of signing
     * straight back into the latest account. For example, if ONE_CLICK_LOGIN holds anything but
     * "DEFAULT", it writes "DEFAULT", logs out, then shows the view. If the value was already
     * "DEFAULT", no logout runs before login.
     */
    public void switchAccount(){
        if (!SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.ONE_CLICK_LOGIN).equals("DEFAULT")) {
            SharedPreferencesUtils.put(SharedPreferencesUtils.PellatroInfo.ONE_CLICK_LOGIN,"DEFAULT");
            logout();
        }
        login();
    }

    /**
     * Visitor accounts are refused with a toast before anything else runs. The GOOGLE channel
     * registers qdPayCallback, uses the online role level when the bean has none, initialises
     * PayManager and starts the purchase. OFFICIAL copies role and server into OnlineUserInfo and
     * opens the floating window's web page with "2" on the UI thread, without storing
     * qdPayCallback. Any other channel does nothing.
     */
    public void pay(PayInfoBean pellatroPayInfoBean,IQdPayCallback qdPayCallback) {
        if (OnlineUserInfo.accountType.equals(AccountBean.AccountType.VISITOR.getType())) {
            ToastUtils.show(mContext.getString(R.string.pellatro_visitor_forbid_pay));
            return;
        }
        if (pellatroPayInfoBean.getPayChannel().equals(PayInfoBean.PayChannel.GOOGLE)) {
            ToastUtils.showWhenDebug("google支付渠道");
            CallbackManager.getInstance().setPayCallback(qdPayCallback);
            if (pellatroPayInfoBean.getRoleLevel() == null) {
                pellatroPayInfoBean.setRoleLevel(OnlineUserInfo.getRoleLevel());
            }
            // doInit runs on every Google pay call, just before the purchase starts.
            PayManager.getInstance().doInit(mContext);
            PayManager.getInstance().doPellatroPurchase(pellatroPayInfoBean);

        } else if (pellatroPayInfoBean.getPayChannel().equals(PayInfoBean.PayChannel.OFFICIAL)) {

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showWhenDebug("官网支付渠道");
                    // OnlineUserInfo takes this order's role and server before the floating window
                    // page is opened.
                    OnlineUserInfo.setRoleId(pellatroPayInfoBean.getRoleId());
                    OnlineUserInfo.setRoleName(pellatroPayInfoBean.getRoleName());
                    OnlineUserInfo.setRoleLevel(pellatroPayInfoBean.getRoleLevel());
                    OnlineUserInfo.setServerId(pellatroPayInfoBean.getServerId());
                    OnlineUserInfo.setServerName(pellatroPayInfoBean.getServerName());

                    // createfloatWindow is called each time before the next line reads the static
                    // MyWindowManager.floatWindow.
                    MyWindowManager.createfloatWindow(mContext);
                    MyWindowManager.floatWindow.openWebEdit("2");
                }
            });

        }

    }

    /**
     * Opens the floating window's web page with "3" on the UI thread. No bind-phone callback is
     * registered here.
     */
    public void openWebBindPhone() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyWindowManager.createfloatWindow(mContext);
                MyWindowManager.floatWindow.openWebEdit("3");
            }
        });

    }


    /**
     * Posts the dismissal to the UI thread through getActivity, so the Activity overload of init
     * must have run.
     */
    public void hideFloatWindow(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyWindowManager.dismissFloatWindow();
            }
        });
    }

    /**
     * Does nothing when OnlineUserInfo.loginType is "0". Otherwise it shows the window on the UI
     * thread, but only if SdkConfig.isShowFloatWindow returns true.
     */
    public void showFloatWindow(){
        if("0".equals(OnlineUserInfo.loginType)){
        }else {
            if (SdkConfig.isShowFloatWindow()){
                Log.e("浮窗的执行","执行打开悬浮窗逻辑");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MyWindowManager.showFloatWindow(mActivity);
                    }
                });
            }
        }

    }

    /**
     * Sends the role report with the signed-in user's name and uid, plus the role and server
     * fields; ac carries the report type's string. setGameUserInfo runs before the request, so by
     * the time it is sent OnlineUserInfo already holds this role, and for ENTER_SERVICE PayManager
     * has been initialised.
     */
    public void reportRoleInfo(RoleInfoBean roleInfoBean) {

        Map<String, String> data = new HashMap<>();

        data.put("plat_user_name", OnlineUserInfo.userName);
        data.put("uid", OnlineUserInfo.userId);
        data.put("server_id", roleInfoBean.getServerId());
        data.put("server_name", roleInfoBean.getServerName());
        data.put("role_id", roleInfoBean.getRoleId());
        data.put("role_name", roleInfoBean.getRoleName());
        data.put("level", roleInfoBean.getRoleLeveL());
        data.put("ac", roleInfoBean.getReportType().getType());

        setGameUserInfo(roleInfoBean);

        RequestHelper.doPellatroReportRole(data);
    }

    /**
     * Copies the role and server fields into OnlineUserInfo. Only ENTER_SERVICE sets the
     * entered-service flag and initialises PayManager. That flag then makes onResume initialise
     * PayManager again, and nothing in this class clears it.
     */
    public void setGameUserInfo(RoleInfoBean Info){
        OnlineUserInfo.setRoleId(Info.getRoleId());
        OnlineUserInfo.setRoleName(Info.getRoleName());
        OnlineUserInfo.setRoleLevel(Info.getRoleLeveL());
        OnlineUserInfo.setServerId(Info.getServerId());
        OnlineUserInfo.setServerName(Info.getServerName());
        if (Info.getReportType().equals(RoleInfoBean.ReportType.ENTER_SERVICE)){
            OnlineUserInfo.setIsEnterService(true);
            PayManager.getInstance().doInit(mContext);
        }
    }


    public void showLogin() {
        ViewManager.getInstance().showLoginView();
    }

    /**
     * Changes the language without reapplying it; switchLanguage makes the same change and also
     * calls initLanguage on mContext.
     */
    public void switchLanguageWhenInit(Languages languages) {
        LanguageManager.switchLanguage(languages);
    }

    public void switchLanguage(Languages languages) {
        LanguageManager.switchLanguage(languages);
        LanguageManager.initLanguage(mContext);
    }

    /**
     * Starts mContext's own class again with FLAG_ACTIVITY_CLEAR_TOP, then kills the current
     * process immediately after the start request.
     */
    public void restartApp() {
        Intent intent = new Intent(mContext, this.mContext.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//关键的一步，设置启动模式
        mContext.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the static managers to their first state and clears isInit, so login shows the init
     * toast until isInit is set again.
     */
    private void reset() {
        isInit = false;
        ViewManager.reset();
        MyWindowManager.reset();
        PayManager.reset();
        GooglePay.reset();
        FirebaseHelper.reset();
    }


    public void Create(AppCompatActivity activity) {
        // The activity itself is kept, as init does; mActivity is left unchanged.
        this.mContext = activity;
        Log.e("生命周期", "onCreate");
    }

    /**
     * Only dismisses the SDK's dialog; the stored Context and Activity are kept.
     */
    public void onDestroy(Activity activity) {
        Log.e("生命周期", "onDestroy");
        ViewManager.getInstance().dismissDialog();
    }

    /**
     * Ends the connection that PlayInstallReferrer holds; the Activity overload of init calls its
     * setup.
     */
    public void onStop(Activity activity) {
        Log.e("生命周期", "onStop");
        PlayInstallReferrer.getInstance().endConnection();
    }

    /**
     * Once a role has entered a server, as flagged by setGameUserInfo, every resume initialises
     * PayManager again.
     */
    public void onResume(Activity activity){
        Log.e("生命周期", "onResume");
        if (OnlineUserInfo.getIsEnterService()) {
            PayManager.getInstance().doInit(mContext);
        }
    }

    /**
     * Forwards the pause to the plugin currently returned by Plugins.
     */
    public void onPause(Activity activity){
        Log.e("生命周期", "onPause");
        Plugins.getInstance().getPlugin().onPause();
    }

    public void onStart(Activity activity) {
        Log.e("生命周期", "onStart");
    }

    public void onRestart(Activity activity) {
        Log.e("生命周期", "onRestart");
        // Forwards the restart to the plugin currently returned by Plugins.
        Plugins.getInstance().getPlugin().onRestart();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("生命周期", "onActivityResult");
        // Every result is passed to MainViewHandler's callbackManager first, whatever its request
        // code.
        MainViewHandler.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);
        // GOOGLE_SIGN_IN is taken here as the Google sign-in result; only ApiException is caught,
        // so other failures from the task propagate to the caller.
        if (MainViewHandler.GOOGLE_SIGN_IN == requestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                MainViewHandler.getInstance().buildPellatroGoogleLoginIn(account);

            } catch (ApiException e) {
                ToastUtils.showWhenDebug("googleSignIn retrieved account from intent data meet APIException");
                Log.e("cbl", e.getMessage());
                MainViewHandler.getInstance().signInFailed(e.getMessage());
            }
        }

        // Request code 140 is forwarded to twitterAuthClient with the original arguments.
        if (140 == requestCode) {
            MainViewHandler.getInstance().twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setInvitationCallback(IQdInvitationCallback callback) {
        CallbackManager.getInstance().setInvitationCallback(callback);
    }

    public void getInvitation(InvitationBaseBean invitationBaseBean) {
        // Results reach the game through the callback registered with setInvitationCallback.
        InvitationHandler.getInstance().obtainData(invitationBaseBean);
    }

    public void setBindPhoneCallback(IQdBindPhoneCallback callback) {
        CallbackManager.getInstance().setBindPhoneCallback(callback);
    }

    /**
     * The callback is registered before the request is sent, since the status comes back through
     * CallbackManager. The request carries only the signed-in user's name and uid.
     */
    public void getBindPhoneStatus(IQdBindPhoneCallback callback) {
        setBindPhoneCallback(callback);
        Map<String, String> data = new HashMap<>();
        data.put("plat_user_name", OnlineUserInfo.userName);
        data.put("uid", OnlineUserInfo.userId);
        RequestHelper.doPellatroBindPhoneStatus(data);
    }

    /**
     * Shares an existing image file through a chooser, limited by setPackage to a single target
     * app. On API 24 and up, a content Uri is made with FileProvider and the caller's authority,
     * which must match a provider declared in the app or getUriForFile throws. Older versions use
     * a file Uri. A missing file only logs and shows a toast.
     */
    public void doFaceBookShare(String path, String authority) {
        File file = new File(path);
        if (file.exists()) {
            Uri imageUri;
            Log.e("图片存在，分享的图片路径：", file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //通过FileProvider创建一个content类型的Uri
                imageUri = FileProvider.getUriForFile(getActivity(), authority, file);
                ToastUtils.show("图片:" + imageUri);
            } else {
                imageUri = Uri.fromFile(file);
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            shareIntent.setPackage("com.facebook.katana");
            mContext.startActivity(Intent.createChooser(shareIntent, "title"));

        } else {
            Log.e("图片不存在，分享的图片路径：", file.getAbsolutePath());
            ToastUtils.show("图片不存在");
        }
    }


    /**
     * Opens the review URL from SdkConfig in any app that handles ACTION_VIEW. When none does, the
     * ActivityNotFoundException is caught and a toast is shown.
     */
    public void doAssess(){
        Uri uri = Uri.parse(SdkConfig.getAndReviewUrl());//跳转到链接URL
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("您的手机没有安装Android应用市场");
        }
    }

    /**
     * Logs the same completed-registration event to Facebook, Firebase and AppsFlyer, each with
     * the same fixed method string. AppsFlyer's listener only logs success or error.
     */
    public void registrationEventReport() {
        //Facebook
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle parameters = new Bundle();
        parameters.putString("fb_registration_method", "pellatro");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
        //Firebase
        Bundle bundle = new Bundle();
        bundle.putString("method", "pellatro");
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);

        //appsflyer
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, "pellatro");
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.COMPLETE_REGISTRATION, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LOG_TAG", "registration: success");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LOG_TAG", "registration: error");
            }
        });
    }

    /**
     * Reports the start of checkout to the three analytics services with the same order id, price
     * and currency. The price is sent as BigDecimal.toString text and the currency as
     * Currency.toString, which is the ISO code, so 4.99 in US dollars goes out as "4.99" and
     * "USD".
     */
    public void beforePayEventReport(BigDecimal price, Currency currency, String orderID) {
        //Facebook
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderID);
        parameters.putString("fb_purchase_value", price.toString());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.toString());
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, parameters);
        //Firebase
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderID);
        bundle.putString(FirebaseAnalytics.Param.PRICE, price.toString());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.toString());
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
        //appsflyer
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.ORDER_ID, orderID);
        eventValue.put(AFInAppEventParameterName.PRICE, price.toString());
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency.toString());
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.INITIATED_CHECKOUT, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LOG_TAG", "beforePay: success");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LOG_TAG", "beforePay: error");
            }
        });

    }

    /**
     * Reports a completed purchase. Facebook gets it through logPurchase, with the price as both
     * the purchase value and the value to sum. Firebase gets PURCHASE, with the price as both
     * PRICE and VALUE, and AppsFlyer gets the price as both PRICE and REVENUE. All three share the
     * order id and currency code.
     */
    public void afterPayEventReport(BigDecimal price, Currency currency, String orderID) {
        //Facebook
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderID);
        parameters.putString("fb_purchase_value", price.toString());
        parameters.putString(AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM, price.toString());
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.toString());
        logger.logPurchase(price, currency, parameters);
        //Firebase
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderID);
        bundle.putString(FirebaseAnalytics.Param.PRICE, price.toString());
        bundle.putString(FirebaseAnalytics.Param.VALUE, price.toString());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency.toString());
        FirebaseAnalytics.getInstance(mContext).logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);

        // The same Firebase bundle is also passed to FirebaseHelper.setPredictEvent, with 0 as its
        // first argument.
        FirebaseHelper.getInstance().setPredictEvent(0, bundle);

        //appsflyer
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.ORDER_ID, orderID);
        eventValue.put(AFInAppEventParameterName.PRICE, price.toString());
        eventValue.put(AFInAppEventParameterName.REVENUE, price.toString());
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency.toString());
        AppsFlyerLib.getInstance().logEvent(mContext, AFInAppEventType.PURCHASE, eventValue, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.d("LOG_TAG", "afterPay: success");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("LOG_TAG", "afterPay: error");
            }
        });
    }


    public void doEventReport(final String eventName) {
        //nextday_login特殊处理：已记录过则不再回传，上报成功后写入记录
        if (eventName.equals("nextday_login")){
            if (StorageUtils.doQueryFileDir(mContext,"nextday_login.txt")){
                 return;
            }
        }

        // The event's entry in SdkConfig's report config must be a Map holding a report_type list.
        // A missing entry, or a value of another shape, throws inside the try; the catch turns it
        // into null, and the method returns after a debug toast. For example, an entry whose
        // report_type is [facebook, appsflyer] sends the event to Facebook and AppsFlyer but not
        // to Firebase.
        ArrayList<String> type ;
        try {
            type = (ArrayList<String>) ((Map) SdkConfig.getReport_config().get(eventName)).get("report_type");
        }catch (Exception e){
            type = null;
            e.printStackTrace();
            ToastUtils.showWhenDebug("请检查事件名是否有在后台配置");
        }

        if (type == null){

            ToastUtils.showWhenDebug("请检查事件名" + eventName + "是否有在后台配置");
            return;
        }

        // Each service is chosen on its own by name, so the list can select any mix of them. Names
        // other than these three are ignored.
        if (type.contains("facebook")) {
            AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
            logger.logEvent(eventName);
        }
        if (type.contains("firebase")) {
            Bundle bundle = new Bundle();
            FirebaseAnalytics.getInstance(mContext).logEvent(eventName, bundle);
        }
        // The nextday_login marker file is written only in AppsFlyer's onSuccess. If the config
        // for nextday_login lacks appsflyer, or the AppsFlyer send fails, no marker is written and
        // the event is sent again on the next call.
        if (type.contains("appsflyer")) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventValue, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d("LOG_TAG", eventName + ": success");
                    if (eventName.equals("nextday_login")){
                        StorageUtils.doSaveFileDir(mContext,"ture","nextday_login.txt");
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.d("LOG_TAG", eventName + ": error");
                }
            });
        }

    }

    /**
     * Builds the request from the given role id and level, plus the signed-in user's name and uid
     * from OnlineUserInfo.
     */
    public void doFaceSwitch(String roleId,String roleLevel,final IQdFaceSwitchCallback callback){
        Map<String, String> data = new HashMap<>();

        data.put("plat_user_name", OnlineUserInfo.userName);
        data.put("role_id", roleId);
        data.put("role_level", roleLevel);
        data.put("uid", OnlineUserInfo.userId);


        // The answer reaches the callback through CallbackManager.
        CallbackManager.getInstance().setFaceSwitchCallback(callback);
        RequestHelper.doPellatroFaceSwitch(data);


    }

    public void showFaceWebView(){
        ViewManager.getInstance().showFaceWebView();
    }

    /**
     * Stores the gift callback, then runs the one-argument overload. Calling that overload
     * directly leaves any earlier gift callback in place.
     */
    public void GoogleRegisterGift(PayInfoBean payInfoBean, IQdGiftResultCallback callback){
        CallbackManager.getInstance().setGiftResultCallback(callback);
        GoogleRegisterGift(payInfoBean);
    }

    /**
     * Turns the bean into the pre-registration reward order. The caller's money, product id, item
     * description, cp order and extra are all overwritten: money becomes "1", and the pre-register
     * product id from SdkConfig is used for product id, cp order and extra. Role level falls back
     * to the online value only when it is null. PayManager is initialised before GooglePay queries
     * the gift SKUs.
     */
    public void GoogleRegisterGift(PayInfoBean payInfoBean){
        if(payInfoBean.getRoleLevel() == null) {
            payInfoBean.setRoleLevel(OnlineUserInfo.getRoleLevel());
        }
        payInfoBean.setMoney("1");
        payInfoBean.setProductId(SdkConfig.getPre_register_pid());
        payInfoBean.setItemDesc("preregister.reward");
        payInfoBean.setCpOrder(SdkConfig.getPre_register_pid());
        payInfoBean.setExtra(SdkConfig.getPre_register_pid());
        PayManager.getInstance().doInit(mContext);
        GooglePay.getInstance(mContext).queryGiftSkus(payInfoBean);
    }

    /**
     * Context variant of init: the same configuration, language and callback setup, but it leaves
     * mActivity unchanged and skips the Firebase and install-referrer setup, so mContext need not
     * be an Activity here. Methods that use mActivity or getActivity still need the Activity
     * overload to have run.
     */
    public void init(Context context, boolean debug,String gameid, String loginkey, String gamename,
                     String channelId,boolean isReportPayEvent, IQdInitCallback callback) {

        this.mContext = context;
        CoreManager.initLog(context);
        CallbackManager.getInstance().setContext(mContext);
        ViewManager.init(mContext);

        Logger.d("初始化参数：gameid = " + gameid + ",loginkey = " + loginkey + ",gamename = " + gamename);
        SdkConfig.setgGameId(gameid);
        SdkConfig.setgLoginKey(loginkey);
        SdkConfig.setgGameName(gamename);
        if (StringUtils.isStringValid(channelId)){
            SdkConfig.setgChannelId(channelId);
        }
        SdkConfig.setDebugState(debug);
        SdkConfig.setIsReportPayEvent(isReportPayEvent);

        SharedPreferencesUtils.sContext = mContext;
        if (SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.PELLATRO_LANGUAGE).equals("DEFAULT")) {
            SdkConfig.setLanguage(Locale.getDefault().getLanguage());
        }else {
            SdkConfig.setLanguage(SharedPreferencesUtils.get(SharedPreferencesUtils.PellatroInfo.PELLATRO_LANGUAGE));
        }

        LanguageManager.initLanguage(mContext);
        FormatCheckUtils.context = mContext;

        CallbackManager.getInstance().setInitCallback(callback);

        CoreManager.init(mContext);
    }
}
