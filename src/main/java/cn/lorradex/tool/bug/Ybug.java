package cn.lorradex.tool.bug;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志追踪：把未捕获的异常追加到 files/ybug/ybug.log，再交给原先的处理器。
 * 上传由 CrashReporter 负责，这里只留本地记录。
 */
public final class Ybug {

    private static final String TAG = "Ybug";
    private static volatile boolean installed = false;

    private Ybug() {
    }

    public static synchronized void init(Application application) {
        if (installed || application == null) {
            return;
        }
        installed = true;
        File logFile = new File(new File(application.getFilesDir(), "ybug"), "ybug.log");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                write(logFile, thread, throwable);
            } catch (Throwable t) {
                Log.e(TAG, "write log failed", t);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private static void write(File logFile, Thread thread, Throwable throwable) throws Exception {
        File dir = logFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("==== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                + " | " + Build.MANUFACTURER + " " + Build.MODEL + " | Android " + Build.VERSION.RELEASE
                + " | thread " + thread.getName());
        throwable.printStackTrace(pw);
        pw.flush();
        try (FileOutputStream out = new FileOutputStream(logFile, true)) {
            out.write(sw.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
