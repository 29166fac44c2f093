package com.gartaria.app.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the shop's login page (mall.example, a sign-in service that is not rebuilt): GET /login?ref=.. shows a
 * form; /login/submit with a user name redirects (302) to /login/done carrying the session as cookieKey and
 * cookieValue, which LCLoginActivity picks up; an empty name shows the form again.
 */
final class MallLogin {
    private MallLogin() {
    }

    /** Returns {status, body, Location or null}. */
    static Object[] handle(String path, String query, String body) {
        Map<String, String> params = StubServer.form((query == null ? "" : query) + "&" + body);
        String ref = params.getOrDefault("ref", "");
        String user = params.getOrDefault("user", "").trim();
        if (path.equals("/login/submit") && !user.isEmpty()) {
            String location = "https://mall.example/login/done?ref=" + URLEncoder.encode(ref, StandardCharsets.UTF_8)
                    + "&cookieKey=mall_session&cookieValue=" + UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8));
            return new Object[] {302, "", location};
        }
        if (path.equals("/login") || path.equals("/login/submit")) {
            String page = "<html><head><title>商城登录</title></head><body><form method=\"post\" action=\"/login/submit?ref="
                    + URLEncoder.encode(ref, StandardCharsets.UTF_8) + "\"><input name=\"user\" placeholder=\"用户名\">"
                    + "<button type=\"submit\">登录</button></form></body></html>";
            return new Object[] {200, page, null};
        }
        return new Object[] {404, "not found", null};
    }
}
