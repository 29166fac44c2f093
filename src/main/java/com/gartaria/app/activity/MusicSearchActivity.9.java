/*
 * Runs a music screen that switches between search, chart, download and playlist pages by toggling
 * container visibility and recording the current page, and imports zipped folders into a target
 * directory. Playlist pages share one track adapter whose listener is replaced on each show, and
 * the visible AI, chart ("bang") or imported playlist fields decide which playback starter a tap
 * reaches. The import path opens the content URI, walks zip entries, normalizes and strips each
 * name, resolves it under the canonical target, and copies file bytes. Imported and AI playlist
 * lists are read only through synchronized snapshots.
 */
package com.gartaria.app.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MusicSearchActivity extends AppCompatActivity {

    private ActivityMusicSearchBinding binding;
    private PlaylistTrackAdapter playlistTrackAdapter;
    /**
     * At most one of these three visible playlist fields is non-null after any show method runs;
     * the track listener checks them to pick a playback starter.
     */
    private AiPlaylist visibleAiPlaylist;
    private BangPlaylist visibleBangPlaylist;
    private ImportedPlaylist visiblePlaylist;
    /**
     * Guarded by synchronizing on the list itself; readers copy it under the lock before
     * iterating.
     */
    private final List<AiPlaylist> aiPlaylists = new ArrayList<>();
    /**
     * Set on the first chart visit so later visits to the chart page do not refresh again.
     */
    private boolean chartInitialized = false;
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();
    private PageView currentPage = null;
    /**
     * Page to return to when the search bar closes; null means none was recorded, and
     * hideSearchInput then falls back to the playlist page.
     */
    private PageView previousPageForSearch = null;

    /**
     * Track row data; the shorter constructors leave coverUrl and coverBitmap null, so consumers
     * must handle either cover being absent.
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

    /**
     * Playlist pulled from an external provider, keyed by provider plus playlistId.
     */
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
            // A null or empty name falls back to the id, so an import with name "" and id "123" is
            // shown as "123".
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * Chart catalogue entry; showBangPlaylistLoading takes one of these while its tracks are still
     * being fetched.
     */
    private static final class KuwoBangEntry {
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
     * Extracts the archive at uri into targetDir, dropping each entry's first path segment so a
     * zip holding "Album/a.mp3" writes targetDir/a.mp3. Any stream failure, unwritable directory,
     * or entry resolving outside the target aborts with an IOException; files already written stay
     * on disk.
     */
    private void unzipFolderArchive(Uri uri, File targetDir) throws IOException {
        try (InputStream rawIn = getContentResolver().openInputStream(uri)) {
            // openInputStream can return null for some providers; this is reported with the
            // generic unknown-reason message rather than a null dereference.
            if (rawIn == null) {
                throw new IOException(getString(R.string.music_download_import_unknown_reason));
            }
            // Canonicalized once so resolveZipTarget compares every entry against the same
            // resolved base path.
            File canonicalTarget = targetDir.getCanonicalFile();
            try (ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(rawIn))) {
                ZipEntry entry;
                while ((entry = zipIn.getNextEntry()) != null) {
                    String entryName = normalizeZipPath(entry.getName());
                    if (TextUtils.isEmpty(entryName)) {
                        zipIn.closeEntry();
                        continue;
                    }
                    String relativeName = stripTopLevel(entryName);
                    // A bare top-level directory such as "Album/" strips to empty and is skipped
                    // rather than mapped onto the target itself.
                    if (TextUtils.isEmpty(relativeName)) {
                        zipIn.closeEntry();
                        continue;
                    }
                    File destFile = resolveZipTarget(canonicalTarget, relativeName);
                    if (entry.isDirectory()) {
                        if (!destFile.exists() && !destFile.mkdirs()) {
                            throw new IOException(getString(R.string.music_download_import_invalid_folder));
                        }
                    } else {
                        File parent = destFile.getParentFile();
                        // Parents are created on demand because file entries can arrive before, or
                        // without, their directory entries.
                        if (parent != null && !parent.exists() && !parent.mkdirs()) {
                            throw new IOException(getString(R.string.music_download_import_invalid_folder));
                        }
                        // Only the per-entry output stream is closed here; zipIn stays open so the
                        // loop can advance to the next entry.
                        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(destFile))) {
                            copyStream(zipIn, out);
                        }
                    }
                    zipIn.closeEntry();
                }
            }
        }
    }

    /**
     * Converts Windows separators and removes leading slashes so absolute-looking names become
     * relative, e.g. "\\Album\\x.mp3" becomes "Album/x.mp3".
     */
    private String normalizeZipPath(String name) {
        String normalized = name.replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        return normalized.trim();
    }

    /**
     * Drops the first path segment: "Album/sub/a.mp3" gives "sub/a.mp3", "Album/" gives "", and a
     * name with no slash such as "a.mp3" is returned unchanged.
     */
    private String stripTopLevel(String normalizedName) {
        int slash = normalizedName.indexOf('/');
        if (slash < 0) {
            return normalizedName;
        }
        if (slash == normalizedName.length() - 1) {
            return "";
        }
        return normalizedName.substring(slash + 1);
    }

    /**
     * Canonicalizes baseDir/relativePath, resolving ".." and symlinks, then requires the result to
     * begin with the base path, comparing case-insensitively; baseDir must already be canonical
     * for the comparison to hold. "../x" under "/data/in" resolves to "/data/x" and is rejected.
     */
    private File resolveZipTarget(File baseDir, String relativePath) throws IOException {
        File target = new File(baseDir, relativePath).getCanonicalFile();
        String basePath = baseDir.getPath().toLowerCase(Locale.CHINA);
        String targetPath = target.getPath().toLowerCase(Locale.CHINA);
        if (!targetPath.startsWith(basePath)) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        return target;
    }

    /**
     * Prefers the provider's DISPLAY_NAME column; on a missing row, empty value or a
     * SecurityException from the query it falls back to the URI's last path segment, which may
     * itself be null.
     */
    private String resolveDisplayName(Uri uri) {
        String result = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SecurityException ignored) {
        }
        return TextUtils.isEmpty(result) ? uri.getLastPathSegment() : result;
    }

    /**
     * Turns an exception into user-facing text, using the localized unknown-reason string when the
     * exception carries no message.
     */
    private String extractImportError(Exception e) {
        String message = e.getMessage();
        if (TextUtils.isEmpty(message)) {
            return getString(R.string.music_download_import_unknown_reason);
        }
        return message;
    }

    /**
     * Copies until end of stream in 8 KB chunks; neither stream is closed here, so the caller owns
     * both.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Shows only the search content and stops any chart refresh spinner so it does not keep
     * running while hidden.
     */
    private void showSearchPage() {
        setCurrentPage(PageView.SEARCH);
        binding.musicSearchContent.setVisibility(View.VISIBLE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicChartRefresh.setRefreshing(false);
        binding.musicPlaylistContainer.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
    }

    /**
     * The previous page is recorded only when leaving a non-search page, so repeated calls while
     * already on search do not overwrite it with SEARCH.
     */
    private void showSearchInput() {
        if (currentPage != PageView.SEARCH) {
            previousPageForSearch = currentPage;
        }
        showSearchPage();
        if (binding.musicSearchBar != null) {
            binding.musicSearchBar.setVisibility(View.VISIBLE);
        }
        if (binding.musicSearchInput != null) {
            binding.musicSearchInput.setVisibility(View.VISIBLE);
            binding.musicSearchInput.requestFocus();
        }
    }

    /**
     * Hides the bar and returns to the page recorded in showSearchInput, clearing the record so
     * the next open captures a fresh one; resetText false keeps the typed query.
     */
    private void hideSearchInput(boolean resetText) {
        if (binding.musicSearchBar != null) {
            binding.musicSearchBar.setVisibility(View.GONE);
        }
        if (binding.musicSearchInput != null) {
            if (resetText) {
                binding.musicSearchInput.setText("");
            }
            binding.musicSearchInput.clearFocus();
        }
        PageView target = previousPageForSearch == null ? PageView.PLAYLIST : previousPageForSearch;
        previousPageForSearch = null;
        switch (target) {
            case CHART:
                showChartPage();
                break;
            case DOWNLOAD:
                showDownloadPage();
                break;
            case PLAYLIST:
            // SEARCH also falls through to the playlist page, though previousPageForSearch is
            // never set to SEARCH.
            default:
                showPlaylistPage();
                break;
        }
    }

    private void showChartPage() {
        setCurrentPage(PageView.CHART);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.VISIBLE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.GONE);
        // The flag is set before refreshCharts is called, so the first chart visit triggers
        // exactly one automatic refresh.
        if (!chartInitialized) {
            chartInitialized = true;
            refreshCharts();
        }
    }

    /**
     * Chooses what the playlist area shows: an AI playlist, an imported playlist, or the empty
     * state, in that priority under the conditions below.
     */
    private void showPlaylistPage() {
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
        List<ImportedPlaylist> importedSnapshot;
        // Copies each shared list under its own lock so the selection below works on a stable
        // view.
        synchronized (importedPlaylists) {
            importedSnapshot = new ArrayList<>(importedPlaylists);
        }
        List<AiPlaylist> aiSnapshot;
        synchronized (aiPlaylists) {
            aiSnapshot = new ArrayList<>(aiPlaylists);
        }
        AiPlaylist persistedAi = resolveVisibleAiPlaylist(aiSnapshot);
        AiPlaylist candidateAi;
        if (persistedAi != null) {
            candidateAi = persistedAi;
        } else if (importedSnapshot.isEmpty() && !aiSnapshot.isEmpty()) {
            candidateAi = aiSnapshot.get(0);
        } else {
            candidateAi = null;
        }
        // An AI playlist is shown only if one is already visible or nothing is imported. For
        // example, with two imported playlists, one persisted AI playlist and visibleAiPlaylist
        // null, this test fails and the imported branch runs instead.
        if (candidateAi != null && (visibleAiPlaylist != null || importedSnapshot.isEmpty())) {
            showAiPlaylistPage(candidateAi);
            return;
        }
        // Cleared so the imported-playlist branch starts without a leftover AI selection.
        visibleAiPlaylist = null;
        ImportedPlaylist candidatePlaylist = resolveVisiblePlaylist(importedSnapshot);
        if (candidatePlaylist != null) {
            showPlaylistTracksPage(candidatePlaylist);
            return;
        }
        showPlaylistTracksEmpty();
    }

    /**
     * Fills the shared track list with an imported playlist; it does not set the current page or
     * hide other pages, so callers such as showPlaylistPage must do that first.
     */
    private void showPlaylistTracksPage(ImportedPlaylist playlist) {
        visiblePlaylist = playlist;
        persistLastImportedPlaylistView(playlist);
        visibleAiPlaylist = null;
        visibleBangPlaylist = null;
        // Called after clearing visibleBangPlaylist so prefetch results for a previous chart
        // playlist are not applied to this list.
        invalidateBangCoverPrefetch();
        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistAddButton != null) {
            binding.musicPlaylistAddButton.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        // The listener reads the visible fields at tap time rather than capturing playlist, so a
        // later switch of visible playlist redirects playback; imported takes priority here.
        PlaylistTrackAdapter.Listener listener = new PlaylistTrackAdapter.Listener() {
            @Override
            public void onPlay(int index) {
                if (visiblePlaylist != null) {
                    startPlaylistPlayback(visiblePlaylist, index);
                } else if (visibleAiPlaylist != null) {
                    startAiPlaylistPlayback(visibleAiPlaylist, index);
                } else if (visibleBangPlaylist != null) {
                    startBangPlaylistPlayback(visibleBangPlaylist, index);
                }
            }

            @Override
            public void onMenu(View anchor, int index, PlaylistSong track) {
                showPlaylistSongOverflowMenu(anchor, track, index);
            }
        };
        // One adapter is reused for all playlist kinds; on later calls only its listener is
        // swapped so the RecyclerView keeps its adapter.
        if (playlistTrackAdapter == null) {
            playlistTrackAdapter = new PlaylistTrackAdapter(listener);
            if (binding.musicPlaylistTracks != null) {
                binding.musicPlaylistTracks.setAdapter(playlistTrackAdapter);
            }
        } else {
            playlistTrackAdapter.setListener(listener);
        }
        if (playlistTrackAdapter != null) {
            playlistTrackAdapter.submitList(playlist.tracks);
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            // The empty view's text is set only for an empty list because showBangPlaylistLoading
            // reuses the same view for its loading message.
            if (playlist.tracks.isEmpty()) {
                binding.musicPlaylistTracksEmpty.setText(R.string.music_playlist_empty);
            }
            binding.musicPlaylistTracksEmpty.setVisibility(playlist.tracks.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout steps as showPlaylistTracksPage, but it also sets the page and container
     * visibility itself, so it can be called directly; it persists this AI playlist as the last
     * viewed one.
     */
    private void showAiPlaylistPage(AiPlaylist playlist) {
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
        visibleAiPlaylist = playlist;
        persistLastAiPlaylistView(playlist);
        visibleBangPlaylist = null;
        invalidateBangCoverPrefetch();
        // Same tap routing as the imported-playlist listener except the AI playlist is checked
        // first.
        PlaylistTrackAdapter.Listener listener = new PlaylistTrackAdapter.Listener() {
            @Override
            public void onPlay(int index) {
                if (visibleAiPlaylist != null) {
                    startAiPlaylistPlayback(visibleAiPlaylist, index);
                } else if (visiblePlaylist != null) {
                    startPlaylistPlayback(visiblePlaylist, index);
                } else if (visibleBangPlaylist != null) {
                    startBangPlaylistPlayback(visibleBangPlaylist, index);
                }
            }

            @Override
            public void onMenu(View anchor, int index, PlaylistSong track) {
                showPlaylistSongOverflowMenu(anchor, track, index);
            }
        };
        if (playlistTrackAdapter == null) {
            playlistTrackAdapter = new PlaylistTrackAdapter(listener);
            if (binding.musicPlaylistTracks != null) {
                binding.musicPlaylistTracks.setAdapter(playlistTrackAdapter);
            }
        } else {
            playlistTrackAdapter.setListener(listener);
        }
        if (playlistTrackAdapter != null) {
            playlistTrackAdapter.submitList(playlist.tracks);
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            if (playlist.tracks.isEmpty()) {
                binding.musicPlaylistTracksEmpty.setText(R.string.music_playlist_empty);
            }
            binding.musicPlaylistTracksEmpty.setVisibility(playlist.tracks.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the playlist area for a chart entry whose tracks have not arrived: all visible
     * playlists are cleared, the list is emptied and the loading message shown.
     */
    private void showBangPlaylistLoading(KuwoBangEntry entry) {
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
        // Reads visibleBangPlaylist at tap time, so taps do nothing until that field is set to the
        // loaded playlist.
        PlaylistTrackAdapter.Listener listener = new PlaylistTrackAdapter.Listener() {
            @Override
            public void onPlay(int index) {
                BangPlaylist playlist = visibleBangPlaylist;
                if (playlist != null) {
                    startBangPlaylistPlayback(playlist, index);
                }
            }

            @Override
            public void onMenu(View anchor, int index, PlaylistSong track) {
                showPlaylistSongOverflowMenu(anchor, track, index);
            }
        };
        if (playlistTrackAdapter == null) {
            playlistTrackAdapter = new PlaylistTrackAdapter(listener);
            if (binding.musicPlaylistTracks != null) {
                binding.musicPlaylistTracks.setAdapter(playlistTrackAdapter);
            }
        } else {
            playlistTrackAdapter.setListener(listener);
        }
        if (playlistTrackAdapter != null) {
            playlistTrackAdapter.submitList(Collections.emptyList());
        }
        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_bang_loading);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
            // Removes any click handler a previous state left on the shared empty view so tapping
            // the loading text does nothing.
            binding.musicPlaylistTracksEmpty.setOnClickListener(null);
        }
        if (binding.musicPlaylistTracks != null) {
            // The track list stays visible while empty so rows appear in place once the loaded
            // tracks are submitted.
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages tracked by currentPage; search uses it to know where to return when the search bar
     * closes.
     */
    private enum PageView {
        PLAYLIST,
        DOWNLOAD,
        CHART,
        SEARCH
    }
}
