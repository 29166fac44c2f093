/*
 * Stand-in for the Youzan shop SDK's com.youzan.androidsdkx5.YouzanBrowser (the shop SDK is not rebuilt here).
 * A plain X5 WebView (com.tencent.smtt.sdk.WebView, served by tbssdk) with JavaScript on, as shop and login
 * pages need it; needLoading only records the wish for a loading indicator, none is drawn. No shop bridge.
 */
package com.youzan.androidsdkx5;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class YouzanBrowser extends WebView {
    private boolean needLoading;

    public YouzanBrowser(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void needLoading(boolean needLoading) {
        this.needLoading = needLoading;
    }
}
