/*
 * Hosts music search and a playback engine whose state lives in static fields: the player, the
 * now-playing track, the queue and its index, the playback context, the random-history stacks and
 * the mode. That state therefore outlives any one activity instance. Static entry points forward
 * to the live instance through a weak reference when there is one; otherwise they act on the
 * static state and on MusicPlaybackService directly. Player errors go to handlePlayerError, which
 * retries the current track, then hands off to requestSkipUnplayableTrack, which picks the next
 * track by context. Time-windowed counters stop runaway retry or skip loops. onCreate binds views,
 * fits them to window insets, reads preferences and playlists, then runs its setup steps in a
 * fixed order.
 */
package com.gartaria.app.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import cn.lorradex.tool.utils.DensityUtils;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.YApplication;
import com.gartaria.app.ai.AiPlaylistService;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicPlaybackService;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class MusicSearchActivity extends AppCompatActivity {
    /**
     * Holds one of three playlist sources; when sizing the playlist, the skip logic checks
     * activePlaylist first, then this one, then activeBangPlaylist.
     */
    @Nullable
    private static AiPlaylist activeAiPlaylist;

    @Nullable
    private static BangPlaylist activeBangPlaylist;

    /**
     * Set to the newest instance in onCreate; being weak, this static reference does not by itself
     * keep a finished activity in memory.
     */
    private static WeakReference<MusicSearchActivity> activeInstance = null;

    @Nullable
    private static ImportedPlaylist activePlaylist;

    /**
     * Holds the buildTrackKey value of the track whose errors are being counted; a different key
     * resets playerErrorRetryCount.
     */
    private static String lastPlayerErrorTrackKey = null;

    private static MusicTrack nowPlaying = null;

    @Nullable
    private static RandomAudioType playbackRandomType = null;

    @Nullable
    private static ExoPlayer player;

    /**
     * Chooses how a skip finds the next track; NONE means there is nothing to advance to, so the
     * skip handler only shows a tip.
     */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;

    /**
     * Used for advancing in the SEARCH_RESULTS context; playbackQueueIndex is -1 when no entry is
     * selected.
     */
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();

    private static int playbackQueueIndex = -1;

    /**
     * Random-feed history, cleared together with randomForwardStack when playback stops globally.
     */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();

    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();

    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;

    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();

    /**
     * The error and skip handlers post to this handler, so the counters below are read and written
     * on the main thread in the shown code.
     */
    private static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * With unplayableSkipCount, forms a burst window: a gap of over 2500 ms resets the count, and
     * more than 25 skips in one burst stop playback.
     */
    private static long lastUnplayableSkipAtMs = 0L;

    private static int unplayableSkipCount = 0;

    /**
     * Error callbacks that arrive within 300 ms of the last handled one are dropped.
     */
    private static long lastPlayerErrorHandledAtMs = 0L;

    /**
     * With playerErrorRetryCount, limits in-place retries to 2 per track, and the count resets
     * after 15 s without errors.
     */
    private static long lastPlayerErrorAtMs = 0L;

    private static int playerErrorRetryCount = 0;

    /**
     * With playerErrorSkipCount, allows at most 6 error-driven skips per 60 s window before
     * playback stops.
     */
    private static long lastPlayerErrorSkipAtMs = 0L;

    private static int playerErrorSkipCount = 0;

    /**
     * In the DOWNLOADS context, one or zero files means a skip has nowhere to go, so playback
     * stops instead.
     */
    private static final List<File> downloadFiles = new ArrayList<>();

    private AiPlaylistService aiPlaylistService;

    private ActivityMusicSearchBinding binding;

    @Nullable
    private DrawerLayout drawerLayout;

    @Nullable
    private LinearLayout drawerNavigation;

    @Nullable
    private String initialQuery;

    private LayoutMusicPlayerBarBinding playerBinding;

    private SharedPreferences playlistPrefs;

    private SharedPreferences statePrefs;

    /**
     * Restored from statePrefs key "drawer_extra_visible" in onCreate, defaulting to false.
     */
    private boolean drawerExtraSectionsVisible = false;

    /**
     * Read from the "extra_search_standalone" intent extra; together with a non-empty initial
     * query it triggers a search at the end of onCreate.
     */
    private boolean searchStandalone = false;

    private static final class BangPlaylist {
        final String id;

        final String name;

        final List<PlaylistSong> tracks;

        BangPlaylist(String id, String name, List<PlaylistSong> tracks) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
        }
    }

    private static final class AiPlaylist {
        final String id;

        final String name;

        final List<PlaylistSong> tracks;

        final long createdAt;

        AiPlaylist(String id, String name, List<PlaylistSong> tracks, long createdAt) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
            this.createdAt = createdAt;
        }
    }

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;

        final String playlistId;

        final String name;

        final List<PlaylistSong> tracks;

        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider,
                String playlistId,
                String name,
                List<PlaylistSong> tracks,
                long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // An empty or null name falls back to the playlist id, so the playlist always has some
            // label when playlistId is set.
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    /**
     * LOOP is swapped to SEQUENTIAL for the length of a single skip, so an unplayable track is not
     * replayed.
     */
    public enum PlaybackMode {
        SEQUENTIAL, SHUFFLE, LOOP
    }

    /**
     * Scans forward from fromIndex + 1 and returns the first non-null playable entry, or -1 at the
     * end of the queue, with no wrap-around; a fromIndex below -1 is clamped so the scan starts at
     * 0. Example: size 4, fromIndex 1, entry 2 unplayable, entry 3 playable gives 3; if entry 3 is
     * also unplayable the result is -1.
     */
    private static int findNextPlayableSearchQueueIndex(int fromIndex) {
        int candidate = Math.max(-1, fromIndex);
        while (true) {
            candidate++;
            if (candidate >= playbackQueue.size()) {
                return -1;
            }
            MusicTrack track = playbackQueue.get(candidate);
            if (track != null && isTrackPlayable(track)) {
                return candidate;
            }
        }
    }

    /**
     * Posts to the main thread, then picks how to advance past a track that cannot play, based on
     * playbackContext. Each dead end stops playback globally and, when an activity is given, shows
     * the stream-missing tip.
     */
    private static void requestSkipUnplayableTrack(final @Nullable MusicSearchActivity activity) {
        mainHandler.post(() -> {
            if (playbackContext == PlaybackContextType.NONE) {
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
                return;
            }

            // Stop after too many skips in quick succession
            long now = SystemClock.uptimeMillis();
            // Example: skips at 0, 1000 and 2000 ms count 1, 2, 3; a skip at 5000 ms resets the
            // count to 0, then raises it to 1.
            if (now - lastUnplayableSkipAtMs > 2500L) {
                unplayableSkipCount = 0;
            }
            lastUnplayableSkipAtMs = now;
            unplayableSkipCount++;
            if (unplayableSkipCount > 25) {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
                return;
            }

            // Search results advance by queue scan alone, ignoring playbackMode, and stop at the
            // end of the queue rather than wrapping.
            if (playbackContext == PlaybackContextType.SEARCH_RESULTS) {
                int nextIndex = findNextPlayableSearchQueueIndex(playbackQueueIndex);
                if (nextIndex >= 0) {
                    playTrackAtQueueIndexInternal(nextIndex, activity);
                } else {
                    stopPlaybackGlobal();
                    if (activity != null) {
                        PopTip.show(activity.getString(R.string.music_stream_missing));
                    }
                }
                return;
            }

            // With one file or none, advancing would land on the same file or on nothing.
            if (playbackContext == PlaybackContextType.DOWNLOADS && downloadFiles.size() <= 1) {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
                return;
            }

            if (playbackContext == PlaybackContextType.PLAYLIST) {
                // The total comes from the first non-null playlist slot; if all are null it stays
                // 0 and playback stops.
                int total = 0;
                if (activePlaylist != null) {
                    total = activePlaylist.tracks.size();
                } else if (activeAiPlaylist != null) {
                    total = activeAiPlaylist.tracks.size();
                } else if (activeBangPlaylist != null) {
                    total = activeBangPlaylist.tracks.size();
                }
                if (total <= 1) {
                    stopPlaybackGlobal();
                    if (activity != null) {
                        PopTip.show(activity.getString(R.string.music_stream_missing));
                    }
                    return;
                }
            }

            // Loop mode would replay the same track, so skip sequentially instead
            PlaybackMode oldMode = playbackMode;
            if (oldMode == PlaybackMode.LOOP) {
                playbackMode = PlaybackMode.SEQUENTIAL;
            }

            boolean played = playNextInternalStatic(false, activity);

            // The user's LOOP mode is put back whether or not the skip started a track.
            if (oldMode == PlaybackMode.LOOP) {
                playbackMode = oldMode;
            }

            // A false result is treated as no track started, and ends playback.
            if (!played) {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
            }
        });
    }

    /**
     * Builds an identity for retry counting, by priority: local file path, then stream URL, then
     * page URL, then a composite. Java string concatenation writes a null field as "null", e.g.
     * "7|null|Artist".
     */
    private static String buildTrackKey(@NonNull MusicTrack track) {
        if (track.localFile != null) {
            return track.localFile.getAbsolutePath();
        }
        if (!TextUtils.isEmpty(track.streamUrl)) {
            return track.streamUrl;
        }
        if (!TextUtils.isEmpty(track.pageUrl)) {
            return track.pageUrl;
        }
        return track.sourceId + "|" + track.title + "|" + track.artist;
    }

    /**
     * Handles a player error on the main thread by escalating in steps: debounce, retry the same
     * track in place up to twice, then skip, then stop once skips exceed the per-minute cap.
     */
    private static void handlePlayerError(final @Nullable MusicSearchActivity activity,
            final @NonNull PlaybackException error) {
        mainHandler.post(() -> {
            long now = SystemClock.uptimeMillis();
            if (now - lastPlayerErrorHandledAtMs < 300L) {
                return;
            }
            lastPlayerErrorHandledAtMs = now;

            MusicTrack track = nowPlaying;
            ExoPlayer refPlayer = player;
            // Without a track or a player there is nothing to retry, so state is reset.
            if (track == null || refPlayer == null) {
                stopPlaybackGlobal();
                return;
            }

            String trackKey = buildTrackKey(track);
            // Example: a first error on track A resets the count to 0; a second error on A 5 s
            // later keeps it; an error on A 20 s after the last one resets it again.
            if (!TextUtils.equals(trackKey, lastPlayerErrorTrackKey)
                    || now - lastPlayerErrorAtMs > 15000L) {
                lastPlayerErrorTrackKey = trackKey;
                playerErrorRetryCount = 0;
            }
            lastPlayerErrorAtMs = now;

            // A retry re-prepares and plays the same player; on success it returns before the skip
            // counters are touched.
            if (playerErrorRetryCount < 2 && isTrackPlayable(track)) {
                playerErrorRetryCount++;
                try {
                    refPlayer.prepare();
                    refPlayer.play();
                    if (activity != null) {
                        activity.updatePlayerStatus(refPlayer.isPlaying());
                    } else {
                        // With no activity, the playback notification is refreshed instead of the
                        // player bar.
                        Context app = getAppContext();
                        if (app != null) {
                            MusicPlaybackService.updateNotification(app);
                        }
                    }
                    return;
                } catch (Exception ignored) {
                }
            }

            // Reached when the retries are used up, the track is not playable, or prepare/play
            // threw. Example: the seventh skip inside 60 s stops playback with the
            // unstable-playback tip.
            if (now - lastPlayerErrorSkipAtMs > 60000L) {
                playerErrorSkipCount = 0;
            }
            lastPlayerErrorSkipAtMs = now;
            playerErrorSkipCount++;
            if (playerErrorSkipCount <= 6) {
                requestSkipUnplayableTrack(activity);
            } else {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_player_playback_unstable_stop));
                }
            }
        });
    }

    /**
     * 获取当前播放模式图标资源 ID
     */
    public static int getPlaybackModeIconRes() {
        // Prefers the live instance's own resolution and falls back to resolving the static
        // playbackMode when no activity is alive.
        MusicSearchActivity instance = getActiveInstanceSafe();
        if (instance != null) {
            return instance.getPlaybackModeIconResId();
        }
        return resolvePlaybackModeIcon(playbackMode);
    }

    public static int getPlaybackModeLabelRes() {
        MusicSearchActivity instance = getActiveInstanceSafe();
        if (instance != null) {
            return instance.getPlaybackModeLabelResId();
        }
        return resolvePlaybackModeLabel(playbackMode);
    }

    /**
     * 获取应用上下文
     */
    @Nullable
    private static Context getAppContext() {
        // May return null; every caller in this class checks before use.
        return YApplication.getContext();
    }

    public static boolean hasActivePlayback() {
        // True only when both a player and a now-playing track are set, whether or not audio is
        // currently playing.
        return player != null && nowPlaying != null;
    }

    public static boolean isPlaying() {
        // The field is copied into a local so that a reassignment between the null check and
        // isPlaying cannot break the call.
        ExoPlayer refPlayer = player;
        return refPlayer != null && refPlayer.isPlaying();
    }

    public static void togglePlaybackGlobal() {
        // Runs through runOnMainThread, flips between pause and play, then refreshes either the
        // activity's player bar or the notification.
        runOnMainThread(() -> {
            ExoPlayer refPlayer = player;
            if (refPlayer == null) {
                return;
            }
            if (refPlayer.isPlaying()) {
                refPlayer.pause();
            } else {
                refPlayer.play();
            }
            MusicSearchActivity instance = getActiveInstanceSafe();
            if (instance != null) {
                // Reads isPlaying after the toggle so the bar reflects the new state.
                instance.updatePlayerStatus(refPlayer.isPlaying());
            } else {
                Context context = getAppContext();
                if (context != null) {
                    MusicPlaybackService.updateNotification(context);
                }
            }
        });
    }

    /**
     * With a live instance, stopping is delegated to it entirely. Otherwise the player stop goes
     * through runOnMainThread, and the static fields are reset directly in the calling code.
     */
    public static void stopPlaybackGlobal() {
        MusicSearchActivity instance = getActiveInstanceSafe();
        if (instance != null) {
            instance.stopPlayback();
            return;
        }
        runOnMainThread(() -> {
            ExoPlayer refPlayer = player;
            if (refPlayer != null) {
                refPlayer.stop();
            }
        });

        // Clears activeBangPlaylist but leaves activePlaylist and activeAiPlaylist as they are.
        nowPlaying = null;
        cleanupActiveLocalPlaybackFileInternal(null);
        playbackContext = PlaybackContextType.NONE;
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        activeBangPlaylist = null;
        playbackStateStore.clear();

        Context context = getAppContext();
        if (context != null) {
            // Stops the playback service once the state is reset, when an application context is
            // available.
            MusicPlaybackService.stop(context);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn under the system bars, which is why the views below add the inset sizes
        // to their padding or margins.
        EdgeToEdge.enable(this);
        binding = ActivityMusicSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        searchStandalone = getIntent().getBooleanExtra("extra_search_standalone", false);
        initialQuery = getIntent().getStringExtra("extra_initial_query");

        playerBinding = binding.musicPlayerBar;
        drawerLayout = findViewById(R.id.musicDrawerLayout);
        drawerNavigation = findViewById(R.id.musicDrawerNav);
        aiPlaylistService = new AiPlaylistService();
        // From here on, static entry points route through this instance.
        activeInstance = new WeakReference<>(this);

        android.view.Window window = getWindow();
        // Transparent status bar with dark icons over the light app bar.
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(window.getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
        }

        View appBar = findViewById(R.id.musicSearchAppBar);
        if (appBar != null) {
            // The original padding is captured once so that repeated inset dispatches add the
            // status bar height to a fixed baseline instead of stacking. Example: top 8 px plus a
            // 24 px bar gives 32 px every time.
            final int appBarLeft = appBar.getPaddingLeft();
            final int appBarTop = appBar.getPaddingTop();
            final int appBarRight = appBar.getPaddingRight();
            final int appBarBottom = appBar.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(
                        appBarLeft,
                        appBarTop + statusBars.top,
                        appBarRight,
                        appBarBottom);
                return insets;
            });
            ViewCompat.requestApplyInsets(appBar);
        }

        if (drawerNavigation != null) {
            final int drawerPaddingLeft = drawerNavigation.getPaddingLeft();
            final int drawerPaddingTop = drawerNavigation.getPaddingTop();
            final int drawerPaddingRight = drawerNavigation.getPaddingRight();
            final int drawerPaddingBottom = drawerNavigation.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(drawerNavigation, (v, insets) -> {
                // Only the bottom system-bar inset is applied, keeping drawer items above the
                // navigation bar.
                Insets navBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                        drawerPaddingLeft,
                        drawerPaddingTop,
                        drawerPaddingRight,
                        drawerPaddingBottom + navBars.bottom);
                return insets;
            });
            ViewCompat.requestApplyInsets(drawerNavigation);
        }

        if (binding.musicDrawerSearch != null) {
            // The layout's top margin is taken as the baseline, and the status bar height is added
            // on each inset dispatch.
            final int searchTopMargin = ((android.view.ViewGroup.MarginLayoutParams) binding.musicDrawerSearch
                    .getLayoutParams()).topMargin;
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerSearch, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = searchTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerSearch);
        }

        if (binding.musicDrawerModeToggle != null) {
            final int toggleTopMargin = ((android.view.ViewGroup.MarginLayoutParams) binding.musicDrawerModeToggle
                    .getLayoutParams()).topMargin;
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerModeToggle, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = toggleTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerModeToggle);
        }

        if (binding.musicDrawerBangHeader != null) {
            // The baseline comes from DensityUtils.dp2px(this, 52.0F) rather than from the layout
            // margin.
            final int bangHeaderTopMargin = DensityUtils.dp2px(this, 52.0F);
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerBangHeader, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = bangHeaderTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerBangHeader);
        }

        if (binding.musicDrawerExtraSections != null) {
            // Uses the same 52.0F baseline as the bang header, with the status bar height added.
            final int extraSectionsTopMargin = DensityUtils.dp2px(this, 52.0F);
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerExtraSections, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = extraSectionsTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerExtraSections);
        }

        // Two private stores: one for playlists, one for UI state such as drawer visibility.
        playlistPrefs = getSharedPreferences("music_playlist_storage", MODE_PRIVATE);
        statePrefs = getSharedPreferences("music_search_state", MODE_PRIVATE);
        drawerExtraSectionsVisible = statePrefs.getBoolean("drawer_extra_visible", false);
        // Imported and AI playlists are loaded before any setup step runs, including
        // setupPlaylistSection.
        loadImportedPlaylists();
        loadAiPlaylists();
        maybeRequestNotificationPermission();
        setupToolbar();
        setupDrawerNavigation();
        setupDrawerSwipeGesture();
        setupTabs();
        setupLists();
        setupPlayerBar();
        setupActions();
        // Runs after setupPlayerBar so that the bar exists before it is restored for ongoing
        // playback.
        restorePlayerBarIfNeeded();
        setupPlaylistSection();
        setupDownloadImportLaunchers();
        setupDownloadTab();
        loadSources();

        // Standalone mode with a query fills the input and searches immediately.
        if (searchStandalone && !TextUtils.isEmpty(initialQuery)) {
            binding.musicSearchInput.setText(initialQuery);
            // Places the cursor after the pre-filled text.
            binding.musicSearchInput.setSelection(initialQuery.length());
            performSearch(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 8449, if the first permission is granted and playback is active, the
        // playback service is started or updated.
        if (requestCode == 8449
                && grantResults.length > 0
                && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
                && hasActivePlayback()) {
            MusicPlaybackService.startOrUpdate(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start drawer; only a second press reaches the default
        // handling.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

}
