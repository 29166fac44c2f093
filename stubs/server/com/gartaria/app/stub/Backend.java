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
        if (c.is("GET", "/tools")) {
            // the tool categories as kept (inactive ones and blocked types included: the app filters them)
            return ok(new JSONArray(StubStore.get("tools")));
        }
        if (c.is("POST", "/random-anime/consume")) return consumeTool(c, "random-anime", "保存随机图片");
        if (c.is("POST", "/hidden-image/consume")) return consumeTool(c, "hidden-image", "生成隐藏图");
        return null;
    }

    /** Charges the caller the tool's configured cost (toolCharges); answers {cost, balance} or the refusal. */
    private static Object[] consumeTool(Call c, String tool, String reason) throws JSONException {
        if (c.user == null) return unauthorized();
        JSONObject price = new JSONObject(StubStore.get("toolCharges")).getJSONObject(tool);
        int cost = price.getInt("cost");
        if (price.optBoolean("enabled", true)) {
            Object[] refused = charge(c.user, cost, "TOOL_CONSUME", reason);
            if (refused != null) return refused;
        }
        return ok(new JSONObject().put("tool", tool).put("cost", cost).put("balance", c.user.getInt("coins")));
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
        Matcher m;
        if (c.is("GET", "/resource-posts/config")) {
            return ok(new JSONObject(StubStore.get("resourcePostConfig")));
        }
        if (c.is("GET", "/resource-posts")) {
            // the public board: what an admin has let through (pending and rejected posts stay off it)
            return ok(postPage(c, p -> !p.optString("status").equals("pending") && !p.optString("status").equals("rejected")));
        }
        if (c.is("GET", "/resource-posts/mine")) {
            if (c.user == null) return unauthorized();
            return ok(postPage(c, p -> p.optInt("userId") == c.user.optInt("id")));
        }
        if (c.is("GET", "/resource-posts/manage")) {
            if (c.user == null) return unauthorized();
            if (!c.user.optBoolean("isAdmin")) return refuse("FORBIDDEN", "只有管理员可以管理帖子");
            return ok(postPage(c, p -> true));
        }
        if (c.is("POST", "/resource-posts")) {
            return createPost(c);
        }
        if (c.method.equals("GET") && (m = POST_PATH.matcher(c.path)).matches()) {
            JSONObject post = findPost(Integer.parseInt(m.group(1)));
            boolean owner = post != null && c.user != null && post.optInt("userId") == c.user.getInt("id");
            boolean admin = c.user != null && c.user.optBoolean("isAdmin");
            boolean hidden = post != null && (post.optString("status").equals("pending") || post.optString("status").equals("rejected"));
            if (post == null || hidden && !owner && !admin) return refuse("NOT_FOUND", "帖子不存在");
            return ok(postView(post, c.user));
        }
        if (c.method.equals("POST") && (m = POST_MANAGE_PATH.matcher(c.path)).matches()) {
            return managePost(c, Integer.parseInt(m.group(1)));
        }
        return null;
    }

    private static final Pattern POST_PATH = Pattern.compile("/resource-posts/(\\d+)");
    private static final Pattern POST_MANAGE_PATH = Pattern.compile("/resource-posts/(\\d+)/manage");
    private static final java.util.List<String> POST_STATUSES = java.util.Arrays.asList("pending", "in_progress", "approved", "resolved", "rejected");

    /** The posts that pass the filter (and the "status" parameter, if given), top ones first, then newest; page/limit. */
    private static JSONArray postPage(Call c, java.util.function.Predicate<JSONObject> filter) throws JSONException {
        JSONArray posts = new JSONArray(StubStore.get("resourcePosts"));
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            if (filter.test(p) && (c.param("status").isEmpty() || p.optString("status").equals(c.param("status")))) rows.add(p);
        }
        rows.sort((a, b) -> a.optBoolean("isTop") != b.optBoolean("isTop") ? (a.optBoolean("isTop") ? -1 : 1)
                : Integer.compare(b.optInt("id"), a.optInt("id")));
        int limit = Math.max(1, Math.min(100, c.params.optInt("limit", 20)));
        int page = Math.max(1, c.params.optInt("page", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * limit; i < rows.size() && i < page * limit; i++) out.put(postView(rows.get(i), c.user));
        return out;
    }

    /** A new post: title and content required, the images' URLs; costs base + per image, charged before it is kept. */
    private static Object[] createPost(Call c) throws JSONException {
        if (c.user == null) return unauthorized();
        if (c.user.optBoolean("isBanned")) return refuse("USER_BANNED", "该帐户被禁止，不能创建新的请求");
        JSONObject config = new JSONObject(StubStore.get("resourcePostConfig"));
        String title = c.param("title").trim();
        String content = c.param("content").trim();
        JSONArray images = c.params.optJSONArray("images") != null ? c.params.getJSONArray("images") : new JSONArray();
        if (title.isEmpty() || content.isEmpty()) return refuse("INVALID_INPUT", "参数错误");
        if (images.length() > config.getInt("maxImages")) return refuse("INVALID_INPUT", "最多 " + config.getInt("maxImages") + " 张图片");
        for (int i = 0; i < images.length(); i++) {
            if (!images.optString(i).matches("https?://.+")) return refuse("INVALID_INPUT", "图片地址无效");
        }
        int cost = config.getInt("baseCost") + config.getInt("imageCost") * images.length();
        Object[] refused = charge(c.user, cost, "resource_post", "发布资源求助：" + title);
        if (refused != null) return refused;
        JSONArray posts = new JSONArray(StubStore.get("resourcePosts"));
        String now = Instant.now().toString();
        JSONObject post = new JSONObject().put("id", nextId(posts)).put("userId", c.user.getInt("id"))
                .put("username", c.user.optString("username")).put("displayName", c.user.optString("displayName"))
                .put("title", title).put("content", content).put("images", images).put("costCoins", cost)
                .put("status", "pending").put("isTop", false).put("createdAt", now).put("updatedAt", now);
        posts.put(post);
        StubStore.put("resourcePosts", posts.toString());
        return ok(postView(post, c.user));
    }

    /** Admin only: set_top (value), set_status (status), delete. */
    private static Object[] managePost(Call c, int id) throws JSONException {
        if (c.user == null) return unauthorized();
        if (!c.user.optBoolean("isAdmin")) return refuse("FORBIDDEN", "只有管理员可以管理帖子");
        JSONArray posts = new JSONArray(StubStore.get("resourcePosts"));
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (post.getInt("id") != id) continue;
            switch (c.param("action")) {
                case "set_top":
                    post.put("isTop", c.params.optBoolean("value"));
                    break;
                case "set_status":
                    if (!POST_STATUSES.contains(c.param("status"))) return refuse("INVALID_INPUT", "状态无效");
                    post.put("status", c.param("status")).put("reviewerId", c.user.getInt("id"))
                            .put("reviewedAt", Instant.now().toString());
                    break;
                case "delete":
                    posts.remove(i);
                    StubStore.put("resourcePosts", posts.toString());
                    return ok(null);
                default:
                    return refuse("INVALID_INPUT", "未知操作");
            }
            post.put("updatedAt", Instant.now().toString());
            StubStore.put("resourcePosts", posts.toString());
            return ok(postView(post, c.user));
        }
        return refuse("NOT_FOUND", "帖子不存在");
    }

    private static JSONObject findPost(int id) throws JSONException {
        JSONArray posts = new JSONArray(StubStore.get("resourcePosts"));
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getInt("id") == id) return posts.getJSONObject(i);
        }
        return null;
    }

    /** The post as the app reads it: its author (from the user row when there is one) and what the caller may do. */
    private static JSONObject postView(JSONObject post, JSONObject caller) throws JSONException {
        JSONObject out = new JSONObject(post.toString());
        JSONObject author = findUser("id", String.valueOf(post.optInt("userId")));
        if (author != null) {
            out.put("username", author.optString("username")).put("displayName", author.optString("displayName"))
                    .put("avatarUrl", author.optString("avatarUrl")).put("userIsAdmin", author.optBoolean("isAdmin"));
        }
        boolean admin = caller != null && caller.optBoolean("isAdmin");
        boolean owner = caller != null && caller.getInt("id") == post.optInt("userId");
        return out.put("canManage", admin).put("canDelete", admin).put("canEdit", false).put("isOwner", owner);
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
