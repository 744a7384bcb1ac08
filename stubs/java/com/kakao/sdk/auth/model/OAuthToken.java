package com.kakao.sdk.auth.model;

/**
 * Stand-in for the Kakao SDK's token (the Kakao SDK is not served here).
 */
public class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
