// Stand-in for the Facebook SDK's LoginManager, not the real library.
// The login page is an activity started for result (action "com.facebook.SIGN_IN", request code
// 64206); its answer carries the account name the user chose as the string extra "account", and
// comes back through the CallbackManager. The access token is made from that name; no answer is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static LoginManager instance;
    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.SIGN_IN"), REQUEST_CODE);
    }

    /** The login page's answer, from the callback manager it reached. */
    public boolean onActivityResult(CallbackManager manager, int resultCode, Intent data) {
        if (manager != callbackManager || callback == null) {
            return false;
        }
        String name = data == null ? null : data.getStringExtra("account");
        if (resultCode == Activity.RESULT_OK && name != null) {
            // The user id is the name's hash read as unsigned 32 bits, so one account name always
            // gives the same id.
            String userId = String.valueOf(name.hashCode() & 0xffffffffL);
            callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(), userId)));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
