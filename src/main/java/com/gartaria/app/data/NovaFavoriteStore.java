/*
 * Persists favorites, each an int id with a URL id and title, as one JSON array string in a
 * dedicated MMKV instance. Each static method decodes the full list afresh; add and remove edit a
 * copy and write the whole array back through persist. The int id is the identity, and adding an
 * existing id replaces it and moves it to the front, so the list stays ordered most recently added
 * first. When mmkvWithID returns null, reads give an empty list and writes are skipped without
 * error.
 */
package com.gartaria.app.data;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nova 收藏项本地持久化封装。
 */
public final class NovaFavoriteStore {

    private static final String STORE_ID = "nova_favorites";
    private static final String KEY_ENTRIES = "entries";

    private NovaFavoriteStore() {
    }

    private static MMKV store() {
        return MMKV.mmkvWithID(STORE_ID);
    }

    /**
     * Returns a new mutable list on every call. Entries with no id (read as -1) or an empty urlId
     * are dropped, and a string that fails to parse as a JSON array yields an empty list.
     */
    public static List<FavoriteEntry> getFavorites() {
        MMKV mmkv = store();
        List<FavoriteEntry> favorites = new ArrayList<>();
        if (mmkv == null) {
            return favorites;
        }
        String raw = mmkv.decodeString(KEY_ENTRIES, "[]");
        if (raw == null || raw.isEmpty()) {
            return favorites;
        }
        try {
            JSONArray array = new JSONArray(raw);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                int id = obj.optInt("id", -1);
                String urlId = obj.optString("urlId", "");
                String title = obj.optString("title", "");
                if (id != -1 && !urlId.isEmpty()) {
                    favorites.add(new FavoriteEntry(id, urlId, title));
                }
            }
        } catch (JSONException ignored) {
        }
        return favorites;
    }

    /**
     * Decodes the full stored list and scans it linearly on each call.
     */
    public static boolean isFavorite(int novaId) {
        List<FavoriteEntry> entries = getFavorites();
        for (FavoriteEntry entry : entries) {
            if (entry.id == novaId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-adding an id removes the old entry first, so the new urlId and title replace the old ones
     * and the entry moves to the front. No size limit is applied here.
     */
    public static void addFavorite(int novaId, String urlId, String title) {
        List<FavoriteEntry> favorites = new ArrayList<>(getFavorites());
        Iterator<FavoriteEntry> iterator = favorites.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == novaId) {
                iterator.remove();
                break;
            }
        }
        favorites.add(0, new FavoriteEntry(novaId, urlId, title));
        persist(favorites);
    }

    /**
     * Storage is written only when a matching id was found.
     */
    public static void removeFavorite(int novaId) {
        List<FavoriteEntry> favorites = new ArrayList<>(getFavorites());
        Iterator<FavoriteEntry> iterator = favorites.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == novaId) {
                iterator.remove();
                persist(favorites);
                return;
            }
        }
    }

    /**
     * An entry whose fields fail to serialize is skipped, and the rest are still written.
     */
    private static void persist(List<FavoriteEntry> favorites) {
        MMKV mmkv = store();
        if (mmkv == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (FavoriteEntry entry : favorites) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", entry.id);
                obj.put("urlId", entry.urlId);
                obj.put("title", entry.title);
                array.put(obj);
            } catch (JSONException ignored) {
            }
        }
        mmkv.encode(KEY_ENTRIES, array.toString());
    }

    public static final class FavoriteEntry {
        public final int id;
        public final String urlId;
        public final String title;

        public FavoriteEntry(int id, String urlId, String title) {
            this.id = id;
            this.urlId = urlId;
            this.title = title;
        }
    }
}
