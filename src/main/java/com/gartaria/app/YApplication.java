/*
 * Sets up process-wide services when the app starts: saved appearance, logging, crash capture,
 * dialog styling, the HTTP base URL, MMKV storage and the music bubble, then uploads any pending
 * crash report and starts the ad SDK. It also keeps the application object in a static field so
 * other code can reach a Context through getContext.
 */
package com.gartaria.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.lorradex.tool.bug.Ybug;

import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.style.MIUIStyle;
import com.gartaria.app.music.MusicPlayerBubbleManager;
import com.gartaria.app.util.AppearanceManager;
import com.gartaria.app.util.CrashReporter;
import com.tencent.mmkv.MMKV;
import com.zenriria.AdConfig;
import com.zenriria.YFSdk;

public class YApplication extends Application {

    private static final String TAG_YYWD = "YYWD";

    /**
     * 上下文：
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getContext returns this instance to any of the init calls below that use
        // it.
        context = this;

        // 应用已保存的外观设置
        AppearanceManager.applySaved(this);

        // 初始化日志追踪
        Ybug.init(this);

        // 崩溃捕获
        CrashReporter.install(this);

        // 初始化 弹窗框UI
        DialogX.init(this);
        DialogX.globalStyle = MIUIStyle.style();
        DialogX.globalTheme = DialogX.THEME.AUTO;
        DialogX.DEBUGMODE = true;

        // 初始化OkHttpX网络请求框
        BaseOkHttpX.serviceUrl = "https://app-server.example/api";
        BaseOkHttpX.debugMode = true;

        // 初始化 持久化数据存储工具 MMKV 工具类
        MMKV.initialize(this);
        // 初始化音乐悬浮球
        MusicPlayerBubbleManager.init(this);

        // 补传 上一次错误
        CrashReporter.tryUploadPending(this);

        // YYWD 广告 SDK 初始化
        initYywdSdkIfNeeded();
    }

    /*
     * 初始化 YYWD 广告 SDK，未配置 appId 时跳过
     */
    @SuppressLint("LogNotTimber")
    private void initYywdSdkIfNeeded() {
        String appId = BuildConfig.YYWD_APP_ID.trim();
        // An appId that is empty or only whitespace skips SDK start-up entirely.
        if (TextUtils.isEmpty(appId)) return;
        try {
            // The result arrives later through this callback, and both outcomes are only logged
            // here.
            YFSdk.initSdk(this, new AdConfig.Builder().appId(appId).build(), new YFSdk.InitCallback() {
                @Override
                public void success() {
                    Log.d(TAG_YYWD, "YFSdk init success");
                }

                @Override
                public void fail(int code, String message) {
                    Log.e(TAG_YYWD, "YFSdk init fail: " + code + ", " + message);
                }
            });
        } catch (Throwable e) {
            // Catching Throwable keeps an SDK failure, including linkage errors, from aborting
            // application start-up.
            Log.e(TAG_YYWD, "YFSdk init exception", e);
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

}
