/*
 * Handles only kugou_ids.php with type=list, turning a catalogue playlist into "Singer - Title"
 * entries; any other request gets a 404 reply.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for www.hhlqilongzhu.cn's /api/QQmusic_ck/kugou_ids.php?id=&type=list over MusicCatalog: a Kugou playlist's
 * songs, named "Singer - Title".
 */
final class LongzhuAudioApi {
    private LongzhuAudioApi() {
    }

    static Object[] handle(String path, String rawQuery) throws JSONException {
        Map<String, String> q = StubServer.form(rawQuery);
        JSONObject data = MusicCatalog.data();
        if (path.equals("/api/QQmusic_ck/kugou_ids.php")) {
            JSONObject list = data.getJSONObject("kugouPlaylists").optJSONObject(q.getOrDefault("id", ""));
            if (list == null || !"list".equals(q.get("type"))) {
                return MusicCatalog.json(new JSONObject().put("status", 404).put("error", "歌单不存在"));
            }
            JSONArray info = new JSONArray();
            for (JSONObject s : MusicCatalog.songs(list.optJSONArray("songs"))) {
                info.put(new JSONObject().put("name", s.getString("singer") + " - " + s.getString("title"))
                        .put("singerinfo", new JSONArray().put(new JSONObject().put("name", s.getString("singer")))));
            }
            return MusicCatalog.json(new JSONObject().put("status", 200).put("body",
                    new JSONObject().put("data", new JSONObject().put("name", list.getString("name")).put("info", info))));
        }
        return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
    }
}
