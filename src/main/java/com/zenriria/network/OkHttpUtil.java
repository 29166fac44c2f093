package com.zenriria.network;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One shared OkHttpClient for NetWork. Both calls are asynchronous: the result arrives on an
 * OkHttp thread through the Callback.
 */
public class OkHttpUtil {

    private static final OkHttpUtil INSTANCE = new OkHttpUtil();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private OkHttpUtil() {
    }

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the map as a form. A null value is sent as an empty string.
     */
    public void doPost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }

    public void doGet(String url, Callback callback) {
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(callback);
    }
}
