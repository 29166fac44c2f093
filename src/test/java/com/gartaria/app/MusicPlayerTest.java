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
import com.gartaria.app.music.MusicPlayerBubbleManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The now-playing screen the bubble opens, the background playback service with its notification
 * and actions, the floating bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private MusicSearchActivity music;

    private static final List<String> RESULTS = List.of("102", "103", "108", "113");
    /** The titles of those results, in the same order. */
    private static final List<String> TITLES = List.of("晴天", "稻香", "青花瓷", "告白气球");
    /** The search queue's index of the track that plays. */
    private int current;

    /**
     * A paying listener searches "周杰伦" (晴天, 稻香, 青花瓷, 告白气球) and plays the first result in shuffle mode. The
     * stand-in's songs are one-second tones that the test player may run through at once: shuffle keeps some result
     * playing, and the test pauses the player once it has one (a skip sets its track before returning and is checked
     * at once, then paused again).
     */
    @Before
    public void playFirstResult() throws Exception {
        // a fresh process: a new player, and the bubble manager follows this test's application
        fresh(MusicSearchActivity.class, "player", null);
        fresh(MusicSearchActivity.class, "playerListenerAttached", false);
        fresh(MusicPlayerBubbleManager.class, "instance", null);
        MusicPlayerBubbleManager.init(app);
        while (MusicSearchActivity.getPlaybackMode() != MusicSearchActivity.PlaybackMode.SHUFFLE) MusicSearchActivity.cyclePlaybackMode();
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
        assertTrue(Ui.waitFor(() -> MusicSearchActivity.hasActivePlayback() && RESULTS.contains(songId()), 5000));
        pause();
    }

    /** The playing song's id (from its stream URL), or "". */
    private static String songId() {
        ExoPlayer player = MusicSearchActivity.getActivePlayer();
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        return item == null ? "" : item.localConfiguration.uri.getLastPathSegment().replace(".mp3", "");
    }

    /**
     * Pauses the player and notes which result it holds, once that has stayed the same for a second: a skip
     * still fetching its song when the player ended a tone starts that song after the pause, and is paused too.
     */
    private void pause() {
        MusicSearchActivity.getActivePlayer().pause();
        String[] held = {songId()};
        long[] since = {System.currentTimeMillis()};
        assertTrue(Ui.waitFor(() -> {
            MusicSearchActivity.getActivePlayer().pause();
            if (!songId().equals(held[0])) {
                held[0] = songId();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 1000;
        }, 10000));
        current = RESULTS.indexOf(held[0]);
    }

    private static void fresh(Class<?> owner, String staticField, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, value);
    }


    private static View bubble(android.app.Activity activity) {
        return activity.findViewById(android.R.id.content).findViewById(R.id.musicPlayerBubble);
    }

    private Intent tapBubbleOpensThePlayer(android.app.Activity activity) {
        View bubble = bubble(activity);
        assertNotNull(bubble);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        bubble.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    /** Playback state is static: stop it, so a running queue or random feed does not go on into the next test. */
    @After
    public void stopPlayback() {
        MusicSearchActivity.stopPlaybackGlobal();
    }

    /**
     * One test, so the stand-in's one-second songs are played once: the notification and its actions, then the bubble
     * until the notification's stop action ends playback.
     */
    @Test
    public void serviceNotificationAndBubbleFollowThePlayback() {
        serviceShowsTheTrackInItsNotificationAndItsActionsControlPlayback();
        bubbleShowsWhilePlayingInEveryScreenAndOpensThePlayer();
    }

    private void bubbleShowsWhilePlayingInEveryScreenAndOpensThePlayer() {
        nowPlayingScreenShowsTheTrackWithItsLyricsAndItsButtonsDrivePlayback(tapBubbleOpensThePlayer(music));
        // another screen of the app gets the bubble too, until playback stops
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        tapBubbleOpensThePlayer(main);
        // the notification's stop action ends playback and the service
        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.STOP"), 0, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicSearchActivity.hasActivePlayback());
        assertTrue(shadowOf(service).isStoppedBySelf());
        MainActivity after = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        View gone = bubble(after);
        assertTrue(gone == null || gone.getVisibility() != View.VISIBLE);
    }

    private MusicPlaybackService service;

    private void nowPlayingScreenShowsTheTrackWithItsLyricsAndItsButtonsDrivePlayback(Intent opened) {
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, opened).setup().get();
        String title = TITLES.get(current);
        assertEquals(title, ((TextView) player.findViewById(R.id.playerTitle)).getText().toString());
        assertEquals("周杰伦", ((TextView) player.findViewById(R.id.playerArtist)).getText().toString());
        TextView lyric = player.findViewById(R.id.playerLyricPreview);
        assertTrue(Ui.waitFor(() -> lyric.isShown() && lyric.getText().toString().contains(title), 5000));

        // the service's part left the sequential mode and a result before the last one playing
        player.findViewById(R.id.playerModeButton).performClick();
        assertEquals(MusicSearchActivity.PlaybackMode.SHUFFLE, MusicSearchActivity.getPlaybackMode());
        player.findViewById(R.id.playerModeButton).performClick();
        assertEquals(MusicSearchActivity.PlaybackMode.LOOP, MusicSearchActivity.getPlaybackMode());
        player.findViewById(R.id.playerModeButton).performClick();
        assertEquals(MusicSearchActivity.PlaybackMode.SEQUENTIAL, MusicSearchActivity.getPlaybackMode());
        int from = current;
        player.findViewById(R.id.playerNext).performClick();
        assertEquals(RESULTS.get(from + 1), songId());
        pause();
        // the screen follows to the track that plays now
        assertEquals(TITLES.get(current), ((TextView) player.findViewById(R.id.playerTitle)).getText().toString());
        player.findViewById(R.id.playerPrev).performClick();
        assertEquals(RESULTS.get(from), songId());
        pause();
        // download asks for the folder (a first one is made)
        player.findViewById(R.id.playerDownload).performClick();
        AlertDialog folders = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("MusicFolder", folders.getListView().getAdapter().getItem(0).toString());
        folders.dismiss();
    }

    private void serviceShowsTheTrackInItsNotificationAndItsActionsControlPlayback() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MusicPlaybackService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MusicPlaybackService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(TITLES.get(current), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("周杰伦", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, shown.actions.length);

        // sequential skips from the playing result
        MusicSearchActivity.cyclePlaybackMode();
        MusicSearchActivity.cyclePlaybackMode();
        assertEquals(MusicSearchActivity.PlaybackMode.SEQUENTIAL, MusicSearchActivity.getPlaybackMode());
        int from = Math.min(current, 2);
        if (current == 3) {
            service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.PREVIOUS"), 0, 2);
            pause();
        }
        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.NEXT"), 0, 3);
        assertEquals(RESULTS.get(from + 1), songId());
        pause();
        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.UPDATE"), 0, 4);
        assertEquals(TITLES.get(from + 1),
                shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        service.onStartCommand(new Intent(app, MusicPlaybackService.class).setAction("com.gartaria.app.music.action.PREVIOUS"), 0, 5);
        assertEquals(RESULTS.get(from), songId());
        pause();
    }
}
