/*
 * Provides one shared OkHttp client and a URL builder for the comic endpoints.
 */
package com.gartaria.app.comic;

import com.gartaria.app.data.DragonApiConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class ComicApi {
    public static final String BASE_URL = "https://sdkapi.hhlqilongzhu.cn/api/manhua_fanqie/";

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private ComicApi() {
    }

    /**
     * Each builder starts at BASE_URL with the "key" query parameter already added, so callers
     * only append path segments and their own parameters.
     */
    public static HttpUrl.Builder newBaseUrlBuilder() {
        return HttpUrl.parse(BASE_URL).newBuilder()
                .addQueryParameter("key", DragonApiConfig.KEY);
    }
}
