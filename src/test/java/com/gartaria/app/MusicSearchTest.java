/*
 * Exercises the music search screen through its UI. Each test opens it with search(), which types
 * a query and presses search without waiting, then polls with resultsShown() or Ui.shows for
 * results, tips or toasts. The tests cover result rows and switching source, the blank and
 * no-match cases, and the paywall in front of playback. That paywall needs a login and enough
 * coins, charges once for a paid window, and then plays the track with its lyrics. Coin balances
 * are read through the Accounts helper before and after a purchase.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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

/** Searching the music sources, and the coin paywall in front of playback. */
@RunWith(RobolectricTestRunner.class)
public class MusicSearchTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** The music screen as Tools > Music opens it, with the query searched on the selected source. */
    private MusicSearchActivity search(String query) {
        MusicSearchActivity music = Robolectric.buildActivity(MusicSearchActivity.class,
                new Intent(context, MusicSearchActivity.class)).setup().get();
        music.findViewById(R.id.musicSearchAction).performClick();
        ((EditText) music.findViewById(R.id.musicSearchInput)).setText(query);
        music.findViewById(R.id.musicSearchButton).performClick();
        // Returns as soon as the button is clicked; callers wait for results or tips themselves.
        return music;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) Ui.row(list, position).findViewById(id)).getText().toString();
    }

    private static boolean resultsShown(MusicSearchActivity music, int count) {
        RecyclerView results = music.findViewById(R.id.musicResultList);
        // The loading indicator must be hidden as well as the count matching. Otherwise a list
        // left by an earlier search with the same size would pass while a new search is still
        // loading.
        return results.getAdapter().getItemCount() == count && music.findViewById(R.id.musicSearchLoading).getVisibility() != View.VISIBLE;
    }

    /** Taps the first result and, when the purchase dialog comes up, its confirm button. */
    private static void tapFirstResultAndConfirm(MusicSearchActivity music) {
        Ui.row(music.findViewById(R.id.musicResultList), 0).performClick();
        // Any showing dialog is accepted here. The next check allows either the unlock text on
        // screen or a dialog carrying a standard message view, before the cast to AlertDialog.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Ui.shows(music, "解锁播放") || dialog.findViewById(android.R.id.message) != null);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Playback state is static: stop it, so a running queue or random feed does not go on into the next test. */
    @After
    public void stopPlayback() {
        MusicSearchActivity.stopPlaybackGlobal();
    }

    @Test
    public void searchShowsTheSourcesMatchesAndSwitchingSourceSearchesAgain() {
        MusicSearchActivity music = search("周杰伦");
        RecyclerView results = music.findViewById(R.id.musicResultList);
        assertTrue(Ui.waitFor(() -> resultsShown(music, 4), 15000));
        assertEquals("晴天", rowText(results, 0, R.id.musicTrackTitle));
        // The artist line joins artist, source name and quality with middle dots.
        assertEquals("周杰伦 · 网易云 · 无损", rowText(results, 0, R.id.musicTrackArtist));

        // the Kugou card: its list comes as numbered text lines, then each detail as JSON
        RecyclerView sources = music.findViewById(R.id.musicSourceList);
        // Tapping the second source card searches the same query again. Both searches give 4 rows,
        // so the wait also requires the artist line to name the new source.
        Ui.row(sources, 1).performClick();
        assertTrue(Ui.waitFor(() -> resultsShown(music, 4) && rowText(results, 0, R.id.musicTrackArtist).contains("酷狗"), 15000));
        assertEquals("稻香", rowText(results, 1, R.id.musicTrackTitle));
    }

    @Test
    public void emptyQueryAndNoMatchShowTheirTips() {
        MusicSearchActivity music = search("   ");
        assertTrue(Ui.shows(music, "请输入歌曲名或歌手"));

        ((EditText) music.findViewById(R.id.musicSearchInput)).setText("没有这首歌");
        music.findViewById(R.id.musicSearchButton).performClick();
        assertTrue(Ui.waitFor(() -> music.findViewById(R.id.musicSearchEmpty).getVisibility() == View.VISIBLE
                && music.findViewById(R.id.musicSearchLoading).getVisibility() != View.VISIBLE, 10000));
        // With no match, the empty view shows and the list holds 0 rows.
        assertEquals(0, ((RecyclerView) music.findViewById(R.id.musicResultList)).getAdapter().getItemCount());
    }

    @Test
    public void playbackWithoutLoginIsRefused() {
        MusicSearchActivity music = search("青花瓷");
        assertTrue(Ui.waitFor(() -> resultsShown(music, 1), 15000));
        Ui.row(music.findViewById(R.id.musicResultList), 0).performClick();
        // Without Accounts.login, tapping a result only brings up the login tip; no purchase
        // dialog is handled.
        assertTrue(Ui.waitFor(() -> Ui.shows(music, "请先登录后再播放"), 5000));
    }

    @Test
    public void withoutCoinsThePurchaseIsRefusedAndWithCoinsTheWindowIsBoughtAndPlays() throws Exception {
        UserProfile user = Accounts.login("listener");
        MusicSearchActivity music = search("青花瓷");
        assertTrue(Ui.waitFor(() -> resultsShown(music, 1), 15000));

        tapFirstResultAndConfirm(music);
        // The first purchase, with 0 coins, is refused with a tip, and the balance stays 0.
        assertTrue(Ui.waitFor(() -> Ui.shows(music, "金币不足，请先获取金币"), 5000));
        assertEquals(0, Accounts.coins(user.username));

        Accounts.giveCoins(user.username, 50);
        tapFirstResultAndConfirm(music);
        // With 50 coins the purchase goes through and the player's URI becomes the track's stream.
        // 50 given and 20 left means 30 coins were charged.
        assertTrue(Ui.waitFor(() -> "https://sdkapi.hhlqilongzhu.cn/music/wyy/108.mp3".equals(Ui.playingUri()), 5000));
        assertEquals(20, Accounts.coins(user.username));
        assertEquals("青花瓷", MusicSearchActivity.getActiveTrack().getTitle());
        // The active track carries its lyrics, and they contain a known line of the song.
        assertNotNull(MusicSearchActivity.getActiveTrack().getLyrics());
        assertTrue(MusicSearchActivity.getActiveTrack().getLyrics().contains("天青色等烟雨"));

        // the window is paid: the next tap plays at once, with no second charge
        Ui.row(music.findViewById(R.id.musicResultList), 0).performClick();
        // A second tap within the paid window leaves the balance at 20 after 500 ms, so no second
        // charge was made.
        Ui.settle(500);
        assertEquals(20, Accounts.coins(user.username));
    }
}
