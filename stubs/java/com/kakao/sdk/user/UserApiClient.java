package com.kakao.sdk.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Stand-in for the Kakao SDK's login (the Kakao SDK is not served here). Each login starts the
 * sign-in screen's Intent with a ResultReceiver in "receiver"; the screen answers with
 * "access_token" or "error", and the callback runs on the main thread.
 */
public class UserApiClient {
    public static final String ACTION_TALK_LOGIN = "com.kakao.talk.LOGIN";
    public static final String ACTION_ACCOUNT_LOGIN = "com.kakao.sdk.ACCOUNT_LOGIN";

    private static final UserApiClient instance = new UserApiClient();

    public static UserApiClient getInstance() {
        return instance;
    }

    // True only when KakaoTalk, which answers ACTION_TALK_LOGIN, is installed.
    public boolean isKakaoTalkLoginAvailable(Context context) {
        return context.getPackageManager().resolveActivity(new Intent(ACTION_TALK_LOGIN), 0) != null;
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(context, ACTION_TALK_LOGIN, callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(context, ACTION_ACCOUNT_LOGIN, callback);
    }

    private void login(Context context, String action, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Intent intent = new Intent(action).putExtra("receiver", new ResultReceiver(main) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                String token = data.getString("access_token");
                if (token != null) {
                    callback.invoke(new OAuthToken(token), null);
                } else {
                    callback.invoke(null, new Exception(data.getString("error")));
                }
            }
        });
        main.post(() -> context.startActivity(intent));
    }
}
