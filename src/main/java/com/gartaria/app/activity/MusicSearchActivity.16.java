/*
 * Manages the user's playlists: local playlists created through dialogs, playlists imported by ID
 * from three remote services, and AI playlists kept in a separate list. Dialogs chain from a
 * create or provider choice to promptPlaylistId, which hands the ID to importPlaylist.
 * importPlaylist runs fetchPlaylist on a single background thread, and a per-provider fetcher
 * there sends an HTTP GET, parses the JSON and builds an ImportedPlaylist of at most 500 tracks.
 * The result is merged into importedPlaylists under that list's lock and saved with
 * saveImportedPlaylists. refreshPlaylistUi then runs on the main thread, snapshots both lists and
 * picks the playlist page to show. The player, executor and HTTP client are static, so every
 * instance of the activity shares them.
 */
package com.gartaria.app.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.ExoPlayer;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * One player for all instances, created lazily by ensurePlayer from the application context so
     * that it holds no activity.
     */
    private static ExoPlayer player;
    /**
     * With one worker thread, imports run one at a time in the order they were submitted.
     */
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();
    /**
     * Connect timeout is 12 seconds and read timeout is 15 seconds; hitting either surfaces as an
     * IOException that importPlaylist reports as a failed import.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
        .connectTimeout(12L, TimeUnit.SECONDS)
        .readTimeout(15L, TimeUnit.SECONDS)
        .build();

    /**
     * Static like the player it guards; it stops ensurePlayer from adding playerStatusListener to
     * the shared player more than once.
     */
    private static boolean playerListenerAttached = false;

    private ActivityMusicSearchBinding binding;
    private PlaylistAdapter playlistAdapter;
    /**
     * Guarded by synchronizing on the list itself, because importPlaylist changes it on the
     * executor thread while UI code reads it on the main thread.
     */
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();
    private DrawerPlaylistAdapter drawerPlaylistAdapter;
    private AiPlaylistAdapter aiPlaylistAdapter;
    /**
     * Guarded the same way as importedPlaylists; readers copy it under the lock before using it.
     */
    private final List<AiPlaylist> aiPlaylists = new ArrayList<>();
    /**
     * Set by refreshPlaylistUi when the playlist container is hidden, and read by
     * refreshAiPlaylistUi to decide whether an AI page may take over the container.
     */
    private ImportedPlaylist visiblePlaylist;
    private AiPlaylist visibleAiPlaylist;

    /**
     * Immutable track record. The fetchers use the two-argument constructor, so coverUrl and
     * coverBitmap are null for every imported track.
     */
    private static final class PlaylistSong {
        final String title;
        final String artist;
        final String coverUrl;
        final Bitmap coverBitmap;

        PlaylistSong(String title, String artist, String coverUrl, Bitmap coverBitmap) {
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.coverBitmap = coverBitmap;
        }

        PlaylistSong(String title, String artist) {
            this(title, artist, null, null);
        }

        PlaylistSong(String title, String artist, String coverUrl) {
            this(title, artist, coverUrl, null);
        }
    }

    /**
     * Immutable AI playlist, held in aiPlaylists and read only through snapshots copied under that
     * list's lock.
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
     * Used for both local and imported playlists; provider plus playlistId is the key
     * importPlaylist matches on. An empty name falls back to playlistId, so name "" with ID "123"
     * stores "123". All fields are final, so renaming builds a new instance.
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
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * LOCAL marks playlists created on the device; showProviderSelectionDialog offers only the
     * other three for import. labelRes is the display name and id is a short lowercase key.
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
     * Item IDs 1 and 2 map to rename and delete. Any other ID returns false, so the click is
     * reported as not handled.
     */
    private void showPlaylistItemMenu(View anchor, ImportedPlaylist playlist) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, 1, 0, R.string.music_playlist_rename_title);
        menu.getMenu().add(0, 2, 1, R.string.music_playlist_delete_button);
        menu.setOnMenuItemClickListener(item -> {
            final int itemId = item.getItemId();
            if (itemId == 1) {
                promptRenamePlaylist(playlist);
                return true;
            }
            if (itemId == 2) {
                confirmDeletePlaylist(playlist);
                return true;
            }
            return false;
        });
        menu.show();
    }

    private void promptRenamePlaylist(ImportedPlaylist playlist) {
        final EditText input = new EditText(this);
        input.setText(playlist.name);
        input.setHint(R.string.music_playlist_rename_hint);
        new AlertDialog.Builder(this)
            .setTitle(R.string.music_playlist_rename_title)
            .setView(input)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // The text is trimmed, so a blank or whitespace-only name shows an error tip and
                // leaves the playlist unchanged.
                String newName = input.getText() != null ? input.getText().toString().trim() : "";
                if (TextUtils.isEmpty(newName)) {
                    PopTip.show(getString(R.string.music_playlist_import_failed, getString(R.string.music_playlist_rename_hint)));
                    return;
                }
                // Matching uses reference equality, because ImportedPlaylist does not override
                // equals. If a re-import has already replaced this instance, no entry matches and
                // nothing is renamed, but the list is still saved.
                synchronized (importedPlaylists) {
                    for (int i = 0; i < importedPlaylists.size(); i++) {
                        ImportedPlaylist current = importedPlaylists.get(i);
                        if (current == playlist) {
                            // The new instance keeps provider, ID, tracks and import time, and
                            // takes the slot of the old one, so list order is preserved.
                            importedPlaylists.set(i, new ImportedPlaylist(current.provider, current.playlistId, newName,
                                current.tracks, current.importedAt));
                            break;
                        }
                    }
                    saveImportedPlaylists();
                }
                // Called after the lock is released, so adapter and view work never runs while the
                // list is locked.
                refreshPlaylistUi();
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private ExoPlayer ensurePlayer() {
        return ensurePlayer(getApplicationContext());
    }

    /**
     * Takes the application context from the Context it is given, so callers may pass any context.
     * The listener check is separate from creation, so it still runs when the player already
     * exists.
     */
    private static ExoPlayer ensurePlayer(Context context) {
        if (player == null) {
            player = new ExoPlayer.Builder(context.getApplicationContext()).build();
        }
        if (!playerListenerAttached) {
            player.addListener(playerStatusListener);
            playerListenerAttached = true;
        }
        return player;
    }

    private void refreshPlaylistUi() {
        List<ImportedPlaylist> snapshot;
        // The copy is made under the lock so the adapters get a list that later imports cannot
        // change; both adapters receive the same snapshot.
        synchronized (importedPlaylists) {
            snapshot = new ArrayList<>(importedPlaylists);
        }
        if (playlistAdapter != null) {
            playlistAdapter.submitList(snapshot);
        }
        if (drawerPlaylistAdapter != null) {
            drawerPlaylistAdapter.submitList(snapshot);
        }
        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistEmpty != null) {
            // The main empty view is always hidden here, while the drawer's empty view follows the
            // snapshot: shown for zero playlists, hidden otherwise.
            binding.musicPlaylistEmpty.setVisibility(View.GONE);
        }
        if (binding.musicDrawerPlaylistEmpty != null) {
            binding.musicDrawerPlaylistEmpty.setVisibility(snapshot.isEmpty() ? View.VISIBLE : View.GONE);
        }

        refreshFolderDrawer();

        // The AI choice is resolved from its own snapshot, so the two lists are locked one after
        // the other, never together.
        ImportedPlaylist nextVisible = resolveVisiblePlaylist(snapshot);
        List<AiPlaylist> aiSnapshot;
        synchronized (aiPlaylists) {
            aiSnapshot = new ArrayList<>(aiPlaylists);
        }
        AiPlaylist nextAiVisible = resolveVisibleAiPlaylist(aiSnapshot);

        // With no imported playlists but some AI ones, the first AI playlist is chosen. For
        // example, 0 imported and 2 AI selects AI entry 0.
        if (nextAiVisible == null && snapshot.isEmpty() && !aiSnapshot.isEmpty()) {
            nextAiVisible = aiSnapshot.get(0);
        }

        // Clears an AI selection that resolveVisibleAiPlaylist no longer yields for the current
        // snapshot.
        if (visibleAiPlaylist != null && nextAiVisible == null) {
            visibleAiPlaylist = null;
        }

        // When the container is showing, an AI page wins only if an AI playlist was already
        // selected. Otherwise the order is imported playlist, then AI playlist, then the empty
        // page. The return skips the field updates below.
        if (binding.musicPlaylistContainer.getVisibility() == View.VISIBLE) {
            if (visibleAiPlaylist != null && nextAiVisible != null) {
                showAiPlaylistPage(nextAiVisible);
            } else if (nextVisible != null) {
                showPlaylistTracksPage(nextVisible);
            } else if (nextAiVisible != null) {
                showAiPlaylistPage(nextAiVisible);
            } else {
                showPlaylistTracksEmpty();
            }
            return;
        }

        // While the container is hidden, only the selection fields change and no page is built.
        // The AI choice is taken only if one was already selected or there are no imported
        // playlists.
        visiblePlaylist = nextVisible;
        if (nextAiVisible != null && (visibleAiPlaylist != null || snapshot.isEmpty())) {
            visibleAiPlaylist = nextAiVisible;
        }
    }

    /**
     * Same snapshot pattern as refreshPlaylistUi. A page change happens only while the container
     * is visible and no imported playlist is selected, so an imported page is never replaced from
     * here.
     */
    private void refreshAiPlaylistUi() {
        List<AiPlaylist> snapshot;
        synchronized (aiPlaylists) {
            snapshot = new ArrayList<>(aiPlaylists);
        }
        if (aiPlaylistAdapter != null) {
            aiPlaylistAdapter.submitList(snapshot);
        }
        if (binding.musicDrawerAiEmpty != null) {
            binding.musicDrawerAiEmpty.setVisibility(snapshot.isEmpty() ? View.VISIBLE : View.GONE);
        }
        AiPlaylist nextVisible = resolveVisibleAiPlaylist(snapshot);
        // There are three cases: the AI selection has gone, so show the empty page; a selection
        // resolves, so adopt it and show it; or nothing was selected and AI playlists exist, so
        // show the first one.
        if (visibleAiPlaylist != null && nextVisible == null) {
            visibleAiPlaylist = null;
            if (binding.musicPlaylistContainer.getVisibility() == View.VISIBLE && visiblePlaylist == null) {
                showPlaylistTracksEmpty();
            }
        } else if (nextVisible != null) {
            visibleAiPlaylist = nextVisible;
            if (binding.musicPlaylistContainer.getVisibility() == View.VISIBLE && visiblePlaylist == null) {
                showAiPlaylistPage(nextVisible);
            }
        } else if (binding.musicPlaylistContainer.getVisibility() == View.VISIBLE && visiblePlaylist == null
            && !snapshot.isEmpty()) {
            showAiPlaylistPage(snapshot.get(0));
        }
    }

    private void showProviderSelectionDialog() {
        // LOCAL is left out because fetchPlaylist has no fetcher for it. The dialog's which index
        // maps into this same array.
        PlaylistProvider[] providers = {
            PlaylistProvider.NETEASE,
            PlaylistProvider.QQ,
            PlaylistProvider.KUGOU
        };
        CharSequence[] options = new CharSequence[providers.length];
        for (int i = 0; i < providers.length; i++) {
            options[i] = getString(providers[i].labelRes);
        }
        new AlertDialog.Builder(this)
            .setTitle(R.string.music_playlist_dialog_title)
            .setItems(options, (dialog, which) -> promptPlaylistId(providers[which]))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * defaultSong may be null. When it is not, it becomes the first track of a new local playlist;
     * the import branch ignores it.
     */
    private void showPlaylistCreateDialog(PlaylistSong defaultSong) {
        String[] options = new String[] {
            getString(R.string.music_playlist_create_local),
            getString(R.string.music_playlist_create_import)
        };
        new AlertDialog.Builder(this)
            .setTitle(R.string.music_playlist_create_title)
            .setItems(options, (dialog, which) -> {
                if (which == 0) {
                    promptCreateLocalPlaylist(defaultSong);
                } else {
                    showProviderSelectionDialog();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void promptCreateLocalPlaylist(PlaylistSong defaultSong) {
        final EditText input = new EditText(this);
        input.setHint(R.string.music_playlist_name_hint);
        input.setSingleLine(true);
        new AlertDialog.Builder(this)
            .setTitle(R.string.music_playlist_create_local)
            .setView(input)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                String value = input.getText() != null ? input.getText().toString().trim() : "";
                if (TextUtils.isEmpty(value)) {
                    value = getString(R.string.music_playlist_create_default_name);
                }
                // The ID is "local_" followed by the current time in milliseconds. It is read
                // again separately for importedAt.
                String id = "local_" + System.currentTimeMillis();
                List<PlaylistSong> tracks = new ArrayList<>();
                if (defaultSong != null) {
                    tracks.add(defaultSong);
                }
                ImportedPlaylist playlist = new ImportedPlaylist(PlaylistProvider.LOCAL, id, value, tracks, System.currentTimeMillis());
                synchronized (importedPlaylists) {
                    // Inserted at index 0, so the newest playlist is listed first, the same as
                    // imports.
                    importedPlaylists.add(0, playlist);
                    saveImportedPlaylists();
                }
                refreshPlaylistUi();
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Option 0 builds from imported playlists and any other index opens the custom prompt.
     */
    private void showAiPlaylistOptions() {
        String[] options = new String[] {
            getString(R.string.music_ai_playlist_option_from_imported),
            getString(R.string.music_ai_playlist_option_custom)
        };
        new AlertDialog.Builder(this)
            .setTitle(R.string.music_ai_playlist_dialog_title)
            .setItems(options, (dialog, which) -> {
                if (which == 0) {
                    promptAiFromImported();
                } else {
                    promptAiCustom();
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private void promptPlaylistId(PlaylistProvider provider) {
        final EditText input = new EditText(this);
        input.setHint(R.string.music_playlist_id_hint);
        input.setSingleLine(true);

        new AlertDialog.Builder(this)
            .setTitle(getString(provider.labelRes))
            .setView(input)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // A blank ID stops here with an error tip, so importPlaylist never receives an
                // empty ID.
                String value = input.getText() != null ? input.getText().toString().trim() : "";
                if (TextUtils.isEmpty(value)) {
                    PopTip.show(getString(R.string.music_playlist_import_failed,
                        getString(R.string.music_playlist_id_hint)));
                    return;
                }
                importPlaylist(provider, value);
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Turns the refresh spinner on and does the network work off the main thread. Every outcome
     * calls refreshPlaylistUi on the UI thread, which turns the spinner off again.
     */
    private void importPlaylist(PlaylistProvider provider, String playlistId) {
        binding.musicPlaylistRefresh.setRefreshing(true);
        playlistExecutor.submit(() -> {
            try {
                ImportedPlaylist playlist = fetchPlaylist(provider, playlistId);
                // A null result is reported as an invalid response, and the list is left
                // untouched.
                if (playlist == null) {
                    runOnUiThread(() -> {
                        refreshPlaylistUi();
                        PopTip.show(getString(R.string.music_playlist_import_failed,
                            getString(R.string.music_playlist_response_invalid)));
                    });
                    return;
                }
                // A re-imported playlist replaces any earlier copy and moves to the top.
                synchronized (importedPlaylists) {
                    // The loop walks backwards so that remove(i) never shifts an index not yet
                    // visited, which lets it drop several matching copies in one pass.
                    for (int i = importedPlaylists.size() - 1; i >= 0; i--) {
                        ImportedPlaylist existing = importedPlaylists.get(i);
                        if (existing.provider == playlist.provider
                            && existing.playlistId.equals(playlist.playlistId)) {
                            importedPlaylists.remove(i);
                        }
                    }
                    importedPlaylists.add(0, playlist);
                    // Saving happens inside the same lock as the change, so a save never sees a
                    // half-merged list.
                    saveImportedPlaylists();
                }
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_import_success, playlist.name));
                });
            } catch (UnsupportedOperationException unsupported) {
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_provider_unavailable));
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    refreshPlaylistUi();
                    PopTip.show(getString(R.string.music_playlist_import_failed, e.getMessage()));
                });
            }
        });
    }

    /**
     * Runs on the executor thread. Each fetcher either returns a playlist with at least one track
     * or throws.
     */
    private ImportedPlaylist fetchPlaylist(PlaylistProvider provider, String playlistId) throws IOException, JSONException {
        switch (provider) {
            case NETEASE:
                return fetchNeteasePlaylist(provider, playlistId);
            case QQ:
                return fetchQqPlaylist(provider, playlistId);
            case KUGOU:
                return fetchKugouPlaylist(provider, playlistId);
            default:
                throw new UnsupportedOperationException("provider not supported");
        }
    }

    /**
     * Reads playlist data from a JSON "result" object. The name comes from result.name, and each
     * track takes its title from "name" and its artist from the first entry of "artists".
     */
    private ImportedPlaylist fetchNeteasePlaylist(PlaylistProvider provider, String playlistId)
        throws IOException, JSONException {
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://music.163.com/api/playlist/detail"))
            .newBuilder()
            .addQueryParameter("id", playlistId)
            .build();
        Request request = new Request.Builder()
            .url(url)
            .addHeader("Referer", "https://music.163.com/")
            .addHeader("User-Agent", "Mozilla/5.0 (Android) AppleWebKit/537.36 Chrome/116.0 Mobile Safari/537.36")
            .build();

        // try-with-resources closes the response on every path, including the exceptions thrown
        // inside.
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            // body.string() reads the whole body into memory, and sanitizeJsonBody is applied to
            // it before JSON parsing.
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            JSONObject result = root.optJSONObject("result");
            if (result == null) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            // A missing name key gives playlistId. A key that is present but empty falls through
            // to buildFallbackPlaylistName.
            String name = result.optString("name", playlistId);
            if (TextUtils.isEmpty(name)) {
                name = buildFallbackPlaylistName(provider, playlistId);
            }
            JSONArray tracksArray = result.optJSONArray("tracks");
            List<PlaylistSong> tracks = new ArrayList<>();
            if (tracksArray != null) {
                // The 500 cap counts kept tracks, not scanned entries. For example, 600 entries
                // with 50 untitled ones keeps the first 500 titled ones and ignores the rest.
                for (int i = 0; i < tracksArray.length() && tracks.size() < 500; i++) {
                    JSONObject track = tracksArray.optJSONObject(i);
                    if (track == null) {
                        continue;
                    }
                    String title = track.optString("name");
                    if (TextUtils.isEmpty(title)) {
                        continue;
                    }
                    String artist = null;
                    JSONArray artists = track.optJSONArray("artists");
                    if (artists != null && artists.length() > 0) {
                        JSONObject artistObject = artists.optJSONObject(0);
                        if (artistObject != null) {
                            // optString returns an empty string when the key is missing, so artist
                            // ends up null with no artists and may be empty with one.
                            artist = artistObject.optString("name");
                        }
                    }
                    tracks.add(new PlaylistSong(title, artist));
                }
            }
            // A playlist with no usable tracks is treated as an error, so an import never stores
            // an empty playlist.
            if (tracks.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            return new ImportedPlaylist(provider, playlistId, name, tracks, System.currentTimeMillis());
        }
    }

    /**
     * The body must carry its own code of 200, separate from the HTTP status. Tracks come from the
     * "data" array using "title" and "singer", and the name always comes from
     * buildFallbackPlaylistName.
     */
    private ImportedPlaylist fetchQqPlaylist(PlaylistProvider provider, String playlistId)
        throws IOException, JSONException {
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://api.dragonlongzhu.cn/api/dg_qqlist_sou.php"))
            .newBuilder()
            .addQueryParameter("List_id", playlistId)
            .addQueryParameter("type", "2")
            .build();
        Request request = new Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) "
                + "Chrome/118.0 Mobile Safari/537.36")
            .build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            if (root.optInt("code", 0) != 200) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONArray dataArray = root.optJSONArray("data");
            if (dataArray == null || dataArray.length() == 0) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            // Used both as the list's starting capacity and as the cap. For example, 120 entries
            // gives a capacity of 120 and 800 entries caps at 500.
            int maxItems = Math.min(dataArray.length(), 500);
            List<PlaylistSong> tracks = new ArrayList<>(maxItems);
            for (int i = 0; i < dataArray.length() && tracks.size() < maxItems; i++) {
                JSONObject track = dataArray.optJSONObject(i);
                if (track == null) {
                    continue;
                }
                String title = track.optString("title");
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // The null default means a missing singer gives a null artist rather than an empty
                // string.
                String artist = track.optString("singer", null);
                tracks.add(new PlaylistSong(title, artist));
            }
            if (tracks.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            String name = buildFallbackPlaylistName(provider, playlistId);
            return new ImportedPlaylist(provider, playlistId, name, tracks, System.currentTimeMillis());
        }
    }

    /**
     * The body must carry a status of 200, and tracks sit at body.data.info. Entries are converted
     * by parseKugouSong, and the name always comes from buildFallbackPlaylistName.
     */
    private ImportedPlaylist fetchKugouPlaylist(PlaylistProvider provider, String playlistId)
        throws IOException, JSONException {
        HttpUrl url = Objects.requireNonNull(HttpUrl.parse("https://www.hhlqilongzhu.cn/api/QQmusic_ck/kugou_ids.php"))
            .newBuilder()
            .addQueryParameter("id", playlistId)
            .addQueryParameter("type", "list")
            .build();
        Request request = new Request.Builder()
            .url(url)
            .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) "
                + "Chrome/118.0 Mobile Safari/537.36")
            .build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            JSONObject root = new JSONObject(sanitizeJsonBody(body.string()));
            if (root.optInt("status", 0) != 200) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONObject bodyObject = root.optJSONObject("body");
            // A missing "body" object and a missing "data" object both lead to the same
            // invalid-response error.
            JSONObject data = bodyObject != null ? bodyObject.optJSONObject("data") : null;
            if (data == null) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            JSONArray tracksArray = data.optJSONArray("info");
            if (tracksArray == null || tracksArray.length() == 0) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            List<PlaylistSong> tracks = new ArrayList<>();
            for (int i = 0; i < tracksArray.length() && tracks.size() < 500; i++) {
                // optJSONObject yields null for entries that are not objects, and any entry that
                // parseKugouSong turns into null is skipped without counting toward the 500 cap.
                PlaylistSong song = parseKugouSong(tracksArray.optJSONObject(i));
                if (song != null) {
                    tracks.add(song);
                }
            }
            if (tracks.isEmpty()) {
                throw new JSONException(getString(R.string.music_playlist_response_invalid));
            }
            String name = buildFallbackPlaylistName(provider, playlistId);
            return new ImportedPlaylist(provider, playlistId, name, tracks, System.currentTimeMillis());
        }
    }
}
