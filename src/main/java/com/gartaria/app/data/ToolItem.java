/*
 * Holds one launchable tool entry. It is built either from a server JSON map that may use
 * camelCase or snake_case keys, or locally through createInternal. The TARGET_ constants name the
 * targetType values. fromJson stores the server's target type as it comes and uses the browser
 * type when it is missing, while createInternal lowercases it. When an icon key is present,
 * fromJson normalizes it and resolves it to a local resource id through IconRegistry. Server items
 * are marked active from their flags, and local ones are always active and marked isFallback.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.util.IconRegistry;

import java.util.Locale;

public class ToolItem {
    /**
     * These strings are compared against targetType. fromJson does not check a server value
     * against this list or change its case.
     */
    public static final String TARGET_RANDOM_ANIME = "random_anime";
    public static final String TARGET_RANDOM_IMAGE_SIMPLE = "random_anime_simple";
    public static final String TARGET_LOVE_GENERATOR = "love_generator";
    public static final String TARGET_COMIC = "comic_browser";
    public static final String TARGET_SHORT_DRAMA = "short_drama_search";
    public static final String TARGET_SHORT_VIDEO = "short_video_parser";
    public static final String TARGET_IMAGE_SET = "image_set_parser";
    /**
     * TARGET_BROWSER, on the next line, is the default targetType when the server gives none or
     * createInternal gets an empty one.
     */
    public static final String TARGET_WEB = "web";
    public static final String TARGET_BROWSER = "browser";
    public static final String TARGET_DEEPLINK = "deeplink";
    public static final String TARGET_RESOURCE = "resource_requests";
    public static final String TARGET_MUSIC_SEARCH = "music_search";
    public static final String TARGET_MEDIA_SEARCH = "media_search";
    public static final String TARGET_APP_SHARE = "app_share";
    public static final String TARGET_APP_COLLECTION = "app_collection";
    public static final String TARGET_AVATAR_WALLPAPER = "avatar_wallpaper";
    public static final String TARGET_AVATAR_WALLPAPER_SEARCH = "avatar_wallpaper_search";
    public static final String TARGET_TANGSAN_NOVEL = "tangsan_novel";
    public static final String TARGET_XIANGSHU_NOVEL = "xiangshu_novel";
    public static final String TARGET_WALLPAPER = "wallpaper_engine";
    public static final String TARGET_WALLPAPER_COLLECTION = "wallpaper_collection";
    public static final String TARGET_WALLPAPER_CREATOR = "wallpaper_creator";
    public static final String TARGET_KUAIKAN_MANGA_SEARCH = "kuaikan_manhua_search";
    public static final String TARGET_MANHUA_DAO = "manhua_dao";
    public static final String TARGET_HIDDEN_IMAGE = "hidden_image";
    public static final String TARGET_SIGN_PIG = "sign_board_pig";
    public static final String TARGET_SIGN_TUANZI = "sign_board_tuanzi";
    public static final String TARGET_SIGN_CANDY_GIRL = "sign_board_candy_girl";
    public static final String TARGET_SIGN_SOFT_GIRL = "sign_board_soft_girl";
    public static final String TARGET_SIGN_BEAR = "sign_board_bear";
    public static final String TARGET_TF_LIPSTICK = "tf_lipstick";
    public static final String TARGET_LOVE_LETTER = "love_letter";
    public static final String TARGET_EMOJI_ADD = "emoji_add";
    public static final String TARGET_EMOJI_LIFT = "emoji_lift";
    public static final String TARGET_EMOJI_BAD_NEWS = "emoji_bad_news";
    public static final String TARGET_EMOJI_MAKE_FRIENDS = "emoji_make_friends";
    public static final String TARGET_EMOJI_POLICE = "emoji_police";
    public static final String TARGET_EMOJI_NEWBIE = "emoji_newbie";
    public static final String TARGET_ENTERTAINMENT_COLOR_BOTTLE = "entertainment_color_bottle";
    public static final String TARGET_ENTERTAINMENT_BOTTLE_LOVE = "entertainment_bottle_love";
    public static final String TARGET_HANDWRITE_MY_LOVE_ONLY = "handwrite_my_love_only";
    public static final String TARGET_HANDWRITE_HOPE = "handwrite_hope";
    public static final String TARGET_HANDWRITE_DONT_DOUBT = "handwrite_dont_doubt";
    public static final String TARGET_HANDWRITE_NEW_YEAR = "handwrite_new_year";
    public static final String TARGET_HANDWRITE_LOVE_YOURSELF = "handwrite_love_yourself";
    public static final String TARGET_HANDWRITE_MEET_YOU = "handwrite_meet_you";
    public static final String TARGET_HANDWRITE_STAY = "handwrite_stay";
    public static final String TARGET_HANDWRITE_TIME = "handwrite_time";
    public static final String TARGET_HANDWRITE_UNDEFEATED = "handwrite_undefeated";
    public static final String TARGET_HANDWRITE_PAPER = "handwrite_paper";
    public static final String TARGET_HANDWRITE_NO_DIRECTION = "handwrite_no_direction";
    public static final String TARGET_HANDWRITE_TOP_SCORER = "handwrite_top_scorer";
    public static final String TARGET_HANDWRITE_SUPER_HAPPY = "handwrite_super_happy";
    public static final String TARGET_MARRIAGE_CERTIFICATE = "marriage_certificate";
    public static final String TARGET_CP_SYSTEM = "cp_system";
    public static final String TARGET_CP_SIGN = "cp_sign";
    public static final String TARGET_CP_POST_OFFICE = "cp_post_office";
    public static final String TARGET_CP_HOURGLASS = "cp_hourglass";
    public static final String TARGET_CP_FANTASY_WEST = "cp_fantasy_west";
    public static final String TARGET_CP_FANTASY_EAST = "cp_fantasy_east";

    public int id;
    public int categoryId;
    public String title;
    public String description;
    public String iconUrl;
    public String iconKey;
    /**
     * Chosen from targetType, then target_type, then the browser default. It is never null after
     * fromJson with a non-null map.
     */
    public String targetType;
    /**
     * Read from targetValue or target_value. It is null when neither key holds a non-empty string.
     */
    public String targetValue;
    public int sortOrder;
    public boolean isActive;
    public boolean isFallback;
    /**
     * Zero means no local icon: either no iconKey was given or the item was built locally.
     */
    public int localIconResId;

    /**
     * A null map returns an item with every field at its default. targetType is then null rather
     * than the browser default, and isActive is false.
     */
    public static ToolItem fromJson(JsonMap map) {
        ToolItem item = new ToolItem();
        if (map == null) {
            return item;
        }
        item.id = map.getInt("id");
        item.categoryId = map.getInt("categoryId");
        // A categoryId of 0 counts as missing, so category_id is read instead. An item that really
        // belongs to category 0 takes category_id if that is non-zero.
        if (item.categoryId == 0) {
            item.categoryId = map.getInt("category_id");
        }
        item.title = map.getString("title");
        item.description = map.getString("description");
        item.iconUrl = firstNonEmpty(map.getString("iconUrl"), map.getString("icon_url"));
        item.iconKey = firstNonEmpty(map.getString("iconKey"), map.getString("icon_key"));
        item.targetType = firstNonEmpty(map.getString("targetType"), map.getString("target_type"));
        // An empty string or missing target type both become "browser".
        if (TextUtils.isEmpty(item.targetType)) {
            item.targetType = TARGET_BROWSER;
        }
        item.targetValue = firstNonEmpty(map.getString("targetValue"), map.getString("target_value"));
        item.sortOrder = map.getInt("sortOrder");
        // sortOrder follows the same zero-means-missing rule. For example,
        // {"sortOrder":0,"sort_order":3} gives 3.
        if (item.sortOrder == 0) {
            item.sortOrder = map.getInt("sort_order");
        }
        // The item is active when either flag is true, or when neither "isActive" nor
        // "is_active" is present.
        item.isActive = map.getBoolean("isActive") || map.getBoolean("is_active")
                || (!map.containsKey("isActive") && !map.containsKey("is_active"));
        item.isFallback = false;
        item.localIconResId = 0;
        // The key is normalized before lookup, and the normalized form is what is stored in
        // iconKey.
        if (!TextUtils.isEmpty(item.iconKey)) {
            item.iconKey = IconRegistry.normalizeKey(item.iconKey);
            item.localIconResId = IconRegistry.resolve(item.iconKey);
        }
        return item;
    }

    /**
     * Builds a local item that is always active and marked isFallback, with no id, category, icon
     * or sort order.
     */
    public static ToolItem createInternal(String title, String description, String targetType, String targetValue) {
        ToolItem item = new ToolItem();
        item.id = 0;
        item.categoryId = 0;
        item.title = title;
        item.description = description;
        // Locale.ROOT keeps the lowercasing independent of the device language. For example, "WEB"
        // becomes "web", which matches TARGET_WEB whatever locale is set.
        item.targetType = TextUtils.isEmpty(targetType) ? TARGET_BROWSER : targetType.toLowerCase(Locale.ROOT);
        item.targetValue = targetValue;
        item.sortOrder = 0;
        item.iconUrl = null;
        item.iconKey = null;
        item.isActive = true;
        item.isFallback = true;
        item.localIconResId = 0;
        return item;
    }

    /**
     * Returns the first argument that is non-empty, or null. An empty string is treated like a
     * missing key.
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
