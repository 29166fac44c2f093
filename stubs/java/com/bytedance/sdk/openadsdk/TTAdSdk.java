/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not rebuilt here. Only the
 * members the app calls; it collects nothing and serves no ads.
 * init only records the config; start reports success on the main thread (failure if init was
 * not called first).
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static volatile TTAdConfig config;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        boolean initialized = config != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized) {
                callback.success();
            } else {
                callback.fail(-1, "init not called");
            }
        });
    }
}
