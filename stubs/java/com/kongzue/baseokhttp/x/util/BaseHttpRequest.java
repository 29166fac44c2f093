/*
 * Stand-in for the BaseOkHttp library's BaseHttpRequest, which no registry serves. Sends a real
 * request through OkHttp: a relative URL is joined to BaseOkHttpX.serviceUrl, an absolute one is
 * used as it is; GET parameters go into the query, POST parameters into a form or, with
 * REQUEST_BODY_TYPE.JSON, into a JSON body. The reply is handed to the listener on the main
 * thread. A network error or a non-2xx status gives a non-null exception (the body is still
 * handed on); for a JsonResponseListener a reply that is not a JSON object is an error too.
 */
package com.kongzue.baseokhttp.x.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.interfaces.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseHttpRequest {

    public enum REQUEST_BODY_TYPE {
        FORM, JSON
    }

    private static final String TAG = "BaseOkHttpX";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient client;

    private final String url;
    private final String method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final JsonMap parameter = new JsonMap();
    private REQUEST_BODY_TYPE requestBodyType = REQUEST_BODY_TYPE.FORM;

    public BaseHttpRequest(Context context, String url, String method) {
        this.url = url;
        this.method = method;
    }

    public BaseHttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public BaseHttpRequest addParameter(String key, Object value) {
        parameter.put(key, value);
        return this;
    }

    public BaseHttpRequest setParameter(JsonMap parameter) {
        this.parameter.clear();
        if (parameter != null) this.parameter.putAll(parameter);
        return this;
    }

    public BaseHttpRequest setRequestBodyType(REQUEST_BODY_TYPE requestBodyType) {
        this.requestBodyType = requestBodyType;
        return this;
    }

    public void go() {
        send(null, null);
    }

    public void go(JsonResponseListener listener) {
        send(listener, null);
    }

    public void go(ResponseListener listener) {
        send(null, listener);
    }

    private String fullUrl() {
        String base = BaseOkHttpX.serviceUrl == null ? "" : BaseOkHttpX.serviceUrl;
        if (url == null || url.isEmpty()) return base;
        if (url.startsWith("http://") || url.startsWith("https://")) return url;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + (url.startsWith("/") ? url : "/" + url);
    }

    private Request buildRequest() throws IOException {
        HttpUrl httpUrl = HttpUrl.parse(fullUrl());
        if (httpUrl == null) throw new IOException("Invalid URL: " + fullUrl());
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> entry : parameter.entrySet()) {
                if (entry.getValue() != null) urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
            builder.url(urlBuilder.build()).get();
        } else {
            RequestBody body;
            if (requestBodyType == REQUEST_BODY_TYPE.JSON) {
                body = RequestBody.create(JSON_TYPE, parameter.toString());
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : parameter.entrySet()) {
                    if (entry.getValue() != null) form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
                body = form.build();
            }
            builder.url(httpUrl).method(method, body);
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) builder.addHeader(header.getKey(), header.getValue());
        }
        return builder.build();
    }

    private void send(JsonResponseListener jsonListener, ResponseListener textListener) {
        Request request;
        try {
            request = buildRequest();
        } catch (IOException e) {
            deliver(jsonListener, textListener, "", e);
            return;
        }
        if (BaseOkHttpX.debugMode) Log.d(TAG, method + " " + request.url() + " " + parameter);
        httpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (BaseOkHttpX.debugMode) Log.d(TAG, "failed " + request.url() + ": " + e);
                deliver(jsonListener, textListener, "", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = "";
                Exception error = null;
                try (ResponseBody responseBody = response.body()) {
                    if (responseBody != null) body = responseBody.string();
                    if (!response.isSuccessful()) {
                        error = new IOException("HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    error = e;
                }
                if (BaseOkHttpX.debugMode) Log.d(TAG, response.code() + " " + request.url() + ": " + body);
                deliver(jsonListener, textListener, body, error);
            }
        });
    }

    private void deliver(JsonResponseListener jsonListener, ResponseListener textListener, String body, Exception error) {
        if (jsonListener == null && textListener == null) return;
        Exception failure = error;
        JsonMap map = new JsonMap(body);
        if (jsonListener != null && failure == null && !isJsonObject(body)) {
            failure = new JSONException("Reply is not a JSON object");
        }
        Exception finalError = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (jsonListener != null) jsonListener.onResponse(this, map, finalError);
            else textListener.response(this, body, error);
        });
    }

    private static boolean isJsonObject(String body) {
        try {
            return new JSONTokener(body).nextValue() instanceof JSONObject;
        } catch (JSONException e) {
            return false;
        }
    }

    private static synchronized OkHttpClient httpClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }
}
