/*
 * Starts a social sign-in and turns its outcome into either an SDK login or a visitor upgrade.
 * Each provider ends in signedIn or signInFailed. Facebook and Twitter get there through callbacks
 * registered here; Google gets there through buildPellatroGoogleLoginIn once the host hands back
 * the sign-in result. Two shared flags decide the outcome: upgrade sends the next successful
 * sign-in to FbAndGgUpgradeViewHandler, and oneClick makes a failure reopen the login view.
 * activity must be set before any login starts, and doInitTwitter must run before
 * doTwitterLoginIn.
 */
package com.pellatro.sdk.feature.base.handler;

import android.app.Activity;
import android.content.Context;

import com.pellatro.sdk.entity.AccountBean;
import com.pellatro.sdk.main.ViewManager;
import com.pellatro.sdk.net.RequestHelper;
import com.pellatro.sdk.utils.ToastUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Facebook, Google and Twitter sign-in. The signed-in account logs in to the SDK server, or, when
 * the sign-in was started to upgrade the visitor account, goes to FbAndGgUpgradeViewHandler.
 * Google's result arrives through QdSdkManager.onActivityResult (request code 5).
 */
public class MainViewHandler {

    /**
     * The activity-result handler has to compare against this same value to route Google's result
     * here.
     */
    public static final int GOOGLE_SIGN_IN = 5;
    private static MainViewHandler sInstance;
    public Context context;
    public Activity activity;
    /**
     * The host must forward activity results to this Facebook callback manager, or the callbacks
     * registered in doFacebookLoginIn never fire.
     */
    public CallbackManager callbackManager = CallbackManager.Factory.create();
    public TwitterAuthClient twitterAuthClient;
    /**
     * Only doFacebookLoginIn sets it. signedIn clears it once a login request is sent, and
     * signInFailed clears it after reopening the login view.
     */
    public boolean oneClick;
    private boolean upgrade;

    public static MainViewHandler getInstance() {
        if (sInstance == null) {
            sInstance = new MainViewHandler();
        }
        return sInstance;
    }

    /**
     * The next sign-in upgrades the visitor account instead of logging in.
     */
    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public void doFacebookLoginIn(boolean oneClick) {
        this.oneClick = oneClick;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Facebook supplies the user id and the access token here but no name, so an empty
                // display name is sent.
                signedIn(AccountBean.AccountType.FACEBOOK, loginResult.getAccessToken().getUserId(),
                        loginResult.getAccessToken().getToken(), "");
            }

            @Override
            public void onCancel() {
                signInFailed("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                signInFailed(error.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void doGoogleLoginIn() {
        // Default sign-in options with the email scope added.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), GOOGLE_SIGN_IN);
    }

    public void doInitTwitter() {
        // Created once and then reused, so repeated calls keep the same client; doTwitterLoginIn
        // needs this to have run.
        if (twitterAuthClient == null) {
            twitterAuthClient = new TwitterAuthClient();
        }
    }

    public void doTwitterLoginIn() {
        twitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The Twitter path has no token, so an empty social token is sent, and the numeric
                // user id is turned into a string.
                signedIn(AccountBean.AccountType.TWITTER, String.valueOf(result.data.getUserId()), "",
                        result.data.getUserName());
            }

            @Override
            public void failure(TwitterException exception) {
                signInFailed(exception.getMessage());
            }
        });
    }

    public void buildPellatroGoogleLoginIn(GoogleSignInAccount account) {
        signedIn(AccountBean.AccountType.GOOGLE, account.getId(), account.getIdToken(), account.getDisplayName());
    }

    private void signedIn(AccountBean.AccountType type, String socialId, String token, String displayName) {
        // The flag is cleared before the hand-off, so only the one sign-in after setUpgrade(true)
        // upgrades; oneClick stays as it was.
        if (upgrade) {
            upgrade = false;
            FbAndGgUpgradeViewHandler.getInstance().obtainData(type.getType(), socialId, displayName);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("login_type", type.getType());
        data.put("social_id", socialId);
        data.put("social_token", token);
        data.put("display_name", displayName);
        AccountBean bean = new AccountBean();
        bean.setAccountType(type.getType());
        // Social accounts have no password of their own, so an empty one is stored with the
        // account.
        bean.setUserPassword("");
        // register is false, so the listener reports a login rather than a registration; it
        // receives oneClick before the next line clears it.
        RequestHelper.doPellatroSocialLogin(data, new LoginListener(bean, oneClick, false));
        oneClick = false;
    }

    public void signInFailed(String message) {
        ToastUtils.show(message);
        com.pellatro.sdk.common.CallbackManager.getInstance().pellatroLoginFail(message);
        // A failed sign-in also cancels any pending upgrade, so the next sign-in logs in normally.
        upgrade = false;
        if (oneClick) {
            oneClick = false;
            ViewManager.getInstance().showLoginView();
        }
    }
}
