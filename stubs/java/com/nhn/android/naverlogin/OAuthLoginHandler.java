package com.nhn.android.naverlogin;

/**
 * Stand-in for the Naver login SDK's result handler (the Naver SDK is not served here).
 */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
