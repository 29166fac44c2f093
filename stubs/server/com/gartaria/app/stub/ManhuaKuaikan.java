package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Kuaikan manga search on sdkapi.hhlqilongzhu.cn (/api/manhua_kuaikan/, the app's KuaikanMangaApi),
 * over stubs/data/manhua_kuaikan.json. name=.. answers plain text, one "n：title" line per comic whose title or author
 * contains the name (or a line saying nothing was found); name=..&n=.. answers that result's detail as JSON
 * (title, author, tags, type, cover, description, link) or code 404 when there is no such result. Needs a key.
 */
final class ManhuaKuaikan {
    private ManhuaKuaikan() {
    }

    static Object[] handle(String query) throws IOException, JSONException {
        Map<String, String> p = StubServer.form(query);
        if (p.getOrDefault("key", "").isEmpty()) return new Object[] {200, "{\"code\":403,\"msg\":\"缺少key\"}"};
        String name = p.getOrDefault("name", "").trim();
        if (name.isEmpty()) return new Object[] {200, "请输入漫画名称"};
        JSONArray comics = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data",
                "manhua_kuaikan.json"), StandardCharsets.UTF_8)).getJSONArray("comics");
        List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < comics.length(); i++) {
            JSONObject c = comics.getJSONObject(i);
            if (c.getString("title").contains(name) || c.getString("author").contains(name)) hits.add(c);
        }
        if (p.containsKey("n")) {
            int n;
            try {
                n = Integer.parseInt(p.get("n"));
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1 || n > hits.size()) return new Object[] {200, new JSONObject().put("code", 404).put("msg", "没有这一项").toString()};
            return new Object[] {200, new JSONObject().put("code", 200).put("msg", "ok").put("data", hits.get(n - 1)).toString()};
        }
        if (hits.isEmpty()) return new Object[] {200, "未找到相关漫画"};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < hits.size(); i++) text.append(i + 1).append("：").append(hits.get(i).getString("title")).append('\n');
        return new Object[] {200, text.toString()};
    }
}
