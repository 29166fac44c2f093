/*
 * Drives the playlist and download pages of the music screen. Each playlist show method hides the
 * search, chart and download sections and clears whichever imported, AI or Bang playlist was
 * visible. It then fills the shared track adapter, or shows an empty message or a retry prompt.
 * When a Bang playlist is shown, rows without a cover are looked up on one background thread in a
 * window around the visible rows. A serial counter and the visible-playlist field let queued work
 * stop once the page changes, and cover results replace the song entry in its list and reach the
 * adapter on the UI thread.
 */
package com.gartaria.app.activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class MusicSearchActivity extends AppCompatActivity {

    // ==================== 数据结构 ====================
    private static final class PlaylistSong {
        /**
         * Fields are final, so a cover change builds a new PlaylistSong and sets it back into the
         * owning tracks list. coverUrl and coverBitmap may be null.
         */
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

        /**
         * The shorter constructors pass null for whichever cover values they omit.
         */
        PlaylistSong(String title, String artist, String coverUrl, Bitmap coverBitmap) {
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.coverBitmap = coverBitmap;
        }
    }

    /**
     * Passed to showBangPlaylistError, which keeps it in the retry click handler so openBangEntry
     * can be called again with the same entry.
     */
    private static final class KuwoBangEntry extends Object {
        final String sourceId;
        final String name;
        final String category;
        final String coverUrl;

        KuwoBangEntry(String sourceId, String name, String category, String coverUrl) {
            this.sourceId = sourceId;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * Number of rows past the last visible row whose covers are looked up by
     * maybePrefetchVisibleBangPlaylistCovers.
     */
    private static final int BANG_COVER_PREFETCH_VISIBLE_WINDOW = 12;
    /**
     * Lower bound on the prefetch window, so rows 0 through 29 (or every row, if there are fewer)
     * are covered even when the list has not laid out any row yet.
     */
    private static final int BANG_COVER_PREFETCH_MIN_COUNT = 30;

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name, List<PlaylistSong> tracks,
                long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // An empty or null name falls back to the playlist id, so the name is empty only when
            // the id is too.
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
            // The list is stored as passed, not copied. maybeUpdatePlaylistSongCover calls set on
            // it, so it must be mutable.
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /** AI 生成的歌单。 */
    private static final class AiPlaylist {
        final String id;
        final String name;
        /**
         * Stored as passed and changed in place by maybeUpdateAiPlaylistSongCover, so it must be
         * mutable.
         */
        final List<PlaylistSong> tracks;
        final long createdAt;

        AiPlaylist(String id, String name, List<PlaylistSong> tracks, long createdAt) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
            this.createdAt = createdAt;
        }
    }

    private ActivityMusicSearchBinding binding;
    private PlaylistTrackAdapter playlistTrackAdapter;
    /**
     * A single thread runs cover lookups one task at a time in submission order, so two prefetch
     * batches never search in parallel.
     */
    private final ExecutorService playlistCoverExecutor = Executors.newSingleThreadExecutor();
    private MusicDownloadManagerController embeddedDownloadController;
    /**
     * At most one of visiblePlaylist, visibleAiPlaylist and visibleBangPlaylist is set, because
     * every show method clears the other two. The cover updaters compare against them by reference
     * to decide whether the adapter is showing the playlist they changed.
     */
    private ImportedPlaylist visiblePlaylist;
    private final List<AiPlaylist> aiPlaylists = new ArrayList<>();
    private AiPlaylist visibleAiPlaylist;
    private BangPlaylist visibleBangPlaylist;
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();
    /**
     * Incremented whenever prefetch is dropped or moves to another Bang playlist. A background
     * batch captures the value at submit time and stops once it differs. It is atomic because the
     * worker thread reads it.
     */
    private final AtomicInteger bangCoverPrefetchSerial = new AtomicInteger(0);
    /**
     * Row indexes of bangCoverPrefetchPlaylist already checked or queued, touched only by the
     * methods that build batches. It keeps a row from being queued twice as the window grows with
     * scrolling.
     */
    private final Set<Integer> bangCoverPrefetchRequested = new HashSet<>();
    /**
     * The playlist the requested set belongs to, compared by reference in
     * prepareBangCoverPrefetch.
     */
    private BangPlaylist bangCoverPrefetchPlaylist;

    /**
     * Carried by the tag loading and error pages; the error page's retry handler passes it back to
     * openTagEntry.
     */
    private static final class KuwoPlaylistTag {
        final String id;
        final String name;
        final String category;
        final String coverUrl;

        KuwoPlaylistTag(String id, String name, String category, String coverUrl) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }


    /**
     * Shows the playlist page in an error state for a Bang entry. The other sections and the
     * playlist list are hidden, any visible playlist is cleared, and the empty-text view becomes a
     * retry button that calls openBangEntry with the same entry.
     */
    private void showBangPlaylistError(KuwoBangEntry entry) {
        setCurrentPage(PageView.PLAYLIST);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);
        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistAddButton != null) {
            binding.musicPlaylistAddButton.setVisibility(View.GONE);
        }
        visiblePlaylist = null;
        visibleAiPlaylist = null;
        visibleBangPlaylist = null;
        // Dropping prefetch state increments the serial, so a cover batch still running for the
        // previous Bang playlist exits before its next row.
        invalidateBangCoverPrefetch();
        if (playlistTrackAdapter != null) {
            // The listener is removed before the list is emptied, so no stale row can start
            // playback or open a menu.
            playlistTrackAdapter.setListener(null);
            playlistTrackAdapter.submitList(Collections.emptyList());
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_bang_retry);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
            binding.musicPlaylistTracksEmpty.setOnClickListener(view -> openBangEntry(entry));
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Same layout as the error page, but the message is a loading text. Its click listener is
     * cleared so a retry handler left by showTagPlaylistError cannot fire while loading.
     */
    private void showTagPlaylistLoading(KuwoPlaylistTag tag) {
        setCurrentPage(PageView.PLAYLIST);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);
        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistAddButton != null) {
            binding.musicPlaylistAddButton.setVisibility(View.GONE);
        }
        visiblePlaylist = null;
        visibleAiPlaylist = null;
        visibleBangPlaylist = null;
        invalidateBangCoverPrefetch();
        if (playlistTrackAdapter != null) {
            playlistTrackAdapter.setListener(null);
            playlistTrackAdapter.submitList(Collections.emptyList());
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_tag_loading);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
            binding.musicPlaylistTracksEmpty.setOnClickListener(null);
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tag counterpart of showBangPlaylistError; tapping the message calls openTagEntry with the
     * same tag.
     */
    private void showTagPlaylistError(KuwoPlaylistTag tag) {
        setCurrentPage(PageView.PLAYLIST);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);
        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistAddButton != null) {
            binding.musicPlaylistAddButton.setVisibility(View.GONE);
        }
        visiblePlaylist = null;
        visibleAiPlaylist = null;
        visibleBangPlaylist = null;
        invalidateBangCoverPrefetch();
        if (playlistTrackAdapter != null) {
            playlistTrackAdapter.setListener(null);
            playlistTrackAdapter.submitList(Collections.emptyList());
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_tag_retry);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
            binding.musicPlaylistTracksEmpty.setOnClickListener(view -> openTagEntry(tag));
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows a loaded Bang playlist. It clears the other visible playlists, wires the adapter to
     * play or open a menu for a row, shows an empty message only for an empty list, and then
     * starts cover prefetch for the rows in view.
     */
    private void showBangPlaylistPage(BangPlaylist playlist) {
        setCurrentPage(PageView.PLAYLIST);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);
        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistAddButton != null) {
            binding.musicPlaylistAddButton.setVisibility(View.GONE);
        }
        visiblePlaylist = null;
        visibleAiPlaylist = null;
        visibleBangPlaylist = playlist;
        // Runs before the adapter gets the new list, so the requested set and serial already
        // belong to this playlist when prefetch runs below. Showing the same object again keeps
        // the set, so rows already handled are not queued again.
        prepareBangCoverPrefetch(playlist);

        // The play callback reads visibleBangPlaylist at tap time instead of capturing playlist. A
        // tap that lands after the page switched to another kind of playlist plays nothing.
        PlaylistTrackAdapter.Listener listener = new PlaylistTrackAdapter.Listener() {
            @Override
            public void onPlay(int index) {
                BangPlaylist current = visibleBangPlaylist;
                if (current != null) {
                    startBangPlaylistPlayback(current, index);
                }
            }

            @Override
            public void onMenu(View anchor, int index, PlaylistSong song) {
                showPlaylistSongOverflowMenu(anchor, song, index);
            }
        };

        // The adapter is created once and attached to the RecyclerView on first use; later calls
        // only swap its listener.
        if (playlistTrackAdapter == null) {
            playlistTrackAdapter = new PlaylistTrackAdapter(listener);
            if (binding.musicPlaylistTracks != null) {
                binding.musicPlaylistTracks.setAdapter(playlistTrackAdapter);
            }
        } else {
            playlistTrackAdapter.setListener(listener);
        }
        if (playlistTrackAdapter != null) {
            // The adapter receives the same list object the cover updater changes in place. A
            // changed row is then pushed with updateItem rather than a new list.
            playlistTrackAdapter.submitList(playlist.tracks);
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            // The empty text is set only for an empty playlist; otherwise the view is hidden and
            // keeps whatever text it had.
            if (playlist.tracks.isEmpty()) {
                binding.musicPlaylistTracksEmpty.setText(R.string.music_chart_empty);
            }
            binding.musicPlaylistTracksEmpty.setVisibility(playlist.tracks.isEmpty() ? View.VISIBLE : View.GONE);
            binding.musicPlaylistTracksEmpty.setOnClickListener(null);
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
        // Runs after the list is submitted. If no row is laid out yet, findLastVisibleItemPosition
        // returns -1, so the window falls back to the minimum count.
        maybePrefetchVisibleBangPlaylistCovers();
    }

    /**
     * Used wherever no Bang playlist stays visible. Clearing the playlist reference means the next
     * prepareBangCoverPrefetch starts fresh, even for the same playlist.
     */
    private void invalidateBangCoverPrefetch() {
        bangCoverPrefetchSerial.incrementAndGet();
        bangCoverPrefetchRequested.clear();
        bangCoverPrefetchPlaylist = null;
    }

    /**
     * Resets only when a different playlist object is passed. The same playlist shown again keeps
     * its requested rows and its serial, so a batch already running for it continues.
     */
    private void prepareBangCoverPrefetch(BangPlaylist playlist) {
        if (bangCoverPrefetchPlaylist != playlist) {
            bangCoverPrefetchSerial.incrementAndGet();
            bangCoverPrefetchRequested.clear();
            bangCoverPrefetchPlaylist = playlist;
        }
    }

    /**
     * Computes which rows to prefetch. With lastVisible 5, max(17, 29) gives 29, so rows 0 to 29;
     * with lastVisible 40 the end is 52. A 20-track playlist caps either case at 19.
     */
    private void maybePrefetchVisibleBangPlaylistCovers() {
        RecyclerView recyclerView = binding.musicPlaylistTracks;
        BangPlaylist playlist = visibleBangPlaylist;
        if (recyclerView == null || playlist == null || playlist.tracks.isEmpty()) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The visible position is read only from a LinearLayoutManager; any other manager skips
        // prefetch.
        if (!(manager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        // The window always starts at row 0; rows already handled are filtered out later by the
        // requested set.
        int firstToPrefetch = 0;
        // 至少预取前若干首，并覆盖可见区域之后的一段
        int lastToPrefetch = Math.max(lastVisible + BANG_COVER_PREFETCH_VISIBLE_WINDOW,
                BANG_COVER_PREFETCH_MIN_COUNT - 1);
        lastToPrefetch = Math.min(lastToPrefetch, playlist.tracks.size() - 1);
        requestBangPlaylistCoverPrefetch(playlist, firstToPrefetch, lastToPrefetch);
    }

    /**
     * Clamps the range to the track list, drops rows already requested, and queues one background
     * task for the rest.
     */
    private void requestBangPlaylistCoverPrefetch(BangPlaylist playlist, int startIndex, int endIndex) {
        int safeStart = Math.max(0, startIndex);
        int safeEnd = Math.min(endIndex, playlist.tracks.size() - 1);
        // A range that ends below its start after clamping queues nothing.
        if (safeEnd < safeStart) {
            return;
        }
        List<Integer> indexes = new ArrayList<>();
        for (int i = safeStart; i <= safeEnd; i++) {
            if (bangCoverPrefetchRequested.contains(i)) {
                continue;
            }
            PlaylistSong song = playlist.tracks.get(i);
            // Rows that already have a cover URL or bitmap are recorded as done without a lookup,
            // so later calls skip them.
            if (song.coverBitmap != null || !TextUtils.isEmpty(song.coverUrl)) {
                bangCoverPrefetchRequested.add(i);
                continue;
            }
            // Marked before the lookup runs, so a scroll that recomputes the window while the task
            // waits does not queue the row again. A lookup that finds nothing is not retried for
            // this playlist.
            bangCoverPrefetchRequested.add(i);
            indexes.add(i);
        }
        if (indexes.isEmpty()) {
            return;
        }
        // Captured on the calling thread; the task compares it against the live counter.
        int serial = bangCoverPrefetchSerial.get();
        playlistCoverExecutor.submit(() -> {
            for (int index : indexes) {
                // 歌单已切换或预取已失效时停止
                if (serial != bangCoverPrefetchSerial.get() || visibleBangPlaylist != playlist) {
                    return;
                }
                // Guards against an index that falls outside the list by the time the task runs.
                if (index < 0 || index >= playlist.tracks.size()) {
                    continue;
                }
                PlaylistSong song = playlist.tracks.get(index);
                // Checked again on the worker thread in case the row got a cover after it was
                // queued.
                if (song.coverBitmap != null || !TextUtils.isEmpty(song.coverUrl)) {
                    continue;
                }
                // The searches run one song after another on the executor thread; a null result
                // leaves the row unchanged.
                MusicTrack track = searchTrackForBangPlaylist(song.title, song.artist);
                if (track != null) {
                    // Here this is the activity, since a lambda does not introduce its own this.
                    maybeUpdateBangPlaylistSongCover(playlist, index, track, this);
                }
            }
        });
    }

    /**
     * Applies a found track's cover to one row of an imported playlist. The row is replaced only
     * when the track brings a bitmap or a non-empty URL that differs from the current one. The new
     * entry takes the track's bitmap as is and keeps the old URL when the new one adds nothing.
     * With old URL A, a track with URL A and a bitmap gives URL A plus the bitmap; a track with
     * URL B and no bitmap gives URL B and a null bitmap.
     */
    private static void maybeUpdatePlaylistSongCover(ImportedPlaylist playlist,
                                                     int index,
                                                     MusicTrack track,
                                                     MusicSearchActivity activity) {
        if (activity == null) {
            return;
        }
        String coverUrl = track.getCoverUrl();
        Bitmap coverBitmap = track.getCoverBitmap();
        if (TextUtils.isEmpty(coverUrl) && coverBitmap == null) {
            return;
        }
        PlaylistSong oldSong = playlist.tracks.get(index);
        boolean hasCoverUrl = !TextUtils.isEmpty(coverUrl) && !TextUtils.equals(oldSong.coverUrl, coverUrl);
        boolean hasBitmap = coverBitmap != null;
        if (!hasCoverUrl && !hasBitmap) {
            return;
        }
        PlaylistSong updatedSong = new PlaylistSong(
                oldSong.title,
                oldSong.artist,
                hasCoverUrl ? coverUrl : oldSong.coverUrl,
                coverBitmap);
        // The list replacement and the save both run while holding the importedPlaylists lock, so
        // they do not interleave with other code that locks the same list.
        synchronized (activity.importedPlaylists) {
            if (index < 0 || index >= playlist.tracks.size()) {
                return;
            }
            playlist.tracks.set(index, updatedSong);
            activity.saveImportedPlaylists();
        }
        // Only an adapter showing this exact playlist is updated, and the update is posted to the
        // UI thread because this may run on a worker.
        if (activity.visiblePlaylist == playlist && activity.playlistTrackAdapter != null) {
            activity.runOnUiThread(() -> activity.playlistTrackAdapter.updateItem(index, updatedSong));
        }
    }

    /**
     * Same rules as maybeUpdatePlaylistSongCover for an AI playlist, but it locks and saves
     * aiPlaylists instead.
     */
    private static void maybeUpdateAiPlaylistSongCover(AiPlaylist playlist,
                                                       int index,
                                                       MusicTrack track,
                                                       MusicSearchActivity activity) {
        if (activity == null) {
            return;
        }
        String coverUrl = track.getCoverUrl();
        Bitmap coverBitmap = track.getCoverBitmap();
        if (TextUtils.isEmpty(coverUrl) && coverBitmap == null) {
            return;
        }
        PlaylistSong oldSong = playlist.tracks.get(index);
        boolean hasCoverUrl = !TextUtils.isEmpty(coverUrl) && !TextUtils.equals(oldSong.coverUrl, coverUrl);
        boolean hasBitmap = coverBitmap != null;
        if (!hasCoverUrl && !hasBitmap) {
            return;
        }
        PlaylistSong updatedSong = new PlaylistSong(
                oldSong.title,
                oldSong.artist,
                hasCoverUrl ? coverUrl : oldSong.coverUrl,
                coverBitmap);
        synchronized (activity.aiPlaylists) {
            if (index < 0 || index >= playlist.tracks.size()) {
                return;
            }
            playlist.tracks.set(index, updatedSong);
            activity.saveAiPlaylists();
        }
        if (activity.visibleAiPlaylist == playlist && activity.playlistTrackAdapter != null) {
            activity.runOnUiThread(() -> activity.playlistTrackAdapter.updateItem(index, updatedSong));
        }
    }

    /**
     * Same cover rules for a Bang playlist. The change stays in memory, with no lock and no save,
     * and is pushed to the adapter only while this playlist is visible.
     */
    private static void maybeUpdateBangPlaylistSongCover(BangPlaylist playlist,
                                                         int index,
                                                         MusicTrack track,
                                                         MusicSearchActivity activity) {
        if (activity == null) {
            return;
        }
        String coverUrl = track.getCoverUrl();
        Bitmap coverBitmap = track.getCoverBitmap();
        if (TextUtils.isEmpty(coverUrl) && coverBitmap == null) {
            return;
        }
        PlaylistSong oldSong = playlist.tracks.get(index);
        boolean hasCoverUrl = !TextUtils.isEmpty(coverUrl) && !TextUtils.equals(oldSong.coverUrl, coverUrl);
        boolean hasBitmap = coverBitmap != null;
        if (!hasCoverUrl && !hasBitmap) {
            return;
        }
        PlaylistSong updatedSong = new PlaylistSong(
                oldSong.title,
                oldSong.artist,
                hasCoverUrl ? coverUrl : oldSong.coverUrl,
                coverBitmap);
        if (index < 0 || index >= playlist.tracks.size()) {
            return;
        }
        playlist.tracks.set(index, updatedSong);
        if (activity.visibleBangPlaylist == playlist && activity.playlistTrackAdapter != null) {
            activity.runOnUiThread(() -> activity.playlistTrackAdapter.updateItem(index, updatedSong));
        }
    }

    /**
     * Shows the empty-playlist message in the tracks area and creates the adapter with no listener
     * if none exists yet. Unlike the other show methods, it does not switch the current page or
     * hide the search, chart and download sections.
     */
    private void showPlaylistTracksEmpty() {
        visiblePlaylist = null;
        visibleAiPlaylist = null;
        visibleBangPlaylist = null;
        invalidateBangCoverPrefetch();
        if (playlistTrackAdapter == null && binding.musicPlaylistTracks != null) {
            playlistTrackAdapter = new PlaylistTrackAdapter(null);
            binding.musicPlaylistTracks.setAdapter(playlistTrackAdapter);
        } else if (playlistTrackAdapter != null) {
            playlistTrackAdapter.setListener(null);
        }
        if (playlistTrackAdapter != null) {
            playlistTrackAdapter.submitList(Collections.emptyList());
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_playlist_empty);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the download page and stops the chart refresh spinner as it hides it. After the
     * folder drawer is rebuilt and a download controller exists, a folder is chosen before refresh
     * so that the refresh lists that folder.
     */
    private void showDownloadPage() {
        setCurrentPage(PageView.DOWNLOAD);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicChartRefresh.setRefreshing(false);
        binding.musicDownloadLanding.setVisibility(View.VISIBLE);
        binding.musicPlaylistContainer.setVisibility(View.GONE);
        refreshFolderDrawer();
        if (embeddedDownloadController != null) {
            // 强制选中一个文件夹
            ensureFolderSelectedForDownloads();
            embeddedDownloadController.refresh();
        }
    }

    private void openSearchFromDrawer() {
        showSearchInput();
    }

    /**
     * When the current folder is null, missing, or the root itself, selects the subfolder of root
     * with the newest modification time. With no subfolders, the selection is left as it is.
     */
    private void ensureFolderSelectedForDownloads() {
        if (embeddedDownloadController == null) {
            return;
        }
        File root = embeddedDownloadController.getRootDirectory();
        java.util.List<File> dirs = MusicDownloadStorage.listDirectories(root);
        if (dirs.isEmpty()) {
            return;
        }
        java.io.File current = embeddedDownloadController.getCurrentDirectory();
        if (current == null || !current.exists() || current.equals(root)) {
            // 选最近修改的文件夹
            dirs.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            embeddedDownloadController.setCurrentDirectory(dirs.get(0));
        }
    }

    /**
     * Its tracks list is kept as given and changed in place by maybeUpdateBangPlaylistSongCover,
     * so it must be mutable.
     */
    private static final class BangPlaylist extends Object {
        final String id;
        final String name;
        final List<PlaylistSong> tracks;

        BangPlaylist(String id, String name, List<PlaylistSong> tracks) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
        }
    }

    /**
     * Page passed to setCurrentPage: PLAYLIST by the playlist pages and DOWNLOAD by
     * showDownloadPage.
     */
    private enum PageView {
        PLAYLIST,
        DOWNLOAD,
        CHART,
        SEARCH
    }

}
