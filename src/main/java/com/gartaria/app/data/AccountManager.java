/*
 * Stores the login token, its expiry, the cached user profile and the last-used username in a
 * dedicated MMKV instance, all through static methods. Writes that change the session or profile
 * (saveSession, updateProfile, updateCoins, clear) end by notifying registered listeners with the
 * new profile or null. isLoggedIn combines the stored token and expiry, and getProfile parses the
 * stored profile JSON on each call.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * Central authentication/session store. Persists credentials using MMKV.
 */
public final class AccountManager {

    public interface OnProfileChangedListener {
        void onProfileChanged(UserProfile profile);
    }

    private static final String KV_ID = "account_session";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_TOKEN_EXPIRES = "auth_token_expires";
    private static final String KEY_USER = "user_profile";
    private static final String KEY_LAST_USERNAME = "last_username";

    /**
     * Shared by all callers; notifyListeners iterates a copy, so a listener may add or remove
     * listeners during its callback without breaking the loop.
     */
    private static final List<OnProfileChangedListener> LISTENERS = new ArrayList<>();

    private AccountManager() {
    }

    /**
     * Opens the "account_session" instance on each call; every method treats a null result as
     * unavailable storage and falls back to a no-op or an empty default.
     */
    private static MMKV kv() {
        return MMKV.mmkvWithID(KV_ID);
    }

    /**
     * A null profile still stores the token and expiry but leaves any previously saved profile in
     * place, while listeners receive null.
     */
    public static void saveSession(String token,
                                   long expiresAtMillis,
                                   UserProfile profile) {
        MMKV kv = kv();
        if (kv == null) return;
        kv.putString(KEY_TOKEN, token);
        kv.putLong(KEY_TOKEN_EXPIRES, expiresAtMillis);
        if (profile != null) {
            kv.putString(KEY_USER, profile.toJsonMap().toString());
            if (!TextUtils.isEmpty(profile.username)) {
                kv.putString(KEY_LAST_USERNAME, profile.username);
            }
        }
        notifyListeners(profile);
    }

    public static void updateProfile(UserProfile profile) {
        MMKV kv = kv();
        if (kv == null) return;
        if (profile == null) {
            kv.removeValueForKey(KEY_USER);
            notifyListeners(null);
            return;
        }
        kv.putString(KEY_USER, profile.toJsonMap().toString());
        if (!TextUtils.isEmpty(profile.username)) {
            kv.putString(KEY_LAST_USERNAME, profile.username);
        }
        notifyListeners(profile);
    }

    /**
     * Only takes effect when a profile is already stored; otherwise the coin totals are dropped.
     * The write and notification go through updateProfile.
     */
    public static void updateCoins(int coins, int totalEarned, int totalSpent) {
        UserProfile profile = getProfile();
        if (profile == null) return;
        profile.coins = coins;
        profile.totalEarned = totalEarned;
        profile.totalSpent = totalSpent;
        updateProfile(profile);
    }

    public static String getToken() {
        MMKV kv = kv();
        return kv == null ? "" : kv.getString(KEY_TOKEN, "");
    }

    public static long getTokenExpiresAt() {
        MMKV kv = kv();
        return kv == null ? 0 : kv.getLong(KEY_TOKEN_EXPIRES, 0);
    }

    /**
     * An expiry of 0 means none is recorded (it is also the default for a missing key), so a
     * non-empty token with expiry 0 counts as logged in; expiry 1000 with current time 2000 counts
     * as expired.
     */
    public static boolean isLoggedIn() {
        if (TextUtils.isEmpty(getToken())) return false;
        long expires = getTokenExpiresAt();
        return expires == 0 || expires > System.currentTimeMillis();
    }

    public static UserProfile getProfile() {
        MMKV kv = kv();
        if (kv == null) return null;
        String json = kv.getString(KEY_USER, "");
        if (TextUtils.isEmpty(json)) return null;
        try {
            return UserProfile.fromJson(new JsonMap(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The last username is kept so a login form can still prefill it after logout; listeners get
     * null even when storage is unavailable.
     */
    public static void clear() {
        MMKV kv = kv();
        if (kv != null) {
            kv.removeValueForKey(KEY_TOKEN);
            kv.removeValueForKey(KEY_TOKEN_EXPIRES);
            kv.removeValueForKey(KEY_USER);
        }
        notifyListeners(null);
    }

    public static void setLastUsername(String username) {
        MMKV kv = kv();
        if (kv == null || TextUtils.isEmpty(username)) {
            return;
        }
        kv.putString(KEY_LAST_USERNAME, username);
    }

    public static String getLastUsername() {
        MMKV kv = kv();
        return kv == null ? "" : kv.getString(KEY_LAST_USERNAME, "");
    }

    public static void addListener(OnProfileChangedListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(OnProfileChangedListener listener) {
        LISTENERS.remove(listener);
    }

    private static void notifyListeners(UserProfile profile) {
        List<OnProfileChangedListener> snapshot = new ArrayList<>(LISTENERS);
        for (OnProfileChangedListener listener : snapshot) {
            listener.onProfileChanged(profile);
        }
    }
}
