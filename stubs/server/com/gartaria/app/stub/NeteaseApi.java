/*
 * Builds the playlist's tracks by cycling through its songs; each track id is the song id times
 * 1000 plus its position, so songs 1 and 2 with repeatTo 3 give 1000, 2001, 1002.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for music.163.com's playlist detail (GET /api/playlist/detail?id=): the playlist from MusicCatalog's
 * "neteasePlaylists" as {"code":200,"result":{"name":..,"tracks":[{"name":..,"artists":[{"name":..}]}]}}; a list with
 * "repeatTo" repeats its songs up to that many tracks. An unknown id answers code 404 with no result.
 */
final class NeteaseApi {
    private NeteaseApi() {
    }

    static Object[] handle(String host, String path, String rawQuery) throws JSONException {
        if (!path.equals("/api/playlist/detail")) return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
        Map<String, String> q = StubServer.form(rawQuery);
        JSONObject list = MusicCatalog.data().getJSONObject("neteasePlaylists").optJSONObject(q.getOrDefault("id", ""));
        if (list == null) return MusicCatalog.json(new JSONObject().put("code", 404).put("msg", "歌单不存在"));
        List<JSONObject> songs = MusicCatalog.songs(list.getJSONArray("songs"));
        int count = list.optInt("repeatTo", songs.size());
        JSONArray tracks = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject s = songs.get(i % songs.size());
            tracks.put(new JSONObject().put("id", s.getInt("id") * 1000 + i).put("name", s.getString("title"))
                    .put("artists", new JSONArray().put(new JSONObject().put("name", s.getString("singer"))))
                    .put("album", new JSONObject().put("name", s.getString("album")).put("picUrl", MusicCatalog.coverUrl(host, s))));
        }
        return MusicCatalog.json(new JSONObject().put("code", 200).put("result", new JSONObject().put("id", q.get("id"))
                .put("name", list.getString("name")).put("trackCount", count).put("tracks", tracks)));
    }
}
