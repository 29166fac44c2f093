/*
 * Persists two separate lists for a novel reader in MMKV: a reading history keyed by chapter URL
 * (at most 120, newest first) and favorites keyed by book id (at most 200, newest first). Each
 * list is one JSON array string under its own key. Every public method is synchronized on the
 * singleton, loads the full list through the matching load helper, edits it in memory, and
 * rewrites the whole array with the matching save helper. The two lists share no data, so clearing
 * or editing one never touches the other.
 */
package com.gartaria.app.data;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XiangshuNovelStore {

    /**
     * History and favorites are stored under different keys, so clearHistory and clearFavorites
     * delete independently.
     */
    private static final String KEY_HISTORY = "xiangshu_novel_history_entries";
    private static final String KEY_FAVORITES = "xiangshu_novel_favorite_entries";
    /**
     * Caps applied after inserting at the front, so the oldest entries are the ones dropped.
     */
    private static final int MAX_HISTORY = 120;
    private static final int MAX_FAVORITES = 200;

    private static XiangshuNovelStore instance;

    private final MMKV mmkv;

    private XiangshuNovelStore(Context context) {
        MMKV.initialize(context.getApplicationContext());
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * Lazily creates the single instance from the application context, so the instance keeps no
     * reference to the caller's Activity or other short-lived context.
     */
    public static synchronized XiangshuNovelStore getInstance(Context context) {
        if (instance == null) {
            instance = new XiangshuNovelStore(context.getApplicationContext());
        }
        return instance;
    }

    // ==================== 阅读历史 ====================

    public synchronized void recordHistory(HistoryEntry entry) {
        // History is de-duplicated per chapter, not per book. Reading chapters 3 and 4 of one book
        // leaves two entries, and rereading chapter 3 moves its entry back to the front.
        if (TextUtils.isEmpty(entry.chapterUrl)) {
            return;
        }
        List<HistoryEntry> existing = loadHistoryInternal();
        for (int i = 0; i < existing.size(); i++) {
            if (entry.chapterUrl.equals(existing.get(i).chapterUrl)) {
                existing.remove(i);
                break;
            }
        }
        // Any timestamp the caller set is overwritten with the current time, so the list order and
        // the timestamps stay consistent.
        entry.timestamp = System.currentTimeMillis();
        existing.add(0, entry);
        if (existing.size() > MAX_HISTORY) {
            // The front 120 entries are copied into a new ArrayList. Example: 120 stored plus one
            // new chapter gives 121, and the oldest one is dropped.
            existing = new ArrayList<>(existing.subList(0, MAX_HISTORY));
        }
        saveHistoryInternal(existing);
    }

    /**
     * Returns a fresh copy; changes to it are not saved.
     */
    public synchronized List<HistoryEntry> loadHistory() {
        return new ArrayList<>(loadHistoryInternal());
    }

    public synchronized void clearHistory() {
        mmkv.removeValueForKey(KEY_HISTORY);
    }

    // ==================== 收藏 ====================

    public synchronized boolean isFavorite(String bookId) {
        // Empty ids are never stored (FavoriteEntry.fromJson rejects them), so they report false
        // without loading. Otherwise the whole list is parsed and scanned for the id.
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        List<FavoriteEntry> favorites = loadFavoritesInternal();
        for (FavoriteEntry entry : favorites) {
            if (bookId.equals(entry.bookId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the favorite state after the call: false when the book was already present and has
     * just been removed, true when it has just been added at the front. An empty bookId returns
     * false and changes nothing.
     */
    public synchronized boolean toggleFavorite(FavoriteEntry entry) {
        if (TextUtils.isEmpty(entry.bookId)) {
            return false;
        }
        List<FavoriteEntry> existing = loadFavoritesInternal();
        for (int i = 0; i < existing.size(); i++) {
            if (entry.bookId.equals(existing.get(i).bookId)) {
                existing.remove(i);
                saveFavoritesInternal(existing);
                return false;
            }
        }
        // The add time is set here, so the time of a re-added favorite reflects the latest toggle.
        entry.timestamp = System.currentTimeMillis();
        existing.add(0, entry);
        if (existing.size() > MAX_FAVORITES) {
            existing = new ArrayList<>(existing.subList(0, MAX_FAVORITES));
        }
        saveFavoritesInternal(existing);
        return true;
    }

    /**
     * Saves only when a matching book is found; an unknown or empty id writes nothing.
     */
    public synchronized void removeFavorite(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        List<FavoriteEntry> existing = loadFavoritesInternal();
        for (int i = 0; i < existing.size(); i++) {
            if (bookId.equals(existing.get(i).bookId)) {
                existing.remove(i);
                saveFavoritesInternal(existing);
                return;
            }
        }
    }

    /**
     * Returns a fresh copy; changes to it are not saved.
     */
    public synchronized List<FavoriteEntry> loadFavorites() {
        return new ArrayList<>(loadFavoritesInternal());
    }

    public synchronized void clearFavorites() {
        mmkv.removeValueForKey(KEY_FAVORITES);
    }

    // ==================== 内部方法 ====================

    private List<HistoryEntry> loadHistoryInternal() {
        return loadHistoryEntries(KEY_HISTORY);
    }

    private List<FavoriteEntry> loadFavoritesInternal() {
        return loadFavoriteEntries(KEY_FAVORITES);
    }

    /**
     * A missing or empty value gives an empty list. Elements that are not objects, or that lack
     * chapterUrl, are skipped. Malformed text throws in the JSONArray constructor before anything
     * is added, so the result is empty. The key is a parameter here, but saveHistoryInternal
     * always writes KEY_HISTORY.
     */
    private List<HistoryEntry> loadHistoryEntries(String key) {
        List<HistoryEntry> results = new ArrayList<>();
        String json = mmkv.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return results;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) continue;
                HistoryEntry entry = HistoryEntry.fromJson(obj);
                if (entry != null) {
                    results.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return results;
    }

    /**
     * Same parsing rules as loadHistoryEntries, except that entries lacking bookId are skipped.
     */
    private List<FavoriteEntry> loadFavoriteEntries(String key) {
        List<FavoriteEntry> results = new ArrayList<>();
        String json = mmkv.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return results;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) continue;
                FavoriteEntry entry = FavoriteEntry.fromJson(obj);
                if (entry != null) {
                    results.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return results;
    }

    /**
     * Overwrites the whole history value with the given list, leaving out entries whose toJson
     * returns null.
     */
    private void saveHistoryInternal(List<HistoryEntry> entries) {
        JSONArray array = new JSONArray();
        for (HistoryEntry entry : entries) {
            JSONObject obj = entry.toJson();
            if (obj != null) {
                array.put(obj);
            }
        }
        mmkv.putString(KEY_HISTORY, array.toString());
    }

    /**
     * Overwrites the whole favorites value with the given list, leaving out entries whose toJson
     * returns null.
     */
    private void saveFavoritesInternal(List<FavoriteEntry> entries) {
        JSONArray array = new JSONArray();
        for (FavoriteEntry entry : entries) {
            JSONObject obj = entry.toJson();
            if (obj != null) {
                array.put(obj);
            }
        }
        mmkv.putString(KEY_FAVORITES, array.toString());
    }

    // ==================== 数据类 ====================

    public static final class HistoryEntry {
        /**
         * chapterUrl, not bookId, identifies a history entry; bookId may be absent after loading.
         */
        public String bookId;
        public String bookTitle;
        public String coverUrl;
        public String chapterTitle;
        public String chapterUrl;
        public long timestamp;

        JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("bookId", bookId);
                obj.put("bookTitle", bookTitle);
                obj.put("coverUrl", coverUrl);
                obj.put("chapterTitle", chapterTitle);
                obj.put("chapterUrl", chapterUrl);
                obj.put("timestamp", timestamp);
                return obj;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * Returns null when chapterUrl is absent or empty, so the loader skips the object. A
         * missing timestamp becomes the load time.
         */
        static HistoryEntry fromJson(JSONObject obj) {
            HistoryEntry entry = new HistoryEntry();
            entry.chapterUrl = obj.optString("chapterUrl", null);
            if (TextUtils.isEmpty(entry.chapterUrl)) {
                return null;
            }
            entry.bookId = obj.optString("bookId", null);
            entry.bookTitle = obj.optString("bookTitle", null);
            entry.coverUrl = obj.optString("coverUrl", null);
            entry.chapterTitle = obj.optString("chapterTitle", null);
            entry.timestamp = obj.optLong("timestamp", System.currentTimeMillis());
            return entry;
        }
    }

    /**
     * One favorited book, identified by bookId; timestamp is set by toggleFavorite when the book
     * is added.
     */
    public static final class FavoriteEntry {
        public String bookId;
        public String title;
        public String author;
        public String category;
        public String coverUrl;
        public String bookUrl;
        public long timestamp;

        JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("bookId", bookId);
                obj.put("title", title);
                obj.put("author", author);
                obj.put("category", category);
                obj.put("coverUrl", coverUrl);
                obj.put("bookUrl", bookUrl);
                obj.put("timestamp", timestamp);
                return obj;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * Returns null when bookId is absent or empty, so the loader skips the object. A missing
         * timestamp becomes the load time.
         */
        static FavoriteEntry fromJson(JSONObject obj) {
            FavoriteEntry entry = new FavoriteEntry();
            entry.bookId = obj.optString("bookId", null);
            if (TextUtils.isEmpty(entry.bookId)) {
                return null;
            }
            entry.title = obj.optString("title", null);
            entry.author = obj.optString("author", null);
            entry.category = obj.optString("category", null);
            entry.coverUrl = obj.optString("coverUrl", null);
            entry.bookUrl = obj.optString("bookUrl", null);
            entry.timestamp = obj.optLong("timestamp", System.currentTimeMillis());
            return entry;
        }
    }
}
