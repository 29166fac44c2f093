package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the five short-drama providers of sdkapi.hhlqilongzhu.cn (GET /api/{baidu,hongguo,weiguan,hema,qimao}
 * _duanju/?key=..): each searches its dramas in stubs/data/duanju.json by name, lists a drama's episodes and resolves
 * one episode (video_id) to a media URL on this host (served by StubServer as a small media file), each in that
 * provider's own reply shape. A request without a key is refused; an unknown id answers code 404 without data.
 */
final class DuanjuApi {
    private static final Pattern PATH = Pattern.compile("/api/(baidu|hongguo|weiguan|hema|qimao)_duanju/?");
    private static final Pattern VIDEO_ID = Pattern.compile("(\\w+)-e(\\d+)");

    private DuanjuApi() {
    }

    static boolean owns(String path) {
        return PATH.matcher(path).matches();
    }

    static Object[] handle(String path, String query) throws JSONException, IOException {
        Matcher pm = PATH.matcher(path);
        if (!pm.matches()) return reply(404, "接口不存在", null);
        String provider = pm.group(1);
        Map<String, String> q = StubServer.form(query);
        if (q.getOrDefault("key", "").isEmpty()) return reply(403, "key 无效", null);
        JSONArray dramas = new JSONObject(new String(Files.readAllBytes(Path.of(System.getProperty("stub.root", "stubs"),
                "data", "duanju.json")), StandardCharsets.UTF_8)).getJSONArray(provider + "_duanju");

        if (q.containsKey("video_id")) {
            Matcher vm = VIDEO_ID.matcher(q.get("video_id"));
            JSONObject drama = vm.matches() ? find(dramas, vm.group(1)) : null;
            int ep = vm.matches() ? Integer.parseInt(vm.group(2)) : 0;
            if (drama == null || ep < 1 || ep > drama.getInt("episodes")
                    || (q.containsKey("book_id") && !q.get("book_id").equals(drama.getString("id")))) {
                return reply(404, "视频不存在", null);
            }
            return reply(200, "获取成功", video(provider, drama, ep));
        }
        String id = q.containsKey("id") ? q.get("id") : q.containsKey("book_id") ? q.get("book_id") : q.get("oneId");
        if (id != null) {
            JSONObject drama = find(dramas, id);
            if (drama == null) return reply(404, "短剧不存在", null);
            if (provider.equals("qimao")) {
                JSONObject detail = new JSONObject().put("id", id).put("title", drama.getString("title"))
                        .put("total_num", "共" + drama.getInt("episodes") + "集").put("play_list", episodes(provider, drama));
                return reply(200, "获取成功", detail);
            }
            return reply(200, "获取成功", episodes(provider, drama));
        }
        String name = q.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty()) return reply(400, "请输入短剧名称", null);
        JSONArray found = new JSONArray();
        for (int i = 0; i < dramas.length(); i++) {
            JSONObject d = dramas.getJSONObject(i);
            if (d.getString("title").toLowerCase(Locale.ROOT).contains(name)) found.put(summary(provider, d));
        }
        if (provider.equals("qimao")) return reply(200, found.length() > 0 ? "搜索成功" : "暂无数据", new JSONObject().put("list", found));
        return reply(200, found.length() > 0 ? "搜索成功" : "暂无数据", found);
    }

    /** A search hit in the provider's own field names. */
    private static JSONObject summary(String provider, JSONObject d) throws JSONException {
        String cover = "https://sdkapi.hhlqilongzhu.cn/cover/" + d.getString("id") + ".jpg";
        JSONObject o = new JSONObject().put("title", d.getString("title"));
        switch (provider) {
            case "baidu":
                return o.put("id", d.getString("id")).put("cover", cover).put("totalChapterNum", d.getInt("episodes"))
                        .put("type", d.getString("type"));
            case "hongguo":
                return o.put("book_id", d.getString("id")).put("cover", cover).put("author", d.getString("author"))
                        .put("type", d.getString("type")).put("intro", d.getString("intro"));
            case "weiguan":
                return o.put("oneId", d.getString("id")).put("cover", cover).put("author", d.getString("author"))
                        .put("type", d.getString("type")).put("intro", d.getString("intro"));
            case "hema":
                return o.put("book_id", d.getString("id")).put("cover", cover).put("type", new JSONArray(d.getString("type").split(",")))
                        .put("intro", d.getString("intro")).put("totalChapterNum", d.getInt("episodes"));
            default:
                return o.put("id", d.getString("id")).put("image_link", cover).put("sub_title", d.getString("type"))
                        .put("total_num", "共" + d.getInt("episodes") + "集").put("hot_value", d.getString("intro"))
                        .put("stat_params", "{\"id\":\"" + d.getString("id") + "\"}");
        }
    }

    /** A drama's episode list in the provider's own field names (weiguan and qimao carry the stream URLs). */
    private static JSONArray episodes(String provider, JSONObject d) throws JSONException {
        JSONArray out = new JSONArray();
        for (int ep = 1; ep <= d.getInt("episodes"); ep++) {
            String videoId = d.getString("id") + "-e" + ep;
            String title = "第" + ep + "集";
            switch (provider) {
                case "weiguan":
                    out.put(new JSONObject().put("MP4Url", media(d, ep, null)).put("title", title).put("playLength", "01:00")
                            .put("playOrder", ep));
                    break;
                case "qimao":
                    out.put(new JSONObject().put("video_id", videoId).put("title", title).put("duration", "60")
                            .put("video_url", media(d, ep, null)).put("video_url_h265", "")
                            .put("first_img", "https://sdkapi.hhlqilongzhu.cn/cover/" + videoId + ".jpg"));
                    break;
                case "baidu":
                    out.put(new JSONObject().put("video_id", videoId).put("title", title)
                            .put("cover", "https://sdkapi.hhlqilongzhu.cn/cover/" + videoId + ".jpg"));
                    break;
                default:
                    out.put(new JSONObject().put("video_id", videoId).put("title", title));
                    break;
            }
        }
        return out;
    }

    /** One episode's stream: baidu and hema give qualities, the others a plain url. */
    private static JSONObject video(String provider, JSONObject d, int ep) throws JSONException {
        JSONObject o = new JSONObject().put("title", d.getString("title") + " 第" + ep + "集");
        if (provider.equals("baidu") || provider.equals("hema")) {
            JSONArray qualities = new JSONArray()
                    .put(new JSONObject().put("title", "标清").put("height", 480).put("download_url", media(d, ep, "480")))
                    .put(new JSONObject().put("title", "高清").put("height", 720).put("download_url", media(d, ep, "720")));
            return o.put("qualities", qualities);
        }
        return o.put("url", media(d, ep, null));
    }

    private static String media(JSONObject d, int ep, String quality) throws JSONException {
        return "https://sdkapi.hhlqilongzhu.cn/media/duanju/" + d.getString("id") + "-" + ep + (quality == null ? "" : "-" + quality) + ".mp4";
    }

    private static JSONObject find(JSONArray dramas, String id) throws JSONException {
        for (int i = 0; i < dramas.length(); i++) {
            if (dramas.getJSONObject(i).getString("id").equals(id)) return dramas.getJSONObject(i);
        }
        return null;
    }

    private static Object[] reply(int code, String msg, Object data) throws JSONException {
        JSONObject r = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) r.put("data", data);
        return new Object[] {200, r.toString()};
    }
}
