package com.gartaria.app;

import static org.junit.Assert.assertEquals;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.MediaSearchActivity;
import com.gartaria.app.activity.MediaVideoDetailActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.WatchHistoryStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/** Job 31: film/TV search from the tools list, results grouped by source, and the watch history. */
@RunWith(RobolectricTestRunner.class)
public class MediaSearchTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private MediaSearchActivity open() {
        // the tools list's "media_search" entry starts the screen with a plain intent
        return Robolectric.buildActivity(MediaSearchActivity.class, new Intent(context, MediaSearchActivity.class)).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void search(MediaSearchActivity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.mediaSearchInput)).setText(keyword);
        activity.findViewById(R.id.mediaSearchButton).performClick();
    }

    @Test
    public void titleGivesResultsGroupedBySourceAndOpensTheDetail() throws Exception {
        Accounts.login("media");
        MediaSearchActivity activity = open();
        search(activity, "繁花");
        TextView summary = activity.findViewById(R.id.mediaSearchSummary);
        // both active backend sources answer, each with both matching titles
        assertTrue(Ui.waitFor(() -> "共 2 个来源，4 个视频".contentEquals(summary.getText()), 10000));
        RecyclerView sources = activity.findViewById(R.id.mediaSourceList);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) row(sources, i).findViewById(R.id.mediaSourceName)).getText().toString());
        }
        assertEquals(Set.of("BD资源网", "量子线路"), names);
        RecyclerView videos = activity.findViewById(R.id.mediaVideoList);
        assertEquals(2, videos.getAdapter().getItemCount());
        View first = row(videos, 0);
        assertEquals("繁花", ((TextView) first.findViewById(R.id.mediaVideoTitle)).getText().toString());

        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("繁花", detail.getStringExtra(MediaVideoDetailActivity.EXTRA_TITLE));
        JSONObject json = new JSONObject(detail.getStringExtra(MediaVideoDetailActivity.EXTRA_VIDEO_JSON));
        assertTrue(json.getJSONArray("episodes").length() >= 3);
    }

    @Test
    public void historyEntryResumesItsEpisode() throws Exception {
        Accounts.login("media");
        MediaSearchActivity activity = open();
        search(activity, "繁花");
        RecyclerView sources = activity.findViewById(R.id.mediaSourceList);
        assertTrue(Ui.waitFor(() -> sources.getAdapter().getItemCount() == 2, 10000));
        // the BD source's result, with its bdm3u8 and lzm3u8 lines
        for (int i = 0; i < 2; i++) {
            if (Ui.find(row(sources, i), "BD资源网") != null) row(sources, i).performClick();
        }
        row(activity.findViewById(R.id.mediaVideoList), 0).performClick();
        String videoJson = shadowOf(activity).getNextStartedActivity().getStringExtra(MediaVideoDetailActivity.EXTRA_VIDEO_JSON);
        // an entry as the detail screen saves it when the user leaves episode 2 after 42 s
        WatchHistoryStore.WatchHistoryEntry watched = new WatchHistoryStore.WatchHistoryEntry();
        watched.id = "json:" + Integer.toHexString(videoJson.hashCode());
        watched.title = "繁花";
        watched.episodeName = "bdm3u8 · 第02集";
        watched.positionMs = 42_000;
        watched.durationMs = 60_000;
        watched.timestamp = System.currentTimeMillis();
        watched.resumeUrl = "https://api.apibdzy.com/media/102-2.mp4";
        watched.resumeLine = "bdm3u8";
        watched.rawVideoJson = videoJson;
        watched.fallbackUrl = "https://api.apibdzy.com/media/102-1.mp4";
        watched.sourceName = "media";
        WatchHistoryStore.getInstance(context).record(watched);

        activity.findViewById(R.id.mediaHistoryButton).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView history = sheet.findViewById(R.id.historyRecycler);
        Ui.settle(200);
        View entry = row(history, 0);
        assertNotNull(Ui.find(entry, "繁花"));
        entry.performClick();
        Intent resume = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaVideoDetailActivity.class.getName(), resume.getComponent().getClassName());

        MediaVideoDetailActivity detail = Robolectric.buildActivity(MediaVideoDetailActivity.class, resume).setup().get();
        ViewGroup episodes = detail.findViewById(R.id.media_detail_episode_list);
        assertTrue(episodes.getChildAt(1).isSelected());
        TextView controllerTitle = detail.findViewById(R.id.media_detail_controller_title);
        assertEquals("bdm3u8 · 第02集", controllerTitle.getText().toString());
    }

    @Test
    public void searchNeedsLoginAndAKeyword() throws Exception {
        AccountManager.clear();
        MediaSearchActivity activity = open();
        search(activity, "繁花");
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Accounts.login("media");
        search(activity, "  ");
        assertTrue(Ui.shows(activity, "请输入搜索关键词"));
        search(activity, "没有这部片");
        assertTrue(Ui.waitFor(() -> Ui.shows(activity, "没有找到相关视频"), 10000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaSourceEmpty).getVisibility());
    }
}
