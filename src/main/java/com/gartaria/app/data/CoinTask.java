/*
 * Parses a task definition from JSON, accepting camelCase keys with snake_case fallbacks, and
 * carries the user's in-progress form input alongside it. canSubmit is derived from the canSubmit,
 * isActive and remaining-attempt fields. applySubmissionResult later overwrites the count,
 * remaining attempts and eligibility after a submission.
 */
package com.gartaria.app.data;

import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a coin exchange task loaded from the backend.
 */
public class CoinTask {

    public int id;
    public String title;
    public String description;
    public String notes;
    public int rewardCoins;
    public int maxAttemptsPerUser;
    public int completedCount;
    /**
     * Boxed so that null means the server sent no remaining-attempts value, which differs from 0
     * attempts left.
     */
    public Integer remainingAttempts;
    public boolean canSubmit;
    public String lastCompletedAt;
    public List<String> videoUrls = new ArrayList<>();
    public List<String> imageUrls = new ArrayList<>();

    // ----- Client session state -----
    public String passwordInput = "";
    public String remarkInput = "";

    public static CoinTask fromJson(JsonMap json) {
        CoinTask task = new CoinTask();
        if (json == null || json.isEmpty()) {
            return task;
        }
        task.id = json.getInt("id");
        task.title = json.getString("title");
        task.description = json.getString("description");
        task.notes = json.getString("notes");
        task.rewardCoins = json.getInt("rewardCoins");
        // The fallback key is read only when the first value is 0, so a genuine 0 also triggers
        // the second lookup. The same holds for the next two fields, and completedCount falls back
        // to "submission_count".
        if (task.rewardCoins == 0) {
            task.rewardCoins = json.getInt("reward_coins");
        }
        task.maxAttemptsPerUser = json.getInt("maxAttemptsPerUser");
        if (task.maxAttemptsPerUser == 0) {
            task.maxAttemptsPerUser = json.getInt("max_attempts_per_user");
        }
        task.completedCount = json.getInt("completedCount");
        if (task.completedCount == 0) {
            task.completedCount = json.getInt("submission_count");
        }
        // Key presence decides here rather than a zero check, so an explicit 0 stays 0 and an
        // absent key leaves null.
        if (json.containsKey("remainingAttempts")) {
            task.remainingAttempts = json.getInt("remainingAttempts");
        } else if (json.containsKey("remaining_attempts")) {
            task.remainingAttempts = json.getInt("remaining_attempts");
        } else {
            task.remainingAttempts = null;
        }
        // Only applies when canSubmit is false and isActive is present. An active task with a
        // known remaining count is submittable only above 0 (0 left gives false, 2 left gives
        // true); an active task with an unknown count is submittable; an inactive task is not.
        task.canSubmit = json.getBoolean("canSubmit");
        if (!task.canSubmit && json.containsKey("isActive")) {
            boolean active = json.getBoolean("isActive");
            if (active && task.remainingAttempts != null) {
                task.canSubmit = task.remainingAttempts > 0;
            } else {
                task.canSubmit = active;
            }
        }
        task.lastCompletedAt = firstNonEmpty(json, "lastCompletedAt", "last_completed_at");

        // The camelCase list wins when present. Blank URLs are skipped and the rest are trimmed;
        // image URLs below follow the same rule.
        JsonList videos = json.getList("videoUrls");
        if (videos == null) {
            videos = json.getList("video_urls");
        }
        if (videos != null) {
            for (int index = 0; index < videos.size(); index++) {
                String url = videos.getString(index);
                if (!TextUtils.isEmpty(url)) {
                    task.videoUrls.add(url.trim());
                }
            }
        }

        JsonList images = json.getList("imageUrls");
        if (images == null) {
            images = json.getList("image_urls");
        }
        if (images != null) {
            for (int index = 0; index < images.size(); index++) {
                String url = images.getString(index);
                if (!TextUtils.isEmpty(url)) {
                    task.imageUrls.add(url.trim());
                }
            }
        }
        return task;
    }

    /**
     * Negative counts are clamped to 0, and remaining may be null to mark the count as unknown.
     */
    public void applySubmissionResult(int newCompletedCount,
                                      Integer remaining,
                                      boolean canSubmit) {
        this.completedCount = Math.max(0, newCompletedCount);
        this.remainingAttempts = remaining;
        this.canSubmit = canSubmit;
    }

    private static String firstNonEmpty(JsonMap map, String... keys) {
        if (map == null || keys == null) {
            return null;
        }
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String value = map.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
