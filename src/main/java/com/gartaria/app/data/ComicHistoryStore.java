/*
 * Keeps a most-recent-first reading history of comic chapters as one JSON array string in the
 * default MMKV instance. Every public method is synchronized on the singleton and reloads the
 * whole array from storage, so each record call parses, edits and rewrites the full list. Entries
 * are identified by chapterId: recording a chapter already present moves it to the front with a
 * new timestamp, and at most 60 are kept.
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

public final class ComicHistoryStore {

    private static final String KEY_HISTORY = "comic_history_entries";
    private static final int MAX_ENTRIES = 60;

    /**
     * Created lazily by getInstance; the first call initializes MMKV with the application context.
     */
    private static ComicHistoryStore instance;

    private final MMKV mmkv;

    private ComicHistoryStore(Context context) {
        MMKV.initialize(context.getApplicationContext());
        this.mmkv = MMKV.defaultMMKV();
    }

    public static synchronized ComicHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new ComicHistoryStore(context.getApplicationContext());
        }
        return instance;
    }

    public static final class ComicHistoryEntry {
        public String bookId;
        public String bookTitle;
        public String chapterId;
        public String chapterTitle;
        public String coverUrl;
        public long timestamp;

        /**
         * Returns null if the JSON library rejects a value, and saveInternal then leaves that
         * entry out.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("bookId", bookId);
                json.put("bookTitle", bookTitle);
                json.put("chapterId", chapterId);
                json.put("chapterTitle", chapterTitle);
                json.put("coverUrl", coverUrl);
                json.put("timestamp", timestamp);
                return json;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * Returns null for an entry without a chapterId, so loadInternal drops it; a missing
         * timestamp takes the current time at load.
         */
        static ComicHistoryEntry fromJson(JSONObject json) {
            ComicHistoryEntry entry = new ComicHistoryEntry();
            entry.chapterId = json.optString("chapterId", null);
            if (TextUtils.isEmpty(entry.chapterId)) {
                return null;
            }
            entry.bookId = json.optString("bookId", null);
            entry.bookTitle = json.optString("bookTitle", null);
            entry.chapterTitle = json.optString("chapterTitle", null);
            entry.coverUrl = json.optString("coverUrl", null);
            entry.timestamp = json.optLong("timestamp", System.currentTimeMillis());
            return entry;
        }
    }

    /**
     * Only the first matching chapterId is removed, which relies on the stored list already being
     * unique. The caller's entry gets the current timestamp. With 60 stored entries and a new
     * chapter, the list reaches 61 and the last (oldest) entry is dropped.
     */
    public synchronized void record(ComicHistoryEntry entry) {
        if (TextUtils.isEmpty(entry.chapterId)) {
            return;
        }
        List<ComicHistoryEntry> entries = loadInternal();
        // De-duplicate by chapterId
        Iterator<ComicHistoryEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            ComicHistoryEntry existing = iterator.next();
            if (entry.chapterId.equals(existing.chapterId)) {
                iterator.remove();
                break;
            }
        }
        entry.timestamp = System.currentTimeMillis();
        entries.add(0, entry);
        if (entries.size() > MAX_ENTRIES) {
            // Copied into a new ArrayList because subList is only a view of the longer list.
            entries = new ArrayList<>(entries.subList(0, MAX_ENTRIES));
        }
        saveInternal(entries);
    }

    public synchronized List<ComicHistoryEntry> loadAll() {
        return new ArrayList<>(loadInternal());
    }

    public synchronized void clear() {
        mmkv.removeValueForKey(KEY_HISTORY);
    }

    /**
     * Stored text that is not a JSON array yields an empty list, and the next record call then
     * overwrites it with just the new entry.
     */
    private List<ComicHistoryEntry> loadInternal() {
        List<ComicHistoryEntry> list = new ArrayList<>();
        String raw = mmkv.getString(KEY_HISTORY, null);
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
                ComicHistoryEntry entry = ComicHistoryEntry.fromJson(object);
                if (entry != null) {
                    list.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return list;
    }

    private void saveInternal(List<ComicHistoryEntry> entries) {
        JSONArray array = new JSONArray();
        for (ComicHistoryEntry entry : entries) {
            JSONObject object = entry.toJson();
            if (object != null) {
                array.put(object);
            }
        }
        mmkv.putString(KEY_HISTORY, array.toString());
    }
}
