/*
 * Keeps a persistent list of download events and matches them against files the user later
 * imports, asking the server for a reward for each match. recordEvent stores an event with its
 * expected files and an expiry time in an MMKV store capped at 50 entries. onFileImported queues
 * the imported file's name and size in memory and then runs processPendingEvents. That method
 * loads the unexpired events and hands them to processNext, which pairs each event with a queued
 * import, posts the pair to /browser/import and moves on only inside the response callback, so
 * requests run one after another. When the walk ends, resolved events are dropped from storage and
 * events recorded meanwhile are kept.
 */
package com.gartaria.app.browser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.DeviceIdUtil;
import com.tencent.mmkv.MMKV;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 持久化保存近期下载任务，待用户导入匹配的文件后领取奖励。
 */
public final class BrowserEventManager {

    private static final String TAG = "BrowserEventManager";
    private static final String KV_ID = "browser_events_store";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_EXPIRES_AT = "expiresAt";
    /**
     * Lifetime used when the caller gives no positive validity, and the age limit for stored
     * events that lack an expiresAt field.
     */
    private static final long DEFAULT_EVENT_TTL_MS = 10 * 60 * 1000;
    /**
     * Upper bound on any event lifetime: 6 h = 21,600,000 ms.
     */
    private static final long MAX_EVENT_TTL_MS = 6 * 60 * 60 * 1000;
    private static final int MAX_STORED_EVENTS = 50;
    /**
     * Imported size may be up to 20% below the expected size and up to 10% above it (next
     * constant); see isFileSizeWithinTolerance.
     */
    private static final double SIZE_TOLERANCE_NEGATIVE = 0.20d;
    private static final double SIZE_TOLERANCE_POSITIVE = 0.10d;
    /**
     * Imported files waiting to be matched, oldest first. They are held only in memory and shared
     * by every processing pass. A matched entry is taken out, and it is put back at the front if
     * its request fails.
     */
    private static final ArrayDeque<ImportedFileInfo> pendingImportedFiles = new ArrayDeque<>();

    private BrowserEventManager() {
    }

    /**
     * Both callers return early when this yields null, so a missing store means nothing is
     * recorded or processed.
     */
    private static MMKV kv() {
        return MMKV.mmkvWithID(KV_ID);
    }

    /**
     * Passes -1, so the event gets the default 10-minute lifetime.
     */
    public static void recordEvent(long eventId, String domain, JSONArray expectedFiles, int topicId, String source) {
        recordEvent(eventId, domain, expectedFiles, topicId, source, -1);
    }

