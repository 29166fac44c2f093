/*
 * Checks that MainActivity copies files it receives into per-type folders under files/文件下载. Files
 * arrive either as a multi-file share in the starting intent or as a view intent delivered while
 * the activity runs. Each test writes small UTF-8 marker files to the cache directory, passes
 * their file URIs, and polls the target folders through imported.
 */
package com.gartaria.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Files shared with or opened by the app are copied into files/文件下载/<folder by type>. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * The content only serves as a marker, so a copied file's bytes can be compared with what was
     * written.
     */
    private Uri file(String name, String content) throws Exception {
        File f = new File(context.getCacheDir(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    /**
     * A folder that does not exist yet yields an empty array, so polling can start before the
     * first copy creates it.
     */
    private File[] imported(String folder) {
        File[] files = new File(context.getFilesDir(), "文件下载/" + folder).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void sharedFilesLandInTheFolderOfTheirType() throws Exception {
        // Five files, one per folder. nova_bg.png lands in the nova folder while the image folder
        // holds only beach.jpg.
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(file("beach.jpg", "jpeg"), file("tool.apk", "apk"),
                file("theme.mpkg", "mpkg"), file("nova_bg.png", "nova"), file("notes.txt", "text")));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(context, MainActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();

        // copied one after another off the main thread; the text file is the last
        assertTrue(Ui.waitFor(() -> imported("其他目录").length == 1, 2000));
        assertEquals(1, imported("图片壁纸目录").length);
        // A copied name is fourteen digits, an underscore, then the original file name.
        assertTrue(imported("图片壁纸目录")[0].getName().matches("\\d{14}_beach\\.jpg"));
        assertArrayEquals("jpeg".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(imported("图片壁纸目录")[0].toPath()));
        assertEquals(1, imported("apk目录").length);
        assertEquals(1, imported("mpkg目录").length);
        assertEquals(1, imported("nova目录").length);
        assertEquals(1, imported("其他目录").length);
        // handled once: a recreation doesn't import again
        main.recreate();
        Ui.settle(300);
        assertEquals(1, imported("图片壁纸目录").length);
    }

    @Test
    public void fileOpenedWhileTheAppRunsIsImportedAndTheUserToldWhere() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, file("pack.mpkg", "mpkg")).setClass(context, MainActivity.class));
        assertTrue(Ui.waitFor(() -> imported("mpkg目录").length == 1, 2000));
        File[] files = imported("mpkg目录");
        assertEquals(1, files.length);
        // The message names the path under 下载管理 rather than the app's files directory.
        String where = context.getString(R.string.import_success_with_path, "下载管理/mpkg目录/" + files[0].getName());
        assertTrue(Ui.waitFor(() -> Ui.shows(controller.get(), where), 1000));
    }
}
