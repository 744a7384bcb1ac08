package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Play services' sign-in (Play services are not served here). The sign-in
 * screen answers with the extra "server_auth_code"; an answer without it is a failed sign-in.
 */
public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String code = data == null ? null : data.getStringExtra("server_auth_code");
        return new Task<>(code == null ? null : new GoogleSignInAccount(code));
    }
}
