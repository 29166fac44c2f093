package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for www.hhlqilongzhu.cn's audio APIs over MusicCatalog: /api/wangyi_hot_review.php (a catalogue song with a
 * hot comment), /api/ximalaya/ximalaya_{daziran,gangqin,gushi,naobo,duanzi,rain}.php (an item of that Ximalaya feed),
 * /api/changya.php (a sung cover with its lyrics) and /api/QQmusic_ck/kugou_ids.php?id=&type=list (a Kugou playlist's
 * songs, named "Singer - Title"). The feeds hand out their items in turn; audio URLs are media paths on this host.
 */
final class LongzhuAudioApi {
    private static final Pattern XIMALAYA = Pattern.compile("/api/ximalaya/ximalaya_(\\w+)\\.php");
    private static final AtomicInteger turn = new AtomicInteger();

    private LongzhuAudioApi() {
    }

    static Object[] handle(String host, String path, String rawQuery) throws JSONException {
        Map<String, String> q = StubServer.form(rawQuery);
        JSONObject data = MusicCatalog.data();
        Matcher m;
        if (path.equals("/api/wangyi_hot_review.php")) {
            JSONObject review = next(data.getJSONArray("hotReviews"));
            JSONObject s = MusicCatalog.song(review.getInt("song"));
            return MusicCatalog.json(new JSONObject().put("code", 200).put("song", s.getString("title")).put("singer", s.getString("singer"))
                    .put("img", MusicCatalog.coverUrl(host, s)).put("link", "https://music.163.com/song?id=" + s.getInt("id"))
                    .put("url", MusicCatalog.streamUrl(host, "hot", s)).put("content", review.getString("content")));
        }
        if ((m = XIMALAYA.matcher(path)).matches()) {
            JSONObject feed = data.getJSONObject("ximalaya").optJSONObject(m.group(1));
            if (feed == null) return MusicCatalog.json(new JSONObject().put("code", 404).put("msg", "没有这个分类"));
            JSONObject item = next(feed.getJSONArray("items"));
            String id = m.group(1) + "-" + Math.abs(item.getString("title").hashCode());
            return MusicCatalog.json(new JSONObject().put("code", 200).put("msg", "获取成功").put("title", item.getString("title"))
                    .put("nickname", item.getString("nickname")).put("categoryName", feed.getString("category"))
                    .put("cover", "https://" + host + "/ximalaya/" + id + ".jpg")
                    .put("link", "https://www.ximalaya.com/sound/" + id).put("url", "https://" + host + "/ximalaya/" + id + ".m4a"));
        }
        if (path.equals("/api/changya.php")) {
            JSONObject cover = next(data.getJSONArray("changya"));
            JSONObject s = MusicCatalog.song(cover.getInt("song"));
            return MusicCatalog.json(new JSONObject().put("code", 200).put("title", s.getString("title")).put("singer", s.getString("singer"))
                    .put("nickname", cover.getString("nickname")).put("pic", MusicCatalog.coverUrl(host, s))
                    .put("url", MusicCatalog.streamUrl(host, "changya", s)).put("lyrics", MusicCatalog.lrc(s)));
        }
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

    private static JSONObject next(JSONArray items) throws JSONException {
        return items.getJSONObject(Math.floorMod(turn.getAndIncrement(), items.length()));
    }
}
