package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.stub.StubStore;
import com.gartaria.app.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * An uncaught exception is kept as a pending report, and the next start uploads it to the backend.
 * CrashReporter installs its handler once per process with that process's context, but Robolectric keeps statics
 * across the tests of a sandbox: the test starts as a new process does, with the handler not yet installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashIsKeptAndUploadedOnTheNextStart() throws Exception {
        StubStore.reset();
        Context context = ApplicationProvider.getApplicationContext();
        File pending = new File(context.getFilesDir(), "pending_crash_reports");
        Field installed = CrashReporter.class.getDeclaredField("installed");
        installed.setAccessible(true);
        installed.set(null, false);
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        // the platform's handler, which CrashReporter hands the crash on to, here only returns
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        CrashReporter.install(context);

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("封面加载崩溃"));
        Thread.setDefaultUncaughtExceptionHandler(platform);
        File[] kept = pending.listFiles();
        assertEquals(1, kept.length);

        // what YApplication runs at the next start
        CrashReporter.tryUploadPending(context);
        assertTrue(Ui.waitFor(() -> reports() == 1, 10000));
        JSONObject report = new JSONArray(StubStore.get("crashReports")).getJSONObject(0);
        assertTrue(report.getString("logText").contains("封面加载崩溃"));
        assertEquals(context.getPackageName(), report.getString("packageName"));
        assertTrue(Ui.waitFor(() -> pending.listFiles().length == 0, 5000));
    }

    private static int reports() {
        try {
            return new JSONArray(StubStore.get("crashReports")).length();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
