/*
 * Stores two lists on the device as JSON array strings in the default MMKV store, behind one
 * shared instance: reading history, with one entry per chapter URL, and favorites, with one entry
 * per book path. Each public method is synchronized and does a full read-modify-write: it reads
 * the stored string, parses it into a new list, changes that list and writes the whole list back.
 * New entries go to the front, and the list is then cut to 120 history or 200 favorite entries,
 * which drops the oldest from the tail. On load, entries without their key field are skipped, and
 * a stored string that is not a valid JSON array loads as an empty list.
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

public final class TangsanNovelStore {
    private static final String KEY_HISTORY = "tangsan_novel_history_entries";
    private static final String KEY_FAVORITES = "tangsan_novel_favorite_entries";
    /**
     * The cap is applied after the new entry is inserted. With 120 entries stored and a new
     * chapter URL, the list grows to 121 and the last, oldest entry is cut off.
     */
    private static final int MAX_HISTORY = 120;
    private static final int MAX_FAVORITES = 200;

    private static TangsanNovelStore instance;

    /**
     * Lazily creates the single instance under the class lock. Only the application context from
     * the first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized TangsanNovelStore getInstance(Context context) {
        if (instance == null) {
            instance = new TangsanNovelStore(context.getApplicationContext());
        }
        return instance;
    }

    private final MMKV mmkv;

    private TangsanNovelStore(Context context) {
        // MMKV has to be initialized before defaultMMKV() is called. Because the constructor runs
        // only once through getInstance, this happens only once per process.
        MMKV.initialize(context.getApplicationContext());
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * Moves an entry to the front of the history. An earlier entry with the same chapterUrl is
     * removed first, so each chapter appears only once. Entries with an empty or null chapterUrl
     * are ignored.
     */
    public synchronized void recordHistory(HistoryEntry entry) {
        if (TextUtils.isEmpty(entry.chapterUrl)) {
            return;
        }
        List<HistoryEntry> current = loadHistoryInternal();
        Iterator<HistoryEntry> iterator = current.iterator();
        while (iterator.hasNext()) {
            HistoryEntry existing = iterator.next();
            if (entry.chapterUrl.equals(existing.chapterUrl)) {
                iterator.remove();
                // Only the first match is removed. That is enough because every write through this
                // method already keeps chapter URLs unique.
                break;
            }
        }
        // This overwrites any timestamp the caller set, and it changes the caller's object, which
        // is then the one stored.
        entry.timestamp = System.currentTimeMillis();
        current.add(0, entry);
        if (current.size() > MAX_HISTORY) {
            // subList is only a view, so it is copied into a new list before saving.
            current = new ArrayList<>(current.subList(0, MAX_HISTORY));
        }
        saveHistoryInternal(current);
    }

    /**
     * Each call parses the stored string again, so the returned list is detached from storage, and
     * changing it saves nothing.
     */
    public synchronized List<HistoryEntry> loadHistory() {
        return new ArrayList<>(loadHistoryInternal());
    }

    public synchronized void clearHistory() {
        // After the key is removed, later loads read null and return an empty list.
        mmkv.removeValueForKey(KEY_HISTORY);
    }

    /**
     * Parses the whole favorites list and scans it in order. An empty or null path is never a
     * favorite.
     */
    public synchronized boolean isFavorite(String bookPath) {
        if (TextUtils.isEmpty(bookPath)) {
            return false;
        }
        List<FavoriteEntry> favorites = loadFavoritesInternal();
        for (FavoriteEntry entry : favorites) {
            if (bookPath.equals(entry.bookPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the new state. If bookPath is already stored, that entry is removed and false is
     * returned. Otherwise the given entry is timestamped, placed first and trimmed to 200, and
     * true is returned. An empty bookPath changes nothing and returns false.
     */
    public synchronized boolean toggleFavorite(FavoriteEntry entry) {
        if (TextUtils.isEmpty(entry.bookPath)) {
            return false;
        }
        List<FavoriteEntry> current = loadFavoritesInternal();
        Iterator<FavoriteEntry> iterator = current.iterator();
        while (iterator.hasNext()) {
            FavoriteEntry existing = iterator.next();
            if (entry.bookPath.equals(existing.bookPath)) {
                iterator.remove();
                saveFavoritesInternal(current);
                return false;
            }
        }
        entry.timestamp = System.currentTimeMillis();
        current.add(0, entry);
        if (current.size() > MAX_FAVORITES) {
            current = new ArrayList<>(current.subList(0, MAX_FAVORITES));
        }
        saveFavoritesInternal(current);
        return true;
    }

    /**
     * Writes back only when a matching entry was found, so removing an unknown path leaves storage
     * untouched.
     */
    public synchronized void removeFavorite(String bookPath) {
        if (TextUtils.isEmpty(bookPath)) {
            return;
        }
        List<FavoriteEntry> current = loadFavoritesInternal();
        Iterator<FavoriteEntry> iterator = current.iterator();
        boolean removed = false;
        while (iterator.hasNext()) {
            FavoriteEntry existing = iterator.next();
            if (bookPath.equals(existing.bookPath)) {
                iterator.remove();
                removed = true;
                break;
            }
        }
        if (removed) {
            saveFavoritesInternal(current);
        }
    }

    public synchronized List<FavoriteEntry> loadFavorites() {
        return new ArrayList<>(loadFavoritesInternal());
    }

    public synchronized void clearFavorites() {
        mmkv.removeValueForKey(KEY_FAVORITES);
    }

    private List<HistoryEntry> loadHistoryInternal() {
        List<HistoryEntry> result = loadHistoryEntries(KEY_HISTORY);
        return result;
    }

    private List<FavoriteEntry> loadFavoritesInternal() {
        List<FavoriteEntry> result = loadFavoriteEntries(KEY_FAVORITES);
        return result;
    }

    /**
     * Array elements that are not JSON objects are skipped. Objects rejected by
     * HistoryEntry.fromJson are also skipped, so the result holds only entries with a chapter URL.
     */
    private List<HistoryEntry> loadHistoryEntries(String key) {
        List<HistoryEntry> result = new ArrayList<>();
        String raw = mmkv.getString(key, null);
        if (TextUtils.isEmpty(raw)) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                HistoryEntry entry = HistoryEntry.fromJson(object);
                if (entry != null) {
                    result.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    private List<FavoriteEntry> loadFavoriteEntries(String key) {
        List<FavoriteEntry> result = new ArrayList<>();
        String raw = mmkv.getString(key, null);
        if (TextUtils.isEmpty(raw)) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                FavoriteEntry entry = FavoriteEntry.fromJson(object);
                if (entry != null) {
                    result.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return result;
    }

    /**
     * Replaces the whole stored array with the given list. Entries whose toJson returns null are
     * left out.
     */
    private void saveHistoryInternal(List<HistoryEntry> entries) {
        JSONArray array = new JSONArray();
        for (HistoryEntry entry : entries) {
            JSONObject object = entry.toJson();
            if (object != null) {
                array.put(object);
            }
        }
        mmkv.putString(KEY_HISTORY, array.toString());
    }

    private void saveFavoritesInternal(List<FavoriteEntry> entries) {
        JSONArray array = new JSONArray();
        for (FavoriteEntry entry : entries) {
            JSONObject object = entry.toJson();
            if (object != null) {
                array.put(object);
            }
        }
        mmkv.putString(KEY_FAVORITES, array.toString());
    }

    /**
     * One history record. chapterUrl is its identity both for de-duplication and on load.
     */
    public static final class HistoryEntry {
        public String bookPath;
        public String bookTitle;
        public String coverUrl;
        public String chapterTitle;
        public String chapterUrl;
        public long timestamp;

        /**
         * For JSONObject.put, a null value removes the mapping, so null fields are left out of the
         * JSON. fromJson then reads them back as null through optString's fallback.
         */
        JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("bookPath", bookPath);
                object.put("bookTitle", bookTitle);
                object.put("coverUrl", coverUrl);
                object.put("chapterTitle", chapterTitle);
                object.put("chapterUrl", chapterUrl);
                object.put("timestamp", timestamp);
            } catch (JSONException e) {
                return null;
            }
            return object;
        }

        /**
         * Returns null when chapterUrl is missing or empty, and the load loop drops such entries.
         * A missing timestamp falls back to the time of loading.
         */
        static HistoryEntry fromJson(JSONObject object) {
            HistoryEntry entry = new HistoryEntry();
            entry.chapterUrl = object.optString("chapterUrl", null);
            if (TextUtils.isEmpty(entry.chapterUrl)) {
                return null;
            }
            entry.bookPath = object.optString("bookPath", null);
            entry.bookTitle = object.optString("bookTitle", null);
            entry.coverUrl = object.optString("coverUrl", null);
            entry.chapterTitle = object.optString("chapterTitle", null);
            entry.timestamp = object.optLong("timestamp", System.currentTimeMillis());
            return entry;
        }
    }

    /**
     * One favorite record, identified by bookPath in toggleFavorite, removeFavorite and
     * isFavorite.
     */
    public static final class FavoriteEntry {
        public String bookPath;
        public String title;
        public String author;
        public String category;
        public String coverUrl;
        public String bookUrl;
        public long timestamp;

        JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("bookPath", bookPath);
                object.put("title", title);
                object.put("author", author);
                object.put("category", category);
                object.put("coverUrl", coverUrl);
                object.put("bookUrl", bookUrl);
                object.put("timestamp", timestamp);
            } catch (JSONException e) {
                return null;
            }
            return object;
        }

        /**
         * Returns null when bookPath is missing or empty, so favorites without a path are dropped
         * on load.
         */
        static FavoriteEntry fromJson(JSONObject object) {
            FavoriteEntry entry = new FavoriteEntry();
            entry.bookPath = object.optString("bookPath", null);
            if (TextUtils.isEmpty(entry.bookPath)) {
                return null;
            }
            entry.title = object.optString("title", null);
            entry.author = object.optString("author", null);
            entry.category = object.optString("category", null);
            entry.coverUrl = object.optString("coverUrl", null);
            entry.bookUrl = object.optString("bookUrl", null);
            entry.timestamp = object.optLong("timestamp", System.currentTimeMillis());
            return entry;
        }
    }
}
