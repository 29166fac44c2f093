/*
 * Hosts a music search screen that queries seven configured remote sources and keeps playback
 * state that outlives any one instance. A search reads the keyword and the selected source, then
 * runs on a single background executor and posts the tracks, latency and status back to the UI
 * thread. SUMMARY_THEN_DETAIL sources first fetch a summary list and then fetch up to ten
 * per-index details in parallel, falling back to summary data. Static fields hold the player, the
 * current playlist index and the playback mode, so the previous and next helpers can step through
 * a playlist with or without a live activity.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.ExoPlayer;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadLocalRandom;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static fields below are shared by every instance, while the instance fields belong to one
 * screen and are released in onDestroy.
 */
public class MusicSearchActivity extends AppCompatActivity {

    /**
     * One remote search endpoint. id keys sourceLookup and sourceStatuses, queryParam names the
     * keyword parameter, and mode picks the fetch path in performSearch.
     */
    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id, String name, String description, String endpoint, String queryParam, ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    /**
     * DIRECT_JSON gets its tracks from one request. SUMMARY_THEN_DETAIL makes one request for a
     * list, then one more request per entry index.
     */
    private enum ResponseMode {
        DIRECT_JSON,
        SUMMARY_THEN_DETAIL
    }

    /**
     * One entry of a summary response. index is the value sent as "n" when that entry's detail is
     * requested.
     */
    private static final class TrackSummary {
        final String sourceId;
        final int index;
        final String title;
        final String artist;

        TrackSummary(String sourceId, int index, String title, String artist) {
            this.sourceId = sourceId;
            this.index = index;
            this.title = title;
            this.artist = artist;
        }

        /**
         * Keeps only the source, title and artist, leaving cover, page, stream and lyrics null. It
         * is used whenever a detail request fails or returns nothing.
         */
        MusicTrack toFallbackTrack() {
            return new MusicTrack(sourceId, title, artist, null, null, null, null, null, null, null);
        }
    }

    /**
     * Status shown per source. Build it only through the three factories so that loading, success
     * and error stay mutually exclusive.
     */
    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        final String message;

