/*
 * Drives the wallpaper and app collection screens under Robolectric, using Ui.waitFor to run the
 * main looper until answers from worker threads have reached the views. open builds a screen and
 * blocks until its list holds an exact row count. openTopic taps one of those rows, follows the
 * started intent into NovaTopicActivity and waits until that page has filled in. The tests cover
 * search filtering, loading a second page, rows gated by usage time, topic media playback, copying
 * a share link, a coin-charged APK download and the favourites round trip. StubStore is reset
 * before each test, so data that one test puts there does not reach the next.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AppCollectionActivity;
import com.gartaria.app.activity.NovaFavoritesActivity;
import com.gartaria.app.activity.NovaTopicActivity;
import com.gartaria.app.activity.WallpaperCollectionActivity;
import com.gartaria.app.data.NovaFavoriteStore;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.stub.StubStore;
import com.google.android.material.appbar.MaterialToolbar;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Wallpaper and app collections, a collection's topic page, and favourites. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperCollectionTest {
    /**
     * The application context, used to build intents and to reach the clipboard service and the
     * files directory.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void resetServer() {
        StubStore.reset();
    }

    /**
     * rows is the exact count to wait for, with up to 10 s allowed. The null check keeps the
     * condition from throwing while the adapter is not yet attached. A list stuck at any other
     * count makes the assertTrue fail instead of returning.
     */
    private <T extends Activity> T open(Class<T> screen, int rows) {
        T activity = Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 10000));
        return activity;
    }

    /** The topic page as a tap on the collection's row opens it. */
    private NovaTopicActivity openTopic(Activity collection, int position, String title) {
        // Ui.row lays the list out first, so a view holder exists for position; without that
        // layout, findViewHolderForAdapterPosition could return null and the tap would throw.
        Ui.row(collection.findViewById(R.id.recyclerView), position).performClick();
        Intent intent = shadowOf(collection).getNextStartedActivity();
        NovaTopicActivity topic = Robolectric.buildActivity(NovaTopicActivity.class, intent).setup().get();
        // Ready means both things hold at once: the toolbar title equals the expected one and
        // statewu is GONE. The assertions that follow read views that the page fills in, so they
        // run only after this wait.
        assertTrue(Ui.waitFor(() -> title.contentEquals(((MaterialToolbar) topic.findViewById(R.id.topAppBar)).getTitle())
                && topic.findViewById(R.id.statewu).getVisibility() == View.GONE, 10000));
        return topic;
    }

    /**
     * Waits up to 5 s for a shown TextView with exactly this text, using the text as the failure
     * message. It then taps the first match found in depth-first order.
     */
    private static void click(Activity activity, String text) {
        assertTrue(text, Ui.waitFor(() -> Ui.shows(activity, text), 5000));
        Ui.find(activity.getWindow().getDecorView(), text).performClick();
    }

    /** The search dialog's title and its button are both 搜索: the button is the last one. */
    private static void search(Activity activity, String query) {
        Ui.settle(800);
        activity.findViewById(R.id.btnWallpaperSearch).performClick();
        // The dialog's input is reached through the activity's decor view and is the first shown
        // EditText there. The wait gives the dialog up to 5 s to appear.
        assertTrue(Ui.waitFor(() -> Ui.editText(activity.getWindow().getDecorView()) != null, 5000));
        Ui.editText(activity.getWindow().getDecorView()).setText(query);
        List<TextView> found = new ArrayList<>();
        // If no shown TextView reads 搜索, found is empty, found.get(-1) throws and the test fails
        // at this step.
        texts(activity.getWindow().getDecorView(), "搜索", found);
        found.get(found.size() - 1).performClick();
    }

    /**
     * Walks the tree depth-first and returns as soon as a view is not shown. A hidden parent
     * therefore hides its whole subtree, even children that are themselves visible.
     */
    private static void texts(View v, String text, List<TextView> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), text, out);
        }
    }

    @Test
    public void wallpaperCollectionListsAndSearches() {
        // The reset data holds three wallpapers, so the first page has three rows.
        WallpaperCollectionActivity wallpapers = open(WallpaperCollectionActivity.class, 3);
        assertTrue(Ui.shows(wallpapers, "壁纸合集"));
        assertTrue(Ui.shows(wallpapers, "雪山与日出"));

        // 雪山 matches only 雪山与日出, so the list narrows to one row and 动漫星空 is no longer shown.
        search(wallpapers, "雪山");
        RecyclerView list = wallpapers.findViewById(R.id.recyclerView);
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertTrue(Ui.shows(wallpapers, "雪山与日出"));
        assertFalse(Ui.shows(wallpapers, "动漫星空"));

        // A query with no match empties the adapter, and the screen then shows the empty-state
        // text 暂无数据.
        search(wallpapers, "没有这种壁纸");
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() == 0, 5000));
        assertTrue(Ui.waitFor(() -> Ui.shows(wallpapers, "暂无数据"), 5000));
    }

    @Test
    public void itemsAskingForUsageHoursShowOnlyAfterThatLongUse() {
        // The first open lists 3 rows. first_use_time in the app_usage store is then set 25 h back
        // (25 × 3600 × 1000 = 90,000,000 ms). A new screen then lists 4 rows, one of which reads
        // 使用满一天后可见.
        open(WallpaperCollectionActivity.class, 3);
        MMKV.mmkvWithID("app_usage").encode("first_use_time", System.currentTimeMillis() - 25L * 3600 * 1000);
        WallpaperCollectionActivity later = open(WallpaperCollectionActivity.class, 4);
        assertTrue(Ui.shows(later, "使用满一天后可见"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Builds 130 rows with ids 1001 to 1130. The screen shows only the first 100, so the last
        // 30 have to come from a second page.
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= 130; i++) {
            rows.put(new JSONObject().put("id", 1000 + i).put("name", "壁纸 " + i).put("description", "第 " + i + " 张")
                    .put("images", "https://image.assets.example/wallpapers/p" + i + ".jpg").put("orientation", "vertical"));
        }
        StubStore.put("wallpapers", rows.toString());
        WallpaperCollectionActivity wallpapers = open(WallpaperCollectionActivity.class, 100);
        RecyclerView list = wallpapers.findViewById(R.id.recyclerView);
        // Lays the list out at full height before scrolling. The loop then scrolls by 5000 px and
        // runs the looper for 100 ms, at most 40 times, and stops as soon as the count moves off
        // 100. The final wait allows up to 5 s for all 130 rows.
        Ui.row(list, 0);
        for (int i = 0; i < 40 && list.getAdapter().getItemCount() == 100; i++) {
            list.scrollBy(0, 5000);
            Ui.settle(100);
        }
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() == 130, 5000));
    }

    @Test
    public void appCollectionShowsTitlesAndSearches() {
        // The reset data has two app collections. The query 待办 leaves only 笔记与待办.
        AppCollectionActivity apps = open(AppCollectionActivity.class, 2);
        assertTrue(Ui.shows(apps, "应用合集"));
        assertTrue(Ui.shows(apps, "常用应用合集"));
        search(apps, "待办");
        RecyclerView list = apps.findViewById(R.id.recyclerView);
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertTrue(Ui.shows(apps, "笔记与待办"));
    }

    @Test
    public void topicShowsItsMediaAndPlaysTheBilibiliVideoThroughTheResolver() {
        WallpaperCollectionActivity wallpapers = open(WallpaperCollectionActivity.class, 3);
        // newest first: 14, 13, 12
        NovaTopicActivity topic = openTopic(wallpapers, 2, "精选壁纸集合");
        assertTrue(Ui.shows(topic, "编辑挑选的高清壁纸"));
        assertTrue(Ui.shows(topic, "仅供个人欣赏使用"));
        // The button label carries the number of download files in its parentheses, here 2.
        assertTrue(Ui.shows(topic, "下载文件 (2)"));
        LinearLayout media = topic.findViewById(R.id.images);
        // two videos, then two images
        assertEquals(4, media.getChildCount());

        // The first media child's video address comes through the resolver, so the test waits up
        // to 5 s for a media item to appear. The second child is checked straight after its tap,
        // with no wait.
        View bilibili = media.getChildAt(0);
        bilibili.findViewById(R.id.thumbnailView).performClick();
        PlayerView player = bilibili.findViewById(R.id.player_view);
        assertTrue(Ui.waitFor(() -> player.getPlayer().getCurrentMediaItem() != null, 5000));
        assertEquals("https://api.mir6.com/media/BV1xx411c7mD.mp4",
                player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        View direct = media.getChildAt(1);
        direct.findViewById(R.id.thumbnailView).performClick();
        PlayerView player2 = direct.findViewById(R.id.player_view);
        assertEquals("https://image.assets.example/wallpapers/12-preview.mp4",
                player2.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void quarkLinkIsCopiedAndOpenedOutside() {
        WallpaperCollectionActivity wallpapers = open(WallpaperCollectionActivity.class, 3);
        // Position 0 is the newest topic, 14. Tapping 下载文件 both starts an ACTION_VIEW intent and
        // puts the same link on the clipboard, and the test checks both.
        NovaTopicActivity topic = openTopic(wallpapers, 0, "星空少女");
        click(topic, "下载文件");
        Intent view = shadowOf(topic).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pan.quark.cn/s/star14", view.getDataString());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://pan.quark.cn/s/star14", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void appTopicDownloadsItsApkAfterConfirmation() throws Exception {
        // Starts with 5 coins. After the confirmed download the balance is 3, so this download
        // costs 2.
        UserProfile user = Accounts.login("apps");
        Accounts.giveCoins(user.username, 5);
        AppCollectionActivity apps = open(AppCollectionActivity.class, 2);
        NovaTopicActivity topic = openTopic(apps, 1, "常用应用合集");
        click(topic, "下载文件");
        // The confirmation lists the file name after 文件名称：, and the saved file carries the same
        // 3_常用应用合集.apk suffix.
        assertTrue(Ui.waitFor(() -> Ui.texts(topic).stream().anyMatch(t -> t.startsWith("文件名称：") && t.endsWith("3_常用应用合集.apk")), 5000));
        click(topic, "下载");
        File dir = new File(context.getFilesDir(), "文件下载/apk目录");
        // listFiles returns null until 文件下载/apk目录 exists, hence the null check. The wait allows 15
        // s for exactly one file.
        assertTrue(Ui.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1, 15000));
        assertTrue(dir.listFiles()[0].getName().endsWith("3_常用应用合集.apk"));
        assertEquals(3, Accounts.coins(user.username));
    }

    @Test
    public void starAddsTheTopicToFavouritesAndRemoveDropsIt() {
        WallpaperCollectionActivity wallpapers = open(WallpaperCollectionActivity.class, 3);
        // Position 1 in newest-first order is topic 13, the id the favourite store is queried
        // with.
        NovaTopicActivity topic = openTopic(wallpapers, 1, "雪山晨光");
        MaterialToolbar toolbar = topic.findViewById(R.id.topAppBar);
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(Ui.shows(topic, "已加入收藏"));
        assertEquals("已收藏", toolbar.getMenu().findItem(R.id.action_favorite).getTitle().toString());
        assertTrue(NovaFavoriteStore.isFavorite(13));

        toolbar.getMenu().performIdentifierAction(R.id.action_open_favorites, 0);
        Intent intent = shadowOf(topic).getNextStartedActivity();
        // The favourites screen is checked right after setup, with no waiting, so its list is
        // already filled by then.
        NovaFavoritesActivity favourites = Robolectric.buildActivity(NovaFavoritesActivity.class, intent).setup().get();
        RecyclerView list = favourites.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Ui.shows(favourites, "雪山晨光"));

        // Removing the only row leaves the adapter empty, shows emptyView and clears topic 13 from
        // the store.
        Ui.row(list, 0).findViewById(R.id.removeButton).performClick();
        assertTrue(Ui.shows(favourites, "已移除收藏"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.emptyView).getVisibility());
        assertFalse(NovaFavoriteStore.isFavorite(13));
    }
}
