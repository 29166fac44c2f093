/*
 * Drives the music screen's AI playlist flow. describe opens the AI dialog from the drawer, picks
 * the custom-description item, types and confirms, then idles the main looper. The first test
 * checks the generated playlist in the drawer, its two tracks, the JSON kept in shared
 * preferences, and playback of one song after its confirm dialog. The second checks that a blank
 * description and an answer without songs both show the failure message and leave the drawer list
 * empty. Static playback is stopped after each test.
 */
package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.data.UserProfile;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An AI playlist from a description (the backend's active model answers with songs), whose songs are then searched and played. */
@RunWith(RobolectricTestRunner.class)
public class MusicAiPlaylistTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private static AlertDialog dialog() {
        // Each step here opens a new AlertDialog, so this waits up to 5 s until the latest dialog
        // is one and is showing.
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Drawer > AI playlist > custom description, with the text typed and confirmed. */
    private static void describe(MusicSearchActivity music, String need) {
        music.findViewById(R.id.musicDrawerAiCreate).performClick();
        // Clicking position 1 with a null view acts like tapping the custom-description item in
        // the first dialog's list.
        dialog().getListView().performItemClick(null, 1, 1);
        AlertDialog d = dialog();
        Ui.editText(d.getWindow().getDecorView()).setText(need);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm before describe returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Playback state is static: stop it, so a running queue or random feed does not go on into the next test. */
    @After
    public void stopPlayback() {
        MusicSearchActivity.stopPlaybackGlobal();
    }

    @Test
    public void descriptionGivesAStoredPlaylistWhoseSongsAreSearchedAndPlayed() throws Exception {
        UserProfile user = Accounts.login("ai");
        Accounts.giveCoins(user.username, 30);
        MusicSearchActivity music = Robolectric.buildActivity(MusicSearchActivity.class, new Intent(context, MusicSearchActivity.class)).setup().get();
        describe(music, "适合运动时听的热血歌曲");
        RecyclerView drawerAi = music.findViewById(R.id.musicDrawerAiList);
        // Generation goes through the backend's model, so this waits up to 15 s for one playlist
        // to appear in the drawer.
        assertTrue(Ui.waitFor(() -> drawerAi.getAdapter().getItemCount() == 1, 15000));
        RecyclerView tracks = music.findViewById(R.id.musicPlaylistTracks);
        assertEquals(2, tracks.getAdapter().getItemCount());
        assertEquals("孤勇者", ((TextView) Ui.row(tracks, 0).findViewById(R.id.musicPlaylistTrackTitle)).getText().toString());
        assertEquals("追梦赤子心", ((TextView) Ui.row(tracks, 1).findViewById(R.id.musicPlaylistTrackTitle)).getText().toString());
        // The playlists are kept as a JSON array under "ai_playlists"; the "[]" default gives an
        // empty array rather than a parse error when nothing is stored.
        JSONArray saved = new JSONArray(context.getSharedPreferences("music_playlist_storage", Context.MODE_PRIVATE).getString("ai_playlists", "[]"));
        assertEquals("运动歌单", saved.getJSONObject(0).getString("name"));

        // A tap on the second song brings up a confirm dialog, and playing starts only after its
        // positive button.
        Ui.row(tracks, 1).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> "https://sdkapi.hhlqilongzhu.cn/music/wyy/114.mp3".equals(Ui.playingUri()), 15000));
    }

    @Test
    public void anAnswerWithoutSongsOrAnEmptyDescriptionFails() {
        MusicSearchActivity music = Robolectric.buildActivity(MusicSearchActivity.class, new Intent(context, MusicSearchActivity.class)).setup().get();
        // A blank description fails at once, so no wait is needed before the check.
        describe(music, "  ");
        assertTrue(Ui.shows(music, "AI 歌单生成失败"));

        // This description gets an answer without songs, which fails only after the model replies,
        // hence the 15 s wait.
        describe(music, "随便放点什么");
        assertTrue(Ui.waitFor(() -> Ui.shows(music, "AI 歌单生成失败"), 15000));
        assertEquals(0, ((RecyclerView) music.findViewById(R.id.musicDrawerAiList)).getAdapter().getItemCount());
    }
}
