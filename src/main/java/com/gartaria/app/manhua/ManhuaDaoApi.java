package com.gartaria.app.manhua;

import com.gartaria.app.data.DragonApiConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Manhua Dao endpoint on the Dragon service, shaped like ComicApi. One URL serves every request;
 * the "type" query parameter (tags, comiclist, search, chapterlist, comicimage) picks the job.
 */
public final class ManhuaDaoApi {
    public static final String BASE_URL = "https://sdkapi.hhlqilongzhu.cn/api/manhua_dao/";

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private ManhuaDaoApi() {
    }

    /**
     * Every request built from here carries the DragonApiConfig key as its "key" query parameter;
     * callers append "type" and its own parameters.
     */
    public static HttpUrl.Builder newBaseUrlBuilder() {
        return HttpUrl.parse(BASE_URL).newBuilder()
                .addQueryParameter("key", DragonApiConfig.KEY);
    }
}
