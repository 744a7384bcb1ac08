/*
 * Runs one social sign-in, chosen by the provider name passed to execute, and hands the provider's
 * token to the site's /oauth page in the main web view. The constructor stores the request JSON in
 * ClsDn.socialInfo and reads the merge flag, return URL and login-button value, which every
 * completion path passes to dn.getUrlstate. doInBackground only dispatches; the Naver and Google
 * screens are started on the main thread, as is the Naver page load. Google differs in that it
 * only starts the sign-in activity, so its result comes back through the activity's
 * onActivityResult.
 */
package com.galritro.doznut;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.cocoa_studio.doznut.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.kakao.sdk.user.UserApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

class SocailLoginClass extends AsyncTask<String,Void,Void> {
    private Context mContext;

    private ClsDn dn;
    private ClsSetting setting;
    private ClsPreferences preferences;
    private ClsLang lang;

    private boolean isMerge;
    private String back_url;
    private String type_code;
    private OAuthLogin mOAuthLoginModule;

    /**
     * Any missing key stops parsing at that key, leaving it and the later fields at their
     * defaults.
     */
    SocailLoginClass(Context context, JSONObject json_data){
        mContext = context;
        dn = new ClsDn(ActMain.mainAct);
        preferences = new ClsPreferences();
        setting = new ClsSetting(ActMain.mainAct);
        lang = new ClsLang(ActMain.mainAct);
        try {
            ClsDn.socialInfo = json_data;
            // Only the exact string "Y" turns merging on.
            isMerge = json_data.getString("isMerge").equals("Y");
            back_url = json_data.getString("back_url");
            type_code = json_data.getString("type_code");
            setting.setUsedLoginBtn(json_data.getString("used_login_btn"));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void kakaoLogin(){
        dn.dnLog("e","===kakako");
        // Uses the installed talk app when it can sign in, and otherwise falls back to account
        // sign-in.
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(ActMain.mainAct)) {
            KakaoApplogin();
        }else{
            KakaoAccountLogin();
        }
    }

    public void KakaoApplogin(){
        // The callback is a Kotlin function type, so the Java lambda has to return a value, and
        // null is returned.
        UserApiClient.getInstance().loginWithKakaoTalk(ActMain.mainAct, (token, error) -> {
            if (error != null) {
                // Errors are only shown as a toast, and no page is loaded.
                dn.showToast(ActMain.mainAct,"[Error AppL] " + error.getMessage());
            }
            else if (token != null) {
                dn.dnLog("e","[Error AppL] " + "-카카오 로그인 성공 - ");
                KakaoLoginComplete(token.getAccessToken());
            }
            return null;
        });

    }

    public void KakaoAccountLogin(){
        UserApiClient.getInstance().loginWithKakaoAccount(ActMain.mainAct, (token, error) -> {
            if (error != null) {
                dn.showToast(ActMain.mainAct,"[Error AccL]" + error.getMessage());
            }
            else if (token != null) {
                dn.dnLog("e","[Error AccL]" + "-카카오 로그인 성공 - ");
                KakaoLoginComplete(token.getAccessToken());
            }
            return null;
        });
    }

    public void KakaoLoginComplete(String token){
        // The access token is appended to the query without URL encoding, followed by the state
        // string from dn.getUrlstate.
        String loginUrl = dn.getSiteDomain() + "/oauth?code=" + token + dn.getUrlstate(isMerge,"kakao",setting.getUsedLoginBtn(),back_url);
        ActMain.mainWb.loadUrl(loginUrl);
    }

    private void naverLogin(){
        dn.dnLog("e","===naver");
        mOAuthLoginModule = OAuthLogin.getInstance();
        // Client id and secret come from the "naver" preferences, defaulting to empty strings when
        // unset.
        mOAuthLoginModule.init(ActMain.mainAct, preferences.getPreferences(mContext,"naver","client_id",""), preferences.getPreferences(mContext,"naver","client_secret",""), mContext.getResources().getString(R.string.app_name));
        mOAuthLoginModule.setMarketLinkWorking(true);
        // doInBackground runs on a worker thread, so starting the login activity is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run(){
                mOAuthLoginModule.startOauthLoginActivity(ActMain.mainAct, mOAuthLoginHandler);
            }
        });
    }

    private OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            // A failed login is ignored, and nothing is loaded.
            if (success) {
                String naverAccessToken;
                try {
                    // The token is URL-encoded as UTF-8 before it goes into the query string.
                    naverAccessToken = URLEncoder.encode(mOAuthLoginModule.getAccessToken(ActMain.mainAct),"UTF-8");
                    // The web view load is posted to the main looper because WebView must be used
                    // from the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String loginUrl = dn.getSiteDomain()+"/oauth?code="+naverAccessToken+dn.getUrlstate(isMerge,"naver",setting.getUsedLoginBtn(),back_url);
                            ActMain.mainWb.loadUrl(loginUrl);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void facebookLogin(){
        // Requests the public profile and email permissions; the outcome arrives through
        // ActMain.callbackManager in the callback registered below.
        LoginManager.getInstance()
                .logInWithReadPermissions(
                        ActMain.mainAct,
                        Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(ActMain.callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    // The token is placed in the URL as is, and any exception while building or
                    // loading is only printed.
                    String loginUrl = dn.getSiteDomain() + "/oauth?code=" + loginResult.getAccessToken().getToken() + dn.getUrlstate(isMerge, "facebook", setting.getUsedLoginBtn(), back_url);
                    ActMain.mainWb.loadUrl(loginUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });

    }

    private void googleLogin() {
        dn.dnLog("e","소셜로그인 (구글) 시작함 ");
        // Asks for a server auth code for the stored Google client id; false means no new code is
        // forced for a refresh token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(preferences.getPreferences(mContext,"google","client_id",""), false)
                .requestEmail()
                .build();

        ActMain.mainAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent signInIntent = GoogleSignIn.getClient(ActMain.mainAct, gso).getSignInIntent();

                // The sign-in activity reports back to the main activity under request code 999.
                ActMain.mainAct.startActivityForResult(signInIntent, 999);
            }
        });
    }

    /**
     * Logs the failed connection result through dn.
     */
    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    dn.dnLog("e","onConnectionFailed:" + connectionResult);
                }
            };

    @Override
    protected Void doInBackground(String... str) {
        // Dispatches on the first argument only; an unknown provider name does nothing.
        switch (str[0]){
            case "kakao":
                kakaoLogin();
                break;
            case "naver":
                naverLogin();
                break;
            case "facebook":
                facebookLogin();
                break;
            case "google":
                googleLogin();
                break;
        }
        return null;
    }
}
