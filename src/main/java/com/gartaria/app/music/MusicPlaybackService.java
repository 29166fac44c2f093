/*
 * Runs a foreground service that keeps a media-style notification and a MediaSessionCompat in step
 * with the player state held statically in MusicSearchActivity. Callers use the static
 * startOrUpdate, updateNotification and stop methods. Notification buttons arrive as intents to
 * onStartCommand, and media-session callbacks call MusicSearchActivity's static controls directly;
 * both then rebuild the notification. SERVICE_RUNNING records whether an instance exists, which
 * decides whether startOrUpdate uses startService or startForegroundService. With no active track
 * or no notification permission, the service stops itself.
 */
package com.gartaria.app.music;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.gartaria.app.R;
import com.gartaria.app.activity.MusicPlayerActivity;
import com.gartaria.app.activity.MusicSearchActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class MusicPlaybackService extends Service {
    private static final String ACTION_UPDATE = "com.gartaria.app.music.action.UPDATE";
    private static final String ACTION_PLAY_PAUSE = "com.gartaria.app.music.action.PLAY_PAUSE";
    private static final String ACTION_NEXT = "com.gartaria.app.music.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.gartaria.app.music.action.PREVIOUS";
    private static final String ACTION_STOP = "com.gartaria.app.music.action.STOP";

    private static final String CHANNEL_ID = "music_playback_channel";
    /**
     * The same ID is used on every startForeground call, so each rebuild replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 13852;
    /**
     * Set in onCreate and cleared both in stop and in onDestroy.
     */
    private static final AtomicBoolean SERVICE_RUNNING = new AtomicBoolean(false);

    private MediaSessionCompat mediaSession;

    /**
     * Works with the application context so a short-lived caller context is not held by the
     * service intent.
     */
    public static void startOrUpdate(Context context) {
        Context appContext = context.getApplicationContext();
        if (!MusicSearchActivity.hasActivePlayback() || !hasNotificationPermission(appContext)) {
            stop(appContext);
            return;
        }

        Intent intent = new Intent(appContext, MusicPlaybackService.class).setAction(ACTION_UPDATE);
        // startForegroundService is used only when no instance exists, because it requires the new
        // service to call startForeground soon. The update path in onStartCommand always does so,
        // using the fallback notification when needed.
        if (SERVICE_RUNNING.get()) {
            appContext.startService(intent);
        } else {
            ContextCompat.startForegroundService(appContext, intent);
        }
    }

    /**
     * Runs the same checks that startOrUpdate repeats, so calling either one gives the same
     * outcome.
     */
    public static void updateNotification(Context context) {
        if (!MusicSearchActivity.hasActivePlayback() || !hasNotificationPermission(context)) {
            stop(context);
            return;
        }
        startOrUpdate(context);
    }

    public static void stop(Context context) {
        Context appContext = context.getApplicationContext();
        // The flag is cleared at once, before onDestroy runs, so a startOrUpdate right after stop
        // takes the startForegroundService path.
        SERVICE_RUNNING.set(false);
        Intent intent = new Intent(appContext, MusicPlaybackService.class);
        appContext.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SERVICE_RUNNING.set(true);
        createNotificationChannel();

        // One session exists per service instance. It is released in onDestroy, and the
        // notification style links to its token.
        mediaSession = new MediaSessionCompat(this, "MusicPlaybackService");
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                MusicSearchActivity.togglePlaybackGlobal();
                updateForegroundNotification();
            }

            @Override
            public void onPause() {
                MusicSearchActivity.togglePlaybackGlobal();
                updateForegroundNotification();
            }

            @Override
            public void onSkipToNext() {
                MusicSearchActivity.requestPlayNext(true);
                updateForegroundNotification();
            }

            @Override
            public void onSkipToPrevious() {
                MusicSearchActivity.requestPlayPrevious();
                updateForegroundNotification();
            }

            @Override
            public void onStop() {
                stopSelfWithNotification();
            }
        });
        mediaSession.setActive(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as delivered on a sticky restart, or an intent with no action, is treated
        // as a plain update.
        String action = intent != null ? intent.getAction() : ACTION_UPDATE;
        if (action == null) action = ACTION_UPDATE;
        if (ACTION_PLAY_PAUSE.equals(action)) {
            MusicSearchActivity.togglePlaybackGlobal();
        } else if (ACTION_NEXT.equals(action)) {
            MusicSearchActivity.requestPlayNext(true);
        } else if (ACTION_PREVIOUS.equals(action)) {
            MusicSearchActivity.requestPlayPrevious();
        } else if (ACTION_STOP.equals(action)) {
            // The stop action returns before any startForeground call and halts playback before
            // removing the notification.
            MusicSearchActivity.stopPlaybackGlobal();
            stopSelfWithNotification();
            return START_NOT_STICKY;
        }

        MusicSearchActivity.MusicTrack track = MusicSearchActivity.getActiveTrack();
        if (track == null || !hasNotificationPermission(this)) {
            // A fallback notification is posted before stopping, so a start made through
            // startForegroundService still meets its foreground requirement; any exception from
            // that attempt is swallowed.
            try {
                startForeground(NOTIFICATION_ID, buildFallbackNotification());
            } catch (Throwable ignored) {
            }
            stopSelfWithNotification();
            return START_NOT_STICKY;
        }

        startForeground(NOTIFICATION_ID, buildNotification(track));
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // arrives with a null intent and is handled as an update.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SERVICE_RUNNING.set(false);
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        // Passing true also removes the notification.
        stopForeground(true);
    }

    /**
     * Called after each media-session control. If the action left no active track, the service
     * stops instead of posting a notification.
     */
    private void updateForegroundNotification() {
        MusicSearchActivity.MusicTrack track = MusicSearchActivity.getActiveTrack();
        if (track == null) {
            stopSelfWithNotification();
            return;
        }
        startForeground(NOTIFICATION_ID, buildNotification(track));
    }

    private void stopSelfWithNotification() {
        stopForeground(true);
        stopSelf();
    }

    private Notification buildNotification(MusicSearchActivity.MusicTrack track) {
        // The playing state drives the session state, the play/pause icon and label, and whether
        // the notification is ongoing.
        boolean playing = MusicSearchActivity.isPlaying();
        Bitmap largeIcon = track.getCoverBitmap();
        if (largeIcon == null) {
            largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon_music);
        }

        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.getArtist())
                .build());

        // The position is reported as unknown at speed 1, so the session exposes controls but no
        // progress.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());

        Intent openIntent = MusicPlayerActivity.createIntent(this);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each PendingIntent uses its own request code, 100 to 104 here, so the service intents
        // with different actions stay separate entries.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                100,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent playPausePendingIntent = PendingIntent.getService(
                this,
                101,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_PLAY_PAUSE),
                PendingIntent.FLAG_IMMUTABLE
        );

        PendingIntent nextPendingIntent = PendingIntent.getService(
                this,
                102,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_NEXT),
                PendingIntent.FLAG_IMMUTABLE
        );

        PendingIntent prevPendingIntent = PendingIntent.getService(
                this,
                103,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_PREVIOUS),
                PendingIntent.FLAG_IMMUTABLE
        );

        PendingIntent stopPendingIntent = PendingIntent.getService(
                this,
                104,
                new Intent(this, MusicPlaybackService.class).setAction(ACTION_STOP),
                PendingIntent.FLAG_IMMUTABLE
        );

        // Actions are added in the order previous, play/pause, next, which matches indices 0, 1
        // and 2 in the compact view.
        NotificationCompat.Action prevAction = new NotificationCompat.Action(
                R.drawable.ic_player_prev,
                getString(R.string.music_player_prev),
                prevPendingIntent);

        NotificationCompat.Action playPauseAction = new NotificationCompat.Action(
                playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play,
                playing ? getString(R.string.music_player_button_pause) : getString(R.string.music_player_button_play),
                playPausePendingIntent);

        NotificationCompat.Action nextAction = new NotificationCompat.Action(
                R.drawable.ic_player_next,
                getString(R.string.music_player_next),
                nextPendingIntent);

        // The notification is ongoing only while playing. When paused, the user can swipe it away,
        // which fires the delete intent that sends ACTION_STOP.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icon_music)
                .setContentTitle(track.getTitle())
                .setContentText(track.getArtist())
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setDeleteIntent(stopPendingIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(prevAction)
                .addAction(playPauseAction)
                .addAction(nextAction)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(false));

        return builder.build();
    }

    /**
     * A minimal low-priority notification with no track data and no controls, used only to satisfy
     * the foreground requirement just before stopping.
     */
    private Notification buildFallbackNotification() {
        Intent openIntent = MusicPlayerActivity.createIntent(this);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                104,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_icon_music)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.music_player_notification_channel))
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOnlyAlertOnce(true)
                .build();
    }

    private void createNotificationChannel() {
        // Notification channels exist only on Android 8.0 and later. Low importance keeps the
        // notification from making a sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager == null) return;
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.music_player_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.music_player_notification_channel_desc));
            manager.createNotificationChannel(channel);
        }
    }

    private static boolean hasNotificationPermission(Context context) {
        // Before Android 13, posting notifications needs no runtime permission, so the check
        // always passes there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
