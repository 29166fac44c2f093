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

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.lorradex.tool.utils.DensityUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gartaria.app.R;
import com.gartaria.app.YApplication;
import com.gartaria.app.ai.AiPlaylistService;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.ItemMusicSourceBinding;
import com.gartaria.app.databinding.ItemMusicTrackBinding;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicDownloadManagerController;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.music.MusicPackageInfo;
import com.gartaria.app.music.MusicPlaybackAccessManager;
import com.gartaria.app.music.MusicPlaybackService;
import com.gartaria.app.music.MusicPlayerBubbleManager;
import com.gartaria.app.util.HotkpImageLoader;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.kongzue.dialogx.dialogs.PopTip;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
     * tryShowCachedResult measures entry age against this with SystemClock.elapsedRealtime and
     * drops older entries when they are read (3 minutes is 180000 ms).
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
    /**
     * Holds one of three playlist sources; when sizing the playlist, the skip logic checks
     * activePlaylist first, then this one, then activeBangPlaylist.
     */
    @Nullable
    private static AiPlaylist activeAiPlaylist;
    /** 当前 Bang 歌单快照：playlistTrackIndex 的上下文。 */
    private static BangPlaylist activeBangPlaylist = null;
    @Nullable
    private static File activeDownloadDirectory;
    /**
     * Set to the newest instance in onCreate; being weak, this static reference does not by itself
     * keep a finished activity in memory.
     */
    private static WeakReference<MusicSearchActivity> activeInstance = null;
    /**
     * The local file that the player is currently reading; startPlaybackWithoutGate sets it only
     * after play() has been called.
     */
    private static File activeLocalPlaybackFile;
    /** 当前已导入歌单快照：playlistTrackIndex 的上下文。 */
    private static ImportedPlaylist activePlaylist = null;
    /**
     * Holds the buildTrackKey value of the track whose errors are being counted; a different key
     * resets playerErrorRetryCount.
     */
    private static String lastPlayerErrorTrackKey = null;
    /**
     * applyCoverBitmap compares this by reference, so any replacement of the playing track makes a
     * cover still in flight for the old track be ignored.
     */
    @Nullable
    private static MusicTrack nowPlaying;
    @Nullable
    private static RandomAudioType playbackRandomType = null;
    /**
     * Static, so it outlives any one activity; it stays null until ensurePlayer creates it, and
     * getActivePlayer exposes it to other screens.
     */
    @Nullable
    private static ExoPlayer player;
    /**
     * Static, so every instance of the activity shares the same registry. The order of this list
     * is the fallback search order, and sourceLookup indexes the same objects by id so one of them
     * can be moved to the front.
     */
    private static final List<MusicApiSource> sources = new ArrayList<>();
    /**
     * Maps a source id to its API description in insertion order. Downloads look up a track's
     * sourceId here to get a readable source name, and use the raw id when there is no entry.
     */
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();
    /**
     * Insertion order makes saveCache evict the earliest inserted keys first; putting an existing
     * key again replaces its value but keeps its old position in that order.
     */
    private static final LinkedHashMap<String, CachedResult> searchCache = new LinkedHashMap<>();
    /**
     * Shared fixed pool of four threads that runs random-audio fetches for both the headless path
     * and the UI path. Because it is static, it keeps running across activity instances.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);
    /**
     * One static single-thread executor serves every import and export, so these jobs run strictly
     * one after another, even across activity instances, and never write the download folders at
     * the same time.
     */
    private static final ExecutorService musicDownloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * With one worker thread, imports run one at a time in the order they were submitted.
     */
    private static final ExecutorService playlistExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService aiPlaylistExecutor = Executors.newSingleThreadExecutor();
    /**
     * These are static, so both queues are shared by every instance of the activity and outlive
     * any one of them. Each queue runs one task at a time, so an older fetch on a queue finishes
     * before a newer one starts, while chart and playlist fetches can overlap each other.
     */
    private static final ExecutorService bangExecutor = Executors.newSingleThreadExecutor();
    /**
     * Static, so one worker thread serves every instance: tag and playlist fetches run one after
     * another in submit order, and a fetch can outlive the activity that started it, which is why
     * each callback checks isFinishing and isDestroyed.
     */
    private static final ExecutorService tagExecutor = Executors.newSingleThreadExecutor();
    /**
     * One client serves every request in this class. A connection must open within 12 seconds and
     * each read must progress within 15; otherwise execute throws, and the worker's catch turns
     * that into the error state.
     */
    private static final OkHttpClient httpClient =
            new OkHttpClient.Builder()
                    .connectTimeout(12, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
    /**
     * Each call is added just before execute and removed in its finally block, so the list only
     * holds in-flight calls. The copy-on-write list lets other threads read it while workers add
     * and remove entries.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();
    /**
     * Static like the player it guards; it stops ensurePlayer from adding playerStatusListener to
     * the shared player more than once.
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
     * Selects which of the structures below drives playback; stopPlayback returns it to NONE.
     */
    @Nullable
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;
    /**
     * In playlist mode the queue holds only the one resolved track at index 0. An index of -1
     * means no queue position has been chosen.
     */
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
    /**
     * Filled only when stepping back through the random history and drained by stepping forward;
     * fetching a brand-new random track clears it.
     */
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    /**
     * Saved together with the queue in prepareSearchQueue, so the stored search queue records the
     * mode that was active when it was built.
     */
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private static final PlaybackStateStore playbackStateStore = new PlaybackStateStore();
    /**
     * The error and skip handlers post to this handler, so the counters below are read and written
     * on the main thread in the shown code.
     */
    private static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * With unplayableSkipCount, forms a burst window: a gap of over 2500 ms resets the count, and
     * more than 25 skips in one burst stop playback.
     */
    private static long lastUnplayableSkipAtMs = 0L;
    private static int unplayableSkipCount = 0;
    /**
     * Error callbacks that arrive within 300 ms of the last handled one are dropped.
     */
    private static long lastPlayerErrorHandledAtMs = 0L;
    /**
     * With playerErrorRetryCount, limits in-place retries to 2 per track, and the count resets
     * after 15 s without errors.
     */
    private static long lastPlayerErrorAtMs = 0L;
    private static int playerErrorRetryCount = 0;
    /**
     * With playerErrorSkipCount, allows at most 6 error-driven skips per 60 s window before
     * playback stops.
     */
    private static long lastPlayerErrorSkipAtMs = 0L;
    private static int playerErrorSkipCount = 0;
    /**
     * Shared by the imported and AI playlists; applyCoverBitmap checks activePlaylist before
     * activeAiPlaylist when it uses this index.
     */
    private static int playlistTrackIndex = -1;
    /**
     * Keyed by track index within the active playlist. It is cleared on every playlist start
     * because an index from one playlist names a different song in another.
     */
    private static final Map<Integer, MusicTrack> playlistResolvedCache = new HashMap<>();
    /**
     * In the DOWNLOADS context, one or zero files means a skip has nowhere to go, so playback
     * stops instead.
     */
    private static final List<File> downloadFiles = new ArrayList<>();
    /** 当前正在播放的下载文件索引。 */
    private static int downloadFileIndex = -1;

    /** 当前页面绑定对象。 */
    private ActivityMusicSearchBinding binding;
    /**
     * View binding for the player bar; bindPlayerBar reads it, so it must be inflated before any
     * track is bound.
     */
    private LayoutMusicPlayerBarBinding playerBinding;
    private MusicSourceAdapter sourceAdapter;
    private AiPlaylistAdapter aiPlaylistAdapter;
    private AiPlaylistService aiPlaylistService;
    /**
     * The playlist shown on screen, as opposed to the active one being played. The AI and Bang
     * start methods update these fields; startPlaylistPlayback leaves them as they are.
     */
    private AiPlaylist visibleAiPlaylist;
    /**
     * When set, a song downloaded from the visible list is resolved as a ranking-list song rather
     * than through a provider.
     */
    private BangPlaylist visibleBangPlaylist;
    /**
     * At most one of visiblePlaylist, visibleAiPlaylist and visibleBangPlaylist is set, because
     * every show method clears the other two. The cover updaters compare against them by reference
     * to decide whether the adapter is showing the playlist they changed.
     */
    private ImportedPlaylist visiblePlaylist;

    /**
     * Per-instance status keyed by string, unlike the static searchCache, so it starts empty in
     * every new screen.
     */
    private final Map<String, SourceStatus> sourceStatuses = new HashMap<>();
    /**
     * Index into sources of the chosen source; changing it re-runs the search for the current
     * keyword.
     */
    private int selectedIndex = 0;

    /**
     * These two executors belong to one screen instance, unlike the static executors shared across
     * instances.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * A single thread runs cover lookups one task at a time in submission order, so two prefetch
     * batches never search in parallel.
     */
    private final ExecutorService playlistCoverExecutor = Executors.newSingleThreadExecutor();

    private MusicTrackAdapter trackAdapter;

    /**
     * Newest first, because new AI playlists are inserted at index 0. It is locked on itself
     * whenever it is changed or saved, since the generation worker and the UI thread both touch
     * it.
     */
    private final List<AiPlaylist> aiPlaylists = new ArrayList<>();

    /**
     * Set on the first chart visit so later visits to the chart page do not refresh again.
     */
    private boolean chartInitialized = false;

    /** 随机音频卡片列表，每个卡片对应一个随机音源。 */
    private final List<RandomAudioCard> randomCards = new ArrayList<>();

    /**
     * Guarded by synchronizing on the list itself, because importPlaylist changes it on the
     * executor thread while UI code reads it on the main thread.
     */
    private final List<ImportedPlaylist> importedPlaylists = new ArrayList<>();

    /**
     * Cache of the last non-empty bang fetch. It is read and written only while synchronized on
     * the list itself.
     */
    private final List<BangDrawerItem> bangDrawerItems = new ArrayList<>();
    private BangDrawerAdapter bangDrawerAdapter;
    /**
     * True while a bang fetch is in flight. compareAndSet in loadBangDrawer lets only one fetch
     * start, and the UI callback always resets it.
     */
    private final AtomicBoolean bangDrawerLoading = new AtomicBoolean(false);
    /**
     * Set only after a successful non-empty fetch, so failures and empty results leave it false
     * and the next plain load fetches again.
     */
    private boolean bangDrawerLoaded = false;
    /**
     * Each open increments a serial and captures the new value as a token, and the UI callback
     * applies its result only if the serial still equals that token. Example: opening A (token 1)
     * and then B (token 2) before A returns makes A's callback see 2 != 1 and return, so A's songs
     * never overwrite B's page.
     */
    private final AtomicInteger bangSongsRequestSerial = new AtomicInteger(0);

    @Nullable
    private DrawerLayout drawerLayout;
    @Nullable
    private LinearLayout drawerNavigation;
    @Nullable
    private DrawerFolderAdapter drawerFolderAdapter;
    private DrawerPlaylistAdapter drawerPlaylistAdapter;

    /**
     * Cached copy of the last successful tag list; every read and write locks on the list itself.
     */
    private final List<TagDrawerItem> tagDrawerItems = new ArrayList<>();
    private TagDrawerAdapter tagDrawerAdapter;
    /**
     * True while a tag fetch is pending, so repeated calls don't start a second one; it is cleared
     * on the UI thread when the result is posted.
     */
    private final AtomicBoolean tagDrawerLoading = new AtomicBoolean(false);
    /**
     * Set to true only after a non-empty tag list has arrived; together with tagDrawerItems it
     * lets loadTagDrawer reuse the cached list instead of fetching again.
     */
    private boolean tagDrawerLoaded = false;
    private final AtomicInteger tagSongsRequestSerial = new AtomicInteger(0);
    /**
     * Incremented whenever prefetch is dropped or moves to another Bang playlist. A background
     * batch captures the value at submit time and stops once it differs. It is atomic because the
     * worker thread reads it.
     */
    private final AtomicInteger bangCoverPrefetchSerial = new AtomicInteger(0);
    /**
     * The playlist the requested set belongs to, compared by reference in
     * prepareBangCoverPrefetch.
     */
    private BangPlaylist bangCoverPrefetchPlaylist;
    /**
     * Row indexes of bangCoverPrefetchPlaylist already checked or queued, touched only by the
     * methods that build batches. It keeps a row from being queued twice as the window grows with
     * scrolling.
     */
    private final Set<Integer> bangCoverPrefetchRequested = new HashSet<>();

    /**
     * TAGS shows the tag list; PLAYLISTS shows drawerActiveTag's playlists in the same
     * RecyclerView.
     */
    private DrawerTagMode drawerTagMode = DrawerTagMode.TAGS;
    private final List<KuwoUserPlaylistSummary> drawerTagPlaylists = new ArrayList<>();
    private TagPlaylistDrawerAdapter tagPlaylistDrawerAdapter;
    /**
     * Last page loaded successfully, counted from 1; 0 means no page yet, and that also keeps
     * scroll-triggered loading off.
     */
    private int drawerTagPlaylistsPage = 0;
    /**
     * Total playlist count reported for the tag; -1 until the first page arrives, and any value of
     * 0 or less makes hasMore fall back to the page-size rule.
     */
    private int drawerTagPlaylistsTotal = -1;
    private boolean drawerTagPlaylistsHasMore = false;
    private final AtomicBoolean drawerTagPlaylistsLoading = new AtomicBoolean(false);
    /**
     * Incremented whenever the playlist list is reset or left; each page request captures the
     * value, and its result is discarded if the value no longer matches.
     */
    private final AtomicInteger drawerTagPlaylistsSessionSerial = new AtomicInteger(0);
    private KuwoPlaylistTag drawerActiveTag;
    /**
     * When true, the extra sections are shown and the bang and tag headers are hidden. It is
     * persisted under "drawer_extra_visible".
     */
    private boolean drawerExtraSectionsVisible = false;

    private boolean downloadTabInitialized = false;

    private PlaylistAdapter playlistAdapter;
    private PlaylistTrackAdapter playlistTrackAdapter;

    /**
     * May be null; every save and load method then returns early and does nothing.
     */
    private SharedPreferences playlistPrefs;
    private SharedPreferences statePrefs;
    /**
     * May be null. Every use checks for that, and paths fall back to the storage root when no
     * controller is present.
     */
    private MusicDownloadManagerController embeddedDownloadController;
    /**
     * Touch coordinates, slop and the down event for the drawer gesture are kept between touch
     * callbacks.
     */
    private float drawerGestureDownX;
    private float drawerGestureDownY;
    /**
     * Filled from the system touch slop in setupDrawerSwipeGesture; it stays 0 when no drawer
     * layout is present.
     */
    private int drawerGestureTouchSlop;
    /**
     * True once a swipe has been handed to the drawer. From then on every event of that gesture
     * goes only to the drawer until up or cancel.
     */
    private boolean drawerGestureActive;
    /**
     * A private copy of the last ACTION_DOWN, owned by this activity. It is recycled on up,
     * cancel, a new down, or the end of a handed-over gesture.
     */
    private MotionEvent drawerGestureDownEvent;

    private ActivityResultLauncher<String[]> importPackageLauncher;
    private ActivityResultLauncher<String[]> importFolderLauncher;
    private ActivityResultLauncher<String> exportDocumentLauncher;
    /**
     * Set by the two prompt methods just before the picker opens, then read and cleared by
     * handleExportDocumentResult. Only one export can be pending: a second prompt before the
     * result overwrites the first.
     */
    private File pendingExportFile;
    private boolean pendingExportAsMp3;
    private boolean pendingExportIsDirectory;
    @Nullable
    private String initialQuery;
    /**
     * Read from the "extra_search_standalone" intent extra; together with a non-empty initial
     * query it triggers a search at the end of onCreate.
     */
    private boolean searchStandalone = false;
    /**
     * While true, taps on the source list are ignored.
     */
    private boolean searchInProgress = false;
    /**
     * Null until a page is shown; the toolbar back button compares it with SEARCH to choose
     * between hiding the search input and finishing.
     */
    private PageView currentPage = null;                   // 当前处于哪个主页面
    /**
     * Page to return to when the search bar closes; null means none was recorded, and
     * hideSearchInput then falls back to the playlist page.
     */
    private PageView previousPageForSearch = null;         // 进入搜索页前的页面

    /**
     * The loading and error states for a user playlist both select PLAYLIST, the same page that
     * shows a loaded chart.
     */
    private enum PageView {

        PLAYLIST, DOWNLOAD, CHART, SEARCH
    }

    /**
     * 播放上下文：决定切歌应复用搜索/随机/下载/歌单哪条队列。
     */
    private enum PlaybackContextType {
        /** 尚未开始播放；切歌时提示来源不支持。 */
        NONE,
        /** 当前曲目来自搜索结果列表；切歌走 playbackQueue。 */
        SEARCH_RESULTS,
        /** 当前曲目来自随机音频池；切歌走 randomForwardStack 或重新拉取随机音频。 */
        RANDOM_FEED,
        /** 当前曲目来自下载列表；切歌走下载文件列表。 */
        DOWNLOADS,
        /** 当前曲目来自歌单；切歌走 playlistTrackIndex 指针。 */
        PLAYLIST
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
     * Describes one search backend by id, display name, description, endpoint, query parameter
     * name and ResponseMode. The id is the key that MusicTrack.sourceId and the status maps use.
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
     * Tracks paired with the time they were stored and the status they had then. The timestamp is
     * in milliseconds, going by its name.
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

    /**
     * Chooses what the tag section shows: the tag grid, or the playlists under one tag.
     */
    private enum DrawerTagMode {
        TAGS,
        PLAYLISTS
    }

    /**
     * One row of the bang grid: a header row (entry is null) or an entry row whose title is copied
     * from entry.name. The header flag is what lets the adapter return view type 0, which spans
     * the whole grid row.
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
         * The entry must not be null, because its name is read here.
         */
        static BangDrawerItem entry(KuwoBangEntry entry) {
            return new BangDrawerItem(false, entry.name, entry);
        }
    }

    /**
     * Same header/entry wrapper as BangDrawerItem, but for playlist tags; entry(null) throws when
     * reading entry.name.
     */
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

        static TagDrawerItem entry(KuwoPlaylistTag entry) {
            return new TagDrawerItem(false, entry.name, entry);
        }
    }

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
     * The id is used as the path segment of the playlist web page, as the fallback's "pid", and as
     * the id of the BangPlaylist that is shown. The retry listener keeps the whole summary so it
     * can reopen it.
     */
    private static final class KuwoUserPlaylistSummary {

        final String id;
        final String name;
        final String coverUrl;

        KuwoUserPlaylistSummary(
                @NonNull String id, @NonNull String name, @Nullable String coverUrl) {
            this.id = id;
            this.name = name;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * Fields are final, but the tracks list is kept as passed, not copied, so the caller and this
     * record share the same list object.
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
            // TextUtils.isEmpty treats null and "" alike, so a missing name falls back to the id;
            // e.g. name "" with playlistId "123" stores name "123", which the drawer row then
            // shows.
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * Snapshot of a generated playlist. It is used as the playlist context only when no imported
     * playlist is active.
     */
    private static final class AiPlaylist {
        /** 歌单 id。 */
        final String id;
        /** 歌单名称。 */
        final String name;
        /** 歌曲列表。 */
        final List<PlaylistSong> tracks;
        /** 创建时间戳。 */
        final long createdAt;

        AiPlaylist(String id, String name, List<PlaylistSong> tracks, long createdAt) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
            this.createdAt = createdAt;
        }
    }

    /**
     * Used to show both chart entries and user playlists. The tracks list is stored by reference;
     * the callers here pass a fresh copy.
     */
    private static final class BangPlaylist {

        final String id;
        final String name;
        final List<PlaylistSong> tracks;

        BangPlaylist(
                @NonNull String id,
                @NonNull String name,
                @NonNull List<PlaylistSong> tracks) {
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

    /*
     * Hosts music search and a playback engine whose state lives in static fields: the player, the
     * now-playing track, the queue and its index, the playback context, the random-history stacks and
     * the mode. That state therefore outlives any one activity instance. Static entry points forward
     * to the live instance through a weak reference when there is one; otherwise they act on the
     * static state and on MusicPlaybackService directly. Player errors go to handlePlayerError, which
     * retries the current track, then hands off to requestSkipUnplayableTrack, which picks the next
     * track by context. Time-windowed counters stop runaway retry or skip loops. onCreate binds views,
     * fits them to window insets, reads preferences and playlists, then runs its setup steps in a
     * fixed order.
     */

    /**
     * Scans forward from fromIndex + 1 and returns the first non-null playable entry, or -1 at the
     * end of the queue, with no wrap-around; a fromIndex below -1 is clamped so the scan starts at
     * 0. Example: size 4, fromIndex 1, entry 2 unplayable, entry 3 playable gives 3; if entry 3 is
     * also unplayable the result is -1.
     */
    private static int findNextPlayableSearchQueueIndex(int fromIndex) {
        int candidate = Math.max(-1, fromIndex);
        while (true) {
            candidate++;
            if (candidate >= playbackQueue.size()) {
                return -1;
            }
            MusicTrack track = playbackQueue.get(candidate);
            if (track != null && isTrackPlayable(track)) {
                return candidate;
            }
        }
    }

    /**
     * Posts to the main thread, then picks how to advance past a track that cannot play, based on
     * playbackContext. Each dead end stops playback globally and, when an activity is given, shows
     * the stream-missing tip.
     */
    private static void requestSkipUnplayableTrack(final @Nullable MusicSearchActivity activity) {
        mainHandler.post(() -> {
            if (playbackContext == PlaybackContextType.NONE) {
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
                return;
            }

            // Stop after too many skips in quick succession
            long now = SystemClock.uptimeMillis();
            // Example: skips at 0, 1000 and 2000 ms count 1, 2, 3; a skip at 5000 ms resets the
            // count to 0, then raises it to 1.
            if (now - lastUnplayableSkipAtMs > UNPLAYABLE_SKIP_WINDOW_MS) {
                unplayableSkipCount = 0;
            }
            lastUnplayableSkipAtMs = now;
            unplayableSkipCount++;
            if (unplayableSkipCount > UNPLAYABLE_SKIP_MAX) {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
                return;
            }

            // Search results advance by queue scan alone, ignoring playbackMode, and stop at the
            // end of the queue rather than wrapping.
            if (playbackContext == PlaybackContextType.SEARCH_RESULTS) {
                int nextIndex = findNextPlayableSearchQueueIndex(playbackQueueIndex);
                if (nextIndex >= 0) {
                    playTrackAtQueueIndexInternal(nextIndex, activity);
                } else {
                    stopPlaybackGlobal();
                    if (activity != null) {
                        PopTip.show(activity.getString(R.string.music_stream_missing));
                    }
                }
                return;
            }

            // With one file or none, advancing would land on the same file or on nothing.
            if (playbackContext == PlaybackContextType.DOWNLOADS && downloadFiles.size() <= 1) {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
                return;
            }

            if (playbackContext == PlaybackContextType.PLAYLIST) {
                // The total comes from the first non-null playlist slot; if all are null it stays
                // 0 and playback stops.
                int total = 0;
                if (activePlaylist != null) {
                    total = activePlaylist.tracks.size();
                } else if (activeAiPlaylist != null) {
                    total = activeAiPlaylist.tracks.size();
                } else if (activeBangPlaylist != null) {
                    total = activeBangPlaylist.tracks.size();
                }
                if (total <= 1) {
                    stopPlaybackGlobal();
                    if (activity != null) {
                        PopTip.show(activity.getString(R.string.music_stream_missing));
                    }
                    return;
                }
            }

            // Loop mode would replay the same track, so skip sequentially instead
            PlaybackMode oldMode = playbackMode;
            if (oldMode == PlaybackMode.LOOP) {
                playbackMode = PlaybackMode.SEQUENTIAL;
            }

            boolean played = playNextInternalStatic(false, activity);

            // The user's LOOP mode is put back whether or not the skip started a track.
            if (oldMode == PlaybackMode.LOOP) {
                playbackMode = oldMode;
            }

            // A false result is treated as no track started, and ends playback.
            if (!played) {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_stream_missing));
                }
            }
        });
    }

    /**
     * Builds an identity for retry counting, by priority: local file path, then stream URL, then
     * page URL, then a composite. Java string concatenation writes a null field as "null", e.g.
     * "7|null|Artist".
     */
    private static String buildTrackKey(@NonNull MusicTrack track) {
        if (track.localFile != null) {
            return track.localFile.getAbsolutePath();
        }
        if (!TextUtils.isEmpty(track.streamUrl)) {
            return track.streamUrl;
        }
        if (!TextUtils.isEmpty(track.pageUrl)) {
            return track.pageUrl;
        }
        return track.sourceId + "|" + track.title + "|" + track.artist;
    }

    /**
     * Handles a player error on the main thread by escalating in steps: debounce, retry the same
     * track in place up to twice, then skip, then stop once skips exceed the per-minute cap.
     */
    private static void handlePlayerError(final @Nullable MusicSearchActivity activity,
            final @NonNull PlaybackException error) {
        mainHandler.post(() -> {
            long now = SystemClock.uptimeMillis();
            if (now - lastPlayerErrorHandledAtMs < PLAYER_ERROR_EVENT_THROTTLE_MS) {
                return;
            }
            lastPlayerErrorHandledAtMs = now;

            MusicTrack track = nowPlaying;
            ExoPlayer refPlayer = player;
            // Without a track or a player there is nothing to retry, so state is reset.
            if (track == null || refPlayer == null) {
                stopPlaybackGlobal();
                return;
            }

            String trackKey = buildTrackKey(track);
            // Example: a first error on track A resets the count to 0; a second error on A 5 s
            // later keeps it; an error on A 20 s after the last one resets it again.
            if (!TextUtils.equals(trackKey, lastPlayerErrorTrackKey)
                    || now - lastPlayerErrorAtMs > PLAYER_ERROR_RETRY_WINDOW_MS) {
                lastPlayerErrorTrackKey = trackKey;
                playerErrorRetryCount = 0;
            }
            lastPlayerErrorAtMs = now;

            // A retry re-prepares and plays the same player; on success it returns before the skip
            // counters are touched.
            if (playerErrorRetryCount < PLAYER_ERROR_RETRY_MAX && isTrackPlayable(track)) {
                playerErrorRetryCount++;
                try {
                    refPlayer.prepare();
                    refPlayer.play();
                    if (activity != null) {
                        activity.updatePlayerStatus(refPlayer.isPlaying());
                    } else {
                        // With no activity, the playback notification is refreshed instead of the
                        // player bar.
                        Context app = getAppContext();
                        if (app != null) {
                            MusicPlaybackService.updateNotification(app);
                        }
                    }
                    return;
                } catch (Exception ignored) {
                }
            }

            // Reached when the retries are used up, the track is not playable, or prepare/play
            // threw. Example: the seventh skip inside 60 s stops playback with the
            // unstable-playback tip.
            if (now - lastPlayerErrorSkipAtMs > PLAYER_ERROR_AUTOSKIP_WINDOW_MS) {
                playerErrorSkipCount = 0;
            }
            lastPlayerErrorSkipAtMs = now;
            playerErrorSkipCount++;
            if (playerErrorSkipCount <= PLAYER_ERROR_AUTOSKIP_MAX) {
                requestSkipUnplayableTrack(activity);
            } else {
                stopPlaybackGlobal();
                if (activity != null) {
                    PopTip.show(activity.getString(R.string.music_player_playback_unstable_stop));
                }
            }
        });
    }

    /**
     * 获取当前播放模式图标资源 ID
     */
    public static int getPlaybackModeIconRes() {
        // Prefers the live instance's own resolution and falls back to resolving the static
        // playbackMode when no activity is alive.
        MusicSearchActivity instance = getActiveInstanceSafe();
        if (instance != null) {
            return instance.getPlaybackModeIconResId();
        }
        return resolvePlaybackModeIcon(playbackMode);
    }

    public static int getPlaybackModeLabelRes() {
        MusicSearchActivity instance = getActiveInstanceSafe();
        if (instance != null) {
            return instance.getPlaybackModeLabelResId();
        }
        return resolvePlaybackModeLabel(playbackMode);
    }

    /**
     * 获取应用上下文
     */
    @Nullable
    private static Context getAppContext() {
        // May return null; every caller in this class checks before use.
        return YApplication.getContext();
    }

    public static boolean hasActivePlayback() {
        // True only when both a player and a now-playing track are set, whether or not audio is
        // currently playing.
        return player != null && nowPlaying != null;
    }

    public static boolean isPlaying() {
        // The field is copied into a local so that a reassignment between the null check and
        // isPlaying cannot break the call.
        ExoPlayer refPlayer = player;
        return refPlayer != null && refPlayer.isPlaying();
    }

    public static void togglePlaybackGlobal() {
        // Runs through runOnMainThread, flips between pause and play, then refreshes either the
        // activity's player bar or the notification.
        runOnMainThread(() -> {
            ExoPlayer refPlayer = player;
            if (refPlayer == null) {
                return;
            }
            if (refPlayer.isPlaying()) {
                refPlayer.pause();
            } else {
                refPlayer.play();
            }
            MusicSearchActivity instance = getActiveInstanceSafe();
            if (instance != null) {
                // Reads isPlaying after the toggle so the bar reflects the new state.
                instance.updatePlayerStatus(refPlayer.isPlaying());
            } else {
                Context context = getAppContext();
                if (context != null) {
                    MusicPlaybackService.updateNotification(context);
                }
            }
        });
    }

    /**
     * With a live instance, stopping is delegated to it entirely. Otherwise the player stop goes
     * through runOnMainThread, and the static fields are reset directly in the calling code.
     */
    public static void stopPlaybackGlobal() {
        MusicSearchActivity instance = getActiveInstanceSafe();
        if (instance != null) {
            instance.stopPlayback();
            return;
        }
        runOnMainThread(() -> {
            ExoPlayer refPlayer = player;
            if (refPlayer != null) {
                refPlayer.stop();
            }
        });

        // Clears activeBangPlaylist but leaves activePlaylist and activeAiPlaylist as they are.
        nowPlaying = null;
        cleanupActiveLocalPlaybackFileInternal(null);
        playbackContext = PlaybackContextType.NONE;
        playbackQueue.clear();
        playbackQueueIndex = -1;
        playbackRandomType = null;
        randomBackStack.clear();
        randomForwardStack.clear();
        activeBangPlaylist = null;
        playbackStateStore.clear();

        Context context = getAppContext();
        if (context != null) {
            // Stops the playback service once the state is reset, when an application context is
            // available.
            MusicPlaybackService.stop(context);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn under the system bars, which is why the views below add the inset sizes
        // to their padding or margins.
        EdgeToEdge.enable(this);
        binding = ActivityMusicSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        searchStandalone = getIntent().getBooleanExtra("extra_search_standalone", false);
        initialQuery = getIntent().getStringExtra("extra_initial_query");

        playerBinding = binding.musicPlayerBar;
        drawerLayout = findViewById(R.id.musicDrawerLayout);
        drawerNavigation = findViewById(R.id.musicDrawerNav);
        aiPlaylistService = new AiPlaylistService();
        // From here on, static entry points route through this instance.
        activeInstance = new WeakReference<>(this);

        android.view.Window window = getWindow();
        // Transparent status bar with dark icons over the light app bar.
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(window.getDecorView());
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
        }

        View appBar = findViewById(R.id.musicSearchAppBar);
        if (appBar != null) {
            // The original padding is captured once so that repeated inset dispatches add the
            // status bar height to a fixed baseline instead of stacking. Example: top 8 px plus a
            // 24 px bar gives 32 px every time.
            final int appBarLeft = appBar.getPaddingLeft();
            final int appBarTop = appBar.getPaddingTop();
            final int appBarRight = appBar.getPaddingRight();
            final int appBarBottom = appBar.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(
                        appBarLeft,
                        appBarTop + statusBars.top,
                        appBarRight,
                        appBarBottom);
                return insets;
            });
            ViewCompat.requestApplyInsets(appBar);
        }

        if (drawerNavigation != null) {
            final int drawerPaddingLeft = drawerNavigation.getPaddingLeft();
            final int drawerPaddingTop = drawerNavigation.getPaddingTop();
            final int drawerPaddingRight = drawerNavigation.getPaddingRight();
            final int drawerPaddingBottom = drawerNavigation.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(drawerNavigation, (v, insets) -> {
                // Only the bottom system-bar inset is applied, keeping drawer items above the
                // navigation bar.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                        drawerPaddingLeft,
                        drawerPaddingTop,
                        drawerPaddingRight,
                        drawerPaddingBottom + systemBars.bottom);
                return insets;
            });
            ViewCompat.requestApplyInsets(drawerNavigation);
        }

        if (binding.musicDrawerSearch != null) {
            // The layout's top margin is taken as the baseline, and the status bar height is added
            // on each inset dispatch.
            final int searchTopMargin = ((android.view.ViewGroup.MarginLayoutParams) binding.musicDrawerSearch
                    .getLayoutParams()).topMargin;
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerSearch, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = searchTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerSearch);
        }

        if (binding.musicDrawerModeToggle != null) {
            final int toggleTopMargin = ((android.view.ViewGroup.MarginLayoutParams) binding.musicDrawerModeToggle
                    .getLayoutParams()).topMargin;
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerModeToggle, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = toggleTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerModeToggle);
        }

        if (binding.musicDrawerBangHeader != null) {
            // The baseline comes from DensityUtils.dp2px(this, 52.0F) rather than from the layout
            // margin.
            final int bangHeaderTopMargin = DensityUtils.dp2px(this, 52.0F);
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerBangHeader, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = bangHeaderTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerBangHeader);
        }

        if (binding.musicDrawerExtraSections != null) {
            // Uses the same 52.0F baseline as the bang header, with the status bar height added.
            final int extraSectionsTopMargin = DensityUtils.dp2px(this, 52.0F);
            ViewCompat.setOnApplyWindowInsetsListener(binding.musicDrawerExtraSections, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                android.view.ViewGroup.MarginLayoutParams mlp = (android.view.ViewGroup.MarginLayoutParams) v
                        .getLayoutParams();
                mlp.topMargin = extraSectionsTopMargin + statusBars.top;
                v.setLayoutParams(mlp);
                return insets;
            });
            ViewCompat.requestApplyInsets(binding.musicDrawerExtraSections);
        }

        // Two private stores: one for playlists, one for UI state such as drawer visibility.
        playlistPrefs = getSharedPreferences("music_playlist_storage", MODE_PRIVATE);
        statePrefs = getSharedPreferences("music_search_state", MODE_PRIVATE);
        drawerExtraSectionsVisible = statePrefs.getBoolean("drawer_extra_visible", false);
        // Imported and AI playlists are loaded before any setup step runs, including
        // setupPlaylistSection.
        loadImportedPlaylists();
        loadAiPlaylists();
        maybeRequestNotificationPermission();
        setupToolbar();
        setupDrawerNavigation();
        setupDrawerSwipeGesture();
        setupTabs();
        setupLists();
        setupPlayerBar();
        setupActions();
        // Runs after setupPlayerBar so that the bar exists before it is restored for ongoing
        // playback.
        restorePlayerBarIfNeeded();
        setupPlaylistSection();
        setupDownloadImportLaunchers();
        setupDownloadTab();
        loadSources();

        // Standalone mode with a query fills the input and searches immediately.
        if (searchStandalone && !TextUtils.isEmpty(initialQuery)) {
            binding.musicSearchInput.setText(initialQuery);
            // Places the cursor after the pre-filled text.
            binding.musicSearchInput.setSelection(initialQuery.length());
            performSearch(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 8449, if the first permission is granted and playback is active, the
        // playback service is started or updated.
        if (requestCode == REQ_POST_NOTIFICATIONS
                && grantResults.length > 0
                && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED
                && hasActivePlayback()) {
            MusicPlaybackService.startOrUpdate(getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open start drawer; only a second press reaches the default
        // handling.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            drawerLayout.closeDrawer(androidx.core.view.GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /*
     * Hosts a music screen with a left navigation drawer. It lets a mostly horizontal rightward swipe
     * that starts anywhere open that drawer, and it keeps the drawer content shifted in step with the
     * drawer's slide. It wires the drawer's playlist, folder, ranking ("bang") and tag sections. Bang
     * entries are fetched on a shared single-thread executor, and the results are posted back to the
     * UI thread and cached in a synchronized list. An atomic flag and a loaded flag decide whether a
     * later call fetches again or reuses the cache. A persisted flag switches between the extra
     * sections and the bang/tag sections, and each update method reapplies that flag after it changes
     * visibility.
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DrawerLayout drawer = drawerLayout;
        if (drawer != null) {
            if (drawerGestureTouchSlop == 0) {
                drawerGestureTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
            }
            // The content already got a cancel, so it must not see any more of this gesture.
            // Returning true also stops normal dispatch.
            if (drawerGestureActive) {
                drawer.onTouchEvent(ev);
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    drawerGestureActive = false;
                    if (drawerGestureDownEvent != null) {
                        drawerGestureDownEvent.recycle();
                        drawerGestureDownEvent = null;
                    }
                }
                return true;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    drawerGestureDownX = ev.getX();
                    drawerGestureDownY = ev.getY();
                    drawerGestureActive = false;
                    if (drawerGestureDownEvent != null) {
                        drawerGestureDownEvent.recycle();
                        drawerGestureDownEvent = null;
                    }
                    // The copy is needed because the framework may reuse the event object after
                    // dispatch returns.
                    drawerGestureDownEvent = MotionEvent.obtain(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only a closed drawer is taken over, so swipes inside an open drawer stay
                    // with normal dispatch.
                    if (!drawer.isDrawerOpen(GravityCompat.START)) {
                        float dx = ev.getX() - drawerGestureDownX;
                        float dy = Math.abs(ev.getY() - drawerGestureDownY);
                        // The swipe must be rightward, past the slop, and more horizontal than 1.2
                        // times the vertical drift. For example, with slop 24 and a down at
                        // (300,500), a move to (340,520) gives dx 40 and dy 20, and 40 > 24 and 40
                        // > 24 passes. A move to (330,530) gives dx 30 and dy 30, and 30 > 36
                        // fails.
                        if (dx > drawerGestureTouchSlop && dx > dy * 1.2f) {
                            // Cancel the gesture for the content and hand it over to the drawer
                            MotionEvent cancelEvent = MotionEvent.obtain(ev);
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                            // The content receives ACTION_CANCEL so that scrolling views and
                            // pressed items drop their half-handled gesture before the drawer
                            // takes over.
                            super.dispatchTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                            drawerGestureActive = true;
                            drawer.requestDisallowInterceptTouchEvent(false);
                            // Pulls the replayed down near the left edge, where DrawerLayout's
                            // edge drag begins. With slop 24 the x becomes at most 12, and a down
                            // already at x 5 stays at 5. The y of the original down is kept.
                            float replayX = Math.min(drawerGestureDownX, drawerGestureTouchSlop * 0.5f);
                            MotionEvent replay = MotionEvent.obtain(drawerGestureDownEvent != null
                                    ? drawerGestureDownEvent
                                    : ev);
                            replay.setAction(MotionEvent.ACTION_DOWN);
                            replay.setLocation(replayX, drawerGestureDownY);
                            // The drawer needs a fresh down through both intercept and touch
                            // before the current move, or it has no drag to continue.
                            drawer.onInterceptTouchEvent(replay);
                            drawer.onTouchEvent(replay);
                            replay.recycle();
                            // The current move is then fed in the same order, so the drawer starts
                            // tracking from this point.
                            drawer.onInterceptTouchEvent(ev);
                            drawer.onTouchEvent(ev);
                            return true;
                        }
                        if (Math.abs(dx) > drawerGestureTouchSlop && dy > dx * 1.2f) {
                            drawerGestureActive = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The stored down copy is released when a gesture ends without being handed
                    // over.
                    if (drawerGestureDownEvent != null) {
                        drawerGestureDownEvent.recycle();
                        drawerGestureDownEvent = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wires every drawer control. It expects binding and drawerLayout to be set already, and it
     * stops early if drawerNavigation is null, which leaves the sections and lists unconfigured.
     */
    private void setupDrawerNavigation() {
        View drawerContent = binding.musicDrawerContent;
        View drawerButton = findViewById(com.gartaria.app.R.id.musicDrawerButton);
        if (drawerButton != null) {
            drawerButton.setOnClickListener(v -> {
                if (drawerLayout != null) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
        if (drawerLayout != null && drawerContent != null) {
            drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                    // Shifts the content by the drawer's visible width. For example, a 300 px
                    // drawer at offset 0.5 moves it 150 px.
                    drawerContent.setTranslationX(drawerView.getWidth() * slideOffset);
                }

                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    drawerContent.setTranslationX(drawerView.getWidth());
                }

                @Override
                public void onDrawerClosed(@NonNull View drawerView) {
                    drawerContent.setTranslationX(0f);
                }
            });
            // Posted so that it runs after layout, when widths are known. This restores the shift
            // if the drawer is already open, since no slide callback fires for that state.
            drawerLayout.post(() -> {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerContent.setTranslationX(drawerNavigation != null ? drawerNavigation.getWidth() : 0f);
                } else {
                    drawerContent.setTranslationX(0f);
                }
            });
        }
        if (drawerNavigation == null) {
            return;
        }
        if (binding.musicDrawerScroll != null) {
            // Passes each vertical scroll position on so that more tag playlists can be loaded as
            // the list nears its end.
            binding.musicDrawerScroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                maybeLoadMoreDrawerTagPlaylists(v, scrollY);
            });
        }

        if (binding.musicDrawerModeToggle != null) {
            binding.musicDrawerModeToggle.setOnClickListener(v -> {
                // Flips, then persists and leaves tag-playlists mode before the views update, so
                // they reflect the new state. When collapsing back, bang and tag are reloaded, and
                // a plain load reuses the bang cache if it is present.
                drawerExtraSectionsVisible = !drawerExtraSectionsVisible;
                persistDrawerExtraSectionsVisible();
                exitDrawerTagPlaylistsMode();
                updateDrawerExtraSectionsVisibility();
                if (!drawerExtraSectionsVisible) {
                    loadBangDrawer(false);
                    loadTagDrawer(false);
                }
            });
        }
        // Applies the restored flag once, before any section loads.
        updateDrawerExtraSectionsVisibility();
        if (binding.musicDrawerPlaylistCreate != null) {
            binding.musicDrawerPlaylistCreate.setOnClickListener(v -> {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                showPlaylistCreateDialog(null);
            });
        }
        if (binding.musicDrawerSearch != null) {
            binding.musicDrawerSearch.setOnClickListener(v -> {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                openSearchFromDrawer();
            });
        }
        setupBangDrawerSection();
        setupTagDrawerSection();

        if (binding.musicDrawerPlaylistList != null) {
            binding.musicDrawerPlaylistList.setLayoutManager(new LinearLayoutManager(this));
            drawerPlaylistAdapter = new DrawerPlaylistAdapter(new DrawerPlaylistAdapter.Listener() {
                @Override
                public void onOpen(@NonNull ImportedPlaylist playlist) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    // The playlist page is shown first, then the tracks page for the chosen
                    // playlist is opened over it.
                    showPlaylistPage();
                    showPlaylistTracksPage(playlist);
                }

                @Override
                public void onMenu(@NonNull View anchor, @NonNull ImportedPlaylist playlist) {
                    showPlaylistItemMenu(anchor, playlist);
                }
            });
            binding.musicDrawerPlaylistList.setAdapter(drawerPlaylistAdapter);
        }
        if (binding.musicDrawerFolderList != null) {
            binding.musicDrawerFolderList.setLayoutManager(new LinearLayoutManager(this));
            drawerFolderAdapter = new DrawerFolderAdapter(new DrawerFolderAdapter.Listener() {
                @Override
                public void onOpen(@NonNull File folder) {
                    if (drawerLayout != null) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }
                    showDownloadPage();
                    // The download page is still shown when no controller exists, but the folder
                    // is then not selected.
                    if (embeddedDownloadController != null) {
                        embeddedDownloadController.setCurrentDirectory(folder);
                    }
                }

                @Override
                public void onMenu(@NonNull View anchor, @NonNull File folder) {
                    showFolderItemMenu(anchor, folder);
                }
            });
            binding.musicDrawerFolderList.setAdapter(drawerFolderAdapter);
        }
        if (binding.musicDrawerFoldersCreate != null) {
            binding.musicDrawerFoldersCreate.setOnClickListener(v -> promptCreateFolder());
        }
        setupAiDrawerSection();
    }

    /**
     * Does nothing without prefs, so the toggle then lasts only for this activity instance.
     */
    private void persistDrawerExtraSectionsVisible() {
        if (statePrefs == null) {
            return;
        }
        statePrefs.edit().putBoolean("drawer_extra_visible", drawerExtraSectionsVisible).apply();
    }

    /**
     * Makes the extra sections and the bang/tag headers mutually exclusive. The bang and tag lists
     * and empty texts are only ever hidden here, never shown. Showing them again is left to the
     * loaders, which call this afterwards so that an expanded state still wins.
     */
    private void updateDrawerExtraSectionsVisibility() {
        if (binding.musicDrawerExtraSections != null) {
            binding.musicDrawerExtraSections.setVisibility(drawerExtraSectionsVisible ? View.VISIBLE : View.GONE);
            if (drawerExtraSectionsVisible) {
                // The section was GONE before, so insets are requested again for it to be laid out
                // with the current window insets.
                androidx.core.view.ViewCompat.requestApplyInsets(binding.musicDrawerExtraSections);
            }
        }
        if (binding.musicDrawerExtraTopDivider != null) {
            binding.musicDrawerExtraTopDivider.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerBangTagDivider != null) {
            binding.musicDrawerBangTagDivider.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerBangHeader != null) {
            binding.musicDrawerBangHeader.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerBangEmpty != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerBangEmpty.setVisibility(View.GONE);
        }
        if (binding.musicDrawerBangList != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerBangList.setVisibility(View.GONE);
        }
        if (binding.musicDrawerTagHeader != null) {
            binding.musicDrawerTagHeader.setVisibility(drawerExtraSectionsVisible ? View.GONE : View.VISIBLE);
        }
        if (binding.musicDrawerTagEmpty != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerTagEmpty.setVisibility(View.GONE);
        }
        if (binding.musicDrawerTagList != null
                && drawerExtraSectionsVisible) {
            binding.musicDrawerTagList.setVisibility(View.GONE);
        }
        if (binding.musicDrawerModeToggle != null) {
            binding.musicDrawerModeToggle.setText(
                    drawerExtraSectionsVisible
                            ? com.gartaria.app.R.string.music_drawer_toggle_collapse
                            : com.gartaria.app.R.string.music_drawer_toggle_more);
        }
    }

    /**
     * Builds the bang adapter and grid only once. Repeated calls just rewire the refresh handlers
     * and run a non-forced load.
     */
    private void setupBangDrawerSection() {
        TextView empty = binding.musicDrawerBangEmpty;
        RecyclerView list = binding.musicDrawerBangList;
        if (empty == null || list == null) {
            return;
        }
        if (bangDrawerAdapter == null) {
            bangDrawerAdapter = new BangDrawerAdapter(entry -> {
                if (drawerLayout != null) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                openBangEntry(entry);
            });
            // A three-column grid. View type 0 (a header) spans all three columns, and the others
            // take one. For example, a header followed by five entries fills rows of 1, 3 and 2
            // cells.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (bangDrawerAdapter == null) {
                        return 1;
                    }
                    return bangDrawerAdapter.getItemViewType(position) == BangDrawerAdapter.VIEW_TYPE_HEADER ? 3 : 1;
                }
            });
            list.setLayoutManager(layoutManager);
            list.setAdapter(bangDrawerAdapter);
            // With no item animator, whole-list submits redraw without animating each item.
            list.setItemAnimator(null);
            list.setHasFixedSize(false);
        }
        View refresh = binding.musicDrawerBangRefresh;
        // Both the refresh button and a tap on the empty or retry text force a new fetch and
        // bypass the cache.
        View.OnClickListener retryListener = view -> loadBangDrawer(true);
        if (refresh != null) {
            refresh.setOnClickListener(retryListener);
        }
        empty.setOnClickListener(retryListener);
        loadBangDrawer(false);
    }

    /**
     * Shows cached items when it may, and otherwise starts at most one background fetch. While the
     * fetch runs it shows a loading text, and afterwards it shows either the list or a retry text.
     */
    private void loadBangDrawer(boolean forceRefresh) {
        TextView empty = binding.musicDrawerBangEmpty;
        RecyclerView list = binding.musicDrawerBangList;
        if (empty == null || list == null) {
            return;
        }
        // Cache path: the list is resubmitted only if the adapter is empty, and no fetch starts.
        // If the cache is empty, the code falls through to a fetch.
        if (!forceRefresh && bangDrawerLoaded) {
            final BangDrawerAdapter currentAdapter = bangDrawerAdapter;
            synchronized (bangDrawerItems) {
                if (!bangDrawerItems.isEmpty() && currentAdapter != null) {
                    if (currentAdapter.getItemCount() == 0) {
                        currentAdapter.submitList(bangDrawerItems);
                    }
                    empty.setVisibility(View.GONE);
                    list.setVisibility(View.VISIBLE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }
            }
        }
        // When a fetch is already running, the call returns without touching the views, and that
        // running fetch will update them.
        if (!bangDrawerLoading.compareAndSet(false, true)) {
            return;
        }
        empty.setText(com.gartaria.app.R.string.music_bang_loading);
        empty.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);

        bangExecutor.submit(() -> {
            // Starts as an empty list, so a thrown error and an empty result both reach the retry
            // branch.
            List<BangDrawerItem> result = Collections.emptyList();
            Exception error = null;
            try {
                result = fetchBangDrawerItems();
            } catch (Exception e) {
                error = e;
            }
            final List<BangDrawerItem> finalResult = result;
            final Exception finalError = error;
            runOnUiThread(() -> {
                // Reset before the lifecycle check, so the flag never stays true after a fetch
                // ends.
                bangDrawerLoading.set(false);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Views are read again here rather than captured, so the callback uses whatever
                // the binding holds when it runs.
                TextView emptyView = binding.musicDrawerBangEmpty;
                RecyclerView listView = binding.musicDrawerBangList;
                BangDrawerAdapter currentAdapter = bangDrawerAdapter;
                if (emptyView == null || listView == null) {
                    return;
                }
                // On failure bangDrawerLoaded is left unchanged, and any old cache in
                // bangDrawerItems is kept but hidden behind the retry text.
                if (finalError != null || finalResult == null || finalResult.isEmpty()) {
                    emptyView.setText(com.gartaria.app.R.string.music_bang_retry);
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }
                // Replaced under the same lock that the cache path reads with.
                synchronized (bangDrawerItems) {
                    bangDrawerItems.clear();
                    bangDrawerItems.addAll(finalResult);
                }
                bangDrawerLoaded = true;
                if (currentAdapter != null) {
                    // The fetched list itself is submitted, not the cache, so later changes to the
                    // cache do not reach the adapter's list.
                    currentAdapter.submitList(finalResult);
                }
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                updateDrawerExtraSectionsVisibility();
            });
        });
    }

    /**
     * Mirrors the bang setup for tags. The adapter and grid are created once, the handlers are
     * rewired, and a non-forced tag load runs.
     */
    private void setupTagDrawerSection() {
        TextView empty = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (empty == null || list == null) {
            return;
        }
        if (tagDrawerAdapter == null) {
            tagDrawerAdapter = new TagDrawerAdapter(tag -> openTagEntry(tag));
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the adapter attached to the list at lookup time, so a different
                    // adapter type makes every item one column wide.
                    RecyclerView.Adapter<?> adapter = list.getAdapter();
                    if (adapter instanceof TagDrawerAdapter
                            && ((TagDrawerAdapter) adapter).getItemViewType(position) == TagDrawerAdapter.VIEW_TYPE_HEADER) {
                        return 3;
                    }
                    return 1;
                }
            });
            list.setLayoutManager(layoutManager);
            list.setAdapter(tagDrawerAdapter);
            list.setItemAnimator(null);
            list.setHasFixedSize(false);
        }
        View refresh = binding.musicDrawerTagRefresh;
        View tagBack = binding.musicDrawerTagBack;
        TextView tagTitle = binding.musicDrawerTagTitle;
        if (tagBack != null) {
            // The back button and the title act only in PLAYLISTS mode. In TAGS mode a tap does
            // nothing.
            tagBack.setOnClickListener(v -> {
                if (drawerTagMode == DrawerTagMode.PLAYLISTS) {
                    exitDrawerTagPlaylistsMode();
                }
            });
            // Set only at setup, from the mode at that moment.
            tagBack.setVisibility(drawerTagMode == DrawerTagMode.PLAYLISTS ? View.VISIBLE : View.GONE);
        }
        if (tagTitle != null) {
            tagTitle.setOnClickListener(v -> {
                if (drawerTagMode == DrawerTagMode.PLAYLISTS) {
                    exitDrawerTagPlaylistsMode();
                }
            });
        }
        // Checks the mode at click time: playlists mode reloads the tag playlists, and tags mode
        // forces a fresh tag load.
        View.OnClickListener retryListener = view -> {
            if (drawerTagMode == DrawerTagMode.PLAYLISTS) {
                reloadDrawerTagPlaylists();
            } else {
                loadTagDrawer(true);
            }
        };
        if (refresh != null) {
            refresh.setOnClickListener(retryListener);
        }
        empty.setOnClickListener(retryListener);
        loadTagDrawer(false);
    }

    /*
     * Runs the playlist-tag panel of the music search screen's drawer. Tags are fetched off the UI
     * thread, grouped under category headers and shown in one RecyclerView. Picking a tag switches
     * that same list to the tag's playlists, loaded 30 per page as the drawer scrolls near its end.
     * Both kinds of fetch share one single-thread executor and hand results back through
     * runOnUiThread, where each result is checked against the activity's lifecycle and the current
     * drawer state before any view is touched. The drawerTag* fields hold the playlist mode's state,
     * and a session serial lets stale page results be thrown away. Bang JSON is parsed into the same
     * header-plus-entry row shape that tags use.
     */

    /**
     * openBangEntry passes sourceId to fetchBangSongs and uses it as the shown playlist's id, with
     * name as its title.
     */
    private static final class KuwoBangEntry {

        final String sourceId;
        final String name;
        final String category;
        final String coverUrl;

        KuwoBangEntry(
                @NonNull String sourceId,
                @NonNull String name,
                @NonNull String category,
                @Nullable String coverUrl) {
            this.sourceId = sourceId;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * The total is 0 when there is no data and -1 when the server omits it. Otherwise it is the
     * server's count, which is unaffected by items skipped during parsing.
     */
    private static final class TagPlaylistPage {

        final int total;
        final List<KuwoUserPlaylistSummary> playlists;

        TagPlaylistPage(int total, @NonNull List<KuwoUserPlaylistSummary> playlists) {
            this.total = total;
            this.playlists = playlists;
        }
    }

    /**
     * Shows the tag list, either from the cache or by fetching it in the background; forceReload
     * skips the cache but still yields to a fetch already in flight.
     */
    private void loadTagDrawer(boolean forceReload) {
        TextView emptyView = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (emptyView == null || list == null) {
            return;
        }

        // Cache path: it is used only when a previous load succeeded and the cached list is
        // non-empty; otherwise control falls through to a fetch.
        if (!forceReload && tagDrawerLoaded) {
            TagDrawerAdapter adapter = tagDrawerAdapter;
            synchronized (tagDrawerItems) {
                if (!tagDrawerItems.isEmpty() && adapter != null) {
                    // Resubmits only when the adapter holds nothing, so an adapter that is already
                    // filled is left as it is.
                    if (adapter.getItemCount() == 0) {
                        adapter.submitList(tagDrawerItems);
                    }
                    emptyView.setVisibility(android.view.View.GONE);
                    list.setVisibility(android.view.View.VISIBLE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }
            }
        }

        // Allows only one tag fetch at a time; a second caller returns and relies on the pending
        // result.
        if (!tagDrawerLoading.compareAndSet(false, true)) {
            return;
        }

        emptyView.setText(R.string.music_tag_loading);
        emptyView.setVisibility(android.view.View.VISIBLE);
        list.setVisibility(android.view.View.GONE);

        tagExecutor.submit(() -> {
            // Starts empty, so a thrown exception leaves an empty list, which the UI callback
            // handles the same way as a failure.
            List<TagDrawerItem> items = Collections.emptyList();
            Exception err = null;
            try {
                items = fetchTagDrawerItems();
            } catch (Exception e) {
                err = e;
            }
            final List<TagDrawerItem> finalItems = items;
            final Exception finalErr = err;
            runOnUiThread(() -> {
                // Cleared before the lifecycle check, so the flag can't stay stuck after the
                // activity finishes.
                tagDrawerLoading.set(false);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                TextView tagEmptyView = binding.musicDrawerTagEmpty;
                RecyclerView tagListView = binding.musicDrawerTagList;
                TagDrawerAdapter adapter = tagDrawerAdapter;
                if (tagEmptyView == null || tagListView == null) {
                    return;
                }

                // An error, a null result and an empty result all show the retry text; the cache
                // and tagDrawerLoaded stay untouched, so an earlier good list remains cached.
                if (finalErr != null || finalItems == null || finalItems.isEmpty()) {
                    tagEmptyView.setText(R.string.music_tag_retry);
                    tagEmptyView.setVisibility(android.view.View.VISIBLE);
                    tagListView.setVisibility(android.view.View.GONE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }

                // The cache is replaced as a whole, never merged, so it always mirrors the latest
                // successful fetch.
                synchronized (tagDrawerItems) {
                    tagDrawerItems.clear();
                    tagDrawerItems.addAll(finalItems);
                }
                tagDrawerLoaded = true;
                if (adapter != null) {
                    adapter.submitList(finalItems);
                }
                tagEmptyView.setVisibility(android.view.View.GONE);
                tagListView.setVisibility(android.view.View.VISIBLE);
                updateDrawerExtraSectionsVisibility();
            });
        });
    }

    /**
     * Creates the playlist adapter once; a click closes the drawer first and then opens the chosen
     * playlist.
     */
    private void ensureTagPlaylistDrawerAdapter() {
        if (tagPlaylistDrawerAdapter != null) {
            return;
        }
        tagPlaylistDrawerAdapter = new TagPlaylistDrawerAdapter(entry -> {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            openKuwoUserPlaylist(entry);
        });
    }

    /**
     * Does nothing unless playlists are showing; otherwise it resets all playlist-mode state back
     * to the tag view.
     */
    private void exitDrawerTagPlaylistsMode() {
        if (drawerTagMode != DrawerTagMode.PLAYLISTS) {
            return;
        }
        drawerTagMode = DrawerTagMode.TAGS;
        drawerActiveTag = null;
        drawerTagPlaylistsPage = 0;
        drawerTagPlaylistsTotal = -1;
        drawerTagPlaylistsHasMore = false;
        drawerTagPlaylists.clear();
        // Bumping the serial voids any page request still in flight, so its result can't
        // repopulate the list after leaving.
        drawerTagPlaylistsSessionSerial.incrementAndGet();

        TextView tagTitle = binding.musicDrawerTagTitle;
        if (tagTitle != null) {
            tagTitle.setText(R.string.music_tag_title);
        }
        View tagBack = binding.musicDrawerTagBack;
        if (tagBack != null) {
            tagBack.setVisibility(android.view.View.GONE);
        }
        RecyclerView list = binding.musicDrawerTagList;
        if (list != null && tagDrawerAdapter != null) {
            list.setAdapter(tagDrawerAdapter);
        }
        // Not forced, so the cached tag list is shown again without a network call whenever one
        // exists.
        loadTagDrawer(false);
    }

    /**
     * Clears the current tag's playlists and requests page 1 under a fresh session.
     */
    private void reloadDrawerTagPlaylists() {
        if (drawerTagMode != DrawerTagMode.PLAYLISTS || drawerActiveTag == null) {
            return;
        }
        // The new session is taken before the state is reset, so any older pending result fails
        // the serial check.
        final int session = drawerTagPlaylistsSessionSerial.incrementAndGet();
        drawerTagPlaylistsPage = 0;
        drawerTagPlaylistsTotal = -1;
        // hasMore is true, but page 0 still keeps maybeLoadMoreDrawerTagPlaylists inactive until
        // page 1 lands.
        drawerTagPlaylistsHasMore = true;
        drawerTagPlaylists.clear();
        if (tagPlaylistDrawerAdapter != null) {
            tagPlaylistDrawerAdapter.submitList(Collections.emptyList());
        }
        TextView emptyView = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (emptyView != null) {
            emptyView.setText(R.string.music_tag_loading);
            emptyView.setVisibility(android.view.View.VISIBLE);
        }
        if (list != null) {
            list.setVisibility(android.view.View.GONE);
        }
        loadDrawerTagPlaylistsPage(drawerActiveTag, 1, false, session);
    }

    /**
     * Swaps the list for the retry text; the tag argument doesn't affect what is shown.
     */
    private void showDrawerTagPlaylistsError(KuwoPlaylistTag tag) {
        TextView emptyView = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (emptyView != null) {
            emptyView.setText(R.string.music_tag_retry);
            emptyView.setVisibility(android.view.View.VISIBLE);
        }
        if (list != null) {
            list.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Requests the next page once the scroll position comes within 120dp of the content's bottom,
     * provided playlist mode has a loaded page and more to fetch.
     */
    private void maybeLoadMoreDrawerTagPlaylists(NestedScrollView scrollView, int scrollY) {
        if (drawerExtraSectionsVisible) {
            return;
        }
        if (drawerTagMode != DrawerTagMode.PLAYLISTS || !drawerTagPlaylistsHasMore || drawerTagPlaylistsLoading.get()) {
            return;
        }
        if (drawerTagPlaylistsPage < 1 || drawerActiveTag == null) {
            return;
        }
        View inner = scrollView.getChildAt(0);
        if (inner == null) {
            return;
        }
        // Remaining distance below the viewport. Example: content 2000px, scrollY 1200, view 700
        // gives diff 100; at density 1, 120dp is 120px, so 100 triggers a load, while at density 3
        // the threshold is 360px.
        int diff = inner.getMeasuredHeight() - (scrollY + scrollView.getHeight());
        if (diff > DensityUtils.dp2px(this, 120.0F)) {
            return;
        }
        // Passes the current serial, so a reload that happens before the response arrives voids
        // this request.
        loadDrawerTagPlaylistsPage(drawerActiveTag, drawerTagPlaylistsPage + 1, true, drawerTagPlaylistsSessionSerial.get());
    }

    /**
     * Fetches one page of a tag's playlists in the background; append false replaces the list, and
     * append true adds only new rows.
     */
    private void loadDrawerTagPlaylistsPage(KuwoPlaylistTag tag, int page, boolean append, int session) {
        if (page < 1) {
            return;
        }
        // At most one page request, whether reload or append, is in flight at a time; a call made
        // while one is pending returns with nothing queued.
        if (!drawerTagPlaylistsLoading.compareAndSet(false, true)) {
            return;
        }
        tagExecutor.submit(() -> {
            TagPlaylistPage loaded = null;
            Exception err = null;
            try {
                // The page size of 30 matches the fallback rule for hasMore below.
                loaded = fetchTagPlaylistPage(tag.id, page, TAG_PLAYLIST_PAGE_SIZE);
            } catch (Exception e) {
                err = e;
            }
            final Exception loadError = err;
            final TagPlaylistPage loadedPage = loaded;
            runOnUiThread(() -> {
                // Cleared before any early return, so later scrolls and reloads can request again.
                drawerTagPlaylistsLoading.set(false);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 丢弃过期会话或已切换标签的结果
                if (session != drawerTagPlaylistsSessionSerial.get()) {
                    return;
                }
                // Even within the same session, the result applies only if playlist mode is still
                // active for the very tag that was requested.
                if (drawerTagMode != DrawerTagMode.PLAYLISTS || drawerActiveTag == null) {
                    return;
                }
                if (!TextUtils.equals(drawerActiveTag.id, tag.id)) {
                    return;
                }
                TextView emptyView = binding.musicDrawerTagEmpty;
                RecyclerView list = binding.musicDrawerTagList;

                // A failed first page shows the retry text; a failed appended page is dropped
                // silently, and because page and hasMore stay unchanged, the next scroll near the
                // bottom asks again.
                if (loadError != null || loadedPage == null) {
                    if (!append) {
                        Log.w("MusicSearchActivity", "Failed to load tag playlists: " + tag.id, loadError);
                        showDrawerTagPlaylistsError(tag);
                    }
                    return;
                }

                List<KuwoUserPlaylistSummary> newItems = loadedPage.playlists;
                // A first page replaces whatever the list held before.
                if (!append) {
                    drawerTagPlaylists.clear();
                }
                if (newItems == null || newItems.isEmpty()) {
                    if (!append && tagPlaylistDrawerAdapter != null) {
                        tagPlaylistDrawerAdapter.submitList(Collections.emptyList());
                    }
                } else {
                    // Deduplicates by id against rows already held and within this page, and skips
                    // null rows or rows with an empty id. Example: held {a,b} and page
                    // [b,c,c,null] give merged [c].
                    Set<String> seen = new HashSet<>();
                    for (KuwoUserPlaylistSummary s : drawerTagPlaylists) {
                        seen.add(s.id);
                    }
                    List<KuwoUserPlaylistSummary> merged = new ArrayList<>();
                    for (KuwoUserPlaylistSummary s : newItems) {
                        if (s == null || TextUtils.isEmpty(s.id)) {
                            continue;
                        }
                        if (seen.contains(s.id)) {
                            continue;
                        }
                        seen.add(s.id);
                        merged.add(s);
                    }
                    drawerTagPlaylists.addAll(merged);
                    if (tagPlaylistDrawerAdapter != null) {
                        // A first page submits a copy of the whole list; an appended page passes
                        // only the newly merged rows.
                        if (!append) {
                            tagPlaylistDrawerAdapter.submitList(new ArrayList<>(drawerTagPlaylists));
                        } else {
                            tagPlaylistDrawerAdapter.appendList(merged);
                        }
                    }
                }

                // The page counter moves forward even when every row was a duplicate, so the next
                // request asks for the following page.
                drawerTagPlaylistsPage = page;
                drawerTagPlaylistsTotal = loadedPage.total;
                // With a known total, more remains while the held count is below it (75 total, 75
                // held after page 3, so false); otherwise a full page of 30 means more may remain,
                // and 29 or fewer ends paging.
                if (drawerTagPlaylistsTotal > 0) {
                    drawerTagPlaylistsHasMore = drawerTagPlaylists.size() < drawerTagPlaylistsTotal;
                } else {
                    drawerTagPlaylistsHasMore = newItems != null && newItems.size() >= TAG_PLAYLIST_PAGE_SIZE;
                }

                if (emptyView != null) {
                    emptyView.setVisibility(android.view.View.GONE);
                }
                if (list != null) {
                    list.setVisibility(android.view.View.VISIBLE);
                }
                NestedScrollView drawerScroll = binding.musicDrawerScroll;
                // Checks again right away, so a list too short to fill the viewport keeps loading
                // pages without the user scrolling.
                if (drawerTagPlaylistsHasMore && drawerScroll != null) {
                    maybeLoadMoreDrawerTagPlaylists(drawerScroll, drawerScroll.getScrollY());
                }
            });
        });
    }

    /**
     * Fetches and parses the bang list; HttpUrl.parse returns null on malformed input, and that
     * case is raised as an IOException.
     */
    private static List<BangDrawerItem> fetchBangDrawerItems() throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://wapi.kuwo.cn/api/pc/bang/list");
        if (url == null) {
            throw new IOException("Invalid bang list url");
        }
        String body = executeForString(url);
        return parseBangDrawerItems(body);
    }

    /**
     * Fetches and parses the tag list; a URL that fails to parse is raised as an IOException, just
     * like a network failure.
     */
    private static List<TagDrawerItem> fetchTagDrawerItems() throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("https://wapi.kuwo.cn/api/pc/classify/playlist/getTagList");
        if (url == null) {
            throw new IOException("Invalid tag list url");
        }
        String body = executeForString(url);
        return parseTagDrawerItems(body);
    }

    /**
     * Expects a root "child" array of categories, each holding a "child" array of entries; an
     * empty body or a missing array yields an empty list rather than an error.
     */
    private static List<BangDrawerItem> parseBangDrawerItems(String body) throws JSONException {
        List<BangDrawerItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return items;
        }
        JSONObject root = new JSONObject(body);
        JSONArray children = root.optJSONArray("child");
        if (children == null) {
            return items;
        }
        for (int i = 0; i < children.length(); i++) {
            JSONObject category = children.optJSONObject(i);
            if (category == null) {
                continue;
            }
            // The category label takes disname first and name second, using firstNonEmpty.
            String categoryName = firstNonEmpty(category.optString("disname"), category.optString("name"));
            JSONArray entries = category.optJSONArray("child");
            if (entries == null || entries.length() == 0) {
                continue;
            }
            List<KuwoBangEntry> categoryEntries = new ArrayList<>();
            for (int j = 0; j < entries.length(); j++) {
                JSONObject entry = entries.optJSONObject(j);
                if (entry == null) {
                    continue;
                }
                // Entries without a source id or a name are skipped; the cover is tried from pic2,
                // then pic, then pic5.
                String sourceId = firstNonEmpty(entry.optString("sourceid"), entry.optString("sourceId"));
                if (TextUtils.isEmpty(sourceId)) {
                    continue;
                }
                String entryName = firstNonEmpty(entry.optString("disname"), entry.optString("name"));
                if (TextUtils.isEmpty(entryName)) {
                    continue;
                }
                String coverUrl = firstNonEmpty(entry.optString("pic2"), entry.optString("pic"), entry.optString("pic5"));
                categoryEntries.add(new KuwoBangEntry(sourceId, entryName, categoryName, coverUrl));
            }
            // A category left with no usable entries adds neither a header nor any rows.
            if (categoryEntries.isEmpty()) {
                continue;
            }
            // A category with an empty name still contributes its entries, just without a header
            // row above them.
            if (!TextUtils.isEmpty(categoryName)) {
                items.add(BangDrawerItem.header(categoryName));
            }
            for (KuwoBangEntry entry : categoryEntries) {
                items.add(BangDrawerItem.entry(entry));
            }
        }
        return items;
    }

    /**
     * Expects a root "data" array of categories, each holding a "data" array of tags; each id and
     * name is looked up under two alternate keys through firstNonEmpty.
     */
    private static List<TagDrawerItem> parseTagDrawerItems(String body) throws JSONException {
        List<TagDrawerItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return items;
        }
        JSONObject root = new JSONObject(body);
        JSONArray categories = root.optJSONArray("data");
        if (categories == null) {
            return items;
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category == null) {
                continue;
            }
            String categoryId = firstNonEmpty(category.optString("id"), category.optString("cid"));
            String categoryName = firstNonEmpty(category.optString("name"), category.optString("disname"));
            // Categories matching either this id or this name are left out entirely, along with
            // all their tags.
            if ("68".equals(categoryId) || "专区".equals(categoryName)) {
                continue;
            }
            JSONArray children = category.optJSONArray("data");
            if (children == null || children.length() == 0) {
                continue;
            }
            List<KuwoPlaylistTag> categoryTags = new ArrayList<>();
            for (int j = 0; j < children.length(); j++) {
                JSONObject tag = children.optJSONObject(j);
                if (tag == null) {
                    continue;
                }
                String id = firstNonEmpty(tag.optString("id"), tag.optString("tagId"));
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                String tagName = firstNonEmpty(tag.optString("name"), tag.optString("disname"));
                if (TextUtils.isEmpty(tagName)) {
                    continue;
                }
                // The cover is tried from img, then pic2, then pic.
                String img = firstNonEmpty(tag.optString("img"), tag.optString("pic2"), tag.optString("pic"));
                categoryTags.add(new KuwoPlaylistTag(id, tagName, categoryName, img));
            }
            if (categoryTags.isEmpty()) {
                continue;
            }
            if (!TextUtils.isEmpty(categoryName)) {
                items.add(TagDrawerItem.header(categoryName));
            }
            for (KuwoPlaylistTag tag : categoryTags) {
                items.add(TagDrawerItem.entry(tag));
            }
        }
        return items;
    }

    /**
     * Switches the drawer list into playlist mode for the chosen tag: it resets the paging state,
     * shows the tag's name and the back control, swaps in the playlist adapter and starts loading
     * page 1.
     */
    private void openTagEntry(KuwoPlaylistTag tag) {
        drawerTagMode = DrawerTagMode.PLAYLISTS;
        drawerActiveTag = tag;
        drawerTagPlaylistsPage = 0;
        drawerTagPlaylistsTotal = -1;
        drawerTagPlaylistsHasMore = true;
        drawerTagPlaylists.clear();

        // The adapter has to exist before it can be set on the list below.
        ensureTagPlaylistDrawerAdapter();

        TextView tagTitle = binding.musicDrawerTagTitle;
        if (tagTitle != null) {
            tagTitle.setText(tag.name);
        }
        View tagBack = binding.musicDrawerTagBack;
        if (tagBack != null) {
            tagBack.setVisibility(android.view.View.VISIBLE);
        }
        RecyclerView list = binding.musicDrawerTagList;
        if (list != null && tagPlaylistDrawerAdapter != null) {
            list.setAdapter(tagPlaylistDrawerAdapter);
        }

        reloadDrawerTagPlaylists();
        // 从歌单标签进入二级页后，滚到新的歌单标签标题
        NestedScrollView scroll = binding.musicDrawerScroll;
        View anchor = binding.musicDrawerTagHeader;
        if (scroll != null && anchor != null) {
            // Deferred with post so the anchor's top is read on a later pass of the UI thread's
            // queue, after the view changes made above.
            scroll.post(() -> scroll.scrollTo(0, anchor.getTop()));
        }
    }

    /*
     * Loads song lists for remote playlists and charts off the main thread and shows them in a shared
     * playlist panel. Opening a user playlist or a chart entry bumps a request serial, shows a loading
     * state and submits a fetch to a single-thread executor. The result comes back through
     * runOnUiThread and is dropped if the activity is finishing or a newer request has moved the
     * serial on. User playlist songs come first from a playlist web page, read by hand-written bracket
     * and string scanning, and then from a JSON endpoint when that yields nothing. Tag pages of
     * playlists are parsed from a JSON endpoint into small immutable holders, and every HTTP call
     * shares one static client and is tracked in a static list while it runs.
     */

    /*
     * In the code here, the view binding and the visible-playlist fields are touched only on the main
     * thread; background tasks reach them only through runOnUiThread.
     */

    /**
     * Must be called on the main thread, because it shows the loading state directly. The token is
     * taken before the loading state is shown and the task is queued, so any earlier fetch still
     * running finds the serial already moved on. The task reads only summary.id and touches no
     * views.
     */
    private void openKuwoUserPlaylist(@NonNull KuwoUserPlaylistSummary summary) {
        persistLastKuwoPlaylistView(summary);
        int token = tagSongsRequestSerial.incrementAndGet();
        showKuwoUserPlaylistLoading(summary);
        tagExecutor.submit(
                () -> {
                    // Starts as an empty list so the variable always has a value if the fetch
                    // throws; loadError alone decides which branch the callback takes.
                    List<PlaylistSong> songs = Collections.emptyList();
                    Exception error = null;

                    try {
                        songs = fetchKuwoPlaylistSongs(summary.id);
                    } catch (Exception e) {
                        error = e;
                    }

                    // Copied into final locals because the runOnUiThread lambda can only capture
                    // effectively final variables.
                    final List<PlaylistSong> loadedSongs = songs;
                    final Exception loadError = error;

                    runOnUiThread(
                            () -> {
                                // Skips the result when the activity is going away, so no views
                                // are touched after destroy, or when a newer open has moved the
                                // serial past this token.
                                if (isFinishing() || isDestroyed() || token != tagSongsRequestSerial.get()) {
                                    return;
                                }

                                if (loadError != null) {
                                    Log.w(
                                            "MusicSearchActivity",
                                            "Failed to load kuwo playlist songs: " + summary.id,
                                            loadError);
                                    // The error state wires a retry tap that calls
                                    // openKuwoUserPlaylist again with the same summary, which
                                    // takes a fresh token.
                                    showKuwoUserPlaylistError(summary);
                                    return;
                                }

                                // User playlists are shown through the same page as chart entries.
                                // The songs are copied into a new ArrayList that only this
                                // BangPlaylist holds.
                                showBangPlaylistPage(
                                        new BangPlaylist(summary.id, summary.name, new ArrayList<>(loadedSongs)));
                            });
                });
    }

    /**
     * Switches to the playlist page, hides the search, chart and download views, blanks the track
     * list and shows the loading text in the empty-state view. The optional views are
     * null-checked, so this works when the inflated layout lacks any of them. Apart from the text
     * and the click listener, it matches showKuwoUserPlaylistError step for step, so layout
     * changes to one apply to the other.
     */
    private void showKuwoUserPlaylistLoading(@NonNull KuwoUserPlaylistSummary summary) {
        setCurrentPage(PageView.PLAYLIST);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);

        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
            // Stops any refresh spinner, so it does not keep spinning hidden under the loading
            // state.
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
            // The adapter loses its listener and gets an empty list, so no rows from the previous
            // playlist stay on screen or stay wired while loading.
            playlistTrackAdapter.setListener(null);
            playlistTrackAdapter.submitList(Collections.emptyList());
        }

        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_tag_loading);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
            // Removes any retry listener left by an earlier error state, so tapping the loading
            // text does nothing.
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
     * Same steps as the loading state, but shows the retry text and makes the empty-state view
     * reopen this summary when tapped.
     */
    private void showKuwoUserPlaylistError(@NonNull KuwoUserPlaylistSummary summary) {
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
            // Each tap goes through openKuwoUserPlaylist, which bumps the serial and shows the
            // loading state, so repeated taps keep only the last fetch's result.
            binding.musicPlaylistTracksEmpty.setOnClickListener(
                    view -> openKuwoUserPlaylist(summary));
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The chart counterpart of openKuwoUserPlaylist, with its own serial and executor. A chart
     * fetch and a playlist fetch never drop each other's results; whichever callback runs last
     * calls showBangPlaylistPage and fills the panel.
     */
    private void openBangEntry(@NonNull KuwoBangEntry entry) {
        persistLastBangEntryView(entry);
        int token = bangSongsRequestSerial.incrementAndGet();
        showBangPlaylistLoading(entry);

        bangExecutor.submit(
                () -> {
                    List<PlaylistSong> songs = Collections.emptyList();
                    Exception error = null;

                    try {
                        songs = fetchBangSongs(entry.sourceId);
                    } catch (Exception e) {
                        error = e;
                    }

                    final List<PlaylistSong> loadedSongs = songs;
                    final Exception loadError = error;

                    runOnUiThread(
                            () -> {
                                // Same lifecycle and token check as the playlist path, but against
                                // the chart serial.
                                if (isFinishing() || isDestroyed() || token != bangSongsRequestSerial.get()) {
                                    return;
                                }

                                if (loadError != null) {
                                    Log.w("MusicSearchActivity", "Failed to load bang songs: " + entry.sourceId, loadError);
                                    showBangPlaylistError(entry);
                                    return;
                                }

                                // The entry's sourceId becomes the playlist id and its name the
                                // title.
                                showBangPlaylistPage(
                                        new BangPlaylist(entry.sourceId, entry.name, new ArrayList<>(loadedSongs)));
                            });
                });
    }

    /**
     * Asks the tag endpoint for one page of playlists and maps each item to a summary. The total
     * is 0 for an empty body or a missing "data" object, -1 when "data" lacks "total", and
     * otherwise the server's value, even when the list is empty.
     */
    @NonNull
    private static TagPlaylistPage fetchTagPlaylistPage(
            @NonNull String tagId, int pn, int requestSize) throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://wapi.kuwo.cn/api/pc/classify/playlist/getTagPlayList");
        if (url == null) {
            throw new IOException("Invalid tag playlist url");
        }

        // Clamps both values to at least 1: pn 0 and requestSize -5 become pn=1 and rn=1, so the
        // query never asks for a zero or negative page.
        int safePn = Math.max(1, pn);
        int safeRequestSize = Math.max(1, requestSize);
        HttpUrl queryUrl =
                url.newBuilder()
                        .addQueryParameter("loginUid", "0")
                        .addQueryParameter("loginSid", "0")
                        .addQueryParameter("appUid", "YOUR_APP_UID")
                        .addQueryParameter("pn", String.valueOf(safePn))
                        .addQueryParameter("rn", String.valueOf(safeRequestSize))
                        .addQueryParameter("id", tagId)
                        .build();

        String body = executeForString(queryUrl);
        if (TextUtils.isEmpty(body)) {
            return new TagPlaylistPage(0, Collections.emptyList());
        }

        // Only an empty body counts as no results; a body that is not a JSON object throws
        // JSONException to the caller.
        JSONObject response = new JSONObject(body);
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return new TagPlaylistPage(0, Collections.emptyList());
        }

        int total = data.optInt("total", -1);
        JSONArray playlistArray = data.optJSONArray("data");
        if (playlistArray == null || playlistArray.length() == 0) {
            return new TagPlaylistPage(total, Collections.emptyList());
        }

        List<KuwoUserPlaylistSummary> playlists = new ArrayList<>();
        for (int index = 0; index < playlistArray.length(); index++) {
            JSONObject item = playlistArray.optJSONObject(index);
            if (item == null) {
                continue;
            }

            // Items with no id under any of the three keys are skipped. The name falls back to
            // "disname" and then to the id itself.
            String sourceId =
                    firstNonEmpty(item.optString("id"), item.optString("pid"), item.optString("playlistId"));
            if (TextUtils.isEmpty(sourceId)) {
                continue;
            }

            String name =
                    firstNonEmpty(item.optString("name"), item.optString("disname"), sourceId);
            // The cover candidates are not passed through normalizeUrl here, unlike in song
            // parsing.
            String coverUrl =
                    firstNonEmpty(
                            item.optString("img"), item.optString("pic"), item.optString("pic2"));
            playlists.add(new KuwoUserPlaylistSummary(sourceId, name, coverUrl));
        }

        return new TagPlaylistPage(total, playlists);
    }

    /**
     * Asks the same endpoint for page 1 with size 1 and turns the first item into a summary.
     * Returns null when the body is empty, "data" or its array is missing or empty, or the first
     * item is not an object or has no id. Unlike fetchTagPlaylistPage, the name falls back
     * straight to the id without trying "disname".
     */
    @Nullable
    private static KuwoUserPlaylistSummary fetchFirstTagPlaylist(@NonNull String tagId)
            throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://wapi.kuwo.cn/api/pc/classify/playlist/getTagPlayList");
        if (url == null) {
            throw new IOException("Invalid tag playlist url");
        }

        HttpUrl queryUrl =
                url.newBuilder()
                        .addQueryParameter("loginUid", "0")
                        .addQueryParameter("loginSid", "0")
                        .addQueryParameter("appUid", "YOUR_APP_UID")
                        .addQueryParameter("pn", "1")
                        .addQueryParameter("rn", "1")
                        .addQueryParameter("id", tagId)
                        .build();

        String body = executeForString(queryUrl);
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        // Malformed JSON throws here rather than returning null.
        JSONObject response = new JSONObject(body);
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }

        JSONArray playlistArray = data.optJSONArray("data");
        if (playlistArray == null || playlistArray.length() == 0) {
            return null;
        }

        JSONObject item = playlistArray.optJSONObject(0);
        if (item == null) {
            return null;
        }

        String sourceId =
                firstNonEmpty(item.optString("id"), item.optString("pid"), item.optString("playlistId"));
        if (TextUtils.isEmpty(sourceId)) {
            return null;
        }

        String name = firstNonEmpty(item.optString("name"), sourceId);
        String coverUrl =
                firstNonEmpty(item.optString("img"), item.optString("pic"), item.optString("pic2"));
        return new KuwoUserPlaylistSummary(sourceId, name, coverUrl);
    }

    // Tries the playlist web page first and falls back to the legacy API when it yields nothing or fails.
    @NonNull
    private static List<PlaylistSong> fetchKuwoPlaylistSongs(@NonNull String playlistId)
            throws IOException, JSONException {
        // Keeps the page-scrape error so it can be rethrown in preference to the fallback's error
        // if both fail.
        Exception detailError = null;

        try {
            List<PlaylistSong> songs = fetchKuwoPlaylistSongsFromPlaylistDetail(playlistId);
            // An empty scrape result falls through to the fallback like a failure, but records no
            // error, so a later fallback failure reports its own error.
            if (!songs.isEmpty()) {
                return songs;
            }
        } catch (Exception e) {
            detailError = e;
        }

        try {
            // The fallback's result is returned as it is, even when empty, so an empty list means
            // neither source produced songs.
            return fetchKuwoPlaylistSongsFromLegacyApi(playlistId);
        } catch (Exception legacyError) {
            // When the scrape threw, its error wins and the fallback's error is dropped. Example:
            // the scrape threw IOException "HTTP 404" and the fallback threw JSONException, so the
            // caller gets the IOException. A checked type other than the two declared ones is
            // wrapped in IOException.
            if (detailError instanceof IOException) {
                throw (IOException) detailError;
            }
            if (detailError instanceof JSONException) {
                throw (JSONException) detailError;
            }
            if (detailError instanceof RuntimeException) {
                throw (RuntimeException) detailError;
            }
            if (detailError != null) {
                throw new IOException("Failed to load kuwo playlist songs", detailError);
            }
            // Reached only when the scrape returned an empty list without throwing, so the
            // fallback's own error is reported.
            if (legacyError instanceof IOException) {
                throw (IOException) legacyError;
            }
            if (legacyError instanceof JSONException) {
                throw (JSONException) legacyError;
            }
            throw new IOException("Failed to load kuwo playlist songs", legacyError);
        }
    }

    /**
     * Requests one page from the JSON endpoint, passes the body through sanitizeJsonBody and
     * parses it. A non-2xx status or a missing body throws IOException.
     */
    @NonNull
    private static List<PlaylistSong> fetchKuwoPlaylistSongsFromLegacyApi(@NonNull String playlistId)
            throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://nplserver.kuwo.cn/pl.s");
        if (url == null) {
            throw new IOException("Invalid kuwo playlist url");
        }

        // Only page 0 with rn 300 is requested and no further pages are fetched, so the result
        // holds at most what this one response returns.
        HttpUrl queryUrl =
                url.newBuilder()
                        .addQueryParameter("op", "getlistinfo")
                        .addQueryParameter("pid", playlistId)
                        .addQueryParameter("pn", "0")
                        .addQueryParameter("rn", "300")
                        .addQueryParameter("encode", "utf8")
                        .addQueryParameter("keyset", "pl2012")
                        .addQueryParameter("vipver", "MUSIC_9.0.2.0")
                        .addQueryParameter("newver", "1")
                        .build();

        Request request =
                new Request.Builder()
                        .url(queryUrl)
                        .addHeader(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36")
                        .addHeader("Referer", "https://www.kuwo.cn/")
                        .addHeader("Accept", "application/json")
                        .build();

        // Registered before execute and removed in finally, so the call leaves runningCalls
        // whether execute succeeds, gets an error status or throws.
        Call call = httpClient.newCall(request);
        runningCalls.add(call);
        // try-with-resources closes the response after its body has been read into a string.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("empty body");
            }

            String body = responseBody.string();
            return parseKuwoPlaylistSongs(sanitizeJsonBody(body));
        } finally {
            runningCalls.remove(call);
        }
    }

    /**
     * Fetches the playlist web page as HTML, with the id appended to the path. HttpUrl.parse
     * returns null when the result is not a valid http or https URL, which becomes an IOException.
     * Scanner errors also surface as IOException, so fetchKuwoPlaylistSongs falls back in both
     * cases.
     */
    @NonNull
    private static List<PlaylistSong> fetchKuwoPlaylistSongsFromPlaylistDetail(
            @NonNull String playlistId) throws IOException {
        HttpUrl url = HttpUrl.parse("https://www.kuwo.cn/playlist_detail/" + playlistId);
        if (url == null) {
            throw new IOException("Invalid kuwo playlist detail url");
        }

        Request request =
                new Request.Builder()
                        .url(url)
                        .addHeader(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36")
                        .addHeader("Accept", "text/html")
                        .build();

        Call call = httpClient.newCall(request);
        runningCalls.add(call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("empty body");
            }

            String body = responseBody.string();
            return parseKuwoPlaylistSongsFromPlaylistDetailHtml(body);
        } finally {
            runningCalls.remove(call);
        }
    }

    /**
     * Looks for the song array in this order: root "musiclist", data "musiclist", data "data",
     * then root "data". Example: {"data":{"musiclist":[...]}} is found at the second step and
     * {"data":[...]} at the last. When no array is found it returns an empty list rather than
     * throwing.
     */
    @NonNull
    private static List<PlaylistSong> parseKuwoPlaylistSongs(@Nullable String body)
            throws JSONException {
        List<PlaylistSong> songs = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return songs;
        }

        JSONObject root = new JSONObject(body);
        JSONArray list = root.optJSONArray("musiclist");
        if (list == null) {
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                list = data.optJSONArray("musiclist");
                if (list == null) {
                    list = data.optJSONArray("data");
                }
            }
        }
        if (list == null) {
            list = root.optJSONArray("data");
        }
        if (list == null) {
            return songs;
        }

        for (int index = 0; index < list.length(); index++) {
            JSONObject item = list.optJSONObject(index);
            if (item == null) {
                continue;
            }

            // Items with neither "name" nor "title" are skipped.
            String title = firstNonEmpty(item.optString("name"), item.optString("title"));
            if (TextUtils.isEmpty(title)) {
                continue;
            }

            String artist = firstNonEmpty(item.optString("artist"), item.optString("singer"));
            // The cover candidates are tried in this order and the result goes through
            // normalizeUrl. When that result is empty, the two-argument constructor leaves
            // coverUrl null.
            String coverUrl =
                    normalizeUrl(
                            firstNonEmpty(
                                    item.optString("pic"),
                                    item.optString("pic2"),
                                    item.optString("cover"),
                                    item.optString("albumpic"),
                                    item.optString("albumPic"),
                                    item.optString("pic120"),
                                    item.optString("pic300"),
                                    item.optString("pic500"),
                                    item.optString("img")));
            if (TextUtils.isEmpty(coverUrl)) {
                songs.add(new PlaylistSong(title, artist));
            } else {
                songs.add(new PlaylistSong(title, artist, coverUrl));
            }
        }

        return songs;
    }

    /**
     * Scans the page text for a musicList array literal and reads each object by string scanning
     * instead of a JSON parser, so single-quoted strings are handled as well as double-quoted
     * ones. Returns an empty list when the marker is absent; unbalanced brackets throw IOException
     * from findMatchingBracket.
     */
    @NonNull
    private static List<PlaylistSong> parseKuwoPlaylistSongsFromPlaylistDetailHtml(
            @Nullable String body) throws IOException {
        List<PlaylistSong> songs = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return songs;
        }

        // Only these two exact spellings match; any other spacing, such as a tab, leads to an
        // empty list.
        int markerIndex = body.indexOf("musicList:[");
        if (markerIndex < 0) {
            markerIndex = body.indexOf("musicList: [");
        }
        if (markerIndex < 0) {
            return songs;
        }

        // Both markers end with '[', so this finds the bracket inside the marker itself.
        int listStart = body.indexOf('[', markerIndex);
        if (listStart < 0) {
            return songs;
        }

        int listEnd = findMatchingBracket(body, listStart, '[', ']');
        if (listEnd <= listStart) {
            return songs;
        }

        // The section leaves out the outer brackets, so the loop sees only the list's contents.
        String listSection = body.substring(listStart + 1, listEnd);
        int cursor = 0;
        while (cursor < listSection.length()) {
            int objectStart = listSection.indexOf('{', cursor);
            if (objectStart < 0) {
                break;
            }

            // Each object is matched whole, nested braces included, and the cursor then jumps past
            // its end, so objects nested inside an item are never read as list items.
            int objectEnd = findMatchingBracket(listSection, objectStart, '{', '}');
            if (objectEnd <= objectStart) {
                break;
            }

            // The braces are stripped so extractTopLevelJsStringValue sees only the object's body.
            String objectJson = listSection.substring(objectStart + 1, objectEnd);
            String title = extractTopLevelJsStringValue(objectJson, "name");
            // Objects without a non-empty name are skipped, but the cursor still advances past
            // them.
            if (!TextUtils.isEmpty(title)) {
                String artist = extractTopLevelJsStringValue(objectJson, "artist");
                String coverUrl =
                        normalizeUrl(
                                firstNonEmpty(
                                        extractTopLevelJsStringValue(objectJson, "pic"),
                                        extractTopLevelJsStringValue(objectJson, "pic2"),
                                        extractTopLevelJsStringValue(objectJson, "cover"),
                                        extractTopLevelJsStringValue(objectJson, "img"),
                                        extractTopLevelJsStringValue(objectJson, "albumpic"),
                                        extractTopLevelJsStringValue(objectJson, "albumPic"),
                                        extractTopLevelJsStringValue(objectJson, "pic120"),
                                        extractTopLevelJsStringValue(objectJson, "pic300"),
                                        extractTopLevelJsStringValue(objectJson, "pic500")));
                if (TextUtils.isEmpty(coverUrl)) {
                    songs.add(new PlaylistSong(title, artist));
                } else {
                    songs.add(new PlaylistSong(title, artist, coverUrl));
                }
            }

            cursor = objectEnd + 1;
        }

        return songs;
    }

    /**
     * Returns the index of the closeChar that balances the openChar at startIndex. Only that one
     * bracket pair is counted, and anything inside single- or double-quoted strings is ignored,
     * with a backslash escaping the next character. Example: for [1,"]",[2]] starting at 0, depth
     * goes to 1, the quoted ] is skipped, [ makes 2, ] makes 1 and the last ] makes 0, returning
     * index 10. Throws IOException when startIndex does not hold openChar or the text ends before
     * depth returns to zero.
     */
    private static int findMatchingBracket(
            @NonNull String text, int startIndex, char openChar, char closeChar) throws IOException {
        if (startIndex < 0 || startIndex >= text.length() || text.charAt(startIndex) != openChar) {
            throw new IOException("Invalid bracket start");
        }

        int depth = 0;
        boolean inString = false;
        char quote = '\0';
        boolean escaped = false;

        for (int index = startIndex; index < text.length(); index++) {
            char current = text.charAt(index);
            if (inString) {
                // Inside a string, an escaped character is consumed without being checked, so \"
                // does not end a double-quoted string.
                if (escaped) {
                    escaped = false;
                } else if (current == '\\') {
                    escaped = true;
                } else if (current == quote) {
                    inString = false;
                    quote = '\0';
                }
                continue;
            }

            // A quote opens a string only outside strings, and only the same quote kind closes it,
            // so an apostrophe inside a double-quoted string has no effect.
            if (current == '"' || current == '\'') {
                inString = true;
                quote = current;
                continue;
            }

            // Other bracket kinds are not counted, so braces inside brackets, balanced or not,
            // leave depth unchanged.
            if (current == openChar) {
                depth++;
            } else if (current == closeChar) {
                depth--;
                if (depth == 0) {
                    return index;
                }
            }
        }

        throw new IOException("Unmatched bracket");
    }

    /**
     * Returns the unescaped string value of a key in an object body. Returns null when the key is
     * missing, the value is not a quoted string, or no closing quote is found.
     */
    @Nullable
    private static String extractTopLevelJsStringValue(@NonNull String objectJson, @NonNull String key)
            throws IOException {
        int valueStart = indexOfTopLevelKey(objectJson, key);
        if (valueStart < 0) {
            return null;
        }

        // Always step past the character following the key, then skip whitespace.
        int cursor = valueStart + key.length();
        do {
            cursor++;
        } while (cursor < objectJson.length() && Character.isWhitespace(objectJson.charAt(cursor)));
        if (cursor >= objectJson.length()) {
            return null;
        }

        // Only a string literal is accepted; a number, boolean, nested object or null value gives
        // null.
        char quote = objectJson.charAt(cursor);
        if (quote != '"' && quote != '\'') {
            return null;
        }

        int endQuote = findJsStringEnd(objectJson, cursor, quote);
        // An end position not past the opening quote is treated as no closing quote.
        if (endQuote <= cursor) {
            return null;
        }

        // Only the text between the quotes is unescaped.
        return unescapeJsString(objectJson.substring(cursor + 1, endQuote));
    }

    /**
     * An immutable song row. The two shorter constructors leave coverBitmap null, and the
     * two-argument one also leaves coverUrl null, which the parsers use when no cover candidate is
     * non-empty.
     */
    private static final class PlaylistSong {

        final String title;
        final String artist;
        final String coverUrl;
        final Bitmap coverBitmap;

        PlaylistSong(@NonNull String title, @Nullable String artist) {
            this(title, artist, null, null);
        }

        PlaylistSong(
                @NonNull String title, @Nullable String artist, @Nullable String coverUrl) {
            this(title, artist, coverUrl, null);
        }

        PlaylistSong(
                @NonNull String title,
                @Nullable String artist,
                @Nullable String coverUrl,
                @Nullable Bitmap coverBitmap) {
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.coverBitmap = coverBitmap;
        }
    }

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

    /*
     * 音乐搜索界面。
     */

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
        while (randomBackStack.size() > RANDOM_HISTORY_LIMIT) {
            randomBackStack.removeLast();
        }
    }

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
            REQ_POST_NOTIFICATIONS);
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

    /*
     * Runs a music screen that switches between search, chart, download and playlist pages by toggling
     * container visibility and recording the current page, and imports zipped folders into a target
     * directory. Playlist pages share one track adapter whose listener is replaced on each show, and
     * the visible AI, chart ("bang") or imported playlist fields decide which playback starter a tap
     * reaches. The import path opens the content URI, walks zip entries, normalizes and strips each
     * name, resolves it under the canonical target, and copies file bytes. Imported and AI playlist
     * lists are read only through synchronized snapshots.
     */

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

    /*
     * Drives the playlist and download pages of the music screen. Each playlist show method hides the
     * search, chart and download sections and clears whichever imported, AI or Bang playlist was
     * visible. It then fills the shared track adapter, or shows an empty message or a retry prompt.
     * When a Bang playlist is shown, rows without a cover are looked up on one background thread in a
     * window around the visible rows. A serial counter and the visible-playlist field let queued work
     * stop once the page changes, and cover results replace the song entry in its list and reach the
     * adapter on the UI thread.
     */

    // ==================== 数据结构 ====================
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

    /*
     * Picks the next or previous track for whichever source the player is playing from: search
     * results, a random-audio feed, downloaded files, or an imported, AI or Bang playlist. All
     * playback state is held in static fields, so it outlives any one activity instance. The static
     * *Internal methods take an optional activity: with one, they switch through the UI and show
     * PopTip messages; with null, they switch headlessly. The same static fields also keep the page
     * switching and chart refresh on this screen in step. playbackContext picks the branch, and
     * playbackMode (sequential, shuffle, loop) picks the index inside that branch.
     */

    /*
     * 音乐搜索活动页面
     */

    /** 随机音频接口一次可拿到的曲源数据。 */
    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        /**
         * Each of the seven arguments is stored unchanged in the field of the same name, including
         * lyrics, which is declared below the constructor.
         */
        SimpleSong(String title, String singer, String coverUrl, String pageUrl, String streamUrl, String subtitle, String lyrics) {
            this.title = title;
            this.singer = singer;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.subtitle = subtitle;
            this.lyrics = lyrics;
        }

        final String lyrics;
    }

    /**
     * Outside the search page, the search bar is hidden and the remembered pre-search page is
     * dropped. The top action and drawer buttons are shown on every page except search, and the
     * back icon is redrawn for the new page.
     */
    private void setCurrentPage(PageView page) {
        currentPage = page;
        if (page != PageView.SEARCH && binding.musicSearchBar != null) {
            binding.musicSearchBar.setVisibility(View.GONE);
        }
        if (page != PageView.SEARCH) {
            previousPageForSearch = null;
        }
        setTopActionsVisible(page != PageView.SEARCH);
        updateBackIcon();
    }

    /**
     * Search uses a close icon tinted with the primary text colour. Other pages use the back icon
     * and clear the tint, since the same ImageView is reused and would otherwise keep the search
     * tint.
     */
    private void updateBackIcon() {
        ImageView back = binding.musicSearchBack;
        if (back == null) {
            return;
        }
        if (currentPage == PageView.SEARCH) {
            back.setImageResource(R.drawable.ic_close);
            back.setColorFilter(getColor(R.color.app_text_primary));
        } else {
            back.setImageResource(R.drawable.ic_nav_back);
            back.setColorFilter(null);
        }
    }

    /**
     * Each view is null-checked, so a layout that lacks either button is still handled.
     */
    private void setTopActionsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        View action = binding.musicSearchAction;
        if (action != null) {
            action.setVisibility(visibility);
        }
        View drawer = binding.musicDrawerButton;
        if (drawer != null) {
            drawer.setVisibility(visibility);
        }
    }

    /**
     * Delegates to loadAndPlayDownloadedFile with both boolean flags set to true.
     */
    private void playDownloadedPackage(File file) {
        loadAndPlayDownloadedFile(file, true, true);
    }

    /**
     * With no cards, the refresh spinner is stopped at once; otherwise it would stay on with no
     * callback to turn it off.
     */
    private void refreshCharts() {
        if (randomCards.isEmpty()) {
            binding.musicChartRefresh.setRefreshing(false);
            return;
        }
        binding.musicChartRefresh.setRefreshing(true);
        // One count per card. Each load callback decrements it, and only the callback that reaches
        // zero stops the spinner; for three cards, the third callback to finish stops it, whatever
        // order they finish in.
        AtomicInteger remaining = new AtomicInteger(randomCards.size());
        for (int i = 0; i < randomCards.size(); i++) {
            RandomAudioCard card = randomCards.get(i);
            card.load(true, false, true, () -> {
                if (remaining.decrementAndGet() == 0) {
                    binding.musicChartRefresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 播放排行榜卡片中的歌曲，并以该音源开启随机会话。
     */
    private void playChartSong(SimpleSong song, RandomAudioType type) {
        // A song without a stream URL cannot be played, so the user is told and no session is
        // started.
        if (song == null || TextUtils.isEmpty(song.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        // The random session is set up with this source before playback begins, so the track that
        // is playing and the random context agree.
        MusicTrack track = buildTrackFromSong(song, type.sourceId);
        startRandomSession(type, track);
        startPlayback(track);
    }

    /**
     * 曲目播放结束时自动切到下一首。
     */
    private void handleTrackEnded() {
        // Automatic advance passes explicitFromUser = false, so it shows no toasts; at the end of
        // search results it stops playback rather than reporting.
        playNextInternal(false);
    }

    /** 播放下一首：按当前播放上下文（playbackContext）切走对应队列，常用于自动连播。 */
    private void playNextInternal(boolean explicitFromUser) {
        playNextInternalStatic(explicitFromUser, this);
    }

    /**
     * 按播放上下文分派到对应的下一首逻辑；instance 为 null 时在后台执行。
     */
    private static boolean playNextInternalStatic(boolean explicitFromUser, MusicSearchActivity instance) {
        // Returns true when a switch or restart was started. Each context has its own handler, and
        // they share no index state.
        switch (playbackContext) {
            case SEARCH_RESULTS:
                return handleSearchNext(explicitFromUser, instance);
            case PLAYLIST:
                return handlePlaylistNextInternal(explicitFromUser, instance);
            case DOWNLOADS:
                return handleDownloadNextInternal(explicitFromUser, instance);
            case RANDOM_FEED:
                return handleRandomNextInternal(explicitFromUser, instance);
            case NONE:
            default:
                // The NONE case warns only when the user asked and an activity exists to show the
                // tip; automatic advance fails silently.
                if (explicitFromUser && instance != null) {
                    instance.showUnsupportedSourceToast();
                }
                return false;
        }
    }

    /** 搜索结果的下一首：队列尽头时提示或停止播放。 */
    private static boolean handleSearchNext(boolean explicitFromUser, MusicSearchActivity instance) {
        // Refers to the live static list rather than a copy, so any change made by
        // restoreSearchQueue is seen on the next lines.
        List<MusicTrack> queue = playbackQueue;
        // An empty queue gets one chance to be restored; only if that also fails does the method
        // report no next track.
        if (queue.isEmpty() && !restoreSearchQueue()) {
            if (explicitFromUser && instance != null) {
                instance.showNoNextTrackToast();
            }
            return false;
        }
        // In LOOP mode, "next" replays the current track instead of moving.
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            // Shuffle cannot choose a different track from a queue of one, so it replays the
            // current track instead; this also keeps the loop below from spinning forever.
            if (queue.size() <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            // Draws again until the index differs from the current one. For a queue of 3 at index
            // 1, a draw of 1 is rejected and a draw of 2 is accepted.
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
            } while (nextIndex == playbackQueueIndex);
        } else {
            // Sequential next does not wrap: at index 4 of a five-track queue it computes 5, which
            // fails the bounds check below.
            nextIndex = playbackQueueIndex + 1;
        }
        // Only shuffle draws and non-final sequential steps get here, because any index past the
        // end fails this check.
        if (nextIndex < playbackQueue.size()) {
            return playTrackAtQueueIndexInternal(nextIndex, instance);
        }
        // At the end of the queue, a user request only shows a tip and leaves the current track
        // playing, but automatic advance stops playback.
        if (explicitFromUser) {
            if (instance != null) {
                instance.showNoNextTrackToast();
            }
        } else {
            // 自动切歌：队列尽头时停止播放
            stopPlaybackGlobal();
        }
        return false;
    }

    /** 显示「来源不支持切歌」提示。 */
    private void showUnsupportedSourceToast() {
        PopTip.show(getString(R.string.music_player_source_not_supported));
    }

    /** 提示没有下一首。 */
    private void showNoNextTrackToast() {
        PopTip.show(getString(R.string.music_player_no_next_track));
    }

    /** 提示没有上一首。 */
    private void showNoPreviousTrackToast() {
        PopTip.show(getString(R.string.music_player_no_previous_track));
    }

    /** 播放上一首：按播放上下文切歌，随机音频使用返回栈。 */
    private void playPreviousInternal() {
        playPreviousInternalStatic(this);
    }

    /**
     * 按播放上下文切到上一首；instance 为 null 时在后台执行。
     */
    private static boolean playPreviousInternalStatic(MusicSearchActivity instance) {
        // Mirrors the next-track dispatch, but there is no explicitFromUser flag here: previous
        // always comes from the user, so every failure shows a tip when an activity exists.
        switch (playbackContext) {
            case SEARCH_RESULTS: {
                List<MusicTrack> queue = playbackQueue;
                if (queue.isEmpty() && !restoreSearchQueue()) {
                    if (instance != null) {
                        instance.showNoPreviousTrackToast();
                    }
                    return false;
                }
                if (playbackMode == PlaybackMode.LOOP) {
                    restartCurrentTrackGlobal();
                    return true;
                }
                int prevIndex;
                if (playbackMode == PlaybackMode.SHUFFLE) {
                    if (queue.size() <= 1) {
                        restartCurrentTrackGlobal();
                        return true;
                    }
                    do {
                        prevIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
                    } while (prevIndex == playbackQueueIndex);
                } else {
                    // Sequential previous also does not wrap: from index 0 it gives -1, and a tip
                    // is shown instead.
                    prevIndex = playbackQueueIndex - 1;
                }
                // Both bounds are checked because the sequential step can go below zero.
                if (prevIndex >= 0 && prevIndex < playbackQueue.size()) {
                    return playTrackAtQueueIndexInternal(prevIndex, instance);
                }
                if (instance != null) {
                    instance.showNoPreviousTrackToast();
                }
                return false;
            }
            case PLAYLIST:
                return handlePlaylistPreviousInternal(instance);
            case DOWNLOADS:
                return handleDownloadPreviousInternal(instance);
            case RANDOM_FEED: {
                // 随机音频：从返回栈取上一首，当前曲目压入前进栈
                ArrayDeque<MusicTrack> stack = randomBackStack;
                // An empty back stack means this is the first random track of the session.
                if (stack.isEmpty()) {
                    if (instance != null) {
                        instance.showNoPreviousTrackToast();
                    }
                    return false;
                }
                // The current track moves onto the forward stack, so a later next replays it
                // instead of fetching a new one.
                MusicTrack previous = stack.pop();
                if (nowPlaying != null) {
                    randomForwardStack.push(nowPlaying);
                }
                // The queue is reduced to the single track being played at index 0, so the
                // search-queue fields always describe what is playing.
                playbackContext = PlaybackContextType.RANDOM_FEED;
                playbackQueue.clear();
                playbackQueue.add(previous);
                playbackQueueIndex = 0;
                if (instance != null) {
                    instance.startPlayback(previous);
                } else {
                    startPlaybackInternal(previous, null);
                }
                return true;
            }
            case NONE:
            default:
                if (instance != null) {
                    instance.showUnsupportedSourceToast();
                }
                return false;
        }
    }

    /** 随机上下文下一首：有活动实例时走界面版本，否则走后台版本。 */
    private static boolean handleRandomNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // With an activity, this returns true straight away, even though the UI version may only
        // start a fetch that later fails.
        if (instance != null) {
            instance.handleRandomNext(explicitFromUser);
            return true;
        }
        return handleRandomNextHeadless();
    }

    /** Headless 版：适合自动切歌时纯后台拉取下一首。 */
    private static boolean handleRandomNextHeadless() {
        // Same order as the UI version: loop first, then the forward stack, then a fresh fetch.
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        // Replaying forward history comes before fetching a new track, so back followed by next
        // returns to the same track.
        if (!randomForwardStack.isEmpty()) {
            MusicTrack forward = randomForwardStack.pop();
            // The outgoing track goes back into history, so the back and forward stacks stay
            // mirror images.
            pushRandomHistory(nowPlaying);
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(forward);
            playbackQueueIndex = 0;
            startPlaybackInternal(forward, null);
            return true;
        }
        RandomAudioType type = playbackRandomType;
        if (type == null) {
            return false;
        }
        // The fetch runs on the pool thread, and playback is started from that same thread, since
        // there is no activity to post to.
        randomAudioExecutor.submit(() -> {
            SimpleSong song = fetchRandomAudio(type);
            if (song == null || TextUtils.isEmpty(song.streamUrl)) {
                return;
            }
            // A null track aborts quietly; there is no activity to report failure to.
            MusicTrack track = buildTrackFromSongHeadless(song, type.sourceId);
            if (track == null) {
                return;
            }
            pushRandomHistory(nowPlaying);
            // A newly fetched track starts a new branch of history, so any forward entries are
            // thrown away.
            randomForwardStack.clear();
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(track);
            playbackQueueIndex = 0;
            startPlaybackInternal(track, null);
        });
        // True here means the fetch was submitted, not that a track was found.
        return true;
    }

    /**
     * 随机上下文下一首（界面版）：先走前进栈，否则拉取新的随机音频。
     */
    private void handleRandomNext(boolean explicitFromUser) {
        // Loop mode replays the current track even in a random feed.
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrack();
            return;
        }
        if (!randomForwardStack.isEmpty()) {
            MusicTrack forward = randomForwardStack.pop();
            pushRandomHistory(nowPlaying);
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(forward);
            playbackQueueIndex = 0;
            startPlayback(forward);
            return;
        }
        RandomAudioType type = playbackRandomType;
        if (type == null) {
            if (explicitFromUser) {
                PopTip.show(getString(R.string.music_player_source_not_supported));
            }
            return;
        }
        // The track is captured before the asynchronous fetch, so history records what was playing
        // when the request was made, even if nowPlaying changes meanwhile.
        MusicTrack previousTrack = nowPlaying;
        // The loading tip is shown before submitting, because the fetch may take a while.
        PopTip.show(getString(R.string.music_player_loading_next));
        randomAudioExecutor.submit(() -> {
            // 后台线程执行随机音频接口加载
            SimpleSong song = fetchRandomAudio(type);
            if (song != null && !TextUtils.isEmpty(song.streamUrl)) {
                // 加载完成后回到 UI 线程切歌继续播放
                MusicTrack next = buildTrackFromSong(song, type.sourceId);
                // The state changes and the playback start are posted back to the UI thread, so
                // they happen there rather than on the pool thread.
                runOnUiThread(() -> {
                    pushRandomHistory(previousTrack);
                    randomForwardStack.clear();
                    playbackContext = PlaybackContextType.RANDOM_FEED;
                    playbackQueue.clear();
                    playbackQueue.add(next);
                    playbackQueueIndex = 0;
                    startPlayback(next);
                });
            } else {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_player_random_fetch_failed)));
            }
        });
    }

    /**
     * 下载列表的下一首，顺序播放到尾部时回到开头。
     */
    private static boolean handleDownloadNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // An empty download list has nothing to play; unlike search, there is no restore attempt.
        if (downloadFiles.isEmpty()) {
            if (explicitFromUser && instance != null) {
                instance.showNoNextTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            int size = downloadFiles.size();
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(downloadFiles.size());
            } while (nextIndex == downloadFileIndex);
        } else {
            // Sequential next wraps around: at index 4 of 5 files it goes to 0.
            nextIndex = downloadFileIndex + 1;
            if (nextIndex >= downloadFiles.size()) {
                nextIndex = 0;
            }
        }
        // The index is stored before playback starts, so a later next or previous counts from the
        // new file.
        downloadFileIndex = nextIndex;
        File file = downloadFiles.get(nextIndex);
        if (instance != null) {
            instance.playDownloadEntryAt(nextIndex);
        } else {
            playDownloadedFileHeadless(file);
        }
        return true;
    }

    /**
     * 下载列表的上一首，顺序播放到开头时回到末尾。
     */
    private static boolean handleDownloadPreviousInternal(MusicSearchActivity instance) {
        if (downloadFiles.isEmpty()) {
            if (instance != null) {
                instance.showNoPreviousTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int prevIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            int size = downloadFiles.size();
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                prevIndex = ThreadLocalRandom.current().nextInt(downloadFiles.size());
            } while (prevIndex == downloadFileIndex);
        } else {
            // Sequential previous wraps too: from index 0 of 5 it goes to 4.
            prevIndex = downloadFileIndex - 1;
            if (prevIndex < 0) {
                prevIndex = downloadFiles.size() - 1;
            }
        }
        downloadFileIndex = prevIndex;
        File file = downloadFiles.get(prevIndex);
        if (instance != null) {
            instance.playDownloadEntryAt(prevIndex);
        } else {
            playDownloadedFileHeadless(file);
        }
        return true;
    }

    /** 歌单的下一首：依次尝试已导入歌单、AI 歌单、Bang 歌单；顺序播放到尾部时回到开头。 */
    private static boolean handlePlaylistNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // An imported playlist takes precedence; the AI and Bang playlists are checked only when
        // none is active, so at most one drives playlistTrackIndex.
        if (activePlaylist != null) {
            if (activePlaylist.tracks.isEmpty()) {
                if (explicitFromUser && instance != null) {
                    instance.showNoNextTrackToast();
                }
                return false;
            }
            if (playbackMode == PlaybackMode.LOOP) {
                restartCurrentTrackGlobal();
                return true;
            }
            int size = activePlaylist.tracks.size();
            int nextIndex;
            if (playbackMode == PlaybackMode.SHUFFLE) {
                if (size <= 1) {
                    restartCurrentTrackGlobal();
                    return true;
                }
                do {
                    nextIndex = ThreadLocalRandom.current().nextInt(size);
                } while (nextIndex == playlistTrackIndex);
            } else {
                // Wraps like the download list: index 9 of 10 tracks goes to 0.
                nextIndex = playlistTrackIndex + 1;
                if (nextIndex >= size) {
                    nextIndex = 0;
                }
            }
            playlistTrackIndex = nextIndex;
            return resolveAndPlayPlaylistTrackInternal(nextIndex, false, instance);
        }
        // Any AI playlist is reached only when no imported playlist is set.
        if (activeAiPlaylist != null) {
            return handleAiPlaylistNextInternal(explicitFromUser, instance);
        }
        if (activeBangPlaylist != null) {
            return handleBangPlaylistNextInternal(explicitFromUser, instance);
        }
        if (explicitFromUser && instance != null) {
            instance.showNoNextTrackToast();
        }
        return false;
    }

    /** 歌单的上一首：依次尝试已导入歌单、AI 歌单、Bang 歌单；顺序播放到开头时回到末尾。 */
    private static boolean handlePlaylistPreviousInternal(MusicSearchActivity instance) {
        if (activePlaylist != null) {
            if (activePlaylist.tracks.isEmpty()) {
                if (instance != null) {
                    instance.showNoPreviousTrackToast();
                }
                return false;
            }
            if (playbackMode == PlaybackMode.LOOP) {
                restartCurrentTrackGlobal();
                return true;
            }
            int size = activePlaylist.tracks.size();
            int prevIndex;
            if (playbackMode == PlaybackMode.SHUFFLE) {
                if (size <= 1) {
                    restartCurrentTrackGlobal();
                    return true;
                }
                do {
                    prevIndex = ThreadLocalRandom.current().nextInt(size);
                } while (prevIndex == playlistTrackIndex);
            } else {
                prevIndex = playlistTrackIndex - 1;
                if (prevIndex < 0) {
                    prevIndex = size - 1;
                }
            }
            playlistTrackIndex = prevIndex;
            return resolveAndPlayPlaylistTrackInternal(prevIndex, false, instance);
        }
        if (activeAiPlaylist != null) {
            return handleAiPlaylistPreviousInternal(instance);
        }
        if (activeBangPlaylist != null) {
            return handleBangPlaylistPreviousInternal(instance);
        }
        if (instance != null) {
            instance.showNoPreviousTrackToast();
        }
        return false;
    }

    /** AI 歌单的下一首：逻辑与普通歌单一致，但上下文为 activeAiPlaylist。 */
    private static boolean handleAiPlaylistNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // Null-checks activeAiPlaylist itself, so it is also safe to call directly and not only
        // through handlePlaylistNextInternal.
        if (activeAiPlaylist == null || activeAiPlaylist.tracks.isEmpty()) {
            if (explicitFromUser && instance != null) {
                instance.showNoNextTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int size = activeAiPlaylist.tracks.size();
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(size);
            } while (nextIndex == playlistTrackIndex);
        } else {
            // Shares playlistTrackIndex with the imported playlist, so the pointer is meaningful
            // only for whichever playlist is active.
            nextIndex = playlistTrackIndex + 1;
            if (nextIndex >= size) {
                nextIndex = 0;
            }
        }
        playlistTrackIndex = nextIndex;
        return resolveAndPlayAiPlaylistTrackInternal(nextIndex, false, instance);
    }

    /** AI 歌单的上一首：逻辑与普通歌单一致，但上下文为 activeAiPlaylist。 */
    private static boolean handleAiPlaylistPreviousInternal(MusicSearchActivity instance) {
        if (activeAiPlaylist == null || activeAiPlaylist.tracks.isEmpty()) {
            if (instance != null) {
                instance.showNoPreviousTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int size = activeAiPlaylist.tracks.size();
        int prevIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                prevIndex = ThreadLocalRandom.current().nextInt(size);
            } while (prevIndex == playlistTrackIndex);
        } else {
            // From the first track, this wraps to the last (index size - 1).
            prevIndex = playlistTrackIndex - 1;
            if (prevIndex < 0) {
                prevIndex = size - 1;
            }
        }
        playlistTrackIndex = prevIndex;
        return resolveAndPlayAiPlaylistTrackInternal(prevIndex, false, instance);
    }

    /*
     * Hosts a music search screen that queries seven configured remote sources and keeps playback
     * state that outlives any one instance. A search reads the keyword and the selected source, then
     * runs on a single background executor and posts the tracks, latency and status back to the UI
     * thread. SUMMARY_THEN_DETAIL sources first fetch a summary list and then fetch up to ten
     * per-index details in parallel, falling back to summary data. Static fields hold the player, the
     * current playlist index and the playback mode, so the previous and next helpers can step through
     * a playlist with or without a live activity.
     */

    /*
     * The static fields below are shared by every instance, while the instance fields belong to one
     * screen and are released in onDestroy.
     */

    /**
     * DIRECT_JSON gets its tracks from one request. SUMMARY_THEN_DETAIL makes one request for a
     * list, then one more request per entry index.
     */
    private enum ResponseMode {
        DIRECT_JSON,
        SUMMARY_THEN_DETAIL
    }

    /**
     * One search hit: the source id, a 1-based position or server-given number, and the title and
     * artist. The artist is "" rather than null when none was found.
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
         * Builds a track from the summary alone, carrying only source id, title and artist, with
         * every other constructor argument null.
         */
        MusicTrack toFallbackTrack() {
            return new MusicTrack(
                    sourceId,
                    title,
                    artist,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }
    }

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
                .addQueryParameter("n", String.valueOf(DEFAULT_MAX_RESULTS))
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

        final int targetCount = Math.min(DEFAULT_MAX_RESULTS, summaries.size());
        List<MusicTrack> results = new ArrayList<>(targetCount);
        // targetCount is at least 1 here, because an empty summary list has already returned, so
        // the max only guards the pool size.
        int workerCount = Math.max(1, Math.min(DETAIL_FETCH_PARALLELISM, targetCount));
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

    /*
     * Searches music APIs and plays the chosen track through a shared ExoPlayer. Search responses are
     * turned into TrackSummary lists, from JSON when the body parses as JSON and otherwise from
     * numbered text lines. Full track responses are mapped by parseTrack into MusicTrack objects, and
     * lyrics are decoded or downloaded along the way. The random-audio fetchers fill SimpleSong from
     * fixed JSON keys. Playback goes through startPlaybackInternal, which moves to the main thread and
     * runs the coin-based access and purchase checks before startPlaybackWithoutGate drives the
     * player. The static client, player state and call list are shared across activity instances and
     * outlive any one of them.
     */

    /**
     * Blocking GET that returns the response body as text; it must run off the main thread. A
     * non-2xx status becomes an IOException such as "HTTP 404", and a missing body gives "".
     */
    private static String executeForString(HttpUrl url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .build();
        Call call = httpClient.newCall(request);
        // The call is registered before execute so that it can be cancelled while it blocks; the
        // finally block removes it even when execute throws or the status check fails.
        runningCalls.add(call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body() != null ? response.body().string() : "";
        } finally {
            runningCalls.remove(call);
        }
    }

    /**
     * Tries JSON first and, if that yields no summaries, treats the same text as lines of the form
     * "3、Title--Artist". Empty input gives an empty list, never null.
     */
    private static List<TrackSummary> parseTrackSummaries(String body, MusicApiSource source) {
        List<TrackSummary> results = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return results;
        }

        String trimmed = body.trim();
        // A body that starts like JSON but does not parse, or parses with no titles, falls through
        // to line parsing rather than returning empty.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            List<TrackSummary> jsonResults = parseJsonSummaries(trimmed, source);
            if (!jsonResults.isEmpty()) {
                return jsonResults;
            }
        }

        String[] lines = trimmed.split("\\r?\\n");
        for (String raw : lines) {
            String line = raw == null ? "" : raw.trim();
            if (line.isEmpty()) continue;
            // A delimiter at position 0 counts as none, because the check below needs it to be
            // greater than 0.
            int delimiter = findIndexDelimiter(line);
            // Default number is the line's position among the kept results, so "Song--Singer" as
            // the third kept line gets 3.
            int index = results.size() + 1;
            if (delimiter > 0) {
                // Non-digits are stripped before parsing, so "No.12" becomes 12. A digit run too
                // long for an int throws, is caught, and the positional default stays.
                String indexPart = line.substring(0, delimiter).replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(indexPart)) {
                    try {
                        index = Integer.parseInt(indexPart);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Worked example: "3、Song--Singer" has its delimiter at 1, gives index 3, and
                // leaves "Song--Singer" for the split below.
                line = line.substring(Math.min(delimiter + 1, line.length())).trim();
            }
            // The split is limited to two parts, so only the first "--" separates title from
            // artist and any later "--" stays inside the artist.
            String[] parts = line.split("--", 2);
            String title = parts.length > 0 ? parts[0].trim() : "";
            String artist = parts.length > 1 ? parts[1].trim() : "";
            if (!TextUtils.isEmpty(title)) {
                results.add(new TrackSummary(source.id, index, title, artist));
            }
        }
        return results;
    }

    /**
     * A top-level array is read element by element; an object is read through its "data" array, or
     * else as a single track numbered 1. Malformed JSON yields whatever was collected before the
     * exception, which at this point is empty.
     */
    private static List<TrackSummary> parseJsonSummaries(String body, MusicApiSource source) {
        List<TrackSummary> results = new ArrayList<>();
        try {
            if (body.startsWith("[")) {
                JSONArray array = new JSONArray(body);
                appendSummaryArray(array, source, results);
            } else {
                JSONObject root = new JSONObject(body);
                JSONArray data = root.optJSONArray("data");
                if (data != null) {
                    appendSummaryArray(data, source, results);
                } else {
                    TrackSummary summary = buildSummaryFromJson(root, source, 1);
                    if (summary != null) {
                        results.add(summary);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return results;
    }

    /**
     * Non-object elements and entries without a title are skipped. The fallback number is the
     * count already kept plus one, so numbering stays continuous across skipped entries.
     */
    private static void appendSummaryArray(JSONArray array, MusicApiSource source, List<TrackSummary> out) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            TrackSummary summary = buildSummaryFromJson(json, source, out.size() + 1);
            if (summary != null) {
                out.add(summary);
            }
        }
    }

    /**
     * Returns null when no title key has text, so that entry is dropped. optString gives "" for
     * missing keys, and the title and artist are picked by firstNonEmpty in the listed key order.
     */
    private static TrackSummary buildSummaryFromJson(JSONObject json, MusicApiSource source, int fallbackIndex) {
        String title = firstNonEmpty(
                json.optString("title"),
                json.optString("song_name"),
                json.optString("name")
        );
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        String artist = firstNonEmpty(
                json.optString("singer"),
                json.optString("artist"),
                json.optString("singername"),
                json.optString("author")
        );
        if (artist == null) artist = "";
        // The nested defaults are evaluated inside out, so the first key present wins in the order
        // n, index, id, track_id. For example, {"index": 3, "id": 9} gives 3.
        int index = json.optInt("n", json.optInt("index", json.optInt("id", json.optInt("track_id", fallbackIndex))));
        // Zero or negative numbers, for example {"n": -1}, are replaced by the positional fallback
        // so that every summary keeps a positive number.
        if (index <= 0) {
            index = fallbackIndex;
        }
        return new TrackSummary(source.id, index, title, artist);
    }

    /**
     * The characters are tried in priority order across the whole line, not by position: '.' is
     * used only if no '、' appears anywhere, and so on. It returns -1 when none is present.
     */
    private static int findIndexDelimiter(String line) {
        int index = line.indexOf('、');
        if (index >= 0) return index;
        index = line.indexOf('.');
        if (index >= 0) return index;
        index = line.indexOf('．');
        if (index >= 0) return index;
        index = line.indexOf(')');
        return index;
    }

    /**
     * Reads a status code, defaulting to 200 when none can be read. {"code": 404} gives 404, while
     * a missing key or a non-numeric value such as "abc" gives 200, so a response with no code is
     * treated as successful.
     */
    private static int parseCode(JSONObject root) {
        try {
            if (root.has("code")) {
                return root.getInt("code");
            }
        } catch (JSONException ignored) {
        }
        // Second attempt, used when getInt has thrown, with a plain Integer.parseInt of the string
        // value.
        String codeStr = root.optString("code");
        if (!TextUtils.isEmpty(codeStr)) {
            try {
                return Integer.parseInt(codeStr);
            } catch (NumberFormatException ignored) {
            }
        }
        return 200;
    }

    /**
     * Builds a playable track from a detail response, letting a few fields fall back to the root
     * object. It returns null when neither a stream URL nor a page URL is present. Because lyrics
     * may be downloaded here, it blocks and must run off the main thread.
     */
    private static MusicTrack parseTrack(Context context, MusicApiSource source, JSONObject dataObject, JSONObject root) {
        String title = firstNonEmpty(
                dataObject.optString("title"),
                dataObject.optString("song_name"),
                dataObject.optString("name"),
                root.optString("title")
        );
        if (TextUtils.isEmpty(title)) {
            // A missing title is never left empty; the generic search title string is shown
            // instead.
            title = context.getString(R.string.music_search_title);
        }
        String subtitle = firstNonEmpty(
                dataObject.optString("singer"),
                dataObject.optString("song_singer"),
                dataObject.optString("singername"),
                root.optString("singer")
        );
        String quality = firstNonEmpty(
                dataObject.optString("quality"),
                dataObject.optString("level")
        );
        String cover = firstNonEmpty(
                dataObject.optString("cover"),
                dataObject.optString("pic"),
                dataObject.optString("picurl"),
                root.optString("cover")
        );
        String pageUrl = firstNonEmpty(
                dataObject.optString("link"),
                dataObject.optString("url"),
                dataObject.optString("jumpurl")
        );
        String streamUrl = firstNonEmpty(
                dataObject.optString("music"),
                dataObject.optString("music_url"),
                dataObject.optString("mp3url"),
                dataObject.optString("flac_url"),
                dataObject.optString("download_url")
        );
        String lyricsSource = firstNonEmpty(
                dataObject.optString("lyrics"),
                dataObject.optString("lyric"),
                dataObject.optString("lrc"),
                dataObject.optString("lrc_url")
        );

        // Only the stream URL is normalized, so a literal "none" or "null" counts as absent here,
        // while pageUrl is kept as given.
        streamUrl = normalizeUrl(streamUrl);
        // Lyrics are resolved, which may mean a download, before the playable check below, so the
        // network cost is paid even when the method then returns null.
        String lyrics = resolveLyrics(lyricsSource);
        if (TextUtils.isEmpty(streamUrl) && TextUtils.isEmpty(pageUrl)) {
            return null;
        }

        return new MusicTrack(
                source.id,
                title,
                subtitle,
                quality,
                cover,
                pageUrl,
                streamUrl,
                lyrics,
                null,
                null
        );
    }

    private static String normalizeUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String trimmed = value.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return null;
        }
        if ("none".equalsIgnoreCase(trimmed) || "null".equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }

    private static String resolveLyrics(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String trimmed = raw.trim();
        if (isLikelyLyricUrl(trimmed)) {
            String downloaded = downloadLyricFile(trimmed);
            if (!TextUtils.isEmpty(downloaded)) {
                return sanitizeLyrics(downloaded);
            }
            return null;
        }
        return sanitizeLyrics(trimmed);
    }

    private static boolean isLikelyLyricUrl(String candidate) {
        String lower = candidate.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Blocking fetch that returns the body decoded as text, or null on a non-2xx status, a missing
     * or empty body, or an IOException. Unlike executeForString, this call is not added to
     * runningCalls.
     */
    private static String downloadLyricFile(String lyricUrl) {
        Request request = new Request.Builder()
                .url(lyricUrl)
                .addHeader("Accept", "text/plain, application/octet-stream")
                .addHeader("User-Agent", "Mozilla/5.0 (Android) MusicSearch/1.0")
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // The charset from the Content-Type header wins when it is present; otherwise the
            // bytes are read as UTF-8.
            Charset charset = StandardCharsets.UTF_8;
            MediaType mediaType = response.body().contentType();
            if (mediaType != null && mediaType.charset() != null) {
                charset = mediaType.charset();
            }
            byte[] bytes = response.body().bytes();
            if (bytes.length == 0) {
                return null;
            }
            return new String(bytes, charset);
        } catch (IOException e) {
            Log.w("MusicSearchActivity", "Failed to download lyric file: " + lyricUrl, e);
            return null;
        }
    }

    /**
     * Decodes escapes first and then normalizes line endings, so that escaped "\r\n" sequences
     * also become single '\n' characters. Returns null when nothing but whitespace is left.
     */
    private static String sanitizeLyrics(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String decoded = decodeLyricEscapes(raw);
        String normalized = decoded.replace("\r\n", "\n").replace('\r', '\n');
        String trimmed = normalized.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Undoes JSON-style backslash escapes that arrive as literal text; for example, the six
     * characters a\nb become 'a', newline, 'b'. An unknown escape such as \x keeps only the 'x',
     * and a lone trailing backslash is kept as is.
     */
    private static String decodeLyricEscapes(String raw) {
        StringBuilder sb = new StringBuilder(raw.length());
        int len = raw.length();
        for (int i = 0; i < len; i++) {
            char c = raw.charAt(i);
            if (c == '\\') {
                if (i + 1 >= len) {
                    sb.append(c);
                    break;
                }
                // The pre-increment consumes the escape character, so the loop's own increment
                // moves past it.
                char next = raw.charAt(++i);
                switch (next) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case '"':
                    case '\\':
                    case '/':
                        sb.append(next);
                        break;
                    case 'u':
                        if (i + 4 < len) {
                            String hex = raw.substring(i + 1, i + 5);
                            try {
                                sb.append((char) Integer.parseInt(hex, 16));
                            } catch (NumberFormatException e) {
                                sb.append("\\u").append(hex);
                            }
                            i += 4;
                        } else {
                            sb.append('\\').append(next);
                        }
                        break;
                    default:
                        sb.append(next);
                        break;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static SimpleSong fetchRandomAudio(RandomAudioType type) {
        // Provider is dispatched by declaration order of its enum constants
        switch (type.provider.ordinal()) {
            // The cases follow the provider enum's constant order, so reordering those constants
            // reroutes requests, and a fourth or later constant yields null.
            case 0:
                return fetchHotSongData();
            case 1:
                return fetchXimalayaAudio(type.endpoint);
            case 2:
                return fetchSingDuckAudio(type.endpoint);
            default:
                return null;
        }
    }

    /**
     * Returns null unless the body is JSON with code exactly 200. optInt defaults to 0 here, so a
     * missing code fails, unlike parseCode. An unparsable endpoint makes requireNonNull throw,
     * which the catch also turns into null.
     */
    private static SimpleSong fetchXimalayaAudio(String endpoint) {
        try {
            String body = executeForString(Objects.requireNonNull(HttpUrl.parse(endpoint)));
            JSONObject root = new JSONObject(body);
            if (root.optInt("code", 0) != 200) {
                return null;
            }
            String singer = root.optString("nickname");
            String category = root.optString("categoryName");
            String message = root.optString("msg");
            // The subtitle combines the nickname and category through joinSubtitle, falling back
            // to the "msg" text when that result is empty.
            String subtitle = firstNonEmpty(joinSubtitle(singer, category), message);
            return new SimpleSong(
                    root.optString("title"),
                    singer,
                    root.optString("cover"),
                    root.optString("link"),
                    root.optString("url"),
                    subtitle,
                    null
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The endpoint gets type=json appended before the request. The result has no page URL, takes
     * the "pic" key as cover, and uses the nickname or else the singer as subtitle.
     */
    private static SimpleSong fetchSingDuckAudio(String endpoint) {
        try {
            String body = executeForString(Objects.requireNonNull(HttpUrl.parse(endpoint))
                    .newBuilder()
                    .addQueryParameter("type", "json")
                    .build());
            JSONObject root = new JSONObject(body);
            if (root.optInt("code", 0) != 200) {
                return null;
            }
            String nickname = root.optString("nickname");
            return new SimpleSong(
                    root.optString("title"),
                    root.optString("singer"),
                    root.optString("pic"),
                    null,
                    root.optString("url"),
                    firstNonEmpty(nickname, root.optString("singer")),
                    root.optString("lyrics")
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses one fixed endpoint and reads song, singer, img, link and url. It returns null on any
     * failure or on a code other than 200.
     */
    private static SimpleSong fetchHotSongData() {
        try {
            String body = executeForString(Objects.requireNonNull(HttpUrl.parse("https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php")));
            JSONObject root = new JSONObject(body);
            if (root.optInt("code", 0) != 200) {
                return null;
            }
            return new SimpleSong(
                    root.optString("song"),
                    root.optString("singer"),
                    root.optString("img"),
                    root.optString("link"),
                    root.optString("url"),
                    null,
                    null
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A false result here means only an immediate failure; deferred failures reach
     * requestSkipUnplayableTrack from inside startPlaybackInternal's callbacks instead.
     */
    private void startPlayback(MusicTrack track) {
        if (!startPlaybackInternal(track, this)) {
            requestSkipUnplayableTrack(this);
        }
    }

    /**
     * Cover priority is an in-memory bitmap, then a loaded URL with the music icon as placeholder,
     * then the icon alone. The floating bubble is refreshed too when its manager exists.
     */
    private void bindPlayerBar(MusicTrack track) {
        if (track.coverBitmap != null) {
            playerBinding.musicPlayerCover.setImageBitmap(track.coverBitmap);
        } else if (!TextUtils.isEmpty(track.coverUrl)) {
            HotkpImageLoader.load(
                    playerBinding.musicPlayerCover,
                    track.coverUrl,
                    req -> req.placeholder(R.drawable.ic_icon_music)
            );
        } else {
            playerBinding.musicPlayerCover.setImageResource(R.drawable.ic_icon_music);
        }
        MusicPlayerBubbleManager manager = MusicPlayerBubbleManager.getInstance();
        if (manager != null) {
            manager.showOrUpdate(track);
        }
    }


    /**
     * Returns true whenever the work continues asynchronously: after posting to the main thread,
     * or once the access check is started. So a caller sees false only for a missing context or a
     * refused or failed start on the no-activity path.
     */
    private static boolean startPlaybackInternal(MusicTrack track, MusicSearchActivity activity) {
        // Player and view work must run on the main thread. The re-posted attempt's own result is
        // dropped, so the caller gets true without waiting for it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> startPlaybackInternal(track, activity));
            return true;
        }
        // The application context keeps the player and service from holding on to a finishing
        // activity.
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        if (context == null) {
            return false;
        }
        MusicPlaybackAccessManager accessManager = MusicPlaybackAccessManager.getInstance();
        // Without an activity no dialog can be shown, so playback proceeds only if
        // canPlayWithCache allows it; otherwise global playback is stopped.
        if (activity == null) {
            if (!accessManager.canPlayWithCache()) {
                stopPlaybackGlobal();
                return false;
            }
            return startPlaybackWithoutGate(track, null, context);
        }

        // The callback may arrive after the user has left, so every branch first checks that the
        // activity is still alive before showing tips or dialogs.
        accessManager.ensureAccess(activity, track.streamUrl, result -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Order matters: a failed check shows the server's message, or a generic one; an
            // existing grant plays at once; only a result flagged needsPurchase leads to the
            // purchase dialog.
            if (!result.success) {
                String message = !TextUtils.isEmpty(result.message)
                        ? result.message
                        : activity.getString(R.string.music_playback_purchase_failed);
                PopTip.show(message);
                return;
            }
            if (result.granted) {
                if (!startPlaybackWithoutGate(track, activity, context)) {
                    requestSkipUnplayableTrack(activity);
                }
                return;
            }
            if (!result.needsPurchase) {
                PopTip.show(activity.getString(R.string.music_playback_purchase_failed));
                return;
            }
            // The shown duration is never below half an hour and has one decimal place; for
            // example, accessHours 0.25 shows "0.5" and 2 shows "2.0".
            String hoursLabel = String.format(Locale.getDefault(), "%.1f", Math.max(0.5, result.accessHours));
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.music_playback_dialog_title)
                    .setMessage(activity.getString(R.string.music_playback_dialog_message,
                            result.costCoins,
                            hoursLabel))
                    .setPositiveButton(R.string.music_playback_purchase_confirm, (dialog, which) -> {
                        PopTip.show(activity.getString(R.string.music_playback_purchase_progress));
                        // The purchase result is handled like the access result, and a successful
                        // grant starts playback without checking access again.
                        accessManager.purchaseAccess(activity, track.streamUrl, purchaseResult -> {
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                            if (!purchaseResult.success) {
                                String message = !TextUtils.isEmpty(purchaseResult.message)
                                        ? purchaseResult.message
                                        : activity.getString(R.string.music_playback_purchase_failed);
                                PopTip.show(message);
                                return;
                            }
                            if (purchaseResult.granted) {
                                PopTip.show(activity.getString(R.string.music_playback_purchase_success_compact));
                                if (!startPlaybackWithoutGate(track, activity, context)) {
                                    requestSkipUnplayableTrack(activity);
                                }
                            } else {
                                PopTip.show(activity.getString(R.string.music_playback_purchase_failed));
                            }
                        });
                    })
                    .setNegativeButton(R.string.music_playback_purchase_cancel, null)
                    .show();
        });
        return true;
    }

    /**
     * Starts the player directly with no access check. It prefers an existing local file and falls
     * back to the stream URL. Returns false when there is nothing to play or when the player
     * throws, so callers can skip to another track.
     */
    private static boolean startPlaybackWithoutGate(MusicTrack track,
                                                    MusicSearchActivity activity,
                                                    Context context) {
        Uri target = null;
        if (track.localFile != null && track.localFile.exists()) {
            target = Uri.fromFile(track.localFile);
        } else if (!TextUtils.isEmpty(track.streamUrl)) {
            target = Uri.parse(track.streamUrl);
        }
        if (target == null) {
            return false;
        }
        // Runs before the new file is recorded as active, and receives the incoming file.
        cleanupActiveLocalPlaybackFileInternal(track.localFile);
        ExoPlayer player = ensurePlayer(context);
        try {
            // Repeat and shuffle are reset on every start, so a single media item plays once and
            // stops.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.setShuffleModeEnabled(false);
            player.setMediaItem(MediaItem.fromUri(target));
            player.prepare();
            player.play();
            // State is updated only after play() has returned without throwing; a failure leaves
            // the previous nowPlaying and active file in place.
            nowPlaying = track;
            maybeFetchCoverArt(activity, track);
            activeLocalPlaybackFile = track.localFile;
            // With an activity the player bar is refreshed; without one, only the service
            // notification shows the new track.
            if (activity != null) {
                activity.bindPlayerBar(track);
                activity.updatePlayerStatus(true);
            } else {
                MusicPlaybackService.updateNotification(context);
            }
            MusicPlaybackService.startOrUpdate(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to the static toggle, so any instance controls the same shared player.
     */
    private void togglePlayback() {
        togglePlaybackGlobal();
    }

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
            if (i >= AI_SEED_MAX) {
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
        if (sb.length() > AI_PROMPT_MAX_CHARS) {
            sb.setLength(AI_PROMPT_MAX_CHARS);
            sb.append("...");
        }
        return sb.toString();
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
        if (searchCache.size() > CACHE_MAX_ENTRIES) {
            // Drop the oldest entries until at most 24 remain
            Iterator<Map.Entry<String, CachedResult>> iterator = searchCache.entrySet().iterator();
            while (searchCache.size() > CACHE_MAX_ENTRIES && iterator.hasNext()) {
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
                for (int i = 0; i < tracksArray.length() && tracks.size() < MAX_IMPORTED_PLAYLIST_TRACKS; i++) {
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
            int maxItems = Math.min(dataArray.length(), MAX_IMPORTED_PLAYLIST_TRACKS);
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
            for (int i = 0; i < tracksArray.length() && tracks.size() < MAX_IMPORTED_PLAYLIST_TRACKS; i++) {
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

    /*
     * Finds playable tracks for saved playlist entries and stores imported and AI-made playlists as
     * JSON strings in SharedPreferences. The two search methods build one query from title and artist
     * and try each registered source in a preferred order. They pass each source's candidates to
     * findMatchingTrack and return the first result that has a stream URL. The two playlist lists are
     * guarded by locking on the lists themselves. Each save rewrites the whole stored array, so
     * loading must happen after playlistPrefs is set, or the lists stay empty.
     */

    /**
     * Immutable once built. The constructor swaps an empty title or artist for a fixed default
     * string, so getTitle and getArtist never return null or empty.
     */
    public static final class MusicTrack {
        final String sourceId; final String title; final String artist, quality, coverUrl, pageUrl, streamUrl, lyrics;
        final File localFile; final Bitmap coverBitmap;
        MusicTrack(String sourceId, String title, String artist, String quality, String coverUrl, String pageUrl, String streamUrl, String lyrics, File localFile, Bitmap coverBitmap) {
            this.sourceId = sourceId; this.title = TextUtils.isEmpty(title) ? "未知歌曲" : title; this.artist = TextUtils.isEmpty(artist) ? "未知歌手" : artist;
            this.quality = quality; this.coverUrl = coverUrl; this.pageUrl = pageUrl; this.streamUrl = streamUrl; this.lyrics = lyrics; this.localFile = localFile; this.coverBitmap = coverBitmap;
        }
        public String getSourceId() { return sourceId; } public String getTitle() { return title; } public String getArtist() { return artist; }
        public String getQuality() { return quality; } public String getCoverUrl() { return coverUrl; } public String getPageUrl() { return pageUrl; }
        public String getStreamUrl() { return streamUrl; } public String getLyrics() { return lyrics; } public File getLocalFile() { return localFile; } public Bitmap getCoverBitmap() { return coverBitmap; }
        /**
         * All fields are final, so attaching a cover means building a new track with every other
         * field carried over.
         */
        public MusicTrack withCoverBitmap(Bitmap coverBitmap) { return new MusicTrack(sourceId, title, artist, quality, coverUrl, pageUrl, streamUrl, lyrics, localFile, coverBitmap); }
    }
    private enum RandomAudioProvider { NETEASE, XIMALAYA, SING_DUCK }

    /**
     * Each type ties the source id it reports to a provider group and the endpoint it is fetched
     * from.
     */
    private enum RandomAudioType {
        NETEASE_HOT("hot_random", RandomAudioProvider.NETEASE, "https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php"),
        XIMALAYA_NATURE("ximalaya_nature", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_daziran.php"),
        XIMALAYA_PIANO("ximalaya_piano", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gangqin.php"),
        XIMALAYA_STORY("ximalaya_story", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_gushi.php"),
        XIMALAYA_BRAINWAVE("ximalaya_brainwave", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_naobo.php"),
        SING_DUCK("random_changya", RandomAudioProvider.SING_DUCK, "https://www.hhlqilongzhu.cn/api/changya.php"),
        XIMALAYA_JOKE("ximalaya_joke", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_duanzi.php"),
        XIMALAYA_RAIN("ximalaya_rain", RandomAudioProvider.XIMALAYA, "https://www.hhlqilongzhu.cn/api/ximalaya/ximalaya_rain.php");

        final String sourceId; final RandomAudioProvider provider; final String endpoint;
        RandomAudioType(String sourceId, RandomAudioProvider provider, String endpoint) { this.sourceId = sourceId; this.provider = provider; this.endpoint = endpoint; }
    }

    // Kugou names may be "artist - title"; the singer list takes precedence for the artist.
    private PlaylistSong parseKugouSong(JSONObject songJson) { if (songJson == null) return null; String name = songJson.optString("name"); if (TextUtils.isEmpty(name)) return null;
        // Only the first entry of singerinfo is read; a missing or nameless first entry leaves
        // artist null.
        String title = name.trim(); JSONArray singers = songJson.optJSONArray("singerinfo"); String artist = null; if (singers != null && singers.length() > 0) { JSONObject singer = singers.optJSONObject(0); if (singer != null) artist = singer.optString("name", null); }
        // Splits only at the first '-' and only when it is not the first character. For "A - B"
        // with no singer, artist becomes "A" and title becomes "B". If the part after the dash is
        // empty, the whole trimmed name stays as the title.
        int sep = name.indexOf('-'); if (sep > 0) { String artistPart = name.substring(0,sep).trim(); String titlePart = name.substring(sep+1).trim(); if(TextUtils.isEmpty(artist)) artist = artistPart; if(!TextUtils.isEmpty(titlePart)) title = titlePart; }
        return new PlaylistSong(title, artist); }

    /**
     * Deletion runs only from the positive button; cancel just closes the dialog.
     */
    private void confirmDeletePlaylist(ImportedPlaylist playlist) { new AlertDialog.Builder(this).setMessage(getString(R.string.music_playlist_delete_confirm, playlist.name)).setPositiveButton(android.R.string.ok,(dialog,which)->deletePlaylist(playlist)).setNegativeButton(android.R.string.cancel,null).show(); }
    /**
     * Removal and saving happen under the same lock so the stored JSON matches the list. The UI
     * refresh runs after the lock is released.
     */
    private void deletePlaylist(ImportedPlaylist playlist) { synchronized(importedPlaylists){importedPlaylists.remove(playlist);saveImportedPlaylists();} refreshPlaylistUi(); }

    /**
     * Writes one object per playlist with its provider id and its tracks as title, artist and
     * cover. A null cover drops that key, and loading then reads it back as null. On a
     * JSONException the loop stops, and whatever was built so far is still written. apply() stores
     * it asynchronously.
     */
    private void saveImportedPlaylists() { if(playlistPrefs==null)return; JSONArray playlistsJson = new JSONArray(); try { synchronized(importedPlaylists){ for(ImportedPlaylist playlist:importedPlaylists){ JSONObject playlistJson=new JSONObject().put("provider",playlist.provider.id).put("playlistId",playlist.playlistId).put("name",playlist.name).put("importedAt",playlist.importedAt); JSONArray tracksJson=new JSONArray(); for(PlaylistSong song:playlist.tracks) tracksJson.put(new JSONObject().put("title",song.title).put("artist",song.artist).put("cover",song.coverUrl)); playlistJson.put("tracks",tracksJson); playlistsJson.put(playlistJson);} } } catch(JSONException ignored){} playlistPrefs.edit().putString("imported_playlists",playlistsJson.toString()).apply(); }
    /**
     * Same format as the imported list, but without a provider field, and stored under
     * "ai_playlists".
     */
    private void saveAiPlaylists() { if(playlistPrefs==null)return; JSONArray playlistsJson = new JSONArray(); try { synchronized(aiPlaylists){ for(AiPlaylist playlist:aiPlaylists){ JSONObject playlistJson=new JSONObject().put("id",playlist.id).put("name",playlist.name).put("createdAt",playlist.createdAt); JSONArray tracksJson=new JSONArray(); for(PlaylistSong song:playlist.tracks) tracksJson.put(new JSONObject().put("title",song.title).put("artist",song.artist).put("cover",song.coverUrl)); playlistJson.put("tracks",tracksJson); playlistsJson.put(playlistJson);} } } catch(JSONException ignored){} playlistPrefs.edit().putString("ai_playlists",playlistsJson.toString()).apply(); }

    /**
     * Clears the list before reading, so a missing or empty preference leaves it empty. An unknown
     * provider id falls back to NETEASE, a missing importedAt gets the current time, and tracks
     * with empty titles are dropped. A parse error stops reading but keeps the entries already
     * added.
     */
    private void loadImportedPlaylists() { synchronized(importedPlaylists){ importedPlaylists.clear(); if(playlistPrefs==null)return; String storedJson=playlistPrefs.getString("imported_playlists",null); if(TextUtils.isEmpty(storedJson))return; try { JSONArray playlistsJson=new JSONArray(storedJson); for(int i=0;i<playlistsJson.length();i++){ JSONObject playlistJson=playlistsJson.optJSONObject(i); if(playlistJson==null)continue; String providerId=playlistJson.optString("provider"); PlaylistProvider provider=PlaylistProvider.NETEASE; for(PlaylistProvider candidate:PlaylistProvider.values()) if(TextUtils.equals(candidate.id,providerId)){provider=candidate;break;} String id=playlistJson.optString("playlistId"); String name=playlistJson.optString("name",id); long time=playlistJson.optLong("importedAt",System.currentTimeMillis()); JSONArray tracksJson=playlistJson.optJSONArray("tracks"); List<PlaylistSong> tracks=new ArrayList<>(); if(tracksJson!=null)for(int j=0;j<tracksJson.length();j++){JSONObject trackJson=tracksJson.optJSONObject(j);if(trackJson!=null){String title=trackJson.optString("title");if(!TextUtils.isEmpty(title))tracks.add(new PlaylistSong(title,trackJson.optString("artist",null),trackJson.optString("cover",null)));}} importedPlaylists.add(new ImportedPlaylist(provider,id,name,tracks,time)); } } catch(JSONException ignored){} } }
    /**
     * A missing id is replaced by "ai_" plus the current millis, and a missing name by a fixed
     * default.
     */
    private void loadAiPlaylists() { synchronized(aiPlaylists){ aiPlaylists.clear(); if(playlistPrefs==null)return; String storedJson=playlistPrefs.getString("ai_playlists",null); if(TextUtils.isEmpty(storedJson))return; try { JSONArray playlistsJson=new JSONArray(storedJson); for(int i=0;i<playlistsJson.length();i++){ JSONObject playlistJson=playlistsJson.optJSONObject(i); if(playlistJson==null)continue; String id=playlistJson.optString("id","ai_"+System.currentTimeMillis()); String name=playlistJson.optString("name","AI歌单"); long time=playlistJson.optLong("createdAt",System.currentTimeMillis()); JSONArray tracksJson=playlistJson.optJSONArray("tracks"); List<PlaylistSong> tracks=new ArrayList<>(); if(tracksJson!=null)for(int j=0;j<tracksJson.length();j++){JSONObject trackJson=tracksJson.optJSONObject(j);if(trackJson!=null){String title=trackJson.optString("title");if(!TextUtils.isEmpty(title))tracks.add(new PlaylistSong(title,trackJson.optString("artist",null),trackJson.optString("cover",null)));}} aiPlaylists.add(new AiPlaylist(id,name,tracks,time)); } } catch(JSONException ignored){} } }

    /**
     * For title "Hello" and artist "Adele" the query is "Hello Adele"; with no artist it is just
     * "Hello". An exception from any source only skips that source. A result without a stream URL
     * also moves on to the next source, and null is returned when none qualify.
     */
    private static MusicTrack searchTrackForBangPlaylist(String title, String artist) { Context context=getAppContext(); if(context==null)return null; String query=TextUtils.isEmpty(artist)?title:title+" "+artist; for(MusicApiSource source:buildBangPreferredSourceOrder()){ try{ MusicTrack match=findMatchingTrack(source.mode==ResponseMode.SUMMARY_THEN_DETAIL?fetchTracksWithSummaries(context,source,query):fetchTracksDirect(context,source,query),title,artist); if(match!=null&&!TextUtils.isEmpty(match.streamUrl))return match; }catch(Exception ignored){}} return null; }
    /**
     * Same search loop as the bang variant, but the source tried first depends on the playlist's
     * provider.
     */
    private static MusicTrack searchTrackForPlaylist(String title, String artist, PlaylistProvider provider) { Context context=getAppContext(); if(context==null)return null; String query=TextUtils.isEmpty(artist)?title:title+" "+artist; for(MusicApiSource source:buildPreferredSourceOrder(provider)){ try{ MusicTrack match=findMatchingTrack(source.mode==ResponseMode.SUMMARY_THEN_DETAIL?fetchTracksWithSummaries(context,source,query):fetchTracksDirect(context,source,query),title,artist); if(match!=null&&!TextUtils.isEmpty(match.streamUrl))return match; }catch(Exception ignored){}} return null; }
    /**
     * Puts "kuwo" first when it is registered, then every other source in registration order; the
     * contains check keeps it from appearing twice.
     */
    private static List<MusicApiSource> buildBangPreferredSourceOrder() { List<MusicApiSource> ordered=new ArrayList<>(sources.size()); MusicApiSource preferred=sourceLookup.get("kuwo"); if(preferred!=null)ordered.add(preferred); for(MusicApiSource source:sources)if(!ordered.contains(source))ordered.add(source); return ordered; }
    /**
     * NETEASE maps to "wyy", QQ to "qq" and KUGOU to "kugou". LOCAL gets no preferred source, so
     * the order is unchanged, and a null provider returns a plain copy of the list.
     */
    private static List<MusicApiSource> buildPreferredSourceOrder(PlaylistProvider provider) { if(provider==null)return new ArrayList<>(sources); String preferredId=null; switch(provider){case NETEASE:preferredId="wyy";break;case QQ:preferredId="qq";break;case KUGOU:preferredId="kugou";break;default:break;} List<MusicApiSource> ordered=new ArrayList<>(sources.size()); if(!TextUtils.isEmpty(preferredId)){MusicApiSource preferred=sourceLookup.get(preferredId);if(preferred!=null)ordered.add(preferred);} for(MusicApiSource source:sources)if(!ordered.contains(source))ordered.add(source); return ordered; }
    /**
     * A candidate is returned at once when it has a stream URL and its normalized title contains
     * the requested title. If an artist was requested, the candidate's artist must also contain
     * it. For "hello"/"adele", "Hello (Live)" by "Adele" matches. Otherwise the first candidate
     * with any stream URL is the fallback, or null if none has one.
     */
    private static MusicTrack findMatchingTrack(List<MusicTrack> candidates, String title, String artist) { if(candidates.isEmpty())return null; String normalizedTitle=normalizeName(title); String normalizedArtist=normalizeName(artist); MusicTrack fallback=null; for(MusicTrack candidate:candidates){ if(fallback==null&&!TextUtils.isEmpty(candidate.streamUrl))fallback=candidate; String candidateTitle=normalizeName(candidate.title); String candidateArtist=normalizeName(candidate.artist); boolean titleMatches=!TextUtils.isEmpty(candidateTitle)&&candidateTitle.contains(normalizedTitle); boolean artistMatches=TextUtils.isEmpty(normalizedArtist)||(!TextUtils.isEmpty(candidateArtist)&&candidateArtist.contains(normalizedArtist)); if(titleMatches&&artistMatches&&!TextUtils.isEmpty(candidate.streamUrl))return candidate; } return fallback; }
    /**
     * Lowercases with Locale.ROOT so the device language cannot change the casing, and maps
     * full-width parentheses to ASCII, so "Song（Live）" and "song(live)" compare equal. Empty input
     * gives null.
     */
    private static String normalizeName(String name) { if(TextUtils.isEmpty(name))return null; return name.toLowerCase(Locale.ROOT).replace("（","(").replace("）",")").trim(); }

    /**
     * Removes a leading byte order mark (U+FEFF) that is left after trimming; null becomes an
     * empty string so JSON parsing always gets a non-null body.
     */
    private static String sanitizeJsonBody(String body) { if(body==null)return ""; String trimmed=body.trim(); return !trimmed.isEmpty()&&trimmed.charAt(0)=='\uFEFF'?trimmed.substring(1):trimmed; }
    /**
     * Combines the provider's display label and the playlist id in one formatted string resource.
     */
    private String buildFallbackPlaylistName(PlaylistProvider provider, String id) { return getString(R.string.music_playlist_default_name, getString(provider.labelRes), id); }

    /*
     * Defines the value types and RecyclerView adapters behind the music screen's drawers and playlist
     * track list, plus a lock-guarded store for the search-results playback queue. Callers build lists
     * of row items, either header/entry wrappers or plain records, and hand them to an adapter's
     * submitList, which copies them and redraws every row. Each holder's bind fills text and a cover
     * (bitmap, URL load or fallback icon) and wires clicks to that adapter's Listener interface.
     * PlaybackStateStore only yields a queue on restore after saveSearchQueue has run and before
     * clear, and only when the saved index still fits the queue.
     */

    /*
     * Every nested type is static, so adapters, holders and records keep no reference to an activity
     * instance and can outlive a single activity object without holding it.
     */

    /**
     * Shows a mixed list of section headers and selectable chart entries, choosing the view type
     * per position from the item's header flag.
     */
    private static final class BangDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        interface Listener {
            void onSelect(KuwoBangEntry entry);
        }

        /**
         * These two values link getItemViewType to the layout chosen in onCreateViewHolder; any
         * value other than VIEW_TYPE_HEADER inflates the entry layout.
         */
        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_ENTRY = 1;

        private final List<BangDrawerItem> items = new ArrayList<>();
        private final Listener listener;

        BangDrawerAdapter(Listener listener) {
            this.listener = listener;
        }

        /**
         * The items are copied into the adapter's own list, so later changes to newItems do not
         * reach it; notifyDataSetChanged rebinds every row without item animations.
         */
        void submitList(List<BangDrawerItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // A position outside the list is reported as an entry instead of throwing.
            if (position < 0 || position >= items.size()) {
                return VIEW_TYPE_ENTRY;
            }
            return items.get(position).header ? VIEW_TYPE_HEADER : VIEW_TYPE_ENTRY;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                View view = inflater.inflate(com.gartaria.app.R.layout.item_music_bang_header, parent, false);
                return new HeaderHolder(view);
            }
            View view = inflater.inflate(com.gartaria.app.R.layout.item_music_bang_entry, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Out-of-range positions bind nothing and leave the holder as it was.
            if (position < 0 || position >= items.size()) {
                return;
            }
            BangDrawerItem item = items.get(position);
            // Dispatch is by holder class, which onCreateViewHolder derived from the view type, so
            // a header item always reaches HeaderHolder.
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).bind(item);
            } else if (holder instanceof EntryHolder) {
                ((EntryHolder) holder).bind(item, listener);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class HeaderHolder extends RecyclerView.ViewHolder {
            private final TextView title;

            HeaderHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(com.gartaria.app.R.id.musicBangHeaderTitle);
            }

            void bind(@NonNull BangDrawerItem item) {
                title.setText(item.title);
            }
        }

        static final class EntryHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView card;
            private final ImageView cover;
            private final TextView title;

            EntryHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(com.gartaria.app.R.id.musicBangEntryCard);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicBangEntryCover);
                title = itemView.findViewById(com.gartaria.app.R.id.musicBangEntryTitle);
            }

            /**
             * Holders are recycled, so both the cover and the click listener are set on every
             * path; skipping either would leave the previous row's image or click target in place.
             */
            void bind(@NonNull BangDrawerItem item, Listener listener) {
                title.setText(item.title);
                KuwoBangEntry entry = item.entry;
                // A non-empty URL is handed to HotkpImageLoader with the music icon as
                // placeholder; otherwise the icon is set directly and no load starts.
                if (entry != null && !TextUtils.isEmpty(entry.coverUrl)) {
                    HotkpImageLoader.load(cover, entry.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                // With no entry or no listener the click handler is cleared, so a reused card
                // cannot fire a selection left over from an earlier bind.
                if (entry != null && listener != null) {
                    card.setOnClickListener(v -> listener.onSelect(entry));
                } else {
                    card.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * A single-view-type list of playlist summaries that can be replaced whole with submitList or
     * grown in pages with appendList.
     */
    private static final class TagPlaylistDrawerAdapter extends RecyclerView.Adapter<TagPlaylistDrawerAdapter.EntryHolder> {
        interface Listener {
            void onSelect(KuwoUserPlaylistSummary summary);
        }

        private final List<KuwoUserPlaylistSummary> items = new ArrayList<>();
        private final Listener listener;

        TagPlaylistDrawerAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<KuwoUserPlaylistSummary> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        /**
         * An empty batch returns early, so no zero-length insert is signalled. start is read
         * before addAll so the notified range begins at the old end; e.g. 20 rows plus 10 more
         * gives notifyItemRangeInserted(20, 10), binding rows 20 to 29 and leaving rows 0 to 19
         * untouched.
         */
        void appendList(List<KuwoUserPlaylistSummary> moreItems) {
            if (moreItems.isEmpty()) {
                return;
            }
            int start = items.size();
            items.addAll(moreItems);
            notifyItemRangeInserted(start, moreItems.size());
        }

        @NonNull
        @Override
        public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_tag_entry, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class EntryHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView card;
            private final ImageView cover;
            private final TextView title;

            EntryHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCard);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCover);
                title = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryTitle);
            }

            /**
             * The clicked summary is captured at bind time, so the listener gets the object this
             * row was bound with.
             */
            void bind(@NonNull KuwoUserPlaylistSummary summary, Listener listener) {
                title.setText(summary.name);
                if (!TextUtils.isEmpty(summary.coverUrl)) {
                    HotkpImageLoader.load(cover, summary.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                // Without a listener the click is cleared so a recycled card never runs a stale
                // callback.
                if (listener != null) {
                    card.setOnClickListener(v -> listener.onSelect(summary));
                } else {
                    card.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Works like BangDrawerAdapter but for tags; its entry rows inflate item_music_tag_entry, the
     * same layout and view ids TagPlaylistDrawerAdapter uses.
     */
    private static final class TagDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        interface Listener {
            void onSelect(KuwoPlaylistTag entry);
        }

        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_ENTRY = 1;

        private final List<TagDrawerItem> items = new ArrayList<>();
        private final Listener listener;

        TagDrawerAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<TagDrawerItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 0 || position >= items.size()) {
                return VIEW_TYPE_ENTRY;
            }
            return items.get(position).header ? VIEW_TYPE_HEADER : VIEW_TYPE_ENTRY;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                View view = inflater.inflate(com.gartaria.app.R.layout.item_music_tag_header, parent, false);
                return new HeaderHolder(view);
            }
            View view = inflater.inflate(com.gartaria.app.R.layout.item_music_tag_entry, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            TagDrawerItem item = items.get(position);
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).bind(item);
            } else if (holder instanceof EntryHolder) {
                ((EntryHolder) holder).bind(item, listener);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class HeaderHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            HeaderHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(com.gartaria.app.R.id.musicTagHeaderTitle);
            }

            void bind(@NonNull TagDrawerItem item) {
                title.setText(item.title);
            }
        }

        static final class EntryHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView card;
            private final ImageView cover;
            private final TextView title;

            EntryHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCard);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCover);
                title = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryTitle);
            }

            /**
             * Header-shaped items with a null entry get the fallback icon and no click handler,
             * the same rule as the chart drawer.
             */
            void bind(@NonNull TagDrawerItem item, Listener listener) {
                title.setText(item.title);
                KuwoPlaylistTag entry = item.entry;
                if (entry != null && !TextUtils.isEmpty(entry.coverUrl)) {
                    HotkpImageLoader.load(cover, entry.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                if (entry != null && listener != null) {
                    card.setOnClickListener(v -> listener.onSelect(entry));
                } else {
                    card.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * The track list of the open playlist; setListener can swap the listener later, but each row
     * keeps the listener passed at its last bind until it is bound again.
     */
    private static final class PlaylistTrackAdapter extends RecyclerView.Adapter<PlaylistTrackAdapter.TrackHolder> {
        interface Listener {
            void onPlay(int position);
            void onMenu(View anchor, int position, PlaylistSong song);
        }

        private final List<PlaylistSong> items = new ArrayList<>();
        private Listener listener;

        PlaylistTrackAdapter(Listener listener) {
            this.listener = listener;
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<PlaylistSong> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        /**
         * PlaylistSong is immutable, so changing one row, such as giving it a cover bitmap, means
         * passing a new song here; e.g. updateItem(3, song) replaces item 3 and rebinds only row
         * 3, and an index outside the list is ignored.
         */
        void updateItem(int position, PlaylistSong song) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            items.set(position, song);
            notifyItemChanged(position);
        }

        @NonNull
        @Override
        public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_playlist_track, parent, false);
            return new TrackHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
            // RecyclerView passes positions from 0 to getItemCount() minus one, which is always a
            // valid index into items.
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class TrackHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;
            private final View menuButton;
            private final ImageView cover;

            TrackHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackTitle);
                subtitle = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackSubtitle);
                // The view with id musicPlaylistTrackPlay is stored as menuButton and acts as the
                // anchor handed to onMenu.
                menuButton = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackPlay);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackCover);
            }

            void bind(@NonNull PlaylistSong song, Listener listener) {
                title.setText(song.title);
                if (TextUtils.isEmpty(song.artist)) {
                    subtitle.setText(com.gartaria.app.R.string.music_artist_unknown);
                } else {
                    subtitle.setText(song.artist);
                }
                // Each branch that shows a real image clears the color filter first, because a
                // recycled holder may still carry the tint set for the fallback icon.
                if (song.coverBitmap != null) {
                    cover.setColorFilter(null);
                    cover.setImageBitmap(song.coverBitmap);
                } else if (!TextUtils.isEmpty(song.coverUrl)) {
                    cover.setColorFilter(null);
                    HotkpImageLoader.load(cover, song.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    // Only the fallback icon is tinted, with the secondary text color, so it reads
                    // as a placeholder instead of artwork.
                    cover.setColorFilter(ContextCompat.getColor(itemView.getContext(),
                            com.gartaria.app.R.color.app_text_secondary));
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                // The position is read when clicked, not captured at bind, so a row moved by
                // inserts or removals reports its current index; NO_POSITION means the row is
                // being removed or awaiting layout, and the click is dropped.
                itemView.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onPlay(getBindingAdapterPosition());
                    }
                });
                // The song is the bind-time object while the position is read at click time; both
                // refer to this row unless the list changes before it is rebound.
                menuButton.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, getBindingAdapterPosition(), song);
                    }
                });
                // A long press opens the same menu anchored on menuButton and returns true so the
                // press is consumed; when ignored it returns false and the press is left
                // unhandled.
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, getBindingAdapterPosition(), song);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Lists imported playlists in the drawer; tapping a row opens it and the menu button or a long
     * press asks for its actions.
     */
    private static final class DrawerPlaylistAdapter extends RecyclerView.Adapter<DrawerPlaylistAdapter.DrawerPlaylistHolder> {
        interface Listener {
            void onOpen(ImportedPlaylist playlist);
            void onMenu(View anchor, ImportedPlaylist playlist);
        }

        private final List<ImportedPlaylist> items = new ArrayList<>();
        private final Listener listener;

        DrawerPlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<ImportedPlaylist> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DrawerPlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_playlist_drawer, parent, false);
            return new DrawerPlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DrawerPlaylistHolder holder, int position) {
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class DrawerPlaylistHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final TextView meta;
            private final View menuButton;

            DrawerPlaylistHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(com.gartaria.app.R.id.musicDrawerPlaylistName);
                meta = itemView.findViewById(com.gartaria.app.R.id.musicDrawerPlaylistMeta);
                menuButton = itemView.findViewById(com.gartaria.app.R.id.musicDrawerPlaylistMenu);
            }

            /**
             * The meta line joins the provider's string resource label, a middle dot and
             * collection_count_format filled with the track count; e.g. a 12-track playlist shows
             * the label, " · ", then that format with 12.
             */
            void bind(@NonNull ImportedPlaylist playlist, Listener listener) {
                name.setText(playlist.name);
                Context context = itemView.getContext();
                String provider = context.getString(playlist.provider.labelRes);
                String count = context.getString(
                        com.gartaria.app.R.string.collection_count_format, playlist.tracks.size());
                meta.setText(provider + " · " + count);
                // The position check only skips rows that are detached or pending layout; the
                // playlist passed to the listener is the one captured at bind.
                itemView.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onOpen(playlist);
                    }
                });
                menuButton.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, playlist);
                    }
                });
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, playlist);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Lists folders as File objects; the same open and menu wiring as the playlist drawer, with
     * the File itself handed back to the listener.
     */
    private static final class DrawerFolderAdapter extends RecyclerView.Adapter<DrawerFolderAdapter.FolderHolder> {
        interface Listener {
            void onOpen(File folder);
            void onMenu(View anchor, File folder);
        }

        private final List<File> items = new ArrayList<>();
        private final Listener listener;

        DrawerFolderAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<File> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_folder_drawer, parent, false);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class FolderHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final View menu;

            FolderHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(com.gartaria.app.R.id.musicDrawerFolderName);
                menu = itemView.findViewById(com.gartaria.app.R.id.musicDrawerFolderMenu);
            }

            void bind(@NonNull File folder, Listener listener) {
                // getName shows only the last path segment, so two folders with the same final
                // name in different parents look identical here.
                name.setText(folder.getName());
                itemView.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onOpen(folder);
                    }
                });
                menu.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menu, folder);
                    }
                });
                // Returns true only when the menu was shown, so a long press on a detached row is
                // left unhandled.
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menu, folder);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * All methods synchronize on the store instance, so a save, index update or restore from
     * different threads sees queue, index and context changed together.
     */
    private static final class PlaybackStateStore {
        private final List<MusicTrack> queueSnapshot = new ArrayList<>();
        /**
         * -1 marks no saved position; restore rejects any index outside the queue.
         */
        private int index = -1;
        private PlaybackMode mode = PlaybackMode.SEQUENTIAL;
        private PlaybackContextType context = PlaybackContextType.NONE;

        static final class RestoredState {
            final List<MusicTrack> queue;
            final int index;
            final PlaybackMode mode;

            RestoredState(List<MusicTrack> queue, int index, PlaybackMode mode) {
                this.queue = queue;
                this.index = index;
                this.mode = mode;
            }
        }

        /**
         * The queue's elements are copied, so later changes to the caller's list do not alter the
         * snapshot; index is not checked here but restore checks it, and the context becomes
         * SEARCH_RESULTS.
         */
        synchronized void saveSearchQueue(List<MusicTrack> queue, int index, PlaybackMode mode) {
            queueSnapshot.clear();
            queueSnapshot.addAll(queue);
            this.index = index;
            this.mode = mode;
            this.context = PlaybackContextType.SEARCH_RESULTS;
        }

        /**
         * Ignored unless the last save was a search queue, so after clear a late index update
         * cannot make a cleared store restorable again.
         */
        synchronized void updateIndex(int index) {
            if (context == PlaybackContextType.SEARCH_RESULTS) {
                this.index = index;
            }
        }

        /**
         * Applies in any context, and clear does not reset it, so the chosen mode outlives a
         * cleared queue.
         */
        synchronized void updateMode(PlaybackMode mode) {
            this.mode = mode;
        }

        /**
         * Resets queue, index and context but keeps mode, so the next saveSearchQueue sets the
         * mode again anyway.
         */
        synchronized void clear() {
            queueSnapshot.clear();
            index = -1;
            context = PlaybackContextType.NONE;
        }

        /**
         * Returns null when nothing was saved, the queue is empty or the index is out of range;
         * e.g. a 5-track queue restores at index 4 but yields null at index 5 or -1. The returned
         * list is a fresh copy, so callers can change it without touching the snapshot.
         */
        synchronized RestoredState restore() {
            if (context != PlaybackContextType.SEARCH_RESULTS || queueSnapshot.isEmpty()
                    || index < 0 || index >= queueSnapshot.size()) {
                return null;
            }
            return new RestoredState(new ArrayList<>(queueSnapshot), index, mode);
        }
    }

    /*
     * Holds the music screen's list adapters, value types and random-audio cards. MusicTrackAdapter
     * draws search results and finds each track's source through a map passed to setSourceLookup.
     * MusicSourceAdapter tracks which source is selected, and the two playlist adapters pass view,
     * open and delete taps back through their Listener interfaces. Each RandomAudioCard fetches a
     * SimpleSong for its RandomAudioType on a shared background pool, then moves to the UI thread to
     * bind it, play it or show an error. A card keeps at most one running fetch, and dispose cancels
     * it.
     */

    /**
     * Each row shows a track's title, a line of artist, source and quality, and a cover. Only rows
     * that have a stream URL accept taps.
     */
    private static final class MusicTrackAdapter extends RecyclerView.Adapter<MusicTrackAdapter.TrackHolder> {

        interface TrackActionListener {
            void onPlay(MusicTrack track, int position);
            void onMenu(View anchor, MusicTrack track, int position);
            void onShowLyrics(MusicTrack track);
        }

        /**
         * Replaced wholesale by submitList, which clears it and then copies the new data in.
         */
        private final List<MusicTrack> items = new ArrayList<>();
        /**
         * Empty until setSourceLookup is called, so lookups before then return null and rows show
         * no source name.
         */
        private Map<String, MusicApiSource> sourceLookup = Collections.emptyMap();
        private final TrackActionListener listener;

        MusicTrackAdapter(TrackActionListener listener) {
            this.listener = listener;
        }

        void submitList(List<MusicTrack> data) {
            items.clear();
            items.addAll(data);
            // Rebinds every row, because the whole list may have changed.
            notifyDataSetChanged();
        }

        /**
         * Returns a copy, so callers can iterate or change it without touching the adapter's
         * backing list.
         */
        List<MusicTrack> getItemsSnapshot() {
            return new ArrayList<>(items);
        }

        void setSourceLookup(Map<String, MusicApiSource> lookup) {
            // Source names are part of every row's meta line, so all rows are rebound after the
            // map changes.
            sourceLookup = lookup;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemMusicTrackBinding binding = ItemMusicTrackBinding.inflate(inflater, parent, false);
            return new TrackHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
            MusicTrack track = items.get(position);
            // A missing or unknown sourceId gives a null source, and bind handles that by leaving
            // the source name out.
            MusicApiSource source = sourceLookup.get(track.sourceId);
            holder.bind(track, source, listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class TrackHolder extends RecyclerView.ViewHolder {

            private final ItemMusicTrackBinding binding;

            TrackHolder(ItemMusicTrackBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            /**
             * Builds the meta line from whichever parts are non-empty, joined by " · ". For
             * example, artist "A" with source "S" and no quality gives "A · S". An empty artist is
             * replaced by the unknown-artist string.
             */
            void bind(MusicTrack track, MusicApiSource source, TrackActionListener listener) {
                binding.musicTrackTitle.setText(track.title);
                String artist = TextUtils.isEmpty(track.artist)
                        ? binding.getRoot().getContext().getString(R.string.music_artist_unknown)
                        : track.artist;
                String sourceName = source != null ? source.name : "";
                String quality = track.quality;
                StringBuilder meta = new StringBuilder();
                meta.append(artist);
                if (!TextUtils.isEmpty(sourceName)) {
                    meta.append(" · ").append(sourceName);
                }
                if (!TextUtils.isEmpty(quality)) {
                    meta.append(" · ").append(quality);
                }
                binding.musicTrackArtist.setText(meta.toString());

                // Without a cover URL the default music icon is set directly. Setting it also
                // replaces any image left over from the row's previous track, since holders are
                // recycled.
                if (!TextUtils.isEmpty(track.coverUrl)) {
                    HotkpImageLoader.load(binding.musicTrackCover, track.coverUrl,
                            builder -> builder.placeholder(R.drawable.ic_icon_music));
                } else {
                    binding.musicTrackCover.setImageResource(R.drawable.ic_icon_music);
                }

                // A track is playable only when streamUrl is non-empty. Unplayable rows are drawn
                // at half opacity and cannot be clicked or focused.
                boolean playable = !TextUtils.isEmpty(track.streamUrl);
                binding.getRoot().setAlpha(playable ? 1f : 0.5f);
                binding.getRoot().setClickable(playable);
                binding.getRoot().setFocusable(playable);

                if (playable && listener != null) {
                    binding.getRoot().setOnClickListener(v -> {
                        // The position is read when the tap happens, not when the row was bound.
                        // Rows that were removed or are waiting for a layout report NO_POSITION
                        // and are ignored.
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onPlay(track, position);
                        }
                    });
                } else {
                    // The listener is cleared explicitly so that a recycled holder cannot keep
                    // playing the track it showed before.
                    binding.getRoot().setOnClickListener(null);
                }

                // The menu button responds whether or not the track is playable, so unplayable
                // tracks still get the menu.
                binding.musicTrackMenu.setOnClickListener(v -> {
                    if (listener != null) {
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onMenu(binding.musicTrackMenu, track, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows one card per music source and outlines the selected one. Taps report the tapped index
     * to OnSourceClickListener.
     */
    private static final class MusicSourceAdapter extends RecyclerView.Adapter<MusicSourceAdapter.SourceHolder> {

        interface OnSourceClickListener {
            void onSourceClick(int index);
        }

        private final List<MusicApiSource> items = new ArrayList<>();
        private final OnSourceClickListener listener;
        /**
         * Index into items. It is not checked against the list size, and it changes only through
         * setSelectedIndex.
         */
        private int selectedIndex = 0;
        private Map<String, SourceStatus> statusMap = Collections.emptyMap();

        MusicSourceAdapter(OnSourceClickListener listener) {
            this.listener = listener;
        }

        void submitList(List<MusicApiSource> sources) {
            items.clear();
            items.addAll(sources);
            notifyDataSetChanged();
        }

        /**
         * Only the old and new positions are rebound, so just those two outlines are redrawn. If
         * the index does not change, the same row is rebound twice.
         */
        void setSelectedIndex(int index) {
            int previous = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(previous);
            notifyItemChanged(selectedIndex);
        }

        void updateStatus(Map<String, SourceStatus> statusMap) {
            // The map is copied, so later changes to the caller's map leave this adapter
            // unaffected.
            this.statusMap = new HashMap<>(statusMap);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemMusicSourceBinding binding = ItemMusicSourceBinding.inflate(inflater, parent, false);
            return new SourceHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceHolder holder, int position) {
            MusicApiSource source = items.get(position);
            SourceStatus status = statusMap.get(source.id);
            holder.bind(source, position == selectedIndex, status);
            // The position is read from the holder when the tap happens, so the reported index
            // follows the row if the list shifts.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSourceClick(holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class SourceHolder extends RecyclerView.ViewHolder {

            private final ItemMusicSourceBinding binding;

            SourceHolder(ItemMusicSourceBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(MusicApiSource source, boolean isSelected, SourceStatus status) {
                binding.musicSourceName.setText(source.name);

                MaterialCardView card = binding.getRoot();
                // The selected card gets the accent stroke at 2dp converted to pixels, for example
                // 6px when density is 3. Other cards get the divider colour at a plain 1 pixel,
                // which is not scaled by density.
                int strokeColor = card.getContext().getColor(isSelected
                        ? R.color.app_accent
                        : R.color.app_divider);
                card.setStrokeColor(strokeColor);
                int strokeWidth = isSelected ? (int) (2 * card.getResources().getDisplayMetrics().density) : 1;
                card.setStrokeWidth(strokeWidth);

                binding.musicSourceDesc.setVisibility(View.GONE);
                binding.musicSourceStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists playlists with title, track count and provider label, and the time they were last
     * updated. Each row has a view button and a delete button.
     */
    private static final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {

        interface Listener {
            void onViewTracks(ImportedPlaylist playlist);
            void onDelete(ImportedPlaylist playlist);
        }

        private final List<ImportedPlaylist> items = new ArrayList<>();
        /**
         * One formatter serves every row. It gives minute precision in the device's default locale
         * and is only used during binding.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        private final Listener listener;

        PlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<ImportedPlaylist> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
            holder.bind(items.get(position), listener, dateFormat);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class PlaylistHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;
            private final TextView meta;
            private final MaterialButton viewButton;
            private final MaterialButton deleteButton;

            PlaylistHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.musicPlaylistTitle);
                subtitle = itemView.findViewById(R.id.musicPlaylistSubtitle);
                meta = itemView.findViewById(R.id.musicPlaylistMeta);
                viewButton = itemView.findViewById(R.id.musicPlaylistViewButton);
                deleteButton = itemView.findViewById(R.id.musicPlaylistDeleteButton);
            }

            void bind(ImportedPlaylist playlist, Listener listener, SimpleDateFormat dateFormat) {
                title.setText(playlist.name);
                String providerLabel = itemView.getContext().getString(playlist.provider.labelRes);
                // The subtitle joins the formatted track count and the provider's label resource
                // with " · ".
                subtitle.setText(itemView.getContext().getString(R.string.collection_count_format, playlist.tracks.size())
                        + " · " + providerLabel);
                meta.setText(itemView.getContext().getString(R.string.music_playlist_last_updated,
                        dateFormat.format(new Date(playlist.importedAt))));
                viewButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onViewTracks(playlist);
                    }
                });
                deleteButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDelete(playlist);
                    }
                });
            }
        }
    }

    /**
     * Lists playlists for the drawer with their name and track count. A tap opens a playlist, and
     * both the menu button and a long press ask to delete it.
     */
    private static final class AiPlaylistAdapter extends RecyclerView.Adapter<AiPlaylistAdapter.AiPlaylistHolder> {

        interface Listener {
            void onOpen(AiPlaylist playlist);
            void onDelete(AiPlaylist playlist);
        }

        private final List<AiPlaylist> items = new ArrayList<>();
        private final Listener listener;

        AiPlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<AiPlaylist> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public AiPlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_music_playlist_drawer, parent, false);
            return new AiPlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AiPlaylistHolder holder, int position) {
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class AiPlaylistHolder extends RecyclerView.ViewHolder {

            private final TextView name;
            private final TextView meta;
            private final View menuButton;

            AiPlaylistHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.musicDrawerPlaylistName);
                meta = itemView.findViewById(R.id.musicDrawerPlaylistMeta);
                menuButton = itemView.findViewById(R.id.musicDrawerPlaylistMenu);
            }

            void bind(AiPlaylist playlist, Listener listener) {
                name.setText(playlist.name);
                String tracks = itemView.getContext().getString(
                        R.string.collection_count_format,
                        playlist.tracks.size());
                meta.setText(tracks);

                itemView.setOnClickListener(v -> {
                    // Taps on a row that is no longer in the adapter (NO_POSITION) are ignored.
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onOpen(playlist);
                    }
                });
                // One listener handles the menu button, so the menu button and a long press both
                // lead to onDelete.
                View.OnClickListener deleteClick = v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onDelete(playlist);
                    }
                };
                menuButton.setOnClickListener(deleteClick);
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onDelete(playlist);
                        // Returning true consumes the long press, so no ordinary click (open)
                        // follows it. False is returned when there is no listener or the row is
                        // gone.
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Not static, because it calls the activity's runOnUiThread, getString, fetchRandomAudio and
     * playChartSong. It must only be used while the activity exists.
     */
    private final class RandomAudioCard {
        private final View cardView;
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final MaterialButton refreshButton;
        private final LinearProgressIndicator loadingIndicator;
        private final RandomAudioType type;
        /**
         * Null until the first successful fetch. It is set on the UI thread by bindSong and read
         * by the tap handlers.
         */
        private SimpleSong currentSong;
        /**
         * The fetch currently submitted to the pool, or null when none is running. load and
         * cancelRunningTask manage it.
         */
        private Future<?> runningTask;

        RandomAudioCard(View cardView,
                        ImageView coverView,
                        TextView titleView,
                        TextView subtitleView,
                        MaterialButton refreshButton,
                        LinearProgressIndicator loadingIndicator,
                        RandomAudioType type) {
            this.cardView = cardView;
            this.coverView = coverView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.refreshButton = refreshButton;
            this.loadingIndicator = loadingIndicator;
            this.type = type;

            // The card, cover, title and subtitle all share one tap behaviour. The subtitle view
            // is optional and is skipped when null.
            attachPlayAction(cardView);
            attachPlayAction(coverView);
            attachPlayAction(titleView);
            if (subtitleView != null) {
                attachPlayAction(subtitleView);
            }

            // Refresh shows the loading state and reports failures, but does not play the new
            // song.
            refreshButton.setOnClickListener(v -> load(true, false, true, null));
        }

        private void attachPlayAction(View view) {
            view.setOnClickListener(v -> {
                // currentSong is read once into a local, so the null check and the play call see
                // the same value.
                SimpleSong song = currentSong;
                if (song == null) {
                    // With nothing loaded yet, a tap starts a fetch instead of playing. That fetch
                    // does not play automatically.
                    load(true, false, true, null);
                } else {
                    playChartSong(song, type);
                }
            });
        }

        /**
         * Any earlier fetch is cancelled first, so each card runs one fetch at a time. The fetch
         * runs on the pool, and all view work, the optional autoplay and onComplete run on the UI
         * thread. onComplete runs after success, after failure and after rejection alike.
         */
        void load(boolean showLoading, boolean autoPlayOnSuccess, boolean showErrorOnFailure, Runnable onComplete) {
            cancelRunningTask();
            if (showLoading) {
                setLoading(true);
            }
            try {
                runningTask = randomAudioExecutor.submit(() -> {
                    // A null result counts as failure. A toast is shown for it only when
                    // showErrorOnFailure is true.
                    SimpleSong song = fetchRandomAudio(type);
                    runOnUiThread(() -> {
                        if (showLoading) {
                            setLoading(false);
                        }
                        if (song != null) {
                            bindSong(song);
                            if (autoPlayOnSuccess) {
                                playChartSong(song, type);
                            }
                        } else if (showErrorOnFailure) {
                            PopTip.show(getString(R.string.music_chart_error));
                        }
                        if (onComplete != null) {
                            onComplete.run();
                        }
                        // Cleared here, on the UI thread, once the result has been handled.
                        runningTask = null;
                    });
                });
            } catch (RejectedExecutionException ignored) {
                runOnUiThread(() -> {
                    if (showLoading) {
                        setLoading(false);
                    }
                    if (showErrorOnFailure) {
                        PopTip.show(getString(R.string.music_chart_error));
                    }
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    runningTask = null;
                });
            }
        }

        private void bindSong(SimpleSong song) {
            currentSong = song;
            // The title falls back to the empty-chart string through firstNonEmpty.
            titleView.setText(firstNonEmpty(song.title, getString(R.string.music_chart_empty)));
            if (subtitleView != null) {
                // The subtitle is chosen between subtitle and singer. When that choice is empty,
                // the view is cleared and hidden so it takes no space.
                String subtitle = firstNonEmpty(song.subtitle, song.singer);
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }
            if (!TextUtils.isEmpty(song.coverUrl)) {
                HotkpImageLoader.load(coverView, song.coverUrl,
                        builder -> builder.placeholder(R.drawable.ic_icon_music));
            } else {
                coverView.setImageResource(R.drawable.ic_icon_music);
            }
        }

        private void setLoading(boolean loading) {
            loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Refresh is disabled while a fetch is shown as loading and is enabled again when the
            // loading state ends.
            refreshButton.setEnabled(!loading);
        }

        private void cancelRunningTask() {
            if (runningTask != null) {
                // Cancelling with true may interrupt the worker if it is already running.
                runningTask.cancel(true);
                runningTask = null;
            }
        }

        /**
         * Cancels any fetch in progress. Call it when the card is torn down so the fetch does not
         * go on running for it.
         */
        void dispose() {
            cancelRunningTask();
        }
    }
}
