package com.evtavan.www.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务投递到主线程执行；调用方立即返回，任务稍后在主线程运行。
 */
public final class MainThreadRunner {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadRunner() {
    }

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
