/*
 * Drives the in-app browser under Robolectric in four tests. The first opens the browser from the
 * home help list and calls the page's JavaScript bridge by reflection. It checks that the auth
 * token is handed out only while the page loading is on the backend's host, and that other schemes
 * and downloads leave the browser as VIEW intents. The other three open the browser with reward
 * hints and wait until it records an event in the MMKV store "browser_events_store". They then
 * feed a file back into MainActivity as an ACTION_VIEW intent and check whether coins are
 * credited, refused, or a login is asked for.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.BrowserActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.gartaria.app.util.DeviceIdUtil;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app browser opened from a home help item, its JS bridge, links and downloads it hands on;
 * a file downloaded through a recorded browser event and imported in time earns the stand-in's reward.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Application context used for the intents, the cache directory and the device-id and version
     * checks.
     */
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * The plain activity that openForBonus starts the browser from; replaced on each call so its
     * shadow can hand over the browser's intent.
     */
    private Activity page;

    /**
     * Looks up a public method by name on the object the WebView registered as "KrgfAppBridge" and
     * returns its result cast to String. It picks the no-argument method when no args are given
     * and the one taking a single String otherwise, so only zero or one String argument is
     * supported; a void method yields null.
     */
    private static String bridge(WebView web, String method, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("KrgfAppBridge");
        Method m = args.length == 0 ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        // Needed because invoking a public method still fails with IllegalAccessException when the
        // declaring class itself is not public.
        m.setAccessible(true);
        return (String) m.invoke(bridge, args);
    }

    /**
     * A missing "events" key reads as an empty array, so the count starts at zero.
     */
    private static JSONArray storedEvents() throws Exception {
        return new JSONArray(MMKV.mmkvWithID("browser_events_store").getString("events", "[]"));
    }

    /** Opens the browser as a resource page does, with one bonus file of that size, and waits for its event. */
    private BrowserActivity openForBonus(String fileName, long size) throws Exception {
        // Counted before opening, so the wait below passes only once this call has added an event.
        int before = storedEvents().length();
        // One file name and one size label, index-aligned with the one-element sizes array passed
        // below.
        ArrayList<String> names = new ArrayList<>(List.of(fileName));
        ArrayList<String> labels = new ArrayList<>(List.of(size + " B"));
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from the plain activity, so the browser is not launched yet; the intent is
        // caught by that activity's shadow.
        BrowserActivity.openWithRewardHints(page, "https://pan.quark.cn/s/" + fileName, names, new long[] {size}, labels, 12, "nova_wallpaper");
        // getNextStartedActivity removes the intent from the shadow's queue; building
        // BrowserActivity from it runs the real screen with those extras.
        Intent intent = shadowOf(page).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Fails the test unless a new event is stored within 5 seconds; a read error counts as not
        // yet.
        assertTrue(Ui.waitFor(() -> {
            try {
                return storedEvents().length() > before;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        return browser;
    }

    /** The downloaded file opened with the running app ("open with"), as MainActivity receives it. */
    private void importFile(ActivityController<MainActivity> main, String name, int size) throws Exception {
        // A fresh directory per call gives each import its own file path, even when a test imports
        // the same name twice.
        File dir = new File(context.getCacheDir(), "dl" + System.nanoTime());
        dir.mkdirs();
        File f = new File(dir, name);
        // The content is all zero bytes; the tests vary only the file name and its length.
        Files.write(f.toPath(), new byte[size]);
        // newIntent delivers the intent to the already running MainActivity, the way an "open
        // with" hand-off reaches an app that is open.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)).setClass(context, MainActivity.class));
    }

    /**
     * Runs create, start and resume, so the returned controller holds a visible MainActivity ready
     * for newIntent.
     */
    private ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
    }

    @Test
    public void guideOpensFromHomeAndOnlyTheBackendsPageGetsTheToken() throws Exception {
        StubStore.reset();
        Accounts.login("browse");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        RecyclerView help = main.findViewById(R.id.homeHelpList);
        // The help list fills asynchronously; this waits up to 10 s for at least four items.
        assertTrue(Ui.waitFor(() -> help.getAdapter().getItemCount() >= 4, 10000));
        // A RecyclerView has no child views until it is measured and laid out, so it is laid out
        // 1080 px wide with unbounded height before its rows are searched.
        help.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        help.layout(0, 0, 1080, help.getMeasuredHeight());
        // Ui.find can return a view nested inside a row; the loop climbs parents until it reaches
        // the list's direct child, the row that takes the click.
        View row = Ui.find(help, "使用说明");
        while (row.getParent() != help) row = (View) row.getParent();
        row.performClick();
        // Consumes the intent, so later getNextStartedActivity calls on this shadow see only
        // intents started after it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, opened).setup().get();
        WebView web = browser.findViewById(R.id.browserWebView);
        assertEquals("https://app-server.example/guide", shadowOf(web).getLastLoadedUrl());
        // the visit is reported to the backend
        assertTrue(Ui.waitFor(() -> StubStore.get("browserEvents").contains("\"domain\":\"app-server.example\""), 5000));

        // the page starts loading (the WebView reports it to the client)
        web.getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // With the backend's URL reported as started, the bridge must return the token
        // AccountManager holds; the next line rules out both being empty strings.
        assertEquals(AccountManager.getToken(), bridge(web, "getAuthToken"));
        assertFalse(bridge(web, "getAuthToken").isEmpty());
        assertEquals("https://app-server.example/api", bridge(web, "getApiBaseUrl"));
        assertEquals(DeviceIdUtil.getDeviceId(context), bridge(web, "getDeviceId"));
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, bridge(web, "getAppVersion"));
        bridge(web, "showToast", "已读取账号");
        assertTrue(Ui.waitFor(() -> Ui.shows(browser, "已读取账号"), 2000));
        bridge(web, "requestLogin");
        Ui.settle(100);
        // requestLogin from the page must start AccountActivity from the browser itself.
        assertEquals(AccountActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        // a page on another host gets no token
        web.getWebViewClient().onPageStarted(web, "https://other.example/page", null);
        // Once a page on another host has started, the same call returns an empty string, so the
        // token depends on the page now loading, not on the first one.
        assertEquals("", bridge(web, "getAuthToken"));
        // http links stay inside; other schemes and downloads go to another app
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/next"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business"));
        Intent scheme = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals("weixin://dl/business", scheme.getDataString());
        // A download reported with content length 1000 must not stay in the browser; its URL goes
        // out unchanged as a VIEW intent.
        shadowOf(web).getDownloadListener().onDownloadStart("https://app-server.example/files/pack.zip", "", "", "application/zip", 1000);
        Intent download = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://app-server.example/files/pack.zip", download.getDataString());
    }

    @Test
    public void fileDownloadedThroughTheBrowserAndImportedInTimeEarnsTheReward() throws Exception {
        // login appends a random suffix to the name, so this user has an entry of its own in the
        // store.
        UserProfile user = Accounts.login("reward");
        openForBonus("sky_pack.zip", 2000);
        // the download (handed to another app) comes back through "open with"; 5% smaller than announced
        ActivityController<MainActivity> main = startMain();
        // 1900 of the announced 2000 bytes is 5 percent short and must still match; 1500 in the
        // next test (25 percent short) must not.
        importFile(main, "sky_pack.zip", 1900);
        // The credit is checked first in the store, then in the message shown and the profile the
        // app keeps.
        assertTrue(Ui.waitFor(() -> {
            try {
                return Accounts.coins(user.username) == 10;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        assertTrue(Ui.waitFor(() -> Ui.shows(main.get(), "导入成功，奖励 10 金币"), 2000));
        assertEquals(10, AccountManager.getProfile().coins);
        // A credited import removes its event, so the same download cannot be rewarded twice.
        assertEquals(0, storedEvents().length());
    }

    @Test
    public void importOutsideTheSizeBoundsOrTheTimeWindowEarnsNothing() throws Exception {
        UserProfile user = Accounts.login("late");
        openForBonus("sea_pack.zip", 2000);
        // 25% smaller than announced: not the file
        ActivityController<MainActivity> main = startMain();
        importFile(main, "sea_pack.zip", 1500);
        assertTrue(Ui.waitFor(() -> Ui.shows(main.get(), "文件信息不匹配，无法奖励"), 2000));
        // The mismatch leaves the event stored, so the later import below still finds it.
        assertEquals(1, storedEvents().length());

        // 31 minutes later the 30-minute window has passed: the right file earns nothing either
        JSONArray events = storedEvents();
        JSONObject event = events.getJSONObject(0);
        // Moves both timestamp and expiresAt back 31 × 60,000 = 1,860,000 ms and writes the list
        // back where the app reads it, so the event now looks expired.
        event.put("timestamp", event.getLong("timestamp") - 31 * 60_000L).put("expiresAt", event.getLong("expiresAt") - 31 * 60_000L);
        MMKV.mmkvWithID("browser_events_store").putString("events", events.toString());
        importFile(main, "sea_pack.zip", 2000);
        // No message is awaited in this case, so the test waits 1.5 s before checking that nothing
        // was credited.
        Ui.settle(1500);
        assertEquals(0, Accounts.coins(user.username));
        // The expired event is removed even though no reward was given.
        assertEquals(0, storedEvents().length());
    }

    @Test
    public void importWhileLoggedOutAsksToLogInAndCreditsNobody() throws Exception {
        // Clears the saved session, so no user is logged in when the import runs.
        AccountManager.clear();
        openForBonus("moon_pack.zip", 2000);
        ActivityController<MainActivity> main = startMain();
        importFile(main, "moon_pack.zip", 2000);
        assertTrue(Ui.waitFor(() -> Ui.shows(main.get(), "请先登录后再试"), 5000));
        // No coin record names the file, so no account was credited; the stored event is still
        // removed.
        assertFalse(StubStore.get("coinRecords").contains("moon_pack.zip"));
        assertEquals(0, storedEvents().length());
    }
}
