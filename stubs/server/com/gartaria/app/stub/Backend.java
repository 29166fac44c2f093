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

    private static Object[] browserAndHelp(Call c) throws JSONException {
        return null;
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
        if (c.is("GET", "/ai/providers/active")) {
            JSONArray active = new JSONArray();
            JSONArray providers = new JSONArray(StubStore.get("aiProviders"));
            for (int i = 0; i < providers.length(); i++) {
                if (providers.getJSONObject(i).optBoolean("active")) active.put(providers.getJSONObject(i));
            }
            return ok(active);
        }
        if (c.is("GET", "/music/playback/config")) {
            JSONObject data = musicPlaybackConfig();
            if (c.user != null) {
                data.put("user", new JSONObject().put("isBanned", c.user.optBoolean("isBanned"))
                        .put("activeAccessExpiresAt", musicAccessExpiry(c.user)));
            }
            return ok(data);
        }
        if (c.is("POST", "/music/playback/authorize")) {
            if (c.user == null) return unauthorized();
            if (c.user.optBoolean("isBanned")) return refuse("ACCOUNT_BANNED", "账号已被封禁");
            JSONObject config = musicPlaybackConfig();
            long expiresAt = musicAccessExpiry(c.user);
            boolean newlyCreated = expiresAt == 0;
            if (newlyCreated) {
                Object[] refused = charge(c.user, config.getInt("costCoins"), "MUSIC_PLAYBACK", "音乐播放权限");
                if (refused != null) return refused;
                expiresAt = System.currentTimeMillis() + (long) (config.getDouble("accessHours") * 3600_000L);
                JSONArray windows = new JSONArray(StubStore.get("musicAccess"));
                windows.put(new JSONObject().put("id", nextId(windows)).put("userId", c.user.getInt("id"))
                        .put("musicUrl", c.param("musicUrl")).put("expiresAt", expiresAt));
                StubStore.put("musicAccess", windows.toString());
            }
            return ok(config.put("accessExpiresAt", expiresAt).put("newlyCreated", newlyCreated)
                    .put("balance", c.user.optInt("coins")));
        }
        return null;
    }

    /** The music paywall as the app reads it: {enabled, costCoins, accessHours, requiresLogin}. */
    private static JSONObject musicPlaybackConfig() throws JSONException {
        return new JSONObject(StubStore.get("musicPlayback"));
    }

    /** The end (epoch ms) of the user's paid listening window still running, 0 when none. */
    private static long musicAccessExpiry(JSONObject user) throws JSONException {
        long latest = 0;
        JSONArray windows = new JSONArray(StubStore.get("musicAccess"));
        for (int i = 0; i < windows.length(); i++) {
            JSONObject w = windows.getJSONObject(i);
            if (w.getInt("userId") == user.getInt("id")) latest = Math.max(latest, w.getLong("expiresAt"));
        }
        return latest > System.currentTimeMillis() ? latest : 0;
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
