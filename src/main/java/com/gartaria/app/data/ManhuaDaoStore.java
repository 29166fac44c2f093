/*
 * Keeps two capped, newest-first lists, chapter reading history and comic favorites, each as one
 * JSON array string under its own key in the default MMKV instance. Every public mutator loads the
 * whole list through a private load helper, edits it in memory and writes the full array back
 * through the matching save helper, so each change is a read-modify-write of a single string. All
 * public instance methods are synchronized on the one instance handed out by getInstance, so these
 * cycles do not interleave within it. Entries convert to and from JSON through their own
 * toJson/fromJson, and stored records whose identifying id is empty are dropped on load.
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
 * Reading history and favorites kept in the default MMKV instance.
 */
public final class ManhuaDaoStore {

    /**
     * Each key holds a whole list serialized as one JSON array string, rewritten in full on every
     * change.
     */
    private static final String KEY_HISTORY = "manhua_dao_history_entries";
    private static final String KEY_FAVORITES = "manhua_dao_favorite_entries";

    /**
     * Created lazily on the first getInstance call and shared by every caller afterwards.
     */
    private static ManhuaDaoStore instance;

    /**
     * Once a new entry pushes the list past this size, the tail (oldest entries) is cut off; e.g.
     * 60 stored chapters plus one new one gives 61, and the 61st, oldest, is dropped.
     */
    private static final int MAX_HISTORY = 60;
    private static final int MAX_FAVORITES = 200;

    private final MMKV mmkv;

