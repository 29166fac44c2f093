/*
 * Exercises MainActivity's start paths, its three-tab pager, back handling and the target-page
 * extra, plus the landing page's drawer. StubStore is reset before each test, so backend state and
 * counts start fresh. Asynchronous loads are polled with Ui.waitFor. Ui.settle passes time so tab
 * fades and drawer slides can finish before the next action.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.gartaria.app.activity.DownloadManagementActivity;
import com.gartaria.app.activity.LandingPageActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.activity.ToolsModernActivity;
import com.gartaria.app.stub.StubStore;
import com.zenriria.utils.AdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start-up from the launcher, the landing page, and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void resetServer() {
        // Clearing the store keeps counts from other tests out, which the launcher test relies on
        // when it expects exactly 1.
        StubStore.reset();
    }

    private Intent launcherIntent() {
        // Resolves the launcher intent declared in the manifest; the first test asserts that it
        // targets MainActivity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static ViewPager2 pager(MainActivity activity) {
        return activity.findViewById(R.id.main_pane);
    }

    @Test
    public void launcherStartOpensLandingAndShowsHomeFromTheBackend() throws Exception {
        Intent launch = launcherIntent();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // A launcher start opens the landing page on top, while the pager holds three tabs and
        // shows tab 0.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, pager(main).getAdapter().getItemCount());
        assertEquals(0, pager(main).getCurrentItem());
        // the home tab's help items come from the stand-in backend
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "帮助中心"), 10000));
        // The activity entry in StubStore reads a count of 1 after the home load.
        assertEquals(1, new org.json.JSONObject(StubStore.get("activity")).optInt("count"));
        // YApplication's ad SDK init ran through the ad service and the SDK stand-ins
        assertTrue(Ui.waitFor(AdUtils::isIsInit, 10000));
    }

    @Test
    public void recreatedOrSharedStartSkipsTheLandingPage() {
        Intent share = new Intent(Intent.ACTION_MAIN).setClass(context, MainActivity.class);
        // An ACTION_MAIN intent without the launcher category starts no other activity, so the
        // landing page is skipped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tabsSwitchAndBackOnOtherTabsReturnsHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.nav_item_2).performClick();
        assertTrue(Ui.waitFor(() -> pager(main).getCurrentItem() == 2, 3000));
        // Each tap is followed by a settle so the next tap is not swallowed mid-fade.
        Ui.settle(600); // the fade ends before the next tap is taken
        main.findViewById(R.id.nav_item_1).performClick();
        assertTrue(Ui.waitFor(() -> pager(main).getCurrentItem() == 1, 3000));
        Ui.settle(600);

        // Back on a non-home tab goes to tab 0 without finishing; only a second back, on home,
        // finishes the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(Ui.waitFor(() -> pager(main).getCurrentItem() == 0, 3000));
        assertTrue(!main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void targetPageExtraOpensThatTabOnStartAndOnNewIntent() {
        // The extra selects tab 2 on start, and a later new intent moves to tab 1.
        Intent intent = new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_TARGET_PAGE, 2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(Ui.waitFor(() -> pager(controller.get()).getCurrentItem() == 2, 3000));
        Ui.settle(600);

        controller.newIntent(new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_TARGET_PAGE, 1));
        assertTrue(Ui.waitFor(() -> pager(controller.get()).getCurrentItem() == 1, 3000));
        Ui.settle(600);
        // out of range: ignored
        controller.newIntent(new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_TARGET_PAGE, 7));
        Ui.settle(600);
        assertEquals(1, pager(controller.get()).getCurrentItem());
    }

    /** Runs the drawer's slide: Robolectric draws no frames, so its per-frame scroll step is called here. */
    private static void slide(DrawerLayout drawer) {
        // Forty 20 ms steps give 800 ms of animation time, each followed by computeScroll to
        // advance the drawer's scroller.
        for (int i = 0; i < 40; i++) {
            Ui.settle(20);
            drawer.computeScroll();
        }
    }

    @Test
    public void landingDrawerOpensToolCentreDownloadsAndProfile() {
        ActivityController<LandingPageActivity> controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
        LandingPageActivity landing = controller.get();
        landing.findViewById(R.id.menuButton).performClick();
        DrawerLayout drawer = landing.findViewById(R.id.rootContainer);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(landing.findViewById(R.id.navDrawer)));

        // Each getNextStartedActivity consumes one intent, so every click is checked against the
        // intent it alone started.
        landing.findViewById(R.id.navToolCenter).performClick();
        assertEquals(ToolsModernActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        landing.findViewById(R.id.navDownloadManagement).performClick();
        assertEquals(DownloadManagementActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        landing.findViewById(R.id.navProfile).performClick();
        Intent profile = shadowOf(landing).getNextStartedActivity();
        assertNotNull(profile);
        assertEquals(MainActivity.class.getName(), profile.getComponent().getClassName());
        // Profile reopens MainActivity on tab 2 and finishes the landing page.
        assertEquals(2, profile.getIntExtra(MainActivity.EXTRA_TARGET_PAGE, 0));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void backOnLandingClosesTheDrawerThenReturnsToMain() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        DrawerLayout drawer = landing.findViewById(R.id.rootContainer);
        landing.findViewById(R.id.menuButton).performClick();
        slide(drawer);
        // The first back closes the open drawer and keeps the landing page running; the second one
        // finishes it.
        landing.getOnBackPressedDispatcher().onBackPressed();
        slide(drawer);
        assertTrue(!drawer.isDrawerOpen(landing.findViewById(R.id.navDrawer)));
        assertTrue(!landing.isFinishing());
        landing.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(landing.isFinishing());
    }
}
