// Stand-in for Twitter Kit's TwitterAuthClient, not the real library.
// The authorize page is an activity started for result (action "com.twitter.sdk.android.SIGN_IN",
// request code 140); its answer carries the account name the user chose as the string extra
// "account". The session is made from that name; no answer fails the authorization.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.SIGN_IN"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> current = callback;
        callback = null;
        String name = data == null ? null : data.getStringExtra("account");
        if (resultCode == Activity.RESULT_OK && name != null) {
            // The user id comes from the name's hash here, not from Twitter.
            current.success(new Result<>(new TwitterSession(name.hashCode() & 0xffffffffL, name)));
        } else {
            current.failure(new TwitterException("Authorize cancelled"));
        }
    }
}
