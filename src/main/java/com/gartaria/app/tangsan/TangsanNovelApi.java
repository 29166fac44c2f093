package com.gartaria.app.tangsan;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Client of the Tangsan novel site. Book and chapter links in its pages are site paths, resolved
 * here against the desktop host that TangsanNovelDetailActivity also uses for its defaults.
 */
public final class TangsanNovelApi {
    public static final String WEB_BASE_URL = "http://www.xtangsanshu.com/";

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private TangsanNovelApi() {
    }

    /**
     * Resolves a site path such as "/book/12/" or "book/12/1.html" (with or without a query)
     * against the desktop host. A path that cannot form a URL throws IllegalArgumentException;
     * the callers turn any exception into their generic error.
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