        SourceStatus(boolean loading, boolean success, int resultCount, long latencyMs, String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0L, null);
        }

        static SourceStatus success(int count, long latencyMs) {
            return new SourceStatus(false, true, count, latencyMs, null);
        }

        /**
         * An exception with a null or empty message still yields a fixed default text, so the
         * adapter always has something to show.
         */
        static SourceStatus error(String message) {
            return new SourceStatus(false, false, 0, 0L,
                    TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }

    /**
     * A playlist that is stepped through by the static playlistTrackIndex.
     */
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

    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        final String lyrics;

        SimpleSong(String title, String singer, String coverUrl, String pageUrl, String streamUrl, String subtitle, String lyrics) {
            this.title = title;
            this.singer = singer;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.subtitle = subtitle;
            this.lyrics = lyrics;
        }
    }

    /**
     * The cycle order is set by nextPlaybackModeValue, and the chosen mode is persisted through
     * playbackStateStore.
     */
    public enum PlaybackMode {
        SEQUENTIAL,
        SHUFFLE,
        LOOP
    }

    /**
     * Records which list the current playback came from. updateTrackList only stops playback when
     * this is SEARCH_RESULTS.
     */
    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    /**
     * Rebuilt by loadSources. selectedIndex indexes into this list, so the two must stay aligned.
     */
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * Static, so it is shared across instances, yet every instance's onDestroy clears it.
     */
    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();

    private static ExoPlayer player;
    /**
     * A weak reference lets static code reach the current screen without keeping a destroyed
     * activity alive.
     */
    private static WeakReference<MusicSearchActivity> activeInstance;

    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    private static BangPlaylist activeBangPlaylist;
    /**
     * -1 means no playlist track has been chosen yet. A sequential next then gives -1 + 1 = 0, the
     * first track.
     */
    private static int playlistTrackIndex = -1;
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();

    private ActivityMusicSearchBinding binding;
    private MusicSourceAdapter sourceAdapter;
    private MusicDownloadManagerController embeddedDownloadController;
    private MusicTrackAdapter trackAdapter;

    /**
     * Keyed by source id. The whole map is handed to the adapter on every update.
     */
    private final Map<String, SourceStatus> sourceStatuses = new HashMap<>();

    private int selectedIndex = 0;
    /**
     * Single-threaded, so searches run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ExecutorService playlistCoverExecutor = Executors.newSingleThreadExecutor();
    private final List<RandomAudioCard> randomCards = new ArrayList<>();
    private boolean searchInProgress = false;

    /**
     * host may be null when called headless, and then no toast is shown. LOOP replays the current
     * track instead of advancing. SEQUENTIAL wraps around: index 4 of 5 tracks gives 5, which
     * becomes 0.
     */
    private static boolean handleBangPlaylistNextInternal(boolean showNoTrackToast, MusicSearchActivity host) {
        if (activeBangPlaylist == null || activeBangPlaylist.tracks.isEmpty()) {
            if (showNoTrackToast && host != null) {
                host.showNoNextTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int total = activeBangPlaylist.tracks.size();
        int target;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            // With one track there is no other index to draw, so the redraw loop below would never
            // end. The track restarts instead.
            if (total <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            // Draws again until the index differs from the current one. With total 3 and current
            // 1, only 0 or 2 can be accepted.
            do {
                target = ThreadLocalRandom.current().nextInt(total);
            } while (target == playlistTrackIndex);
        } else {
            target = playlistTrackIndex + 1;
            if (target >= total) {
                target = 0;
            }
        }
        // The index is stored before resolving, so it has already moved even when resolving the
        // track returns false.
        playlistTrackIndex = target;
        return resolveAndPlayBangPlaylistTrackInternal(target, false, host);
    }

    /**
     * Mirrors the next handler, except that the empty-playlist toast needs only a non-null host.
     * Sequential wrap: index 0 gives -1, which becomes total - 1. Starting from -1 gives -2, which
     * also becomes total - 1.
     */
    private static boolean handleBangPlaylistPreviousInternal(MusicSearchActivity host) {
        if (activeBangPlaylist == null || activeBangPlaylist.tracks.isEmpty()) {
            if (host != null) {
                host.showNoPreviousTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int total = activeBangPlaylist.tracks.size();
        int target;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (total <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                target = ThreadLocalRandom.current().nextInt(total);
            } while (target == playlistTrackIndex);
        } else {
            target = playlistTrackIndex - 1;
            if (target < 0) {
                target = total - 1;
            }
        }
        playlistTrackIndex = target;
        return resolveAndPlayBangPlaylistTrackInternal(target, false, host);
    }

    private void restartCurrentTrack() {
        // Player calls are posted to the main thread, since ExoPlayer expects access from its
        // application thread. The static field is read once into a local, so a concurrent reset
        // cannot null it between the check and the calls.
        runOnMainThread(() -> {
            ExoPlayer localPlayer = player;
            if (localPlayer == null) {
                return;
            }
            localPlayer.seekTo(0L);
            localPlayer.play();
        });
    }

    /**
     * The tip reads the label for the new mode, because the static field is updated first. The new
     * mode is then persisted.
     */
    private void cyclePlaybackModeInternal() {
        playbackMode = nextPlaybackModeValue(playbackMode);
        PopTip.show(getString(getPlaybackModeLabelResId()));
        playbackStateStore.updateMode(playbackMode);
    }

    /**
     * SEQUENTIAL goes to SHUFFLE, SHUFFLE to LOOP, and LOOP back to SEQUENTIAL.
     */
    private static PlaybackMode nextPlaybackModeValue(PlaybackMode current) {
        switch (current) {
            case SEQUENTIAL:
                return PlaybackMode.SHUFFLE;
            case SHUFFLE:
                return PlaybackMode.LOOP;
            case LOOP:
            default:
                return PlaybackMode.SEQUENTIAL;
        }
    }

    private int getPlaybackModeIconResId() {
        return resolvePlaybackModeIcon(playbackMode);
    }

    private int getPlaybackModeLabelResId() {
        return resolvePlaybackModeLabel(playbackMode);
    }

    /**
     * Any unmatched mode falls back to the sequential icon, and the label resolver below does the
     * same.
     */
    private static int resolvePlaybackModeIcon(PlaybackMode mode) {
        switch (mode) {
            case SHUFFLE:
                return R.drawable.ic_player_mode_shuffle;
            case LOOP:
                return R.drawable.ic_player_mode_loop;
            case SEQUENTIAL:
            default:
                return R.drawable.ic_player_mode_sequence;
        }
    }

    private static int resolvePlaybackModeLabel(PlaybackMode mode) {
        switch (mode) {
            case SHUFFLE:
                return R.string.music_player_mode_shuffle;
            case LOOP:
                return R.string.music_player_mode_loop;
            case SEQUENTIAL:
            default:
                return R.string.music_player_mode_sequence;
        }
    }

    /**
     * The internal builder is annotated non-null, so requireNonNull only guards that contract.
     * This activity serves as the resource Context.
     */
    @NonNull
    private MusicTrack buildTrackFromSong(@NonNull SimpleSong song, String sourceId) {
        return Objects.requireNonNull(buildTrackFromSongInternal(song, sourceId, this));
    }

    /**
     * Used when no activity is available. It returns null if there is no application context to
     * resolve the fallback strings.
     */
    @Nullable
    private static MusicTrack buildTrackFromSongHeadless(@NonNull SimpleSong song, String sourceId) {
        Context ctx = getAppContext();
        if (ctx == null) {
            return null;
        }
        return buildTrackFromSongInternal(song, sourceId, ctx);
    }

    @NonNull
    private static MusicTrack buildTrackFromSongInternal(@NonNull SimpleSong song, String sourceId, @NonNull Context resolver) {
        String title = firstNonEmpty(song.title, resolver.getString(R.string.music_search_title));
        String artist = firstNonEmpty(song.singer, resolver.getString(R.string.music_artist_unknown));
        return new MusicTrack(sourceId, title, artist, null, song.coverUrl, song.pageUrl,
                song.streamUrl, song.lyrics, null, null);
    }

    /**
     * Cancels the pending call and then interrupts both executors, so queued searches and cover
     * loads stop before the controller and cards are released. activeInstance is cleared only if
     * it still points here, so a newer registered instance is kept.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelOngoingCall();
        executor.shutdownNow();
        playlistCoverExecutor.shutdownNow();
        if (embeddedDownloadController != null) {
            embeddedDownloadController.destroy();
            embeddedDownloadController = null;
        }
        for (RandomAudioCard controller : randomCards) {
            controller.dispose();
        }
        searchCache.clear();
        cleanupActiveLocalPlaybackFile(null);
        if (activeInstance != null && activeInstance.get() == this) {
            activeInstance = null;
        }
    }

    /**
     * Must run after sourceAdapter and trackAdapter exist, since it calls both. The adapter gets a
     * copy of the list, so a later clear() here cannot empty the adapter's list.
     */
    private void loadSources() {
        sources.clear();
        sources.add(new MusicApiSource("wyy", getString(R.string.music_source_wyy),
                getString(R.string.music_source_desc_wyy),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_wyy/", "gm", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("kugou", getString(R.string.music_source_kugou),
                getString(R.string.music_source_desc_kugou),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_kugou/", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("kuwo", getString(R.string.music_source_kuwo),
                getString(R.string.music_source_desc_kuwo),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_kuwo/", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("migu", getString(R.string.music_source_migu),
                getString(R.string.music_source_desc_migu),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_migu/", "msg", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("bodian", getString(R.string.music_source_bodian),
                getString(R.string.music_source_desc_bodian),
                "https://sdkapi.hhlqilongzhu.cn/api/dgMusic_bodian/", "gm", ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("qq", getString(R.string.music_source_qq),
                getString(R.string.music_source_desc_qq),
                "https://sdkapi.hhlqilongzhu.cn/api/QQmusic/", "msg",  ResponseMode.SUMMARY_THEN_DETAIL));
        sources.add(new MusicApiSource("qishui", getString(R.string.music_source_qishui),
                getString(R.string.music_source_desc_qishui),
                "https://api.dragonlongzhu.cn/api/dg_qishuimusic.php", "msg",  ResponseMode.SUMMARY_THEN_DETAIL));
        // The lookup is a LinkedHashMap rebuilt in list order. A duplicate id would keep only the
        // last source.
        sourceLookup.clear();
        for (MusicApiSource source : sources) {
            sourceLookup.put(source.id, source);
        }
        sourceAdapter.submitList(new ArrayList<>(sources));
        sourceAdapter.setSelectedIndex(selectedIndex);
        trackAdapter.setSourceLookup(sourceLookup);
    }

    /**
     * An empty keyword shows a tip only for a user search, and an out-of-range selectedIndex is
     * ignored without a tip. The cache is consulted only when the search was not started by the
     * user, so an explicit search always hits the network.
     */
    private void performSearch(boolean userInitiated) {
        String keyword = getKeyword();
        if (TextUtils.isEmpty(keyword)) {
            if (userInitiated) {
                PopTip.show(getString(R.string.music_search_input_empty));
            }
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= sources.size()) {
            return;
        }
        MusicApiSource source = sources.get(selectedIndex);
        // Any in-flight call is cancelled before the new search, so a slower old response does not
        // replace the new results.
        cancelOngoingCall();

        if (!userInitiated && tryShowCachedResult(source, keyword)) {
            updateLoadingUi(false);
            return;
        }

        updateLoadingUi(true);
        updateSourceStatus(source.id, SourceStatus.loading());

        // Latency uses elapsedRealtime, which is monotonic, so a change to the wall clock cannot
        // make it negative.
        executor.execute(() -> {
            long start = SystemClock.elapsedRealtime();
            try {
                List<MusicTrack> tracks = source.mode == ResponseMode.SUMMARY_THEN_DETAIL
                        ? fetchTracksWithSummaries(this, source, keyword)
                        : fetchTracksDirect(this, source, keyword);
                long latency = SystemClock.elapsedRealtime() - start;
                SourceStatus status = SourceStatus.success(tracks.size(), latency);
                // UI updates and the cache write happen on the UI thread. A cached entry therefore
                // always matches what was just shown.
                runOnUiThread(() -> {
                    updateLoadingUi(false);
                    updateSourceStatus(source.id, status);
                    updateTrackList(tracks);
                    saveCache(source, keyword, tracks, status);
                });
            } catch (Exception exception) {
                // A failed search clears the list, which can stop search-result playback through
                // updateTrackList.
                runOnUiThread(() -> {
                    updateLoadingUi(false);
                    updateSourceStatus(source.id, SourceStatus.error(exception.getMessage()));
                    if (userInitiated) {
                        PopTip.show(getString(R.string.music_search_failed));
                    }
                    updateTrackList(Collections.emptyList());
                });
            }
        });
    }

    /**
     * searchInProgress mirrors the spinner, so it stays true exactly while a fetch is pending.
     */
    private void updateLoadingUi(boolean loading) {
        binding.musicSearchLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.musicSearchLoading.setIndeterminate(loading);
        binding.musicSearchButton.setEnabled(!loading);
        binding.musicSourceList.setAlpha(loading ? 0.6f : 1f);
        searchInProgress = loading;
    }

    private void updateTrackList(List<MusicTrack> tracks) {
        updateTrackList(tracks, true);
    }

    /**
     * Playback is stopped only when the list is empty, the current playback came from search
     * results, and hasActivePlayback reports false.
     */
    private void updateTrackList(List<MusicTrack> tracks, boolean stopPlaybackIfEmpty) {
        trackAdapter.submitList(tracks);
        binding.musicSearchEmpty.setVisibility(tracks.isEmpty() ? View.VISIBLE : View.GONE);
        if (stopPlaybackIfEmpty && tracks.isEmpty() && playbackContext == PlaybackContextType.SEARCH_RESULTS && !hasActivePlayback()) {
            stopPlayback();
        }
    }

    private void updateSourceStatus(String sourceId, SourceStatus status) {
        sourceStatuses.put(sourceId, status);
        sourceAdapter.updateStatus(sourceStatuses);
    }

    /**
     * A blank body gives an empty list. Any code other than 200 throws a JSONException carrying
     * "msg", else "message", else a default text. A "data" array is parsed item by item, skipping
     * non-objects and null results. A "data" object yields one track, and with no "data" key the
     * root itself is parsed as the track.
     */
    @NonNull
    private static List<MusicTrack> parseTracks(Context context, @NonNull MusicApiSource source, @NonNull String body) throws JSONException {
        if (body.trim().isEmpty()) {
            return Collections.emptyList();
        }
        JSONObject root = new JSONObject(body);
        int code = parseCode(root);
        if (code != 200) {
            String message = root.optString("msg");
            if (TextUtils.isEmpty(message)) {
                message = root.optString("message");
            }
            throw new JSONException(TextUtils.isEmpty(message) ? "接口返回异常" : message);
        }

        List<MusicTrack> result = new ArrayList<>();
        if (root.has("data")) {
            Object dataNode = root.opt("data");
            if (dataNode instanceof JSONArray) {
                JSONArray array = (JSONArray) dataNode;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    MusicTrack track = parseTrack(context, source, item, root);
                    if (track != null) {
                        result.add(track);
                    }
                }
            } else if (dataNode instanceof JSONObject) {
                MusicTrack track = parseTrack(context, source, (JSONObject) dataNode, root);
                if (track != null) {
                    result.add(track);
                }
            }
        } else {
            MusicTrack track = parseTrack(context, source, root, root);
            if (track != null) {
                result.add(track);
            }
        }
        return result;
    }

    /**
     * A single request asks for up to 10 results ("n") in JSON form and parses them directly.
     */
    @NonNull
    private static List<MusicTrack> fetchTracksDirect(Context context, @NonNull MusicApiSource source, @NonNull String keyword) throws IOException, JSONException {
        HttpUrl.Builder builder = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder()
                .addQueryParameter("key", "YOUR_MUSIC_API_KEY")
                .addQueryParameter(source.queryParam, keyword)
                .addQueryParameter("n", String.valueOf(10))
                .addQueryParameter("type", "json");
        applyPreferredQuality(builder, source);
        String body = executeForString(builder.build());
        return parseTracks(context, source, body);
    }

    /**
     * The summary request carries no "n" or "type". It is followed by at most ten detail requests,
     * on min(4, count) threads. For example, 7 summaries use 4 threads and 2 summaries use 2
     * threads.
     */
    @NonNull
    private static List<MusicTrack> fetchTracksWithSummaries(Context context, @NonNull MusicApiSource source, @NonNull String keyword) throws IOException, JSONException {
        HttpUrl.Builder builder = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder()
                .addQueryParameter("key", "YOUR_MUSIC_API_KEY")
                .addQueryParameter(source.queryParam, keyword);
        applyPreferredQuality(builder, source);
        String body = executeForString(builder.build());
        List<TrackSummary> summaries = parseTrackSummaries(body, source);
        if (summaries.isEmpty()) {
            return Collections.emptyList();
        }

        final int targetCount = Math.min(10, summaries.size());
        List<MusicTrack> results = new ArrayList<>(targetCount);
        // targetCount is at least 1 here, because an empty summary list has already returned, so
        // the max only guards the pool size.
        int workerCount = Math.max(1, Math.min(4, targetCount));
        ExecutorService detailExecutor = Executors.newFixedThreadPool(workerCount);
        List<Future<MusicTrack>> futures = new ArrayList<>(targetCount);
        try {
            // Fetch details in parallel; any failed entry falls back to its summary data.
            for (int i = 0; i < targetCount; i++) {
                final TrackSummary summary = summaries.get(i);
                futures.add(detailExecutor.submit(() -> fetchDetailOrFallback(context, source, keyword, summary)));
            }
            // Futures are read in submission order, so results keep the summary order even though
            // the requests finish out of order.
            for (int i = 0; i < futures.size(); i++) {
                TrackSummary summary = summaries.get(i);
                try {
                    MusicTrack track = futures.get(i).get();
                    if (track == null) {
                        track = summary.toFallbackTrack();
                    }
                    results.add(track);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    results.add(summary.toFallbackTrack());
                    for (int j = i + 1; j < futures.size(); j++) {
                        results.add(summaries.get(j).toFallbackTrack());
                    }
                    break;
                } catch (Exception ignored) {
                    results.add(summary.toFallbackTrack());
                }
            }
        } finally {
            // shutdownNow runs on every path, including interruption, and interrupts any detail
            // fetch still running.
            detailExecutor.shutdownNow();
        }
        return results;
    }

    /**
     * "n" carries the summary's index to select one entry. The first parsed track is returned, or
     * null if the body had none.
     */
    @Nullable
    private static MusicTrack fetchTrackDetail(Context context, @NonNull MusicApiSource source, @NonNull String keyword, int index) throws IOException, JSONException {
        HttpUrl.Builder detailBuilder = Objects.requireNonNull(HttpUrl.parse(source.endpoint)).newBuilder()
                .addQueryParameter("key", "YOUR_MUSIC_API_KEY")
                .addQueryParameter(source.queryParam, keyword)
                .addQueryParameter("n", String.valueOf(index))
                .addQueryParameter("type", "json");
        applyPreferredQuality(detailBuilder, source);
        String detailBody = executeForString(detailBuilder.build());
        List<MusicTrack> tracks = parseTracks(context, source, detailBody);
        return tracks.isEmpty() ? null : tracks.get(0);
    }

    /**
     * Never throws. Any exception, or a null detail, yields the summary-only fallback track.
     */
    @NonNull
    private static MusicTrack fetchDetailOrFallback(Context context, @NonNull MusicApiSource source, @NonNull String keyword, @NonNull TrackSummary summary) {
        MusicTrack fallback = summary.toFallbackTrack();
        try {
            MusicTrack detail = fetchTrackDetail(context, source, keyword, summary.index);
            return detail != null ? detail : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

}
