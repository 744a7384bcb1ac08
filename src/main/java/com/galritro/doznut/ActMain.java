/*
 * Hosts the site in a WebView with JavaScript turned on, offers JsBridge to its pages as
 * window.app, and builds the tab bar from the raw tabbar JSON. onCreate publishes the activity,
 * the WebView and the menu views in static fields. JsBridge reads the activity through mainAct, so
 * bridge calls work only after onCreate has run. Social logins go out through SocailLoginClass and
 * come back as activity results. Every result is first handed to the Facebook callback manager,
 * and request code 999 turns a Google server auth code into a load of the site's /oauth page.
 */
package com.galritro.doznut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.cocoa_studio.doznut.R;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher screen: the site in mainWb above the tab bar that Include_Tabbar builds from
 * res/raw/tabbar.json. The site reaches the app through the JavaScript interface "app".
 */
public class ActMain extends Activity {
    public static ActMain mainAct;
    public static WebView mainWb;
    public static View include_scroll;
    public static CardView tabbar_option_menu;
    public static FrameLayout option_menu_click_another_space;
    public static CallbackManager callbackManager;

    private ClsDn dn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dn = new ClsDn(this);
        mainAct = this;
        mainWb = findViewById(R.id.mainWb);
        include_scroll = findViewById(R.id.include_scroll);
        tabbar_option_menu = findViewById(R.id.tabbar_option_menu);
        option_menu_click_another_space = findViewById(R.id.option_menu_click_another_space);
        callbackManager = CallbackManager.Factory.create();

        mainWb.getSettings().setJavaScriptEnabled(true);
        // The interface is registered before loadUrl because WebView gives an added JavaScript
        // object only to pages loaded after the call.
        mainWb.addJavascriptInterface(new JsBridge(), "app");
        mainWb.loadUrl(dn.getSiteDomain());

        // The \A delimiter makes next() return the whole resource as one token. A JSON error is
        // logged at error level, and then no bar is built.
        try (Scanner layout = new Scanner(getResources().openRawResource(R.raw.tabbar), "UTF-8")) {
            new Include_Tabbar(this, new JSONObject(layout.useDelimiter("\\A").next())).view();
        } catch (JSONException e) {
            dn.dnLog("e", e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Google sign-in, started by SocailLoginClass under request code 999.
        if (requestCode == 999) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                JSONObject info = ClsDn.socialInfo;
                // With server auth code g1, isMerge Y, a stored login button btn and back_url
                // /my?a=1, this loads
                // <site>/oauth?code=g1&isMerge=Y&provider=google&used_login_btn=btn&back_url=%2Fmy%3Fa%3D1.
                // A task that did not succeed loads nothing.
                mainWb.loadUrl(dn.getSiteDomain() + "/oauth?code=" + task.getResult().getServerAuthCode()
                        + dn.getUrlstate("Y".equals(info.optString("isMerge")), "google",
                        new ClsSetting(this).getUsedLoginBtn(), info.optString("back_url")));
            }
        }
    }

    /**
     * What the site's pages call: window.app.setBadge(type, count) and
     * window.app.socialLogin(provider, requestJson).
     */
    public static class JsBridge {
        @JavascriptInterface
        public void setBadge(String type, int count) {
            Include_Tabbar.include_Tabbar.saveBadgecnt(type, count);
        }

        @JavascriptInterface
        public void socialLogin(String provider, String json) {
            // JavaScript interface methods run on a WebView thread rather than the main thread, so
            // the login is started on the UI thread. Malformed JSON is logged and starts nothing.
            mainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new SocailLoginClass(mainAct, new JSONObject(json)).execute(provider);
                    } catch (JSONException e) {
                        mainAct.dn.dnLog("e", e.getMessage());
                    }
                }
            });
        }
    }
}
