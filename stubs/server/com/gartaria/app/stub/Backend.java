/*
 * Turns each request into a Call, which merges query, form or JSON body parameters and resolves
 * the bearer token to a user row. handle then tries its own direct routes and a fixed chain of
 * section handlers; each handler returns null for a path it does not own, and the chain ends with
 * a 404 failure. Every handler parses its collection from StubStore's JSON text, edits that parsed
 * copy and writes the whole collection back, so a change to a user row counts only after saveUser.
 * A charge checks the balance before changing it, and both credit and charge save the user before
 * adding the ledger row.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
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
            for (java.util.Map.Entry<String, String> e : StubServer.form(text).entrySet()) into.put(e.getKey(), e.getValue());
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
        if (c.is("GET", "/auth/device-account")) {
            JSONObject bound = c.param("deviceId").isEmpty() ? null : findUser("deviceId", c.param("deviceId"));
            if (bound == null) return refuse("DEVICE_ACCOUNT_NOT_FOUND", "该设备未注册账号");
            return ok(new JSONObject().put("username", bound.getString("username")));
        }
        if (c.is("POST", "/auth/reset-password")) {
            // the password of the account bound to the calling device only
            JSONObject user = findUser("username", c.param("username").trim());
            if (user == null || c.param("deviceId").isEmpty() || !user.optString("deviceId").equals(c.param("deviceId"))) {
                return refuse("DEVICE_MISMATCH", "该账号未绑定当前设备，无法重置密码");
            }
            if (c.param("newPassword").length() < 6) return refuse("INVALID_INPUT", "密码至少 6 位");
            user.put("password", c.param("newPassword")).put("updatedAt", Instant.now().toString());
            saveUser(user);
            return ok(null);
        }
        if (c.is("POST", "/users/me/profile") || c.is("POST", "/users/me/sign-in") || c.is("GET", "/users/me/coin-records")
                || c.is("POST", "/coin/redeem") || c.is("GET", "/coin/tasks") || (c.method.equals("POST") && TASK_SUBMIT.matcher(c.path).matches())
                || c.is("POST", "/feedbacks") || c.is("GET", "/feedbacks/mine") || c.is("POST", "/pay/coins/create")
                || c.is("POST", "/ads/reward") || c.is("POST", "/ads/yywd/reward")) {
            if (c.user == null) return unauthorized();
            return accountsSignedIn(c);
        }
        if (c.is("GET", "/users/leaderboard")) return leaderboard(c.param("type"));
        if (c.is("GET", "/author/info")) return ok(new JSONObject(StubStore.get("author")));
        if (c.is("GET", "/pay/coins/config")) return ok(new JSONObject(StubStore.get("coinPurchase")));
        Matcher m = CHECKOUT.matcher(c.path);
        if (c.method.equals("GET") && m.matches()) {
            // the checkout page of a stand-in order: payment never completes
            JSONObject order = findRow("coinOrders", "orderNo", m.group(1));
            if (order == null) return fail(404, "订单不存在");
            return ok(new JSONObject().put("orderNo", order.getString("orderNo")).put("status", order.getString("status")));
        }
        return null;
    }

    private static final Pattern TASK_SUBMIT = Pattern.compile("/coin/tasks/(\\d+)/submit");
    private static final Pattern CHECKOUT = Pattern.compile("/pay/coins/checkout/([A-Za-z0-9]+)");
    private static final int FEEDBACK_LIMIT_PER_DAY = 3;
    private static final int AD_REWARD_LIMIT_PER_DAY = 2;

    /** The endpoints that need a logged-in caller (c.user is set). */
    private static Object[] accountsSignedIn(Call c) throws JSONException {
        JSONObject user = c.user;
        String today = LocalDate.now().toString();
        if (c.is("POST", "/users/me/profile")) {
            if (!c.param("displayName").isEmpty()) user.put("displayName", c.param("displayName"));
            user.put("bio", c.param("bio"));
            if (c.params.has("avatarUrl")) user.put("avatarUrl", c.param("avatarUrl"));
            user.put("updatedAt", Instant.now().toString());
            saveUser(user);
            return ok(publicUser(user));
        }
        if (c.is("POST", "/users/me/sign-in")) {
            if (user.optBoolean("isBanned")) return refuse("USER_BANNED", "账号已被封禁，金币功能暂不可用");
            String last = user.optString("lastSignInAt");
            if (last.startsWith(today)) return refuse("ALREADY_SIGNED_IN", "今日已签到");
            boolean yesterday = last.startsWith(LocalDate.now().minusDays(1).toString());
            user.put("signInStreak", yesterday ? user.optInt("signInStreak") + 1 : 1)
                    .put("lastSignInAt", LocalDateTime.now().withNano(0).toString());
            saveUser(user);
            // the sign-in's coin reward as the data configures it (none: no coins for free)
            int reward = new JSONObject(StubStore.get("signIn")).optInt("rewardCoins");
            if (reward > 0) credit(user, reward, "sign_in", "每日签到");
            return ok(new JSONObject().put("reward", reward).put("signInStreak", user.getInt("signInStreak"))
                    .put("balance", user.optInt("coins")));
        }
        if (c.is("GET", "/users/me/coin-records")) {
            int limit = c.params.optInt("limit", 100);
            JSONArray records = new JSONArray(StubStore.get("coinRecords"));
            JSONArray out = new JSONArray();
            for (int i = records.length() - 1; i >= 0 && out.length() < limit; i--) {
                JSONObject r = records.getJSONObject(i);
                if (r.getInt("userId") != user.getInt("id")) continue;
                out.put(new JSONObject().put("id", r.getInt("id")).put("changeAmount", r.getInt("amount"))
                        .put("balanceAfter", r.getInt("balance")).put("recordType", r.getString("type"))
                        .put("description", r.getString("reason")).put("createdAt", r.getString("createdAt")));
            }
            return ok(out);
        }
        if (c.is("POST", "/coin/redeem")) {
            if (user.optBoolean("isBanned")) return refuse("USER_BANNED", "账号已被封禁，金币功能暂不可用");
            JSONArray codes = new JSONArray(StubStore.get("redeemCodes"));
            for (int i = 0; i < codes.length(); i++) {
                JSONObject code = codes.getJSONObject(i);
                if (!code.getString("code").equalsIgnoreCase(c.param("code").trim())) continue;
                if (code.has("usedBy")) return refuse("CODE_USED", "卡密已被使用");
                code.put("usedBy", user.getInt("id")).put("usedAt", Instant.now().toString());
                StubStore.put("redeemCodes", codes.toString());
                int balance = credit(user, code.getInt("coins"), "redeem", "卡密兑换");
                return ok(new JSONObject().put("coins", code.getInt("coins")).put("balance", balance));
            }
            return refuse("INVALID_CODE", "卡密不存在");
        }
        if (c.is("GET", "/coin/tasks")) {
            JSONArray tasks = new JSONArray(StubStore.get("coinTasks"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                if (!task.optBoolean("isActive")) continue;
                JSONObject view = new JSONObject(task.toString());
                view.remove("password");
                int done = taskSubmissions(task.getInt("id"), user.getInt("id"));
                int remaining = Math.max(0, task.getInt("maxAttemptsPerUser") - done);
                out.put(view.put("completedCount", done).put("remainingAttempts", remaining).put("canSubmit", remaining > 0));
            }
            return ok(out);
        }
        Matcher m = TASK_SUBMIT.matcher(c.path);
        if (c.method.equals("POST") && m.matches()) {
            JSONObject task = findRow("coinTasks", "id", m.group(1));
            if (task == null || !task.optBoolean("isActive")) return refuse("TASK_NOT_FOUND", "任务不存在或已下线");
            if (user.optBoolean("isBanned")) return refuse("USER_BANNED", "账号已被封禁，金币功能暂不可用");
            int done = taskSubmissions(task.getInt("id"), user.getInt("id"));
            if (done >= task.getInt("maxAttemptsPerUser")) return refuse("LIMIT_REACHED", "该任务已完成，不能重复提交");
            if (!task.getString("password").equals(c.param("password").trim())) return refuse("WRONG_PASSWORD", "任务口令错误");
            JSONArray submissions = new JSONArray(StubStore.get("taskSubmissions"));
            submissions.put(new JSONObject().put("id", nextId(submissions)).put("taskId", task.getInt("id"))
                    .put("userId", user.getInt("id")).put("remark", c.param("remark")).put("createdAt", Instant.now().toString()));
            StubStore.put("taskSubmissions", submissions.toString());
            int reward = task.getInt("rewardCoins");
            int balance = credit(user, reward, "task", "完成任务：" + task.getString("title"));
            return okWith("任务完成，获得 " + reward + " 金币", new JSONObject().put("rewardCoins", reward)
                    .put("completedCount", done + 1).put("remainingAttempts", task.getInt("maxAttemptsPerUser") - done - 1)
                    .put("balance", balance));
        }
        if (c.is("POST", "/feedbacks")) {
            String content = c.param("content").trim();
            if (content.isEmpty()) return refuse("INVALID_INPUT", "请输入反馈内容");
            JSONArray feedbacks = new JSONArray(StubStore.get("feedbacks"));
            if (feedbacksToday(feedbacks, user.getInt("id"), today) >= FEEDBACK_LIMIT_PER_DAY) {
                return refuse("DAILY_LIMIT", "今日反馈次数已达上限");
            }
            JSONObject feedback = new JSONObject().put("id", nextId(feedbacks)).put("userId", user.getInt("id"))
                    .put("content", content).put("status", "pending").put("reply_content", "")
                    .put("created_at", LocalDateTime.now().withNano(0).toString()).put("reply_at", "");
            feedbacks.put(feedback);
            StubStore.put("feedbacks", feedbacks.toString());
            return ok(feedback);
        }
        if (c.is("GET", "/feedbacks/mine")) {
            JSONArray feedbacks = new JSONArray(StubStore.get("feedbacks"));
            JSONArray mine = new JSONArray();
            for (int i = feedbacks.length() - 1; i >= 0; i--) {
                if (feedbacks.getJSONObject(i).getInt("userId") == user.getInt("id")) mine.put(feedbacks.getJSONObject(i));
            }
            JSONObject r = new JSONObject(ok(mine)[1].toString()).put("meta", new JSONObject()
                    .put("limitPerDay", FEEDBACK_LIMIT_PER_DAY).put("submittedToday", feedbacksToday(feedbacks, user.getInt("id"), today)));
            return new Object[] {200, r.toString()};
        }
        if (c.is("POST", "/pay/coins/create")) {
            JSONObject pkg = null;
            JSONArray packages = new JSONObject(StubStore.get("coinPurchase")).getJSONArray("packages");
            for (int i = 0; i < packages.length(); i++) {
                if (packages.getJSONObject(i).getString("id").equals(c.param("packageId"))) pkg = packages.getJSONObject(i);
            }
            if (pkg == null) return refuse("PACKAGE_NOT_FOUND", "充值套餐不存在");
            JSONArray orders = new JSONArray(StubStore.get("coinOrders"));
            String orderNo = "CO" + System.currentTimeMillis() + nextId(orders);
            // the order stays unpaid: the stand-in checkout never completes a payment
            orders.put(new JSONObject().put("id", nextId(orders)).put("orderNo", orderNo).put("userId", user.getInt("id"))
                    .put("packageId", pkg.getString("id")).put("money", pkg.getString("money")).put("coins", pkg.getInt("coins"))
                    .put("payType", c.param("payType")).put("status", "unpaid").put("createdAt", Instant.now().toString()));
            StubStore.put("coinOrders", orders.toString());
            return ok(new JSONObject().put("orderNo", orderNo).put("status", "unpaid")
                    .put("checkoutUrl", "https://app-server.example/api/pay/coins/checkout/" + orderNo));
        }
        if (c.is("POST", "/ads/reward")) {
            // the external-page ad (ads.example): a reward only for a link its service reports as watched
            JSONArray claims = new JSONArray(StubStore.get("adRewards"));
            int claimedToday = 0;
            for (int i = 0; i < claims.length(); i++) {
                JSONObject claim = claims.getJSONObject(i);
                if (claim.getInt("userId") == user.getInt("id") && claim.getString("date").equals(today)) claimedToday++;
            }
            if (claimedToday >= AD_REWARD_LIMIT_PER_DAY) return refuse("DAILY_LIMIT", "今日广告奖励次数已用完");
            if (!AdsExample.watched(c.param("vid"), c.param("did"))) return refuse("NOT_WATCHED", "广告尚未看完");
            for (int i = 0; i < claims.length(); i++) {
                if (claims.getJSONObject(i).getString("vid").equals(c.param("vid"))) return refuse("ALREADY_CLAIMED", "该广告奖励已领取");
            }
            claims.put(new JSONObject().put("userId", user.getInt("id")).put("vid", c.param("vid")).put("date", today));
            StubStore.put("adRewards", claims.toString());
            int reward = new JSONObject(StubStore.get("adReward")).optInt("rewardCoins");
            int balance = credit(user, reward, "ad", "观看广告");
            return ok(new JSONObject().put("rewardCoins", reward).put("balance", balance)
                    .put("remainingAttempts", AD_REWARD_LIMIT_PER_DAY - claimedToday - 1));
        }
        if (c.is("POST", "/ads/yywd/reward")) {
            // the SDK rewarded video: the ad SDK stand-ins never fill an ad, so no reward is ever confirmed here
            return refuse("AD_NOT_VERIFIED", "未查询到该广告的奖励记录");
        }
        return null;
    }

    private static Object[] leaderboard(String type) throws JSONException {
        JSONArray users = new JSONArray(StubStore.get("users"));
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (type.equals("banned") != u.optBoolean("isBanned")) continue;
            long value = type.equals("sign_in") ? u.optInt("signInStreak")
                    : type.equals("downloads") ? u.optInt("downloads") : type.equals("banned") ? 0 : u.optInt("totalEarned");
            rows.add(new JSONObject().put("userId", u.getInt("id")).put("username", u.getString("username"))
                    .put("displayName", u.optString("displayName")).put("avatarUrl", u.optString("avatarUrl"))
                    .put("coins", u.optInt("coins")).put("totalEarned", u.optInt("totalEarned"))
                    .put("totalSpent", u.optInt("totalSpent")).put("isAdmin", u.optBoolean("isAdmin"))
                    .put("banUntil", u.optString("banUntil")).put("type", type.isEmpty() ? "earned" : type).put("value", value));
        }
        rows.sort((a, b) -> Long.compare(b.optLong("value"), a.optLong("value")));
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.size() && i < 50; i++) out.put(rows.get(i).put("rank", i + 1));
        return ok(out);
    }

    private static int taskSubmissions(int taskId, int userId) throws JSONException {
        JSONArray submissions = new JSONArray(StubStore.get("taskSubmissions"));
        int n = 0;
        for (int i = 0; i < submissions.length(); i++) {
            JSONObject s = submissions.getJSONObject(i);
            if (s.getInt("taskId") == taskId && s.getInt("userId") == userId) n++;
        }
        return n;
    }

    private static int feedbacksToday(JSONArray feedbacks, int userId, String today) throws JSONException {
        int n = 0;
        for (int i = 0; i < feedbacks.length(); i++) {
            JSONObject f = feedbacks.getJSONObject(i);
            if (f.getInt("userId") == userId && f.getString("created_at").startsWith(today)) n++;
        }
        return n;
    }

    /** The row of a collection (a JSON array) whose field reads as value, or null. */
    private static JSONObject findRow(String collection, String field, String value) throws JSONException {
        JSONArray rows = new JSONArray(StubStore.get(collection));
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(field).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    /** A success with its own message (the app shows it). */
    private static Object[] okWith(String message, Object data) throws JSONException {
        return new Object[] {200, new JSONObject(ok(data)[1].toString()).put("message", message).toString()};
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
        Matcher m;
        if (c.is("GET", "/wallpaper-categories")) {
            return ok(new JSONObject(StubStore.get("wallpaperEngine")).getJSONArray("categories"));
        }
        if (c.is("GET", "/wallpaper-engine/intro")) {
            return ok(new JSONObject().put("intro", new JSONObject(StubStore.get("wallpaperEngine")).optString("intro")));
        }
        if (c.is("GET", "/categories")) return ok(new JSONArray(StubStore.get("categories")));
        if (c.is("GET", "/app-collection-categories")) return ok(new JSONArray(StubStore.get("appCollectionCategories")));
        if (c.is("GET", "/wallpapers")) return collectionPage(c, "wallpapers");
        if (c.is("GET", "/app-collections")) return collectionPage(c, "appCollections");
        if (c.method.equals("GET") && (m = COLLECTION_ITEM.matcher(c.path)).matches()) {
            JSONArray rows = new JSONArray(StubStore.get(m.group(1).equals("wallpapers") ? "wallpapers" : "appCollections"));
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).optInt("id") == Integer.parseInt(m.group(2))) return ok(rows.getJSONObject(i));
            }
            return refuse("NOT_FOUND", "内容不存在或已下架");
        }
        if (c.is("GET", "/wallpaper-creator/config")) {
            if (c.user == null) return unauthorized();
            JSONObject creator = new JSONObject(StubStore.get("wallpaperCreator"));
            return ok(new JSONObject().put("enabled", creator.optBoolean("enabled")).put("cost", creator.optInt("cost"))
                    .put("convertCost", creator.optInt("convertCost")).put("balance", c.user.optInt("coins")));
        }
        if (c.is("POST", "/wallpaper-creator/consume")) {
            if (c.user == null) return unauthorized();
            int cost = new JSONObject(StubStore.get("wallpaperCreator")).optInt("cost");
            Object[] refused = charge(c.user, cost, "wallpaper_creator", "壁纸工坊导出图片 " + c.param("entryName"));
            if (refused != null) return refused;
            return ok(new JSONObject().put("cost", cost).put("balance", c.user.getInt("coins")));
        }
        if (c.is("POST", "/downloads/lanzou/consume")) {
            if (c.user == null) return unauthorized();
            if (c.user.optBoolean("isBanned")) return refuse("USER_BANNED", "账号已被封禁，无法使用金币");
            int cost = new JSONObject(StubStore.get("lanzouAccess")).optInt("cost");
            Object[] refused = charge(c.user, cost, "lanzou_" + c.param("action"), "蓝奏云资源解析");
            if (refused != null) return refused;
            return ok(new JSONObject().put("cost", cost).put("balance", c.user.getInt("coins")));
        }
        return null;
    }

    private static final Pattern COLLECTION_ITEM = Pattern.compile("/(wallpapers|app-collections)/(\\d+)");

    /** One page of a collection list: search in name and description, category, orientation, sort latest or hot. */
    private static Object[] collectionPage(Call c, String key) throws JSONException {
        JSONArray rows = new JSONArray(StubStore.get(key));
        java.util.List<JSONObject> hits = new java.util.ArrayList<>();
        String search = c.param("search").trim();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!search.isEmpty() && !row.optString("name").contains(search) && !row.optString("description").contains(search)) continue;
            if (!c.param("category_id").isEmpty() && !c.param("category_id").equals(String.valueOf(row.optInt("category_id")))) continue;
            if (!c.param("orientation").isEmpty() && row.has("orientation") && !c.param("orientation").equals(row.optString("orientation"))) continue;
            hits.add(row);
        }
        String sortField = "hot".equals(c.param("sort")) ? "hot" : "id";
        hits.sort((a, b) -> Integer.compare(b.optInt(sortField), a.optInt(sortField)));
        int limit = Math.max(1, c.params.optInt("limit", 20));
        int page = Math.max(1, c.params.optInt("page", 1));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(hits.size(), page * limit); i++) data.put(hits.get(i));
        JSONObject r = new JSONObject((String) ok(data)[1]);
        r.put("pagination", new JSONObject().put("page", page).put("limit", limit).put("total", hits.size())
                .put("totalPages", Math.max(1, (hits.size() + limit - 1) / limit)));
        return new Object[] {200, r.toString()};
    }

    // ---- film and video: sources, playback access, short-video parsing ----

    private static Object[] media(Call c) throws JSONException {
        if (c.is("GET", "/media-sources/active")) {
            JSONArray active = new JSONArray();
            JSONArray sources = new JSONArray(StubStore.get("mediaSources"));
            for (int i = 0; i < sources.length(); i++) {
                if (sources.getJSONObject(i).optBoolean("active")) active.put(sources.getJSONObject(i));
            }
            return ok(active);
        }
        if (c.is("GET", "/media/playback/config")) {
            JSONObject config = new JSONObject(StubStore.get("mediaPlayback"));
            JSONObject data = new JSONObject().put("enabled", config.getBoolean("enabled"))
                    .put("costCoins", config.getInt("costCoins")).put("accessHours", config.getDouble("accessHours"))
                    .put("requiresLogin", true);
            if (c.user != null) {
                data.put("user", new JSONObject().put("isBanned", c.user.optBoolean("isBanned"))
                        .put("activeAccessExpiresAt", mediaAccessExpiry(c.user)).put("coins", c.user.optInt("coins")));
            }
            return ok(data);
        }
        if (c.is("POST", "/media/playback/authorize")) {
            if (c.user == null) return unauthorized();
            if (c.user.optBoolean("isBanned")) return refuse("ACCOUNT_BANNED", "账号已被封禁");
            JSONObject config = new JSONObject(StubStore.get("mediaPlayback"));
            int cost = config.getInt("costCoins");
            double hours = config.getDouble("accessHours");
            JSONObject data = new JSONObject().put("enabled", config.getBoolean("enabled")).put("costCoins", cost)
                    .put("accessHours", hours);
            // an access window still open is answered as it is, without a second charge
            long expires = mediaAccessExpiry(c.user);
            if (expires > System.currentTimeMillis()) {
                return ok(data.put("accessExpiresAt", expires).put("newlyCreated", false).put("balance", c.user.optInt("coins")));
            }
            Object[] refused = charge(c.user, cost, "MEDIA_PLAYBACK", "视频播放解锁 " + c.param("videoUrl"));
            if (refused != null) return refused;
            expires = System.currentTimeMillis() + (long) (hours * 3600_000L);
            JSONObject access = new JSONObject(StubStore.get("mediaAccess"));
            access.put(String.valueOf(c.user.getInt("id")), expires);
            StubStore.put("mediaAccess", access.toString());
            return ok(data.put("accessExpiresAt", expires).put("newlyCreated", true).put("balance", c.user.getInt("coins")));
        }
        if (c.is("GET", "/video-tools/short-video/config")) {
            if (c.user == null) return unauthorized();
            JSONObject config = new JSONObject(StubStore.get("shortVideoConfig"));
            return ok(new JSONObject().put("cost", config.getInt("cost")).put("balance", c.user.optInt("coins"))
                    .put("platforms", config.getJSONArray("platforms")));
        }
        if (c.is("POST", "/video-tools/short-video/parse")) {
            if (c.user == null) return unauthorized();
            if (c.user.optBoolean("isBanned")) return refuse("ACCOUNT_BANNED", "账号已被封禁");
            JSONObject video = shortVideoByLink(c.param("url"));
            if (video == null) return refuse("PARSE_FAILED", "无法识别该分享链接");
            int cost = new JSONObject(StubStore.get("shortVideoConfig")).getInt("cost");
            Object[] refused = charge(c.user, cost, "SHORT_VIDEO_PARSE", "短视频解析 " + video.getString("title"));
            if (refused != null) return refused;
            JSONObject result = new JSONObject().put("title", video.getString("title")).put("type", video.getString("type"))
                    .put("platform", video.getString("platform")).put("cover", video.getString("cover"))
                    .put("downloadUrl", video.getString("downloadUrl"));
            return ok(new JSONObject().put("cost", cost).put("balance", c.user.getInt("coins")).put("result", result));
        }
        return null;
    }

    /** The end of the user's paid playback window (epoch ms), or 0. */
    private static long mediaAccessExpiry(JSONObject user) throws JSONException {
        return new JSONObject(StubStore.get("mediaAccess")).optLong(String.valueOf(user.getInt("id")), 0L);
    }

    private static final Pattern LINK = Pattern.compile("https?://([^/\\s]+)(/[^\\s]*)?");

    /** The catalogue video a share text links to (the first link in the text: its host and the path's last id), or null. */
    private static JSONObject shortVideoByLink(String text) throws JSONException {
        Matcher m = LINK.matcher(text);
        if (!m.find()) return null;
        String host = m.group(1).toLowerCase(java.util.Locale.ROOT);
        String[] parts = (m.group(2) == null ? "" : m.group(2)).replaceFirst("\\?.*", "").split("/");
        String id = parts.length == 0 ? "" : parts[parts.length - 1];
        JSONArray videos = new JSONArray(StubStore.get("shortVideos"));
        for (int i = 0; i < videos.length(); i++) {
            JSONObject v = videos.getJSONObject(i);
            if (v.getString("host").equals(host) && v.getString("shareId").equals(id)) return v;
        }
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
                .put("tokenExpiresAt", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .format(Instant.now().plusSeconds(30L * 24 * 3600).truncatedTo(ChronoUnit.MILLIS).atOffset(java.time.ZoneOffset.UTC)))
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
