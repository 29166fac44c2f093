/*
 * Rereads picasso.json on each request, filters its rows by category or keyword, sorts them, then
 * cuts a page with skip and limit. Order new sorts by atime and any other order by rank, both
 * descending; search results always sort by rank. A limit below 1 becomes 1 and a skip below 0
 * becomes 0, so skip=40 and limit=30 over 50 rows return rows 40 to 49. Image URLs are built on
 * the plain-http picasso host.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the avatar/wallpaper service service.picasso.adesk.com (data: stubs/data/picasso.json):
 * GET /v1/avatar/avatar?cid=..&order=hot|new&limit&skip -> {"res":{"avatar":[..]}} of that category,
 * GET /v1/vertical/category/{cid}/vertical?order=..&limit&skip -> {"res":{"vertical":[..]}},
 * GET /v1/search/{avatar|vertical}/resource/{keyword}?limit&skip -> the entries whose name, description or tags
 * contain the keyword. Each entry carries its image URLs (thumb, img/preview) on this host, which StubServer serves as
 * generated pictures.
 */
final class PicassoApi {
    private static final String IMAGE_BASE = "http://service.picasso.adesk.com/img/";

    private PicassoApi() {
    }

    static Object[] handle(String path, String query) throws JSONException, IOException {
        JSONObject q = new JSONObject(StubServer.form(query));
        int limit = Math.max(1, q.optInt("limit", 30));
        int skip = Math.max(0, q.optInt("skip", 0));
        String[] seg = path.split("/");
        List<JSONObject> found;
        String kind;
        if (path.equals("/v1/avatar/avatar")) {
            kind = "avatar";
            found = byCategory(kind, q.optString("cid"));
            sort(found, q.optString("order", "hot"));
        } else if (seg.length == 6 && path.startsWith("/v1/vertical/category/") && seg[5].equals("vertical")) {
            kind = "vertical";
            found = byCategory(kind, seg[4]);
            sort(found, q.optString("order", "new"));
        } else if (seg.length == 6 && path.startsWith("/v1/search/") && seg[4].equals("resource")
                && (seg[3].equals("avatar") || seg[3].equals("vertical"))) {
            kind = seg[3];
            found = search(kind, seg[5]); // getPath() is already decoded
            sort(found, "hot");
        } else {
            return new Object[] {404, new JSONObject().put("code", 404).put("msg", "not found").toString()};
        }
        JSONArray page = new JSONArray();
        for (int i = skip; i < found.size() && i < skip + limit; i++) page.put(entry(kind, found.get(i)));
        JSONObject res = new JSONObject().put(kind, page);
        return new Object[] {200, new JSONObject().put("msg", "success").put("code", 0).put("res", res).toString()};
    }

    private static JSONArray rows(String kind) throws JSONException, IOException {
        Path file = Path.of(System.getProperty("stub.root", "stubs"), "data", "picasso.json");
        return new JSONObject(Files.readString(file)).getJSONArray(kind);
    }

    private static List<JSONObject> byCategory(String kind, String cid) throws JSONException, IOException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = rows(kind);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("cid").equals(cid)) out.add(rows.getJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> search(String kind, String keyword) throws JSONException, IOException {
        List<JSONObject> out = new ArrayList<>();
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (k.isEmpty()) return out;
        JSONArray rows = rows(kind);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String text = (row.optString("name") + " " + row.optString("desc") + " " + row.optJSONArray("tag")).toLowerCase(Locale.ROOT);
            if (text.contains(k)) out.add(row);
        }
        return out;
    }

    private static void sort(List<JSONObject> rows, String order) {
        String key = "new".equals(order) ? "atime" : "rank";
        rows.sort(Comparator.comparingLong((JSONObject r) -> r.optLong(key)).reversed());
    }

    /** One entry as the service gives it: ids, text, tags and the picture URLs. */
    private static JSONObject entry(String kind, JSONObject row) throws JSONException {
        String base = IMAGE_BASE + kind + "/" + row.getString("id");
        JSONObject e = new JSONObject().put("id", row.getString("id")).put("cid", new JSONArray().put(row.getString("cid")))
                .put("tag", row.optJSONArray("tag")).put("rank", row.optInt("rank")).put("atime", row.optLong("atime"))
                .put("thumb", base + "_thumb.jpg").put("preview", base + ".jpg");
        if (kind.equals("avatar")) {
            e.put("name", row.optString("name"));
        } else {
            e.put("desc", row.optString("desc")).put("img", base + ".jpg").put("wp", base + ".jpg");
        }
        return e;
    }
}