    /**
     * MMKV.initialize has to run before defaultMMKV can be used, so it is done here ahead of
     * fetching the instance.
     */
    private ManhuaDaoStore(Context context) {
        MMKV.initialize(context.getApplicationContext());
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored. The application context
     * is passed on so no Activity is held by the singleton.
     */
    public static synchronized ManhuaDaoStore getInstance(Context context) {
        if (instance == null) {
            instance = new ManhuaDaoStore(context.getApplicationContext());
        }
        return instance;
    }

    // ------------------------------------------------------------------
    // History
    // ------------------------------------------------------------------

    public synchronized void recordHistory(HistoryEntry entry) {
        // An entry without a chapter id is ignored, since de-duplication keys on it and fromJson
        // would drop it on the next load anyway.
        if (TextUtils.isEmpty(entry.chapterId)) {
            return;
        }
        List<HistoryEntry> list = loadHistoryInternal();

        // Remove existing entry for the same chapter
        Iterator<HistoryEntry> it = list.iterator();
        while (it.hasNext()) {
            HistoryEntry item = it.next();
            // Stopping at the first match is enough because every write goes through this method,
            // which leaves at most one entry per chapter.
            if (entry.chapterId.equals(item.chapterId)) {
                it.remove();
                break;
            }
        }

        // The caller's object is changed in place: any timestamp it carried is replaced with the
        // current time.
        entry.timestamp = System.currentTimeMillis();
        list.add(0, entry);

        // Copying the subList gives a standalone list rather than a view backed by the longer one.
        if (list.size() > MAX_HISTORY) {
            List<HistoryEntry> trimmed = new ArrayList<>(list.subList(0, MAX_HISTORY));
            list = trimmed;
        }
        saveHistoryInternal(list);
    }

    /**
     * Each call decodes fresh entry objects from storage, so editing the returned entries or list
     * does not change stored history until recordHistory is called.
     */
    public synchronized List<HistoryEntry> loadHistory() {
        return new ArrayList<>(loadHistoryInternal());
    }

    /**
     * With the key gone, the next load finds no string and returns an empty list.
     */
    public synchronized void clearHistory() {
        mmkv.removeValueForKey(KEY_HISTORY);
    }

    // ------------------------------------------------------------------
    // Favorites
    // ------------------------------------------------------------------

    public synchronized boolean isFavorite(String comicId) {
        if (TextUtils.isEmpty(comicId)) {
            return false;
        }
        for (FavoriteEntry item : loadFavoritesInternal()) {
            if (comicId.equals(item.comicId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the comic is now a favorite and false when it was removed; an empty
     * comicId also returns false without touching storage. Removal does not look at the passed
     * entry's other fields.
     */
    public synchronized boolean toggleFavorite(FavoriteEntry entry) {
        if (TextUtils.isEmpty(entry.comicId)) {
            return false;
        }
        List<FavoriteEntry> list = loadFavoritesInternal();
        Iterator<FavoriteEntry> it = list.iterator();
        while (it.hasNext()) {
            FavoriteEntry existing = it.next();
            if (entry.comicId.equals(existing.comicId)) {
                it.remove();
                saveFavoritesInternal(list);
                return false;
            }
        }
        // Only a newly added favorite gets a timestamp, overwriting the one on the caller's
        // object.
        entry.timestamp = System.currentTimeMillis();
        list.add(0, entry);
        if (list.size() > MAX_FAVORITES) {
            list = new ArrayList<>(list.subList(0, MAX_FAVORITES));
        }
        saveFavoritesInternal(list);
        return true;
    }

    /**
     * Storage is rewritten only when a matching entry was found and removed.
     */
    public synchronized void removeFavorite(String comicId) {
        if (TextUtils.isEmpty(comicId)) {
            return;
        }
        List<FavoriteEntry> list = loadFavoritesInternal();
        Iterator<FavoriteEntry> it = list.iterator();
        while (it.hasNext()) {
            FavoriteEntry item = it.next();
            if (comicId.equals(item.comicId)) {
                it.remove();
                saveFavoritesInternal(list);
                return;
            }
        }
    }

    public synchronized List<FavoriteEntry> loadFavorites() {
        return new ArrayList<>(loadFavoritesInternal());
    }

    public synchronized void clearFavorites() {
        mmkv.removeValueForKey(KEY_FAVORITES);
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private List<HistoryEntry> loadHistoryInternal() {
        // A missing or empty string yields an empty list. Array elements that are not objects, or
        // that decode to null, are skipped. A string that does not parse as a JSON array also
        // yields an empty list, and the next recordHistory then overwrites it.
        List<HistoryEntry> list = new ArrayList<>();
        String json = mmkv.getString(KEY_HISTORY, null);
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                HistoryEntry entry = HistoryEntry.fromJson(obj);
                if (entry != null) {
                    list.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    /**
     * Entries whose toJson returns null are left out of the written array.
     */
    private void saveHistoryInternal(List<HistoryEntry> list) {
        JSONArray arr = new JSONArray();
        for (HistoryEntry entry : list) {
            JSONObject obj = entry.toJson();
            if (obj != null) {
                arr.put(obj);
            }
        }
        mmkv.putString(KEY_HISTORY, arr.toString());
    }

    /**
     * Same decoding rules as loadHistoryInternal, keyed on comicId instead of chapterId.
     */
    private List<FavoriteEntry> loadFavoritesInternal() {
        List<FavoriteEntry> list = new ArrayList<>();
        String json = mmkv.getString(KEY_FAVORITES, null);
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                FavoriteEntry entry = FavoriteEntry.fromJson(obj);
                if (entry != null) {
                    list.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    private void saveFavoritesInternal(List<FavoriteEntry> list) {
        JSONArray arr = new JSONArray();
        for (FavoriteEntry entry : list) {
            JSONObject obj = entry.toJson();
            if (obj != null) {
                arr.put(obj);
            }
        }
        mmkv.putString(KEY_FAVORITES, arr.toString());
    }

    /**
     * A history record is identified by chapterId; comicId, titles and cover travel with it for
     * display.
     */
    public static final class HistoryEntry {
        public String comicId;
        public String comicTitle;
        public String coverUrl;
        public String chapterId;
        public String chapterTitle;
        public long timestamp;

        JSONObject toJson() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("comicId", comicId);
                obj.put("comicTitle", comicTitle);
                obj.put("coverUrl", coverUrl);
                obj.put("chapterId", chapterId);
                obj.put("chapterTitle", chapterTitle);
                obj.put("timestamp", timestamp);
                return obj;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * A record with no stored timestamp gets the current time at load, so it can read as newer
         * than it is. A record with an empty chapterId returns null and is discarded by the
         * caller.
         */
        static HistoryEntry fromJson(JSONObject obj) {
            HistoryEntry entry = new HistoryEntry();
            entry.comicId = obj.optString("comicId", null);
            entry.comicTitle = obj.optString("comicTitle", null);
            entry.coverUrl = obj.optString("coverUrl", null);
            entry.chapterId = obj.optString("chapterId", null);
            entry.chapterTitle = obj.optString("chapterTitle", null);
            entry.timestamp = obj.optLong("timestamp", System.currentTimeMillis());
            if (TextUtils.isEmpty(entry.chapterId)) {
                return null;
            }
            return entry;
        }
    }

    /**
     * A favorite is identified by comicId alone.
     */
    public static final class FavoriteEntry {
        public String comicId;
        public String comicTitle;
        public String coverUrl;
        public long timestamp;

        JSONObject toJson() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("comicId", comicId);
                obj.put("comicTitle", comicTitle);
                obj.put("coverUrl", coverUrl);
                obj.put("timestamp", timestamp);
                return obj;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * A record with an empty comicId returns null so the loader skips it; a missing timestamp
         * defaults to the load time.
         */
        static FavoriteEntry fromJson(JSONObject obj) {
            FavoriteEntry entry = new FavoriteEntry();
            entry.comicId = obj.optString("comicId", null);
            entry.comicTitle = obj.optString("comicTitle", null);
            entry.coverUrl = obj.optString("coverUrl", null);
            entry.timestamp = obj.optLong("timestamp", System.currentTimeMillis());
            if (TextUtils.isEmpty(entry.comicId)) {
                return null;
            }
            return entry;
        }
    }
}
