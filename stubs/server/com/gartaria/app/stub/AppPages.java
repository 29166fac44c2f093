package com.gartaria.app.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the web pages on the backend's host (https://app-server.example/guide ...), which the app opens in its
 * in-app browser: a small HTML page per path from stubs/data/pages.json, whose script reads the account through the
 * browser's JS bridge (KrgfAppBridge: getAuthToken, getApiBaseUrl, getDeviceId, getAppVersion, requestLogin,
 * showToast) and the backend's /users/me. Paths the data doesn't name are not served here.
 */
final class AppPages {
    private AppPages() {
    }

    private static JSONObject pages() throws IOException, JSONException {
        Path file = Path.of(System.getProperty("stub.root", "stubs"), "data", "pages.json");
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    static boolean serves(String path) {
        try {
            return pages().has(path);
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    static Object[] handle(String path) throws IOException, JSONException {
        JSONObject page = pages().getJSONObject(path);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + page.getString("title") + "</title></head><body>" + page.getString("body")
                + (page.optString("script").isEmpty() ? "" : "<script>" + page.getString("script") + "</script>")
                + "</body></html>";
        return new Object[] {200, html};
    }
}
