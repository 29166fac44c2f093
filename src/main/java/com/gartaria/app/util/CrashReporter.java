/*
 * Records uncaught exceptions as JSON files in app-private storage and uploads them on a later
 * call. install wraps the previous default handler: on a crash persistCrash builds a readable log
 * plus device, app and user fields, trims the pending directory and writes a new file, then
 * control passes to the old handler or the process is killed. tryUploadPending starts a thread
 * that reads files oldest first, posts each to the crash report endpoint and deletes it on
 * success. The pending directory and the file name prefix and suffix link the two paths.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.RestClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final String PENDING_DIR = "pending_crash_reports";
    private static final String FILE_PREFIX = "crash_";
    private static final String FILE_SUFFIX = ".json";

    /**
     * Longer logs are cut to this many characters and marked as truncated.
     */
    private static final int MAX_LOG_CHARS = 200_000;
    /**
     * Applied before each write, so the directory holds at most one more than this after a crash.
     */
    private static final int MAX_PENDING_FILES = 10;
    /**
     * Upper bound on successful uploads per tryUploadPending run; remaining files wait for the
     * next call.
     */
    private static final int MAX_UPLOAD_PER_LAUNCH = 5;

    /**
     * installed stops the handler from being wrapped twice; delegateHandler is the handler that
     * was default before install.
     */
    private static volatile boolean installed = false;
    private static volatile Thread.UncaughtExceptionHandler delegateHandler;

    private CrashReporter() {
    }

    public static void install(Context context) {
        // Double-checked: the unlocked read skips the lock once installed, and the recheck inside
        // the lock stops two racing callers from both installing.
        if (installed) {
            return;
        }
        synchronized (CrashReporter.class) {
            if (installed) {
                return;
            }

            // A null context still installs the handler, but crashes are then not persisted.
            Context appContext = context == null ? null : context.getApplicationContext();
            delegateHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                try {
                    if (appContext != null) {
                        persistCrash(appContext, thread, throwable);
                    }
                } catch (Throwable t) {
                    // Persisting must not throw out of the handler, so any failure is only logged.
                    Log.e(TAG, "persist crash failed", t);
                }

                // 交给原先的处理器，避免回调到自己形成递归
                Thread.UncaughtExceptionHandler delegate = delegateHandler;
                // If the delegate returns normally the handler is done; if it throws, or there is
                // none, the process is killed below.
                if (delegate != null && delegate != Thread.getDefaultUncaughtExceptionHandler()) {
                    try {
                        delegate.uncaughtException(thread, throwable);
                        return;
                    } catch (Throwable ignored) {
                    }
                }

                try {
                    // killProcess is tried first; System.exit(10) runs only if the process is
                    // still alive.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable ignored) {
                }
                try {
                    System.exit(10);
                } catch (Throwable ignored) {
                }
            });

            installed = true;
        }
    }

    public static void tryUploadPending(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // The scan and upload run on a named thread, off the caller's thread.
        new Thread(() -> uploadPendingBlocking(appContext), "CrashReporter-Upload").start();
    }

    private static void uploadPendingBlocking(Context context) {
        List<File> files = listPendingFiles(context);
        if (files.isEmpty()) {
            return;
        }

        int uploaded = 0;
        for (File file : files) {
            // After MAX_UPLOAD_PER_LAUNCH successes the rest are left for later; e.g. with 7
            // pending files and no failures, 5 are sent and 2 stay.
            if (uploaded >= MAX_UPLOAD_PER_LAUNCH) {
                return;
            }

            try {
                JSONObject payload = readPayload(file);
                // Unreadable, non-JSON or empty-log files are deleted without upload so they do
                // not hold up the queue.
                if (payload == null) {
                    safeDelete(file);
                    continue;
                }

                String logText = payload.optString("logText", "");
                if (TextUtils.isEmpty(logText)) {
                    safeDelete(file);
                    continue;
                }

                // The current login state is passed as the last argument to postJson.
                JsonMap resp = RestClient.postJson(context, "/crash/report", payload, AccountManager.isLoggedIn());
                boolean ok = resp != null && resp.getBoolean("success");
                if (ok) {
                    safeDelete(file);
                    uploaded++;
                } else {
                    // The first failed upload stops the run, leaving it and every newer file for a
                    // later attempt in the same oldest-first order.
                    return;
                }
            } catch (Throwable t) {
                // Any exception also ends the run; the file is kept.
                Log.e(TAG, "upload pending crash failed", t);
                return;
            }
        }
    }

    private static void persistCrash(Context context, Thread thread, Throwable throwable) {
        if (context == null || throwable == null) {
            return;
        }

        // Second-resolution timestamp in US locale, so its digits are ASCII whatever the device
        // language; it names the file and heads the log.
        String crashTime = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.US).format(new Date());
        String packageName = context.getPackageName();

        String versionName = "unknown";
        long versionCode = 0L;
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = pkg.versionName;
            // getLongVersionCode exists from API 28; older versions fall back to the int
            // versionCode field.
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? pkg.getLongVersionCode() : pkg.versionCode;
        } catch (Throwable ignored) {
        }

        // The full stack trace, causes included, is captured as text.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        String stack = sw.toString();
        pw.close();

        String exceptionMessage;
        // Each lookup that could throw is wrapped so one failure cannot stop the crash from being
        // saved.
        try {
            exceptionMessage = throwable.toString();
        } catch (Throwable t) {
            exceptionMessage = "unknown";
        }

        String threadName;
        try {
            threadName = thread == null ? null : thread.getName();
        } catch (Throwable t) {
            threadName = null;
        }

        // If it stays null, user fields are left out of both the log and the payload.
        UserProfile profile = null;
        try {
            profile = AccountManager.getProfile();
        } catch (Throwable ignored) {
        }

        String deviceId = safeDeviceId(context);

        String logText = buildErrorLog(
                crashTime,
                packageName,
                deviceId,
                versionName,
                versionCode,
                threadName,
                profile,
                stack
        );

        // e.g. a 250,000-character log keeps its first 200,000 characters followed by the
        // [truncated] marker.
        if (logText.length() > MAX_LOG_CHARS) {
            logText = logText.substring(0, MAX_LOG_CHARS) + "\n\n[truncated]";
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("logText", logText);
            payload.put("packageName", packageName);
            payload.put("deviceId", deviceId);
            payload.put("versionName", versionName);
            payload.put("versionCode", versionCode);
            payload.put("androidVersion", Build.VERSION.RELEASE);
            payload.put("sdkInt", Build.VERSION.SDK_INT);
            payload.put("manufacturer", Build.MANUFACTURER);
            payload.put("model", Build.MODEL);
            payload.put("brand", Build.BRAND);
            payload.put("thread", threadName);
            payload.put("exceptionMessage", exceptionMessage);
            payload.put("stackTrace", stack);
            payload.put("crashTime", crashTime);
            if (profile != null) {
                payload.put("userId", profile.id);
                payload.put("username", profile.username);
            }
        } catch (JSONException ignored) {
            // On JSONException the crash is not saved.
            return;
        }

        File dir = getPendingDir(context);
        if (dir == null) {
            return;
        }
        // The mkdirs result is not checked; if it fails, writeUtf8File logs the write error.
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        // Old files are trimmed before the new one is written, so the newest crash is never the
        // one removed.
        trimOldPendingFiles(dir);

        // The millisecond part keeps names distinct when two crashes share the same second.
        String fileName = FILE_PREFIX + crashTime + "_" + System.currentTimeMillis() + FILE_SUFFIX;
        File out = new File(dir, fileName);
        writeUtf8File(out, payload.toString());
    }

    private static String buildErrorLog(
            String crashTime,
            String packageName,
            String deviceId,
            String appVersionName,
            long appVersionCode,
            String threadName,
            UserProfile userInfo,
            String stackTraceInfo
    ) {
        // Builds a fixed-width header of labelled lines, then a blank line and the stack trace;
        // the thread and username lines appear only when non-empty, and user ID only with a
        // profile.
        StringBuilder sb = new StringBuilder();
        sb.append("************* Crash Head ****************").append('\n');
        sb.append("Time Of Crash      : ").append(crashTime).append('\n');
        sb.append("Package Name       : ").append(packageName).append('\n');
        sb.append("Device ID          : ").append(deviceId).append('\n');

        if (userInfo != null) {
            sb.append("User ID            : ").append(userInfo.id).append('\n');
            if (!TextUtils.isEmpty(userInfo.username)) {
                sb.append("Username           : ").append(userInfo.username).append('\n');
            }
        }

        if (!TextUtils.isEmpty(threadName)) {
            sb.append("Thread             : ").append(threadName).append('\n');
        }

        sb.append("Device Manufacturer: ").append(Build.MANUFACTURER).append('\n');
        sb.append("Device Brand       : ").append(Build.BRAND).append('\n');
        sb.append("Device Model       : ").append(Build.MODEL).append('\n');
        sb.append("Android Version    : ").append(Build.VERSION.RELEASE).append('\n');
        sb.append("Android SDK        : ").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("App VersionName    : ").append(appVersionName).append('\n');
        sb.append("App VersionCode    : ").append(appVersionCode).append('\n');
        sb.append("************* Crash Head ****************").append("\n\n");
        sb.append(stackTraceInfo == null ? "" : stackTraceInfo);
        return sb.toString();
    }

    private static String safeDeviceId(Context context) {
        try {
            // Tries the cached ID from DeviceIdUtil, then ANDROID_ID unless empty or "unknown",
            // then manufacturer-model, catching everything because it runs inside the crash
            // handler.
            return DeviceIdUtil.getDeviceId(context);
        } catch (Throwable ignored) {
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id) && !"unknown".equalsIgnoreCase(id)) {
                return id;
            }
        } catch (Throwable ignored) {
        }
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    private static File getPendingDir(Context context) {
        try {
            // Files live under the app's internal files directory, so no storage permission is
            // needed.
            return new File(context.getFilesDir(), PENDING_DIR);
        } catch (Throwable t) {
            Log.e(TAG, "get pending dir failed", t);
            return null;
        }
    }

    private static List<File> listPendingFiles(Context context) {
        File dir = getPendingDir(context);
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return new ArrayList<>();
        }
        // Only crash_*.json files are picked up, and the list is sorted oldest first by
        // modification time.
        File[] files = dir.listFiles((d, name) -> name != null && name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
        if (files == null || files.length == 0) {
            return new ArrayList<>();
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparingLong(File::lastModified));
        return list;
    }

    private static JSONObject readPayload(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are rejoined with \n; the extra trailing newline does not affect JSON
                // parsing.
                sb.append(line).append('\n');
            }
        } catch (Throwable t) {
            Log.e(TAG, "read payload failed", t);
            return null;
        }
        try {
            return new JSONObject(sb.toString());
        } catch (JSONException e) {
            Log.e(TAG, "invalid crash payload json", e);
            return null;
        }
    }

    private static void writeUtf8File(File file, String content) {
        if (file == null) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // The file is overwritten, not appended; null content writes an empty file.
            byte[] bytes = content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
            fos.write(bytes);
            fos.flush();
        } catch (Throwable t) {
            Log.e(TAG, "write file failed", t);
        }
    }

    private static void safeDelete(File file) {
        if (file == null) {
            return;
        }
        try {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        } catch (Throwable ignored) {
        }
    }

    private static void trimOldPendingFiles(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles((d, name) -> name != null && name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
        if (files == null || files.length <= MAX_PENDING_FILES) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        // e.g. 12 matching files with a cap of 10 delete the 2 oldest, leaving 10 before the new
        // file is added.
        int removeCount = files.length - MAX_PENDING_FILES;
        for (int i = 0; i < removeCount; i++) {
            safeDelete(files[i]);
        }
    }
}
