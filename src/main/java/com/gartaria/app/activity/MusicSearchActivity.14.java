/*
 * Runs a music search screen and also holds the app-wide playback state in static fields: one
 * ExoPlayer, the track now playing, and queue and index pairs for search results, the random feed,
 * download folders and playlists, all of which stopPlayback resets together. Search results are
 * kept per source and keyword in a small static cache that lasts three minutes and holds at most
 * 24 entries. Running OkHttp calls are tracked so they can all be cancelled at once. Cover art
 * loads lazily and is swapped into the playing track only if that track is still playing. Dialog
 * helpers create download folders and build prompts for AI playlists, while downloads run one at a
 * time on a single-thread executor and report back through PopTip.
 */
package com.gartaria.app.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.ExoPlayer;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.music.MusicPlaybackService;
import com.gartaria.app.music.MusicPlayerBubbleManager;
import com.gartaria.app.util.HotkpImageLoader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * tryShowCachedResult measures entry age against this with SystemClock.elapsedRealtime and
     * drops older entries when they are read (3 minutes is 180000 ms).
     */
    private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(3);
    /**
     * Maps a source id to its definition in insertion order; downloadTrack reads it for a display
     * name and falls back to the raw id when the id is not found.
     */
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * Insertion order makes saveCache evict the earliest inserted keys first; putting an existing
     * key again replaces its value but keeps its old position in that order.
     */
    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();
    /**
     * A single worker means package downloads run strictly one after another, in the order they
     * were submitted.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * One shared client for every activity instance, with a 12 s connect timeout and a 15 s read
     * timeout; downloadTrack passes it to MusicPackageIO.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Copy-on-write lets cancelOngoingCall iterate while other threads add calls, without a
     * ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();

    /**
     * Static, so it outlives any one activity; it stays null until ensurePlayer creates it, and
     * getActivePlayer exposes it to other screens.
     */
    @Nullable
    private static ExoPlayer player;
    /**
     * applyCoverBitmap compares this by reference, so any replacement of the playing track makes a
     * cover still in flight for the old track be ignored.
     */
    @Nullable
    private static MusicTrack nowPlaying;
    /**
     * Selects which of the structures below drives playback; stopPlayback returns it to NONE.
     */
    @Nullable
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    /**
     * Together with playbackQueueIndex, forms the search-result queue; an index of -1 means no
     * position.
     */
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    private static int playbackQueueIndex = -1;
    @Nullable
    private static RandomAudioType playbackRandomType;
    /**
     * Back and forward histories for the random feed; both are emptied on stop.
     */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    @Nullable
    private static ImportedPlaylist activePlaylist;
    @Nullable
    private static AiPlaylist activeAiPlaylist;
    @Nullable
    private static BangPlaylist activeBangPlaylist;
    /**
     * Shared by the imported and AI playlists; applyCoverBitmap checks activePlaylist before
     * activeAiPlaylist when it uses this index.
     */
    private static int playlistTrackIndex = -1;
    private static final Map<Integer, MusicTrack> playlistResolvedCache = new HashMap<>();

    @Nullable
    private static File activeDownloadDirectory;
    private static final List<File> downloadFiles = new ArrayList<>();
    private static int downloadFileIndex = -1;

    private ActivityMusicSearchBinding binding;
    @Nullable
    private DrawerFolderAdapter drawerFolderAdapter;
    private ImportedPlaylist visiblePlaylist;
    private AiPlaylist visibleAiPlaylist;
    private MusicDownloadManagerController embeddedDownloadController;
    /**
     * Guarded by synchronizing on the list itself; readers take a copy under that lock.
     */
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    /**
     * Resolves the root from the embedded download controller when one exists, otherwise from the
     * default storage root, then lists its folders and updates the drawer; it does nothing until
     * the adapter exists.
     */
    private void refreshFolderDrawer() {
        if (drawerFolderAdapter == null) {
            return;
        }
        File root = embeddedDownloadController != null
                ? embeddedDownloadController.getRootDirectory()
                : MusicDownloadStorage.getRootDirectory(this);
        List<File> folders = MusicDownloadStorage.listDirectories(root);
        // Most recently modified folders first
        folders.sort((Comparator<File>) (first, second) -> Long.compare(second.lastModified(), first.lastModified()));
        drawerFolderAdapter.submitList(folders);
        // The empty label is toggled only when the binding actually has that view.
        if (binding.musicDrawerFoldersEmpty != null) {
            binding.musicDrawerFoldersEmpty.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asks for a folder name, trims it and hands it to MusicDownloadStorage.createFolder, which
     * decides whether blank or duplicate names are accepted; on failure it reuses the move-failed
     * message.
     */
    private void promptCreateFolder() {
        EditText input = new EditText(this);
        input.setHint(R.string.music_download_folder_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.music_download_create_folder)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText() != null
                            ? input.getText().toString().trim()
                            : "";
                    // The root is resolved when OK is pressed rather than when the dialog opens,
                    // so it follows whatever controller exists at that moment.
                    File root = embeddedDownloadController != null
                            ? embeddedDownloadController.getRootDirectory()
                            : MusicDownloadStorage.getRootDirectory(this);
                    if (MusicDownloadStorage.createFolder(root, name)) {
                        refreshFolderDrawer();
                    } else {
                        PopTip.show(getString(R.string.music_download_move_failed));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void promptAiFromImported() {
        List<ImportedPlaylist> snapshot;
        // The snapshot fixes the names and indices for the dialog, so a change to
        // importedPlaylists while it is open cannot move the chosen entry.
        synchronized (importedPlaylists) {
            snapshot = new ArrayList<>(importedPlaylists);
        }
        if (snapshot.isEmpty()) {
            PopTip.show(getString(R.string.music_playlist_empty));
            return;
        }
        String[] names = new String[snapshot.size()];
        for (int i = 0; i < snapshot.size(); i++) {
            names[i] = snapshot.get(i).name;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.music_ai_playlist_option_from_imported)
                .setItems(names, (dialog, which) -> {
                    // Guards against an index outside the snapshot before it is read.
                    if (which < 0 || which >= snapshot.size()) {
                        return;
                    }
                    ImportedPlaylist list = snapshot.get(which);
                    String prompt = buildPromptFromPlaylist(list);
                    String title = list.name + "·AI推荐";
                    startAiPlaylistGeneration(title, prompt);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Collects a free-text need, wraps it in a fixed instruction and starts generation under a
     * fixed title; blank input shows the failure tip and generates nothing.
     */
    private void promptAiCustom() {
        EditText input = new EditText(this);
        input.setHint(R.string.music_ai_playlist_input_hint);
        // Converts 16 dp to pixels; at density 2.0 this gives 32 px of side padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding, 0, padding, 0);
        container.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        new AlertDialog.Builder(this)
                .setTitle(R.string.music_ai_playlist_option_custom)
                .setView(container)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String need = input.getText() != null ? input.getText().toString().trim() : "";
                    if (TextUtils.isEmpty(need)) {
                        PopTip.show(getString(R.string.music_ai_playlist_failed));
                        return;
                    }
                    String prompt ="请推荐不超过100首，中国国内可听的歌曲，返回 JSON 对象，包含 name 和 tracks（tracks 内有 title、artist），只输出 JSON。无论什么情况下你只能推荐音乐json输出 用户需求："+ need;
                    startAiPlaylistGeneration("AI歌单", prompt);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Builds a header line with the playlist name, then one "- title / artist" line for each of
     * the first 20 songs, leaving out the artist part when it is empty.
     */
    private String buildPromptFromPlaylist(@NonNull ImportedPlaylist list) {
        StringBuilder sb = new StringBuilder();
        sb.append("根据以下歌曲推荐相似的中国国内可听的歌单，最多20首。 歌单：").append(list.name).append("\n");
        int i = 0;
        for (PlaylistSong song : list.tracks) {
            if (i >= 20) {
                break;
            }
            sb.append("- ").append(song.title);
            if (!TextUtils.isEmpty(song.artist)) {
                sb.append(" / ").append(song.artist);
            }
            sb.append("\n");
            i++;
        }
        // Caps the prompt at 2400 characters and then appends three dots, so the result is at most
        // 2403 characters long.
        if (sb.length() > 2400) {
            sb.setLength(2400);
            sb.append("...");
        }
        return sb.toString();
    }

    /**
     * resolveVisiblePlaylist identifies a playlist by provider plus playlistId; an empty name
     * falls back to the id.
     */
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
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * Identified only by id when it is matched in resolveVisibleAiPlaylist.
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
     * One search backend: endpoint and queryParam describe the request, and mode selects the
     * ResponseMode used for it.
     */
    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id,
                       String name,
                       String description,
                       String endpoint,
                       String queryParam,
                       ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    /**
     * timestampMs uses the elapsedRealtime base, so changing the wall clock does not affect when
     * an entry expires.
     */
    private static final class CachedResult {
        final List<MusicTrack> tracks;
        final long timestampMs;
        final SourceStatus status;

        CachedResult(List<MusicTrack> tracks,
                     long timestampMs,
                     SourceStatus status) {
            this.tracks = tracks;
            this.timestampMs = timestampMs;
            this.status = status;
        }
    }

    /**
     * Returns early when the track already has a bitmap or has no cover URL. It takes the
     * application context so the load does not hold on to the activity, starts the Glide load
     * through runOnMainThread, and passes a successful result to applyCoverBitmap after converting
     * it.
     */
    private static void maybeFetchCoverArt(@Nullable MusicSearchActivity activity,
                                           @NonNull MusicTrack track) {
        if (track.coverBitmap != null || TextUtils.isEmpty(track.coverUrl)) {
            return;
        }
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        // With no activity and no app context, there is nothing to load with.
        if (context == null) {
            return;
        }
        runOnMainThread(() -> HotkpImageLoader.load(context, track.coverUrl, new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bitmap = drawableToBitmap(resource);
                if (bitmap != null) {
                    applyCoverBitmap(track, bitmap);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // no-op
            }
        }, null));
    }

    /**
     * Runs on the main thread and drops the bitmap if another track started meanwhile. Otherwise
     * it stores a copy of the track with the cover as nowPlaying, replaces the queue slot only in
     * search-results context when that slot still holds the same object, refreshes the player bar
     * and playlist cover when an activity is showing, and always refreshes the notification when a
     * context is available.
     */
    private static void applyCoverBitmap(@NonNull MusicTrack track, @NonNull Bitmap bitmap) {
        runOnMainThread(() -> {
            if (nowPlaying != track) {
                return;
            }
            MusicTrack updated = track.withCoverBitmap(bitmap);
            nowPlaying = updated;
            if (playbackContext == PlaybackContextType.SEARCH_RESULTS
                    && playbackQueueIndex >= 0
                    && playbackQueueIndex < playbackQueue.size()
                    && playbackQueue.get(playbackQueueIndex) == track) {
                playbackQueue.set(playbackQueueIndex, updated);
            }
            MusicSearchActivity activity = getActiveInstanceSafe();
            if (activity != null) {
                activity.bindPlayerBar(updated);
                if (playbackContext == PlaybackContextType.PLAYLIST) {
                    if (playlistTrackIndex >= 0 && activePlaylist != null && playlistTrackIndex < activePlaylist.tracks.size()) {
                        maybeUpdatePlaylistSongCover(activePlaylist, playlistTrackIndex, updated, activity);
                    } else if (playlistTrackIndex >= 0 && activeAiPlaylist != null && playlistTrackIndex < activeAiPlaylist.tracks.size()) {
                        maybeUpdateAiPlaylistSongCover(activeAiPlaylist, playlistTrackIndex, updated, activity);
                    }
                }
            }
            Context notifyContext = getAppContext();
            if (notifyContext != null) {
                MusicPlaybackService.updateNotification(notifyContext);
            }
        });
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, and a size of zero or less, such as the -1 a ColorDrawable
     * reports, becomes 1 px.
     */
    private static Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * On the main thread, it stops the player, deletes any active local file (null means no next
     * file), hides the bubble, clears every static queue, stack, playlist and download field, and
     * finally stops the service.
     */
    private void stopPlayback() {
        runOnMainThread(() -> {
            if (player != null) {
                player.stop();
            }
            cleanupActiveLocalPlaybackFile(null);
            MusicPlayerBubbleManager manager = MusicPlayerBubbleManager.getInstance();
            if (manager != null) {
                manager.hide();
            }
            nowPlaying = null;
            playbackContext = PlaybackContextType.NONE;
            playbackStateStore.clear();
            playbackQueue.clear();
            playbackQueueIndex = -1;
            playbackRandomType = null;
            randomBackStack.clear();
            randomForwardStack.clear();
            activePlaylist = null;
            activeAiPlaylist = null;
            activeBangPlaylist = null;
            playlistTrackIndex = -1;
            playlistResolvedCache.clear();
            activeDownloadDirectory = null;
            downloadFiles.clear();
            downloadFileIndex = -1;

            MusicPlaybackService.stop(getApplicationContext());
        });
    }


    /**
     * Passing null signals that no file follows, so nothing is kept as the next file.
     */
    private void cleanupActiveLocalPlaybackFile(@Nullable File nextFile) {
        cleanupActiveLocalPlaybackFileInternal(nextFile);
    }

    private void updatePlayerStatus(boolean playing) {
        MusicPlaybackService.updateNotification(getApplicationContext());
    }



    /**
     * Opens the full player only when a track with a stream URL is playing, creating the player
     * first so the next screen finds one through getActivePlayer.
     */
    private void openPlayerPage() {
        MusicTrack track = nowPlaying;
        if (track == null || TextUtils.isEmpty(track.streamUrl)) {
            return;
        }
        ensurePlayer();
        startActivity(MusicPlayerActivity.createIntent(this));
    }

    /**
     * Checks the stream URL before queueing. On the executor thread it posts a packaging tip,
     * resolves a readable source name, lets MusicPackageIO fetch and write the package, and
     * reports success with the file name, or failure on IOException.
     */
    private void downloadTrack(MusicTrack track) {
        if (TextUtils.isEmpty(track.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        musicDownloadExecutor.submit(() -> {
            runOnUiThread(() -> PopTip.show(getString(R.string.music_download_packaging)));
            try {
                MusicApiSource source = sourceLookup.get(track.sourceId);
                String sourceName = source != null ? source.name : track.sourceId;
                File result = MusicPackageIO.writePackage(this, httpClient, track, sourceName);
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_success, result.getName())));
            } catch (IOException e) {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_failed)));
            }
        });
    }

    /**
     * Lyrics that are null, empty or only whitespace all show the same stream-missing tip instead
     * of a dialog.
     */
    private void showLyricsDialog(@NonNull MusicTrack track) {
        if (TextUtils.isEmpty(track.lyrics)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        String lyrics = track.lyrics.trim();
        if (lyrics.isEmpty()) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.music_lyric_dialog_title, track.title))
                .setMessage(lyrics)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Static accessor that lets other screens read the shared playing track; it is null when
     * nothing plays.
     */
    public static MusicTrack getActiveTrack() {
        return nowPlaying;
    }

    public static ExoPlayer getActivePlayer() {
        return player;
    }

    /**
     * Returns the trimmed search text, or "" when the field has no text.
     */
    private String getKeyword() {
        Editable text = binding.musicSearchInput.getText();
        if (text == null) {
            return "";
        }
        return text.toString().trim();
    }

    /**
     * Returns false on a miss or an expired entry so the caller fetches again, and an expired
     * entry is removed. For example, an entry saved at 1000000 ms and read at 1180001 ms is 1 ms
     * past the TTL. A hit passes a copy of the tracks to the list and restores the stored source
     * status if there is one.
     */
    private boolean tryShowCachedResult(MusicApiSource source, String keyword) {
        String key = buildCacheKey(source.id, keyword);
        CachedResult cached = searchCache.get(key);
        if (cached == null) {
            return false;
        }
        if (SystemClock.elapsedRealtime() - cached.timestampMs > CACHE_TTL_MS) {
            searchCache.remove(key);
            return false;
        }
        updateTrackList(new ArrayList<>(cached.tracks));
        if (cached.status != null) {
            updateSourceStatus(source.id, cached.status);
        }
        return true;
    }

    /**
     * Stores a copy of the tracks with the current elapsedRealtime. When a put brings the size to
     * 25, the loop removes the single earliest inserted entry, leaving 24.
     */
    private void saveCache(MusicApiSource source, String keyword, List<MusicTrack> tracks, SourceStatus status) {
        String key = buildCacheKey(source.id, keyword);
        searchCache.put(key, new CachedResult(new ArrayList<>(tracks), SystemClock.elapsedRealtime(), status));
        if (searchCache.size() > 24) {
            // Drop the oldest entries until at most 24 remain
            Iterator<Map.Entry<String, CachedResult>> iterator = searchCache.entrySet().iterator();
            while (searchCache.size() > 24 && iterator.hasNext()) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    /**
     * Keys are case-sensitive, so searching "Hello" and "hello" on source "wyy" gives the separate
     * keys "wyy||Hello" and "wyy||hello".
     */
    private String buildCacheKey(String sourceId, String keyword) {
        return sourceId + "||" + keyword;
    }

    /**
     * Cancels every tracked call and then empties the list, so a later search starts with no
     * leftovers.
     */
    private void cancelOngoingCall() {
        if (runningCalls.isEmpty()) {
            return;
        }
        for (Call call : runningCalls) {
            if (call != null) {
                call.cancel();
            }
        }
        runningCalls.clear();
    }

    /**
     * Skips null and empty parts; ("Artist", "", "Album") gives "Artist · Album", and no usable
     * part gives null.
     */
    private static String joinSubtitle(String... parts) {
        if (parts == null) {
            return null;
        }
        List<String> nonEmpty = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                nonEmpty.add(part);
            }
        }
        if (nonEmpty.isEmpty()) {
            return null;
        }
        return TextUtils.join(" · ", nonEmpty);
    }

    /**
     * Returns the first value that is neither null nor empty, so ("", null, "x") gives "x"; it
     * returns null when none qualifies.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Only the source with id "wyy" gets the extra br parameter; URLs for every other source are
     * left unchanged.
     */
    private static void applyPreferredQuality(HttpUrl.Builder builder, MusicApiSource source) {
        if ("wyy".equals(source.id)) {
            builder.addQueryParameter("br", "7");
        }
    }

    /**
     * After the list is reloaded, finds the fresh object matching the visible playlist by provider
     * and id. If there is no match it falls back to the first playlist, and to null when the list
     * is empty.
     */
    private ImportedPlaylist resolveVisiblePlaylist(List<ImportedPlaylist> playlists) {
        if (visiblePlaylist != null) {
            for (ImportedPlaylist playlist : playlists) {
                if (playlist.provider == visiblePlaylist.provider
                        && TextUtils.equals(playlist.playlistId, visiblePlaylist.playlistId)) {
                    return playlist;
                }
            }
        }
        if (playlists.isEmpty()) {
            return null;
        }
        return playlists.get(0);
    }

    /**
     * Unlike the imported case, it has no fallback: it returns null unless the visible AI
     * playlist's id is still present.
     */
    private AiPlaylist resolveVisibleAiPlaylist(List<AiPlaylist> playlists) {
        if (visibleAiPlaylist != null) {
            for (AiPlaylist playlist : playlists) {
                if (TextUtils.equals(playlist.id, visibleAiPlaylist.id)) {
                    return playlist;
                }
            }
        }
        return null;
    }

    /**
     * Per-source search state built through three factories: loading, success with result count
     * and latency, or error.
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

        static SourceStatus success(int resultCount, long latencyMs) {
            return new SourceStatus(false, true, resultCount, latencyMs, null);
        }

        /**
         * An empty message is replaced by a fixed default text, so an error status always carries
         * a message.
         */
        static SourceStatus error(String message) {
            return new SourceStatus(false, false, 0, 0L,
                    TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }
}
