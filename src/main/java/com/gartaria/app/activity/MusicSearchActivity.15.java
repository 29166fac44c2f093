/*
 * Drives a music search screen that keeps AI-generated and imported playlists, offers per-song
 * menus to add a song to a playlist or download it, and manages the folders downloads land in. AI
 * playlists are requested on a background executor, parsed from JSON, put first in the in-memory
 * list, saved, and then shown on the UI thread. A download has three steps: the user picks a
 * target folder, the single download thread resolves or packages the track and moves the file, and
 * the UI thread then refreshes the folder drawer and the embedded download view. The playlist
 * lists are shared between the UI and worker threads, so every change to them is made while
 * synchronizing on the list itself.
 */
package com.gartaria.app.activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.ai.AiPlaylistService;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Maps a source id to its API description in insertion order. Downloads look up a track's
     * sourceId here to get a readable source name, and use the raw id when there is no entry.
     */
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * Static and single-threaded, so downloads from every instance of this screen run one at a
     * time in the order they were submitted, including the playlist-song lookups queued before
     * them.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * One client is shared by all package downloads. It gives up after 12 seconds when connecting
     * and after 15 seconds when a read stalls.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(12L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .build();

    /**
     * Newest first, because new AI playlists are inserted at index 0. It is locked on itself
     * whenever it is changed or saved, since the generation worker and the UI thread both touch
     * it.
     */
    private final List<AiPlaylist> aiPlaylists = new ArrayList<>();

    private AiPlaylistService aiPlaylistService;
    /**
     * May be null. Every use checks for that, and paths fall back to the storage root when no
     * controller is present.
     */
    private MusicDownloadManagerController embeddedDownloadController;
    /**
     * When set, a song downloaded from the visible list is resolved as a ranking-list song rather
     * than through a provider.
     */
    private BangPlaylist visibleBangPlaylist;
    private static final ExecutorService aiPlaylistExecutor =
            Executors.newSingleThreadExecutor();

    /**
     * Holds a song's display data. Title and artist are the only fields that are always
     * meaningful, and cover data is null unless the source supplied it.
     */
    private static final class PlaylistSong {
        final String title;
        final String artist;
        final String coverUrl;
        final Bitmap coverBitmap;

        PlaylistSong(String title, String artist, String coverUrl) {
            this(title, artist, coverUrl, null);
        }

        /**
         * Only tracks copied from a search result carry a decoded bitmap. The shorter constructors
         * leave both cover fields null.
         */
        PlaylistSong(String title, String artist, String coverUrl, Bitmap coverBitmap) {
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.coverBitmap = coverBitmap;
        }

        PlaylistSong(String title, String artist) {
            this(title, artist, null, null);
        }
    }

    /**
     * An AI playlist's id has the form "ai_" plus the generation time in milliseconds, and
     * createdAt records that same moment.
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
     * Playlists are treated as immutable. Adding a song replaces the whole entry instead of
     * changing its track list.
     */
    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(
                PlaylistProvider provider,
                String playlistId,
                String name,
                List<PlaylistSong> tracks,
                long importedAt
        ) {
            this.provider = provider;
            this.playlistId = playlistId;
            // When the name is empty, the playlist id is used instead, so dialogs never list a
            // blank entry.
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * Whichever playlist page is on screen. addSongToPlaylist and the song menu compare against it
     * to choose the provider.
     */
    private ImportedPlaylist visiblePlaylist;
    private AiPlaylist visibleAiPlaylist;
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    /**
     * labelRes is the string shown to the user, and id is the stable key for the provider.
     */
    private enum PlaylistProvider {
        LOCAL(R.string.music_playlist_provider_local, "local"),
        NETEASE(R.string.music_playlist_provider_netease, "netease"),
        QQ(R.string.music_playlist_provider_qq, "qq"),
        KUGOU(R.string.music_playlist_provider_kugou, "kugou");

        final int labelRes;
        final String id;

        PlaylistProvider(int labelRes, String id) {
            this.labelRes = labelRes;
            this.id = id;
        }
    }

    /**
     * Describes one searchable music API: where it is reached, which query parameter carries the
     * search text, and how its response is read.
     */
    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(
                String id,
                String name,
                String description,
                String endpoint,
                String queryParam,
                ResponseMode mode
        ) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    /**
     * A ranking list shown as a playlist. Its songs are resolved for download through the
     * ranking-list search, not through a provider.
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

    /**
     * 请求 AI 服务生成歌单。
     */
    private void startAiPlaylistGeneration(String defaultName, String prompt) {
        // The user gets feedback at once, because the request and the parsing run on the AI
        // executor and can take a while.
        PopTip.show(getString(R.string.music_ai_playlist_generating));
        aiPlaylistExecutor.submit(() -> {
            try {
                JSONObject json = aiPlaylistService.requestPlaylist(buildPlaylistSystemPrompt(), prompt);
                Log.d("AiPlaylist", "raw response json=" + json);
                AiPlaylist aiPlaylist = parseAiPlaylist(json, defaultName);
                // Both a null result and a playlist with no usable songs count as failure. Nothing
                // is stored and the user sees the failure tip.
                if (aiPlaylist == null || aiPlaylist.tracks.isEmpty()) {
                    Log.w("AiPlaylist", "parse result empty, json=" + json);
                    runOnUiThread(() -> PopTip.show(getString(R.string.music_ai_playlist_failed)));
                    return;
                }
                // The insert and the save happen under one lock, so a deletion on the UI thread
                // cannot land between them and leave a saved state that differs from memory.
                synchronized (aiPlaylists) {
                    aiPlaylists.add(0, aiPlaylist);
                    saveAiPlaylists();
                }
                // The list refresh comes before the page is shown, so the new playlist is already
                // in the list when its page opens.
                runOnUiThread(() -> {
                    refreshAiPlaylistUi();
                    showAiPlaylistPage(aiPlaylist);
                });

            } catch (Exception e) {
                // Any exception, from the network or from parsing, ends in the same failure tip on
                // the UI thread.
                Log.e("AiPlaylist", "generate failed", e);
                runOnUiThread(() -> PopTip.show(getString(R.string.music_ai_playlist_failed)));
            }
        });
    }

    /**
     * Tolerates several response shapes. For example,
     * {"name":"","songs":[{"name":"A","singer":"B"},{}]} finds no "tracks", so it reads "songs".
     * The first item has no "title", so its title comes from "name" ("A") and its artist from
     * "singer" ("B"). The empty second item is skipped. The empty name then falls back to
     * fallbackName.
     */
    private AiPlaylist parseAiPlaylist(JSONObject json, String fallbackName) {
        if (json == null) {
            return null;
        }
        // When "name" is present but empty, this returns "", which is why the constructor call
        // below checks for emptiness a second time.
        String name = json.optString("name", fallbackName);
        // The song array is looked up under "tracks", then "songs", then "data". The first key
        // that holds an array wins.
        JSONArray tracksArray = json.optJSONArray("tracks");
        if (tracksArray == null) {
            tracksArray = json.optJSONArray("songs");
        }
        if (tracksArray == null) {
            tracksArray = json.optJSONArray("data");
        }
        if (tracksArray == null) {
            return null;
        }
        List<PlaylistSong> tracks = new ArrayList<>();
        for (int i = 0; i < tracksArray.length(); i++) {
            JSONObject item = tracksArray.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String title = item.optString("title");
            if (TextUtils.isEmpty(title)) {
                title = item.optString("name");
            }
            // An item with neither a title nor a name is dropped, because a song cannot be found
            // later without its title.
            if (TextUtils.isEmpty(title)) {
                continue;
            }
            // Prefers "artist" over "singer". If neither key exists the artist stays null, and the
            // song is still kept.
            String artist = item.optString("artist", item.optString("singer", null));
            String cover = item.optString("cover", null);
            tracks.add(new PlaylistSong(title, artist, cover));
        }
        // If every item was skipped, null is returned so the caller reports failure instead of
        // saving an empty playlist.
        if (tracks.isEmpty()) {
            return null;
        }
        String id = "ai_" + System.currentTimeMillis();
        return new AiPlaylist(id, TextUtils.isEmpty(name) ? fallbackName : name, tracks, System.currentTimeMillis());
    }

    /**
     * Asks for a JSON object with a name and a tracks array of title/artist pairs, capped at 20
     * songs, and gives an example of that exact shape. parseAiPlaylist reads exactly these fields
     * first.
     */
    private String buildPlaylistSystemPrompt() {
        return "你是音乐推荐助手，请输出 JSON 对象，包含字段 name 和 tracks，"
                + "tracks 是数组，元素包含 title、artist。"
                + "tracks 数量不超过 20 首，所有歌曲必须是中国国内热门。"
                + "示例：{\"name\":\"AI歌单\",\"tracks\":[{\"title\":\"光年之外\",\"artist\":\"邓紫棋\"}]}"
                +"。只能输出 JSON。"
                +"无论任何情况下只能输出JSON";
    }

    /**
     * Deletion is removed from memory and saved under the list lock. The track page is cleared
     * only when this very instance is the one on screen, since the check compares references.
     */
    private void confirmDeleteAiPlaylist(AiPlaylist aiPlaylist) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.music_playlist_delete_confirm, aiPlaylist.name))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    synchronized (aiPlaylists) {
                        aiPlaylists.remove(aiPlaylist);
                        saveAiPlaylists();
                    }
                    if (visibleAiPlaylist == aiPlaylist) {
                        visibleAiPlaylist = null;
                        showPlaylistTracksEmpty();
                    }
                    refreshAiPlaylistUi();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The storage root is never deleted. Trying to delete it shows the failure tip and touches
     * nothing.
     */
    private void deleteFolder(File folder) {
        if (folder.equals(MusicDownloadStorage.getRootDirectory(this))) {
            PopTip.show(getString(R.string.music_download_move_failed));
            return;
        }
        /* 删除当前文件夹后将视图回到根目录，避免悬空 */
        if (embeddedDownloadController != null
                && folder.equals(embeddedDownloadController.getCurrentDirectory())) {
            // The controller's view moves to the root before the files go, so it never points at a
            // folder that no longer exists.
            embeddedDownloadController.setCurrentDirectory(
                    embeddedDownloadController.getRootDirectory());
        }
        // Both the folder drawer and the embedded view are refreshed after deletion, because each
        // keeps its own list of folders.
        MusicDownloadStorage.deleteRecursive(folder);
        refreshFolderDrawer();
        if (embeddedDownloadController != null) {
            embeddedDownloadController.refresh();
        }
    }

    /**
     * The item ids 1 (rename) and 2 (delete) are the values the click listener checks. Any other
     * id is not handled and returns false.
     */
    private void showFolderItemMenu(View anchor, File folder) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, 1, 0, R.string.music_download_folder_rename_title);
        menu.getMenu().add(0, 2, 1, R.string.music_download_menu_delete);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == 1) {
                promptRenameFolder(folder);
                return true;
            }
            if (id == 2) {
                deleteFolder(folder);
                return true;
            }
            return false;
        });
        menu.show();
    }

    /**
     * The folder's current name is the starting text in the input field.
     */
    private void promptRenameFolder(File folder) {
        EditText input = new EditText(this);
        input.setText(folder.getName());
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.music_download_folder_rename_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText() != null
                            ? input.getText().toString().trim() : "";
                    // An input that is empty or only whitespace is rejected before any file is
                    // touched.
                    if (TextUtils.isEmpty(name)) {
                        PopTip.show(getString(R.string.music_download_move_failed));
                        return;
                    }
                    // The new folder stays in the same parent. Its name is passed through
                    // sanitizeFileName, so what ends up on disk can differ from what was typed.
                    File target = new File(folder.getParentFile(),
                            MusicDownloadStorage.sanitizeFileName(name));
                    // The rename is refused when the target already exists, so an existing folder
                    // is never overwritten.
                    if (target.exists()) {
                        PopTip.show(getString(R.string.music_download_move_failed));
                        return;
                    }
                    boolean renamed = folder.renameTo(target);
                    PopTip.show(getString(renamed
                            ? R.string.import_success
                            : R.string.music_download_move_failed));
                    // The views are refreshed whether or not the rename succeeded, so they always
                    // match what is on disk.
                    refreshFolderDrawer();
                    if (embeddedDownloadController != null) {
                        embeddedDownloadController.refresh();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showMusicTrackOverflowMenu(View anchor, MusicTrack track, int position) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, 1, 0, R.string.music_track_add_to_playlist);
        menu.getMenu().add(0, 2, 1, R.string.music_track_download);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == 1) {
                // The search result is copied into a PlaylistSong with its cover bitmap, so a
                // playlist built from it can show the cover without fetching it again.
                showAddToPlaylistDialog(new PlaylistSong(track.title, track.artist, track.coverUrl, track.coverBitmap));
                return true;
            }
            if (id == 2) {
                promptDownloadTrackToFolder(track);
                return true;
            }
            return false;
        });
        menu.show();
    }

    private void showPlaylistSongOverflowMenu(View anchor, PlaylistSong song, int position) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, 1, 0, R.string.music_track_add_to_playlist);
        menu.getMenu().add(0, 2, 1, R.string.music_track_download);
        menu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == 1) {
                showAddToPlaylistDialog(song);
                return true;
            }
            if (id == 2) {
                // A visible ranking list takes priority. Otherwise the visible imported playlist
                // supplies the provider. A song from an AI playlist gets a null provider and is
                // not treated as a ranking-list song.
                boolean bang = visibleBangPlaylist != null;
                PlaylistProvider provider = !bang && visiblePlaylist != null ? visiblePlaylist.provider : null;
                promptDownloadPlaylistSongToFolder(song, provider, bang);
                return true;
            }
            return false;
        });
        menu.show();
    }

    /**
     * The dialog works from a copy of the list, so its items stay steady while other threads
     * change the list. With no playlists at all, it goes straight to creating a local one.
     */
    private void showAddToPlaylistDialog(PlaylistSong song) {
        List<ImportedPlaylist> snapshot;
        synchronized (importedPlaylists) {
            snapshot = new ArrayList<>(importedPlaylists);
        }
        if (snapshot.isEmpty()) {
            promptCreateLocalPlaylist(song);
            return;
        }
        // Slot 0 is the create-local entry, so playlist i sits at slot i+1. With two playlists,
        // picking item 2 selects snapshot index 1.
        CharSequence[] items = new CharSequence[snapshot.size() + 1];
        items[0] = getString(R.string.music_playlist_create_local);
        for (int i = 0; i < snapshot.size(); i++) {
            items[i + 1] = snapshot.get(i).name;
        }
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.music_track_add_to_playlist)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        promptCreateLocalPlaylist(song);
                        return;
                    }
                    int index = which - 1;
                    if (index >= 0 && index < snapshot.size()) {
                        addSongToPlaylist(snapshot.get(index), song);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Finds the target by provider and id rather than by reference, because the dialog's copy may
     * be out of date. The song is always appended, even when the list already holds it.
     */
    private void addSongToPlaylist(ImportedPlaylist playlist, PlaylistSong song) {
        boolean added = false;
        synchronized (importedPlaylists) {
            for (int i = 0; i < importedPlaylists.size(); i++) {
                ImportedPlaylist target = importedPlaylists.get(i);
                if (target.provider == playlist.provider
                        && TextUtils.equals(target.playlistId, playlist.playlistId)) {
                    // A new track list and a new entry are built, and importedAt is reset to now.
                    // Readers holding the old entry never see it change under them.
                    List<PlaylistSong> tracks = new ArrayList<>(target.tracks);
                    tracks.add(song);
                    importedPlaylists.set(i, new ImportedPlaylist(
                            target.provider,
                            target.playlistId,
                            target.name,
                            tracks,
                            System.currentTimeMillis()
                    ));
                    saveImportedPlaylists();
                    added = true;
                    break;
                }
            }
        }
        // The UI refresh and the tip run after the lock is released. If the playlist is no longer
        // in the list, it reports failure.
        if (added) {
            refreshPlaylistUi();
            PopTip.show(getString(R.string.music_track_add_to_playlist_success, playlist.name));
        } else {
            PopTip.show(getString(R.string.music_track_add_to_playlist_failed));
        }
    }

    /**
     * Asks which folder to use, then hands off to the download thread. A null provider is allowed,
     * and bangPlaylist selects the ranking-list lookup instead.
     */
    private void promptDownloadPlaylistSongToFolder(PlaylistSong song, PlaylistProvider provider, boolean bangPlaylist) {
        File root = embeddedDownloadController != null
                ? embeddedDownloadController.getRootDirectory()
                : MusicDownloadStorage.getRootDirectory(this);
        List<File> folders = MusicDownloadStorage.listDirectories(root);
        // When the root has no folders, one named "MusicFolder" is created and the root is listed
        // again. If creating it fails too, the tip below is shown.
        if (folders.isEmpty()) {
            MusicDownloadStorage.createFolder(root, "MusicFolder");
            folders = MusicDownloadStorage.listDirectories(root);
        }
        if (folders.isEmpty()) {
            PopTip.show(getString(R.string.music_download_move_dialog_empty));
            return;
        }
        // Most recently modified first. A folder changed at time 200 is listed above one changed
        // at time 100.
        folders.sort((Comparator<File>) (left, right) -> Long.compare(right.lastModified(), left.lastModified()));
        CharSequence[] names = new CharSequence[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            names[i] = folders.get(i).getName();
        }
        // A copy is made so the click handler captures an effectively final list, whose indexes
        // match the names array.
        List<File> finalFolders = new ArrayList<>(folders);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.music_download_move_dialog_title)
                .setItems(names, (dialog, which) -> {
                    if (which >= 0 && which < finalFolders.size()) {
                        downloadPlaylistSongToFolder(song, finalFolders.get(which), provider, bangPlaylist);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Works like the playlist-song prompt, but the track is already playable, so no lookup is
     * needed before the download starts.
     */
    private void promptDownloadTrackToFolder(MusicTrack track) {
        File root = embeddedDownloadController != null
                ? embeddedDownloadController.getRootDirectory()
                : MusicDownloadStorage.getRootDirectory(this);
        List<File> folders = MusicDownloadStorage.listDirectories(root);
        if (folders.isEmpty()) {
            MusicDownloadStorage.createFolder(root, "MusicFolder");
            folders = MusicDownloadStorage.listDirectories(root);
        }
        if (folders.isEmpty()) {
            PopTip.show(getString(R.string.music_download_move_dialog_empty));
            return;
        }
        folders.sort((Comparator<File>) (left, right) -> Long.compare(right.lastModified(), left.lastModified()));
        CharSequence[] names = new CharSequence[folders.size()];
        for (int i = 0; i < folders.size(); i++) {
            names[i] = folders.get(i).getName();
        }
        List<File> finalFolders = new ArrayList<>(folders);
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.music_download_move_dialog_title)
                .setItems(names, (dialog, which) -> {
                    if (which >= 0 && which < finalFolders.size()) {
                        downloadTrackToFolder(track, finalFolders.get(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void downloadTrackToFolder(MusicTrack track, File targetFolder) {
        // Checked on the calling thread, so a track with no stream address never takes a slot on
        // the download thread.
        if (TextUtils.isEmpty(track.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        // Packaging and moving run on the shared single download thread. Each status tip is posted
        // back to the UI thread.
        musicDownloadExecutor.submit(() -> {
            runOnUiThread(() -> PopTip.show(getString(R.string.music_download_packaging)));
            try {
                MusicApiSource source = sourceLookup.get(track.sourceId);
                String sourceName = source != null ? source.name : track.sourceId;
                // The package is first written by MusicPackageIO and then moved into the chosen
                // folder. A null result from the move means the move failed, and the user gets the
                // move-failure tip, not the download-failure tip.
                File file = MusicPackageIO.writePackage(this, httpClient, track, sourceName);
                File moved = MusicDownloadStorage.moveFileWithResult(file, targetFolder);
                if (moved != null) {
                    runOnUiThread(() -> {
                        PopTip.show(getString(R.string.music_download_success, moved.getName()));
                        refreshFolderDrawer();
                        if (embeddedDownloadController != null) {
                            embeddedDownloadController.refresh();
                        }
                    });
                } else {
                    runOnUiThread(() -> PopTip.show(getString(R.string.music_download_move_failed)));
                }
            } catch (IOException e) {
                // Only I/O failures get a tip here.
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_failed)));
            }
        });
    }

    /**
     * The lookup for a playable version of the song runs on the download thread as well, so it
     * waits behind any earlier downloads.
     */
    private void downloadPlaylistSongToFolder(PlaylistSong song, File targetFolder, PlaylistProvider provider, boolean bang) {
        musicDownloadExecutor.submit(() -> {
            runOnUiThread(() -> PopTip.show(getString(R.string.music_playlist_track_resolving)));
            MusicTrack playable = bang
                    ? searchTrackForBangPlaylist(song.title, song.artist)
                    : searchTrackForPlaylist(song.title, song.artist, provider);
            // The result must have a stream address as well as exist. Otherwise the user is told
            // the lookup failed, and nothing is packaged.
            if (playable == null || TextUtils.isEmpty(playable.streamUrl)) {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_playlist_track_resolve_failed)));
                return;
            }
            runOnUiThread(() -> PopTip.show(getString(R.string.music_download_packaging)));
            try {
                // From here on the steps match downloadTrackToFolder, but they use the found
                // track's source, not anything stored in the playlist.
                MusicApiSource source = sourceLookup.get(playable.sourceId);
                String sourceName = source != null ? source.name : playable.sourceId;
                File file = MusicPackageIO.writePackage(this, httpClient, playable, sourceName);
                File moved = MusicDownloadStorage.moveFileWithResult(file, targetFolder);
                if (moved != null) {
                    runOnUiThread(() -> {
                        PopTip.show(getString(R.string.music_download_success, moved.getName()));
                        refreshFolderDrawer();
                        if (embeddedDownloadController != null) {
                            embeddedDownloadController.refresh();
                        }
                    });
                } else {
                    runOnUiThread(() -> PopTip.show(getString(R.string.music_download_move_failed)));
                }
            } catch (IOException e) {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_failed)));
            }
        });
    }
}
