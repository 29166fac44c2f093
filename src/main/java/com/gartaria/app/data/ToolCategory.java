/*
 * Builds tool categories in two ways: from a server JSON map, which may use camelCase or
 * snake_case keys, or as local fallback categories through createInternal. fromJson resolves a
 * local icon resource from the icon key when one is present, and keeps only those tools that
 * ToolItem.fromJson marks active. The tool list is filled by fromJson or addTool and is handed out
 * only as a read-only view.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.util.IconRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolCategory {
    public int id;
    public String name;
    public String description;
    public String iconUrl;
    public String iconKey;
    public int sortOrder;
    public boolean isActive;
    public boolean isFallback;
    public int localIconResId;

    private final List<ToolItem> tools = new ArrayList<>();

    /**
     * A null map returns a category with field defaults, which include isActive false.
     */
    public static ToolCategory fromJson(JsonMap map) {
        ToolCategory category = new ToolCategory();
        if (map == null) {
            return category;
        }
        category.id = map.getInt("id");
        category.name = map.getString("name");
        category.description = map.getString("description");
        category.iconUrl = firstNonEmpty(map.getString("iconUrl"), map.getString("icon_url"));
        category.iconKey = firstNonEmpty(map.getString("iconKey"), map.getString("icon_key"));
        category.sortOrder = map.getInt("sortOrder");
        // Zero counts as missing, so the snake_case value is used. For example,
        // {"sortOrder":0,"sort_order":5} gives 5.
        if (category.sortOrder == 0) {
            category.sortOrder = map.getInt("sort_order");
        }
        // Active when either key is true, or when both "isActive" and "is_active" are absent. For
        // example, {"isActive":false,"is_active":true} counts as active.
        category.isActive = map.getBoolean("isActive") || map.getBoolean("is_active")
                || (!map.containsKey("isActive") && !map.containsKey("is_active"));
        category.isFallback = false;
        category.localIconResId = 0;
        if (!TextUtils.isEmpty(category.iconKey)) {
            category.iconKey = IconRegistry.normalizeKey(category.iconKey);
            category.localIconResId = IconRegistry.resolve(category.iconKey);
        }

        JsonList toolsJson = map.getList("tools");
        // Tools whose flags are both false are dropped here. ToolItem.fromJson with a null map
        // also gives an inactive item, so null elements are dropped too.
        if (toolsJson != null) {
            for (int i = 0; i < toolsJson.size(); i++) {
                JsonMap toolJson = toolsJson.getJsonMap(i);
                ToolItem item = ToolItem.fromJson(toolJson);
                if (item != null && item.isActive) {
                    category.tools.add(item);
                }
            }
        }
        return category;
    }

    /**
     * Creates a local category that is always active, marked isFallback, and has no id, icon or
     * sort order.
     */
    public static ToolCategory createInternal(String name, String description) {
        ToolCategory category = new ToolCategory();
        category.id = 0;
        category.name = name;
        category.description = description;
        category.iconUrl = null;
        category.iconKey = null;
        category.sortOrder = 0;
        category.isActive = true;
        category.isFallback = true;
        category.localIconResId = 0;
        return category;
    }

    /**
     * Adds non-null items as given, without checking isActive, unlike the filtering in fromJson.
     */
    public void addTool(ToolItem item) {
        if (item != null) {
            tools.add(item);
        }
    }

    /**
     * The unmodifiable view still reflects later addTool calls, because it wraps the live list.
     */
    public List<ToolItem> getTools() {
        if (tools.isEmpty()) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(tools);
    }

    /**
     * Empty strings count as absent, so "" under the camelCase key falls through to the snake_case
     * key.
     */
    private static String firstNonEmpty(String primary, String secondary) {
        if (!TextUtils.isEmpty(primary)) {
            return primary;
        }
        if (!TextUtils.isEmpty(secondary)) {
            return secondary;
        }
        return null;
    }
}
