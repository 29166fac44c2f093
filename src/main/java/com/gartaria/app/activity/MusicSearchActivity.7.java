/*
 * Runs music playback for search results, downloaded packages and three kinds of playlists
 * (imported, AI and Bang), and sets up the source and result lists on screen. Playback state lives
 * in static fields, so the internal resolve routines can run with or without an activity; a null
 * uiActivity means playback goes through startPlaybackInternal with no toasts. Each start method
 * clamps the start index, makes one playlist active, clears the queue, random stacks and resolved
 * cache, then resolves the chosen song. A song is resolved by a search on the single-thread
 * playlistExecutor, cached by its index and played as a one-item queue. Downloaded packages are
 * decoded on musicDownloadExecutor, and then the download queue is set up on the UI thread before
 * playback.
 */
package com.gartaria.app.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorradex.tool.utils.DensityUtils;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.music.MusicPackageInfo;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;

public class MusicSearchActivity extends AppCompatActivity {
    /**
     * The start methods set exactly one of activeAiPlaylist, activeBangPlaylist and activePlaylist
     * and null the other two. Each resolve routine reads only its own field and fails when that
     * field is null.
     */
    private static AiPlaylist activeAiPlaylist;
    private static BangPlaylist activeBangPlaylist;
    /**
     * Parent of the last file passed to initDownloadQueue. When it is null the download queue
     * holds only that file.
     */
    private static File activeDownloadDirectory;
    private static ImportedPlaylist activePlaylist;
    private static RandomAudioType playbackRandomType;
    /**
     * sources is indexed by selectedIndex in the source click handler. sourceLookup is a
     * LinkedHashMap, so it keeps insertion order, and the same instance is handed to trackAdapter.
     */
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * Single-thread executors run their tasks one at a time in submission order. Package
     * extractions therefore never overlap, and playlist resolves finish in the order they were
     * requested.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();
    /**
     * Records which list the current track came from: the playlist start methods set PLAYLIST and
     * initDownloadQueue sets DOWNLOADS.
     */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    /**
     * In playlist mode the queue holds only the one resolved track at index 0. An index of -1
     * means no queue position has been chosen.
     */
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    private static int playbackQueueIndex = -1;
    /**
     * Random history stacks; they are emptied whenever a playlist or download context starts.
     */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    /**
     * Position in the active playlist's tracks, clamped into range by the start methods. It stays
     * -1 until a playlist starts.
     */
    private static int playlistTrackIndex = -1;
    /**
     * Keyed by track index within the active playlist. It is cleared on every playlist start
     * because an index from one playlist names a different song in another.
     */
    private static final Map<Integer, MusicTrack> playlistResolvedCache = new HashMap<>();
    /**
     * Kept sorted by file name, ignoring case; downloadFileIndex points at the entry being played.
     */
    private static final List<File> downloadFiles = new ArrayList<>();
    private static int downloadFileIndex = -1;

    private ActivityMusicSearchBinding binding;

    private MusicSourceAdapter sourceAdapter;
    private MusicTrackAdapter trackAdapter;
    /**
     * The playlist shown on screen, as opposed to the active one being played. The AI and Bang
     * start methods update these fields; startPlaylistPlayback leaves them as they are.
     */
    private AiPlaylist visibleAiPlaylist;
    private BangPlaylist visibleBangPlaylist;
    private ImportedPlaylist visiblePlaylist;

    /**
     * Index into sources of the chosen source; changing it re-runs the search for the current
     * keyword.
     */
    private int selectedIndex = 0;
    /**
     * While true, taps on the source list are ignored.
     */
    private boolean searchInProgress = false;


    /**
     * A song's title and artist are the search query used to resolve it into a playable track. The
     * shorter constructors leave coverUrl and coverBitmap null.
     */
    private static final class PlaylistSong {
        final String title;
        final String artist;
        final String coverUrl;
        final Bitmap coverBitmap;

        PlaylistSong(String title, String artist) {
            this(title, artist, null, null);
        }

        PlaylistSong(String title, String artist, String coverUrl) {
            this(title, artist, coverUrl, null);
        }

