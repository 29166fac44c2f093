/*
 * Keeps a most-recent-first video watch history, capped at 100 entries, as one JSON array string
 * under a single MMKV key. Every public method is synchronized on the singleton and follows the
 * same cycle: loadInternal parses the stored array into WatchHistoryEntry objects, the method
 * edits that list, and saveInternal writes the whole array back. Entries are matched by id, so
 * recording a video replaces its earlier entry instead of adding a duplicate.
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

public final class WatchHistoryStore {

    /**
     * The whole history lives in this one value, so every change rewrites the full array, and
     * clear() only needs to delete this key.
     */
    private static final String KEY_HISTORY = "watch_history_entries";
    /**
     * Upper bound on stored entries; record() trims the list to this size after putting the new
     * entry at the front.
     */
    private static final int MAX_ENTRIES = 100;
    private static WatchHistoryStore instance;

    private final MMKV mmkv;

    private WatchHistoryStore(Context context) {
        MMKV.initialize(context.getApplicationContext());
        mmkv = MMKV.defaultMMKV();
    }

    /**
     * Lazily creates the single instance; passing the application context means the instance keeps
     * no reference to the caller's Activity or other short-lived context.
     */
    public static synchronized WatchHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new WatchHistoryStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void record(WatchHistoryEntry entry) {
        // Entries without an id cannot be matched or reloaded (fromJson rejects them), so they are
        // ignored instead of stored.
        if (TextUtils.isEmpty(entry.id)) {
            return;
        }
        List<WatchHistoryEntry> existing = loadInternal();
        for (int i = 0; i < existing.size(); i++) {
            // Only the first entry with the same id is removed, which is enough because record()
            // never leaves two entries with one id.
            if (entry.id.equals(existing.get(i).id)) {
                existing.remove(i);
                break;
            }
        }

        // Under one second watched: only drop the old entry, don't record a new one
        if (entry.positionMs < 1000L) {
            saveInternal(existing);
            return;
        }
        // Index 0 is the newest. Example: 100 stored entries plus a new id gives 101, and the trim
        // keeps indices 0 to 99, dropping the oldest.
        existing.add(0, entry);
        if (existing.size() > MAX_ENTRIES) {
            existing = existing.subList(0, MAX_ENTRIES);
        }
        saveInternal(existing);
    }

    /**
     * Returns a separate list, so callers can change it without affecting the store; changes
     * persist only through record, remove or clear.
     */
    public synchronized List<WatchHistoryEntry> loadAll() {
        return new ArrayList<>(loadInternal());
    }

    /**
     * Saves only when a matching entry is found; an unknown or empty id writes nothing.
     */
    public synchronized void remove(String videoId) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        List<WatchHistoryEntry> entries = loadInternal();
        for (int i = 0; i < entries.size(); i++) {
            if (videoId.equals(entries.get(i).id)) {
                entries.remove(i);
                saveInternal(entries);
                return;
            }
        }
    }

    public synchronized void clear() {
        mmkv.removeValueForKey(KEY_HISTORY);
    }

    /**
     * A missing or empty value gives an empty list. Array elements that are not objects, or whose
     * fromJson returns null, are skipped. Malformed text makes the JSONArray constructor throw
     * before any entry is added, so the result is empty and the next save replaces the bad value.
     */
    private List<WatchHistoryEntry> loadInternal() {
        List<WatchHistoryEntry> results = new ArrayList<>();
        String json = mmkv.getString(KEY_HISTORY, null);
        if (TextUtils.isEmpty(json)) {
            return results;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                WatchHistoryEntry entry = WatchHistoryEntry.fromJson(obj);
                if (entry != null) {
                    results.add(entry);
                }
            }
        } catch (JSONException ignored) {
        }
        return results;
    }

    /**
     * Replaces the stored value with exactly the given list; an entry whose toJson returns null is
     * left out of the array.
     */
    private void saveInternal(List<WatchHistoryEntry> entries) {
        JSONArray array = new JSONArray();
        for (WatchHistoryEntry entry : entries) {
            JSONObject obj = entry.toJson();
            if (obj != null) {
                array.put(obj);
            }
        }
        mmkv.putString(KEY_HISTORY, array.toString());
    }

    /**
     * One watched video. id is the key used for de-duplication and removal, and positionMs below
     * 1000 is not recorded by record().
     */
    public static final class WatchHistoryEntry {
        public String id;
        public String title;
        public String episodeName;
        public String lineName;
        public String coverUrl;
        public long positionMs;
        public long durationMs;
        public long timestamp;
        public String resumeUrl;
        public String resumeLine;
        public String rawVideoJson;
        public String fallbackUrl;
        public String sourceName;

        JSONObject toJson() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", id);
                obj.put("title", title);
                obj.put("episodeName", episodeName);
                obj.put("lineName", lineName);
                obj.put("coverUrl", coverUrl);
                obj.put("positionMs", positionMs);
                obj.put("durationMs", durationMs);
                obj.put("timestamp", timestamp);
                obj.put("resumeUrl", resumeUrl);
                obj.put("resumeLine", resumeLine);
                obj.put("rawVideoJson", rawVideoJson);
                obj.put("fallbackUrl", fallbackUrl);
                obj.put("sourceName", sourceName);
                return obj;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * Returns null when id is absent or empty, which makes loadInternal skip the object. Other
         * absent keys get defaults: durationMs -1, timestamp the load time, and resumeUrl the
         * entry's id.
         */
        static WatchHistoryEntry fromJson(JSONObject obj) {
            WatchHistoryEntry entry = new WatchHistoryEntry();
            entry.id = obj.optString("id", null);
            if (TextUtils.isEmpty(entry.id)) {
                return null;
            }
            entry.title = obj.optString("title", null);
            entry.episodeName = obj.optString("episodeName", null);
            entry.lineName = obj.optString("lineName", null);
            entry.coverUrl = obj.optString("coverUrl", null);
            entry.positionMs = obj.optLong("positionMs", 0L);
            entry.durationMs = obj.optLong("durationMs", -1L);
            entry.timestamp = obj.optLong("timestamp", System.currentTimeMillis());
            entry.resumeUrl = obj.optString("resumeUrl", entry.id);
            entry.resumeLine = obj.optString("resumeLine", null);
            entry.rawVideoJson = obj.optString("rawVideoJson", null);
            entry.fallbackUrl = obj.optString("fallbackUrl", null);
            entry.sourceName = obj.optString("sourceName", null);
            return entry;
        }
    }
}
