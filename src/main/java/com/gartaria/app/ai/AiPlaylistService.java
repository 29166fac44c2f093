/*
 * Sends a system prompt and question to a chain of AI HTTP endpoints and returns the first reply
 * that parses as JSON. On first use it fetches a model list from the configured service URL once,
 * replacing the built-in defaults only when that list is non-empty; both public entry points then
 * read snapshots of the shared list taken under modelLock. Each request builds a parameter map
 * from the model's settings, sends it as a query string, form or JSON body, and cleans the reply
 * text before parsing. Network calls run synchronously on the caller's thread.
 */
package com.gartaria.app.ai;

import android.text.TextUtils;
import android.util.Log;

import com.kongzue.baseokhttp.x.BaseOkHttpX;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI 请求与模型选择。不支持系统提示词的模型会将 SYSTEM 作为 question 前缀携带。
 */
public final class AiPlaylistService {

    /**
     * Applied to connect, read, write and whole-call timeouts alike, so one slow endpoint can hold
     * a request for up to a minute before the next model is tried.
     */
    private static final int TIMEOUT_SECONDS = 60;

    private static final String AI_API_KEY = "YOUR_AI_API_KEY";

    private final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .callTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build();

    /**
     * Guards models and remoteFetchAttempted; network calls run outside it so a slow fetch does
     * not block readers of the list.
     */
    private final Object modelLock = new Object();
    private final List<AiModel> models = AiModelRegistry.createDefaults();
    private boolean remoteFetchAttempted = false;

    /**
     * Returns the first model with a non-empty endpoint; if none qualifies, the list is reset to
     * defaults and chosen again, so the result is the first default rather than null.
     */
    public AiModel pickModel() {
        ensureRemoteModelsFetched();
        AiModel picked = chooseValidModel();
        if (picked == null) {
            synchronized (modelLock) {
                models.clear();
                models.addAll(AiModelRegistry.createDefaults());
            }
            picked = chooseValidModel();
        }
        return picked;
    }

    public JSONObject requestPlaylist(String systemPrompt, String question) throws IOException {
        ensureRemoteModelsFetched();
        List<AiModel> modelOrder = getValidModelSnapshot();
        // Resetting to defaults covers a list holding only models without an endpoint.
        if (modelOrder.isEmpty()) {
            synchronized (modelLock) {
                models.clear();
                models.addAll(AiModelRegistry.createDefaults());
            }
            modelOrder = getValidModelSnapshot();
        }
        if (modelOrder.isEmpty()) {
            throw new IOException("No AI model available");
        }

        IOException last = null;
        // Tries at most three models in list order: with fourteen defaults the first three are
        // tried, with two models both are. A null parse counts as a failure and moves on, and the
        // last failure is rethrown.
        int maxAttempts = Math.min(3, modelOrder.size());
        for (int i = 0; i < maxAttempts; i++) {
            AiModel model = modelOrder.get(i);
            try {
                JSONObject parsed = requestPlaylistWithModel(model, systemPrompt, question);
                if (parsed != null) {
                    return parsed;
                }
                last = new IOException("AI response empty");
            } catch (IOException e) {
                last = e;
                Log.w("AiPlaylist", "request failed on model=" + (model != null ? model.id : "null"), e);
            }
        }

        if (last != null) {
            throw last;
        }
        throw new IOException("AI request failed");
    }

    /**
     * Marks the attempt before fetching, so only one fetch is ever made, even if it fails; callers
     * arriving while it runs use the current list instead of waiting. Any exception from the fetch
     * leaves the existing models in place.
     */
    private void ensureRemoteModelsFetched() {
        synchronized (modelLock) {
            if (remoteFetchAttempted) {
                return;
            }
            remoteFetchAttempted = true;
        }
        try {
            List<AiModel> remote = fetchRemoteModels();
            if (remote != null && !remote.isEmpty()) {
                synchronized (modelLock) {
                    models.clear();
                    models.addAll(remote);
                }
            }
            synchronized (modelLock) {
                if (models.isEmpty()) {
                    models.addAll(AiModelRegistry.createDefaults());
                }
            }
        } catch (Exception e) {
            // 保持默认模型
        }
    }

