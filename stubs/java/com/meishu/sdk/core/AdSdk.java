/*
 * Stand-in for the Meishu ad SDK (com.meishu.sdk.core), which is not rebuilt here. Only the members
 * the app calls; it collects nothing and serves no ads.
 * init has no result callback (the caller counts it as started once it returns) and does nothing.
 */
package com.meishu.sdk.core;

import android.content.Context;

public final class AdSdk {

    private AdSdk() {
    }

    public static void init(Context context, MSAdConfig config) {
    }
}
