/*
 * Stand-in for the Octopus ad SDK (com.octopus.ad), which is not rebuilt here. Only the members the
 * app calls; it collects nothing and serves no ads.
 * init has no result callback (the caller counts it as started once it returns) and does nothing.
 */
package com.octopus.ad;

import android.content.Context;

public final class Octopus {

    private Octopus() {
    }

    public static void init(Context context, String appId, OctopusAdSdkController controller) {
    }
}
