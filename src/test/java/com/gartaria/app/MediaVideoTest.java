/*
 * Follows a search result into its detail screen and checks the coin gate, episode and line
 * switching, the full-screen hand-off and a refused link parse. Each check reads which URI the
 * shared ExoPlayer holds. detailIntentFromSearch replays the search flow and returns the detail
 * intent, and openDetail builds the detail activity from it; the purchase dialog then appears.
 * Coin balances are set and read through Accounts around each purchase, and the player, taken from
 * MediaPlayerHolder just as the screens take it, is released after every test.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.activity.MediaSearchActivity;
import com.gartaria.app.activity.MediaVideoDetailActivity;
import com.gartaria.app.activity.VideoPlayerActivity;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.media.MediaPlayerHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A search result's detail screen, the playback gate (coins for an access window), inline and full-screen play. */
@RunWith(RobolectricTestRunner.class)
public class MediaVideoTest {
    /**
     * The application context, used for intents and for reaching MediaPlayerHolder's shared
     * player.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The player is shared app-wide: release it, so screens left from this test can't act on the next one's. */
    @After
    public void releasePlayer() {
        MediaPlayerHolder.getInstance(context).release();
    }

    /** Searches like the user and returns the intent a tap on the first result starts. */
    private Intent detailIntentFromSearch(String keyword) {
        MediaSearchActivity search = Robolectric.buildActivity(MediaSearchActivity.class,
                new Intent(context, MediaSearchActivity.class)).setup().get();
        Ui.settle(2000); // it loads the backend's source list when it opens
        ((EditText) search.findViewById(R.id.mediaSearchInput)).setText(keyword);
        search.findViewById(R.id.mediaSearchButton).performClick();
        // both sources answer; the BD source (its bdm3u8 and lzm3u8 lines) is picked in the source list
        RecyclerView sources = search.findViewById(R.id.mediaSourceList);
        // Waits up to 10 s until both sources have answered, so the BD row exists before the scan.
        assertTrue(Ui.waitFor(() -> sources.getAdapter().getItemCount() == 2, 10000));
        for (int i = 0; i < 2; i++) {
            // The row order is not fixed, so only the row showing the BD label is clicked.
            if (Ui.find(Ui.row(sources, i), "BD资源网") != null) Ui.row(sources, i).performClick();
        }
        // A click on the chosen source's first video starts the detail screen, and the method
        // returns that popped intent.
        Ui.row(search.findViewById(R.id.mediaVideoList), 0).performClick();
        return shadowOf(search).getNextStartedActivity();
    }

    private MediaVideoDetailActivity openDetail(String keyword) {
        Intent intent = detailIntentFromSearch(keyword);
        // The target is checked before building, so a wrong screen fails here with a clear message
        // rather than later.
        assertEquals(MediaVideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MediaVideoDetailActivity.class, intent).setup().get();
    }

    private static AlertDialog purchaseDialog() {
        // The gate dialog appears some time after the detail screen opens, so this waits up to 10
        // s for a showing AlertDialog.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ExoPlayer player() {
        return MediaPlayerHolder.getInstance(context).getPlayer();
    }

    private String playing() {
        MediaItem item = player().getCurrentMediaItem();
        // Gives null when the player holds no item, so the waits can call equals on the expected
        // string without a null check.
        return item == null ? null : item.localConfiguration.uri.toString();
    }

