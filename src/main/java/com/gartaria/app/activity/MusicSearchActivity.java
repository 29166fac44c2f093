/*
 * Holds the playback core of the music search screen, including the ExoPlayer, queue, mode,
 * caches, executors and HTTP client. These live in static fields so every screen instance shares
 * one copy. Player callbacks and the public static request methods first look up the current
 * foreground instance through a weak reference and forward to its instance methods. With no
 * instance alive they act on the static state directly and refresh the playback notification
 * through MusicPlaybackService. Nested value classes hold sources, per-source status, cached
 * results and the playlist kinds the screen can show.
 */
package com.gartaria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.gartaria.app.ai.AiPlaylistService;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicPlaybackService;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * MusicSearchActivity 负责音乐发现、播放和下载系统相关逻辑。
 */
public class MusicSearchActivity extends AppCompatActivity {

    private static final String TAG = "MusicSearchActivity";
    private static final String PLAYLIST_PREF_FILE = "music_playlist_storage";
    private static final String STATE_PREF_FILE = "music_search_state";
    private static final String PREF_PLAYLISTS = "imported_playlists";
    private static final String PREF_DRAWER_EXTRA_VISIBLE = "drawer_extra_visible";
    private static final String PREF_LAST_KUWO_PLAYLIST_ID = "last_kuwo_playlist_id";
    private static final String PREF_LAST_KUWO_PLAYLIST_NAME = "last_kuwo_playlist_name";
    private static final String PREF_LAST_KUWO_PLAYLIST_COVER_URL =
            "last_kuwo_playlist_cover_url";
    private static final String PREF_LAST_IMPORTED_PLAYLIST_ID = "last_imported_playlist_id";
    private static final String PREF_LAST_IMPORTED_PROVIDER = "last_imported_provider";
    private static final String PREF_LAST_AI_PLAYLIST_ID = "last_ai_playlist_id";
    private static final String PREF_LAST_BANG_SOURCE_ID = "last_bang_source_id";
    private static final String PREF_LAST_BANG_NAME = "last_bang_name";
    private static final String PREF_LAST_BANG_COVER_URL = "last_bang_cover_url";
    private static final String PREF_LAST_PLAYLIST_VIEW_KIND = "last_playlist_view_kind";
    private static final String LAST_VIEW_IMPORTED = "imported_playlist";
    private static final String LAST_VIEW_AI = "ai_playlist";
    private static final String LAST_VIEW_BANG = "bang_entry";
    private static final String LAST_VIEW_KUWO_PLAYLIST = "kuwo_playlist";
    private static final String DEFAULT_IMPORTED_FOLDER_NAME = "imported_folder";
    private static final String DEFAULT_IMPORTED_PACKAGE_NAME = "imported_music";
    private static final int MAX_IMPORTED_PLAYLIST_TRACKS = 500;
    private static final int TAG_PLAYLIST_PAGE_SIZE = 30;
    private static final String HOT_SONG_SOURCE_ID = "hot_random";
    private static final String QQ_PLAYLIST_ENDPOINT =
            "https://api.dragonlongzhu.cn/api/dg_qqlist_sou.php";
    private static final String KUGOU_PLAYLIST_ENDPOINT =
            "https://www.hhlqilongzhu.cn/api/QQmusic_ck/kugou_ids.php";
    private static final String EXTRA_INITIAL_QUERY = "extra_initial_query";
    private static final String EXTRA_SEARCH_STANDALONE = "extra_search_standalone";
    private static final String GENERIC_BROWSER_UA =
            "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/118.0 Mobile Safari/537.36";
    /**
     * Three minutes converted to milliseconds, 180000 ms, for judging whether a CachedResult
     * timestamp is still fresh.
     */
    private static final long CACHE_TTL_MS = TimeUnit.MINUTES.toMillis(3);
    private static final int CACHE_MAX_ENTRIES = 24;
    private static final int DEFAULT_MAX_RESULTS = 10;
    private static final int DETAIL_FETCH_PARALLELISM = 4;
    private static final int RANDOM_HISTORY_LIMIT = 6;
    private static final int PLAYLIST_COVER_PREFETCH_AHEAD = 12;
    private static final int PLAYLIST_COVER_PREFETCH_MIN = 30;
    private static final int AI_SEED_MAX = 20;
    private static final int AI_PROMPT_MAX_CHARS = 2400;
    private static final int REQ_POST_NOTIFICATIONS = 8449;
    /**
     * Each count limit is paired with the window constant below it: 2500 ms for unplayable skips,
     * 15000 ms for error retries, 60000 ms for error auto-skips.
     */
    private static final int UNPLAYABLE_SKIP_MAX = 25;
    private static final long UNPLAYABLE_SKIP_WINDOW_MS = 2500L;
    private static final int PLAYER_ERROR_RETRY_MAX = 2;
    private static final long PLAYER_ERROR_RETRY_WINDOW_MS = 15000L;
    private static final int PLAYER_ERROR_AUTOSKIP_MAX = 6;
    private static final long PLAYER_ERROR_AUTOSKIP_WINDOW_MS = 60000L;
    /**
     * Minimum gap of 300 ms between handled player error events; it is kept alongside
     * lastPlayerErrorHandledAtMs.
     */
    private static final long PLAYER_ERROR_EVENT_THROTTLE_MS = 300L;