    /**
     * Copies the list under the lock and filters outside it, so a concurrent replacement cannot
     * disturb iteration.
     */
    private AiModel chooseValidModel() {
        List<AiModel> snapshot;
        synchronized (modelLock) {
            snapshot = new ArrayList<>(models);
        }

        List<AiModel> valid = new ArrayList<>();
        for (AiModel model : snapshot) {
            if (model != null && !TextUtils.isEmpty(model.endpoint)) {
                valid.add(model);
            }
        }
        if (valid.isEmpty()) {
            return null;
        }
        return valid.get(0);
    }

    private List<AiModel> getValidModelSnapshot() {
        List<AiModel> snapshot;
        synchronized (modelLock) {
            snapshot = new ArrayList<>(models);
        }
        List<AiModel> valid = new ArrayList<>();
        for (AiModel model : snapshot) {
            if (model != null && !TextUtils.isEmpty(model.endpoint)) {
                valid.add(model);
            }
        }
        return valid;
    }

    private JSONObject requestPlaylistWithModel(AiModel model,
                                                String systemPrompt,
                                                String question) throws IOException {
        if (TextUtils.isEmpty(model.endpoint)) {
            throw new IOException("No AI model available");
        }

        Map<String, String> params = new LinkedHashMap<>();
        // An empty questionParam falls back to question; when the key differs, the same text is
        // also sent under question, e.g. both content=... and question=....
        String questionKey = TextUtils.isEmpty(model.questionParam) ? "question" : model.questionParam;
        String mergedQuestion = buildQuestion(systemPrompt, question, model.supportsSystemPrompt);
        params.put(questionKey, mergedQuestion);
        if (!"question".equals(questionKey)) {
            params.put("question", mergedQuestion);
        }

        // The prompt gets its own parameter only for models that support it; for the others
        // buildQuestion has already folded it into the question text.
        if (model.supportsSystemPrompt && !TextUtils.isEmpty(model.promptParam) && !TextUtils.isEmpty(systemPrompt)) {
            params.put(model.promptParam, systemPrompt);
        }

        // A type parameter is always sent, defaulting to type=text when the model leaves either
        // part empty.
        String typeKey = TextUtils.isEmpty(model.typeParam) ? "type" : model.typeParam;
        String typeVal = TextUtils.isEmpty(model.typeValue) ? "text" : model.typeValue;
        params.put(typeKey, typeVal);

        // The class constant is sent as the key, under the model's keyParam or under key when that
        // is empty.
        if (!TextUtils.isEmpty(AI_API_KEY)) {
            String keyParam = TextUtils.isEmpty(model.keyParam) ? "key" : model.keyParam;
            params.put(keyParam, AI_API_KEY);
        } else if (!TextUtils.isEmpty(model.keyParam) && !TextUtils.isEmpty(model.keyValue)) {
            params.put(model.keyParam, model.keyValue);
        }

        // Upper-casing makes post_json match POST_JSON; any value other than the two POST forms,
        // including a misspelled one, is sent as GET.
        String method = TextUtils.isEmpty(model.method) ? "GET" : model.method.toUpperCase();
        String url = model.endpoint;

        Request req;
        switch (method) {
            case "POST_FORM": {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                req = new Request.Builder().url(url).post(form.build()).build();
                break;
            }
            case "POST_JSON": {
                // All values are strings, so the body is a flat JSON object of string fields.
                JSONObject json = new JSONObject(params);
                RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString()
                );
                req = new Request.Builder().url(url).post(body).build();
                break;
            }
            case "GET":
            default: {
                url = appendParams(url, params);
                req = new Request.Builder().url(url).get().build();
                break;
            }
        }

