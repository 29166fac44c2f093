/*
 * Drives the short-drama search screen and the full-screen player under Robolectric. searched
 * builds the screen, types a keyword, presses search and waits for the finished summary;
 * playerIntentForFirstEpisode then clicks the first result, the first episode in the episode
 * dialog and the first entry of the options dialog, and returns the intent the screen started. The
 * tests check each source's result list, the refusal of an empty keyword, and a player built from
 * that intent. The player is one app-wide ExoPlayer reached through MediaPlayerHolder, which
 * player() and playing() read and which the @After method releases.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.ShortDramaSearchActivity;
import com.gartaria.app.activity.VideoPlayerActivity;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.media.MediaPlayerHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Short-drama search per source, episodes, and the full-screen player it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShortDramaTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The player is shared app-wide: release it, so screens left from this test can't act on the next one's. */
    @After
    public void releasePlayer() {
        MediaPlayerHolder.getInstance(context).release();
    }

    /**
     * Returns only once the summary names this exact keyword, so callers can read the result and
     * source lists straight away.
     */
    private ShortDramaSearchActivity searched(String keyword) {
        // the tools list's "short_drama_search" entry starts the screen with a plain intent
        ShortDramaSearchActivity activity = Robolectric.buildActivity(ShortDramaSearchActivity.class,
                new Intent(context, ShortDramaSearchActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.shortDramaInput)).setText(keyword);
        activity.findViewById(R.id.shortDramaSearchButton).performClick();
        TextView summary = activity.findViewById(R.id.shortDramaSummary);
        // String.contentEquals takes the CharSequence that getText returns, which may be a
        // Spannable; String.equals would be false for any non-String text.
        assertTrue(Ui.waitFor(() -> ("搜索完成 · " + keyword).contentEquals(summary.getText()), 10000));
        return activity;
    }

    /** Search, first Baidu result, its episode 1, "play": the intent the screen starts. */
    private Intent playerIntentForFirstEpisode(ShortDramaSearchActivity activity) {
        RecyclerView results = activity.findViewById(R.id.shortDramaResultList);
        // The click opens the episode dialog; this is the first row of whichever source is
        // selected at the moment, so callers choose the source first.
        Ui.row(results, 0).performClick();
        // getLatestDialog is null until some dialog has been shown, so the null check has to come
        // before isShowing.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        RecyclerView episodes = ShadowDialog.getLatestDialog().findViewById(R.id.shortDramaEpisodeList);
        // The count here has to match the three entries the test later reads from the intent's
        // episode JSON.
        assertEquals("逆袭人生之龙王归来 · 共 3 集",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shortDramaEpisodeHeader)).getText().toString());
        Ui.settle(100);
        Ui.row(episodes, 0).performClick();
        // The condition changes only when an AlertDialog becomes the newest dialog, which is the
        // options list the episode click opens.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.settle(100);
        // The options dialog must offer the HD variant of episode 1; the returned intent's URL
        // ends in "-1-720" for that choice.
        assertNotNull(Ui.find(options.getWindow().getDecorView(), "逆袭人生之龙王归来 第1集（高清）"));
        ListView items = options.getListView();
        // ListView.performItemClick passes position 0 and id 0 to the item click listener, so this
        // picks the first option.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        // getNextStartedActivity removes the intent from Robolectric's queue and returns null if
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private ExoPlayer player() {
        return MediaPlayerHolder.getInstance(context).getPlayer();
    }

    private String playing() {
        MediaItem item = player().getCurrentMediaItem();
        // Null when the player has no current item. Callers compare with the literal first, so a
        // null never throws.
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    @Test
    public void keywordGivesResultsPerSourceAndAnEpisodeOpensThePlayer() throws Exception {
        ShortDramaSearchActivity activity = searched("逆袭");
        RecyclerView sources = activity.findViewById(R.id.shortDramaSourceList);
        RecyclerView results = activity.findViewById(R.id.shortDramaResultList);
        // Five sources are listed, and the first is selected when the results arrive.
        assertEquals(5, sources.getAdapter().getItemCount());
        // Baidu is selected first
        assertNotNull(Ui.find(Ui.row(results, 0), "逆袭人生之龙王归来"));
        // A source row click switches the result list to that source's results without running the
        // search again.
        Ui.row(sources, 1).performClick();
        assertNotNull(Ui.find(Ui.row(results, 0), "逆袭之路"));
        Ui.row(sources, 2).performClick();
        // Source 2 has nothing for this keyword: the list is empty and the empty-state text is
        // shown instead. Source 3 is not checked.
        assertEquals(0, results.getAdapter().getItemCount());
        assertTrue(Ui.shows(activity, "没有找到相关短剧"));
        Ui.row(sources, 4).performClick();
        assertNotNull(Ui.find(Ui.row(results, 0), "逆袭千金"));
        // Selects source 0 again, because the helper below expects that source's first title in
        // the episode header.
        Ui.row(sources, 0).performClick();

        Intent play = playerIntentForFirstEpisode(activity);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://sdkapi.hhlqilongzhu.cn/media/duanju/bd1001-1-720.mp4", play.getStringExtra("extra_url"));
        // extra_video_json carries every episode, not only the one that was chosen.
        JSONArray episodes = new JSONObject(play.getStringExtra("extra_video_json")).getJSONArray("episodes");
        assertEquals(3, episodes.length());
        // episodes not resolved yet are placeholders the player resolves through the same provider
        assertEquals("shortdrama://baidu_duanju?video_id=bd1001-e2", episodes.getJSONObject(1).getString("url"));
    }

    @Test
    public void emptyKeywordStartsNoSearch() {
        // The input is never filled, so the search button sees an empty keyword.
        ShortDramaSearchActivity activity = Robolectric.buildActivity(ShortDramaSearchActivity.class,
                new Intent(context, ShortDramaSearchActivity.class)).setup().get();
        activity.findViewById(R.id.shortDramaSearchButton).performClick();
        assertTrue(Ui.shows(activity, "请输入短剧名称"));
        // The summary still shows its waiting text, so pressing search with no keyword leaves the
        // summary unchanged.
        assertTrue(Ui.shows(activity, "等待搜索"));
    }

    @Test
    public void playerResolvesPlaceholdersAndHasSpeedsLongPressAndShare() throws Exception {
        // The account is logged in and has 10 coins before the player opens. The player then shows
        // an AlertDialog whose positive button has to be pressed before the first episode plays.
        UserProfile user = Accounts.login("drama");
        Accounts.giveCoins(user.username, 10);
        // A different keyword leads to the same first result, which the helper's header check
        // confirms.
        Intent play = playerIntentForFirstEpisode(searched("龙王"));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Episode 1 plays the same URL that the search screen put into extra_url.
        assertTrue(Ui.waitFor(() -> "https://sdkapi.hhlqilongzhu.cn/media/duanju/bd1001-1-720.mp4".equals(playing()), 10000));

        // episode 2 is a shortdrama:// placeholder: resolved through the provider, then played
        player.findViewById(R.id.controller_episodes).performClick();
        Ui.settle(100);
        ListView episodes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        // The resolved address keeps the "-720" quality of the episode chosen first; only the
        // episode number changes, from 1 to 2.
        assertTrue(Ui.waitFor(() -> "https://sdkapi.hhlqilongzhu.cn/media/duanju/bd1001-2-720.mp4".equals(playing()), 10000));
        // (the stand-in's clips last a second: hold playback so the episode stays put)
        player().setPlayWhenReady(false);

        // One click moves the speed from the default up to the next step, 1.25x. The label and the
        // player's PlaybackParameters both have to show it.
        TextView speed = player.findViewById(R.id.controller_speed);
        player.findViewById(R.id.controller_speed).performClick();
        assertEquals("倍速 1.25x", speed.getText().toString());
        assertEquals(1.25f, player().getPlaybackParameters().speed, 0.001f);

        // holding the picture plays at 3x until the finger lifts
        View view = player.findViewById(R.id.fullscreen_player_view);
        // The same downTime is used for DOWN and UP, so both events belong to one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The finger is held down for 800 ms before the speed is read, longer than a tap.
        Ui.settle(800);
        assertEquals(3.0f, player().getPlaybackParameters().speed, 0.001f);
        assertEquals("倍速 3.0x", speed.getText().toString());
        // After the finger lifts, the speed goes back to the 1.25x chosen before the hold, not to
        // 1.0x, so the earlier choice is kept during the long press.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1.25f, player().getPlaybackParameters().speed, 0.001f);

        player.findViewById(R.id.controller_share).performClick();
        // Sharing starts a chooser; the actual send intent is inside it under EXTRA_INTENT.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(playing(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(playing().startsWith("https://sdkapi.hhlqilongzhu.cn/media/duanju/bd1001-"));
    }
}
