/*
 * Keeps per-tool usage statistics in two private SharedPreferences files. One file maps each
 * target type to an int counter, and the other holds "<type>_title", "<type>_desc" and
 * "<type>_last" entries. recordUsage writes to both files. The two readers rebuild ToolUsage
 * objects by joining the files on the type key; they differ in which file decides what is listed
 * and in how the list is sorted. A null context gives an empty list from either reader.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolUsageTracker {
    /**
     * Keys are target types and values are Integer counts; the readers skip any value that is not
     * an Integer.
     */
    private static final String PREF_COUNT = "tool_usage_counts";
    /**
     * Keys are the target type plus the suffix "_title", "_desc" or "_last", so these suffixes
     * must match the suffix stripping in both readers.
     */
    private static final String PREF_META = "tool_usage_meta";

    /**
     * An empty title or desc leaves the previously stored value in place, while the timestamp is
     * overwritten on each call. Example: two calls for "crop", the first with title "Crop" and the
     * second with an empty title, leave count 2 and title "Crop".
     */
    public static void recordUsage(Context context, String targetType, String title, String desc) {
        if (context == null || TextUtils.isEmpty(targetType)) return;
        SharedPreferences counts = context.getSharedPreferences(PREF_COUNT, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call for a type stores 1.
        int current = counts.getInt(targetType, 0);
        counts.edit().putInt(targetType, current + 1).apply();

        SharedPreferences meta = context.getSharedPreferences(PREF_META, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = meta.edit();
        if (!TextUtils.isEmpty(title)) {
            editor.putString(targetType + "_title", title);
        }
        if (!TextUtils.isEmpty(desc)) {
            editor.putString(targetType + "_desc", desc);
        }
        // Wall-clock milliseconds; getRecentEntries orders its result by this value.
        editor.putLong(targetType + "_last", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Lists every type that has a stored count, most used first. Types that only have metadata are
     * left out. A missing title or desc becomes null, and a missing timestamp becomes 0.
     */
    public static List<ToolUsage> getUsageEntries(Context context) {
        Map<String, Integer> counts = new HashMap<>();
        Map<String, String> titles = new HashMap<>();
        Map<String, String> descs = new HashMap<>();
        Map<String, Long> lastMap = new HashMap<>();
        if (context != null) {
            SharedPreferences countPrefs = context.getSharedPreferences(PREF_COUNT, Context.MODE_PRIVATE);
            Map<String, ?> all = countPrefs.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    counts.put(entry.getKey(), (Integer) entry.getValue());
                }
            }
            SharedPreferences metaPrefs = context.getSharedPreferences(PREF_META, Context.MODE_PRIVATE);
            Map<String, ?> meta = metaPrefs.getAll();
            for (Map.Entry<String, ?> entry : meta.entrySet()) {
                if (entry.getValue() instanceof String) {
                    String key = entry.getKey();
                    // Strips the suffix to recover the type, e.g. "crop_title" loses its last 6
                    // characters and gives "crop"; keys with other endings are ignored.
                    if (key.endsWith("_title")) {
                        titles.put(key.substring(0, key.length() - "_title".length()), (String) entry.getValue());
                    } else if (key.endsWith("_desc")) {
                        descs.put(key.substring(0, key.length() - "_desc".length()), (String) entry.getValue());
                    }
                } else if (entry.getValue() instanceof Long) {
                    String key = entry.getKey();
                    if (key.endsWith("_last")) {
                        lastMap.put(key.substring(0, key.length() - "_last".length()), (Long) entry.getValue());
                    }
                }
            }
        }
        List<ToolUsage> entries = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String type = entry.getKey();
            int count = entry.getValue();
            String title = titles.get(type);
            String desc = descs.get(type);
            // The containsKey check avoids unboxing a null Long into the primitive long.
            long lastUsed = lastMap.containsKey(type) ? lastMap.get(type) : 0;
            entries.add(new ToolUsage(type, count, title, desc, lastUsed));
        }
        // Sorts by descending count. Ties follow the HashMap iteration order, which is
        // unspecified.
        entries.sort((a, b) -> Integer.compare(b.count, a.count));
        return entries;
    }

    /**
     * Performs the same join as getUsageEntries, but a type is listed only when it has a "_last"
     * timestamp, newest first. A type with no stored counter gets count 0.
     */
    public static List<ToolUsage> getRecentEntries(Context context) {
        Map<String, Long> lastMap = new HashMap<>();
        Map<String, String> titles = new HashMap<>();
        Map<String, String> descs = new HashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        if (context != null) {
            SharedPreferences metaPrefs = context.getSharedPreferences(PREF_META, Context.MODE_PRIVATE);
            Map<String, ?> meta = metaPrefs.getAll();
            for (Map.Entry<String, ?> entry : meta.entrySet()) {
                if (entry.getValue() instanceof String) {
                    String key = entry.getKey();
                    if (key.endsWith("_title")) {
                        titles.put(key.substring(0, key.length() - "_title".length()), (String) entry.getValue());
                    } else if (key.endsWith("_desc")) {
                        descs.put(key.substring(0, key.length() - "_desc".length()), (String) entry.getValue());
                    }
                } else if (entry.getValue() instanceof Long) {
                    String key = entry.getKey();
                    if (key.endsWith("_last")) {
                        lastMap.put(key.substring(0, key.length() - "_last".length()), (Long) entry.getValue());
                    }
                }
            }
            SharedPreferences countPrefs = context.getSharedPreferences(PREF_COUNT, Context.MODE_PRIVATE);
            Map<String, ?> all = countPrefs.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                if (entry.getValue() instanceof Integer) {
                    counts.put(entry.getKey(), (Integer) entry.getValue());
                }
            }
        }
        List<ToolUsage> entries = new ArrayList<>();
        for (Map.Entry<String, Long> entry : lastMap.entrySet()) {
            String type = entry.getKey();
            long last = entry.getValue();
            String title = titles.get(type);
            String desc = descs.get(type);
            // Defaults to 0 instead of unboxing null when the counter file lacks this type.
            int count = counts.containsKey(type) ? counts.get(type) : 0;
            entries.add(new ToolUsage(type, count, title, desc, last));
        }
        // Sorts by descending timestamp, so the most recently used tool comes first.
        entries.sort((a, b) -> Long.compare(b.lastUsed, a.lastUsed));
        return entries;
    }

    /**
     * Immutable snapshot of one type's joined data; title and desc may be null.
     */
    public static class ToolUsage {
        public final String targetType;
        public final int count;
        public final String title;
        public final String desc;
        public final long lastUsed;

        public ToolUsage(String targetType, int count, String title, String desc, long lastUsed) {
            this.targetType = targetType;
            this.count = count;
            this.title = title;
            this.desc = desc;
            this.lastUsed = lastUsed;
        }
    }
}
