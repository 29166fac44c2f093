package com.gartaria.app.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the external-page ad service ads.example (not rebuilt): POST /api/api/url {"tid","did"} issues an ad
 * link {"code":200,"data":{"vid","url"}} for that did; GET of the link (/view/{vid}) is a page with no ad on it, so a
 * link is never watched; POST /api/api/status {"vid","did"} reports {"status":0,"click":0} for a link of that did. The
 * backend asks watched() before an ad reward, so the stand-in ad gives none. Links live in a JVM-wide map in the system
 * properties (the server runs outside the Robolectric sandboxes).
 */
final class AdsExample {
    private AdsExample() {
    }

    /** vid -> {did, status, click}. */
    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> links() {
        synchronized (System.class) {
            return (Map<String, JSONObject>) System.getProperties().computeIfAbsent("stub.adLinks", k -> new ConcurrentHashMap<String, JSONObject>());
        }
    }

    static Object[] handle(String method, String path, String body) throws JSONException {
        if (method.equals("GET") && path.startsWith("/view/") && links().containsKey(path.substring(6))) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>广告</title></head>"
                    + "<body><p>暂无广告</p></body></html>";
            return new Object[] {200, html.getBytes(StandardCharsets.UTF_8)};
        }
        JSONObject req = body != null && body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        String did = req.optString("did");
        if (method.equals("POST") && path.equals("/api/api/url")) {
            if (did.isEmpty()) return new Object[] {200, new JSONObject().put("code", 400).put("msg", "缺少 did").toString()};
            String vid;
            synchronized (System.class) {
                vid = String.valueOf(links().size() + 1);
                links().put(vid, new JSONObject().put("did", did).put("status", 0).put("click", 0));
            }
            return new Object[] {200, new JSONObject().put("code", 200).put("msg", "ok")
                    .put("data", new JSONObject().put("vid", vid).put("url", "https://ads.example/view/" + vid)).toString()};
        }
        if (method.equals("POST") && path.equals("/api/api/status")) {
            JSONObject link = links().get(req.optString("vid"));
            if (link == null || !link.getString("did").equals(did)) {
                return new Object[] {200, new JSONObject().put("code", 404).put("msg", "广告不存在").toString()};
            }
            return new Object[] {200, new JSONObject().put("code", 200).put("msg", "ok")
                    .put("data", new JSONObject().put("status", link.getInt("status")).put("click", link.getInt("click"))).toString()};
        }
        return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
    }

    /** Whether the link of that did was watched to the end (never, here: the page shows no ad). */
    static boolean watched(String vid, String did) throws JSONException {
        JSONObject link = links().get(vid);
        return link != null && link.getString("did").equals(did) && link.getInt("status") == 1;
    }
}