    /**
     * Appends one event and rewrites the stored array. Expired or non-object entries are pruned on
     * the way, and at most 49 older entries are kept, so the new one makes 50.
     */
    public static void recordEvent(long eventId, String domain, JSONArray expectedFiles, int topicId, String source, int rewardValidityMinutes) {
        MMKV kv = kv();
        if (kv == null) return;
        // Events without expected files are never stored, because processNext would discard them
        // anyway.
        if (expectedFiles == null || expectedFiles.length() == 0) {
            return;
        }
        JSONArray events = loadArray(kv.getString(KEY_EVENTS, "[]"));
        JSONObject event = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            event.put("id", eventId);
            event.put("domain", domain);
            event.put("timestamp", now);
            // Example: rewardValidityMinutes 30 gives expiresAt = now + 1,800,000 ms.
            event.put(KEY_EXPIRES_AT, now + computeEventTtlMillis(rewardValidityMinutes));
            if (expectedFiles != null && expectedFiles.length() > 0) {
                event.put("expectedFiles", expectedFiles);
            }
            if (topicId > 0) {
                event.put("topicId", topicId);
            }
            if (!TextUtils.isEmpty(source)) {
                event.put("source", source);
            }
            JSONArray compactEvents = new JSONArray();
            // Keeps only the newest 49 older entries. With 60 stored, keep = 49 and start = 11, so
            // indices 11..59 are copied if unexpired, plus the new event, giving at most 50.
            int keep = Math.min(events.length(), MAX_STORED_EVENTS - 1);
            int start = Math.max(0, events.length() - keep);
            for (int i = start; i < events.length(); i++) {
                JSONObject item = events.optJSONObject(i);
                // isExpired already treats null as expired, so the order of these two checks does
                // not matter.
                if (isExpired(item, now) || item == null) continue;
                compactEvents.put(item);
            }
            compactEvents.put(event);
            kv.putString(KEY_EVENTS, compactEvents.toString());
        } catch (JSONException e) {
            Log.e(TAG, "recordEvent error", e);
        }
    }

    /**
     * Null or blank names become "" and are later refused by matchImportedFile, but they still
     * take a queue slot.
     */
    public static void onFileImported(Context context, String fileName, long fileSizeBytes) {
        String normalizedFileName = normalizeFileName(fileName);
        pendingImportedFiles.addLast(new ImportedFileInfo(normalizedFileName, fileSizeBytes));
        // Drops the oldest imports so the queue never holds more than 50 files.
        while (pendingImportedFiles.size() > MAX_STORED_EVENTS) {
            pendingImportedFiles.removeFirst();
        }
        // Runs with toasts on, because this path follows a user action.
        processPendingEvents(context, true);
    }

    /**
     * A positive minute count replaces the 10-minute default, and the result is clamped to between
     * 1 minute and 6 hours. Examples: -1 gives 600,000 ms, 1 gives 60,000 ms, and 500 gives
     * 30,000,000 ms, which is cut to 21,600,000.
     */
    private static long computeEventTtlMillis(int rewardValidityMinutes) {
        long ttl = DEFAULT_EVENT_TTL_MS;
        if (rewardValidityMinutes > 0) {
            long minutesInMs = (long) rewardValidityMinutes * 60 * 1000L;
            if (minutesInMs > 0) {
                ttl = minutesInMs;
            }
        }
        ttl = Math.max(ttl, 60 * 1000L);
        return Math.min(ttl, MAX_EVENT_TTL_MS);
    }

    /**
     * An event counts as expired once now reaches expiresAt. An older event without expiresAt
     * expires 10 minutes after its timestamp, and one with neither field never expires by age.
     */
    private static boolean isExpired(JSONObject event, long now) {
        if (event == null) return true;
        long expiresAt = event.optLong(KEY_EXPIRES_AT, 0);
        if (expiresAt > 0) {
            return now >= expiresAt;
        }
        long timestamp = event.optLong("timestamp", 0);
        return timestamp > 0 && (now - timestamp) > DEFAULT_EVENT_TTL_MS;
    }

    /**
     * Public entry point; showToast controls every PopTip shown during the pass. Storage is only
     * changed in the completion callback, or right away when nothing valid is left to process.
     */
    public static void processPendingEvents(Context context, boolean showToast) {
        MMKV kv = kv();
        if (kv == null) return;
        JSONArray jsonEvents = loadArray(kv.getString(KEY_EVENTS, "[]"));
        if (jsonEvents.length() == 0) {
            // An empty or unreadable array clears the key entirely instead of leaving "[]" behind.
            kv.removeValueForKey(KEY_EVENTS);
            return;
        }
        long now = System.currentTimeMillis();
        List<JSONObject> events = new ArrayList<>();
        for (int i = 0; i < jsonEvents.length(); i++) {
            JSONObject item = jsonEvents.optJSONObject(i);
            if (item == null || isExpired(item, now)) continue;
            events.add(item);
        }
        if (events.size() > MAX_STORED_EVENTS) {
            // Keeps the 50 newest events, because stored order is insertion order.
            events = new ArrayList<>(events.subList(events.size() - MAX_STORED_EVENTS, events.size()));
        }
        if (events.isEmpty()) {
            kv.removeValueForKey(KEY_EVENTS);
            return;
        }
        // Alias of the same list that processNext shrinks through its iterator. After the walk it
        // holds only the events that were left unresolved.
        List<JSONObject> managedEvents = events;
        // String copies taken before any removal. They are used to work out which events
        // processNext resolved.
        final List<String> snapshot = new ArrayList<>();
        for (JSONObject event : events) {
            snapshot.add(event.toString());
        }
        // processNext removes entries from this same list through its iterator. onComplete then
        // re-reads storage and drops the entries that were resolved or invalid, keeping events
        // stored in the meantime.
        processNext(context, events, events.iterator(), DeviceIdUtil.getDeviceId(context), showToast, new Runnable() {
            @Override
            public void run() {
                // Starts from every processed event and strikes out each survivor once, leaving
                // the resolved or invalid ones. List.remove removes one occurrence at a time, so
                // duplicate events are counted correctly.
                List<String> removed = new ArrayList<>(snapshot);
                for (JSONObject event : managedEvents) {
                    removed.remove(event.toString());
                }
                // Re-reads storage because recordEvent may have added events while requests were
                // in flight. Those events do not appear in removed and so are kept.
                JSONArray current = loadArray(kv.getString(KEY_EVENTS, "[]"));
                JSONArray remaining = new JSONArray();
                long now = System.currentTimeMillis();
                for (int i = 0; i < current.length(); i++) {
                    JSONObject event = current.optJSONObject(i);
                    // Each resolved string cancels a single stored copy. If an event was stored
                    // twice and resolved once, one copy survives.
                    if (event == null || isExpired(event, now) || removed.remove(event.toString())) continue;
                    remaining.put(event);
                }
                // Applies the 50-entry cap again after merging, keeping the newest.
                if (remaining.length() > MAX_STORED_EVENTS) {
                    JSONArray compacted = new JSONArray();
                    int start = Math.max(0, remaining.length() - MAX_STORED_EVENTS);
                    for (int i = start; i < remaining.length(); i++) {
                        compacted.put(remaining.opt(i));
                    }
                    remaining = compacted;
                }
                if (remaining.length() == 0) {
                    kv.removeValueForKey(KEY_EVENTS);
                } else {
                    kv.putString(KEY_EVENTS, remaining.toString());
                }
            }
        });
    }

    /**
     * Handles one event per call and then calls itself, either directly or from the HTTP callback.
     * onComplete runs once, at the end or at an early stop.
     */
    private static void processNext(final Context context,
                                    final List<JSONObject> events,
                                    final Iterator<JSONObject> it,
                                    final String deviceId,
                                    final boolean showToast,
                                    final Runnable onComplete) {
        if (!it.hasNext()) {
            if (onComplete != null) onComplete.run();
            return;
        }
        final JSONObject event = it.next();
        final long eventId = event.optLong("id", -1);
        // Events without a positive id cannot be sent and are removed.
        if (eventId <= 0) {
            it.remove();
            processNext(context, events, it, deviceId, showToast, onComplete);
            return;
        }
        final JSONArray expectedFilesArray = event.optJSONArray("expectedFiles");
        final List<ExpectedFile> expectedFiles = parseExpectedFiles(expectedFilesArray);
        final boolean fileMatchRequired = !expectedFiles.isEmpty();
        // The event listed expected files, but none had both a name and a positive size, so it can
        // never match and is removed.
        if (expectedFilesArray != null && expectedFilesArray.length() > 0 && expectedFiles.isEmpty()) {
            it.remove();
            processNext(context, events, it, deviceId, showToast, onComplete);
            return;
        }
        // Events with no expected files at all are also removed. Past this point a match is always
        // required.
        if (!fileMatchRequired) {
            it.remove();
            processNext(context, events, it, deviceId, showToast, onComplete);
            return;
        }
        ImportedFileInfo importedFile = null;
        if (fileMatchRequired) {
            // With no imports queued, the whole walk stops here. The current event and every later
            // one stay stored for the next import.
            if (pendingImportedFiles.isEmpty()) {
                if (onComplete != null) onComplete.run();
                return;
            }
            // Takes the first queued import, oldest first, that fits any expected file, and
            // removes it so no other event can claim it.
            Iterator<ImportedFileInfo> importedIterator = pendingImportedFiles.iterator();
            while (importedIterator.hasNext()) {
                ImportedFileInfo candidate = importedIterator.next();
                if (matchImportedFile(candidate, expectedFiles) != null) {
                    importedFile = candidate;
                    importedIterator.remove();
                    break;
                }
            }
            // No queued import fits this event. The event is kept and the walk moves on.
            if (importedFile == null) {
                if (showToast) {
                    PopTip.show("\u6587\u4ef6\u4fe1\u606f\u4e0d\u5339\u914d\uff0c\u65e0\u6cd5\u5956\u52b1");
                }
                processNext(context, events, it, deviceId, showToast, onComplete);
                return;
            }
        }
        // Final copy so the callback can put the import back after a network error.
        final ImportedFileInfo consumedImport = importedFile;
        // The login state decides the last ApiClient.post argument.
        BaseHttpRequest request = ApiClient.post(context, "/browser/import", AccountManager.isLoggedIn())
                .addParameter("eventId", String.valueOf(eventId))
                .addParameter("deviceId", deviceId);
        if (fileMatchRequired && importedFile != null) {
            if (!TextUtils.isEmpty(importedFile.fileName)) {
                request.addParameter("fileName", importedFile.fileName);
            }
            if (importedFile.sizeBytes > 0) {
                request.addParameter("fileSizeBytes", String.valueOf(importedFile.sizeBytes));
            }
        }
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest httpRequest, JsonMap rspJson, Exception error) {
                boolean remove = false;
                String msg = null;
                // Network failure: the import goes back to the front of the queue, the event stays
                // stored, and a retry message is shown.
                if (error != null) {
                    Log.e(TAG, "import error", error);
                    if (fileMatchRequired && consumedImport != null) {
                        pendingImportedFiles.addFirst(consumedImport);
                    }
                    if (showToast) msg = "\u5bfc\u5165\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                } else if (rspJson == null || rspJson.isEmpty()) {
                    // 响应为空时保留事件，留待下次处理
                } else if (rspJson.getBoolean("success")) {
                    remove = true;
                    JsonMap data = rspJson.getJsonMap("data");
                    if (data != null) {
                        boolean rewarded = data.getBoolean("rewarded");
                        if (rewarded) {
                            int rewardAmount = data.getInt("rewardAmount");
                            int balance = data.getInt("balance");
                            if (rewardAmount > 0 && showToast) {
                                msg = "\u5bfc\u5165\u6210\u529f\uff0c\u5956\u52b1 " + rewardAmount + " \u91d1\u5e01";
                            }
                            if (balance >= 0) {
                                UserProfile profile = AccountManager.getProfile();
                                if (profile != null) {
                                    // The server balance replaces the local coin count, and only a
                                    // positive reward is added to totalEarned.
                                    profile.coins = balance;
                                    profile.totalEarned = profile.totalEarned + Math.max(0, rewardAmount);
                                    AccountManager.updateProfile(profile);
                                }
                            }
                        } else {
                            String reason = data.getString("reason");
                            // too_fast keeps the event for a later import, but the matched import
                            // has already left the queue and is not put back.
                            if ("too_fast".equals(reason)) {
                                remove = false;
                                if (showToast) {
                                    int waitSeconds = data.getInt("waitSeconds");
                                    msg = waitSeconds > 0
                                            ? "\u8bf7\u7b49\u5f85\u4e0b\u8f7d\u5b8c\u6210\u540e\u518d\u5bfc\u5165\uff08\u7ea6 " + waitSeconds + " \u79d2\uff09"
                                            : "\u8bf7\u7b49\u5f85\u4e0b\u8f7d\u5b8c\u6210\u540e\u518d\u5bfc\u5165";
                                }
                            } else {
                                if (showToast) {
                                    if ("timeout".equals(reason)) {
                                        msg = "\u5bfc\u5165\u5df2\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u62c9\u8d77\u540e\u518d\u8bd5";
                                    } else if ("not_logged_in".equals(reason)) {
                                        msg = "\u8bf7\u5148\u767b\u5f55\u540e\u518d\u8bd5";
                                    } else if ("daily_limit_reached".equals(reason)) {
                                        msg = "\u5df2\u8fbe\u5230\u4eca\u65e5\u5956\u52b1\u4e0a\u9650";
                                    } else if ("already_rewarded".equals(reason)) {
                                        msg = "\u5956\u52b1\u5df2\u53d1\u653e\uff0c\u8bf7\u52ff\u91cd\u590d\u9886\u53d6";
                                    } else if ("file_mismatch".equals(reason)) {
                                        msg = "\u6587\u4ef6\u4fe1\u606f\u4e0d\u5339\u914d\uff0c\u65e0\u6cd5\u5956\u52b1";
                                    } else {
                                        msg = "\u672a\u83b7\u5f97\u5956\u52b1\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
                                    }
                                }
                                // Any other refusal reason resolves the event, so it is not sent
                                // again.
                                remove = true;
                            }
                        }
                    }
                } else {
                    // success false also resolves the event.
                    remove = true;
                }
                if (msg != null && showToast) PopTip.show(msg);
                // Removes the event through the iterator, which takes it out of the list that
                // onComplete uses to find survivors.
                if (remove) it.remove();
                processNext(context, events, it, deviceId, showToast, onComplete);
            }
        });
    }

    /**
     * A null or malformed stored value reads as an empty array, so corrupt data acts like no
     * events.
     */
    private static JSONArray loadArray(String raw) {
        try {
            return raw == null ? new JSONArray() : new JSONArray(raw);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static String normalizeFileName(String fileName) {
        return TextUtils.isEmpty(fileName) ? "" : fileName.trim();
    }

    /**
     * Keeps only entries that have a non-blank trimmed fileName and a positive sizeBytes.
     */
    private static List<ExpectedFile> parseExpectedFiles(JSONArray expectedFilesArray) {
        List<ExpectedFile> expectedFiles = new ArrayList<>();
        if (expectedFilesArray == null) {
            return expectedFiles;
        }
        for (int i = 0; i < expectedFilesArray.length(); i++) {
            JSONObject item = expectedFilesArray.optJSONObject(i);
            if (item == null) continue;
            String fileName = normalizeFileName(item.optString("fileName"));
            long sizeBytes = item.optLong("sizeBytes", -1);
            if (TextUtils.isEmpty(fileName) || sizeBytes <= 0) continue;
            expectedFiles.add(new ExpectedFile(fileName, sizeBytes));
        }
        return expectedFiles;
    }

    /**
     * Returns the first expected file whose name and size both fit, or null. An import with an
     * empty name or a size of zero or less never matches.
     */
    private static ExpectedFile matchImportedFile(ImportedFileInfo importedFile, List<ExpectedFile> expectedFiles) {
        if (importedFile == null || TextUtils.isEmpty(importedFile.fileName) || importedFile.sizeBytes <= 0) {
            return null;
        }
        for (ExpectedFile expectedFile : expectedFiles) {
            if (!isFileNameMatched(expectedFile.fileName, importedFile.fileName)) continue;
            if (!isFileSizeWithinTolerance(expectedFile.sizeBytes, importedFile.sizeBytes)) continue;
            return expectedFile;
        }
        return null;
    }

    private static boolean isFileNameMatched(String expectedFileName, String importedFileName) {
        // The comparison ignores case. Both names are trimmed first, since expected names are
        // trimmed in parseExpectedFiles.
        return expectedFileName.equalsIgnoreCase(importedFileName.trim());
    }

    /**
     * Accepts sizes from 0.8 to 1.1 times the expected size, both ends included. For an expected
     * 1,000,000 bytes, anything from 800,000 to 1,100,000 matches.
     */
    private static boolean isFileSizeWithinTolerance(long expectedSizeBytes, long importedSizeBytes) {
        if (expectedSizeBytes <= 0 || importedSizeBytes <= 0) {
            return false;
        }
        double expected = expectedSizeBytes;
        double imported = importedSizeBytes;
        return imported >= (1.0d - SIZE_TOLERANCE_NEGATIVE) * expected
                && imported <= expected * (1.0d + SIZE_TOLERANCE_POSITIVE);
    }

    private static final class ExpectedFile {

        final String fileName;
        final long sizeBytes;

        ExpectedFile(String fileName, long sizeBytes) {
            this.fileName = fileName;
            this.sizeBytes = sizeBytes;
        }
    }

    private static final class ImportedFileInfo {

        final String fileName;
        final long sizeBytes;

        ImportedFileInfo(String fileName, long sizeBytes) {
            // A null name is stored as "", so matchImportedFile can safely read it.
            this.fileName = fileName == null ? "" : fileName;
            this.sizeBytes = sizeBytes;
        }
    }
}
