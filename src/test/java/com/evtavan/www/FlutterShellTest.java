/*
 * Robolectric tests that drive the Flutter shell through its real entry points: MainActivity's
 * engine, Dart-style calls pushed into the plugin channel, the shop web page and the link
 * activity. Each test opens activities through start, which records them so that destroyActivities
 * can tear down whatever a test left alive. The dart helper plays the Dart caller, and each Answer
 * collects every reply so that a test can compare both the kind of reply and its content.
 */
package com.evtavan.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.NotificationPlugin;
import io.flutter.plugins.PluginManager;
import io.flutter.plugins.ZZCFlutterEngine;

/** The Flutter shell's screens and plugins on their host's stand-in, under their own application class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FlutterShellTest {

    /** What a Dart caller gets back. */
    private static final class Answer implements MethodChannel.Result {
        /**
         * Replies are kept in arrival order, with errors and notImplemented recorded as strings,
         * so a single list comparison checks the reply kind as well as its content.
         */
        final List<Object> replies = new ArrayList<>();

        @Override
        public void success(Object result) {
            replies.add(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replies.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            replies.add("notImplemented");
        }
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller;
    }

    /** AppCompat keeps live activities in a static list, which a later test's night-mode change would recreate. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            // Skips activities that a test already destroyed itself, as the first test does with
            // the shop, so no controller is driven through destroy a second time.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
    }

    private MainActivity flutterMain() {
        return start(MainActivity.class, null).get();
    }

    /** A call as the Dart side makes it on the engine's channel. */
    private static Answer dart(MainActivity host, String plugin, String method, JSONObject params) throws Exception {
        Answer answer = new Answer();
        // callbackId is "cb-" plus the method name, for example cb-openURL; params is left out
        // when null, so a call without params can be tested, and androidOpenScheme and openURL
        // then answer state 101.
        JSONObject args = new JSONObject().put("plugin", plugin).put("callbackId", "cb-" + method);
        if (params != null) args.put("params", params);
        // invokeFromDart hands the call to the handler that ZZCFlutterEngine installed, as a Dart
        // call would; idling the main looper then runs any work the plugin posted, so every reply
        // is in place when the helper returns.
        host.getPluginManager().methodChannel.invokeFromDart(method, args.toString(), answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    @Test
    public void mainActivityStartsWithItsEngineAndTheApplicationKeepsActivitiesInOrder() {
        MyApplication app = ApplicationProvider.getApplicationContext();
        MainActivity main = flutterMain();
        PluginManager manager = main.getPluginManager();
        assertNotNull(manager);
        // The engine reached through the manager's binding names this activity as its host, which
        // shows that MainActivity built a ZZCFlutterEngine with itself as the host.
        assertSame(main, ((ZZCFlutterEngine) manager.flutterPluginBinding.getFlutterEngine()).getHost());
        assertSame(main, app.mainFlutterActivity);

        ActivityController<YouzanActivity> shop = start(YouzanActivity.class, null);
        // The application lists live activities in start order and drops each one when it is
        // destroyed.
        assertEquals(Arrays.asList(main, shop.get()), app.getActivities());
        shop.pause().stop().destroy();
        assertEquals(Arrays.asList((Activity) main), app.getActivities());
    }

    @Test
    public void dartCallsReachTheirPluginAndAnswerThroughTheCallback() throws Exception {
        MainActivity main = flutterMain();
        Answer open = dart(main, "FromFlutter", "androidOpenScheme", new JSONObject().put("url", "weixin://dl/scan"));
        // State "0" with an empty message is the success reply; the plugin has also started an
        // ACTION_VIEW intent for the given URL.
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", open.replies.get(0));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/scan", view.getDataString());
        // After the call, the manager holds an initialized FromFlutter plugin.
        assertNotNull(main.getPluginManager().getInitializedPlugin("FromFlutter"));

        assertEquals("{\"state\":\"101\",\"message\":\"传入的参数有误\"}", dart(main, "FromFlutter", "androidOpenScheme", null).replies.get(0));
        // An unknown method on a known plugin and an unknown plugin both fall through to
        // result.notImplemented in ZZCFlutterEngine.
        assertEquals("notImplemented", dart(main, "FromFlutter", "noSuchMethod", new JSONObject()).replies.get(0));
        assertEquals("notImplemented", dart(main, "NoSuchPlugin", "androidOpenScheme", new JSONObject()).replies.get(0));
    }

    @Test
    public void notificationsReachDartOnlyForRegisteredNames() throws Exception {
        MainActivity main = flutterMain();
        dart(main, "Notification", "addListener", new JSONObject().put("notification", "payDone"));
        NotificationPlugin plugin = (NotificationPlugin) main.getPluginManager().getInitializedPlugin("Notification");
        Answer registered = new Answer();
        // Only notification names registered through addListener are forwarded: payDone reaches
        // the channel, while loggedOut produces no reply at all.
        plugin.onNative2Flutter("payDone", new JSONObject().put("order", 7), registered);
        Answer other = new Answer();
        plugin.onNative2Flutter("loggedOut", null, other);
        // the stand-in has no Dart side, so a forwarded notification is answered notImplemented
        assertEquals(Arrays.asList((Object) "notImplemented"), registered.replies);
        assertTrue(other.replies.isEmpty());
        // addListener without a notification name is refused with state 101.
        assertEquals("{\"state\":\"101\",\"message\":\"传入的参数有误\"}",
                dart(main, "Notification", "addListener", new JSONObject()).replies.get(0));
    }

    @Test
    public void webViewPluginOpensInjectsIntoAndClosesTheShopPage() throws Exception {
        MainActivity main = flutterMain();
        assertEquals("{\"state\":\"101\",\"message\":\"传入的参数有误\"}", dart(main, "YZWebView", "openURL", null).replies.get(0));
        // openURL starts YouzanActivity instead of loading the page in place; Robolectric records
        // the intent without launching it, so the test builds the activity from that intent.
        dart(main, "YZWebView", "openURL", new JSONObject().put("url", "https://mall.example/shop"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(YouzanActivity.class.getName(), open.getComponent().getClassName());
        YouzanActivity shop = start(YouzanActivity.class, open).get();
        WebView web = shopWebView(shop);
        assertEquals("https://mall.example/shop", shadowOf(web).getLastLoadedUrl());

        dart(main, "YZWebView", "injectJS", new JSONObject().put("js", "document.title='x'"));
        // injectJS reaches the shop page opened above and runs the script by loading it as a
        // javascript: URL.
        assertEquals("javascript:document.title='x'", shadowOf(web).getLastLoadedUrl());
        // logoutYZ needs no params and still answers with the success reply.
        assertEquals("{\"state\":\"0\",\"message\":\"\"}", dart(main, "YZWebView", "logoutYZ", null).replies.get(0));
        dart(main, "YZWebView", "closeYZ", null);
        // closeYZ finishes the shop activity.
        assertTrue(shop.isFinishing());
    }

    @Test
    public void shopPageGoesBackInThePageBeforeClosing() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), YouzanActivity.class)
                .putExtra(YouzanFragment.EXTRA_URL, "https://mall.example/shop");
        YouzanActivity shop = start(YouzanActivity.class, intent).get();
        WebView web = shopWebView(shop);
        assertEquals("https://mall.example/shop", shadowOf(web).getLastLoadedUrl());
        // the page opens a link: the web view's history (which a real page load records) has two entries
        shadowOf(web).pushEntryToHistory("https://mall.example/shop");
        shadowOf(web).pushEntryToHistory("https://mall.example/item/1");
        // With an earlier page in the history, the back press navigates the web view back once
        // instead of finishing the activity.
        shop.onBackPressed();
        assertFalse(shop.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After that one goBack no earlier entry is left, so the second press closes the activity.
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void linkActivityRelaunchesTheAppUnlessTheFlutterMainIsRunning() {
        Activity link = start(LinkActivity.class, null).get();
        Intent launch = shadowOf(ApplicationProvider.<MyApplication>getApplicationContext()).getNextStartedActivity();
        assertNotNull(launch);
        // With no Flutter main activity running, LinkActivity starts a launch intent from the
        // application and finishes.
        assertTrue(link.isFinishing());

        flutterMain();
        start(LinkActivity.class, null);
        // getNextStartedActivity already consumed the first launch above, so null here means the
        // second LinkActivity, started while MainActivity runs, launched nothing.
        assertNull(shadowOf(ApplicationProvider.<MyApplication>getApplicationContext()).getNextStartedActivity());
    }

    private static WebView shopWebView(YouzanActivity shop) {
        // The fragment's content sits somewhere below R.id.placeholder, so the web view is found
        // by searching that subtree.
        return findWebView(shop.findViewById(R.id.placeholder));
    }

    /**
     * Depth-first: returns the view itself if it is a WebView, otherwise the first match among the
     * children in index order, or null if there is none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
