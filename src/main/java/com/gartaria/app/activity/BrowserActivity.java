/*
 * Shows a web page in an in-app WebView, started through open or openWithRewardHints, which pack
 * the URL and optional reward hints (expected files, topic id, source) into intent extras.
 * onCreate sets up the WebView and rebuilds the hints into a list. It then reports the page's
 * domain to the backend through recordBrowserEvent and loads the URL. Links with a scheme not
 * starting with "http", and all downloads, are handed to other apps through ACTION_VIEW. A
 * JavaScript bridge gives the page the token and device id only when currentPageUrl, updated in
 * onPageStarted, has the same scheme, host and port as the service base URL.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.browser.BrowserEventManager;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.DeviceIdUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends AppCompatActivity {

    /**
     * Keys shared by openWithRewardHints, which writes them, and onCreate, which reads them. The
     * names, sizes and labels are parallel lists matched by index.
     */
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_EXPECTED_FILE_NAMES = "extra_expected_file_names";
    private static final String EXTRA_EXPECTED_FILE_SIZES = "extra_expected_file_sizes";
    private static final String EXTRA_EXPECTED_FILE_LABELS = "extra_expected_file_labels";
    private static final String EXTRA_REWARD_TOPIC_ID = "extra_reward_topic_id";
    private static final String EXTRA_REWARD_SOURCE = "extra_reward_source";

    private WebView webView;
    private View progressBar;
    /**
     * Written on the UI thread in onPageStarted and read by AppBridge methods, which WebView calls
     * on its own background thread, hence volatile.
     */
    private volatile String currentPageUrl;

    /**
     * Filled once in onCreate, only with entries whose file name is non-empty.
     */
    private final List<RewardFileHint> expectedRewardFiles = new ArrayList<>();
    /**
     * Stays -1 when no topic was given, and only values above 0 are ever sent in the intent or the
     * request.
     */
    private int rewardTopicId = -1;
    private String rewardSource;

    /**
     * Passes no hints, topic -1 and a null source, so only the URL extra is added.
     */
    public static void open(Context context, String url) {
        openWithRewardHints(context, url, null, null, null, -1, null);
    }

    public static void openWithRewardHints(
        Context context,
        String url,
        ArrayList<String> expectedFileNames,
        long[] expectedFileSizes,
        ArrayList<String> expectedFileLabels,
        int rewardTopicId,
        String rewardSource
    ) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Sizes and labels are stored only when at least one name exists, since onCreate reads
        // them by the names' index.
        if (expectedFileNames != null && !expectedFileNames.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_EXPECTED_FILE_NAMES, expectedFileNames);
            if (expectedFileSizes != null) {
                intent.putExtra(EXTRA_EXPECTED_FILE_SIZES, expectedFileSizes);
            }
            if (expectedFileLabels != null) {
                intent.putStringArrayListExtra(EXTRA_EXPECTED_FILE_LABELS, expectedFileLabels);
            }
        }
        // Non-positive topics and empty sources are left out, so onCreate falls back to -1 and
        // null.
        if (rewardTopicId > 0) {
            intent.putExtra(EXTRA_REWARD_TOPIC_ID, rewardTopicId);
        }
        if (!TextUtils.isEmpty(rewardSource)) {
            intent.putExtra(EXTRA_REWARD_SOURCE, rewardSource);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(v -> finish());
        webView = findViewById(R.id.browserWebView);
        progressBar = findViewById(R.id.progressBar);
        WebSettings settings = webView.getSettings();
        // The bridge registered below can only be called from script with JavaScript enabled.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Page script reaches the AppBridge methods through the global name KrgfAppBridge.
        webView.addJavascriptInterface(new AppBridge(), "KrgfAppBridge");
        webView.setWebViewClient(new WebViewClient() {
            // Both overloads route through handleUrl, so the string and request callbacks decide
            // the same way.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(view, request.getUrl().toString());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Tracks each navigation inside the WebView, so bridge checks follow the page
                // being shown rather than only the starting URL.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hidden at 100 and shown below it, and setProgress is called only when the view
                // really is a ProgressBar, since the field is typed View.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                if (progressBar instanceof ProgressBar) {
                    ((ProgressBar) progressBar).setProgress(newProgress);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView saves nothing itself: the URL goes to whichever app handles
                // ACTION_VIEW. A failed start shows the download-failed tip.
                if (TextUtils.isEmpty(url)) {
                    PopTip.show(getString(R.string.browser_download_failed));
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    PopTip.show(getString(R.string.browser_download_external));
                } catch (Exception e) {
                    PopTip.show(getString(R.string.browser_download_failed));
                }
            }
        });
        ArrayList<String> expectedFileNames = getIntent().getStringArrayListExtra(EXTRA_EXPECTED_FILE_NAMES);
        long[] expectedFileSizes = getIntent().getLongArrayExtra(EXTRA_EXPECTED_FILE_SIZES);
        ArrayList<String> expectedFileLabels = getIntent().getStringArrayListExtra(EXTRA_EXPECTED_FILE_LABELS);
        if (expectedFileNames != null) {
            for (int index = 0; index < expectedFileNames.size(); index++) {
                String fileName = expectedFileNames.get(index);
                if (TextUtils.isEmpty(fileName)) {
                    continue;
                }
                // For example, names [a.zip, "", b.apk] with sizes [100] and no labels give
                // (a.zip, "", 100) and (b.apk, "", -1). The blank name is skipped but still
                // consumes index 1, so b.apk reads index 2, which is out of range.
                long sizeBytes = expectedFileSizes != null && index < expectedFileSizes.length
                    ? expectedFileSizes[index]
                    : -1L;
                String label = expectedFileLabels != null && index < expectedFileLabels.size()
                    ? expectedFileLabels.get(index)
                    : "";
                expectedRewardFiles.add(new RewardFileHint(fileName, label, sizeBytes));
            }
        }
        rewardTopicId = getIntent().getIntExtra(EXTRA_REWARD_TOPIC_ID, -1);
        rewardSource = getIntent().getStringExtra(EXTRA_REWARD_SOURCE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // finish does not stop onCreate, so the return keeps a null URL from being reported or
        // loaded.
        if (url == null) {
            PopTip.show("链接无效");
            finish();
            return;
        }
        toolbar.setTitle(url);
        // The report is posted asynchronously before loading starts, and its outcome never affects
        // the page.
        recordBrowserEvent(url);
        webView.loadUrl(url);
    }

    /**
     * Returns false for any scheme beginning with "http", so the WebView loads it itself. Any
     * other scheme starts an external app and returns true, so the WebView never navigates there.
     * That includes failures, which only show a tip.
     */
    private boolean handleUrl(WebView view, String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            return true;
        } catch (Exception e) {
            PopTip.show("无法打开链接");
            return true;
        }
    }

    private void recordBrowserEvent(String url) {
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();
        // URLs with no host, such as about:blank, produce no event at all.
        if (domain == null) {
            return;
        }
        // Stays null unless at least one hint serializes, so the expectedFiles parameter is
        // omitted rather than sent as an empty array.
        JSONArray expectedFiles = null;
        if (!expectedRewardFiles.isEmpty()) {
            JSONArray array = new JSONArray();
            for (RewardFileHint item : expectedRewardFiles) {
                if (TextUtils.isEmpty(item.fileName)) {
                    continue;
                }
                try {
                    JSONObject object = new JSONObject();
                    object.put("fileName", item.fileName);
                    // The -1 unknown size and empty labels are left out, giving for example
                    // {"fileName":"a.zip","sizeBytes":100}.
                    if (item.sizeBytes > 0) {
                        object.put("sizeBytes", item.sizeBytes);
                    }
                    if (!TextUtils.isEmpty(item.sizeLabel)) {
                        object.put("sizeLabel", item.sizeLabel);
                    }
                    array.put(object);
                } catch (JSONException ignored) {
                }
            }
            if (array.length() != 0) {
                expectedFiles = array;
            }
        }
        BaseHttpRequest request = ApiClient.post(this, "/browser/events", AccountManager.isLoggedIn())
            .addParameter("deviceId", DeviceIdUtil.getDeviceId(this))
            .addParameter("domain", domain);
        // Uses the same positivity and emptiness rules as openWithRewardHints.
        if (rewardTopicId > 0) {
            request.addParameter("topicId", String.valueOf(rewardTopicId));
        }
        if (!TextUtils.isEmpty(rewardSource)) {
            request.addParameter("source", rewardSource);
        }
        if (expectedFiles != null) {
            request.addParameter("expectedFiles", expectedFiles.toString());
        }
        // expectedFiles is assigned twice, so it is not effectively final; this copy lets the
        // anonymous listener capture it.
        JSONArray filesPayload = expectedFiles;
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap jsonMap, Exception e) {
                // Transport errors, empty bodies and unsuccessful replies are dropped silently,
                // and nothing is recorded locally.
                if (e != null || jsonMap == null || !jsonMap.getBoolean("success")) {
                    return;
                }
                JsonMap data = jsonMap.getJsonMap("data");
                if (data != null) {
                    long eventId = data.getLong("eventId");
                    JsonMap reward = data.getJsonMap("reward");
                    // A missing reward object and any non-positive window both become -1. For
                    // example, 0 gives -1 and 30 stays 30.
                    int windowMinutes = reward != null ? reward.getInt("timeWindowMinutes") : -1;
                    if (windowMinutes <= 0) {
                        windowMinutes = -1;
                    }
                    BrowserEventManager.recordEvent(eventId, domain, filesPayload, rewardTopicId, rewardSource, windowMinutes);
                }
            }
        });
    }

    private boolean isServicePage(String pageUrl) {
        String baseUrl = BaseOkHttpX.serviceUrl;
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(baseUrl);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
            && page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
            && page.getPort() == base.getPort();
    }

    /**
     * Returns "" when there is no package manager, no info, an empty versionName or a
     * NameNotFoundException, so callers never see null.
     */
    private String resolveAppVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            if (packageManager == null) {
                return "";
            }
            PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
            return info != null && !TextUtils.isEmpty(info.versionName) ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * The methods run on the WebView's bridge thread, so anything touching UI is posted with
     * runOnUiThread.
     */
    private final class AppBridge {
        @JavascriptInterface
        public String getAuthToken() {
            // Non-service pages get an empty string instead of the token; a missing token also
            // becomes "".
            if (!isServicePage(currentPageUrl)) {
                return "";
            }
            String token = AccountManager.getToken();
            return token == null ? "" : token;
        }

        @JavascriptInterface
        public String getApiBaseUrl() {
            String baseUrl = BaseOkHttpX.serviceUrl;
            // Returns "" rather than null while no service URL is set.
            return baseUrl == null ? "" : baseUrl;
        }

        @JavascriptInterface
        public String getDeviceId() {
            if (!isServicePage(currentPageUrl)) {
                return "";
            }
            return DeviceIdUtil.getDeviceId(BrowserActivity.this);
        }

        @JavascriptInterface
        public String getAppVersion() {
            return resolveAppVersion();
        }

        @JavascriptInterface
        public void requestLogin() {
            // Shows the tip and opens AccountActivity on top, leaving this browser in the back
            // stack.
            runOnUiThread(() -> {
                PopTip.show(getString(R.string.tools_login_required));
                startActivity(new Intent(BrowserActivity.this, AccountActivity.class));
            });
        }

        @JavascriptInterface
        public void showToast(String message) {
            // Null or empty messages are ignored without posting to the UI thread.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            runOnUiThread(() -> PopTip.show(message));
        }
    }

    /**
     * sizeBytes -1 means unknown, and a null label is stored as "" so later isEmpty checks treat
     * it as absent.
     */
    private static final class RewardFileHint {
        final String fileName;

        final String sizeLabel;

        final long sizeBytes;

        RewardFileHint(String fileName, String sizeLabel, long sizeBytes) {
            this.fileName = fileName;
            this.sizeLabel = sizeLabel == null ? "" : sizeLabel;
            this.sizeBytes = sizeBytes;
        }
    }
}
