package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the VOD collection API api.apibdzy.com (GET /api.php/provide/vod/[from/{line}/]?ac=list|detail&wd=&ids=
 * &t=&pg=): searches the small catalogue in stubs/data/vod.json by name (wd), looks videos up by id (ids) or type (t),
 * and answers in the collection format ({code: 1, list: [...]}, with vod_play_from / vod_play_url "name$url#..." lists
 * joined by "$$$" per line for ac=detail). The "from/{line}" path keeps only that play line. Line bdm3u8 plays media
 * files on this host; line lzm3u8 gives lzcdn share pages (LzCdnShare) that name the stream.
 */
final class ApibdzyVod {
    private static final Pattern PATH = Pattern.compile("/api\\.php/provide/vod(?:/from/(\\w+))?/?");
    private static final int LIMIT = 20;

    private ApibdzyVod() {
    }

    static Object[] handle(String path, String query) throws JSONException, IOException {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) return new Object[] {404, "{\"code\":0,\"msg\":\"not found\"}"};
        JSONObject data = catalogue();
        List<String> lines = new java.util.ArrayList<>();
        JSONArray allLines = data.getJSONArray("lines");
        for (int i = 0; i < allLines.length(); i++) {
            if (m.group(1) == null || m.group(1).equals(allLines.getString(i))) lines.add(allLines.getString(i));
        }
        if (lines.isEmpty()) return ok(new JSONArray(), 1, 0, "没有该播放线路");
        Map<String, String> q = StubServer.form(query);
        String wd = q.getOrDefault("wd", "").trim().toLowerCase(Locale.ROOT);
        List<String> ids = q.getOrDefault("ids", "").isEmpty() ? null : Arrays.asList(q.get("ids").split(","));
        String type = q.getOrDefault("t", "");
        boolean detail = "detail".equals(q.get("ac")) || "videolist".equals(q.get("ac"));
        int page = Math.max(1, parseInt(q.get("pg"), 1));

        JSONArray found = new JSONArray();
        JSONArray videos = data.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            if (!wd.isEmpty() && !v.getString("vod_name").toLowerCase(Locale.ROOT).contains(wd)) continue;
            if (ids != null && !ids.contains(String.valueOf(v.getInt("vod_id")))) continue;
            if (!type.isEmpty() && !type.equals(String.valueOf(v.getInt("type_id")))) continue;
            found.put(v);
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * LIMIT; i < Math.min(found.length(), page * LIMIT); i++) {
            JSONObject v = found.getJSONObject(i);
            JSONObject item = new JSONObject();
            for (String key : new String[] {"vod_id", "type_id", "type_name", "vod_name", "vod_remarks"}) item.put(key, v.get(key));
            // Every entry gets the same fixed vod_time, where the real collection API reports each
            // video's own update time, so any order or filter that relies on this field sees no
            // difference between entries.
            item.put("vod_time", "2026-12-01 00:00:00");
            if (detail) {
                for (String key : new String[] {"vod_serial", "vod_actor", "vod_director", "vod_year", "vod_area", "vod_blurb"}) {
                    item.put(key, v.get(key));
                }
                item.put("vod_content", "<p>" + v.getString("vod_blurb") + "</p>");
                // The cover address is built from the catalogue id alone rather than taken from
                // the entry, so each entry has its own address whatever the data file holds.
                item.put("vod_pic", "https://api.apibdzy.com/upload/vod/" + v.getInt("vod_id") + ".jpg");
                StringBuilder from = new StringBuilder();
                StringBuilder urls = new StringBuilder();
                for (String line : lines) {
                    if (from.length() > 0) {
                        from.append("$$$");
                        urls.append("$$$");
                    }
                    from.append(line);
                    for (int ep = 1; ep <= v.getInt("episodes"); ep++) {
                        if (ep > 1) urls.append('#');
                        urls.append(String.format(Locale.ROOT, "第%02d集$", ep)).append(playUrl(line, v.getInt("vod_id"), ep));
                    }
                }
                item.put("vod_play_from", from.toString()).put("vod_play_server", "no").put("vod_play_url", urls.toString());
            }
            list.put(item);
        }
        return ok(list, page, found.length(), "数据列表");
    }

    /** The stream (bdm3u8) or share page (lzm3u8) of one episode. */
    static String playUrl(String line, int id, int episode) {
        if (line.equals("lzm3u8")) return "https://v.lzcdn.example/share/" + id + "-" + episode;
        return "https://api.apibdzy.com/media/" + id + "-" + episode + ".mp4";
    }

    /** The catalogue entry with that id, or null. */
    static JSONObject video(int id) throws JSONException, IOException {
        JSONArray videos = catalogue().getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getInt("vod_id") == id) return videos.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject catalogue() throws JSONException, IOException {
        Path file = Path.of(System.getProperty("stub.root", "stubs"), "data", "vod.json");
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static Object[] ok(JSONArray list, int page, int total, String msg) throws JSONException {
        JSONObject r = new JSONObject().put("code", 1).put("msg", msg).put("page", page)
                .put("pagecount", Math.max(1, (total + LIMIT - 1) / LIMIT)).put("limit", String.valueOf(LIMIT))
                .put("total", total).put("list", list);
        return new Object[] {200, r.toString()};
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return fallback;
        }
    }
}
