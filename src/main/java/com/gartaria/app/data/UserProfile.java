/*
 * Turns a user record from a JSON map into a profile, with several key spellings accepted for most
 * fields, and writes it back with camelCase keys only. fromJson returns null for a null map.
 * String fields take the first non-empty value among their aliases, and some int fields read their
 * snake_case key when the camelCase value is 0. apply copies every field from another profile, and
 * the last sign-in value passes through normalizeDateOnly both on parse and on copy, so a
 * date-only prefix is kept when present.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;

public class UserProfile {
    public int id;
    public String username;
    public String displayName;
    public String avatarUrl;
    public String bio;
    public String deviceId;
    public boolean isAdmin;
    public boolean isBanned;
    public String banUntil;
    public int coins;
    public int totalEarned;
    public int totalSpent;
    public int signInStreak;
    public String lastSignInAt;
    public String lastLoginAt;
    public String createdAt;
    public String updatedAt;

    public static UserProfile fromJson(JsonMap map) {
        if (map == null) {
            return null;
        }
        UserProfile profile = new UserProfile();
        profile.id = map.getInt("id");
        // Aliases are tried in the order listed, and the first non-empty one wins. For example,
        // {"username":"","account":"x"} gives "x".
        profile.username = firstNonEmpty(
                map.getString("username"),
                map.getString("userName"),
                map.getString("user_name"),
                map.getString("account"),
                map.getString("accountName"),
                map.getString("account_name"));
        profile.displayName = firstNonEmpty(
                map.getString("displayName"),
                map.getString("display_name"),
                map.getString("nickname"),
                map.getString("nickName"));
        profile.avatarUrl = firstNonEmpty(map.getString("avatarUrl"), map.getString("avatar_url"));
        profile.bio = map.getString("bio");
        profile.deviceId = firstNonEmpty(map.getString("deviceId"), map.getString("device_id"));
        // The flag is true if either spelling is true. When both are absent it is false.
        profile.isAdmin = map.getBoolean("isAdmin") || map.getBoolean("is_admin");
        profile.isBanned = map.getBoolean("isBanned") || map.getBoolean("is_banned");
        profile.banUntil = firstNonEmpty(map.getString("banUntil"), map.getString("ban_until"));

        // coins has no snake_case alternative, so a missing key leaves 0.
        profile.coins = map.getInt("coins");
        profile.totalEarned = map.getInt("totalEarned");
        // A 0 under the camelCase key is treated as missing. For example,
        // {"totalEarned":0,"total_earned":40} gives 40.
        if (profile.totalEarned == 0) {
            profile.totalEarned = map.getInt("total_earned");
        }
        profile.totalSpent = map.getInt("totalSpent");
        if (profile.totalSpent == 0) {
            profile.totalSpent = map.getInt("total_spent");
        }
        profile.signInStreak = map.getInt("signInStreak");
        if (profile.signInStreak == 0) {
            profile.signInStreak = map.getInt("sign_in_streak");
        }
        profile.lastSignInAt = firstNonEmpty(
                map.getString("lastSignInAt"),
                map.getString("last_sign_in_at"));
        // Keeps only the leading date when the value starts with a four-two-two digit date, so a
        // date-time string is cut to its first ten characters.
        profile.lastSignInAt = normalizeDateOnly(profile.lastSignInAt);
        profile.lastLoginAt = firstNonEmpty(map.getString("lastLoginAt"), map.getString("last_login_at"));
        profile.createdAt = firstNonEmpty(map.getString("createdAt"), map.getString("created_at"));
        profile.updatedAt = firstNonEmpty(map.getString("updatedAt"), map.getString("updated_at"));
        return profile;
    }

    /**
     * Writes only the camelCase keys, which are the first alias fromJson tries for every field, so
     * passing this map to fromJson rebuilds the same profile.
     */
    public JsonMap toJsonMap() {
        JsonMap map = new JsonMap();
        map.put("id", id);
        map.put("username", username);
        map.put("displayName", displayName);
        map.put("avatarUrl", avatarUrl);
        map.put("bio", bio);
        map.put("deviceId", deviceId);
        map.put("isAdmin", isAdmin);
        map.put("isBanned", isBanned);
        map.put("banUntil", banUntil);
        map.put("coins", coins);
        map.put("totalEarned", totalEarned);
        map.put("totalSpent", totalSpent);
        map.put("signInStreak", signInStreak);
        map.put("lastSignInAt", lastSignInAt);
        map.put("lastLoginAt", lastLoginAt);
        map.put("createdAt", createdAt);
        map.put("updatedAt", updatedAt);
        return map;
    }

    /**
     * Overwrites every field, including with nulls and zeros from the other profile, so it is a
     * full replacement rather than a merge. A null argument leaves this profile unchanged.
     */
    public void apply(UserProfile other) {
        if (other == null) {
            return;
        }
        this.id = other.id;
        this.username = other.username;
        this.displayName = other.displayName;
        this.avatarUrl = other.avatarUrl;
        this.bio = other.bio;
        this.deviceId = other.deviceId;
        this.isAdmin = other.isAdmin;
        this.isBanned = other.isBanned;
        this.banUntil = other.banUntil;
        this.coins = other.coins;
        this.totalEarned = other.totalEarned;
        this.totalSpent = other.totalSpent;
        this.signInStreak = other.signInStreak;
        this.lastSignInAt = normalizeDateOnly(other.lastSignInAt);
        this.lastLoginAt = other.lastLoginAt;
        this.createdAt = other.createdAt;
        this.updatedAt = other.updatedAt;
    }

    /**
     * Returns the first non-empty argument, or null when all are empty or null.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Empty or null input is returned as it is. Otherwise the value is trimmed, and when its first
     * ten characters form a digit date in the pattern dddd-dd-dd, only those ten are returned.
     * Anything else, such as " 12345 ", comes back trimmed as "12345".
     */
    private static String normalizeDateOnly(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }
        String trimmed = raw.trim();
        if (trimmed.length() >= 10) {
            String datePart = trimmed.substring(0, 10);
            // String.matches must match the whole ten-character part, so the separators have to be
            // dashes exactly at positions five and eight.
            if (datePart.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return datePart;
            }
        }
        return trimmed;
    }
}
