/*
 * Caches remotely supplied settings in a dedicated MMKV store: an announcement, a coin
 * instruction, share text and link, and app update info. Writers turn nulls into empty strings,
 * readers fall back to empty strings, and the two config getters return null when nothing
 * meaningful is stored. An announcement is shown once per version by comparing a stored last-seen
 * version with the current one. An update prompt can be skipped per version, and that skip is
 * cleared when a new version or a forced update is saved.
 */
package com.gartaria.app.util;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

/**
 * 远程配置缓存工具，基于 MMKV 持久化公告和说明。
 */
public final class RemoteConfigStore {

    /**
     * Every key below lives in this one named MMKV instance, kept apart from the default store.
     */
    private static final String KV_ID = "remote_config";

    private static final String KEY_ANNOUNCEMENT_ENABLED = "announcement_enabled";
    private static final String KEY_ANNOUNCEMENT_VERSION = "announcement_version";
    private static final String KEY_ANNOUNCEMENT_TITLE = "announcement_title";
    private static final String KEY_ANNOUNCEMENT_CONTENT = "announcement_content";
    private static final String KEY_ANNOUNCEMENT_LAST_SEEN = "announcement_last_seen";
    private static final String KEY_COIN_INSTRUCTION = "coin_instruction";

    private static final String KEY_SHARE_COPY = "app_share_copy";
    private static final String KEY_SHARE_LINK = "app_share_link";

    private static final String KEY_UPDATE_LATEST_VERSION = "update_latest_version";
    private static final String KEY_UPDATE_DOWNLOAD_URL = "update_download_url";
    private static final String KEY_UPDATE_FORCE = "update_force";
    private static final String KEY_UPDATE_SKIPPED_VERSION = "update_skipped_version";

    private RemoteConfigStore() {
    }

    /**
     * Looks the instance up by ID on each call; MMKV must already be initialised.
     */
    private static MMKV kv() {
        return MMKV.mmkvWithID(KV_ID);
    }

    public static void saveAnnouncement(String version, boolean enabled, String title, String content) {
        MMKV mmkv = kv();
        // The stored version is never empty, because a blank version is replaced by a hash of the
        // title and content.
        mmkv.encode(KEY_ANNOUNCEMENT_VERSION, resolveVersion(version, title, content));
        mmkv.encode(KEY_ANNOUNCEMENT_ENABLED, enabled);
        mmkv.encode(KEY_ANNOUNCEMENT_TITLE, safeString(title));
        mmkv.encode(KEY_ANNOUNCEMENT_CONTENT, safeString(content));
    }