    private static View button(MediaVideoDetailActivity activity, int containerId, String text) {
        // Only the container's direct children are searched; the AssertionError names the missing
        // label so the failure is readable.
        ViewGroup container = activity.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void episodePassesTheCoinGateAndPlaysThenTheNextFollows() throws Exception {
        UserProfile user = Accounts.login("viewer");
        // 25 coins cover the price of 10, leaving 15 after one charge.
        Accounts.giveCoins(user.username, 25);
        MediaVideoDetailActivity detail = openDetail("狂飙");
        assertEquals("狂飙", ((TextView) detail.findViewById(R.id.media_detail_title)).getText().toString());

        // the gate asks for the configured price before anything plays
        AlertDialog dialog = purchaseDialog();
        assertTrue(Ui.find(dialog.getWindow().getDecorView(), "播放需要消耗 10 金币，解锁后 24 小时内可随时观看。") != null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> "https://api.apibdzy.com/media/104-1.mp4".equals(playing()), 10000));
        // 25 − 10 = 15: exactly one charge for the first episode.
        assertEquals(15, Accounts.coins(user.username));

        // the access window is remembered: the next episode plays without a second charge
        button(detail, R.id.media_detail_episode_list, "第02集").performClick();
        assertTrue(Ui.waitFor(() -> "https://api.apibdzy.com/media/104-2.mp4".equals(playing()), 10000));
        // The balance is still 15 because the access window bought above covers the second
        // episode.
        assertEquals(15, Accounts.coins(user.username));
        // when an episode ends (the user drags to its end) the next one follows
        assertTrue(Ui.waitFor(() -> player().getDuration() > 0, 10000));
        // Seeking to the duration ends episode 2, and the wait below expects episode 3's file
        // next, up to 15 s.
        player().seekTo(player().getDuration());
        assertTrue(Ui.waitFor(() -> "https://api.apibdzy.com/media/104-3.mp4".equals(playing()), 15000));
    }

    @Test
    public void purchaseWithoutCoinsIsRefusedAndOpensTheCoinGuide() throws Exception {
        // No coins are given, so the balance starts at 0.
        UserProfile user = Accounts.login("viewer");
        MediaVideoDetailActivity detail = openDetail("狂飙");
        purchaseDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> Ui.shows(detail, "金币不足，请先获取金币"), 10000));
        assertEquals(CoinGuideActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // playWhenReady stays false, so the refused purchase started no playback.
        assertFalse(player().getPlayWhenReady());
        // The balance is unchanged at 0, so no charge was made.
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void fullScreenFromTheDetailTakesOverTheRunningEpisode() throws Exception {
        UserProfile user = Accounts.login("viewer");
        // Exactly 10 coins, the gate's price, so the balance is 0 after the purchase.
        Accounts.giveCoins(user.username, 10);
        MediaVideoDetailActivity detail = openDetail("流浪地球");
        purchaseDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> "https://api.apibdzy.com/media/101-1.mp4".equals(playing()), 10000));

        detail.findViewById(R.id.media_detail_controller_fullscreen).performClick();
        Intent fullscreen = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), fullscreen.getComponent().getClassName());
        // The player screen is built from the fullscreen intent so it attaches to the shared
        // player.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, fullscreen).setup().get();
        // the shared player goes on with the same episode, without a second gate
        TextView title = player.findViewById(R.id.controller_title);
        // The title is the video name, two spaces, then the line and episode; the assertion
        // message prints the actual title if the check fails.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("流浪地球2  bdm3u8 · 第01集"));
        assertEquals("https://api.apibdzy.com/media/101-1.mp4", playing());
        // The balance stays 0, so the full-screen screen did not charge a second time.
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void aBilibiliLinkThatTheParserRefusesShowsTheParseFailure() {
        // The player screen is started directly with a link whose parse fails, bypassing the
        // detail screen and its gate.
        Intent intent = VideoPlayerActivity.buildIntent(context, "https://www.bilibili.com/bangumi/play/ep1", "番剧", null, 0);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The expected message is read from string resources, so the check follows the app's own
        // text.
        assertTrue(Ui.waitFor(() -> Ui.shows(player, context.getString(R.string.media_video_parse_failed)), 5000));
    }

    @Test
    public void lzcdnLineIsResolvedFromItsSharePage() throws Exception {
        UserProfile user = Accounts.login("viewer");
        Accounts.giveCoins(user.username, 10);
        MediaVideoDetailActivity detail = openDetail("流浪地球");
        purchaseDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> "https://api.apibdzy.com/media/101-1.mp4".equals(playing()), 10000));

        // The line buttons sit in their own list; this one switches the running episode to the
        // lzm3u8 line.
        button(detail, R.id.media_detail_line_list, "lzm3u8 (1)").performClick();
        // Only the part before the sign query parameter is compared, so any signature value
        // resolved from the share page matches.
        assertTrue(Ui.waitFor(() -> playing().startsWith("https://v.lzcdn.example/media/101-1.mp4?sign="), 10000));
    }
}
