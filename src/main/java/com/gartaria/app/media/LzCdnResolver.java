/*
 * Turns a share page URL into a direct stream URL by downloading the page and reading the string
 * assigned to a "main" variable in it. shouldResolve decides whether a URL needs this step.
 * resolve fetches the page asynchronously on a shared OkHttp client and reports through
 * ResolveCallback. extractMainUrl turns the found value into an absolute URL, using the address of
 * the page that was actually returned.
 */
package com.gartaria.app.media;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class LzCdnResolver {

    /**
     * Sent as the User-Agent header on every resolve request.
     */
    private static final String DEFAULT_UA = "Mozilla/5.0 (Linux; Android 13; LZPlayer) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36";

    /**
     * Group 1 captures the first single- or double-quoted value of "var main = ...". The quotes
     * are excluded, and the value cannot contain either quote character.
     */
    private static final Pattern MAIN_PATTERN = Pattern.compile("var\\s+main\\s*=\\s*['\\\"]([^'\\\"]+)['\\\"]");

    /**
     * One client is shared by all calls, so its connection pool is reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private LzCdnResolver() {
    }

    /**
     * Both methods are called from OkHttp's background callback thread, not from the main thread.
     */
    public interface ResolveCallback {
        void onResolved(String streamUrl);

        void onFailure(Exception e);
    }

    public static boolean shouldResolve(String rawUrl) {
        if (TextUtils.isEmpty(rawUrl)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(rawUrl);
            String host = uri.getHost();
            String path = uri.getPath();
            // Both conditions must hold: the host contains "lzcdn" and the path starts with
            // "/share/". A null or empty URL, or a parse exception, gives false.
            return (host != null && host.contains("lzcdn"))
                    && (path != null && path.startsWith("/share/"));
        } catch (Exception e) {
            return false;
        }
    }

    public static void resolve(String url, ResolveCallback callback) {
        // An unparsable URL makes Request.Builder.url throw on the calling thread, before any
        // callback runs.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .header("User-Agent", DEFAULT_UA)
                .build();

        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The try-with-resources block closes the response on every path.
                try (Response res = response) {
                    if (!res.isSuccessful() || res.body() == null) {
                        callback.onFailure(new IOException("Unexpected response code " + res.code()));
                        return;
                    }

                    String body = res.body().string();
                    // Relative values are resolved against the final request URL, which is the
                    // address after any redirects.
                    String resolved = extractMainUrl(body, res.request().url());
                    if (TextUtils.isEmpty(resolved)) {
                        callback.onFailure(new IOException("Stream url not found"));
                        return;
                    }
                    callback.onResolved(resolved);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private static String extractMainUrl(String html, HttpUrl baseUrl) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        Matcher matcher = MAIN_PATTERN.matcher(html);
        if (!matcher.find()) {
            return null;
        }
        String candidate = matcher.group(1);
        if (TextUtils.isEmpty(candidate)) {
            return null;
        }
        String trimmed = candidate.trim();
        // Absolute values are returned unchanged after trimming.
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return trimmed;
        }
        if (trimmed.startsWith("//")) {
            return baseUrl.scheme() + ":" + trimmed;
        }

        // Splits at the first '?' only. For example, a/b?x=1 gives the path a/b and the query
        // x=1.
        String pathPart = trimmed;
        String queryPart = null;
        int queryIndex = trimmed.indexOf('?');
        if (queryIndex >= 0) {
            pathPart = trimmed.substring(0, queryIndex);
            queryPart = trimmed.substring(queryIndex + 1);
        }

        // A relative path is joined onto the directory of the page path. For a page at /share/abc
        // and the value v.m3u8, the prefix is "/share/" and the result is /share/v.m3u8.
        if (!pathPart.startsWith("/")) {
            String basePath = baseUrl.encodedPath();
            pathPart = basePath.substring(0, basePath.lastIndexOf('/') + 1) + pathPart;
        }

        // The page's scheme, host and port are kept and its path is replaced. The query is either
        // replaced or cleared, so the page's own query is never carried over.
        HttpUrl.Builder builder = baseUrl.newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .encodedPath(pathPart);
        if (queryPart != null) {
            builder.encodedQuery(queryPart);
        } else {
            builder.encodedQuery(null);
        }
        HttpUrl result = builder.build();
        return result != null ? result.toString() : null;
    }
}
