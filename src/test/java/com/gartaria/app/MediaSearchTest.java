/*
 * Drives the film/TV search screens through Robolectric the way a user would. Each test logs in
 * through Accounts (or clears the account), opens MediaSearchActivity, types a keyword and taps
 * search, then reads the summary, the source list and the video list once Ui.waitFor reports the
 * expected state. A screen that a tap starts is checked through the shadow's next-started intent,
 * and some tests build that activity from the intent to follow the flow further. The expected
 * counts and titles are those the backend gives for these keywords.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.activity.MediaSearchActivity;
import com.gartaria.app.activity.MediaSourceManagerActivity;
import com.gartaria.app.activity.MediaVideoDetailActivity;
import com.gartaria.app.activity.ShortDramaSearchActivity;
import com.gartaria.app.activity.ShortVideoParserActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.MediaSourceStore;
import com.gartaria.app.media.MediaPlayerHolder;
import com.gartaria.app.data.WatchHistoryStore;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** The Tools tab's video entries, film/TV search grouped by source, the watch history, user sources. */
@RunWith(RobolectricTestRunner.class)
public class MediaSearchTest {
    /**
     * The application context, used to build intents and to reach the app-wide player and
     * watch-history singletons.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The player is shared app-wide: release it, so screens left from this test can't act on the next one's. */
    @After
    public void releasePlayer() {
        MediaPlayerHolder.getInstance(context).release();
    }

    /**
     * setup() runs create, start and resume, so the returned screen is already in its resumed
     * state before the settle.
     */
    private MediaSearchActivity open() {
        // the tools list's "media_search" entry starts the screen with a plain intent
        MediaSearchActivity activity = Robolectric.buildActivity(MediaSearchActivity.class,
                new Intent(context, MediaSearchActivity.class)).setup().get();
        Ui.settle(2000); // it loads the backend's source list when it opens
        return activity;
    }

    /** Clicks the nearest clickable view around the shown text. */
    private static void tap(MainActivity main, String text) {
        // A label often sits inside a clickable row, so the loop climbs from the found view to its
        // first clickable ancestor and clicks that.
        View view = Ui.find(main.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * This takes the same path as a user tap; the result comes later, so callers wait on the
     * summary or the lists afterwards.
     */
    private static void search(MediaSearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.mediaSearchInput)).setText(keyword);
        activity.findViewById(R.id.mediaSearchButton).performClick();
    }

