/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not rebuilt here. Only the
 * members the app calls; it collects nothing and serves no ads.
 * A location handed to the SDK by the host.
 */
package com.bytedance.sdk.openadsdk;

public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
