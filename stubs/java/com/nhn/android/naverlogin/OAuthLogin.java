package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * Stand-in for the Naver login SDK (not served here). startOauthLoginActivity starts the sign-in
 * screen's Intent with the client id and secret and a ResultReceiver in "receiver"; an answer with
 * "access_token" keeps the token and calls run(true), any other answer calls run(false).
 */
public class OAuthLogin {
    public static final String ACTION_LOGIN = "com.nhn.android.naverlogin.LOGIN";

    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;
    private String clientSecret;
    private String clientName;
    private String accessToken;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.clientName = clientName;
    }

    // There is no market here to send a person without the Naver app to.
    public void setMarketLinkWorking(boolean working) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        activity.startActivity(new Intent(ACTION_LOGIN).putExtra("client_id", clientId)
                .putExtra("client_secret", clientSecret).putExtra("client_name", clientName)
                .putExtra("receiver", new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle data) {
                        accessToken = data.getString("access_token");
                        handler.run(accessToken != null);
                    }
                }));
    }

    /**
     * The context is ignored and the token lives only in memory, unlike the Naver SDK, which keeps
     * it in stored preferences.
     */
    public String getAccessToken(Context context) {
        return accessToken;
    }
}
