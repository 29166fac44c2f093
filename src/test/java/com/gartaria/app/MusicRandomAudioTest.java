package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.data.UserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 41: the random-audio cards (NetEase hot-review song, Ximalaya feeds, Changya), on the page the drawer's 随机电台 opens. */
@RunWith(RobolectricTestRunner.class)
public class MusicRandomAudioTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    private static String text(MusicSearchActivity music, int id) {
        return ((TextView) music.findViewById(id)).getText().toString();
    }

    /** Playback state is static: stop it, so a running queue or random feed does not go on into the next test. */
    @After
    public void stopPlayback() {
        MusicSearchActivity.stopPlaybackGlobal();
    }

    @Test
    public void cardsFetchAnItemOfTheirFeedAndATapPlaysIt() throws Exception {
        UserProfile user = Accounts.login("random");
        Accounts.giveCoins(user.username, 30);
        MusicSearchActivity music = Robolectric.buildActivity(MusicSearchActivity.class,
                new Intent(context, MusicSearchActivity.class)).setup().get();
        music.findViewById(R.id.musicDrawerModeToggle).performClick();
        music.findViewById(R.id.musicDrawerChart).performClick();
        assertEquals(View.VISIBLE, music.findViewById(R.id.musicChartRefresh).getVisibility());
        assertTrue(Ui.waitFor(() -> List.of("晴天", "平凡之路", "海阔天空").contains(text(music, R.id.hotSongTitle))
                && List.of("山间溪流", "林中鸟鸣").contains(text(music, R.id.natureSongTitle))
                && List.of("小幸运", "告白气球").contains(text(music, R.id.duckSongTitle)), 10000));
        assertEquals("自然声音馆 · 大自然", text(music, R.id.natureSongSubtitle));
        assertTrue(text(music, R.id.duckSongSubtitle).startsWith("唱鸭"));

        music.findViewById(R.id.natureCard).performClick();
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> Ui.playingUri().startsWith("https://www.hhlqilongzhu.cn/ximalaya/daziran-"), 10000));
    }
}