    public static AnnouncementConfig getAnnouncement() {
        MMKV mmkv = kv();
        String content = mmkv.decodeString(KEY_ANNOUNCEMENT_CONTENT, "");
        String title = mmkv.decodeString(KEY_ANNOUNCEMENT_TITLE, "");
        String version = mmkv.decodeString(KEY_ANNOUNCEMENT_VERSION, "");
        boolean enabled = mmkv.decodeBool(KEY_ANNOUNCEMENT_ENABLED, false);
        // Null only when title, content and version are all empty; the enabled flag alone does not
        // make a config.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && TextUtils.isEmpty(version)) {
            return null;
        }
        return new AnnouncementConfig(enabled, title, content, version);
    }

    public static boolean shouldShowAnnouncement(AnnouncementConfig config) {
        // A disabled announcement or one with empty content is never shown.
        if (config == null || !config.enabled || TextUtils.isEmpty(config.content)) {
            return false;
        }
        MMKV mmkv = kv();
        String lastSeen = mmkv.decodeString(KEY_ANNOUNCEMENT_LAST_SEEN, "");
        // Resolved the same way as when saving, so an announcement without an explicit version
        // counts as new whenever its title or content changes.
        String currentVersion = resolveVersion(config.version, config.title, config.content);
        // True while the last-seen marker differs, e.g. last seen "3" with current "4"; after
        // markAnnouncementSeen for the same config it turns false.
        return !TextUtils.equals(lastSeen, currentVersion);
    }

    public static void markAnnouncementSeen(AnnouncementConfig config) {
        if (config == null) {
            return;
        }
        // Stores the same resolved version that shouldShowAnnouncement compares against.
        kv().encode(KEY_ANNOUNCEMENT_LAST_SEEN, resolveVersion(config.version, config.title, config.content));
    }

    public static void saveCoinInstruction(String instruction) {
        kv().encode(KEY_COIN_INSTRUCTION, safeString(instruction));
    }

    public static String getCoinInstruction() {
        return kv().decodeString(KEY_COIN_INSTRUCTION, "");
    }

    public static void saveAppShareInfo(String copy, String link) {
        MMKV mmkv = kv();
        mmkv.encode(KEY_SHARE_COPY, safeString(copy));
        mmkv.encode(KEY_SHARE_LINK, safeString(link));
    }

    public static String getAppShareCopy() {
        return kv().decodeString(KEY_SHARE_COPY, "");
    }

    public static String getAppShareLink() {
        return kv().decodeString(KEY_SHARE_LINK, "");
    }

    public static void saveAppUpdate(String version, String downloadUrl, boolean forceUpdate) {
        MMKV mmkv = kv();
        String newVersion = safeString(version).trim();
        String newUrl = safeString(downloadUrl).trim();
        // The previous version is read before being overwritten so that a version change can be
        // detected.
        String oldVersion = mmkv.decodeString(KEY_UPDATE_LATEST_VERSION, "");
        mmkv.encode(KEY_UPDATE_LATEST_VERSION, newVersion);
        mmkv.encode(KEY_UPDATE_DOWNLOAD_URL, newUrl);
        mmkv.encode(KEY_UPDATE_FORCE, forceUpdate);
        // A new version or a forced update clears any earlier skip so the prompt can appear again;
        // saving the same version without force keeps the skip.
        if (!TextUtils.equals(oldVersion, newVersion) || forceUpdate) {
            mmkv.remove(KEY_UPDATE_SKIPPED_VERSION);
        }
    }

    public static UpdateConfig getAppUpdate() {
        MMKV mmkv = kv();
        String version = mmkv.decodeString(KEY_UPDATE_LATEST_VERSION, "");
        String downloadUrl = mmkv.decodeString(KEY_UPDATE_DOWNLOAD_URL, "");
        boolean force = mmkv.decodeBool(KEY_UPDATE_FORCE, false);
        // Null when both the version and the URL are empty; the force flag alone does not count.
        if (TextUtils.isEmpty(version) && TextUtils.isEmpty(downloadUrl)) {
            return null;
        }
        return new UpdateConfig(force, version, downloadUrl);
    }

    public static void markUpdateSkipped(String version) {
        kv().encode(KEY_UPDATE_SKIPPED_VERSION, safeString(version).trim());
    }

    public static boolean isUpdateSkipped(String version) {
        // An empty version is never treated as skipped.
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        MMKV mmkv = kv();
        return TextUtils.equals(mmkv.decodeString(KEY_UPDATE_SKIPPED_VERSION, ""), version);
    }

    private static String resolveVersion(String version, String title, String content) {
        if (!TextUtils.isEmpty(version)) {
            return version;
        }
        String base = safeString(title) + "|" + safeString(content);
        // Hash fallback: title "A" and content "B" hash the string "A|B", and null parts become
        // empty, so a null title with content "x" hashes "|x".
        return Integer.toHexString(base.hashCode());
    }

    private static String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Snapshot returned by getAnnouncement; if its version is empty, the version is derived again
     * from the title and content when compared or marked seen.
     */
    public static final class AnnouncementConfig {
        public final boolean enabled;
        public final String title;
        public final String content;
        public final String version;

        AnnouncementConfig(boolean enabled, String title, String content, String version) {
            this.enabled = enabled;
            this.title = title;
            this.content = content;
            this.version = version;
        }
    }

    public static final class UpdateConfig {
        public final boolean forceUpdate;
        public final String latestVersion;
        public final String downloadUrl;

        UpdateConfig(boolean forceUpdate, String latestVersion, String downloadUrl) {
            this.forceUpdate = forceUpdate;
            this.latestVersion = latestVersion;
            this.downloadUrl = downloadUrl;
        }
    }
}
