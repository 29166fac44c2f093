/*
 * Drives a music screen that switches between playlist, chart, download and search pages, restores
 * the last opened playlist view from SharedPreferences, and keeps one process-wide playback queue.
 * The static fields hold that queue, its index, the playback context and two random-history
 * stacks, so every instance shares them, and so do static playback helpers that may run with no
 * activity at all. Search results become the queue through prepareSearchQueue before
 * playTrackAtQueueIndex plays from it, while a random card resets the queue to one track through
 * startRandomSession. A few static helpers scan loosely formatted JavaScript-like text and fetch a
 * bang song list over HTTP into PlaylistSong rows.
 */
package com.gartaria.app.activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import androidx.appcompat.app.AppCompatActivity;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐搜索界面。
 */
public class MusicSearchActivity extends AppCompatActivity {
    /**
     * Set only while a random feed is active; prepareSearchQueue resets it to null so a search
     * queue never carries a stale random type.
     */
    private static RandomAudioType playbackRandomType;
    /**
     * Tells the static playback code which kind of list the queue came from; only SEARCH_RESULTS
     * makes playTrackAtQueueIndexInternal update the persisted index instead of clearing the
     * store.
     */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    /**
     * -1 means no track has been chosen yet; otherwise it must stay within playbackQueue's bounds,
     * which playTrackAtQueueIndexInternal checks before assigning it.
     */
    private static int playbackQueueIndex = -1;
    /**
     * Newest entry is at the head (push), and pushRandomHistory trims from the tail so at most 6
     * earlier random tracks are kept.
     */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    /**
     * Saved together with the queue in prepareSearchQueue, so the stored search queue records the
     * mode that was active when it was built.
     */
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    private ActivityMusicSearchBinding binding;
    /**
     * Filled from the system touch slop in setupDrawerSwipeGesture; it stays 0 when no drawer
     * layout is present.
     */
    private int drawerGestureTouchSlop;
    private DrawerLayout drawerLayout;
    private SharedPreferences statePrefs;
    private MusicTrackAdapter trackAdapter;
    /**
     * restoreLastPlaylistView sets at most one of these three visible playlist fields and nulls
     * the others, so one playlist view is current at a time.
     */
    private AiPlaylist visibleAiPlaylist;
    private BangPlaylist visibleBangPlaylist;
    private ImportedPlaylist visiblePlaylist;
    private final List<RandomAudioCard> randomCards = new ArrayList<>();
    /**
     * When true, setupTabs shows only the search page and skips the chart refresh and random cards
     * setup.
     */
    private boolean searchStandalone = false;
    /**
     * Null until a page is shown; the toolbar back button compares it with SEARCH to choose
     * between hiding the search input and finishing.
     */
    private PageView currentPage = null;

    private enum PlaylistProvider {
        /**
         * The id strings are what persistLastImportedPlaylistView writes to preferences and what
         * restoreLastPlaylistView matches on, so changing one breaks restoring views saved with
         * the old value.
         */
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

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // An empty or null name falls back to the playlist id, so a restored playlist with
            // only an id still has a label.
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    private static final class KuwoUserPlaylistSummary {
        final String id;
        final String name;
        final String coverUrl;

        KuwoUserPlaylistSummary(String id, String name, String coverUrl) {
            this.id = id;
            this.name = name;
            this.coverUrl = coverUrl;
        }
    }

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
     * Finds the position of {@code key} followed by ':' outside any string or nested object/array.
     */
    private static int indexOfTopLevelKey(String json, String key) {
        int length = json.length();
        int klen = key.length();
        int depth = 0;
        boolean inString = false;
        char quote = 0;
        boolean escaped = false;
        // The bound stops at length - klen - 1 so that charAt(i + klen) below stays in range.
        // Single and double quotes both open strings, and a backslash escapes the next character
        // inside them. A match also needs the previous character to be a comma, whitespace or the
        // start of the text. Example: in a:1,b:{c:2} the key b is found at 4, because index 3 is a
        // comma and index 5 is a colon, while c returns -1 because it sits at depth 1.
        for (int i = 0; i <= length - klen - 1; i++) {
            char c = json.charAt(i);
            if (inString) {
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == quote) {
                    inString = false;
                    quote = 0;
                }
                continue;
            }
            if (c == '"' || c == '\'') {
                inString = true;
                quote = c;
                continue;
            }
            if (c == '{' || c == '[') {
                depth++;
                continue;
            }
            if (c == '}' || c == ']') {
                // Extra closing brackets are ignored instead of driving depth negative, so
                // unbalanced input cannot hide later top-level keys.
                if (depth > 0) depth--;
                continue;
            }
            if (depth != 0) continue;
            if (c != key.charAt(0)) continue;
            if (i > 0) {
                char prev = json.charAt(i - 1);
                if (prev != ',' && !Character.isWhitespace(prev)) {
                    continue;
                }
            }
            if (json.startsWith(key, i) && json.charAt(i + klen) == ':') {
                return i;
            }
        }
        // Covers a key that begins with a quote: the loop treats that quote as the start of a
        // string and never matches it, so a quoted key is found only at position 0.
        if (json.startsWith(key + ":")) return 0;
        return -1;
    }

