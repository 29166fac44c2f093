/*
 * Forwards each call unchanged to the static Download helper, giving call sites one local entry
 * point; it keeps no state.
 */
package com.gartaria.app.tool;

import android.app.Activity;

import cn.lorradex.tool.Download;

/**
 * Helper wrapper around Download to avoid duplicate static calls throughout the codebase.
 */
public final class ADownload {

    /**
     * Not instantiable; every method is static.
     */
    private ADownload() {}

    public static void download(Activity activity, String url, String title) {
        Download.download(activity, url, title);
    }

    public static void downloadFile(Activity activity, String url, String title) {
        Download.downloadFile(activity, url, title);
    }

    public static void quark(Activity activity, String url) {
        Download.quark(activity, url);
    }

    public static void lanzou(Activity activity, String url, String title) {
        Download.lanzou(activity, url, title);
    }
}
