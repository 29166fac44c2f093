/*
 * Builds one leaderboard row from a JSON map; the rank falls back to the row's position, and the
 * displayed value falls back through value, coins and totalEarned.
 */
package com.gartaria.app.data;

import com.kongzue.baseokhttp.util.JsonMap;

public class LeaderboardEntry {
    public int rank;
    public int userId;
    public String username;
    public String displayName;
    public String avatarUrl;
    public int coins;
    public int totalEarned;
    public int totalSpent;
    public boolean isAdmin;
    public long value;
    public String valueLabel;
    public String valueText;
    public String type;
    public String banUntil;

    public static LeaderboardEntry fromJson(JsonMap json, int indexHint) {
        LeaderboardEntry entry = new LeaderboardEntry();
        if (json == null) return entry;
        entry.rank = json.getInt("rank");
        // A missing or 0 rank uses the zero-based list position, so indexHint 4 gives rank 5.
        if (entry.rank == 0) entry.rank = indexHint + 1;
        entry.userId = json.getInt("userId");
        entry.username = json.getString("username");
        entry.displayName = json.getString("displayName");
        entry.avatarUrl = json.getString("avatarUrl");
        entry.coins = json.getInt("coins");
        entry.totalEarned = json.getInt("totalEarned");
        entry.totalSpent = json.getInt("totalSpent");
        // The first non-zero of "value", "coins" and "totalEarned" wins, so a genuine 0 in value
        // shows the coin count instead.
        entry.value = parseLong(json, "value");
        if (entry.value == 0) {
            entry.value = parseLong(json, "coins");
        }
        if (entry.value == 0) {
            entry.value = parseLong(json, "totalEarned");
        }
        entry.valueLabel = json.getString("valueLabel");
        entry.valueText = json.getString("valueText");
        entry.type = json.getString("type");
        entry.banUntil = json.getString("banUntil");
        // Defaults to the plain number, so value 1500 gives "1500".
        if (entry.valueText == null || entry.valueText.isEmpty()) {
            entry.valueText = String.valueOf(entry.value);
        }
        entry.isAdmin = json.getBoolean("isAdmin") || json.getBoolean("is_admin");
        return entry;
    }

    /**
     * Tries the string form with Long.parseLong first, which holds values outside int range; when
     * that is absent, empty or fails to parse, it falls back to getInt.
     */
    private static long parseLong(JsonMap json, String key) {
        if (json == null) {
            return 0L;
        }
        try {
            String raw = json.getString(key);
            if (raw != null && !raw.isEmpty()) {
                return Long.parseLong(raw);
            }
        } catch (Exception ignored) {
        }
        return json.getInt(key);
    }
}
