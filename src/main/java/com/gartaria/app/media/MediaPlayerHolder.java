/*
 * Keeps one ExoPlayer for the whole app and lends it to at most one PlayerView at a time. attach
 * moves the player from the previously bound view to the new one, and detach unbinds only the view
 * that is currently bound. play reloads only when the trimmed URL changes or the player is idle,
 * and release tears everything down and clears the singleton, so the next getInstance builds a new
 * player.
 */
package com.gartaria.app.media;

import android.content.Context;
import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/**
 * 简单的播放器复用器，共享同一个 ExoPlayer 实例。
 */
public final class MediaPlayerHolder {

    private static MediaPlayerHolder instance;

    public static synchronized MediaPlayerHolder getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the long-lived player does not hold on to the first
            // caller's activity.
            instance = new MediaPlayerHolder(context.getApplicationContext());
        }
        return instance;
    }

    private final ExoPlayer player;
    private String currentUrl;
    private PlayerView attachedView;

    private MediaPlayerHolder(Context context) {
        // In milliseconds: buffer at least 10,000 and at most 60,000, start playback once 2,000 is
        // buffered, and resume after a rebuffer once 3,000 is buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(10_000, 60_000, 2_000, 3_000)
                .build();
        player = new ExoPlayer.Builder(context)
                .setLoadControl(loadControl)
                .build();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Unbinding the old view first keeps only one view bound. Passing null just unbinds, and
     * passing the already bound view does nothing.
     */
    public void attach(PlayerView playerView) {
        if (attachedView != playerView) {
            if (attachedView != null) {
                attachedView.setPlayer(null);
            }
            attachedView = playerView;
            if (playerView != null) {
                playerView.setPlayer(player);
            }
        }
    }

    public void detach(PlayerView playerView) {
        // A call from a view that is no longer bound is ignored, so it cannot unbind the view that
        // has taken over.
        if (attachedView == playerView && playerView != null) {
            playerView.setPlayer(null);
            attachedView = null;
        }
    }

    public void play(String videoUrl, long startPositionMs) {
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // Comparing the trimmed URL keeps the current item and its buffer when the same video is
        // requested again; a different URL, or an idle player (e.g. after an error), re-prepares.
        String normalizedUrl = videoUrl.trim();
        if (!TextUtils.equals(normalizedUrl, currentUrl)) {
            currentUrl = normalizedUrl;
            MediaItem item = MediaItem.fromUri(normalizedUrl);
            player.setMediaItem(item);
            player.prepare();
        } else if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
        }
        // Zero, negative or unset positions skip the seek: a repeated URL keeps its current
        // position, and a new item starts from its default position.
        if (startPositionMs > 0 && startPositionMs != C.TIME_UNSET) {
            player.seekTo(startPositionMs);
        }
        player.setPlayWhenReady(true);
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Clearing instance lets the next getInstance call build a fresh holder with a new player
     * instead of returning this released one.
     */
    public void release() {
        if (attachedView != null) {
            attachedView.setPlayer(null);
            attachedView = null;
        }
        player.release();
        currentUrl = null;
        instance = null;
    }
}
