package com.gartaria.app;

import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.kongzue.baseokhttp.util.JsonMap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test helper: an account registered on the stand-in backend, logged in on the app's side, and (test code only) coins
 * put on it straight into the stand-in's store, for tests that have to pass a coin gate.
 */
final class Accounts {
    static final String PASSWORD = "secret123";

    private Accounts() {
    }

    /** Registers a new user (its own device id) and saves the session the app would keep after a login. */
    static UserProfile login(String name) throws Exception {
        String username = name + "_" + UUID.randomUUID().toString().substring(0, 8);
        FormBody form = new FormBody.Builder().add("username", username).add("password", PASSWORD)
                .add("deviceId", "test-" + username).add("displayName", name).build();
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("https://app-server.example/api/auth/register").post(form).build()).execute()) {
            JSONObject data = new JSONObject(r.body().string()).getJSONObject("data");
            UserProfile profile = UserProfile.fromJson(new JsonMap(data.getJSONObject("user").toString()));
            AccountManager.saveSession(data.getString("token"), 0, profile);
            return profile;
        }
    }

    /** Test code only: adds coins to the user's balance in the stand-in's store. */
    static void giveCoins(String username, int coins) throws Exception {
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(username)) u.put("coins", u.optInt("coins") + coins);
        }
        StubStore.put("users", users.toString());
    }

    /** The user's balance in the stand-in's store. */
    static int coins(String username) throws Exception {
        JSONArray users = new JSONArray(StubStore.get("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) return users.getJSONObject(i).optInt("coins");
        }
        return -1;
    }
}
