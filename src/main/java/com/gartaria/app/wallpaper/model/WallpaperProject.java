/*
 * Wraps a project description stored as a JSON object decoded from UTF-8 bytes. Getters read
 * fields with fallback defaults, and setters write straight into the same object, so toByteArray
 * and getRawJson reflect every change. Setters discard any JSONException.
 */
package com.gartaria.app.wallpaper.model;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperProject {
    private final JSONObject source;

    private WallpaperProject(JSONObject source) {
        this.source = source;
    }

    /**
     * Throws JSONException when the decoded text is not a JSON object.
     */
    public static WallpaperProject parse(byte[] data) throws JSONException {
        JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        return new WallpaperProject(json);
    }

    public String getTitle() {
        return source.optString("title", "");
    }

    public void setTitle(String title) {
        try { source.put("title", title); } catch (JSONException ignored) {}
    }

    public String getDescription() {
        return source.optString("description", "");
    }

    public void setDescription(String description) {
        try { source.put("description", description); } catch (JSONException ignored) {}
    }

    public String getPreviewPath() {
        // A project with no "preview" key reports "preview.gif".
        return source.optString("preview", "preview.gif");
    }

    public void setPreviewPath(String preview) {
        try { source.put("preview", preview); } catch (JSONException ignored) {}
    }

    /**
     * A missing or non-array "tags" gives an immutable empty list; otherwise a new mutable list is
     * returned with null and empty elements skipped. org.json's optString turns non-string
     * elements into text, so the number 5 becomes "5".
     */
    public List<String> getTags() {
        JSONArray array = source.optJSONArray("tags");
        if (array == null) return Collections.emptyList();
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String tag = array.isNull(i) ? null : array.optString(i, null);
            if (tag != null && !tag.isEmpty()) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Replaces the whole array, trimming each tag and dropping null or blank ones, e.g. [" a ",
     * "", null] is stored as ["a"]. A null list stores an empty array.
     */
    public void setTags(List<String> tags) {
        JSONArray array = new JSONArray();
        if (tags != null) {
            for (String tag : tags) {
                if (tag == null) continue;
                String trimmed = tag.trim();
                if (!trimmed.isEmpty()) {
                    array.put(trimmed);
                }
            }
        }
        try { source.put("tags", array); } catch (JSONException ignored) {}
    }

    /**
     * Pretty-prints with a two-space indent and falls back to compact output if that throws.
     */
    public byte[] toByteArray() {
        try {
            return source.toString(2).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return source.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns the live object, so edits made through it change this project.
     */
    public JSONObject getRawJson() {
        return source;
    }
}