    // 全局播放状态：播放器与队列为静态，Activity 销毁后后台仍可继续播放。
    private static AiPlaylist activeAiPlaylist;
    private static BangPlaylist activeBangPlaylist;
    private static File activeDownloadDirectory;
    /**
     * Held weakly so this static field never keeps a destroyed screen in memory; readers must
     * expect get() to return null.
     */
    private static WeakReference<MusicSearchActivity> activeInstance;
    private static File activeLocalPlaybackFile;
    private static ImportedPlaylist activePlaylist;
    private static String lastPlayerErrorTrackKey;
    private static MusicTrack nowPlaying;
    private static RandomAudioType playbackRandomType;
    private static ExoPlayer player;
    /**
     * sources keeps registration order in a list, while sourceLookup maps ids to the same entries
     * and keeps insertion order because it is a LinkedHashMap.
     */
    private static final List<MusicApiSource> sources = new ArrayList<>();
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * Constructed without access ordering, so iteration follows insertion order, oldest first.
     */
    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();
    /**
     * Up to four random-audio tasks may run at once; every other static executor is
     * single-threaded, so its tasks run one at a time in submission order.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService aiPlaylistExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService bangExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService tagExecutor = Executors.newSingleThreadExecutor();
    /**
     * One shared client for all requests, with a 12 s connect timeout and a 15 s read timeout.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(12L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .build();
    /**
     * A copy-on-write list, so code can iterate over a snapshot of in-flight calls while other
     * threads add or remove entries.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();
    /**
     * Starts false so the static listener can be attached to the player just once per process.
     */
    private static boolean playerListenerAttached = false;
    // 播放器状态监听：有前台实例时交给实例处理，否则只刷新通知或在后台切歌。
    private static final Player.Listener playerStatusListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (MusicSearchActivity.hasActivePlayback()) {
                MusicSearchActivity activity = MusicSearchActivity.getActiveInstanceSafe();
                if (activity != null) {
                    activity.updatePlayerStatus(isPlaying);
                    return;
                }
                Context context = MusicSearchActivity.getAppContext();
                if (context != null) {
                    MusicPlaybackService.updateNotification(context);
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Only the ended state is handled; buffering, ready and idle transitions fall through
            // untouched.
            if (playbackState == Player.STATE_ENDED) {
                MusicSearchActivity activity = MusicSearchActivity.getActiveInstanceSafe();
                if (activity != null) {
                    activity.handleTrackEnded();
                    return;
                }
                MusicSearchActivity.handleTrackEndedInBackground();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            MusicSearchActivity activity = MusicSearchActivity.getActiveInstanceSafe();
            if (activity != null) {
                activity.updatePlayerStatus(false);
            } else {
                Context context = MusicSearchActivity.getAppContext();
                if (context != null) {
                    MusicPlaybackService.updateNotification(context);
                }
            }
            MusicSearchActivity.handlePlayerError(activity, error);
        }
    };
    /**
     * playbackContext records which list the queue came from; it starts as NONE and is set to
     * SEARCH_RESULTS by restoreSearchQueue.
     */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    /**
     * -1 means no queue position; restoreSearchQueue always leaves it inside the queue bounds.
     */
    private static int playbackQueueIndex = -1;
    /**
     * Two deques that start empty, named as back and forward history for random playback.
     */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    /**
     * Bound to the main looper so runnables posted from background threads execute on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These timestamps and counters start at zero and are static, so their values survive across
     * screen instances.
     */
    private static long lastUnplayableSkipAtMs = 0L;
    private static int unplayableSkipCount = 0;
    private static long lastPlayerErrorHandledAtMs = 0L;
    private static long lastPlayerErrorAtMs = 0L;
    private static int playerErrorRetryCount = 0;
    private static long lastPlayerErrorSkipAtMs = 0L;
    private static int playerErrorSkipCount = 0;
    /**
     * playlistTrackIndex and downloadFileIndex start at -1, meaning no position yet.
     */
    private static int playlistTrackIndex = -1;
    /**
     * Keyed by integer track position; a plain HashMap, so it has no thread-safety of its own.
     */
    private static final Map<Integer, MusicTrack> playlistResolvedCache = new HashMap<>();
    private static final List<File> downloadFiles = new ArrayList<>();
    private static int downloadFileIndex = -1;

    private ActivityMusicSearchBinding binding;
    private LayoutMusicPlayerBarBinding playerBinding;
    private MusicSourceAdapter sourceAdapter;
    private AiPlaylistAdapter aiPlaylistAdapter;
    private AiPlaylistService aiPlaylistService;
    private AiPlaylist visibleAiPlaylist;
    private BangPlaylist visibleBangPlaylist;
    private ImportedPlaylist visiblePlaylist;

    /**
     * Per-instance status keyed by string, unlike the static searchCache, so it starts empty in
     * every new screen.
     */
    private final Map<String, SourceStatus> sourceStatuses = new HashMap<>();
    private int selectedIndex = 0;

    /**
     * These two executors belong to one screen instance, unlike the static executors shared across
     * instances.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ExecutorService playlistCoverExecutor = Executors.newSingleThreadExecutor();

    private MusicTrackAdapter trackAdapter;

    private final List<AiPlaylist> aiPlaylists = new ArrayList<>();

    private boolean chartInitialized = false;

    private final List<RandomAudioCard> randomCards = new ArrayList<>();

    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    private final List<BangDrawerItem> bangDrawerItems = new ArrayList<>();
    private BangDrawerAdapter bangDrawerAdapter;
    /**
     * Atomic flags let compareAndSet on any thread claim a loading slot without a lock.
     */
    private final AtomicBoolean bangDrawerLoading = new AtomicBoolean(false);
    private boolean bangDrawerLoaded = false;
    private final AtomicInteger bangSongsRequestSerial = new AtomicInteger(0);

    private DrawerLayout drawerLayout;
    private LinearLayout drawerNavigation;
    private DrawerFolderAdapter drawerFolderAdapter;
    private DrawerPlaylistAdapter drawerPlaylistAdapter;

    private final List<TagDrawerItem> tagDrawerItems = new ArrayList<>();
    private TagDrawerAdapter tagDrawerAdapter;
    private final AtomicBoolean tagDrawerLoading = new AtomicBoolean(false);
    private boolean tagDrawerLoaded = false;
    private final AtomicInteger tagSongsRequestSerial = new AtomicInteger(0);
    private final AtomicInteger bangCoverPrefetchSerial = new AtomicInteger(0);
    private BangPlaylist bangCoverPrefetchPlaylist;
    private final Set<Integer> bangCoverPrefetchRequested = new HashSet<>();

    private DrawerTagMode drawerTagMode = DrawerTagMode.TAGS;
    private final List<KuwoUserPlaylistSummary> drawerTagPlaylists = new ArrayList<>();
    private TagPlaylistDrawerAdapter tagPlaylistDrawerAdapter;
    private int drawerTagPlaylistsPage = 0;
    /**
     * -1 until a total is known, with page starting at 0 and hasMore false.
     */
    private int drawerTagPlaylistsTotal = -1;
    private boolean drawerTagPlaylistsHasMore = false;
    private final AtomicBoolean drawerTagPlaylistsLoading = new AtomicBoolean(false);
    private final AtomicInteger drawerTagPlaylistsSessionSerial = new AtomicInteger(0);
    private KuwoPlaylistTag drawerActiveTag;
    private boolean drawerExtraSectionsVisible = false;

    private boolean downloadTabInitialized = false;

    private PlaylistAdapter playlistAdapter;
    private PlaylistTrackAdapter playlistTrackAdapter;

    private SharedPreferences playlistPrefs;
    private SharedPreferences statePrefs;
    private MusicDownloadManagerController embeddedDownloadController;
    /**
     * Touch coordinates, slop and the down event for the drawer gesture are kept between touch
     * callbacks.
     */
    private float drawerGestureDownX;
    private float drawerGestureDownY;
    private int drawerGestureTouchSlop;
    private boolean drawerGestureActive;
    private MotionEvent drawerGestureDownEvent;

    private ActivityResultLauncher<String[]> importPackageLauncher;
    private ActivityResultLauncher<String[]> importFolderLauncher;
    private ActivityResultLauncher<String> exportDocumentLauncher;
    /**
     * Export parameters kept between launching exportDocumentLauncher and receiving its result.
     */
    private File pendingExportFile;
    private boolean pendingExportAsMp3;
    private boolean pendingExportIsDirectory;
    private String initialQuery;
    private boolean searchStandalone = false;
    private boolean searchInProgress = false;
    private PageView currentPage = null;                   // 当前处于哪个主页面
    private PageView previousPageForSearch = null;         // 进入搜索页前的页面

    private enum PageView {
        PLAYLIST,
        DOWNLOAD,
        CHART,
        SEARCH
    }

    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    /**
     * Public because the public static methods getPlaybackMode and cyclePlaybackMode return it.
     */
    public enum PlaybackMode {
        SEQUENTIAL,
        SHUFFLE,
        LOOP
    }

    /**
     * Immutable description of one search endpoint: its id, display texts, URL, query parameter
     * name and ResponseMode.
     */
    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id, String name, String description, String endpoint,
                       String queryParam, ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }
    }

    /**
     * Immutable per-source search state; exactly one of loading, success or an error message
     * describes the outcome.
     */
    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        final String message;

        SourceStatus(boolean loading, boolean success, int resultCount, long latencyMs,
                     String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        /**
         * A loading status reports success false, zero results, zero latency and no message.
         */
        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0L, null);
        }

        static SourceStatus success(int count, long latency) {
            return new SourceStatus(false, true, count, latency, null);
        }

        /**
         * A null or empty message is replaced with the default failure text, so an error status
         * always carries a message.
         */
        static SourceStatus error(String message) {
            return new SourceStatus(false, false, 0, 0L,
                    TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }

    /**
     * Bundles a search result list with its creation time and the status to show again when the
     * cache is reused.
     */
    private static final class CachedResult {
        final List<MusicTrack> tracks;
        final long timestampMs;
        final SourceStatus status;

        CachedResult(List<MusicTrack> tracks, long timestampMs, SourceStatus status) {
            this.tracks = tracks;
            this.timestampMs = timestampMs;
            this.status = status;
        }
    }

    private enum DrawerTagMode {
        TAGS,
        PLAYLISTS
    }

    /**
     * A drawer row is either a header with a title and a null entry, or an entry row whose title
     * comes from the entry.
     */
    private static final class BangDrawerItem {
        final boolean header;
        final String title;
        final KuwoBangEntry entry;

        private BangDrawerItem(boolean header, String title, KuwoBangEntry entry) {
            this.header = header;
            this.title = title;
            this.entry = entry;
        }

        static BangDrawerItem header(String title) {
            return new BangDrawerItem(true, title, null);
        }

        /**
         * Reads entry.name directly, so a null entry throws NullPointerException; use header() for
         * rows without an entry.
         */
        static BangDrawerItem entry(KuwoBangEntry entry) {
            return new BangDrawerItem(false, entry.name, entry);
        }
    }

    private static final class TagDrawerItem {
        final boolean header;
        final String title;
        final KuwoPlaylistTag entry;

        private TagDrawerItem(boolean header, String title, KuwoPlaylistTag entry) {
            this.header = header;
            this.title = title;
            this.entry = entry;
        }

        static TagDrawerItem header(String title) {
            return new TagDrawerItem(true, title, null);
        }

        /**
         * Same rule as entry(): tag must not be null because its name becomes the title.
         */
        static TagDrawerItem entry(KuwoPlaylistTag tag) {
            return new TagDrawerItem(false, tag.name, tag);
        }
    }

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

    /**
     * The tracks reference is stored as passed, so later changes to that list show through this
     * playlist.
     */
    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name,
                         List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // An empty or null name falls back to the id; for example, name "" with id "123" gives
            // the name "123".
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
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

    // 无前台实例时曲目播放结束：尝试切到下一首，失败则停止全局播放。
    private static void handleTrackEndedInBackground() {
        // Passes whatever instance is currently reachable, usually null on this path; if no next
        // track can start, global playback stops.
        if (!playNextInternalStatic(false, getActiveInstanceSafe())) {
            stopPlaybackGlobal();
        }
    }

    private static void restartCurrentTrackGlobal() {
        // Always performed on the main thread; the static player is read into a local first, so
        // the null check and the seek/play calls use the same object.
        runOnMainThread(() -> {
            ExoPlayer currentPlayer = player;
            if (currentPlayer != null) {
                currentPlayer.seekTo(0L);
                currentPlayer.play();
            }
        });
    }

    // 从持久化状态恢复搜索结果播放队列。
    private static boolean restoreSearchQueue() {
        // A null state or an empty saved queue leaves every static field untouched and returns
        // false.
        PlaybackStateStore.RestoredState state = playbackStateStore.restore();
        if (state != null && !state.queue.isEmpty()) {
            playbackQueue.clear();
            playbackQueue.addAll(state.queue);
            playbackContext = PlaybackContextType.SEARCH_RESULTS;
            playbackMode = state.mode;
            // Clamps the saved index into range; with 5 tracks, 7 becomes 4 and -3 becomes 0.
            playbackQueueIndex = Math.max(0, Math.min(state.index, playbackQueue.size() - 1));
            // True here, because the queue was just filled from a non-empty list.
            return !playbackQueue.isEmpty();
        }
        return false;
    }

    // 删除当前本地临时播放文件；若与传入文件相同则保留。
    private static synchronized void cleanupActiveLocalPlaybackFileInternal(File keepFile) {
        // Synchronized on the class, so concurrent callers never clear or delete the same file at
        // once.
        if (activeLocalPlaybackFile == null) {
            return;
        }
        if (keepFile != null && activeLocalPlaybackFile.equals(keepFile)) {
            return;
        }
        // The delete result is ignored; the field is cleared either way, so the same file is never
        // tried again.
        if (activeLocalPlaybackFile.exists()) {
            activeLocalPlaybackFile.delete();
        }
        activeLocalPlaybackFile = null;
    }

    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; from any other thread it
        // is queued and the caller returns before it runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    public static void launchStandaloneSearch(Context context, String query) {
        Intent intent = new Intent(context, MusicSearchActivity.class);
        intent.putExtra(EXTRA_SEARCH_STANDALONE, true);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra(EXTRA_INITIAL_QUERY, query);
        }
        // A non-activity context such as a service or the application has no task to start into,
        // so Android requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Copies the static reference into a local before testing it; returns null if no instance was
     * registered or the referent has been collected.
     */
    private static MusicSearchActivity getActiveInstanceSafe() {
        WeakReference<MusicSearchActivity> instanceRef = activeInstance;
        if (instanceRef != null) {
            return instanceRef.get();
        }
        return null;
    }

    public static PlaybackMode getPlaybackMode() {
        if (getActiveInstanceSafe() != null) {
            return playbackMode;
        }
        return playbackMode;
    }

    /**
     * Returns the mode now in effect; with a foreground instance the cycling is delegated to it,
     * and the static field is read afterwards.
     */
    public static PlaybackMode cyclePlaybackMode() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity == null) {
            playbackMode = nextPlaybackModeValue(playbackMode);
            playbackStateStore.updateMode(playbackMode);
            Context appContext = getAppContext();
            // The notification is refreshed only while playback is active; the new mode is saved
            // in the state store either way.
            if (appContext != null && hasActivePlayback()) {
                MusicPlaybackService.updateNotification(appContext);
            }
            return playbackMode;
        }
        activity.cyclePlaybackModeInternal();
        return playbackMode;
    }

    /**
     * userTriggered is passed through to the instance or static advance unchanged.
     */
    public static void requestPlayNext(boolean userTriggered) {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null) {
            activity.playNextInternal(userTriggered);
            return;
        }
        // The notification is refreshed only when a user-requested skip fails in the background;
        // an automatic advance that fails changes nothing here.
        if (!playNextInternalStatic(userTriggered, null) && userTriggered) {
            Context appContext = getAppContext();
            if (appContext != null) {
                MusicPlaybackService.updateNotification(appContext);
            }
        }
    }

    public static void requestPlayPrevious() {
        MusicSearchActivity activity = getActiveInstanceSafe();
        if (activity != null) {
            activity.playPreviousInternal();
            return;
        }
        // With no instance, the static fallback is called with a null activity.
        playPreviousInternalStatic(null);
    }

    // 本地文件存在或有流地址即视为可播放。
    private static boolean isTrackPlayable(MusicTrack track) {
        // A local file wins only if it still exists on disk; otherwise a non-empty streamUrl is
        // needed. A deleted file plus an empty URL gives false.
        if (track.localFile != null && track.localFile.exists()) {
            return true;
        }
        return !TextUtils.isEmpty(track.streamUrl);
    }
}
