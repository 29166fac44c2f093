package com.gartaria.app.util;

import android.text.TextUtils;

import com.gartaria.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides access to icon resources that can be referenced by name.
 */
public final class IconRegistry {

    private static final Map<String, IconEntry> ICONS;

    static {
        // LinkedHashMap keeps registration order, so availableIcons() lists icons in the order
        // registered here.
        Map<String, IconEntry> map = new LinkedHashMap<>();
        register(map, "info", R.drawable.ic_icon_info);
        register(map, "help", R.drawable.ic_icon_help);
        register(map, "toolbox", R.drawable.ic_icon_toolbox);
        register(map, "browser", R.drawable.ic_icon_browser);
        register(map, "collection", R.drawable.ic_icon_collection);
        register(map, "wallpaper", R.drawable.ic_icon_wallpaper);
        register(map, "wallpaper_edit", R.drawable.ic_icon_wallpaper_edit);
        register(map, "download", R.drawable.ic_icon_download);
        register(map, "video", R.drawable.ic_icon_video);
        register(map, "music", R.drawable.ic_icon_music);
        register(map, "security", R.drawable.ic_icon_security);
        register(map, "search", R.drawable.ic_icon_search);
        register(map, "star", R.drawable.ic_icon_star);
        ICONS = Collections.unmodifiableMap(map);
    }

    private IconRegistry() {
    }

    private static void register(Map<String, IconEntry> map, String key, int drawableRes) {
        String normalized = normalizeKey(key);
        // Keys are stored normalized so lookups via normalizeKey match case- and
        // whitespace-insensitively; a duplicate key replaces the earlier entry.
        map.put(normalized, new IconEntry(normalized, drawableRes));
    }

    /**
     * Resolves an icon name to the drawable resource identifier.
     *
     * @param icon case-insensitive icon name (for example "info")
     * @return the drawable resource id or {@code 0} if the icon is not known
     */
    public static int resolve(String icon) {
        // Null or empty names give 0, which is never a valid resource id.
        if (TextUtils.isEmpty(icon)) {
            return 0;
        }
        IconEntry entry = ICONS.get(normalizeKey(icon));
        return entry != null ? entry.drawableRes : 0;
    }

    /**
     * @return the available icons that can be referenced by name.
     */
    public static List<IconEntry> availableIcons() {
        // Returns a copy, so callers can change the list without touching the registry.
        return new ArrayList<>(ICONS.values());
    }

    /**
     * Normalizes the provided key to make comparisons case insensitive.
     */
    public static String normalizeKey(String key) {
        // Locale.ROOT keeps lowercasing the same on every device locale. A null key throws
        // NullPointerException.
        return key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Immutable entry describing a single icon mapping.
     */
    public static final class IconEntry {
        public final String key;
        public final int drawableRes;

        private IconEntry(String key, int drawableRes) {
            this.key = key;
            this.drawableRes = drawableRes;
        }
    }
}
