package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Play services' signed-in account (Play services are not served here).
 */
public class GoogleSignInAccount {
    private final String serverAuthCode;

    GoogleSignInAccount(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
