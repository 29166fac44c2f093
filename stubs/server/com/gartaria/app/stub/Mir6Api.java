package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for api.mir6.com's Bilibili link resolver (GET /api/bzjiexi?url=..&type=json): a Bilibili video link
 * (bilibili.com/video/BV.. or b23.tv/..) resolves to a direct stream URL on this host, which StubServer serves as a
 * small playable media file; any other link is refused.
 */
final class Mir6Api {
    private static final Pattern BILIBILI = Pattern.compile("(?:bilibili\\.com/video/|b23\\.tv/)([A-Za-z0-9]+)");

    private Mir6Api() {
    }

    static Object[] handle(String path, String query) throws JSONException {
        if (!path.equals("/api/bzjiexi")) return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
        String url = StubServer.form(query).getOrDefault("url", "");
        Matcher m = BILIBILI.matcher(url);
        if (!m.find()) {
            return new Object[] {200, new JSONObject().put("code", 400).put("msg", "不支持的链接").toString()};
        }
        JSONObject video = new JSONObject().put("title", "Bilibili " + m.group(1))
                .put("video_url", "https://api.mir6.com/media/" + m.group(1) + ".mp4");
        return new Object[] {200, new JSONObject().put("code", 200).put("msg", "解析成功")
                .put("data", new JSONArray().put(video)).toString()};
    }
}
