/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt here. Only the members the
 * app calls; it collects nothing and serves no ads.
 * initWithoutStart records the app id; start reports success on the main thread (failure if
 * initWithoutStart was not called first).
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static volatile String appId;

    private GDTAdSdk() {
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        boolean initialized = appId != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized) {
                listener.onStartSuccess();
            } else {
                listener.onStartFailed(new IllegalStateException("initWithoutStart not called"));
            }
        });
    }
}
