/*
 * Rereads the book list from the JSON file on every call and picks the job by which parameter is
 * present, in a fixed order: item_id wins over book_id, which wins over type and name. A query
 * carrying both item_id and book_id therefore gets the chapter answer. Each answer, errors
 * included, goes out with HTTP status 200 and its own code in the body. type=recommend ignores
 * name and keeps only books flagged recommend.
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
 * Stand-in for the Fanqie comic API on sdkapi.hhlqilongzhu.cn (/api/manhua_fanqie/, the app's ComicApi), over the
 * small catalogue in stubs/data/manhua_fanqie.json. One URL, the query picks the job: type=recommend gives the
 * recommended books, name=.. the books whose title or author contains it, book_id=.. a book with its chapters, item_id=..
 * a chapter's page images (paths on this host, served as generated pictures). Every request needs a key; an unknown
 * book or chapter answers code 404.
 */
final class ManhuaFanqie {
    private ManhuaFanqie() {
    }

    static Object[] handle(String query) throws IOException, JSONException {
        Map<String, String> p = StubServer.form(query);
        if (p.getOrDefault("key", "").isEmpty()) return reply(new JSONObject().put("code", 403).put("msg", "缺少key"));
        JSONArray books = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data",
                "manhua_fanqie.json"), StandardCharsets.UTF_8)).getJSONArray("books");
        if (p.containsKey("item_id")) {
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                JSONArray chapters = book.getJSONArray("chapters");
                for (int j = 0; j < chapters.length(); j++) {
                    JSONObject c = chapters.getJSONObject(j);
                    if (!c.getString("item_id").equals(p.get("item_id"))) continue;
                    JSONArray images = new JSONArray();
                    for (int k = 1; k <= c.getInt("pages"); k++) {
                        images.put("https://sdkapi.hhlqilongzhu.cn/pages/fanqie/" + c.getString("item_id") + "/" + k + ".jpg");
                    }
                    return reply(new JSONObject().put("code", 200).put("msg", "ok").put("book_name", book.getString("title"))
                            .put("title", c.getString("title")).put("data", new JSONObject().put("images", images)));
                }
            }
            return reply(new JSONObject().put("code", 404).put("msg", "章节不存在"));
        }
        if (p.containsKey("book_id")) {
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (!book.getString("book_id").equals(p.get("book_id"))) continue;
                JSONArray list = new JSONArray();
                JSONArray chapters = book.getJSONArray("chapters");
                for (int j = 0; j < chapters.length(); j++) {
                    JSONObject c = chapters.getJSONObject(j);
                    list.put(new JSONObject().put("item_id", c.getString("item_id")).put("title", c.getString("title")));
                }
                return reply(new JSONObject().put("code", 200).put("msg", "ok").put("book_name", book.getString("title"))
                        .put("author", book.getString("author")).put("category", book.getString("type"))
                        .put("desc", book.getString("intro")).put("book_pic", book.getString("cover")).put("data", list));
            }
            return reply(new JSONObject().put("code", 404).put("msg", "漫画不存在"));
        }
        boolean recommend = "recommend".equals(p.get("type"));
        String name = p.getOrDefault("name", "");
        if (!recommend && name.isEmpty()) return reply(new JSONObject().put("code", 400).put("msg", "缺少参数name"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            boolean hit = recommend ? book.getBoolean("recommend")
                    : book.getString("title").contains(name) || book.getString("author").contains(name);
            if (!hit) continue;
            data.put(new JSONObject().put("book_id", book.getString("book_id")).put("title", book.getString("title"))
                    .put("author", book.getString("author")).put("type", book.getString("type"))
                    .put("intro", book.getString("intro")).put("cover", book.getString("cover")));
        }
        return reply(new JSONObject().put("code", 200).put("msg", "ok").put("data", data));
    }

    private static Object[] reply(JSONObject json) {
        return new Object[] {200, json.toString()};
    }
}
