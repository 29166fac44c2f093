/*
 * Stand-in for the Youzan shop SDK's com.youzan.androidsdk.YouzanSDK (the shop SDK is not rebuilt here).
 * init does nothing; no shop service is contacted.
 */
package com.youzan.androidsdk;

import android.content.Context;

import com.youzan.androidsdkx5.YouZanSDKX5Adapter;

public final class YouzanSDK {
    private YouzanSDK() {
    }

    public static void init(Context context, String clientId, String appKey, YouZanSDKX5Adapter adapter) {
    }
}
