/*
 * Model of a resource post built from a server JSON map with the JsonMap helpers, plus display
 * helpers for its review status. fromJson fills a new instance field by field and accepts both
 * camelCase and snake_case spellings for most fields, then fills author details still missing from
 * a nested "user" object. firstNonEmpty supplies the fallback order for string fields, and
 * getStatusLabel and isApproved interpret the status string.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ResourcePost {

    public static final int MAX_IMAGES = 6;

    public int id;
    public int userId;
    public String username;
    public String displayName;
    public String avatarUrl;
    public boolean userIsAdmin;
    public String title;
    public String content;
    public int costCoins;
    /**
     * Final so fromJson can add to it; getImages hands out a read-only view of this same list.
     */
    public final List<String> images = new ArrayList<>();
    public String status;
    public boolean isTop;
    /**
     * Boxed so a post with no reviewer key keeps null, distinct from a reviewer id of 0.
     */
    public Integer reviewerId;
    public String reviewedAt;
    public String createdAt;
    public String updatedAt;
    public boolean canManage;
    public boolean canDelete;
    public boolean canEdit;
    public boolean isOwner;

    /**
     * A null map yields a post with default values instead of null.
     */
    public static ResourcePost fromJson(JsonMap map) {
        ResourcePost post = new ResourcePost();
        if (map == null) {
            return post;
        }
        post.id = map.getInt("id");
        post.userId = map.getInt("userId");
        // A userId of 0 counts as not set, so the snake_case key is tried next, and later the
        // nested user id.
        if (post.userId == 0) {
            post.userId = map.getInt("user_id");
        }
        post.username = firstNonEmpty(
                map.getString("username"),
                map.getString("userName")
        );
        post.displayName = firstNonEmpty(
                map.getString("displayName"),
                map.getString("display_name")
        );
        post.avatarUrl = firstNonEmpty(
                map.getString("avatarUrl"),
                map.getString("avatar_url")
        );
        // The flag is true if either spelling is true.
        post.userIsAdmin = map.getBoolean("userIsAdmin") || map.getBoolean("user_is_admin");
        JsonMap user = map.getJsonMap("user");
        if (user != null) {
            if (post.userId == 0) {
                post.userId = user.getInt("id");
            }
            // The top-level value comes first, so the nested user object only fills gaps;
            // displayName also falls back to "nickname" as a last choice.
            post.username = firstNonEmpty(post.username, user.getString("username"), user.getString("userName"));
            post.displayName = firstNonEmpty(post.displayName, user.getString("displayName"), user.getString("display_name"), user.getString("nickname"));
            post.avatarUrl = firstNonEmpty(post.avatarUrl, user.getString("avatarUrl"), user.getString("avatar_url"));
            // The nested object can only raise the admin flag, never clear one set at the top
            // level.
            if (!post.userIsAdmin) {
                post.userIsAdmin = user.getBoolean("isAdmin") || user.getBoolean("is_admin");
            }
        }
        post.title = map.getString("title");
        post.content = map.getString("content");
        post.costCoins = map.getInt("costCoins");
        // As with userId, a cost of 0 counts as not set and triggers the snake_case fallback.
        if (post.costCoins == 0) {
            post.costCoins = map.getInt("cost_coins");
        }
        JsonList imageList = map.getList("images");
        // Images arrive either as a list or as a comma-separated string; e.g. "a.jpg, ,b.jpg"
        // gives ["a.jpg", "b.jpg"] because each piece is trimmed and empty pieces are dropped.
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                String url = imageList.getString(i);
                if (!TextUtils.isEmpty(url)) {
                    post.images.add(url);
                }
            }
        } else {
            String imageString = map.getString("images");
            if (!TextUtils.isEmpty(imageString)) {
                String[] arr = imageString.split(",");
                for (String s : arr) {
                    String url = s.trim();
                    if (!TextUtils.isEmpty(url)) {
                        post.images.add(url);
                    }
                }
            }
        }
        post.status = map.getString("status");
        post.isTop = map.getBoolean("isTop") || map.getBoolean("is_top");
        // Key presence, not value, picks the source here, with camelCase checked first; if neither
        // key is present reviewerId stays null.
        if (map.containsKey("reviewerId")) {
            post.reviewerId = map.getInt("reviewerId");
        } else if (map.containsKey("reviewer_id")) {
            post.reviewerId = map.getInt("reviewer_id");
        }
        post.reviewedAt = firstNonEmpty(
                map.getString("reviewedAt"),
                map.getString("reviewed_at")
        );
        post.createdAt = firstNonEmpty(
                map.getString("createdAt"),
                map.getString("created_at")
        );
        post.updatedAt = firstNonEmpty(
                map.getString("updatedAt"),
                map.getString("updated_at")
        );
        // These permission flags are read only from their camelCase keys.
        post.canManage = map.getBoolean("canManage");
        post.canDelete = map.getBoolean("canDelete");
        post.canEdit = map.getBoolean("canEdit");
        post.isOwner = map.getBoolean("isOwner");
        return post;
    }

    public List<String> getImages() {
        return Collections.unmodifiableList(images);
    }

    /**
     * Matching is exact and case-sensitive; an empty or unknown status gets the same label as
     * "pending".
     */
    public String getStatusLabel() {
        if (TextUtils.isEmpty(status)) {
            return "待审核";
        }
        switch (status) {
            case "pending":
                return "待审核";
            case "approved":
                return "已通过";
            case "rejected":
                return "已驳回";
            case "resolved":
                return "已处理";
            case "in_progress":
                return "处理中";
            default:
                return "待审核";
        }
    }

    /**
     * Unlike getStatusLabel this compares ignoring case, so "APPROVED" counts as approved here
     * while its label falls to the default.
     */
    public boolean isApproved() {
        return "approved".equalsIgnoreCase(status)
                || "resolved".equalsIgnoreCase(status)
                || "in_progress".equalsIgnoreCase(status);
    }

    /**
     * Returns the first argument that is neither null nor empty, or null when there is none or the
     * array itself is null.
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
}
