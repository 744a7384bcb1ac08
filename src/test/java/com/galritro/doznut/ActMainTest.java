/*
 * Robolectric tests that launch ActMain as the app does and check its tab bar, option menu, badges
 * and social sign-ins. One loopback HTTP server serves the icon files on the port of api_url. It
 * is shared by every test and stopped after the last one. Icon downloads and logins run as
 * AsyncTasks, so most tests call settle() after acting, which waits for queued work and then runs
 * its main-thread results. Preferences are written before start() so that the freshly created
 * screen reads them.
 */
package com.galritro.doznut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cocoa_studio.doznut.R;
import com.facebook.login.LoginManager;
import com.galritro.doznut.stub.ApiServer;
import com.kakao.sdk.user.UserApiClient;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts ActMain as the app does, with the API stand-in of stubs/ serving the icons.
 */
@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
    /**
     * The login request given to socialLogin. Its isMerge, back_url and used_login_btn values
     * reappear in the expected /oauth state.
     */
    private static final String REQUEST = "{\"isMerge\":\"Y\",\"back_url\":\"/my?a=1\",\"type_code\":\"1\",\"used_login_btn\":\"btn\"}";
    /**
     * A format string in which %s takes the provider and %% gives a literal %. For example,
     * String.format(STATE, "kakao") yields
     * &isMerge=Y&provider=kakao&used_login_btn=btn&back_url=%2Fmy%3Fa%3D1, which is "/my?a=1"
     * URL-encoded.
     */
    private static final String STATE = "&isMerge=Y&provider=%s&used_login_btn=btn&back_url=%%2Fmy%%3Fa%%3D1";
    // The icons' colours in stubs/api, in the layout JSON's order.
    private static final int[] COLOURS = {0xFF2196F3, 0xFFFF9800, 0xFF4CAF50, 0xFF9C27B0, 0xFF606060};

    private static HttpServer api;
    private ActMain act;
    private LinearLayout bar;
    private String site;

    @Before
    public void serveApi() throws Exception {
        // Only the first test binds the port. A second bind on the same port would fail.
        if (api == null) {
            api = ApiServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort());
        }
        site = RuntimeEnvironment.getApplication().getString(R.string.site_domain);
    }

    @AfterClass
    public static void stopApi() {
        api.stop(0);
    }

    private void launch() {
        // setup() runs onCreate through onResume, which loads the site and queues the icon
        // downloads.
        act = Robolectric.buildActivity(ActMain.class).setup().get();
        bar = act.findViewById(R.id.scroll_addView);
    }

    private void start() throws Exception {
        launch();
        settle();
    }

    // Waits for the AsyncTasks queued so far, then runs what they handed to the main thread.
    private static void settle() throws Exception {
        // SERIAL_EXECUTOR runs one task at a time in queue order, so this latch counts down only
        // after every serial task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test if the queued work takes more than ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper runs the onPostExecute calls that the finished tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RoundedImageView icon(int tab) {
        return bar.getChildAt(tab).findViewById(R.id.tab_round_icon);
    }

    /**
     * RoundedImageView wraps its bitmap in a RoundedDrawable, so the source bitmap is unwrapped
     * before the middle pixel is read as an ARGB int.
     */
    private static int centre(ImageView view) {
        android.graphics.Bitmap bitmap = view.getDrawable() instanceof RoundedDrawable
                ? ((RoundedDrawable) view.getDrawable()).getSourceBitmap() : ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private View menu() {
        return act.findViewById(R.id.tabbar_option_menu);
    }

    private View row(int i) {
        return ((LinearLayout) act.findViewById(R.id.tabbar_option_menu_linear)).getChildAt(i);
    }

    private String loaded() {
        // The shadow records the URL passed to loadUrl. Nothing is fetched.
        return shadowOf(ActMain.mainWb).getLastLoadedUrl();
    }

    private static void setPreference(String file, String key, String value) {
        new ClsPreferences().setPreferences(RuntimeEnvironment.getApplication(), file, key, value);
    }

    private ActMain.JsBridge bridge() {
        // Calling the registered "app" object directly stands in for a page calling window.app.
        // Here the call runs on the test thread.
        return (ActMain.JsBridge) shadowOf(ActMain.mainWb).getJavascriptInterface("app");
    }

    @Test
    public void appStartsWithFiveTabsAndTheSite() throws Exception {
        start();
        assertEquals(site, loaded());
        assertEquals(5, bar.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(COLOURS[i], centre(icon(i)));
        }
        System.out.println("ActMain loaded " + loaded() + "; the bar holds " + bar.getChildCount() + " tabs with their icons");
    }

    @Test
    public void barShowsTabsAsTheLayoutSays() throws Exception {
        start();
        // densityDpi / 160 converts dp to pixels. At 320 dpi, for example, 56 dp becomes 112 px.
        float dp = act.getResources().getDisplayMetrics().densityDpi / 160f;
        assertEquals(Math.round(56 * dp), act.findViewById(R.id.include_scroll).getLayoutParams().height);
        assertEquals(Math.round(28 * dp), icon(1).getLayoutParams().width);
        assertEquals(0xFFFFF3E0, ((ColorDrawable) bar.getChildAt(1).getBackground()).getColor());
        assertTrue(icon(0).isOval());
        assertFalse(icon(1).isOval());
    }

    @Test
    public void tabRules() throws Exception {
        start();
        // is_disable dims the tab by disable_tab_icon_alpha and leaves it unclickable.
        assertEquals(0.4f, icon(2).getAlpha(), 0.001f);
        assertFalse(icon(2).isEnabled());
        assertTrue(icon(3).isEnabled());
        // The badge tab caps its count at "99+" and hides the badge at 0.
        bridge().setBadge("alarm", 150);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("99+", ((TextView) bar.getChildAt(1).findViewById(R.id.badge_cnt)).getText().toString());
        bridge().setBadge("alarm", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getChildAt(1).findViewById(R.id.badge_view).getVisibility());
        // A layout with no items shows no tab and logs the error.
        bar.removeAllViews();
        // The log is cleared so that only errors from this empty layout count.
        ShadowLog.clear();
        // A layout with an empty items array. settle() still runs in case anything was queued.
        new Include_Tabbar(act, new JSONObject("{\"common\":{\"height\":56,\"option_menu_height\":48,\"option_menu_width\":160},\"items\":[]}")).view();
        settle();
        assertEquals(0, bar.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("doznut").stream().anyMatch(log -> log.type == Log.ERROR));
        // Without login in use, the "my" tab is dimmed and disabled.
        setPreference("setting", "use_login", "N");
        // A second start() builds a new ActMain that reads use_login N, and bar now points at its
        // tab bar.
        start();
        assertEquals(0.4f, icon(3).getAlpha(), 0.001f);
        assertFalse(icon(3).isEnabled());
    }

    @Test
    public void tappingMainTabLoadsItsUrl() throws Exception {
        setPreference("setting", "login_status", "Y");
        start();
        // Opening the menu first shows that tapping a main tab also closes it.
        icon(4).performClick();
        icon(0).performClick();
        assertEquals(View.GONE, menu().getVisibility());
        assertEquals("http://localhost:18089/", loaded());
        icon(3).performClick();
        assertEquals("http://localhost:18089/my?openAppAction=Y", loaded());
    }

    @Test
    public void optionMenuTabOpensAndClosesTheMenu() throws Exception {
        start();
        View overlay = act.findViewById(R.id.option_menu_click_another_space);
        icon(4).performClick();
        assertEquals(View.VISIBLE, menu().getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Settings", ((TextView) row(0).findViewById(R.id.option_text)).getText().toString());
        assertEquals("Exit", ((TextView) row(1).findViewById(R.id.option_text)).getText().toString());
        assertEquals(0xFFE53935, centre(row(1).findViewById(R.id.option_image)));
        icon(4).performClick();
        assertEquals(View.GONE, menu().getVisibility());
        // The menu is reopened so that the overlay tap has something to close.
        icon(4).performClick();
        overlay.performClick();
        assertEquals(View.GONE, menu().getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void settingRowOpensTheSettingsScreen() throws Exception {
        start();
        icon(4).performClick();
        row(0).performClick();
        assertEquals(View.GONE, menu().getVisibility());
        // The test SDK is 8.0 or later, so the menu opens ActSettingOreo.
        assertEquals(ActSettingOreo.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishRowFinishesActMain() throws Exception {
        start();
        icon(4).performClick();
        row(1).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void badgeCountSetBeforeTheBarShowsOnTheBadgeTab() throws Exception {
        // Holds the icon downloads back until the site has set the count.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        launch();
        bridge().setBadge("alarm", 7);
        // Releasing the latch lets the downloads run. The count set earlier must then show on the
        // badge tab only.
        hold.countDown();
        settle();
        assertEquals(View.VISIBLE, bar.getChildAt(1).findViewById(R.id.badge_view).getVisibility());
        assertEquals("7", ((TextView) bar.getChildAt(1).findViewById(R.id.badge_cnt)).getText().toString());
        assertEquals(View.GONE, bar.getChildAt(0).findViewById(R.id.badge_view).getVisibility());
    }

    @Test
    public void iconsArrivingLastFirstKeepTheirTabs() throws Exception {
        start();
        bar.removeAllViews();
        LinearLayout rows = act.findViewById(R.id.tabbar_option_menu_linear);
        rows.removeAllViews();
        // Four tabs whose icons arrive last first: option rows, then optionMenu, my, alarm, home.
        JSONObject layout = new JSONObject(new Scanner(act.getResources().openRawResource(R.raw.tabbar)).useDelimiter("\\A").next());
        // Drops the third item, leaving home, alarm, my and the option menu.
        layout.getJSONArray("items").remove(2);
        ArrayDeque<Runnable> downloads = new ArrayDeque<>();
        // Queued tasks are pushed onto a deque instead of being run. Popping then runs the most
        // recently queued download first.
        ShadowPausedAsyncTask.overrideExecutor(downloads::push);
        new Include_Tabbar(act, layout).view();
        while (!downloads.isEmpty()) {
            downloads.pop().run();
            // Each download's result is delivered before the next download runs, so the tabs are
            // added strictly in reverse order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The assertions expect the views in arrival order, with home at index 3 and alarm at
        // index 2. Each tab must still keep its own URL and badge type.
        assertEquals(4, bar.getChildCount());
        assertEquals(2, rows.getChildCount());
        icon(3).performClick();
        assertEquals("http://localhost:18089/", loaded());
        // The count for the option row's type must not land on the alarm tab.
        bridge().setBadge("optionMenuAppFinish", 3);
        bridge().setBadge("alarm", 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", ((TextView) bar.getChildAt(2).findViewById(R.id.badge_cnt)).getText().toString());
    }

    @Test
    public void changeModeReplacesATabIcon() throws Exception {
        start();
        // Change mode with position 0 replaces tab 0's icon with my.png, whose colour is
        // COLOURS[3].
        new ClsDn.NetworkImageBitmapReturn(Include_Tabbar.include_Tabbar, "change", 0).execute(new ClsDn(act).getApiUrl() + "my.png");
        settle();
        assertEquals(COLOURS[3], centre(icon(0)));
    }

    private Intent signIn(String provider) throws Exception {
        // The test thread is Robolectric's main thread, so runOnUiThread runs the login at once.
        // settle() then waits for its queued work.
        bridge().socialLogin(provider, REQUEST);
        settle();
        // Gives null when the provider started no screen.
        return shadowOf(act).getNextStartedActivity();
    }

    private void answer(Intent screen, String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        ((ResultReceiver) screen.getParcelableExtra("receiver")).send(Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String oauth(String code, String provider) {
        return site + "/oauth?code=" + code + String.format(STATE, provider);
    }

    @Test
    public void kakaoSignInThroughAccountAndThroughKakaoTalk() throws Exception {
        start();
        Intent screen = signIn("kakao");
        assertEquals(UserApiClient.ACTION_ACCOUNT_LOGIN, screen.getAction());
        answer(screen, "access_token", "k1");
        assertEquals(oauth("k1", "kakao"), loaded());

        // Makes a KakaoTalk login screen resolvable, so the second sign-in goes through
        // ACTION_TALK_LOGIN instead of the account screen used the first time.
        ResolveInfo talk = new ResolveInfo();
        talk.activityInfo = new ActivityInfo();
        talk.activityInfo.packageName = "com.kakao.talk";
        talk.activityInfo.name = "Login";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(UserApiClient.ACTION_TALK_LOGIN), talk);
        screen = signIn("kakao");
        assertEquals(UserApiClient.ACTION_TALK_LOGIN, screen.getAction());
        answer(screen, "access_token", "k2");
        assertEquals(oauth("k2", "kakao"), loaded());
    }

    @Test
    public void naverSignInEncodesTheToken() throws Exception {
        // The client ID stored in the "naver" preferences file must reach the sign-in screen as an
        // extra.
        setPreference("naver", "client_id", "nid");
        start();
        Intent screen = signIn("naver");
        assertEquals("nid", screen.getStringExtra("client_id"));
        answer(screen, "access_token", "a+b/c");
        // URL encoding turns + into %2B and / into %2F.
        assertEquals(oauth("a%2Bb%2Fc", "naver"), loaded());
    }

    private IntentForResult signInForResult(String provider) throws Exception {
        bridge().socialLogin(provider, REQUEST);
        settle();
        return shadowOf(act).getNextStartedActivityForResult();
    }

    @Test
    public void facebookSignIn() throws Exception {
        start();
        IntentForResult screen = signInForResult("facebook");
        // The result goes back under the request code recorded for this intent, so ActMain hands
        // it to the callback manager.
        shadowOf(act).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb1"));
        assertEquals(oauth("fb1", "facebook"), loaded());
    }

    @Test
    public void googleSignInThroughRequestCode999() throws Exception {
        setPreference("google", "client_id", "gid");
        start();
        IntentForResult screen = signInForResult("google");
        // 999 is the code that ActMain's onActivityResult checks for Google.
        assertEquals(999, screen.requestCode);
        assertEquals("gid", screen.intent.getStringExtra("server_client_id"));
        shadowOf(act).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("server_auth_code", "g1"));
        assertEquals(oauth("g1", "google"), loaded());
    }

    @Test
    public void failedSignInsLoadNothing() throws Exception {
        start();
        // The "line" provider starts no screen.
        assertNull(signIn("line"));
        answer(signIn("kakao"), "error", "denied");
        // An error reply shows the error text in a toast with the "[Error AccL]" prefix.
        assertEquals("[Error AccL]denied", ShadowToast.getTextOfLatestToast());
        IntentForResult facebook = signInForResult("facebook");
        assertEquals(LoginManager.REQUEST_CODE, facebook.requestCode);
        shadowOf(act).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        shadowOf(act).receiveResult(signInForResult("google").intent, Activity.RESULT_CANCELED, null);
        // After every failure, the last loaded URL is still the site from launch.
        assertEquals(site, loaded());
    }
}
