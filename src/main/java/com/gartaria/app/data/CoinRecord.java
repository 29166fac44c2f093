/*
 * Builds a coin-ledger entry from a JSON map, accepting snake_case, camelCase or shorter alternate
 * key names for each field. Missing or unusable fields end up as 0 or null instead of failing.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;

public class CoinRecord {
    public int changeAmount;
    public int balanceAfter;
    public String recordType;
    public String description;
    public String createdAt;
    public String metadata;

    public static CoinRecord fromJson(JsonMap json) {
        CoinRecord record = new CoinRecord();
        // A null map yields an empty record, never null.
        if (json == null) return record;
        record.changeAmount = readInt(json, "change_amount", "changeAmount", "amount");
        record.balanceAfter = readInt(json, "balance_after", "balanceAfter");
        record.recordType = firstNonEmpty(json, "record_type", "recordType", "type");
        record.description = firstNonEmpty(json, "description", "detail");
        record.createdAt = firstNonEmpty(json, "created_at", "createdAt");
        record.metadata = resolveMetadata(json);
        return record;
    }

    /**
     * Tries the keys in order and returns the first usable value. Numbers are truncated by
     * intValue (12.7 gives 12), while strings with a decimal point are rounded ("12.5" gives 13,
     * "-2.5" gives -2). Unparseable strings fall through to the next key, and 0 is returned when
     * none works.
     */
    private static int readInt(JsonMap json, String... keys) {
        if (json == null || keys == null) {
            return 0;
        }
        for (String key : keys) {
            if (TextUtils.isEmpty(key) || !json.containsKey(key)) {
                continue;
            }
            Object value = json.get(key);
            if (value == null) {
                continue;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.isEmpty()) {
                    continue;
                }
                try {
                    if (text.contains(".")) {
                        return (int) Math.round(Double.parseDouble(text));
                    }
                    return Integer.parseInt(text);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first key whose string value is non-empty, so an empty "record_type" still lets
     * "type" supply the value.
     */
    private static String firstNonEmpty(JsonMap json, String... keys) {
        if (json == null || keys == null) {
            return null;
        }
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = json.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Metadata may arrive as a string or a nested object. The string lookup is tried first, then a
     * nested map is serialized, then any other non-null value is turned into text with toString.
     */
    private static String resolveMetadata(JsonMap json) {
        if (json == null) {
            return null;
        }
        String direct = json.getString("metadata");
        if (!TextUtils.isEmpty(direct)) {
            return direct;
        }
        JsonMap map = json.getJsonMap("metadata");
        if (map != null) {
            return map.toString();
        }
        Object raw = json.get("metadata");
        if (raw != null) {
            return raw.toString();
        }
        return null;
    }
}
