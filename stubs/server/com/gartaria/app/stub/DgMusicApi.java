/*
 * Serves music search, playlist and lyric answers from the local MusicCatalog, so no outside
 * service is called; handle checks the path for a lyric request first, then the playlist lookup,
 * then the search endpoints.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the music search APIs: sdkapi.hhlqilongzhu.cn /api/dgMusic_{wyy,kugou,kuwo,migu,bodian}/ and
 * /api/QQmusic/, api.dragonlongzhu.cn /api/dg_qishuimusic.php (search) and /api/dg_qqlist_sou.php (QQ playlist ids).
 * The keyword ("gm" for wyy and bodian, "msg" for the others) is searched in MusicCatalog. Without "n" the answer is
 * the numbered list of matches (JSON for wyy, QQ and qishui, "1、Title--Singer" lines for the others, an empty body
 * when nothing matches); with "n" it is that match's detail: title, singer, cover, page link, stream URL and a lyric
 * URL (/api/dgMusic_lrc/{id}.lrc, LRC text).
 */
final class DgMusicApi {
    private static final Pattern SEARCH = Pattern.compile("/api/(?:dgMusic_(wyy|kugou|kuwo|migu|bodian)|(QQmusic))/?");
    private static final Pattern LYRIC = Pattern.compile("/api/dgMusic_lrc/(\\d+)\\.lrc");

    private DgMusicApi() {
    }

    static Object[] handle(String host, String path, String rawQuery) throws JSONException {
        Map<String, String> q = StubServer.form(rawQuery);
        Matcher m;
        if ((m = LYRIC.matcher(path)).matches()) {
            JSONObject song = MusicCatalog.song(Integer.parseInt(m.group(1)));
            return song == null ? new Object[] {404, "no lyric"} : new Object[] {200, MusicCatalog.lrc(song)};
        }
        if (path.equals("/api/dg_qqlist_sou.php")) {
            JSONObject list = MusicCatalog.data().getJSONObject("qqPlaylists").optJSONObject(q.getOrDefault("List_id", ""));
            if (list == null || !"2".equals(q.get("type"))) {
                return MusicCatalog.json(new JSONObject().put("code", 201).put("msg", "歌单不存在或未公开"));
            }
            JSONArray data = new JSONArray();
            for (JSONObject s : MusicCatalog.songs(list.optJSONArray("songs"))) {
                data.put(new JSONObject().put("title", s.getString("title")).put("singer", s.getString("singer")));
            }
            return MusicCatalog.json(new JSONObject().put("code", 200).put("name", list.getString("name")).put("data", data));
        }
        String source;
        if (path.equals("/api/dg_qishuimusic.php")) {
            source = "qishui";
        } else if ((m = SEARCH.matcher(path)).matches()) {
            source = m.group(1) != null ? m.group(1) : "qq";
        } else {
            return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
        }
        String keyword = q.get(source.equals("wyy") || source.equals("bodian") ? "gm" : "msg");
        if (keyword == null || keyword.trim().isEmpty()) {
            return MusicCatalog.json(new JSONObject().put("code", 400).put("msg", "请输入歌名"));
        }
        List<JSONObject> found = MusicCatalog.search(keyword);
        boolean jsonList = source.equals("wyy") || source.equals("qq") || source.equals("qishui");
        if (!q.containsKey("n")) {
            if (found.isEmpty()) return new Object[] {200, ""};
            if (jsonList) {
                JSONArray data = new JSONArray();
                for (int i = 0; i < found.size(); i++) {
                    data.put(new JSONObject().put("n", i + 1).put("title", found.get(i).getString("title"))
                            .put("singer", found.get(i).getString("singer")));
                }
                return MusicCatalog.json(new JSONObject().put("code", 200).put("data", data));
            }
            StringBuilder lines = new StringBuilder();
            for (int i = 0; i < found.size(); i++) {
                lines.append(i + 1).append('、').append(found.get(i).getString("title")).append("--")
                        .append(found.get(i).getString("singer")).append('\n');
            }
            return new Object[] {200, lines.toString()};
        }
        int n;
        try {
            n = Integer.parseInt(q.get("n"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (n < 1 || n > found.size()) {
            return MusicCatalog.json(new JSONObject().put("code", 201).put("msg", "序号超出范围"));
        }
        JSONObject s = found.get(n - 1);
        JSONObject detail = new JSONObject().put("title", s.getString("title")).put("singer", s.getString("singer"))
                .put("cover", MusicCatalog.coverUrl(host, s))
                .put("link", "https://" + host + "/song/" + source + "/" + s.getInt("id"))
                .put("music_url", MusicCatalog.streamUrl("sdkapi.hhlqilongzhu.cn", source, s))
                .put("lrc", "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_lrc/" + s.getInt("id") + ".lrc")
                .put("quality", "7".equals(q.get("br")) ? "无损" : "标准");
        return MusicCatalog.json(new JSONObject().put("code", 200).put("data", detail));
    }
}
