/*
 * Sends JSON POST requests synchronously through one shared OkHttpClient, resolving relative paths
 * against BaseOkHttpX.serviceUrl and adding the account's Bearer token on request. The result is
 * always a JsonMap: the raw body on success, or a small object with success false and the HTTP
 * status message otherwise.
 */
package com.gartaria.app.network;

import android.content.Context;
import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.gartaria.app.data.AccountManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers around OkHttp to call REST endpoints directly.
 */
public final class RestClient {

    private RestClient() {
    }

    /**
     * An empty url yields serviceUrl itself, absolute http or https URLs pass through, and a
     * relative path is joined to the base with exactly one slash between them.
     */
    private static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return BaseOkHttpX.serviceUrl;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // A null serviceUrl leaves the base as just "/".
        String base = BaseOkHttpX.serviceUrl == null ? "" : BaseOkHttpX.serviceUrl;
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        return base + url;
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static JsonMap postJson(Context context, String url, JSONObject payload, boolean includeToken) throws IOException, JSONException {
        String finalUrl = resolveUrl(url);
        // A null payload is sent as an empty JSON object.
        RequestBody body = RequestBody.create(JSON, payload != null ? payload.toString() : "{}");
        Request.Builder builder = new Request.Builder()
                .url(finalUrl)
                .post(body)
                .addHeader("Accept", "application/json");
        if (includeToken) {
            String token = AccountManager.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("Authorization", "Bearer " + token);
            }
        }
        // execute blocks the calling thread until the reply arrives; try-with-resources closes the
        // response on every path.
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (response.body() == null) {
                throw new IOException("empty response");
            }
            // The body can be read only once, so its text is kept before the status is checked.
            String responseText = response.body().string();
            if (response.isSuccessful()) {
                return new JsonMap(responseText);
            }
            // On a non-2xx status the body text is dropped and only the reason phrase is returned,
            // without throwing.
            JSONObject error = new JSONObject();
            error.put("success", false);
            error.put("message", response.message());
            return new JsonMap(error.toString());
        }
    }
}
