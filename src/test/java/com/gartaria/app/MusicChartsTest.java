/*
 * Opens the music screen's drawer and checks its chart list and its playlist tag list. position
 * lays out a list and finds a row by the text it shows, so rows are located by label rather than
 * by fixed index, and row returns that row's view. The chart test opens a chart, checks its three
 * tracks and plays the first after a confirm, watching the coin balance. The tag test opens a tag,
 * waits for its 45 playlists to arrive over two pages, and opens one playlist to read its songs.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.data.UserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Kuwo charts and the Kuwo playlist tags (30 playlists a page) in the music screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MusicChartsTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private MusicSearchActivity openDrawer() {
        MusicSearchActivity music = Robolectric.buildActivity(MusicSearchActivity.class,
                new Intent(context, MusicSearchActivity.class)).setup().get();
        // Opening the drawer starts loading the chart and tag lists, which the tests then wait
        // for.
        music.findViewById(R.id.musicDrawerButton).performClick();
        return music;
    }

    /** The adapter position of the row showing the text, or -1. */
    private static int position(RecyclerView list, String text) {
        // Laying the list out first creates view holders for the visible positions.
        Ui.laidOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The holder is null for positions not laid out, so only rows that have been laid out
            // can be found.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && hasText(holder.itemView, text)) return i;
        }
        return -1;
    }

    /** Whether the row holds a TextView with the text (the drawer's lists count as hidden until it has slid open). */
    private static boolean hasText(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text in a TextView still
        // matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View row(RecyclerView list, String text) {
        return Ui.row(list, position(list, text));
    }

    private static String trackTitle(RecyclerView tracks, int i) {
        return ((TextView) Ui.row(tracks, i)
                .findViewById(R.id.musicPlaylistTrackTitle)).getText().toString();
    }

    /** Playback state is static: stop it, so a running queue or random feed does not go on into the next test. */
    @After
    public void stopPlayback() {
        MusicSearchActivity.stopPlaybackGlobal();
    }

    @Test
    public void chartEntryShowsItsSongsAndATapPlaysTheKuwoMatch() throws Exception {
        UserProfile user = Accounts.login("charts");
        // 30 coins are given; the confirmed play below takes all of them, leaving 0.
        Accounts.giveCoins(user.username, 30);
        MusicSearchActivity music = openDrawer();
        RecyclerView bangs = music.findViewById(R.id.musicDrawerBangList);
        // The 6 entries include the group headers "官方榜" and "特色榜" as their own rows, which the two
        // checks below find.
        assertTrue(Ui.waitFor(() -> bangs.getAdapter().getItemCount() == 6, 10000));
        assertTrue(position(bangs, "官方榜") >= 0);
        assertTrue(position(bangs, "特色榜") >= 0);

        row(bangs, "酷我新歌榜").performClick();
        RecyclerView tracks = music.findViewById(R.id.musicPlaylistTracks);
        // The adapter is null until a chart has first been opened, so it is checked before its
        // count.
        assertTrue(Ui.waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 3, 10000));
        assertEquals("孤勇者", trackTitle(tracks, 0));
        assertEquals("凉凉", trackTitle(tracks, 2));

        // A tap on a track opens a confirm dialog before anything plays.
        Ui.row(tracks, 0).performClick();
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> "https://sdkapi.hhlqilongzhu.cn/music/kuwo/109.mp3".equals(Ui.playingUri()), 10000));
        // 30 − 30 = 0: the play was charged once.
        assertEquals(0, Accounts.coins(user.username));
    }

    @Test
    public void tagOpensItsPlaylistsThirtyAPageAndAPlaylistShowsItsSongs() {
        MusicSearchActivity music = openDrawer();
        RecyclerView tags = music.findViewById(R.id.musicDrawerTagList);
        assertTrue(Ui.waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getItemCount() > 0, 10000));
        // the "专区" category is left out
        assertEquals(6, tags.getAdapter().getItemCount());
        assertEquals(-1, position(tags, "会员专区"));

        // Tapping a tag replaces the tag list's contents with that tag's playlists.
        row(tags, "伤感").performClick();
        // page 1 has 30 of the 45; the short list asks for page 2 at once
        assertTrue(Ui.waitFor(() -> tags.getAdapter().getItemCount() == 45, 10000));
        // The settle and second count check that no third page was requested: 30 on page 1 plus 15
        // on page 2 gives 45, and the count stays there.
        Ui.settle(500);
        assertEquals(45, tags.getAdapter().getItemCount());
        // The header shows the chosen tag while its playlists are listed.
        assertEquals("伤感", ((TextView) music.findViewById(R.id.musicDrawerTagTitle)).getText().toString());

        row(tags, "伤感精选 第2辑").performClick();
        RecyclerView tracks = music.findViewById(R.id.musicPlaylistTracks);
        assertTrue(Ui.waitFor(() -> tracks.getAdapter() != null && tracks.getAdapter().getItemCount() == 2, 10000));
        // the tag's songs (光年之外, 凉凉) rotated by one for the second playlist
        assertEquals("凉凉", trackTitle(tracks, 0));
        assertEquals("光年之外", trackTitle(tracks, 1));
    }
}