        // The body is read before the status check so a failed reply's text can be logged; a reply
        // that does not parse yields null, which the caller treats as an empty response.
        try (Response resp = client.newCall(req).execute()) {
            String raw = resp.body() != null ? resp.body().string() : "";
            if (!resp.isSuccessful()) {
                Log.e("AiPlaylist", "AI request failed: code=" + resp.code() + " body=" + raw);
                throw new IOException("AI request failed: " + resp.code());
            }
            Log.d("AiPlaylist", "AI response (" + model.id + "): " + raw);
            JSONObject parsed = parseJsonObject(raw);
            return parsed;
        }
    }

    private List<AiModel> fetchRemoteModels() throws IOException {
        // One trailing slash is stripped before the path is appended, so base/ and base both give
        // base/ai/providers/active.
        String baseUrl = BaseOkHttpX.serviceUrl;
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        String url = baseUrl + "/ai/providers/active";
        Request request = new Request.Builder().url(url).get().build();
        try (Response resp = client.newCall(request).execute()) {
            // A non-2xx status returns null, which keeps the current models.
            if (!resp.isSuccessful()) {
                return null;
            }
            String raw = resp.body() != null ? resp.body().string() : "";
            return parseRemoteModels(raw);
        }
    }

    /**
     * Reads the array from data, or from list when data is absent; non-object entries and entries
     * without an endpoint are dropped, and a body that is not a JSON object yields an empty list.
     */
    private List<AiModel> parseRemoteModels(String raw) {
        List<AiModel> results = new ArrayList<>();
        if (TextUtils.isEmpty(raw)) {
            return results;
        }
        try {
            JSONObject root = new JSONObject(raw);
            JSONArray data = root.optJSONArray("data");
            if (data == null) {
                data = root.optJSONArray("list");
            }
            if (data == null) {
                return results;
            }
            for (int i = 0; i < data.length(); i++) {
                AiModel model = AiModel.fromJson(data.optJSONObject(i));
                if (model != null && !TextUtils.isEmpty(model.endpoint)) {
                    results.add(model);
                }
            }
        } catch (JSONException ignored) {
        }
        return results;
    }

    private String buildQuestion(String systemPrompt, String question, boolean supportsSystemPrompt) {
        // For models without system-prompt support the two texts are merged, e.g. prompt P and
        // question Q give "System: P\nUser: Q"; an empty prompt leaves the question untouched.
        if (supportsSystemPrompt || TextUtils.isEmpty(systemPrompt)) {
            return question;
        }
        return "System: " + systemPrompt + "\nUser: " + question;
    }

    private String appendParams(String url, Map<String, String> params) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Tries an object first, then an array wrapped under tracks, so [1,2] becomes
     * {"tracks":[1,2]}; text that is neither gives null.
     */
    private JSONObject parseJsonObject(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String cleaned = sanitizeResponse(raw);
        try {
            return new JSONObject(cleaned);
        } catch (JSONException ignored) {
        }
        try {
            JSONArray arr = new JSONArray(cleaned);
            JSONObject wrap = new JSONObject();
            wrap.put("tracks", arr);
            return wrap;
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Removes a leading BOM, then keeps only the text from the first '{' to the last '}', so
     * wrapping prose is dropped. For example, "ok {\"a\":1} done" becomes "{\"a\":1}". A bare
     * array passes through unchanged, even when it holds objects.
     */
    private String sanitizeResponse(String raw) {
        String text = raw.trim();
        // String.trim does not remove U+FEFF, so the mark is checked after the first trim and the
        // text is trimmed again once the mark is cut off.
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
            text = text.substring(1).trim();
        }
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        // The end > start check rejects text such as "} x {", which is then returned unchanged.
        if (!text.startsWith("[") && start != -1 && end != -1 && end > start) {
            return text.substring(start, end + 1).trim();
        }
        return text;
    }

}
