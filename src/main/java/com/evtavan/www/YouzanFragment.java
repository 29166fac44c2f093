package com.evtavan.www;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evtavan.www.util.AppUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youzan.androidsdkx5.YouzanBrowser;

/**
 * 有赞商城页：整个 fragment 是一个 YouzanBrowser。起始地址是参数里的 EXTRA_URL（YouzanActivity 把自己的
 * intent extras 原样作为参数），网页标题显示到 YouzanActivity 的标题栏。
 */
public class YouzanFragment extends Fragment {

    public static final String EXTRA_URL = "url";

    private YouzanBrowser browser;
    /** 视图创建前收到的地址，创建后代替参数里的起始地址 */
    private String pendingUrl;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        browser = new YouzanBrowser(requireContext());
        // 页内链接在本页打开
        browser.setWebViewClient(new WebViewClient());
        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (getActivity() instanceof YouzanActivity) {
                    ((YouzanActivity) getActivity()).setTitleText(title);
                }
            }
        });

        String url = pendingUrl;
        if (url == null && getArguments() != null) {
            url = getArguments().getString(EXTRA_URL);
        }
        pendingUrl = null;
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
        return browser;
    }

    public void loadUrl(String url) {
        if (browser == null) {
            // 还没有页面时，脚本无处执行
            if (!url.startsWith("javascript:")) {
                pendingUrl = url;
            }
            return;
        }
        if (!url.startsWith("javascript:")) {
            AppUtils.applyCookie(url);
        }
        browser.loadUrl(url);
    }

    /**
     * 网页能后退时后退并返回 true；否则返回 false，由页面自己关闭。
     */
    public boolean onBackPressed() {
        if (browser != null && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        browser.destroy();
        browser = null;
    }
}
