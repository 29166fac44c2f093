/*
 * Builds BaseOkHttpX GET and POST requests that ask for JSON and, when includeToken is set, carry
 * the stored account token as a Bearer Authorization header.
 */
package com.gartaria.app.network;

import android.content.Context;
import android.text.TextUtils;

import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.Post;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.gartaria.app.data.AccountManager;

/**
 * Wraps BaseOkHttpX helpers so we can quickly attach Authorization headers
 * and uniform request settings without repeating boilerplate code.
 */
public final class ApiClient {

    private ApiClient() {}

    public static BaseHttpRequest get(Context context, String url, boolean includeToken) {
        // The request is only built here; the caller adds parameters and sends it.
        BaseHttpRequest request = Get.getRequest(context, url);
        request.addHeader("Accept", "application/json");
        // With an empty or null stored token no Authorization header is added, and the request
        // goes out without one instead of failing.
        if (includeToken) {
            applyAuthHeader(request);
        }
        return request;
    }

    public static BaseHttpRequest post(Context context, String url, boolean includeToken) {
        BaseHttpRequest request = Post.postRequest(context, url);
        request.addHeader("Accept", "application/json");
        if (includeToken) {
            applyAuthHeader(request);
        }
        return request;
    }

    private static void applyAuthHeader(BaseHttpRequest request) {
        if (request == null) {
            return;
        }
        // The token is read while the request is built, so a token stored later is not seen by
        // this request.
        String token = AccountManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "Bearer " + token);
        }
    }
}
