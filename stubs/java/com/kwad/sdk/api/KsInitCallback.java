/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which is not rebuilt here. Only the members
 * the app calls; it collects nothing and serves no ads.
 * Result of KsAdSDK.start.
 */
package com.kwad.sdk.api;

public interface KsInitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
