// Stand-in for Google Sign-In (play-services-auth), not the real library.
// The sign-in page is an activity the app starts for result (GoogleSignInClient.getSignInIntent);
// its answer carries the account name the user chose as the string extra "account". The account is
// made from that name; no answer (cancelled, null data) fails with status 12501.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra("account");
        if (name == null) {
            return new Task<>(null, new ApiException("12501: sign in cancelled"));
        }
        String id = String.valueOf(name.hashCode() & 0xffffffffL);
        // The ID token is a random UUID here, not a signed Google ID token.
        return new Task<>(new GoogleSignInAccount(id, UUID.randomUUID().toString(), name));
    }
}