    /**
     * start must be the index of the opening quote. Returns the index of the matching unescaped
     * closing quote, so a quote preceded by a backslash does not end the string. Example: for
     * 'a\'b' with start 0, the escaped quote at 3 is skipped and 5 is returned. Running off the
     * end throws IOException instead of returning -1.
     */
    private static int findJsStringEnd(String text, int start, char quote) throws IOException {
        boolean escaped = false;
        for (int i = start + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (escaped) {
                escaped = false;
                continue;
            }
            if (c == '\\') {
                escaped = true;
                continue;
            }
            if (c == quote) return i;
        }
        throw new IOException("Unterminated string");
    }

    private static String unescapeJsString(String text) {
        // Without any backslash the same instance is returned, with no copy.
        if (text.indexOf('\\') < 0) return text;
        StringBuilder out = new StringBuilder(text.length());
        int len = text.length();
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // A lone backslash as the last character is kept literally, because no escape
            // character follows it.
            if (c != '\\' || i + 1 >= len) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            switch (next) {
                case 'n':
                    out.append('\n');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case 'b':
                    out.append('\b');
                    break;
                case 'f':
                    out.append('\f');
                    break;
                case 'u':
                    if (i + 4 < len) {
                        int value = 0;
                        boolean valid = true;
                        for (int j = 0; j < 4; j++) {
                            int digit = Character.digit(text.charAt(i + 1 + j), 16);
                            if (digit < 0) {
                                valid = false;
                                break;
                            }
                            value = (value << 4) | digit;
                        }
                        if (valid) {
                            out.append((char) value);
                            i += 4;
                            break;
                        }
                    }
                    out.append(next);
                    break;
                default:
                    // Any other escape, such as a quote, a backslash or a slash, becomes the
                    // character itself.
                    out.append(next);
                    break;
            }
        }
        return out.toString();
    }

    /**
     * HttpUrl.parse returns null for a malformed base, which is turned into an IOException so
     * callers handle a single failure type. The query asks for page 0 with up to 300 rows for the
     * given id, and the response text goes straight to parseBangSongs.
     */
    private static List<PlaylistSong> fetchBangSongs(String bangId) throws IOException, JSONException {
        HttpUrl base = HttpUrl.parse("http://kbangserver.kuwo.cn/ksong.s");
        if (base == null) {
            throw new IOException("Invalid bang song url");
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("from", "pc")
                .addQueryParameter("type", "bang")
                .addQueryParameter("id", bangId)
                .addQueryParameter("pn", "0")
                .addQueryParameter("rn", "300")
                .build();
        return parseBangSongs(executeForString(url));
    }

    /**
     * Empty text or a missing musiclist array gives an empty list rather than an error, but text
     * that is not a JSON object still throws JSONException from the constructor. Entries that are
     * not objects, or that have neither a name nor a title, are skipped. org.json optString
     * returns an empty string for absent keys, so firstNonEmpty falls through to the alternate
     * key.
     */
    private static List<PlaylistSong> parseBangSongs(String json) throws JSONException {
        List<PlaylistSong> tracks = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return tracks;
        }
        JSONObject object = new JSONObject(json);
        JSONArray songs = object.optJSONArray("musiclist");
        if (songs == null) {
            return tracks;
        }
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.optJSONObject(i);
            if (song == null) continue;
            String name = firstNonEmpty(song.optString("name"), song.optString("title"));
            if (TextUtils.isEmpty(name)) continue;
            String singer = firstNonEmpty(song.optString("artist"), song.optString("singer"));
            tracks.add(new PlaylistSong(name, singer));
        }
        return tracks;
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

    private static final class PlaylistSong {
        final String title;
        final String artist;
        final String coverUrl;
        final Bitmap coverBitmap;

        /**
         * The shorter constructors chain to the four-argument one and leave the cover URL and
         * bitmap null.
         */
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

    /**
     * Does nothing without a drawer layout. The touch slop is read before the drag area is
     * widened.
     */
    private void setupDrawerSwipeGesture() {
        if (drawerLayout == null) {
            return;
        }
        ViewConfiguration config = ViewConfiguration.get(this);
        drawerGestureTouchSlop = config.getScaledTouchSlop();
        expandDrawerSwipeArea();
    }

    /**
     * Widens the drawer's left edge drag area to the full screen width via reflection.
     */
    private void expandDrawerSwipeArea() {
        try {
            Field draggerField = DrawerLayout.class.getDeclaredField("mLeftDragger");
            draggerField.setAccessible(true);
            ViewDragHelper dragger = (ViewDragHelper) draggerField.get(drawerLayout);
            Field edgeField = ViewDragHelper.class.getDeclaredField("mEdgeSize");
            edgeField.setAccessible(true);
            edgeField.setInt(dragger, getResources().getDisplayMetrics().widthPixels);
            dragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        } catch (Exception e) {
            Log.w("MusicSearchActivity", "Failed to expand drawer swipe area", e);
        }
    }

    private void setupToolbar() {
        MaterialToolbar materialToolbar = binding.musicSearchToolbar;
        // The title is cleared either through the action bar or, if none was installed, directly
        // on the toolbar.
        setSupportActionBar(materialToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        } else {
            materialToolbar.setTitle("");
        }
        View backButton = findViewById(R.id.musicSearchBack);
        View.OnClickListener backClick = v -> {
            if (currentPage == PageView.SEARCH) {
                hideSearchInput(true);
            } else {
                finish();
            }
        };
        // Falls back to the toolbar navigation icon when the layout has no dedicated back view, so
        // the same back behavior applies in both layouts.
        if (backButton != null) {
            backButton.setOnClickListener(backClick);
        } else {
            materialToolbar.setNavigationOnClickListener(backClick);
        }
        View actionButton = findViewById(R.id.musicSearchAction);
        if (actionButton != null) {
            actionButton.setOnClickListener(v -> showSearchInput());
        }
        updateBackIcon();
    }

    private void setupTabs() {
        View searchBar = findViewById(R.id.musicSearchBar);
        // The standalone path returns early, so randomCards stays empty and the chart refresh
        // listener is never attached in this mode.
        if (searchStandalone) {
            showSearchPage();
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (searchBar != null) {
            searchBar.setVisibility(View.GONE);
        }
        binding.musicChartRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.musicChartRefresh.setOnRefreshListener(this::refreshCharts);
        initRandomAudioCards();
        showInitialPlaylistView();
    }

    private void showInitialPlaylistView() {
        if (!restoreLastPlaylistView()) {
            showPlaylistPage();
        }
    }

    /**
     * Returns true only when a saved view was reopened, so showInitialPlaylistView can fall back
     * to the default playlist page. The kind key selects which other keys are read, and keys left
     * over from other kinds are ignored. A missing id for the chosen kind returns false instead of
     * opening an empty view.
     */
    private boolean restoreLastPlaylistView() {
        if (statePrefs == null) {
            return false;
        }
        String type = statePrefs.getString("last_playlist_view_kind", null);
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        switch (type) {
            case "ai_playlist": {
                String playlistId = statePrefs.getString("last_ai_playlist_id", null);
                if (TextUtils.isEmpty(playlistId)) {
                    return false;
                }
                visiblePlaylist = null;
                // Only the id is persisted for this kind, so the placeholder uses the id as its
                // name, with no tracks and a zero timestamp.
                visibleAiPlaylist = new AiPlaylist(playlistId, playlistId,
                        Collections.emptyList(), 0L);
                visibleBangPlaylist = null;
                showPlaylistPage();
                return true;
            }
            case "bang_entry": {
                String sourceId = statePrefs.getString("last_bang_source_id", null);
                if (TextUtils.isEmpty(sourceId)) {
                    return false;
                }
                String name = statePrefs.getString("last_bang_name", null);
                String coverUrl = statePrefs.getString("last_bang_cover_url", null);
                // Bang entries and user playlists reopen through their own open methods instead of
                // setting the visible fields here. The saved name falls back to the id, and the
                // category is not stored, so it is null.
                openBangEntry(new KuwoBangEntry(sourceId,
                        firstNonEmpty(name, sourceId), null, coverUrl));
                return true;
            }
            case "imported_playlist": {
                String providerId = statePrefs.getString("last_imported_provider", null);
                String playlistId = statePrefs.getString("last_imported_playlist_id", null);
                if (TextUtils.isEmpty(playlistId)) {
                    return false;
                }
                // A missing or unrecognized saved provider id falls back to NETEASE, not to the
                // first enum constant.
                PlaylistProvider provider = PlaylistProvider.NETEASE;
                if (!TextUtils.isEmpty(providerId)) {
                    for (PlaylistProvider candidate : PlaylistProvider.values()) {
                        if (TextUtils.equals(candidate.id, providerId)) {
                            provider = candidate;
                            break;
                        }
                    }
                }
                visiblePlaylist = new ImportedPlaylist(provider, playlistId, playlistId,
                        Collections.emptyList(), 0L);
                visibleAiPlaylist = null;
                visibleBangPlaylist = null;
                showPlaylistPage();
                return true;
            }
            case "kuwo_playlist": {
                String playlistId = statePrefs.getString("last_kuwo_playlist_id", null);
                if (TextUtils.isEmpty(playlistId)) {
                    return false;
                }
                String playlistName = statePrefs.getString("last_kuwo_playlist_name", null);
                String playlistCoverUrl = statePrefs.getString("last_kuwo_playlist_cover_url", null);
                openKuwoUserPlaylist(new KuwoUserPlaylistSummary(playlistId,
                        firstNonEmpty(playlistName, playlistId), playlistCoverUrl));
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Each persist method overwrites the shared kind key, so only the most recently opened view is
     * restored. Entries with an empty id are never saved, which matches restore rejecting empty
     * ids. apply writes asynchronously.
     */
    private void persistLastAiPlaylistView(AiPlaylist playlist) {
        if (statePrefs == null || TextUtils.isEmpty(playlist.id)) {
            return;
        }
        statePrefs.edit()
                .putString("last_playlist_view_kind", "ai_playlist")
                .putString("last_ai_playlist_id", playlist.id)
                .apply();
    }

    private void persistLastBangEntryView(KuwoBangEntry entry) {
        if (statePrefs == null || TextUtils.isEmpty(entry.sourceId)) {
            return;
        }
        statePrefs.edit()
                .putString("last_playlist_view_kind", "bang_entry")
                .putString("last_bang_source_id", entry.sourceId)
                .putString("last_bang_name", entry.name)
                .putString("last_bang_cover_url", entry.coverUrl)
                .apply();
    }

    private void persistLastImportedPlaylistView(ImportedPlaylist playlist) {
        if (statePrefs == null || TextUtils.isEmpty(playlist.playlistId)) {
            return;
        }
        // A null provider is saved as null, which restore then maps to its default provider.
        String providerId = playlist.provider != null ? playlist.provider.id : null;
        statePrefs.edit()
                .putString("last_playlist_view_kind", "imported_playlist")
                .putString("last_imported_provider", providerId)
                .putString("last_imported_playlist_id", playlist.playlistId)
                .apply();
    }

    private void persistLastKuwoPlaylistView(KuwoUserPlaylistSummary row) {
        if (statePrefs == null || TextUtils.isEmpty(row.id)) {
            return;
        }
        statePrefs.edit()
                .putString("last_playlist_view_kind", "kuwo_playlist")
                .putString("last_kuwo_playlist_id", row.id)
                .putString("last_kuwo_playlist_name", row.name)
                .putString("last_kuwo_playlist_cover_url", row.coverUrl)
                .apply();
    }

    private void initRandomAudioCards() {
        // The guard makes repeat calls no-ops, so cards are not added twice. The order of the adds
        // fixes the card order in randomCards.
        if (!randomCards.isEmpty()) {
            return;
        }
        randomCards.add(new RandomAudioCard(binding.hotSongCard, binding.hotSongCover,
                binding.hotSongTitle, binding.hotSongSinger, binding.hotSongRefresh,
                binding.hotSongLoading, RandomAudioType.NETEASE_HOT));
        randomCards.add(new RandomAudioCard(binding.natureCard, binding.natureCover,
                binding.natureSongTitle, binding.natureSongSubtitle, binding.natureRefresh,
                binding.natureLoading, RandomAudioType.XIMALAYA_NATURE));
        randomCards.add(new RandomAudioCard(binding.pianoCard, binding.pianoCover,
                binding.pianoSongTitle, binding.pianoSongSubtitle, binding.pianoRefresh,
                binding.pianoLoading, RandomAudioType.XIMALAYA_PIANO));
        randomCards.add(new RandomAudioCard(binding.storyCard, binding.storyCover,
                binding.storySongTitle, binding.storySongSubtitle, binding.storyRefresh,
                binding.storyLoading, RandomAudioType.XIMALAYA_STORY));
        randomCards.add(new RandomAudioCard(binding.brainCard, binding.brainCover,
                binding.brainSongTitle, binding.brainSongSubtitle, binding.brainRefresh,
                binding.brainLoading, RandomAudioType.XIMALAYA_BRAINWAVE));
        randomCards.add(new RandomAudioCard(binding.duckCard, binding.duckCover,
                binding.duckSongTitle, binding.duckSongSubtitle, binding.duckRefresh,
                binding.duckLoading, RandomAudioType.SING_DUCK));
        randomCards.add(new RandomAudioCard(binding.jokeCard, binding.jokeCover,
                binding.jokeSongTitle, binding.jokeSongSubtitle, binding.jokeRefresh,
                binding.jokeLoading, RandomAudioType.XIMALAYA_JOKE));
        randomCards.add(new RandomAudioCard(binding.rainCard, binding.rainCover,
                binding.rainSongTitle, binding.rainSongSubtitle, binding.rainRefresh,
                binding.rainLoading, RandomAudioType.XIMALAYA_RAIN));
    }

    /**
     * Copies the adapter's current items into the shared queue. An empty list or an out-of-range
     * start index returns false and leaves all playback state untouched. On success the random
     * type and both history stacks are cleared, and the queue, index and mode are persisted.
     */
    private boolean prepareSearchQueue(int startIndex) {
        List<MusicTrack> tracks = trackAdapter != null
                ? trackAdapter.getItemsSnapshot()
                : Collections.emptyList();
        if (tracks.isEmpty() || startIndex < 0 || startIndex >= tracks.size()) {
            return false;
        }
        playbackContext = PlaybackContextType.SEARCH_RESULTS;
        playbackQueue.clear();
        playbackQueue.addAll(tracks);
        playbackQueueIndex = startIndex;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        playbackStateStore.saveSearchQueue(playbackQueue, playbackQueueIndex, playbackMode);
        return true;
    }

    private void playTrackAtQueueIndex(int index) {
        playTrackAtQueueIndexInternal(index, this);
    }

    /**
     * Static so playback can advance with no activity. The index and the store are updated before
     * the null-track check, so a null entry still moves the index while returning false. With an
     * activity, the track goes through startPlayback. Without one, an unplayable track asks for a
     * skip and still returns true.
     */
    private static boolean playTrackAtQueueIndexInternal(int index, MusicSearchActivity activity) {
        if (index < 0 || index >= playbackQueue.size()) {
            return false;
        }
        playbackQueueIndex = index;
        if (playbackContext == PlaybackContextType.SEARCH_RESULTS) {
            // Only search-result queues are kept in the state store; any other context clears it
            // so a stale search queue is not resumed.
            playbackStateStore.updateIndex(index);
        } else {
            playbackStateStore.clear();
        }
        MusicTrack track = playbackQueue.get(index);
        if (track == null) {
            return false;
        }
        if (activity != null) {
            activity.startPlayback(track);
        } else {
            if (!isTrackPlayable(track)) {
                requestSkipUnplayableTrack(null);
                return true;
            }
            startPlaybackInternal(track, null);
        }
        return true;
    }

    /**
     * A random feed starts as a one-track queue at index 0. The store is cleared and both history
     * stacks are emptied, so the previous session's back and forward tracks cannot mix in.
     */
    private void startRandomSession(RandomAudioType type, MusicTrack track) {
        playbackContext = PlaybackContextType.RANDOM_FEED;
        playbackStateStore.clear();
        playbackRandomType = type;
        playbackQueue.clear();
        playbackQueue.add(track);
        playbackQueueIndex = 0;
        randomBackStack.clear();
        randomForwardStack.clear();
    }

    /**
     * Pushes a track onto the random back stack, keeping at most 6 entries.
     */
    private static void pushRandomHistory(MusicTrack track) {
        if (track == null) {
            return;
        }
        randomBackStack.push(track);
        while (randomBackStack.size() > 6) {
            randomBackStack.removeLast();
        }
    }

    /**
     * Pages this screen can show; SEARCH is the one value the back button treats differently.
     */
    private enum PageView {
        PLAYLIST,
        DOWNLOAD,
        CHART,
        SEARCH
    }

    /**
     * NONE is the initial value before any queue is built. Only SEARCH_RESULTS persists its
     * position through playbackStateStore.
     */
    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }
}
