/*
 * Tests the wallpaper-engine category list, the folder screen it opens and the coin-charged .mpkg
 * download. openList waits for the two remote categories, and openFolder taps the first one and
 * follows the intent, which carries a link extra, to a folder of three files. The tests add and
 * delete a local link stored in MMKV, filter and download an .mpkg, go through a download refused
 * for lack of a login and then of coins, and fetch an app update. This class has no reset hook, so
 * the update test restores StubStore itself in finally.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.activity.WallpaperEngineActivity;
import com.gartaria.app.activity.WallpaperEngineListActivity;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.gartaria.app.wallpaper.mpkg.MpkgArchive;
import com.gartaria.app.wallpaper.mpkg.MpkgEntry;
import com.google.android.material.appbar.MaterialToolbar;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** Wallpaper-engine categories, the Lanzou folder browser and its charged .mpkg download. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
    /**
     * The application context, used for intents, resource strings and the download directories.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    private WallpaperEngineListActivity openList() {
        WallpaperEngineListActivity list = Robolectric.buildActivity(WallpaperEngineListActivity.class,
                new Intent(context, WallpaperEngineListActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(Ui.waitFor(() -> rows.getAdapter().getItemCount() == 2, 10000));
        return list;
    }

    /** The folder screen as the category list opens it: a tap on the first category. */
    private WallpaperEngineActivity openFolder() {
        WallpaperEngineListActivity list = openList();
        Ui.row(list.findViewById(R.id.recyclerView), 0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("https://www.lanzoui.com/b0anime", intent.getStringExtra("link"));
        WallpaperEngineActivity folder = Robolectric.buildActivity(WallpaperEngineActivity.class, intent).setup().get();
        RecyclerView files = folder.findViewById(R.id.recyclerView);
        assertTrue(Ui.waitFor(() -> files.getAdapter().getItemCount() == 3, 10000));
        return folder;
    }

    private static void click(Activity activity, String text) {
        assertTrue(text, Ui.waitFor(() -> Ui.shows(activity, text), 5000));
        Ui.find(activity.getWindow().getDecorView(), text).performClick();
    }

    /**
     * listFiles returns null while 文件下载/mpkg目录 does not exist, and that case counts as an empty
     * list.
     */
    private List<File> mpkgFiles() {
        File[] files = new File(context.getFilesDir(), "文件下载/mpkg目录").listFiles();
        return files == null ? new ArrayList<>() : List.of(files);
    }

    @Test
    public void addingALanzouLinkSavesItAndLongPressDeletesOnlyLocalRows() {
        WallpaperEngineListActivity list = openList();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertTrue(Ui.waitFor(() -> list.findViewById(R.id.introCard).getVisibility() == View.VISIBLE, 5000));
        MaterialToolbar toolbar = list.findViewById(R.id.topAppBar);

        toolbar.getMenu().performIdentifierAction(R.id.add, 0);
        assertTrue(Ui.waitFor(() -> Ui.editText(list.getWindow().getDecorView()) != null, 5000));
        Ui.editText(list.getWindow().getDecorView()).setText("https://pan.baidu.com/s/abc");
        click(list, "Confirm");
        assertTrue(Ui.shows(list, "Please enter a valid Lanzou link"));
        assertEquals(2, rows.getAdapter().getItemCount());

        Ui.editText(list.getWindow().getDecorView()).setText("https://www.lanzoui.com/b0mine");
        click(list, "Confirm");
        Ui.settle(300);
        assertEquals(3, rows.getAdapter().getItemCount());
        MMKV kv = MMKV.mmkvWithID("WallpaperEngine");
        assertEquals(1, kv.allKeys().length);
        assertTrue(kv.decodeString(kv.allKeys()[0]).contains("https://www.lanzoui.com/b0mine"));

        // Row 0 comes from the remote list and refuses deletion. Row 2, the added link, goes away
        // after Delete, which leaves the store with no keys, so allKeys returns null.
        Ui.row(rows, 0).performLongClick();
        assertTrue(Ui.shows(list, "Cannot delete remote entry"));
        Ui.row(rows, 2).performLongClick();
        click(list, "Delete");
        Ui.settle(300);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertNull(kv.allKeys());
    }

    @Test
    public void folderListsItsFilesFiltersAndATapDownloadsTheMpkgForCoins() throws Exception {
        UserProfile user = Accounts.login("engine");
        Accounts.giveCoins(user.username, 10);
        WallpaperEngineActivity folder = openFolder();
        RecyclerView files = folder.findViewById(R.id.recyclerView);
        assertTrue(Ui.shows(folder, "樱花少女.mpkg"));

        ((EditText) folder.findViewById(R.id.s_search)).setText("星河");
        assertEquals(1, files.getAdapter().getItemCount());
        Ui.row(files, 0).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(folder, "文件名称：夜空星河.mpkg"), 5000));
        click(folder, "下载");

        // The download is written to the files directory. The saved archive must list exactly
        // three entries in this order, and the balance goes from 10 to 8, a cost of 2.
        assertTrue(Ui.waitFor(() -> mpkgFiles().size() == 1, 15000));
        File mpkg = mpkgFiles().get(0);
        assertTrue(mpkg.getName().endsWith("iAnime02_夜空星河.mpkg"));
        try (FileInputStream in = new FileInputStream(mpkg)) {
            List<String> names = new ArrayList<>();
            for (MpkgEntry e : MpkgArchive.read(in).listEntries()) names.add(e.getName());
            assertEquals(List.of("project.json", "scene.json", "materials/cover.tex"), names);
        }
        assertEquals(8, Accounts.coins(user.username));
    }

    @Test
    public void lanzouDownloadNeedsALoginAndCoinsAndIsOfferedAgainAfterTheLogin() throws Exception {
        // With nobody logged in, the download stops at 请先登录.
        WallpaperEngineActivity folder = openFolder();
        Ui.row(folder.findViewById(R.id.recyclerView), 0).performClick();
        click(folder, "下载");
        assertTrue(Ui.waitFor(() -> Ui.shows(folder, "请先登录"), 5000));

        // back on the screen after logging in, the download is offered again; without coins it is refused
        UserProfile user = Accounts.login("poor");
        // A new screen built from the same intent offers 继续下载 after the login. Since poor has 0
        // coins, the download is refused with 金币不足 and CoinGuideActivity is started. No file is
        // written and no coin is taken.
        ActivityController<WallpaperEngineActivity> again = Robolectric.buildActivity(WallpaperEngineActivity.class, folder.getIntent()).setup();
        assertTrue(Ui.waitFor(() -> Ui.shows(again.get(), "继续下载"), 5000));
        click(again.get(), "下载");
        assertTrue(Ui.waitFor(() -> Ui.texts(again.get()).stream().anyMatch(t -> t.startsWith("金币不足")), 5000));
        Intent guide = shadowOf(again.get()).getNextStartedActivity();
        assertNotNull(guide);
        assertEquals(CoinGuideActivity.class.getName(), guide.getComponent().getClassName());
        Ui.settle(1000);
        assertTrue(mpkgFiles().isEmpty());
        assertEquals(0, Accounts.coins(user.username));

        // still pending: the next return asks again, and cancelling drops it
        again.pause().resume();
        assertTrue(Ui.waitFor(() -> Ui.shows(again.get(), "继续下载"), 5000));
        click(again.get(), "取消");
    }

    @Test
    public void appUpdateDirectDownloadIsChargedAndFetchesThePackageFromItsShare() throws Exception {
        // Adds an appUpdate entry with a newer latestVersion to the config, so MainActivity offers
        // the update. finally resets StubStore, so the changed config does not carry into later
        // tests.
        JSONObject config = new JSONObject(StubStore.get("config"));
        config.put("appUpdate", new JSONObject().put("latestVersion", "9.9").put("forceUpdate", false)
                .put("downloadUrl", "https://pan.example/s/toolbox-2.5"));
        StubStore.put("config", config.toString());
        try {
            UserProfile user = Accounts.login("updater");
            Accounts.giveCoins(user.username, 2);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
            click(main, context.getString(R.string.dialog_update_direct_download));
            // The download lands at a fixed path, update.apk, and must be a zip holding
            // AndroidManifest.xml. The user's 2 coins are all spent on it.
            File apk = new File(context.getFilesDir(), "文件下载/apk目录/update.apk");
            assertTrue(Ui.waitFor(apk::exists, 15000));
            try (ZipFile zip = new ZipFile(apk)) {
                assertNotNull(zip.getEntry("AndroidManifest.xml"));
            }
            assertEquals(0, Accounts.coins(user.username));
        } finally {
            StubStore.reset();
        }
    }
}
