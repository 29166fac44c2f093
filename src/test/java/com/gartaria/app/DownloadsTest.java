/*
 * Tests the download manager over files written into the app's files directory as
 * 文件下载/<folder>/<name>, then checks listing, search, delete, clear-all and what a tap does for
 * each file type. The helpers support this: start() writes four files and builds the screen, and
 * row(), click(), clickLast() and collect() find views by their text after a forced layout.
 * Results are read from views, popup menus, started intents and the files themselves. Two more
 * tests call Ytool and SmartWatchdog directly: one checks Ytool.open on a missing file and
 * Ytool.get's group extraction, the other runs three watchdogs side by side.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.lorradex.tool.Ytool;
import cn.lorradex.tool.utils.SmartWatchdog;

import com.gartaria.app.activity.DownloadManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/** The download manager and what a tap on each kind of file does, Ytool's helpers, SmartWatchdog. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * JUnit builds a new instance per test, so this is read afresh for each test; every file path
     * and package-manager shadow below goes through it.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * The parent folder is created first, so a new folder name works. A .png name gets a real 8×8
     * RGB PNG, so the file decodes as an image; any other name gets a short UTF-8 text body.
     */
    private File put(String folder, String name) throws Exception {
        File file = new File(context.getFilesDir(), "文件下载/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        if (name.endsWith(".png")) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), ("file " + name).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** The download manager as the landing page's menu opens it, over four downloaded files. */
    private ActivityController<DownloadManagementActivity> start() throws Exception {
        // Each name has a 14-digit prefix before an underscore. The tests look rows up by the part
        // after it, such as sea.png.
        put("mpkg目录", "20261201120000_sky.mpkg");
        put("图片壁纸目录", "20261201120001_sea.png");
        put("apk目录", "20261201120002_tool.apk");
        put("其他目录", "20261201120003_notes.txt");
        ActivityController<DownloadManagementActivity> controller = Robolectric.buildActivity(DownloadManagementActivity.class,
                new Intent(context, DownloadManagementActivity.class)).setup();
        // Exactly four rows, one per file written above, across four folders.
        assertEquals(4, list(controller.get()).getAdapter().getItemCount());
        return controller;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View row(Activity activity, String title) {
        RecyclerView list = list(activity);
        // A RecyclerView has children only after measure and layout. The loop below checks only
        // the rows laid out within this 1080×2400 size.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2400);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Ui.find(list.getChildAt(i), title) != null) return list.getChildAt(i);
        }
        // A title not found among the laid-out rows fails the test here instead of returning null.
        throw new AssertionError("no row " + title);
    }

    private static void click(Activity activity, String text) {
        assertTrue(text, Ui.waitFor(() -> Ui.shows(activity, text), 5000));
        Ui.find(activity.getWindow().getDecorView(), text).performClick();
    }

    /** A dialog's last view with that text (its button, where the title says the same). */
    private static void clickLast(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        // With no match, found is empty and get(-1) throws, which fails the test.
        found.get(found.size() - 1).performClick();
    }

    private static void collect(View v, String text, List<TextView> out) {
        // Hidden views and their whole subtrees are skipped, so text in a dismissed dialog is
        // never matched.
        if (!v.isShown()) return;
        // contentEquals compares against the view's CharSequence, which need not be a String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    @Test
    public void listsDownloadsSearchesDeletesAndClears() throws Exception {
        DownloadManagementActivity manager = start().get();
        assertTrue(Ui.shows(manager, "sea.png"));
        assertTrue(Ui.shows(manager, "mpkg目录"));

        // The query is typed only once an input field is present in the window.
        manager.findViewById(R.id.btnDownloadSearch).performClick();
        assertTrue(Ui.waitFor(() -> Ui.editText(manager.getWindow().getDecorView()) != null, 5000));
        Ui.editText(manager.getWindow().getDecorView()).setText("notes");
        clickLast(manager, "搜索");
        // Of the four files, only notes.txt matches "notes".
        assertEquals(1, list(manager).getAdapter().getItemCount());
        Ui.settle(800);

        // A long press opens a popup menu. Item id 1 acts as delete here, which the success text
        // and the vanished file then confirm.
        row(manager, "notes.txt").performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(1, 0);
        assertTrue(Ui.shows(manager, "文件删除成功"));
        assertFalse(new File(context.getFilesDir(), "文件下载/其他目录/20261201120003_notes.txt").exists());
        // a new search no longer finds the deleted file
        Ui.settle(800);
        // The same search as before now finds nothing, so the list reflects the deletion and not
        // just a removed row.
        manager.findViewById(R.id.btnDownloadSearch).performClick();
        assertTrue(Ui.waitFor(() -> Ui.editText(manager.getWindow().getDecorView()) != null, 5000));
        Ui.editText(manager.getWindow().getDecorView()).setText("notes");
        clickLast(manager, "搜索");
        assertEquals(0, list(manager).getAdapter().getItemCount());

        // Clear-all goes through the overflow menu and then a confirm button. Afterwards the list
        // is empty, the mpkg folder holds no files and the empty-state text shows.
        manager.findViewById(R.id.btnDownloadMore).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_clear_all, 0);
        click(manager, "清空");
        assertTrue(Ui.waitFor(() -> Ui.shows(manager, "已清空文件"), 3000));
        assertEquals(0, list(manager).getAdapter().getItemCount());
        assertEquals(0, new File(context.getFilesDir(), "文件下载/mpkg目录").list().length);
        assertTrue(Ui.shows(manager, "暂无数据"));
    }

    @Test
    public void aTapOpensEachKindOfFileItsOwnWay() throws Exception {
        ActivityController<DownloadManagementActivity> controller = start();
        DownloadManagementActivity manager = controller.get();

        // .mpkg: needs the wallpaper engine, which isn't installed
        row(manager, "sky.mpkg").performClick();
        // The first tap asks for confirmation; only after 打开 does the missing-engine prompt
        // appear.
        click(manager, "打开");
        assertTrue(Ui.waitFor(() -> Ui.shows(manager, "壁纸引擎未安装"), 3000));
        click(manager, "我已安装");
        Ui.settle(800);

        // picture: offers to set it as the wallpaper (Robolectric 4.18's WallpaperManager shadow needs an SDK 36 class,
        // so the setting itself isn't run here)
        row(manager, "sea.png").performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(manager, "你是否要设置壁纸为 sea.png "), 3000));
        assertTrue(Ui.shows(manager, "设置桌面与锁屏"));
        assertTrue(Ui.shows(manager, "设置"));
        click(manager, "取消");
        Ui.settle(800);

        // .apk: asks for the install permission first, then hands the package to the installer
        row(manager, "tool.apk").performClick();
        // The prompt names the file and explains that unknown-source installs must be allowed.
        assertTrue(Ui.waitFor(() -> Ui.shows(manager, "你是否要安装应用 tool.apk ，这需要打开未知来源应用权限"), 3000));
        click(manager, "安装");
        // Without the permission, the first intent started is the unknown-sources settings page.
        Intent settings = shadowOf(manager).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The install intent is looked for after the permission is granted and the screen is
        // paused and resumed, as on a return from settings.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        Intent install = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is passed as a content URI with the package-archive MIME type, not as a file
        // path.
        assertEquals("content", install.getData().getScheme());
        Ui.settle(800);

        // anything else: handed to another app as */*
        row(manager, "notes.txt").performClick();
        click(manager, "打开");
        Intent other = shadowOf(manager).getNextStartedActivity();
        assertEquals("*/*", other.getType());
        assertTrue((other.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void ytoolOpenSaysWhenTheFileIsMissingAndGetAnswersEmptyWithoutAMatch() throws Exception {
        DownloadManagementActivity manager = start().get();
        // A path that does not exist must show 文件不存在 and start nothing.
        Ytool.open(manager, new File(context.getFilesDir(), "gone.txt").getPath(), "");
        assertTrue(Ui.shows(manager, "文件不存在"));
        assertNull(shadowOf(manager).getNextStartedActivity());

        assertEquals("https://www.lanzoui.com", Ytool.get("^https?:\\/\\/[^\\/\\?:]+", "https://www.lanzoui.com/b0anime?x=1", 0));
        // Group 1 matches an empty string here, and the result is "" rather than null.
        assertEquals("", Ytool.get("'uid':'([^']+)',", "'uid':'',", 1));
    }

    @Test
    public void watchdogFiresAfterItsTimeoutUnlessProgressFeedsIt() {
        AtomicBoolean idleFired = new AtomicBoolean();
        AtomicBoolean busyFired = new AtomicBoolean();
        AtomicBoolean stalledFired = new AtomicBoolean();
        // Three watchdogs share a timeout of 300. idle gets no updates, busy gets a growing value
        // each round and stalled gets the same value each round.
        SmartWatchdog idle = new SmartWatchdog(300, () -> idleFired.set(true));
        SmartWatchdog busy = new SmartWatchdog(300, () -> busyFired.set(true));
        SmartWatchdog stalled = new SmartWatchdog(300, () -> stalledFired.set(true));
        idle.start();
        busy.start();
        stalled.start();
        // The loop runs for 6500 ms of wall time, about 65 rounds of 100 ms, so busy receives
        // 1024, 2048, 3072 and so on.
        long end = System.currentTimeMillis() + 6500;
        for (long done = 1; System.currentTimeMillis() < end; done++) {
            busy.updateProgress(done * 1024);
            // the same value again is no progress
            stalled.updateProgress(1024);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // busy is stopped before the flags are read, so the end of its updates cannot make it
        // fire.
        busy.stop();
        assertTrue(idleFired.get());
        assertTrue(stalledFired.get());
        assertFalse(busyFired.get());
    }
}