    @Test
    public void toolsTabOpensTheVideoScreens() throws Exception {
        Accounts.login("media");
        // Target page index 1 opens the main screen on the tools tab instead of its first page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(MainActivity.EXTRA_TARGET_PAGE, 1)).setup().get();
        // The entry shows only after the tab has loaded, so this waits up to 5 s before tapping.
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "影音娱乐"), 5000));
        tap(main, "影音娱乐");
        // Seeing the search tool's label proves that the tap on the entry expanded the video
        // tools.
        assertTrue(Ui.waitFor(() -> Ui.shows(main, "影视搜索"), 5000));
        // Each pair is a label and the activity class that a tap on it must start.
        Object[][] tools = {{"影视搜索", MediaSearchActivity.class}, {"短剧搜索", ShortDramaSearchActivity.class},
                {"短视频解析", ShortVideoParserActivity.class}};
        for (Object[] tool : tools) {
            tap(main, (String) tool[0]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen that its own tap started.
            assertEquals(((Class<?>) tool[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void titleGivesResultsGroupedBySourceAndOpensTheDetail() throws Exception {
        Accounts.login("media");
        MediaSearchActivity activity = open();
        search(activity, "繁花");
        TextView summary = activity.findViewById(R.id.mediaSearchSummary);
        // both active backend sources answer, each with both matching titles
        assertTrue(Ui.waitFor(() -> "共 2 个来源，4 个视频".contentEquals(summary.getText()), 10000));
        // The rows come in no fixed order, so the two names are collected into a set and compared
        // as a set.
        RecyclerView sources = activity.findViewById(R.id.mediaSourceList);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) Ui.row(sources, i).findViewById(R.id.mediaSourceName)).getText().toString());
        }
        assertEquals(Set.of("BD资源网", "量子线路"), names);
        RecyclerView videos = activity.findViewById(R.id.mediaVideoList);
        // The video list shows only the selected source's results: 2 of the 4 in the summary.
        assertEquals(2, videos.getAdapter().getItemCount());
        View first = Ui.row(videos, 0);
        assertEquals("繁花", ((TextView) first.findViewById(R.id.mediaVideoTitle)).getText().toString());

        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("繁花", detail.getStringExtra(MediaVideoDetailActivity.EXTRA_TITLE));
        JSONObject json = new JSONObject(detail.getStringExtra(MediaVideoDetailActivity.EXTRA_VIDEO_JSON));
        // Three or more episodes are needed so that the history test below can resume episode 2 of
        // a longer list.
        assertTrue(json.getJSONArray("episodes").length() >= 3);
    }

    @Test
    public void historyEntryResumesItsEpisode() throws Exception {
        Accounts.login("media");
        MediaSearchActivity activity = open();
        search(activity, "繁花");
        RecyclerView sources = activity.findViewById(R.id.mediaSourceList);
        // Waits up to 10 s for both source rows before choosing one.
        assertTrue(Ui.waitFor(() -> sources.getAdapter().getItemCount() == 2, 10000));
        // the BD source's result, with its bdm3u8 and lzm3u8 lines
        for (int i = 0; i < 2; i++) {
            // Because the row order is not fixed, every row is checked for the BD label and only
            // the matching row is clicked.
            if (Ui.find(Ui.row(sources, i), "BD资源网") != null) Ui.row(sources, i).performClick();
        }
        Ui.row(activity.findViewById(R.id.mediaVideoList), 0).performClick();
        // The raw JSON is kept because the history entry must carry it to reopen this same video,
        // and its id is derived from it.
        String videoJson = shadowOf(activity).getNextStartedActivity().getStringExtra(MediaVideoDetailActivity.EXTRA_VIDEO_JSON);
        // an entry as the detail screen saves it when the user leaves episode 2 after 42 s
        WatchHistoryStore.WatchHistoryEntry watched = new WatchHistoryStore.WatchHistoryEntry();
        // The id is "json:" plus the JSON's hashCode in hex, matching the detail screen's key. For
        // example, a hashCode of 255 gives "json:ff", and -1 gives "json:ffffffff", since
        // toHexString prints negative values unsigned.
        watched.id = "json:" + Integer.toHexString(videoJson.hashCode());
        watched.title = "繁花";
        // The episode name joins the line and the episode label with " · "; the controller title
        // checked at the end must show exactly this text.
        watched.episodeName = "bdm3u8 · 第02集";
        // 42 000 of 60 000 ms leaves the episode part-watched, so the entry is a resume point
        // rather than a finished item.
        watched.positionMs = 42_000;
        watched.durationMs = 60_000;
        watched.timestamp = System.currentTimeMillis();
        // The resume URL is episode 2's file and the fallback is episode 1's.
        watched.resumeUrl = "https://api.apibdzy.com/media/102-2.mp4";
        watched.resumeLine = "bdm3u8";
        watched.rawVideoJson = videoJson;
        watched.fallbackUrl = "https://api.apibdzy.com/media/102-1.mp4";
        watched.sourceName = "media";
        // The entry is recorded straight into the store, so the history sheet has an entry without
        // any playback happening.
        WatchHistoryStore.getInstance(context).record(watched);

        activity.findViewById(R.id.mediaHistoryButton).performClick();
        // The history opens as a dialog, so the most recent dialog is the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView history = sheet.findViewById(R.id.historyRecycler);
        // A short settle lets the recycler bind its rows before row 0 is read.
        Ui.settle(200);
        View entry = Ui.row(history, 0);
        assertNotNull(Ui.find(entry, "繁花"));
        entry.performClick();
        Intent resume = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaVideoDetailActivity.class.getName(), resume.getComponent().getClassName());

        // Building the detail screen from the resume intent shows what it restores from the entry.
        MediaVideoDetailActivity detail = Robolectric.buildActivity(MediaVideoDetailActivity.class, resume).setup().get();
        ViewGroup episodes = detail.findViewById(R.id.media_detail_episode_list);
        // Child index 1 is the second episode button, so resuming selected episode 2 from the
        // entry and not the first one.
        assertTrue(episodes.getChildAt(1).isSelected());
        TextView controllerTitle = detail.findViewById(R.id.media_detail_controller_title);
        assertEquals("bdm3u8 · 第02集", controllerTitle.getText().toString());
    }

    @Test
    public void userSourceIsAddedAndSearchedButABadUrlIsRefused() throws Exception {
        Accounts.login("media");
        // The controller is kept so the search screen can be paused and resumed later, as it would
        // be on return from the manager.
        ActivityController<MediaSearchActivity> controller = Robolectric.buildActivity(MediaSearchActivity.class,
                new Intent(context, MediaSearchActivity.class)).setup();
        MediaSearchActivity activity = controller.get();
        Ui.settle(2000);
        activity.findViewById(R.id.mediaManageSources).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaSourceManagerActivity.class.getName(), manage.getComponent().getClassName());
        MediaSourceManagerActivity manager = Robolectric.buildActivity(MediaSourceManagerActivity.class, manage).setup().get();

        manager.findViewById(R.id.mediaSourceManagerAdd).performClick();
        Ui.settle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogSourceNameInput)).setText("我的源");
        EditText url = dialog.findViewById(R.id.dialogSourceUrlInput);
        // A host without a scheme must be refused.
        url.setText("api.apibdzy.com/没有协议");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(100);
        // On a bad URL the dialog stays open, the URL field shows the error, and the store is left
        // empty.
        assertTrue(dialog.isShowing());
        assertEquals("请输入有效的接口地址", ((TextInputLayout) dialog.findViewById(R.id.dialogSourceUrlLayout)).getError().toString());
        assertTrue(MediaSourceStore.getSources().isEmpty());

        // The same URL padded with spaces and given a scheme is accepted.
        url.setText(" https://api.apibdzy.com/api.php/provide/vod/from/bdm3u8/ ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.settle(100);
        assertFalse(dialog.isShowing());
        assertEquals(1, MediaSourceStore.getSources().size());
        assertNotNull(Ui.find(Ui.row(manager.findViewById(R.id.mediaSourceManagerList), 0), "我的源"));
        // Finishing the manager leaves the search screen to come back to.
        manager.finish();

        // back on the search screen the user source is searched too
        controller.pause().resume();
        search(activity, "狂飙");
        TextView summary = activity.findViewById(R.id.mediaSearchSummary);
        assertTrue(Ui.waitFor(() -> "共 3 个来源，3 个视频".contentEquals(summary.getText()), 10000));
        RecyclerView sources = activity.findViewById(R.id.mediaSourceList);
        boolean shown = false;
        // The |= keeps the flag true once any of the three rows shows the user source's name.
        for (int i = 0; i < 3; i++) shown |= Ui.find(Ui.row(sources, i), "我的源") != null;
        assertTrue(shown);
    }

    @Test
    public void searchNeedsLoginAndAKeyword() throws Exception {
        // With no account, a search starts the account screen instead of searching.
        AccountManager.clear();
        MediaSearchActivity activity = open();
        search(activity, "繁花");
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Accounts.login("media");
        // A keyword made only of spaces counts as empty and gives a prompt at once, with no wait.
        search(activity, "  ");
        assertTrue(Ui.shows(activity, "请输入搜索关键词"));
        // No source has this title, so the no-results message and the empty source view appear.
        search(activity, "没有这部片");
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, "没有找到相关视频"), 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaSourceEmpty).getVisibility());
    }
}
