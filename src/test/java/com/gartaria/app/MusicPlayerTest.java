package com.gartaria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.activity.MusicPlayerActivity;
import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.music.MusicPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Jobs 49, 50 and 51: the now-playing screen, the background playback service and its notification, the floating bubble. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MusicSearchActivity music;

    /** A paying listener searches "周杰伦" (晴天, 稻香, 青花瓷, 告白气球) and plays the first result. */
    @Before
    public void playFirstResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        UserProfile user = Accounts.login("player");
        Accounts.giveCoins(user.username, 30);
        music = Robolectric.buildActivity(MusicSearchActivity.class, new Intent(app, MusicSearchActivity.class)).setup().get();
        music.findViewById(R.id.musicSearchAction).performClick();
        ((EditText) music.findViewById(R.id.musicSearchInput)).setText("周杰伦");
        music.findViewById(R.id.musicSearchButton).performClick();
        RecyclerView results = music.findViewById(R.id.musicResultList);
        assertTrue(Ui.waitFor(() -> results.getAdapter().getItemCount() == 4
                && music.findViewById(R.id.musicSearchLoading).getVisibility() != View.VISIBLE, 15000));
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        results.layout(0, 0, 1080, results.getMeasuredHeight());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> playing("102"), 5000));
    }

    private static boolean playing(String songId) {
        ExoPlayer player = MusicSearchActivity.getActivePlayer();
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        return item != null && item.localConfiguration.uri.toString().endsWith("/" + songId + ".mp3");
    }

    private static View bubble(android.app.Activity activity) {
        return activity.findViewById(android.R.id.content).findViewById(R.id.musicPlayerBubble);
    }

    private MusicPlayerActivity openPlayerFromBubble() {
        View bubble = bubble(music);
        assertNotNull(bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        bubble.performClick();
        Intent opened = shadowOf(music).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(MusicPlayerActivity.class, opened).setup().get();
    }

    @Test
    public void bubbleShowsWhilePlayingInEveryScreenAndOpensThePlayer() {
        openPlayerFromBubble();
        // another screen of the app gets the bubble too, until playback stops
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        assertNotNull(bubble(main));
        MusicSearchActivity.stopPlaybackGlobal();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity after = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        View gone = bubble(after);
        assertTrue(gone == null || gone.getVisibility() != View.VISIBLE);
    }

    @Test
    public void playerShowsTrackAndLyricsCyclesModesSkipsAndDownloads() {
        MusicPlayerActivity player = openPlayerFromBubble();
        assertEquals("晴天", ((TextView) player.findViewById(R.id.playerTitle)).getText().toString());
        assertEquals("周杰伦", ((TextView) player.findViewById(R.id.playerArtist)).getText().toString());
        assertEquals("无损", ((TextView) player.findViewById(R.id.playerQuality)).getText().toString());
        assertTrue(((TextView) player.findViewById(R.id.playerLyricPreview)).getText().toString().contains("故事的小黄花"));

        View mode = player.findViewById(R.id.playerModeButton);
        CharSequence before = mode.getContentDescription();
        mode.performClick();
        assertFalse(before.equals(mode.getContentDescription()));
        while (!"顺序播放".contentEquals(mode.getContentDescription())) mode.performClick();

        player.findViewById(R.id.playerNext).performClick();
        assertTrue(Ui.waitFor(() -> playing("103"), 5000));
        player.findViewById(R.id.playerPrev).performClick();
        assertTrue(Ui.waitFor(() -> playing("102"), 5000));

        player.findViewById(R.id.playerDownload).performClick();
        assertTrue(Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        File folder = new File(MusicDownloadStorage.getRootDirectory(app), "MusicFolder");
        assertTrue(Ui.waitFor(() -> MusicDownloadStorage.listPackages(folder).size() == 1, 10000));
        assertTrue(Ui.waitFor(() -> Ui.shows(player, "已下载：" + MusicDownloadStorage.listPackages(folder).get(0).getName()), 3000));
    }

    @Test
    public void serviceShowsTheTrackInItsNotificationAndItsActionsControlPlayback() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MusicPlaybackService.class.getName(), started.getComponent().getClassName());
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("晴天", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("周杰伦", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, shown.actions.length);

        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.NEXT"), 0, 2);
        assertTrue(Ui.waitFor(() -> playing("103"), 5000));
        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.UPDATE"), 0, 3);
        assertEquals("稻香", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.PREVIOUS"), 0, 4);
        assertTrue(Ui.waitFor(() -> playing("102"), 5000));

        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.STOP"), 0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicSearchActivity.hasActivePlayback());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
