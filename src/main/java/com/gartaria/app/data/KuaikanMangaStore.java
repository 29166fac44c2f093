/*
 * Stores two local lists of comic entries, reading history and favorites, each as a JSON array
 * string under its own key in the default MMKV instance. Both lists are most-recent-first and
 * keyed by link; history moves a revisited link to the front and keeps at most 60, while favorites
 * toggle in and out and keep at most 200. Each public method is synchronized on the singleton and
 * loads, edits and rewrites a whole array through the shared loadEntries and saveEntries helpers.
 */
package com.gartaria.app.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快看漫画收藏/历史本地存储（MMKV）。
 */
public final class KuaikanMangaStore {

    private static final String KEY_HISTORY = "kuaikan_manhua_history_entries";
    private static final String KEY_FAVORITES = "kuaikan_manhua_favorite_entries";
    private static final int MAX_HISTORY = 60;
    private static final int MAX_FAVORITES = 200;

    /**
     * Created lazily by getInstance; the first call initializes MMKV with the application context.
     */
    private static KuaikanMangaStore instance;

    private final MMKV mmkv;

    private KuaikanMangaStore(Context context) {
        MMKV.initialize(context.getApplicationContext());
        mmkv = MMKV.defaultMMKV();
    }

    public static synchronized KuaikanMangaStore getInstance(Context context) {
        if (instance == null) {
            instance = new KuaikanMangaStore(context.getApplicationContext());
        }
        return instance;
    }

    public static final class Entry {
        public String title;
        public String author;
        public String tags;
        public String type;
        public String coverUrl;
        public String description;
        public String link;
        public long timestamp;

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("title", title);
                json.put("author", author);
                json.put("tags", tags);
                json.put("type", type);
                json.put("coverUrl", coverUrl);
                json.put("description", description);
                json.put("link", link);
                json.put("timestamp", timestamp);
                return json;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * The link is the entry's identity, so an object without one returns null and is dropped
         * at load; a missing timestamp takes the current time at load.
         */
        static Entry fromJson(JSONObject json) {
            Entry entry = new Entry();
            entry.link = json.optString("link", null);
            if (TextUtils.isEmpty(entry.link)) {
                return null;
            }
            entry.title = json.optString("title", null);
            entry.author = json.optString("author", null);
            entry.tags = json.optString("tags", null);
            entry.type = json.optString("type", null);
            entry.coverUrl = json.optString("coverUrl", null);
            entry.description = json.optString("description", null);
            entry.timestamp = json.optLong("timestamp", System.currentTimeMillis());
            return entry;
        }
    }

    /**
     * Removes the first stored entry with the same link, stamps the given entry with the current
     * time, puts it first and trims to 60. With 60 stored and one new link, the list reaches 61
     * and the oldest entry is dropped.
     */
    public synchronized void recordHistory(Entry entry) {
        if (TextUtils.isEmpty(entry.link)) {
            return;
        }
        List<Entry> list = loadHistoryInternal();
        Iterator<Entry> iterator = list.iterator();
        while (iterator.hasNext()) {
            Entry existing = iterator.next();
            if (entry.link.equals(existing.link)) {
                iterator.remove();
                break;
            }
        }
        entry.timestamp = System.currentTimeMillis();
        list.add(0, entry);
        if (list.size() > MAX_HISTORY) {
            list = new ArrayList<>(list.subList(0, MAX_HISTORY));
        }
        saveHistoryInternal(list);
    }

    public synchronized List<Entry> loadHistory() {
        return new ArrayList<>(loadHistoryInternal());
    }

    public synchronized void clearHistory() {
        mmkv.removeValueForKey(KEY_HISTORY);
    }

    /**
     * Parses the whole favorites array on each check, so calling it once per list row costs one
     * full load per row.
     */
    public synchronized boolean isFavorite(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        for (Entry entry : loadFavoritesInternal()) {
            if (link.equals(entry.link)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the new state: false when the link was a favorite and has been removed, true when it
     * has been added at the front. An existing favorite's fields are not refreshed by toggling.
     * When the list passes 200, the oldest favorite is dropped, so a 201st addition removes the
     * last one.
     */
    public synchronized boolean toggleFavorite(Entry entry) {
        if (TextUtils.isEmpty(entry.link)) {
            return false;
        }
        List<Entry> list = loadFavoritesInternal();
        Iterator<Entry> iterator = list.iterator();
        while (iterator.hasNext()) {
            Entry existing = iterator.next();
            if (entry.link.equals(existing.link)) {
                iterator.remove();
                saveFavoritesInternal(list);
                return false;
            }
        }
        entry.timestamp = System.currentTimeMillis();
        list.add(0, entry);
        if (list.size() > MAX_FAVORITES) {
            list = new ArrayList<>(list.subList(0, MAX_FAVORITES));
        }
        saveFavoritesInternal(list);
        return true;
    }

    /**
     * Writes back only when a match is found, so an unknown link leaves storage untouched.
     */
    public synchronized void removeFavorite(String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        List<Entry> list = loadFavoritesInternal();
        Iterator<Entry> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (link.equals(iterator.next().link)) {
                iterator.remove();
                saveFavoritesInternal(list);
                return;
            }
        }
    }

    public synchronized List<Entry> loadFavorites() {
        return new ArrayList<>(loadFavoritesInternal());
    }

    public synchronized void clearFavorites() {
        mmkv.removeValueForKey(KEY_FAVORITES);
    }

    private List<Entry> loadHistoryInternal() {
        return loadEntries(KEY_HISTORY);
    }

    private List<Entry> loadFavoritesInternal() {
        return loadEntries(KEY_FAVORITES);
    }

    /**
     * Shared by both lists. Missing or empty stored text gives an empty list, and text that is not
     * a JSON array also gives an empty list, which the next save then replaces. Array elements
     * that are not objects or lack a link are skipped.
     */
    private List<Entry> loadEntries(String key) {
        List<Entry> list = new ArrayList<>();
        String raw = mmkv.getString(key, null);
        if (TextUtils.isEmpty(raw)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                Entry entry = Entry.fromJson(object);
                if (entry != null) {
                    list.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    private void saveHistoryInternal(List<Entry> entries) {
        saveEntries(KEY_HISTORY, entries);
    }

    private void saveFavoritesInternal(List<Entry> entries) {
        saveEntries(KEY_FAVORITES, entries);
    }

    /**
     * Entries whose toJson returns null are left out of the saved array.
     */
    private void saveEntries(String key, List<Entry> entries) {
        JSONArray array = new JSONArray();
        for (Entry entry : entries) {
            JSONObject object = entry.toJson();
            if (object != null) {
                array.put(object);
            }
        }
        mmkv.putString(key, array.toString());
    }
}
