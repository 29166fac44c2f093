/*
 * Covers the Tools tab of MainActivity, the share-app tool and the ToolsModernActivity hub under
 * Robolectric. openToolsTab moves the pager to page 1. rows and row read the toolItemTitle of each
 * child of toolsItemsContainer, which holds only the selected category tab's rows. On the hub,
 * hubTitles and hubRow first measure and lay out the RecyclerView at 1080 px wide so that its
 * child views match the current adapter data, then match on toolTitle. Usage counts come from
 * ToolUsageTracker and are compared before and after.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.gartaria.app.activity.AvatarWallpaperActivity;
import com.gartaria.app.activity.HiddenImageActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.activity.ManhuaDaoActivity;
import com.gartaria.app.activity.RandomSimpleAnimeImageActivity;
import com.gartaria.app.activity.ToolsModernActivity;
import com.gartaria.app.activity.XiangshuNovelActivity;
import com.gartaria.app.util.RemoteConfigStore;
import com.gartaria.app.util.ToolUsageTracker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Tools tab's catalogue, sharing the app, and the tools hub with its usage counts. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private MainActivity openToolsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        main.findViewById(R.id.nav_item_1).performClick();
        ViewPager2 pager = main.findViewById(R.id.main_pane);
        // Both must hold: the pager has reached page 1 and the page's category tabs have been
        // inflated.
        assertTrue(Ui.waitFor(() -> pager.getCurrentItem() == 1 && main.findViewById(R.id.toolsCategoryTabs) != null, 5000));
        Ui.settle(600);
        return main;
    }

    /** The titles of the rows the selected tab shows. */
    private static List<String> rows(MainActivity main) {
        // The container is refilled each time a tab is selected, so this returns the selected
        // tab's titles only.
        LinearLayout container = main.findViewById(R.id.toolsItemsContainer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Assumes every child has a toolItemTitle view; a child without one would throw a
            // NullPointerException here.
            titles.add(((TextView) container.getChildAt(i).findViewById(R.id.toolItemTitle)).getText().toString());
        }
        return titles;
    }

    private static View row(MainActivity main, String title) {
        LinearLayout container = main.findViewById(R.id.toolsItemsContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            // contentEquals compares against the CharSequence from getText, which may not be a
            // String.
            if (title.contentEquals(((TextView) row.findViewById(R.id.toolItemTitle)).getText())) return row;
        }
        // The error message lists the titles that are shown, to make a missing row easy to
        // diagnose.
        throw new AssertionError("no row " + title + " in " + rows(main));
    }

    @Test
    public void toolsTabShowsFourGroupsAndEachToolOpensItsScreen() {
        MainActivity main = openToolsTab();
        TabLayout tabs = main.findViewById(R.id.toolsCategoryTabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("常用工具", tabs.getTabAt(0).getText().toString());
        assertEquals("影音娱乐", tabs.getTabAt(1).getText().toString());
        assertEquals("图片工具", tabs.getTabAt(2).getText().toString());
        assertEquals("创意制作", tabs.getTabAt(3).getText().toString());
        // The share row is in the first tab, which is selected when the Tools tab opens.
        assertTrue(rows(main).contains("分享应用"));

        List<String> all = new ArrayList<>();
        // Visits all four tabs and joins their rows, so the hidden checks below cover every group.
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            Ui.settle(100);
            all.addAll(rows(main));
        }
        // hidden as the code decides: blocked template tools and types with no group
        assertFalse(all.contains(context.getString(R.string.tools_love_letter_title)));
        assertFalse(all.contains(context.getString(R.string.tools_sign_pig_title)));
        assertFalse(all.contains(context.getString(R.string.tools_random_image_simple_title)));
        // The loop ended on tab 3, whose only row is the hidden-image maker.
        assertEquals(List.of("隐藏图制作"), rows(main));

        // every tool opens a screen (the share tool asks first, see below)
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            Ui.settle(100);
            for (String title : rows(main)) {
                // The share row opens a dialog, not a screen; the next test covers it.
                if (title.equals("分享应用")) continue;
                row(main, title).performClick();
                // getNextStartedActivity removes the intent from the queue, so one row's intent
                // cannot satisfy the next row's check.
                assertNotNull(title, shadowOf(main).getNextStartedActivity());
            }
        }
        // Tab 3 is still selected here, which is why this row is found before switching.
        row(main, "隐藏图制作").performClick();
        assertEquals(HiddenImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tabs.getTabAt(2).select();
        Ui.settle(100);
        row(main, "头像壁纸").performClick();
        assertEquals(AvatarWallpaperActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAppSendsTheApkThroughTheFileProviderOrTheConfiguredLink() throws Exception {
        // FileProvider caches its roots per authority, and an earlier test's cache directory is not this test's
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, hence setAccessible and the null receiver in get.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        MainActivity main = openToolsTab();
        // The share text contains the configured link, so the test waits until RemoteConfigStore
        // has loaded it.
        assertTrue(Ui.waitFor(() -> "https://app-server.example/download".equals(RemoteConfigStore.getAppShareLink()), 5000));

        row(main, "分享应用").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the link choice. ListView's click listener gets only the position, so a null
        // view is enough.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", link.getType());
        // The text is a fixed sentence, a newline, then the configured link.
        assertEquals("我在用酷软工坊：音乐、视频、漫画、小说、壁纸一站搞定。\nhttps://app-server.example/download",
                link.getStringExtra(Intent.EXTRA_TEXT));

        // the installed package (under Robolectric: the linked resources) is copied and offered as a content URI
        File apk = new File(context.getApplicationInfo().sourceDir);
        // The dialog is opened again; item 0 is the APK choice.
        row(main, "分享应用").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // peekNextStartedActivity leaves the intent in the queue. The chooser starts only after
        // the APK copy finishes, so the test waits for it.
        assertTrue(Ui.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.android.package-archive", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.evtavan.www.fileprovider", uri.getAuthority()); // the provider the manifest declares
        // The content URI path begins with "/cache/"; removing that prefix and resolving the rest
        // under getCacheDir locates the copied file.
        File copy = new File(context.getCacheDir(), uri.getPath().replaceFirst("^/cache/", ""));
        assertEquals("share_apk", copy.getParentFile().getName());
        // The copy has the same byte length as the installed package.
        assertEquals(apk.length(), copy.length());
    }

    @Test
    public void hubListsServerAndBuiltInToolsAndCountsEachOpening() {
        ToolsModernActivity hub = Robolectric.buildActivity(ToolsModernActivity.class,
                new Intent(context, ToolsModernActivity.class)).setup().get();
        RecyclerView list = hub.findViewById(R.id.toolsList);
        // The hub's list is filled only after the tools arrive, so the test waits for at least one
        // item.
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() > 0, 10000));
        List<String> shown = hubTitles(list);
        // the comic and novel sources from GET /tools, the built-ins, no blocked or inactive ones
        assertTrue(shown.toString(), shown.containsAll(List.of("漫画岛书源", "快看漫画书源", "香书小说书源", "唐三小说书源",
                "随机图片", "隐藏图制作", "漫画")));
        // Blocked or inactive tools do not appear in the hub either.
        assertFalse(shown.contains("情书生成"));
        assertFalse(shown.contains("猪猪举牌"));
        assertFalse(shown.contains("旧版漫画书源"));

        // Counting relative to the starting value keeps the check correct whatever earlier opens
        // have been recorded.
        int before = count("xiangshu_novel");
        hubRow(list, "香书小说书源").performClick();
        assertEquals(XiangshuNovelActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hubRow(list, "香书小说书源").performClick();
        // Each click counts, including a repeated open of the same tool: before + 2.
        assertEquals(before + 2, count("xiangshu_novel"));
        hubRow(list, "随机图片").performClick();
        assertEquals(RandomSimpleAnimeImageActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The random-image tool was opened last, yet the twice-opened novel source is still first,
        // so the entries are not ordered by most recent open.
        assertEquals("香书小说书源", ToolUsageTracker.getUsageEntries(hub).get(0).title);

        // the search box filters the same list
        ((EditText) hub.findViewById(R.id.toolsSearchInput)).setText("漫画岛");
        // The filter applies to the same RecyclerView; the next hubTitles call lays it out again
        // with the filtered data.
        Ui.settle(100);
        assertTrue(hubTitles(list).contains("漫画岛书源"));
        assertFalse(hubTitles(list).contains("香书小说书源"));
        hubRow(list, "漫画岛书源").performClick();
        assertEquals(ManhuaDaoActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns 0 when the type has no usage entry yet.
     */
    private static int count(String type) {
        for (ToolUsageTracker.ToolUsage u : ToolUsageTracker.getUsageEntries(ApplicationProvider.getApplicationContext())) {
            if (u.targetType.equals(type)) return u.count;
        }
        return 0;
    }

    /**
     * The exact 1080 px width and a height of at most 20000 px make the RecyclerView create a
     * child for every row that fits in that height. Rows below that height would not be listed.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static List<String> hubTitles(RecyclerView list) {
        layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.toolTitle);
            // Children without a toolTitle view are skipped instead of failing.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View hubRow(RecyclerView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.toolTitle);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        // Lists the titles shown, so a failure names what the hub showed.
        throw new AssertionError("no row " + title + " in " + hubTitles(list));
    }
}
