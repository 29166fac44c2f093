package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend (BaseOkHttpX.serviceUrl = https://app-server.example/api): answers each endpoint
 * the app calls from the data in StubStore, in the envelope the app reads ({"success": .., "message": .., "data": ..}).
 * A refusal the app handles (wrong password, no coins ...) is HTTP 200 with success false and a "code", as the app
 * reads it; an unknown endpoint is 404.
 * Accounts ("users") have a password, a bound device and a coin balance; a login or registration issues a bearer
 * token ("tokens"); every coin movement goes through credit()/charge() and is kept in "coinRecords". No account starts
 * with coins and nothing here grants them for free.
 */
final class Backend {
    private static final Pattern DOCUMENT = Pattern.compile("/documents/number/(\\d+)");

    private Backend() {
    }

    /** One request: method, path below /api, its query and form or JSON parameters, and the caller (null: no token). */
    static final class Call {
        final String method;
        final String path;
        final JSONObject params;
        final JSONObject user;

        Call(String method, String path, String query, String contentType, String body, String authorization) throws JSONException {
            this.method = method;
            this.path = path;
            this.params = new JSONObject();
            decodeForm(query, params);
            if (body != null && body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    params.put(k, json.get(k));
                }
            } else if (body != null && (contentType == null || contentType.contains("form-urlencoded"))) {
                decodeForm(body, params);
            }
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
            this.user = token == null ? null : userByToken(token);
        }

        String param(String name) {
            return params.optString(name, "");
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        private static void decodeForm(String text, JSONObject into) throws JSONException {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Returns {status, JSON body}. */
    static Object[] handle(Call c) throws JSONException {
        Matcher m;
        String method = c.method;
        String path = c.path;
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
            JSONObject report = new JSONObject(c.params.toString());
            if (report.optString("logText").isEmpty()) return fail(400, "logText 不能为空");
            JSONArray reports = new JSONArray(StubStore.get("crashReports"));
            report.put("id", reports.length() + 1);
            reports.put(report);
            StubStore.put("crashReports", reports.toString());
            return ok(new JSONObject().put("id", reports.length()));
        }
        Object[] r = accounts(c);
        if (r == null) r = browserAndHelp(c);
        if (r == null) r = tools(c);
        if (r == null) r = wallpapers(c);
        if (r == null) r = media(c);
        if (r == null) r = music(c);
        if (r == null) r = resourcePosts(c);
        if (r != null) return r;
        return fail(404, "接口不存在: " + method + " " + path);
    }

    // ---- accounts and sessions ----

    private static Object[] accounts(Call c) throws JSONException {
        if (c.is("POST", "/auth/register")) {
            String username = c.param("username").trim();
            if (username.isEmpty() || c.param("password").length() < 6) return refuse("INVALID_INPUT", "用户名不能为空，密码至少 6 位");
            if (findUser("username", username) != null) return refuse("USERNAME_TAKEN", "用户名已被占用");
            JSONObject bound = c.param("deviceId").isEmpty() ? null : findUser("deviceId", c.param("deviceId"));
            if (bound != null) {
                return refuse("DEVICE_ALREADY_REGISTERED", "该设备已注册账号",
                        new JSONObject().put("username", bound.getString("username")));
            }
            JSONArray users = new JSONArray(StubStore.get("users"));
            JSONObject user = new JSONObject().put("id", nextId(users)).put("username", username)
                    .put("password", c.param("password")).put("deviceId", c.param("deviceId"))
                    .put("displayName", c.param("displayName").isEmpty() ? username : c.param("displayName"))
                    .put("bio", c.param("bio")).put("avatarUrl", c.param("avatarUrl"))
                    .put("isAdmin", false).put("isBanned", false).put("coins", 0).put("totalEarned", 0).put("totalSpent", 0)
                    .put("signInStreak", 0).put("createdAt", Instant.now().toString());
            users.put(user);
            StubStore.put("users", users.toString());
            return ok(session(user));
        }
        if (c.is("POST", "/auth/login")) {
            JSONObject user = findUser("username", c.param("username").trim());
            if (user == null || !user.getString("password").equals(c.param("password"))) {
                return refuse("INVALID_CREDENTIALS", "用户名或密码错误");
            }
            user.put("lastLoginAt", Instant.now().toString());
            saveUser(user);
            return ok(session(user));
        }
        if (c.is("GET", "/users/me")) {
            if (c.user == null) return unauthorized();
            return ok(publicUser(c.user));
        }
        return null;
    }

    // ---- browser events and rewards, tutorials ----

    private static final Pattern TUTORIAL = Pattern.compile("/tutorials/(\\d+)");

    /**
     * Browser events: a page the in-app browser opened is recorded for the device (and the user, if any) with the
     * files the page offers ("expectedFiles": fileName, sizeBytes); importing one of those files within the reward
     * window ("browserReward": coins, timeWindowMinutes) and within the app's size bounds (20% below to 10% above)
     * credits the reward once per event. Tutorials ("tutorials") are listed by a keyword and read by id.
     */
    private static Object[] browserAndHelp(Call c) throws JSONException {
        Matcher m;
        if (c.is("POST", "/browser/events")) {
            if (c.param("domain").isEmpty() || c.param("deviceId").isEmpty()) return refuse("INVALID_INPUT", "缺少域名或设备号");
            JSONArray files = expectedFiles(c.params.opt("expectedFiles"));
            JSONArray events = new JSONArray(StubStore.get("browserEvents"));
            JSONObject event = new JSONObject().put("id", nextId(events)).put("deviceId", c.param("deviceId"))
                    .put("userId", c.user == null ? 0 : c.user.getInt("id")).put("domain", c.param("domain"))
                    .put("topicId", c.params.optInt("topicId")).put("source", c.param("source"))
                    .put("expectedFiles", files).put("createdAt", System.currentTimeMillis()).put("rewarded", false);
            events.put(event);
            StubStore.put("browserEvents", events.toString());
            JSONObject data = new JSONObject().put("eventId", event.getInt("id"));
            if (files.length() > 0) data.put("reward", new JSONObject(StubStore.get("browserReward")));
            return ok(data);
        }
        if (c.is("POST", "/browser/import")) {
            JSONObject event = browserEvent(c.params.optInt("eventId"), c.param("deviceId"));
            if (event == null) return refuse("NOT_FOUND", "事件不存在");
            JSONObject reward = new JSONObject(StubStore.get("browserReward"));
            if (c.user == null) return ok(noReward("not_logged_in"));
            if (event.optBoolean("rewarded")) return ok(noReward("already_rewarded"));
            if (System.currentTimeMillis() - event.getLong("createdAt") > reward.getInt("timeWindowMinutes") * 60_000L) {
                return ok(noReward("timeout"));
            }
            if (!matchesExpectedFile(event.getJSONArray("expectedFiles"), c.param("fileName"), c.params.optLong("fileSizeBytes"))) {
                return ok(noReward("file_mismatch"));
            }
            event.put("rewarded", true).put("userId", c.user.getInt("id"));
            saveBrowserEvent(event);
            int coins = reward.getInt("coins");
            int balance = credit(c.user, coins, "browser_reward", "下载导入奖励 " + c.param("fileName"));
            return ok(new JSONObject().put("rewarded", true).put("rewardAmount", coins).put("balance", balance));
        }
        if (c.is("POST", "/browser/reward-status")) {
            if (c.user == null) return unauthorized();
            JSONArray names = c.params.optJSONArray("fileNames");
            JSONArray events = new JSONArray(StubStore.get("browserEvents"));
            boolean claimed = false;
            for (int i = 0; i < events.length() && !claimed; i++) {
                JSONObject e = events.getJSONObject(i);
                if (!e.optBoolean("rewarded") || e.getInt("userId") != c.user.getInt("id")) continue;
                if (e.optInt("topicId") != c.params.optInt("topicId") || !e.optString("source").equals(c.param("source"))) continue;
                JSONArray files = e.getJSONArray("expectedFiles");
                for (int j = 0; j < files.length() && names != null; j++) {
                    for (int k = 0; k < names.length(); k++) {
                        if (files.getJSONObject(j).optString("fileName").equalsIgnoreCase(names.optString(k))) claimed = true;
                    }
                }
            }
            return ok(new JSONObject().put("alreadyClaimed", claimed));
        }
        if (c.is("GET", "/tutorials")) {
            String keyword = c.param("type").trim().toLowerCase(java.util.Locale.ROOT);
            JSONArray tutorials = new JSONArray(StubStore.get("tutorials"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < tutorials.length(); i++) {
                JSONObject t = tutorials.getJSONObject(i);
                String text = (t.optString("title") + " " + t.optString("type") + " " + t.optString("description")).toLowerCase(java.util.Locale.ROOT);
                if (keyword.isEmpty() || text.contains(keyword)) out.put(t);
            }
            return ok(out);
        }
        if (c.method.equals("GET") && (m = TUTORIAL.matcher(c.path)).matches()) {
            JSONArray tutorials = new JSONArray(StubStore.get("tutorials"));
            for (int i = 0; i < tutorials.length(); i++) {
                if (tutorials.getJSONObject(i).getInt("id") == Integer.parseInt(m.group(1))) return ok(tutorials.getJSONObject(i));
            }
            return refuse("NOT_FOUND", "教程不存在");
        }
        return null;
    }

    /** The expected files as sent (a JSON array, or its text in a form); only entries with a name are kept. */
    private static JSONArray expectedFiles(Object raw) throws JSONException {
        JSONArray in = raw instanceof JSONArray ? (JSONArray) raw
                : raw == null || raw.toString().isEmpty() ? new JSONArray() : new JSONArray(raw.toString());
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject f = in.optJSONObject(i);
            if (f != null && !f.optString("fileName").trim().isEmpty()) out.put(f);
        }
        return out;
    }

    private static JSONObject browserEvent(int id, String deviceId) throws JSONException {
        JSONArray events = new JSONArray(StubStore.get("browserEvents"));
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getInt("id") == id && e.getString("deviceId").equals(deviceId)) return e;
        }
        return null;
    }

    private static void saveBrowserEvent(JSONObject event) throws JSONException {
        JSONArray events = new JSONArray(StubStore.get("browserEvents"));
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("id") == event.getInt("id")) events.put(i, event);
        }
        StubStore.put("browserEvents", events.toString());
    }

    /** The same bounds the app checks: the name ignoring case, the size from 20% below to 10% above the expected one. */
    private static boolean matchesExpectedFile(JSONArray files, String fileName, long size) throws JSONException {
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            long expected = f.optLong("sizeBytes");
            if (f.optString("fileName").trim().equalsIgnoreCase(fileName.trim()) && expected > 0 && size > 0
                    && size >= 0.8d * expected && size <= 1.1d * expected) return true;
        }
        return false;
    }

    private static JSONObject noReward(String reason) throws JSONException {
        return new JSONObject().put("rewarded", false).put("reason", reason);
    }

    // ---- tools list and the image tools' coin charges ----

    private static Object[] tools(Call c) throws JSONException {
        return null;
    }

    // ---- wallpapers, collections, wallpaper engine and creator, Lanzou charges ----

    private static Object[] wallpapers(Call c) throws JSONException {
        return null;
    }

    // ---- film and video: sources, playback access, short-video parsing ----

    private static Object[] media(Call c) throws JSONException {
        return null;
    }

    // ---- music: AI providers, playback access ----

    private static Object[] music(Call c) throws JSONException {
        return null;
    }

    // ---- resource request board ----

    private static Object[] resourcePosts(Call c) throws JSONException {
        return null;
    }

    // ---- users, shared by the sections ----

    static JSONObject findUser(String field, String value) throws JSONException {
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString(field).equals(value)) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject userByToken(String token) throws JSONException {
        JSONObject tokens = new JSONObject(StubStore.get("tokens"));
        return tokens.has(token) ? findUser("id", String.valueOf(tokens.getInt(token))) : null;
    }

    static void saveUser(JSONObject user) throws JSONException {
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == user.getInt("id")) users.put(i, user);
        }
        StubStore.put("users", users.toString());
    }

    /** A new token for the user: {token, tokenExpiresAt, user}. */
    private static JSONObject session(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        JSONObject tokens = new JSONObject(StubStore.get("tokens"));
        tokens.put(token, user.getInt("id"));
        StubStore.put("tokens", tokens.toString());
        return new JSONObject().put("token", token)
                .put("tokenExpiresAt", Instant.now().plusSeconds(30L * 24 * 3600).toString().replaceFirst("\\.\\d+Z$", "Z"))
                .put("user", publicUser(user));
    }

    /** The user as the app reads it: everything but the password. */
    static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject(user.toString());
        out.remove("password");
        return out;
    }

    // ---- coin ledger ----

    /** Adds coins to the user's balance and records it; returns the new balance. */
    static int credit(JSONObject user, int amount, String type, String reason) throws JSONException {
        user.put("coins", user.optInt("coins") + amount).put("totalEarned", user.optInt("totalEarned") + amount);
        record(user, amount, type, reason);
        return user.getInt("coins");
    }

    /** Takes coins from the user: null when done, else the refusal (INSUFFICIENT_BALANCE) to answer with. */
    static Object[] charge(JSONObject user, int amount, String type, String reason) throws JSONException {
        if (user.optInt("coins") < amount) {
            return refuse("INSUFFICIENT_BALANCE", "金币不足，需要 " + amount + " 金币，当前 " + user.optInt("coins"));
        }
        user.put("coins", user.optInt("coins") - amount).put("totalSpent", user.optInt("totalSpent") + amount);
        record(user, -amount, type, reason);
        return null;
    }

    private static void record(JSONObject user, int amount, String type, String reason) throws JSONException {
        saveUser(user);
        JSONArray records = new JSONArray(StubStore.get("coinRecords"));
        records.put(new JSONObject().put("id", nextId(records)).put("userId", user.getInt("id")).put("amount", amount)
                .put("balance", user.getInt("coins")).put("type", type).put("reason", reason)
                .put("createdAt", Instant.now().toString()));
        StubStore.put("coinRecords", records.toString());
    }

    static int nextId(JSONArray rows) throws JSONException {
        int max = 0;
        for (int i = 0; i < rows.length(); i++) max = Math.max(max, rows.getJSONObject(i).optInt("id"));
        return max + 1;
    }

    // ---- replies ----

    static Object[] ok(Object data) throws JSONException {
        JSONObject r = new JSONObject().put("success", true).put("message", "ok");
        if (data != null) r.put("data", data);
        return new Object[] {200, r.toString()};
    }

    static Object[] fail(int status, String message) throws JSONException {
        return new Object[] {status, new JSONObject().put("success", false).put("message", message).toString()};
    }

    /** A refusal the app reads from the body: HTTP 200, success false, the code and message (and data, if any). */
    static Object[] refuse(String code, String message, Object... data) throws JSONException {
        JSONObject r = new JSONObject().put("success", false).put("code", code).put("message", message);
        if (data.length > 0) r.put("data", data[0]);
        return new Object[] {200, r.toString()};
    }

    static Object[] unauthorized() throws JSONException {
        return refuse("UNAUTHORIZED", "请先登录");
    }
}
