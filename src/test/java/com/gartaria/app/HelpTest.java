/*
 * Tests the help centre: the tutorial list and its toolbar search, then tutorials opened from a
 * row, with their text, toolbar title and video area. A tap is followed by building the activity
 * from the next started intent. The detail's ExoPlayer is read back from its PlayerView to check
 * the media URL and play state. Full screen must pass the URL to VideoPlayerActivity, which for
 * the viewer account plays none of it. Destroying a detail right after create must leave no player
 * views behind.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.HelpActivity;
import com.gartaria.app.activity.HelpNewActivity;
import com.gartaria.app.activity.VideoPlayerActivity;
import com.google.android.material.appbar.MaterialToolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The help centre's tutorial list and its search; a tutorial's text and video, full screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Returns once the tutorial list has rows, so row() has titles to find.
     */
    private HelpActivity startHelp() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent(context, HelpActivity.class)).setup().get();
        RecyclerView list = help.findViewById(R.id.recyclerView);
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        return help;
    }

    private static View row(HelpActivity help, String title) {
        RecyclerView list = help.findViewById(R.id.recyclerView);
        // An UNSPECIFIED height lets the list measure to its full content height, so all rows are
        // laid out before the title search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View v = Ui.find(list, title);
        while (v != null && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Searches through the toolbar's search item and its input dialog. */
    private static void search(HelpActivity help, String keyword) {
        MaterialToolbar toolbar = help.findViewById(R.id.topAppBar);
        // The input dialog's field and positive button are found by DialogX ids in the activity's
        // decor view.
        toolbar.getMenu().performIdentifierAction(R.id.search, 0);
        Ui.settle(300);
        View decor = help.getWindow().getDecorView();
        ((EditText) decor.findViewById(com.kongzue.dialogx.R.id.txt_input)).setText(keyword);
        decor.findViewById(com.kongzue.dialogx.R.id.btn_selectPositive).performClick();
    }

    /** Opens the tutorial from the list as a tap does and waits for its text. */
    private HelpNewActivity openTutorial(HelpActivity help, String title) {
        row(help, title).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        HelpNewActivity detail = Robolectric.buildActivity(HelpNewActivity.class, intent).setup().get();
        TextView text = detail.findViewById(R.id.description_text);
        // The text contains "Published at" once the tutorial's content has been filled in.
        assertTrue(Ui.waitFor(() -> text.getText().toString().contains("Published at"), 5000));
        return detail;
    }

    private static ExoPlayer player(HelpNewActivity detail) {
        // The cast relies on the detail giving its PlayerView an ExoPlayer.
        return (ExoPlayer) ((PlayerView) detail.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void tutorialsListAndSearchFiltersThem() {
        HelpActivity help = startHelp();
        RecyclerView list = help.findViewById(R.id.recyclerView);
        // Four tutorials before any search.
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(Ui.shows(help, "如何导入壁纸"));
        assertTrue(Ui.shows(help, "视频教程"));

        search(help, "壁纸");
        // "壁纸" matches two titles. The row check also makes sure the list has been laid out again
        // with the filtered items.
        assertTrue(Ui.waitFor(() -> list.getAdapter().getItemCount() == 2 && row(help, "壁纸引擎使用入门") != null, 5000));
        assertTrue(Ui.shows(help, "如何导入壁纸"));
        assertFalse(Ui.shows(help, "金币与奖励说明"));

        // a keyword that matches nothing shows the empty state
        search(help, "不存在的关键字");
        assertTrue(Ui.waitFor(() -> Ui.shows(help, "暂无数据"), 5000));
        // Nothing matches, so the adapter is empty and the empty view is shown.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void tutorialShowsItsTextAndPlaysItsVideoFullScreenStaysBehindThePaywall() throws Exception {
        Accounts.login("viewer");
        HelpActivity help = startHelp();

        HelpNewActivity text = openTutorial(help, "如何导入壁纸");
        assertTrue(((TextView) text.findViewById(R.id.description_text)).getText().toString().startsWith("在浏览器中下载壁纸包后"));
        assertEquals("如何导入壁纸", ((MaterialToolbar) text.findViewById(R.id.topAppBar)).getTitle().toString());
        // A text-only tutorial keeps the images and video container hidden.
        assertEquals(View.GONE, text.findViewById(R.id.images).getVisibility());

        HelpNewActivity video = openTutorial(help, "音乐搜索与播放");
        LinearLayout images = video.findViewById(R.id.images);
        assertEquals(View.VISIBLE, images.getVisibility());
        assertTrue(video.findViewById(R.id.player_view).isShown());
        ExoPlayer player = player(video);
        // The inline player holds the tutorial's own video URL and is set to play as soon as the
        // screen opens.
        assertEquals("https://app-server.example/media/tutorial1.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());

        // full screen hands the URL to the video player, which still asks for playback access first
        video.findViewById(R.id.fullscreen_button).performClick();
        // Going full screen pauses the inline player before the new screen starts.
        assertFalse(player.getPlayWhenReady());
        Intent full = shadowOf(video).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("https://app-server.example/media/tutorial1.mp4", full.getStringExtra("extra_url"));
        VideoPlayerActivity fullScreen = Robolectric.buildActivity(VideoPlayerActivity.class, full).setup().get();
        Ui.settle(2000);
        ExoPlayer shared = (ExoPlayer) ((PlayerView) fullScreen.findViewById(R.id.fullscreen_player_view)).getPlayer();
        MediaItem playing = shared.getCurrentMediaItem();
        // no coins, no access bought: nothing of it plays
        assertTrue(playing == null || !playing.localConfiguration.uri.toString().equals("https://app-server.example/media/tutorial1.mp4"));
    }

    @Test
    public void bilibiliTutorialPlaysTheResolvedStream() {
        HelpActivity help = startHelp();
        HelpNewActivity detail = openTutorial(help, "壁纸引擎使用入门");
        // This tutorial's stream must be resolved first, so the player's item is waited for, not
        // read at once.
        assertTrue(Ui.waitFor(() -> player(detail).getCurrentMediaItem() != null, 5000));
        assertEquals("https://api.mir6.com/media/BV1xx411c7mD.mp4", player(detail).getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void closingTheTutorialBeforeItsAnswerArrivesBuildsNoPlayer() {
        HelpActivity help = startHelp();
        row(help, "壁纸引擎使用入门").performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();

        // Only create() runs before destroy(), so any answer still pending arrives after the
        // screen is gone, and the images container must then have no children.
        ActivityController<HelpNewActivity> closed = Robolectric.buildActivity(HelpNewActivity.class, intent).create();
        closed.destroy();
        Ui.settle(1500);
        assertEquals(0, ((LinearLayout) closed.get().findViewById(R.id.images)).getChildCount());
    }
}
