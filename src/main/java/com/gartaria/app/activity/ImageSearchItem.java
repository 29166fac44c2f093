/*
 * Holds one image search result and normalizes its fields in the constructor. An empty video URL
 * or title becomes null, and a blank display URL becomes null. getDisplayUrl returns the display
 * URL when one was given and otherwise falls back to the preview URL.
 */
package com.gartaria.app.activity;

import android.text.TextUtils;

public class ImageSearchItem {
    private final String previewUrl;
    private final String videoUrl;
    private final String title;
    private final String displayUrl;

    public ImageSearchItem(String previewUrl, String videoUrl) {
        this(previewUrl, videoUrl, null, null);
    }

    public ImageSearchItem(String previewUrl, String videoUrl, String title) {
        this(previewUrl, videoUrl, title, null);
    }

    public ImageSearchItem(String previewUrl, String videoUrl, String title, String displayUrl) {
        this.previewUrl = previewUrl;
        this.videoUrl = TextUtils.isEmpty(videoUrl) ? null : videoUrl;
        if (TextUtils.isEmpty(title)) {
            this.title = null;
        } else {
            this.title = title.trim();
        }
        // Surrounding spaces are trimmed, and a display URL of "   " is stored as null, so
        // getDisplayUrl returns previewUrl for it.
        this.displayUrl = displayUrl == null || TextUtils.isEmpty(displayUrl.trim()) ? null : displayUrl.trim();
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getDisplayUrl() {
        return displayUrl != null ? displayUrl : previewUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Because the constructor stores empty video URLs as null, this is true only when a non-empty
     * video URL was supplied.
     */
    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoUrl);
    }
}
