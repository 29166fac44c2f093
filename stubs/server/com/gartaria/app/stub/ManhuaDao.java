/*
 * Rereads the JSON file on every call, checks the key, then dispatches on type. Every answer,
 * including the 403, 400 and 404 ones, goes out as HTTP status 200 with its code inside the JSON
 * body. For comiclist, a missing or non-numeric page counts as 1 and a page below 1 is raised to
 * 1. The nth matching comic (counting from 0) lands on page n/10+1, so comics 10 to 19 form page
 * 2.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Stand-in for the Manhua Dao API on sdkapi.hhlqilongzhu.cn (/api/manhua_dao/, the app's ManhuaDaoApi), over
 * stubs/data/manhua_dao.json. The "type" parameter picks the job, each answer a "list": tags; comiclist (tagid, page:
 * PAGE_SIZE comics a page, an empty list past the end); search (text: comics whose title contains it); chapterlist
 * (comicid); comicimage (chapterid: page images on this host, served as generated pictures). Needs a key.
 */
final class ManhuaDao {
    private static final int PAGE_SIZE = 10;

    private ManhuaDao() {
    }

    static Object[] handle(String query) throws IOException, JSONException {
        Map<String, String> p = StubServer.form(query);
        if (p.getOrDefault("key", "").isEmpty()) return reply(new JSONObject().put("code", 403).put("msg", "缺少key"));
        JSONObject all = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data",
                "manhua_dao.json"), StandardCharsets.UTF_8));
        JSONArray comics = all.getJSONArray("comics");
        JSONArray list = new JSONArray();
        switch (p.getOrDefault("type", "")) {
            case "tags":
                list = all.getJSONArray("tags");
                break;
            case "comiclist": {
                int page = Math.max(1, parseInt(p.get("page")));
                int seen = 0;
                for (int i = 0; i < comics.length(); i++) {
                    JSONObject c = comics.getJSONObject(i);
                    if (!c.getString("tagid").equals(p.get("tagid"))) continue;
                    if (seen++ / PAGE_SIZE + 1 != page) continue;
                    list.put(new JSONObject().put("comicid", c.getString("comicid")).put("title", c.getString("title"))
                            .put("image", c.getString("image")).put("uptext", c.getString("uptext")));
                }
                break;
            }
            case "search": {
                String text = p.getOrDefault("text", "").trim();
                if (text.isEmpty()) return reply(new JSONObject().put("code", 400).put("msg", "缺少搜索词"));
                for (int i = 0; i < comics.length(); i++) {
                    JSONObject c = comics.getJSONObject(i);
                    if (!c.getString("title").contains(text)) continue;
                    list.put(new JSONObject().put("comicid", c.getString("comicid")).put("title", c.getString("title"))
                            .put("image", c.getString("image")));
                }
                break;
            }
            case "chapterlist":
                for (int i = 0; i < comics.length(); i++) {
                    JSONObject c = comics.getJSONObject(i);
                    if (!c.getString("comicid").equals(p.get("comicid"))) continue;
                    JSONArray chapters = c.getJSONArray("chapters");
                    for (int j = 0; j < chapters.length(); j++) {
                        JSONObject ch = chapters.getJSONObject(j);
                        list.put(new JSONObject().put("chapterid", ch.getString("chapterid")).put("title", ch.getString("title")));
                    }
                    return reply(new JSONObject().put("code", 200).put("list", list));
                }
                return reply(new JSONObject().put("code", 404).put("msg", "漫画不存在"));
            case "comicimage":
                for (int i = 0; i < comics.length(); i++) {
                    JSONArray chapters = comics.getJSONObject(i).getJSONArray("chapters");
                    for (int j = 0; j < chapters.length(); j++) {
                        JSONObject ch = chapters.getJSONObject(j);
                        if (!ch.getString("chapterid").equals(p.get("chapterid"))) continue;
                        for (int k = 1; k <= ch.getInt("pages"); k++) {
                            list.put(new JSONObject().put("imgurl", "https://sdkapi.hhlqilongzhu.cn/pages/dao/"
                                    + ch.getString("chapterid") + "/" + k + ".jpg"));
                        }
                        return reply(new JSONObject().put("code", 200).put("list", list));
                    }
                }
                return reply(new JSONObject().put("code", 404).put("msg", "章节不存在"));
            default:
                return reply(new JSONObject().put("code", 400).put("msg", "未知type"));
        }
        return reply(new JSONObject().put("code", 200).put("list", list));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Object[] reply(JSONObject json) {
        return new Object[] {200, json.toString()};
    }
}
