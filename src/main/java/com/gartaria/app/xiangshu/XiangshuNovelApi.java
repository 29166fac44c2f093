package com.gartaria.app.xiangshu;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Client of the Xiangshu novel site. Category lists and search live on the wap host, chapter lists
 * and chapter pages on the desktop host; both are the hosts the activities name in their link
 * patterns and default URLs.
 */
public final class XiangshuNovelApi {
    public static final String WAP_BASE_URL = "http://wap.xbiqugu.la/";
    public static final String WEB_BASE_URL = "http://www.xbiqugu.la/";

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private XiangshuNovelApi() {
    }

    /**
     * For example "/wapsort/1_2/" gives http://wap.xbiqugu.la/wapsort/1_2/.
     */
    public static HttpUrl.Builder newWapUrlBuilder(String path) {
        return resolve(WAP_BASE_URL, path);
    }

    /**
     * For example "/12/12345/" gives http://www.xbiqugu.la/12/12345/. A path that cannot form a
     * URL throws IllegalArgumentException; the callers turn any exception into their generic
     * error.
     */
    public static HttpUrl.Builder newWebUrlBuilder(String path) {
        return resolve(WEB_BASE_URL, path);
    }

    private static HttpUrl.Builder resolve(String base, String path) {
        String trimmed = path == null ? "" : path.trim();
        HttpUrl url = HttpUrl.get(base).resolve(trimmed.startsWith("/") ? trimmed : "/" + trimmed);
        if (url == null) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
        return url.newBuilder();
    }
}
