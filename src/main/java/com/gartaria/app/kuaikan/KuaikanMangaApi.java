package com.gartaria.app.kuaikan;

import com.gartaria.app.data.DragonApiConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Kuaikan manga search endpoint on the Dragon service, shaped like ComicApi: a shared client and a
 * URL builder that already carries the key.
 */
public final class KuaikanMangaApi {
    public static final String BASE_URL = "https://sdkapi.hhlqilongzhu.cn/api/manhua_kuaikan/";

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private KuaikanMangaApi() {
    }

    /**
     * Every request built from here carries the DragonApiConfig key as its "key" query parameter;
     * callers add "name" (and "n" for one result's detail).
     */
    public static HttpUrl.Builder newBaseUrlBuilder() {
        return HttpUrl.parse(BASE_URL).newBuilder()
                .addQueryParameter("key", DragonApiConfig.KEY);
    }
}
