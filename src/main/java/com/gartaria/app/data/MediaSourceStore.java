/*
 * Persists a user-managed list of media sources, each a URL with an optional name, as one JSON
 * array string in a dedicated MMKV instance. getSources and toJsonArray decode the stored array
 * afresh on every call, while addSource and removeSource load a copy, change it and write the
 * whole array back through saveSources. URLs are compared case-insensitively, and entries with an
 * empty URL are dropped both when loading and when saving.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户媒体源本地存储，使用 MMKV 持久化。
 */
public final class MediaSourceStore {

    private static final String KV_ID = "media_source_store";
    private static final String KEY_SOURCES = "user_sources";

    private MediaSourceStore() {
    }

    /**
     * Every access goes through here and throws IllegalStateException when mmkvWithID returns
     * null, instead of passing null on.
     */
    private static MMKV kv() {
        MMKV kv = MMKV.mmkvWithID(KV_ID);
        if (kv == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        return kv;
    }

    public static List<UserSource> getSources() {
        // A missing key falls back to "[]" and parses to an empty list. A stored empty string
        // returns an immutable empty list, so callers that edit the result copy it first, as
        // addSource and removeSource do.
        String raw = kv().getString(KEY_SOURCES, "[]");
        if (TextUtils.isEmpty(raw)) {
            return Collections.emptyList();
        }
        List<UserSource> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); i++) {
                UserSource s = UserSource.fromJson(arr.optJSONObject(i));
                if (s != null) list.add(s);
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Replaces the whole stored list; null entries and entries with an empty URL are skipped
     * rather than written.
     */
    public static void saveSources(List<UserSource> sources) {
        JSONArray arr = new JSONArray();
        for (UserSource src : sources) {
            if (src == null || TextUtils.isEmpty(src.url)) continue;
            arr.put(src.toJson());
        }
        kv().putString(KEY_SOURCES, arr.toString());
    }

    public static boolean addSource(UserSource source) {
        if (TextUtils.isEmpty(source.url)) return false;
        List<UserSource> list = new ArrayList<>(getSources());
        for (UserSource item : list) {
            if (item.url.equalsIgnoreCase(source.url)) {
                return false;
            }
        }
        list.add(source);
        saveSources(list);
        return true;
    }

    /**
     * Walks backwards so that removing by index does not skip the element that shifts into the
     * freed slot. Every case-insensitive match is removed, and the list is written back even when
     * nothing matched.
     */
    public static void removeSource(String url) {
        List<UserSource> list = new ArrayList<>(getSources());
        for (int i = list.size() - 1; i >= 0; i--) {
            if (url.equalsIgnoreCase(list.get(i).url)) {
                list.remove(i);
            }
        }
        saveSources(list);
    }

    public static JSONArray toJsonArray() {
        JSONArray arr = new JSONArray();
        for (UserSource src : getSources()) {
            arr.put(src.toJson());
        }
        return arr;
    }

    public static final class UserSource {
        public final String name;
        public final String url;

        public UserSource(String name, String url) {
            this.name = name;
            this.url = url;
        }

        /**
         * An empty stored name becomes null, so toJson leaves the "name" key out again on the next
         * save.
         */
        static UserSource fromJson(JSONObject obj) {
            if (obj == null) return null;
            String url = obj.optString("url", "");
            if (TextUtils.isEmpty(url)) return null;
            String name = obj.optString("name", "");
            return new UserSource(TextUtils.isEmpty(name) ? null : name, url);
        }

        JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("url", url);
                if (!TextUtils.isEmpty(name)) {
                    obj.put("name", name);
                }
            } catch (JSONException ignored) {
            }
            return obj;
        }
    }
}
