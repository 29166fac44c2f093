package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Kuwo's chart, tag and playlist APIs over MusicCatalog: wapi.kuwo.cn /api/pc/bang/list (chart
 * categories), kbangserver.kuwo.cn /ksong.s?type=bang&id= (a chart's songs), wapi.kuwo.cn
 * /api/pc/classify/playlist/getTagList (tag categories) and /getTagPlayList?id=&pn=&rn= (a tag's playlists, paged),
 * www.kuwo.cn /playlist_detail/{id} (the playlist page, its songs in a "musicList:[...]" script literal) and
 * nplserver.kuwo.cn /pl.s?op=getlistinfo&pid= (the same songs as JSON). A tag's playlist n has the id tagId*1000+n and
 * holds the tag's songs, rotated by n.
 */
final class KuwoApi {
    private KuwoApi() {
    }

    static Object[] handle(String host, String path, String rawQuery) throws JSONException {
        Map<String, String> q = StubServer.form(rawQuery);
        JSONObject data = MusicCatalog.data();
        if (host.equals("wapi.kuwo.cn") && path.equals("/api/pc/bang/list")) {
            JSONArray categories = new JSONArray();
            JSONArray bangs = data.getJSONArray("bangs");
            for (int i = 0; i < bangs.length(); i++) {
                JSONArray child = new JSONArray();
                JSONArray entries = bangs.getJSONObject(i).getJSONArray("entries");
                for (int j = 0; j < entries.length(); j++) {
                    JSONObject e = entries.getJSONObject(j);
                    child.put(new JSONObject().put("sourceid", e.getString("id")).put("disname", e.getString("name"))
                            .put("pic2", "https://wapi.kuwo.cn/cover/bang/" + e.getString("id") + ".jpg"));
                }
                categories.put(new JSONObject().put("disname", bangs.getJSONObject(i).getString("name")).put("child", child));
            }
            return MusicCatalog.json(new JSONObject().put("code", 200).put("child", categories));
        }
        if (host.equals("kbangserver.kuwo.cn") && path.equals("/ksong.s")) {
            JSONObject bang = bang(q.getOrDefault("id", ""));
            if (bang == null || !"bang".equals(q.get("type"))) return MusicCatalog.json(new JSONObject().put("musiclist", new JSONArray()));
            return MusicCatalog.json(new JSONObject().put("id", bang.getString("id")).put("name", bang.getString("name"))
                    .put("musiclist", songList(host, MusicCatalog.songs(bang.getJSONArray("songs")))));
        }
        if (host.equals("wapi.kuwo.cn") && path.equals("/api/pc/classify/playlist/getTagList")) {
            JSONArray categories = new JSONArray();
            JSONArray cats = data.getJSONArray("tagCategories");
            for (int i = 0; i < cats.length(); i++) {
                JSONArray tags = new JSONArray();
                JSONArray list = cats.getJSONObject(i).getJSONArray("tags");
                for (int j = 0; j < list.length(); j++) {
                    tags.put(new JSONObject().put("id", list.getJSONObject(j).getString("id")).put("name", list.getJSONObject(j).getString("name"))
                            .put("img", "https://wapi.kuwo.cn/cover/tag/" + list.getJSONObject(j).getString("id") + ".jpg"));
                }
                categories.put(new JSONObject().put("id", cats.getJSONObject(i).getString("id"))
                        .put("name", cats.getJSONObject(i).getString("name")).put("data", tags));
            }
            return MusicCatalog.json(new JSONObject().put("code", 200).put("data", categories));
        }
        if (host.equals("wapi.kuwo.cn") && path.equals("/api/pc/classify/playlist/getTagPlayList")) {
            JSONObject tag = tag(q.getOrDefault("id", ""));
            int total = tag == null ? 0 : tag.getInt("playlists");
            int pn = Math.max(1, parse(q.get("pn"), 1));
            int rn = Math.max(1, parse(q.get("rn"), 30));
            JSONArray page = new JSONArray();
            for (int n = (pn - 1) * rn + 1; n <= Math.min(total, pn * rn); n++) {
                String id = String.valueOf(Integer.parseInt(tag.getString("id")) * 1000 + n);
                page.put(new JSONObject().put("id", id).put("name", tag.getString("name") + "精选 第" + n + "辑")
                        .put("img", "https://wapi.kuwo.cn/cover/playlist/" + id + ".jpg"));
            }
            return MusicCatalog.json(new JSONObject().put("code", 200)
                    .put("data", new JSONObject().put("total", total).put("pn", pn).put("rn", rn).put("data", page)));
        }
        if (host.equals("www.kuwo.cn") && path.startsWith("/playlist_detail/")) {
            List<JSONObject> songs = playlistSongs(path.substring("/playlist_detail/".length()));
            if (songs == null) return new Object[] {404, "<html><body>歌单不存在</body></html>"};
            StringBuilder list = new StringBuilder();
            for (JSONObject s : songs) {
                if (list.length() > 0) list.append(',');
                list.append("{rid:").append(s.getInt("id")).append(",name:").append(JSONObject.quote(s.getString("title")))
                        .append(",artist:").append(JSONObject.quote(s.getString("singer")))
                        .append(",pic:").append(JSONObject.quote(MusicCatalog.coverUrl(host, s))).append('}');
            }
            return new Object[] {200, "<html><head><title>酷我歌单</title></head><body><div id=\"__nuxt\"></div><script>"
                    + "window.__NUXT__={data:[{playlistInfo:{musicList:[" + list + "]}}]};</script></body></html>"};
        }
        if (host.equals("nplserver.kuwo.cn") && path.equals("/pl.s")) {
            List<JSONObject> songs = playlistSongs(q.getOrDefault("pid", ""));
            if (songs == null || !"getlistinfo".equals(q.get("op"))) return MusicCatalog.json(new JSONObject().put("result", "error"));
            return MusicCatalog.json(new JSONObject().put("result", "ok").put("id", q.get("pid")).put("musiclist", songList(host, songs)));
        }
        return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
    }

    private static JSONArray songList(String host, List<JSONObject> songs) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : songs) {
            out.put(new JSONObject().put("id", s.getInt("id")).put("name", s.getString("title")).put("artist", s.getString("singer"))
                    .put("album", s.getString("album")).put("pic", MusicCatalog.coverUrl(host, s)));
        }
        return out;
    }

    private static JSONObject bang(String id) throws JSONException {
        JSONArray bangs = MusicCatalog.data().getJSONArray("bangs");
        for (int i = 0; i < bangs.length(); i++) {
            JSONArray entries = bangs.getJSONObject(i).getJSONArray("entries");
            for (int j = 0; j < entries.length(); j++) {
                if (entries.getJSONObject(j).getString("id").equals(id)) return entries.getJSONObject(j);
            }
        }
        return null;
    }

    private static JSONObject tag(String id) throws JSONException {
        JSONArray cats = MusicCatalog.data().getJSONArray("tagCategories");
        for (int i = 0; i < cats.length(); i++) {
            JSONArray tags = cats.getJSONObject(i).getJSONArray("tags");
            for (int j = 0; j < tags.length(); j++) {
                if (tags.getJSONObject(j).getString("id").equals(id)) return tags.getJSONObject(j);
            }
        }
        return null;
    }

    /** The songs of playlist tagId*1000+n, or null when there is no such playlist. */
    private static List<JSONObject> playlistSongs(String id) throws JSONException {
        int pid = parse(id, -1);
        JSONObject tag = pid > 0 ? tag(String.valueOf(pid / 1000)) : null;
        int n = pid % 1000;
        if (tag == null || n < 1 || n > tag.getInt("playlists")) return null;
        List<JSONObject> songs = MusicCatalog.tagged(tag.getString("name"));
        if (songs.isEmpty()) songs = new ArrayList<>(MusicCatalog.songs());
        Collections.rotate(songs, -(n - 1));
        return songs;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
