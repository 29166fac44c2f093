/*
 * Runs a music screen with a search box, a list of imported playlists with a tracks page, a drawer
 * of AI playlists, a player bar and a downloads tab that imports and exports packages through the
 * system document pickers. The player and the current track are kept in static fields, so they
 * outlive any one instance and are read again to rebuild the bar. Import and export jobs run one
 * at a time on a shared background executor. Each job turns the embedded refresh spinner on before
 * it starts and posts its result back with runOnUiThread. An export takes two steps: a prompt
 * method stores the source in the pending fields and opens the create-document picker, and the
 * picker's result callback reads those fields and clears them.
 */
package com.gartaria.app.activity;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.utils.DensityUtils;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONException;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Static, so the player and nowPlaying survive the activity being recreated;
     * restorePlayerBarIfNeeded reads both to show the bar again.
     */
    private static ExoPlayer player;
    private static MusicTrack nowPlaying;
    private ActivityMusicSearchBinding binding;
    private LayoutMusicPlayerBarBinding playerBinding;
    private DrawerLayout drawerLayout;
    private AiPlaylistAdapter aiPlaylistAdapter;
    /**
     * One static single-thread executor serves every import and export, so these jobs run strictly
     * one after another, even across activity instances, and never write the download folders at
     * the same time.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    private MusicDownloadManagerController embeddedDownloadController;
    private ActivityResultLauncher<String[]> importPackageLauncher;
    private ActivityResultLauncher<String[]> importFolderLauncher;
    private ActivityResultLauncher<String> exportDocumentLauncher;
    private PlaylistAdapter playlistAdapter;
    /**
     * Set by the two prompt methods just before the picker opens, then read and cleared by
     * handleExportDocumentResult. Only one export can be pending: a second prompt before the
     * result overwrites the first.
     */
    private File pendingExportFile;
    private boolean pendingExportIsDirectory;
    private boolean pendingExportAsMp3;

    /**
     * Immutable record of a playlist pulled in from a PlaylistProvider; it is what the playlist
     * adapter's view and delete callbacks receive.
     */
    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // A null or empty name falls back to the id, e.g. name "" with id "123" gives "123",
            // so a row never shows a blank title.
            this.name = name == null || name.isEmpty() ? playlistId : name;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * Record for an entry in the AI drawer list; unlike ImportedPlaylist, the name is stored
     * exactly as given, with no fallback.
     */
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

    /**
     * The bar starts hidden and non-clickable even though a listener is attached, so a tap does
     * nothing until other code makes it clickable again.
     */
    private void setupPlayerBar() {
        playerBinding.getRoot().setVisibility(View.GONE);
        playerBinding.getRoot().setOnClickListener(v -> openPlayerPage());
        playerBinding.getRoot().setClickable(false);
    }

    private void maybeRequestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request entirely.
        if (Build.VERSION.SDK_INT < 33) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Reached only on API 33 and above when the permission is not yet granted; the grant
        // result comes back through the activity's permission callback with this request code.
        ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.POST_NOTIFICATIONS},
            8449);
    }

    private void restorePlayerBarIfNeeded() {
        // Copies the static fields into locals so that the check and the use both see the same
        // objects; nothing is rebound unless both a track and a player exist.
        ExoPlayer existingPlayer = player;
        MusicTrack currentTrack = nowPlaying;
        if (currentTrack == null || existingPlayer == null) {
            return;
        }
        bindPlayerBar(currentTrack);
        updatePlayerStatus(existingPlayer.isPlaying());
    }

    private void setupActions() {
        // The button and the keyboard action both switch to the search page before searching and
        // pass the same true argument, so the two entry points behave alike.
        binding.musicSearchButton.setOnClickListener(v -> {
            showSearchPage();
            performSearch(true);
        });
        binding.musicSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            // event is null for a plain IME action, so it is checked first. A hardware Enter key
            // sends both DOWN and UP; only DOWN counts, so one press runs one search.
            boolean enterPressed = event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
            if (actionId == EditorInfo.IME_ACTION_SEARCH || enterPressed) {
                showSearchPage();
                performSearch(true);
                return true;
            }
            // Returning false leaves any other editor action to the default handling.
            return false;
        });
    }

    private void setupPlaylistSection() {
        playlistAdapter = new PlaylistAdapter(new PlaylistAdapter.Listener() {
            @Override
            public void onViewTracks(ImportedPlaylist playlist) {
                // Switches to the playlist page before opening the tracks page for the chosen
                // playlist.
                showPlaylistPage();
                showPlaylistTracksPage(playlist);
            }

            @Override
            public void onDelete(ImportedPlaylist playlist) {
                confirmDeletePlaylist(playlist);
            }
        });
        binding.musicPlaylistList.setLayoutManager(new LinearLayoutManager(this));
        binding.musicPlaylistList.setAdapter(playlistAdapter);
        binding.musicPlaylistRefresh.setOnRefreshListener(this::refreshPlaylistUi);
        binding.musicPlaylistAddButton.setOnClickListener(v -> showProviderSelectionDialog());
        // The tracks list is null-checked, so a layout without it still gets the rest of the
        // section set up, including the first refresh.
        if (binding.musicPlaylistTracks != null) {
            int itemSpacing = DensityUtils.dp2px(this, 12);
            binding.musicPlaylistTracks.setLayoutManager(new LinearLayoutManager(this));
            binding.musicPlaylistTracks.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                           @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Adds a 12dp gap above every row except the first. Positions 1, 2 and so on
                    // get the gap; position 0 sits flush at the top.
                    outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : itemSpacing;
                }
            });
            binding.musicPlaylistTracks.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // onScrolled also fires with no movement, for example after a layout pass, so
                    // cover prefetching only runs on real vertical scrolling.
                    if (dy == 0) {
                        return;
                    }
                    maybePrefetchVisibleBangPlaylistCovers();
                }
            });
            // Uses the same 56dp value as the download list.
            applyImmersiveListInsets(binding.musicPlaylistTracks, DensityUtils.dp2px(this, 56));
        }
        // First fill of the list; pull-to-refresh calls the same method.
        refreshPlaylistUi();
    }

    private void setupAiDrawerSection() {
        // Drawer views are found by id and null-checked. If the list is missing, aiPlaylistAdapter
        // stays null, yet refreshAiPlaylistUi still runs.
        View addBtn = findViewById(R.id.musicDrawerAiCreate);
        if (addBtn != null) {
            addBtn.setOnClickListener(v -> showAiPlaylistOptions());
        }
        RecyclerView list = findViewById(R.id.musicDrawerAiList);
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(this));
            aiPlaylistAdapter = new AiPlaylistAdapter(new AiPlaylistAdapter.Listener() {
                @Override
                public void onOpen(AiPlaylist playlist) {
                    // The drawer is closed first so that the AI playlist page is not left hidden
                    // behind it.
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    showAiPlaylistPage(playlist);
                }

                @Override
                public void onDelete(AiPlaylist playlist) {
                    confirmDeleteAiPlaylist(playlist);
                }
            });
            list.setAdapter(aiPlaylistAdapter);
        }
        refreshAiPlaylistUi();
    }

    private void setupDownloadImportLaunchers() {
        // registerForActivityResult has to be called before the activity reaches STARTED, so this
        // setup belongs in creation. Both import launchers use OpenDocument with MIME filters; a
        // null Uri means the user cancelled, and that is ignored.
        importPackageLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            uri -> {
                if (uri != null) {
                    importPackageFromUri(uri);
                }
            }
        );
        importFolderLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            uri -> {
                if (uri != null) {
                    importFolderArchiveFromUri(uri);
                }
            }
        );
        // The export picker accepts any type. Its Uri, or null on cancel, always goes to
        // handleExportDocumentResult so the pending state gets cleared.
        exportDocumentLauncher = registerForActivityResult(
            new ActivityResultContracts.CreateDocument("*/*"),
            this::handleExportDocumentResult
        );
    }

    private void setupDownloadTab() {
        binding.musicDownloadRefreshEmbedded.setColorSchemeResources(
            R.color.app_accent,
            R.color.app_primary
        );
        // The callbacks route opening a package to playback and each export request into the
        // pending-export flow below.
        embeddedDownloadController = new MusicDownloadManagerController(
            this,
            binding.musicDownloadRefreshEmbedded,
            binding.musicDownloadEmbeddedList,
            binding.musicDownloadEmbeddedEmpty,
            null,
            null,
            null,
            null,
            new MusicDownloadManagerController.Callbacks() {
                @Override
                public void onOpenPackage(File file) {
                    playDownloadedPackage(file);
                }

                @Override
                public void onRequestExport(File file, boolean directory) {
                    promptDownloadExport(file, directory);
                }

                @Override
                public void onRequestExportMp3(File file) {
                    promptDownloadExportMp3(file);
                }
            }
        );
        embeddedDownloadController.setShowDirectories(false);
        applyImmersiveListInsets(binding.musicDownloadEmbeddedList, DensityUtils.dp2px(this, 56));
        refreshFolderDrawer();
    }

    /**
     * Does nothing if the launchers were not registered. The real check is the .hmusic extension
     * in buildPackageTargetFile, not these MIME types.
     */
    private void launchImportPackagePicker() {
        if (importPackageLauncher != null) {
            importPackageLauncher.launch(new String[]{
                "application/octet-stream",
                "application/zip"
            });
        }
    }

    private void launchImportFolderPicker() {
        if (importFolderLauncher != null) {
            importFolderLauncher.launch(new String[]{
                "application/zip",
                "application/octet-stream"
            });
        }
    }

    private void importPackageFromUri(Uri uri) {
        // With no controller there is no target directory, so the failure is reported at once with
        // the unknown-reason text.
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller == null) {
            PopTip.show(getString(R.string.music_download_import_failed,
                getString(R.string.music_download_import_unknown_reason)));
            return;
        }
        // The target directory is read on the UI thread before the job is queued, so the file
        // lands where the user was when they picked it, even if they navigate away.
        File targetDirectory = controller.getCurrentDirectory();
        SwipeRefreshLayout refreshLayout = binding.musicDownloadRefreshEmbedded;
        refreshLayout.setRefreshing(true);
        musicDownloadExecutor.submit(() -> {
            try {
                File targetFile = buildPackageTargetFile(uri, targetDirectory);
                copyUriToFile(uri, targetFile);
                runOnUiThread(() -> {
                    refreshLayout.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_success));
                    // Reads the field again inside the UI callback instead of reusing the captured
                    // controller, and refreshes only if one is still set.
                    MusicDownloadManagerController delayedController = embeddedDownloadController;
                    if (delayedController != null) {
                        delayedController.refresh();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    refreshLayout.setRefreshing(false);
                    // extractImportError turns the exception into the reason shown inside the
                    // failure message. The spinner is stopped on this path too.
                    PopTip.show(getString(R.string.music_download_import_failed,
                        extractImportError(e)));
                });
            }
        });
    }

    /**
     * Same flow as importPackageFromUri, except that the picked archive is unpacked into a new
     * folder made by buildFolderDestination.
     */
    private void importFolderArchiveFromUri(Uri uri) {
        MusicDownloadManagerController controller = embeddedDownloadController;
        if (controller == null) {
            PopTip.show(getString(R.string.music_download_import_failed,
                getString(R.string.music_download_import_unknown_reason)));
            return;
        }
        File targetDirectory = controller.getCurrentDirectory();
        SwipeRefreshLayout refreshLayout = binding.musicDownloadRefreshEmbedded;
        refreshLayout.setRefreshing(true);
        musicDownloadExecutor.submit(() -> {
            try {
                File targetFolder = buildFolderDestination(uri, targetDirectory);
                unzipFolderArchive(uri, targetFolder);
                runOnUiThread(() -> {
                    refreshLayout.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_success));
                    MusicDownloadManagerController delayedController = embeddedDownloadController;
                    if (delayedController != null) {
                        delayedController.refresh();
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    refreshLayout.setRefreshing(false);
                    PopTip.show(getString(R.string.music_download_import_failed,
                        extractImportError(e)));
                });
            }
        });
    }

    private void promptDownloadExport(File file, boolean directory) {
        // A missing source file or an unregistered launcher shows the failure tip right away,
        // without opening the picker.
        if (exportDocumentLauncher == null || !file.exists()) {
            PopTip.show(getString(R.string.music_download_export_failed));
            return;
        }
        pendingExportFile = file;
        pendingExportIsDirectory = directory;
        // The MP3 flag is reset so that state left from an earlier MP3 prompt cannot turn this
        // into an audio export.
        pendingExportAsMp3 = false;
        String suggestedName = buildExportFileName(file, directory);
        exportDocumentLauncher.launch(suggestedName);
    }

    private void promptDownloadExportMp3(File file) {
        if (exportDocumentLauncher == null || !file.exists()) {
            PopTip.show(getString(R.string.music_download_export_failed));
            return;
        }
        pendingExportFile = file;
        pendingExportIsDirectory = false;
        pendingExportAsMp3 = true;
        String suggestedName = buildExportMp3FileName(file);
        exportDocumentLauncher.launch(suggestedName);
    }

    private String buildExportFileName(File file, boolean directory) {
        // A directory becomes its sanitized name plus ".hfolder", or "imported_folder.hfolder" if
        // sanitizing leaves nothing. A file keeps its own name, unsanitized, and falls back only
        // when that name is empty.
        if (directory) {
            String baseName = MusicDownloadStorage.sanitizeFileName(file.getName());
            if (TextUtils.isEmpty(baseName)) {
                baseName = "imported_folder";
            }
            return baseName + ".hfolder";
        }
        String name = file.getName();
        if (TextUtils.isEmpty(name)) {
            name = "imported_music.hmusic";
        }
        return name;
    }

    private String buildExportMp3FileName(File file) {
        // The .hmusic suffix is checked after sanitizing. For example, "song.hmusic" becomes
        // "song.mp3", and a name that is exactly ".hmusic" strips to empty, so the second fallback
        // gives "imported_music.mp3".
        String baseName = MusicDownloadStorage.sanitizeFileName(file.getName());
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_music";
        }
        if (baseName.endsWith(".hmusic")) {
            baseName = baseName.substring(0, baseName.length() - ".hmusic".length());
        }
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_music";
        }
        return baseName + ".mp3";
    }

    private void handleExportDocumentResult(Uri destination) {
        // The pending fields are copied and cleared before the null check, so a cancelled picker
        // still resets them and the next prompt starts clean.
        File source = pendingExportFile;
        boolean directory = pendingExportIsDirectory;
        boolean exportMp3 = pendingExportAsMp3;
        pendingExportFile = null;
        pendingExportIsDirectory = false;
        pendingExportAsMp3 = false;
        if (destination == null || source == null) {
            return;
        }
        SwipeRefreshLayout refreshLayout = binding.musicDownloadRefreshEmbedded;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        musicDownloadExecutor.submit(() -> {
            // Any exception, including a JSONException from MP3 extraction, is logged and shown
            // only as the generic failure tip.
            boolean success = true;
            try {
                if (exportMp3) {
                    exportPackageAudioToUri(source, destination);
                } else {
                    exportDownloadEntryToUri(source, directory, destination);
                }
            } catch (Exception e) {
                success = false;
                Log.e("MusicSearchActivity", "Failed to export download entry", e);
            }
            // The name is resolved on the worker thread. If it comes back empty, the success tip
            // shows the raw Uri string instead.
            String displayName = resolveDisplayName(destination);
            final boolean finalSuccess = success;
            runOnUiThread(() -> {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (finalSuccess) {
                    String name = TextUtils.isEmpty(displayName) ? destination.toString() : displayName;
                    PopTip.show(getString(R.string.music_download_export_success, name));
                } else {
                    PopTip.show(getString(R.string.music_download_export_failed));
                }
            });
        });
    }

    private void exportDownloadEntryToUri(File source, boolean directory, Uri destination) throws IOException {
        if (directory) {
            exportFolderToUri(source, destination);
        } else {
            exportFileToUri(source, destination);
        }
    }

    private void exportFileToUri(File source, Uri destination) throws IOException {
        // The input is opened first. If openOutputStream returns null, the IOException is thrown
        // inside the try, so the input stream is still closed.
        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(source))) {
            OutputStream outputStream = getContentResolver().openOutputStream(destination);
            if (outputStream == null) {
                throw new IOException("Unable to open destination stream");
            }
            try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {
                copyStream(inputStream, bufferedOutputStream);
                // Flushed before the buffered stream closes, which also closes the provider's
                // output stream.
                bufferedOutputStream.flush();
            }
        }
    }

    private void exportFolderToUri(File source, Uri destination) throws IOException {
        // A folder is first archived into a per-session temp directory under the cache, and that
        // single archive file is then streamed to the destination.
        File tempRoot = new File(getCacheDir(), "music_export_tmp");
        if (!tempRoot.exists() && !tempRoot.mkdirs()) {
            throw new IOException("Unable to prepare temp directory");
        }
        // createTempFile reserves a unique name as a file. Deleting it and recreating the same
        // path as a directory turns it into a private session folder, so separate exports never
        // share a working directory.
        File tempDir = File.createTempFile("export_session", "", tempRoot);
        if (!tempDir.delete() || !tempDir.mkdirs()) {
            throw new IOException("Unable to initialize temp directory");
        }
        try {
            File archive = MusicDownloadStorage.exportFolder(source, tempDir);
            exportFileToUri(archive, destination);
        } finally {
            // Deletes the whole session directory, archive included, whether or not the copy
            // succeeded.
            MusicDownloadStorage.deleteRecursive(tempDir);
        }
    }

    private void exportPackageAudioToUri(File source, Uri destination) throws IOException, JSONException {
        // The audio is pulled out of the package into a temp file and copied out. The temp file is
        // deleted in finally even if the copy throws.
        File extracted = MusicPackageIO.extractAudioToTemp(this, source);
        try {
            exportFileToUri(extracted, destination);
        } finally {
            if (extracted.exists()) {
                //noinspection ResultOfMethodCallIgnored
                extracted.delete();
            }
        }
    }

    private File buildPackageTargetFile(Uri uri, File targetDirectory) throws IOException {
        // Creates the current download directory if it is missing; failure is reported with the
        // unknown-reason text.
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException(getString(R.string.music_download_import_unknown_reason));
        }
        String displayName = resolveDisplayName(uri);
        if (TextUtils.isEmpty(displayName)) {
            throw new IOException(getString(R.string.music_download_import_invalid_file));
        }
        // Only names ending in .hmusic, in any case, are accepted. For example, "My Song.HMUSIC"
        // gives the base "My Song", which is then sanitized and passed to createUniquePackageFile
        // in the target directory.
        String lower = displayName.toLowerCase(Locale.CHINA);
        if (!lower.endsWith(".hmusic")) {
            throw new IOException(getString(R.string.music_download_import_invalid_file));
        }
        String baseName = displayName.substring(0,
            displayName.length() - ".hmusic".length());
        // An empty base, from a name of just ".hmusic" or one that sanitizing empties, falls back
        // to imported_music.
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_music";
        }
        baseName = MusicDownloadStorage.sanitizeFileName(baseName);
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_music";
        }
        return MusicDownloadStorage.createUniquePackageFile(targetDirectory, baseName);
    }

    private File buildFolderDestination(Uri uri, File targetDirectory) throws IOException {
        // Works like buildPackageTargetFile but for .hfolder archives, and it also creates the
        // destination folder itself.
        String displayName = resolveDisplayName(uri);
        if (TextUtils.isEmpty(displayName)) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        String lower = displayName.toLowerCase(Locale.CHINA);
        if (!lower.endsWith(".hfolder")) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        String baseName = displayName.substring(0,
            displayName.length() - ".hfolder".length());
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_folder";
        }
        baseName = MusicDownloadStorage.sanitizeFileName(baseName);
        if (TextUtils.isEmpty(baseName)) {
            baseName = "imported_folder";
        }
        File folderBase = new File(targetDirectory, baseName);
        File target = folderBase;
        // Picks a free name by adding a suffix. If "Mix" exists it tries "Mix_1", then "Mix_2",
        // and so on until a name is unused.
        int index = 1;
        while (target.exists()) {
            target = new File(targetDirectory, baseName + "_" + index);
            index++;
        }
        // mkdirs returns false if the directory could not be created, which includes the case
        // where it appeared after the existence check.
        if (!target.mkdirs()) {
            throw new IOException(getString(R.string.music_download_import_invalid_folder));
        }
        // Returned as a canonical path.
        return target.getCanonicalFile();
    }

    private void copyUriToFile(Uri uri, File target) throws IOException {
        // A null stream from the content resolver is reported with the unknown-reason text.
        InputStream source = getContentResolver().openInputStream(uri);
        if (source == null) {
            throw new IOException(getString(R.string.music_download_import_unknown_reason));
        }
        // Wrapping source in the buffered stream means try-with-resources closes the provider's
        // stream along with the target file.
        try (BufferedInputStream inputStream = new BufferedInputStream(source);
             BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(target))) {
            copyStream(inputStream, outputStream);
        }
    }
}
