/*
 * Tests the home tab of MainActivity against data held in StubStore, which is reset before every
 * test. startHome() waits for the help list to fill. helpRow() forces a layout, so the row's view
 * holder exists to tap. How many banners and help items show depends on how long the app has been
 * used. One test sets this by writing first_use_time into the app_usage MMKV store. Each tap is
 * checked through the intent the activity started.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.gartaria.app.activity.BrowserActivity;
import com.gartaria.app.activity.HelpActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.activity.NovaTopicActivity;
import com.gartaria.app.stub.StubStore;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's banners and help items from the backend, and what a tap on each opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void resetServer() {
        // Each test starts from StubStore's reset state; two tests below replace helpItems after
        // this.
        StubStore.reset();
    }

    private MainActivity startHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        RecyclerView help = main.findViewById(R.id.homeHelpList);
        assertTrue(Ui.waitFor(() -> help.getAdapter().getItemCount() > 0, 10000));
        Ui.settle(300);
        return main;
    }

    private static View helpRow(MainActivity main, int position) {
        RecyclerView help = main.findViewById(R.id.homeHelpList);
        help.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        help.layout(0, 0, 1080, help.getMeasuredHeight());
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, so the
        // measure and layout above come first.
        return help.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void bannersShowWhenUsageHoursAllowAndTapOpensTheirLink() {
        MainActivity main = startHome();
        ViewPager2 banners = main.findViewById(R.id.homeBannerViewPager);
        assertTrue(Ui.waitFor(() -> banners.getAdapter().getItemCount() > 0, 5000));
        // the third banner asks for 72 hours of use
        assertEquals(2, banners.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeBannerContainer).getVisibility());

        // ViewPager2's first child is its inner RecyclerView, whose holders are the banner pages.
        RecyclerView pages = (RecyclerView) banners.getChildAt(0);
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.banner_image).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://app-server.example/activity/wallpaper", opened.getDataString());
    }

    @Test
    public void longUseShowsTheDelayedBannerAndHelpItem() {
        // A first use 100 hours ago (360,000,000 ms) passes both the 72-hour banner and the
        // 24-hour help item.
        MMKV.mmkvWithID("app_usage").encode("first_use_time", System.currentTimeMillis() - 100L * 3600 * 1000);
        MainActivity main = startHome();
        ViewPager2 banners = main.findViewById(R.id.homeBannerViewPager);
        assertTrue(Ui.waitFor(() -> banners.getAdapter().getItemCount() == 3, 5000));
        // Five help items with the delayed one included, against four in the other tests.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.homeHelpList)).getAdapter().getItemCount());
    }

    @Test
    public void helpItemsOpenWhatTheirTypeSays() {
        MainActivity main = startHome();
        // the fifth item waits for 24 hours of use
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.homeHelpList)).getAdapter().getItemCount());

        // Row 0 opens HelpActivity. Rows 1 and 2 open NovaTopicActivity with an int id and a urlid
        // string, and row 3 opens BrowserActivity.
        helpRow(main, 0).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        helpRow(main, 1).performClick();
        Intent wallpapers = shadowOf(main).getNextStartedActivity();
        assertEquals(NovaTopicActivity.class.getName(), wallpapers.getComponent().getClassName());
        assertEquals(12, wallpapers.getIntExtra("id", 0));
        assertEquals("wallpapers", wallpapers.getStringExtra("urlid"));

        helpRow(main, 2).performClick();
        Intent apps = shadowOf(main).getNextStartedActivity();
        assertEquals("app-collections", apps.getStringExtra("urlid"));
        assertEquals(3, apps.getIntExtra("id", 0));

        helpRow(main, 3).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void badCollectionIdShowsItsError() throws Exception {
        // A wallpaper_collection item whose target "abc" is not a number; delayHours 0 makes it
        // show at once.
        JSONArray items = new JSONArray().put(new JSONObject().put("title", "坏集合").put("actionType", "wallpaper_collection")
                .put("actionTarget", "abc").put("delayHours", 0));
        StubStore.put("helpItems", items.toString());
        MainActivity main = startHome();
        helpRow(main, 0).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "无效的壁纸集合 ID"), 3000));
        // The invalid id shows an error and starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void emptyHelpListShowsTheEmptyState() throws Exception {
        // An empty JSON array hides the list, so this waits on the empty view, not on the adapter
        // as startHome() does.
        StubStore.put("helpItems", "[]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        assertTrue(Ui.waitFor(() -> main.findViewById(R.id.homeHelpEmpty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, main.findViewById(R.id.homeHelpList).getVisibility());
    }
}
