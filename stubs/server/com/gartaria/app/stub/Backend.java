package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend (BaseOkHttpX.serviceUrl = https://app-server.example/api): answers each endpoint
 * the app calls from the data in StubStore, in the envelope the app reads ({"success": .., "message": .., "data": ..}).
 */
final class Backend {
    private static final Pattern DOCUMENT = Pattern.compile("/documents/number/(\\d+)");

    private Backend() {
    }

    /** Returns {status, JSON body}; path is the request path below /api. */
    static Object[] handle(String method, String path, String body) throws JSONException {
        Matcher m;
        if (method.equals("GET") && path.equals("/app/config")) {
            return ok(new JSONObject(StubStore.get("config")));
        }
        if (method.equals("GET") && path.equals("/recordActivity")) {
            JSONObject activity = new JSONObject(StubStore.get("activity"));
            activity.put("count", activity.optInt("count") + 1);
            StubStore.put("activity", activity.toString());
            return ok(null);
        }
        if (method.equals("GET") && (m = DOCUMENT.matcher(path)).matches()) {
            JSONObject doc = new JSONObject(StubStore.get("documents")).optJSONObject(m.group(1));
            if (doc == null) return fail(404, "文档不存在");
            // the app reads the document's content as a JSON string
            JSONObject data = new JSONObject().put("number", Integer.parseInt(m.group(1)))
                    .put("title", doc.optString("title")).put("content", doc.get("content").toString());
            return ok(data);
        }
        if (method.equals("GET") && path.equals("/home/help-items")) {
            return ok(new JSONArray(StubStore.get("helpItems")));
        }
        if (method.equals("POST") && path.equals("/crash/report")) {
            JSONObject report = new JSONObject(body.isEmpty() ? "{}" : body);
            if (report.optString("logText").isEmpty()) return fail(400, "logText 不能为空");
            JSONArray reports = new JSONArray(StubStore.get("crashReports"));
            report.put("id", reports.length() + 1);
            reports.put(report);
            StubStore.put("crashReports", reports.toString());
            return ok(new JSONObject().put("id", reports.length()));
        }
        return fail(404, "接口不存在: " + method + " " + path);
    }

    private static Object[] ok(Object data) throws JSONException {
        JSONObject r = new JSONObject().put("success", true).put("message", "ok");
        if (data != null) r.put("data", data);
        return new Object[] {200, r.toString()};
    }

    private static Object[] fail(int status, String message) throws JSONException {
        return new Object[] {status, new JSONObject().put("success", false).put("message", message).toString()};
    }
}
