package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AI chat models at api.jkyai.top (/API/...php and /API/.../index.php, GET or form/JSON POST with
 * "question" or "content"): it picks from MusicCatalog the songs whose tags, title or singer the user's question names
 * (the part after "User:" when a system prompt was folded in) and answers the JSON the app's prompt asks for,
 * {"name":..,"tracks":[{"title":..,"artist":..}],"reply":..}, at most 20 songs; a question naming nothing it knows gets
 * a plain-text apology, as a model that ignores the format would.
 */
final class JkyAiApi {
    private JkyAiApi() {
    }

    static Object[] handle(String path, String rawQuery, String body) throws JSONException {
        if (!path.startsWith("/API/") || !path.endsWith(".php")) return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
        Map<String, String> q = StubServer.form(rawQuery);
        if (body != null && body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                q.put(k, json.optString(k));
            }
        } else if (body != null && !body.isEmpty()) {
            q.putAll(StubServer.form(body));
        }
        String question = q.getOrDefault("question", q.getOrDefault("content", ""));
        int user = question.lastIndexOf("User:");
        if (user >= 0) question = question.substring(user + 5);
        Map<Integer, JSONObject> picked = new LinkedHashMap<>();
        String theme = null;
        for (JSONObject s : MusicCatalog.songs()) {
            JSONArray tags = s.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                if (question.contains(tags.getString(i))) {
                    picked.put(s.getInt("id"), s);
                    if (theme == null) theme = tags.getString(i);
                }
            }
            if (question.contains(s.getString("title")) || question.contains(s.getString("singer"))) picked.put(s.getInt("id"), s);
        }
        if (picked.isEmpty()) return new Object[] {200, "抱歉，我没有理解你想听什么样的歌。"};
        JSONArray tracks = new JSONArray();
        StringBuilder reply = new StringBuilder("为你推荐：");
        for (JSONObject s : picked.values()) {
            if (tracks.length() == 20) break;
            tracks.put(new JSONObject().put("title", s.getString("title")).put("artist", s.getString("singer")));
            reply.append(tracks.length() > 1 ? "、" : "").append(s.getString("title"));
        }
        String name = theme != null ? theme + "歌单" : "AI歌单";
        return MusicCatalog.json(new JSONObject().put("name", name).put("tracks", tracks).put("reply", reply.toString()));
    }
}