        PlaylistSong(String title, String artist, String coverUrl, Bitmap coverBitmap) {
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.coverBitmap = coverBitmap;
        }
    }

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
        /**
         * Creation time, kept alongside the tracks; nothing shown here reads it.
         */
        final long createdAt;

        AiPlaylist(String id, String name, List<PlaylistSong> tracks, long createdAt) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
            this.createdAt = createdAt;
        }
    }

    private static final class ImportedPlaylist {
        /**
         * Passed as the provider to searchTrackForPlaylist when songs of this playlist are
         * resolved.
         */
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // An empty or null name falls back to the id; for example, a name of "" with
            // playlistId "123" gives the name "123".
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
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
     * An empty playlist only shows the resolve-failed tip and leaves all playback state unchanged.
     */
    private void startPlaylistPlayback(ImportedPlaylist playlist, int startIndex) {
        if (playlist.tracks.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_track_resolve_failed));
            return;
        }
        // Clamps into the valid range: with 5 tracks, startIndex 9 gives min(9, 4) = 4, and
        // startIndex -2 gives max(0, -2) = 0.
        playlistTrackIndex = Math.max(0, Math.min(startIndex, playlist.tracks.size() - 1));
        activePlaylist = playlist;
        activeAiPlaylist = null;
        activeBangPlaylist = null;
        playbackContext = PlaybackContextType.PLAYLIST;
        // Clears every trace of the previous context, so a leftover queue, random history or
        // cached index cannot be applied to the new playlist.
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        playlistResolvedCache.clear();
        resolveAndPlayPlaylistTrack(playlistTrackIndex, true);
    }

    /**
     * Works like startPlaylistPlayback, but first makes the AI playlist the visible one and calls
     * invalidateBangCoverPrefetch.
     */
    private void startAiPlaylistPlayback(AiPlaylist playlist, int startIndex) {
        if (playlist.tracks.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_track_resolve_failed));
            return;
        }
        visibleAiPlaylist = playlist;
        visiblePlaylist = null;
        visibleBangPlaylist = null;
        invalidateBangCoverPrefetch();
        playlistTrackIndex = Math.max(0, Math.min(startIndex, playlist.tracks.size() - 1));
        activePlaylist = null;
        activeAiPlaylist = playlist;
        activeBangPlaylist = null;
        playbackContext = PlaybackContextType.PLAYLIST;
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        playlistResolvedCache.clear();
        resolveAndPlayAiPlaylistTrack(playlistTrackIndex, true);
    }

    /**
     * Same sequence for a Bang playlist, which also becomes the visible playlist.
     */
    private void startBangPlaylistPlayback(BangPlaylist playlist, int startIndex) {
        if (playlist.tracks.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_track_resolve_failed));
            return;
        }
        visibleBangPlaylist = playlist;
        visibleAiPlaylist = null;
        visiblePlaylist = null;
        playlistTrackIndex = Math.max(0, Math.min(startIndex, playlist.tracks.size() - 1));
        activePlaylist = null;
        activeAiPlaylist = null;
        activeBangPlaylist = playlist;
        playbackContext = PlaybackContextType.PLAYLIST;
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        playlistResolvedCache.clear();
        resolveAndPlayBangPlaylistTrack(playlistTrackIndex, true);
    }

    /**
     * Thin wrappers that pass this activity as the UI target; the static internals also accept
     * null for playback without an activity.
     */
    private void resolveAndPlayPlaylistTrack(int index, boolean showToast) {
        resolveAndPlayPlaylistTrackInternal(index, showToast, this);
    }

    private void resolveAndPlayAiPlaylistTrack(int index, boolean showToast) {
        resolveAndPlayAiPlaylistTrackInternal(index, showToast, this);
    }

    private void resolveAndPlayBangPlaylistTrack(int index, boolean showToast) {
        resolveAndPlayBangPlaylistTrackInternal(index, showToast, this);
    }

    /**
     * Returns true when a cached track played or a background resolve was queued, so true does not
     * mean the resolve will succeed. It returns false when no imported playlist is active or the
     * index is out of range.
     */
    private static boolean resolveAndPlayPlaylistTrackInternal(
            int index,
            boolean showToast,
            MusicSearchActivity uiActivity
    ) {
        // Copied into a local so the queued task keeps working on this playlist even if
        // activePlaylist changes before it runs.
        final ImportedPlaylist playlist = activePlaylist;
        if (playlist == null || playlist.tracks.isEmpty()) {
            if (showToast && uiActivity != null) {
                uiActivity.showUnsupportedSourceToast();
            }
            return false;
        }
        // For example, index 10 on a 10-track playlist gives the "no next track" toast and false.
        if (index < 0 || index >= playlist.tracks.size()) {
            if (showToast && uiActivity != null) {
                uiActivity.showNoNextTrackToast();
            }
            return false;
        }

        // A cache hit plays right away on the calling thread, with no resolving tip and no search.
        MusicTrack cached = playlistResolvedCache.get(index);
        if (cached != null) {
            playbackQueue.clear();
            playbackQueue.add(cached);
            playbackQueueIndex = 0;
            if (uiActivity != null) {
                uiActivity.startPlayback(cached);
            } else {
                startPlaybackInternal(cached, null);
            }
            return true;
        }

        // The resolving tip is posted through runOnUiThread, and only when showToast is set and an
        // activity exists.
        if (showToast && uiActivity != null) {
            uiActivity.runOnUiThread(() -> PopTip.show(uiActivity.getString(R.string.music_playlist_track_resolving)));
        }
        // The search runs off the calling thread. When it finds nothing, the failed tip is shown
        // and the queue and cache stay as they were.
        playlistExecutor.submit(() -> {
            final PlaylistSong song = playlist.tracks.get(index);
            final MusicTrack resolved = searchTrackForPlaylist(song.title, song.artist, playlist.provider);
            if (resolved == null) {
                if (showToast && uiActivity != null) {
                    uiActivity.runOnUiThread(() -> PopTip.show(uiActivity.getString(R.string.music_playlist_track_resolve_failed)));
                }
                return;
            }
            // The song cover is updated before the result is cached, so later cache hits reuse the
            // same resolved track.
            maybeUpdatePlaylistSongCover(playlist, index, resolved, uiActivity);
            playlistResolvedCache.put(index, resolved);
            playbackQueue.clear();
            playbackQueue.add(resolved);
            playbackQueueIndex = 0;
            // The context is set to PLAYLIST again when the task finishes, after the queue is
            // replaced.
            playbackContext = PlaybackContextType.PLAYLIST;
            if (uiActivity != null) {
                // With an activity, playback starts on the UI thread; without one,
                // startPlaybackInternal gets a null activity.
                uiActivity.runOnUiThread(() -> uiActivity.startPlayback(resolved));
            } else {
                startPlaybackInternal(resolved, null);
            }
        });
        return true;
    }


    /**
     * Same flow as the imported-playlist routine, but it reads activeAiPlaylist and its cover
     * update goes through maybeUpdateAiPlaylistSongCover.
     */
    private static boolean resolveAndPlayAiPlaylistTrackInternal(
            int index,
            boolean showToast,
            MusicSearchActivity uiActivity
    ) {
        final AiPlaylist playlist = activeAiPlaylist;
        if (playlist == null || playlist.tracks.isEmpty()) {
            if (showToast && uiActivity != null) {
                uiActivity.showUnsupportedSourceToast();
            }
            return false;
        }
        if (index < 0 || index >= playlist.tracks.size()) {
            if (showToast && uiActivity != null) {
                uiActivity.showNoNextTrackToast();
            }
            return false;
        }

        MusicTrack cached = playlistResolvedCache.get(index);
        if (cached != null) {
            playbackQueue.clear();
            playbackQueue.add(cached);
            playbackQueueIndex = 0;
            if (uiActivity != null) {
                uiActivity.startPlayback(cached);
            } else {
                startPlaybackInternal(cached, null);
            }
            return true;
        }

        if (showToast && uiActivity != null) {
            uiActivity.runOnUiThread(() -> PopTip.show(uiActivity.getString(R.string.music_playlist_track_resolving)));
        }
        playlistExecutor.submit(() -> {
            final PlaylistSong song = playlist.tracks.get(index);
            // AI playlists have no provider, so the search gets null.
            final MusicTrack resolved = searchTrackForPlaylist(song.title, song.artist, null);
            if (resolved == null) {
                if (showToast && uiActivity != null) {
                    uiActivity.runOnUiThread(() -> PopTip.show(uiActivity.getString(R.string.music_playlist_track_resolve_failed)));
                }
                return;
            }
            maybeUpdateAiPlaylistSongCover(playlist, index, resolved, uiActivity);
            playlistResolvedCache.put(index, resolved);
            playbackQueue.clear();
            playbackQueue.add(resolved);
            playbackQueueIndex = 0;
            playbackContext = PlaybackContextType.PLAYLIST;
            if (uiActivity != null) {
                uiActivity.runOnUiThread(() -> uiActivity.startPlayback(resolved));
            } else {
                startPlaybackInternal(resolved, null);
            }
        });
        return true;
    }

    /**
     * Same flow for activeBangPlaylist; songs are resolved by searchTrackForBangPlaylist instead
     * of searchTrackForPlaylist.
     */
    private static boolean resolveAndPlayBangPlaylistTrackInternal(
            int index,
            boolean showToast,
            MusicSearchActivity uiActivity
    ) {
        final BangPlaylist playlist = activeBangPlaylist;
        if (playlist == null || playlist.tracks.isEmpty()) {
            if (showToast && uiActivity != null) {
                uiActivity.showUnsupportedSourceToast();
            }
            return false;
        }
        if (index < 0 || index >= playlist.tracks.size()) {
            if (showToast && uiActivity != null) {
                uiActivity.showNoNextTrackToast();
            }
            return false;
        }

        MusicTrack cached = playlistResolvedCache.get(index);
        if (cached != null) {
            playbackQueue.clear();
            playbackQueue.add(cached);
            playbackQueueIndex = 0;
            if (uiActivity != null) {
                uiActivity.startPlayback(cached);
            } else {
                startPlaybackInternal(cached, null);
            }
            return true;
        }

        if (showToast && uiActivity != null) {
            uiActivity.runOnUiThread(() -> PopTip.show(uiActivity.getString(R.string.music_playlist_track_resolving)));
        }
        playlistExecutor.submit(() -> {
            final PlaylistSong song = playlist.tracks.get(index);
            final MusicTrack resolved = searchTrackForBangPlaylist(song.title, song.artist);
            if (resolved == null) {
                if (showToast && uiActivity != null) {
                    uiActivity.runOnUiThread(() -> PopTip.show(uiActivity.getString(R.string.music_playlist_track_resolve_failed)));
                }
                return;
            }
            maybeUpdateBangPlaylistSongCover(playlist, index, resolved, uiActivity);
            playlistResolvedCache.put(index, resolved);
            playbackQueue.clear();
            playbackQueue.add(resolved);
            playbackQueueIndex = 0;
            playbackContext = PlaybackContextType.PLAYLIST;
            if (uiActivity != null) {
                uiActivity.runOnUiThread(() -> uiActivity.startPlayback(resolved));
            } else {
                startPlaybackInternal(resolved, null);
            }
        });
        return true;
    }

    /**
     * 初始化本地下载播放队列：若传入文件不在列表中则合并进去并按名排序。
     */
    private void initDownloadQueue(File file) {
        // Rebuilds the queue from the file's folder, so packages added or removed since the last
        // build are picked up.
        activeDownloadDirectory = file.getParentFile();
        downloadFiles.clear();
        if (activeDownloadDirectory != null) {
            downloadFiles.addAll(listDownloadPackages(activeDownloadDirectory));
        }
        boolean found = false;
        for (File f : downloadFiles) {
            if (f.equals(file)) {
                found = true;
                break;
            }
        }
        // A file missing from the listing is appended and the list is sorted again. For example,
        // [a.pkg, c.pkg] plus B.pkg becomes [a.pkg, B.pkg, c.pkg], with index 1.
        if (!found) {
            downloadFiles.add(file);
            downloadFiles.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        // The file is in the list at this point; Math.max still turns a -1 into 0.
        downloadFileIndex = Math.max(downloadFiles.indexOf(file), 0);
        // Switching to DOWNLOADS drops the queue, random type and history of the previous context.
        playbackContext = PlaybackContextType.DOWNLOADS;
        playbackStateStore.clear();
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
    }

    /**
     * Sorts the returned list in place by name, ignoring case, to match the order
     * initDownloadQueue keeps.
     */
    private List<File> listDownloadPackages(File downloadDirectory) {
        List<File> files = MusicDownloadStorage.listPackages(downloadDirectory);
        files.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return files;
    }

    private void playDownloadEntryAt(int index) {
        // An out-of-range index is ignored without any message.
        if (index < 0 || index >= downloadFiles.size()) {
            return;
        }
        File target = downloadFiles.get(index);
        downloadFileIndex = index;
        // initContext is false, so the queue stays as it is and only downloadFileIndex moves.
        loadAndPlayDownloadedFile(target, false, false);
    }

    private void loadAndPlayDownloadedFile(File file, boolean initContext, boolean fromPullRefresh) {
        // The refresh spinner is shown only for pull-to-refresh loads, and it is stopped on both
        // the success path and the failure path.
        if (fromPullRefresh && binding.musicDownloadRefreshEmbedded != null) {
            binding.musicDownloadRefreshEmbedded.setRefreshing(true);
        }
        // Reading the package and extracting its audio are file I/O, so they run on the download
        // executor; everything that touches views or the queue is posted back with runOnUiThread.
        musicDownloadExecutor.submit(() -> {
            try {
                MusicTrack track = buildTrackFromPackage(this, file);
                runOnUiThread(() -> {
                    if (fromPullRefresh && binding.musicDownloadRefreshEmbedded != null) {
                        binding.musicDownloadRefreshEmbedded.setRefreshing(false);
                    }
                    // initContext always rebuilds the queue. Otherwise the queue is only adjusted
                    // while DOWNLOADS is already the context: the index moves to the file, or the
                    // queue is rebuilt if the file is not listed. Other contexts are left
                    // untouched.
                    if (initContext) {
                        initDownloadQueue(file);
                    } else if (playbackContext == PlaybackContextType.DOWNLOADS) {
                        int idx = downloadFiles.indexOf(file);
                        if (idx >= 0) {
                            downloadFileIndex = idx;
                        } else {
                            initDownloadQueue(file);
                        }
                    }
                    startPlayback(track);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (fromPullRefresh && binding.musicDownloadRefreshEmbedded != null) {
                        binding.musicDownloadRefreshEmbedded.setRefreshing(false);
                    }
                    PopTip.show(getString(R.string.music_download_failed));
                });
            }
        });
    }

    /**
     * Plays a package without an activity: it returns false when there is no application context,
     * and true once the task is queued. Failures are only logged, and the download queue and
     * context are not touched.
     */
    private static boolean playDownloadedFileHeadless(File file) {
        final Context context = getAppContext();
        if (context == null) {
            return false;
        }
        musicDownloadExecutor.submit(() -> {
            try {
                startPlaybackInternal(buildTrackFromPackage(context, file), null);
            } catch (Exception e) {
                Log.e("MusicSearchActivity", "Failed to play downloaded file", e);
            }
        });
        return true;
    }

    private static MusicTrack buildTrackFromPackage(Context context, File packageFile) throws IOException, JSONException {
        // The flag passed to readPackageInfo is true. When the result has no bitmap but reports
        // hasEmbeddedCover, the cover is loaded separately.
        MusicPackageInfo packageInfo = MusicPackageIO.readPackageInfo(packageFile, true);
        Bitmap cover = packageInfo.coverBitmap;
        if (cover == null && packageInfo.hasEmbeddedCover) {
            cover = MusicPackageIO.loadCoverBitmap(packageFile);
        }
        // The audio is extracted to a temporary file, and the track uses that file's file URI as
        // its playable address.
        File audioFile = MusicPackageIO.extractAudioToTemp(context, packageFile);
        // Empty metadata goes through firstNonEmpty with fallbacks: the source id
        // "download_package", the package file name for the title, and the unknown-artist string
        // for the artist.
        return new MusicTrack(
                firstNonEmpty(packageInfo.sourceId, "download_package"),
                firstNonEmpty(packageInfo.title, packageFile.getName()),
                firstNonEmpty(packageInfo.artist, context.getString(R.string.music_artist_unknown)),
                packageInfo.subtitle,
                null,
                null,
                Uri.fromFile(audioFile).toString(),
                packageInfo.lyrics,
                audioFile,
                cover
        );
    }

    // ====== 列表初始化

    private void setupLists() {
        binding.musicSourceList.setLayoutManager(new LinearLayoutManager(this));
        binding.musicResultList.setLayoutManager(new LinearLayoutManager(this));
        // One offset, used for the playlist list, the chart content and the source and result
        // lists.
        int extraSpacePx = DensityUtils.dp2px(this, 56.0F);

        // Only adapter position 0 gets the extra top gap. A view with NO_POSITION gets 0.
        binding.musicPlaylistList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int adapterPosition = parent.getChildAdapterPosition(view);
                outRect.top = adapterPosition == RecyclerView.NO_POSITION || adapterPosition != 0 ? 0 : extraSpacePx;
            }
        });

        // The chart content's top padding grows by the offset once, on top of whatever top padding
        // it already has.
        binding.musicChartContent.setPadding(
                binding.musicChartContent.getPaddingLeft(),
                binding.musicChartContent.getPaddingTop() + extraSpacePx,
                binding.musicChartContent.getPaddingRight(),
                binding.musicChartContent.getPaddingBottom()
        );

        // These two lists get the offset through an insets listener, so the system bar heights are
        // added as well.
        applyImmersiveListInsets(binding.musicSourceList, extraSpacePx);
        applyImmersiveListInsets(binding.musicResultList, extraSpacePx);

        // Taps are ignored for NO_POSITION, for positions past the end of sources and while a
        // search is running. Tapping the source that is already selected does nothing.
        sourceAdapter = new MusicSourceAdapter(position -> {
            if (position == RecyclerView.NO_POSITION || position >= sources.size() || searchInProgress) {
                return;
            }
            if (selectedIndex != position) {
                selectedIndex = position;
                sourceAdapter.setSelectedIndex(position);
                // With a keyword, the new source is searched straight away; without one, the
                // result list is emptied.
                if (!TextUtils.isEmpty(getKeyword())) {
                    performSearch(false);
                } else {
                    updateTrackList(Collections.emptyList(), false);
                }
            }
        });

        trackAdapter = new MusicTrackAdapter(new MusicTrackAdapter.TrackActionListener() {
            @Override
            public void onPlay(MusicTrack track, int position) {
                // When prepareSearchQueue accepts the position, playback goes through the search
                // queue at that index. Otherwise the track plays on its own.
                if (prepareSearchQueue(position)) {
                    playTrackAtQueueIndex(position);
                } else {
                    startPlayback(track);
                }
            }

            @Override
            public void onMenu(View anchor, MusicTrack track, int position) {
                showMusicTrackOverflowMenu(anchor, track, position);
            }

            @Override
            public void onShowLyrics(MusicTrack track) {
                showLyricsDialog(track);
            }
        });
        // The adapter gets the shared static map itself, not a copy.
        trackAdapter.setSourceLookup(sourceLookup);

        binding.musicSourceList.setAdapter(sourceAdapter);
        binding.musicResultList.setAdapter(trackAdapter);
    }

    private void applyImmersiveListInsets(RecyclerView recyclerView, int extraSpacePx) {
        // The original padding is captured once, so every insets pass computes from this base
        // instead of adding up. For example, top padding 8, offset 150 and a status bar of 63 give
        // 221.
        int paddingStart = recyclerView.getPaddingStart();
        int paddingTop = recyclerView.getPaddingTop();
        int paddingEnd = recyclerView.getPaddingEnd();
        int paddingBottom = recyclerView.getPaddingBottom();
        // With clipping off, items can scroll into the padded area under the system bars.
        recyclerView.setClipToPadding(false);

        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    paddingStart,
                    paddingTop + extraSpacePx + systemBars.top,
                    paddingEnd,
                    paddingBottom + systemBars.bottom
            );
            // The insets are returned unchanged, so this listener does not consume them.
            return insets;
        });
        // Asks for an insets pass so the padding is applied even if insets were already sent to
        // this view.
        ViewCompat.requestApplyInsets(recyclerView);
    }

}
