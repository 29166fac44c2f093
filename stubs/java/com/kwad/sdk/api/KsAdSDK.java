/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which is not rebuilt here. Only the members
 * the app calls; it collects nothing and serves no ads.
 * init records the config; start reports success through the config's KsInitCallback on the main
 * thread. getDid gives an empty id, as the stand-in reads no device identifiers.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class KsAdSDK {

    private static volatile SdkConfig config;

    private KsAdSDK() {
    }

    public static void init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
    }

    public static void start() {
        SdkConfig current = config;
        if (current == null || current.initCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(current.initCallback::onSuccess);
    }

    public static String getDid() {
        return "";
    }
}
