/*
 * Shows a login page in an embedded browser, appending the caller's ref extra to the login URL,
 * and copies page titles into the toolbar. When a navigation on the login site's scheme and host
 * carries both cookieKey and cookieValue, the pair is stored through AppUtils, RESULT_OK is set
 * and the activity finishes.
 */
package com.evtavan.www;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evtavan.www.util.AppUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youzan.androidsdkx5.YouzanBrowser;

public class LCLoginActivity extends AppCompatActivity {

    private static final String LOGIN_URL = "https://mall.example/login?ref=";

    private Toolbar toolbar;
    private YouzanBrowser browser;
    private TextView titleView;

    private void initViews(){
        browser = findViewById(R.id.lg_view);
        toolbar = findViewById(R.id.lg_common_toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.lg_nav_title);
        titleView.setText("萌趣");
    }

    private void initWebClients(){
        browser.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Reads the title from the browser itself, not from the callback argument s.
                titleView.setText(browser.getTitle());
            }
        });

        browser.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url); // 获取 uri 实例
                // A missing parameter gives null, so a URL lacking either one falls through to the
                // default handling below.
                String key = uri.getQueryParameter("cookieKey");
                String keyValue =  uri.getQueryParameter("cookieValue");

                //保存cookie key & value
                if(key != null && keyValue != null && isLoginOrigin(uri)) {
                    AppUtils.saveCookie(key, keyValue);

                    // This intent is only passed back as result data. No activity is started here.
                    Intent intent = new Intent(LCLoginActivity.this, YouzanActivity.class);
                    //Activity回传码
                    setResult(RESULT_OK, intent);
                    finish();
                    // Returning false lets the WebView keep loading the URL while the activity
                    // finishes.
                    return false;
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    /**
     * Path, query and port are ignored. A URL without a scheme or host does not match, because
     * equalsIgnoreCase(null) is false.
     */
    private static boolean isLoginOrigin(Uri uri) {
        Uri login = Uri.parse(LOGIN_URL);
        return login.getScheme().equalsIgnoreCase(uri.getScheme())
                && login.getHost().equalsIgnoreCase(uri.getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lclogin);
        // Must follow setContentView so findViewById finds the views, and must come before
        // initWebClients, whose callbacks use browser and titleView.
        initViews();
        initWebClients();

        Intent intent = getIntent();
        String ref = intent.getStringExtra("ref");

        // A missing ref extra is concatenated as the text null.
        browser.loadUrl(LOGIN_URL + ref);
        browser.needLoading(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
