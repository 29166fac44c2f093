/*
 * Runs a full-screen video player screen on a shared Media3 player. onCreate reads the URL, title,
 * episode JSON and start position from the intent and builds the episode list. It then either
 * adopts playback already running in MediaPlayerHolder or starts a URL through preparePlayer.
 * preparePlayer turns placeholder, site-page and CDN links into playable URLs; startPlayback then
 * asks MediaPlaybackAccessManager for access, and only a granted result reaches playerHolder.play.
 * The view is attached in onResume and detached in onPause and onDestroy, and the shared player is
 * released only when the screen finishes without the return-to-inline flag. Position, duration and
 * URL go back to the caller through setResult, and watch history is recorded on every pause.
 */
package com.gartaria.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.WatchHistoryStore;
import com.gartaria.app.media.LzCdnResolver;
import com.gartaria.app.media.MediaPlaybackAccessManager;
import com.gartaria.app.media.MediaPlayerHolder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that hosts the player view and its custom controller, and owns the gesture, speed,
 * aspect, lock, orientation and episode state for one playback session.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Result extras written in finish() for the calling screen: last position, duration (only when
     * known) and the URL that was playing.
     */
    public static final String EXTRA_RESULT_POSITION = "result_position";
    public static final String EXTRA_RESULT_DURATION = "result_duration";
    public static final String EXTRA_RESULT_URL = "result_url";
    /**
     * Request extras, written only by buildIntent and read once in onCreate.
     */
    private static final String EXTRA_RETURN_TO_INLINE = "extra_return_to_inline";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_VIDEO_JSON = "extra_video_json";
    private static final String EXTRA_START_POSITION = "extra_start_position";

    private static final String SHORT_DRAMA_SCHEME = "shortdrama";
    /**
     * Base of the short-drama API; resolveShortDramaUrlBlocking appends the placeholder's endpoint
     * and a trailing slash to it.
     */
    private static final String SHORT_DRAMA_BASE_ENDPOINT = "https://sdkapi.hhlqilongzhu.cn/api/";
    /**
     * Sent as the "key" query parameter; if it is empty, resolution returns null before any
     * request is made.
     */
    private static final String SHORT_DRAMA_API_KEY = "YOUR_SHORT_DRAMA_API_KEY";
    private static final String WATCH_SOURCE_SHORT_DRAMA = "short_drama";
    private static final String WATCH_SOURCE_MEDIA = "media";

    /**
     * One client shared by every instance for the blocking short-drama calls, which run on worker
     * threads; these timeouts bound how long a resolve can keep the loading state up.
     */
    private static final OkHttpClient SHORT_DRAMA_HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Speed applied while a long press is held; activateSpeedBoost uses the larger of this and the
     * current speed, so a boost never slows playback down.
     */
    private static final float LONG_PRESS_SPEED = 3.0f;
    private static final int CONTROLLER_AUTO_HIDE_DELAY_MS = 2000;

    /**
     * Opens the player without a start position; C.TIME_UNSET makes buildIntent leave the start
     * extra out.
     */
    public static void open(Context context, String url, String title, String videoJson) {
        context.startActivity(buildIntent(context, url, title, videoJson, C.TIME_UNSET));
    }

    public static void open(Context context, String url, String title, String videoJson, long startPositionMs) {
        context.startActivity(buildIntent(context, url, title, videoJson, startPositionMs));
    }

    /**
     * Same as the six-argument form with return-to-inline off, so finishing the screen stops and
     * releases the shared player.
     */
    public static Intent buildIntent(Context context, String url, String title, String videoJson, long startPositionMs) {
        return buildIntent(context, url, title, videoJson, startPositionMs, false);
    }

    /**
     * Empty strings are not stored, so onCreate sees null for them. The start position is stored
     * only when it is above zero and not C.TIME_UNSET, so 0 and negative values both mean start
     * from the beginning. With returnToInlineOnFinish set, finish() and onDestroy leave the shared
     * player playing and unreleased.
     */
    public static Intent buildIntent(Context context, String url, String title, String videoJson,
                                    long startPositionMs, boolean returnToInlineOnFinish) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        if (!TextUtils.isEmpty(url)) intent.putExtra(EXTRA_URL, url);
        if (!TextUtils.isEmpty(title)) intent.putExtra(EXTRA_TITLE, title);
        if (!TextUtils.isEmpty(videoJson)) intent.putExtra(EXTRA_VIDEO_JSON, videoJson);
        if (startPositionMs > 0 && startPositionMs != C.TIME_UNSET) {
            intent.putExtra(EXTRA_START_POSITION, startPositionMs);
        }
        if (returnToInlineOnFinish) {
            intent.putExtra(EXTRA_RETURN_TO_INLINE, true);
        }
        return intent;
    }

    private PlayerView playerView;
    private ProgressBar loadingView;
    private TextView statusView;
    private View adWarningContainer;
    private TextView adWarningCloseView;

    private View controllerStatusBar;
    private View controllerBody;
    private TextView controllerTitleView;
    private TextView controllerBatteryView;
    private TextView controllerSpeedView;
    private TextView controllerAspectView;
    private TextView controllerEpisodeView;
    private ImageButton lockLeftButton;
    private ImageButton orientationToggleButton;
    private ImageButton exitFullscreenButton;
    private ImageButton shareButton;
    private ImageButton castButton;
    private ImageButton moreButton;
    private ImageButton backButton;

    /**
     * Shared holder from MediaPlayerHolder.getInstance; the same player may still be playing when
     * this screen opens, which resumeExistingPlaybackIfPossible detects.
     */
    private MediaPlayerHolder playerHolder;
    /**
     * Follows the URL being prepared: the intent URL, else the JSON "url", then each URL passed to
     * preparePlayer, then the resolved real URL. The short-drama callback compares it with its
     * placeholder to tell whether the user has moved on.
     */
    private String fallbackUrl;
    /**
     * URL last sent for an access check; share, history and the finish result prefer it over
     * fallbackUrl.
     */
    private String currentPlaybackUrl;
    private String toolbarTitle;
    private String currentEpisodeDisplayName;
    private String currentResolutionText;
    private String rawVideoJson;
    /**
     * Dimension ratio from the layout, captured once in onCreate and restored whenever the video
     * size is unknown.
     */
    private String playerViewDefaultRatio;
    private String watchSourceName = WATCH_SOURCE_MEDIA;

    private GestureDetector gestureDetector;
    private BroadcastReceiver batteryReceiver;

    /**
     * Start offset from the intent; startPlayback consumes it once, so only the first URL played
     * here begins at that point.
     */
    private long pendingStartPositionMs = C.TIME_UNSET;

    /**
     * Layout top padding of the controller status bar, kept apart from the live inset so that
     * repeated inset passes never add up.
     */
    private int controllerBasePaddingTop = 0;
    private int controllerOffsetTop = 0;
    private boolean controllerLocked = false;

    /**
     * Index into episodes of the item playing, or -1 when the URL came straight from the intent
     * and matched no episode.
     */
    private int selectedEpisodeIndex = -1;

    /**
     * Speeds cycled by the speed button; index 1 is normal speed and is the default.
     */
    private final float[] playbackSpeeds = new float[]{0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f};
    private int playbackSpeedIndex = 1;

    /**
     * Resize modes cycled by the aspect button in this order; resizeModeIndex 0 starts on FIT.
     */
    private final int[] resizeModes = new int[]{
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
            AspectRatioFrameLayout.RESIZE_MODE_FILL
    };
    private int resizeModeIndex = 0;

    /**
     * A single Runnable instance, so removeCallbacks in the banner methods matches the one posted
     * with postDelayed.
     */
    private final Runnable hideAdWarningRunnable = this::hideAdWarningBanner;

    /**
     * Sentinel for "no user choice"; Integer.MIN_VALUE does not collide with the ActivityInfo
     * orientation constants used next.
     */
    private static final int ORIENTATION_UNDEFINED = Integer.MIN_VALUE;
    private static final int ORIENTATION_DEFAULT = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    private static final int ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    private static final int ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Last orientation passed to setRequestedOrientation, kept to skip repeated requests;
     * userOrientationOverride, once set, blocks any orientation change driven by video size.
     */
    private int appliedOrientation = ORIENTATION_DEFAULT;
    private int userOrientationOverride = ORIENTATION_UNDEFINED;

    /**
     * Episodes parsed from the JSON; their URLs are rewritten in place once a placeholder
     * resolves.
     */
    private final List<EpisodeItem> episodes = new ArrayList<>();
    /**
     * Placeholder URL to resolved stream URL, so replaying a placeholder skips the network.
     */
    private final Map<String, String> shortDramaResolvedUrls = new HashMap<>();
    /**
     * Incremented for each short-drama resolve; a callback whose token no longer matches is
     * dropped.
     */
    private int shortDramaResolveToken = 0;

    private MediaPlaybackAccessManager playbackAccessManager;
    /**
     * Set while an access check or purchase is pending; purchasePlaybackAccess refuses to start a
     * second purchase while it is set.
     */
    private boolean playbackAccessInProgress = false;
    /** True once access was granted for the URL last handed to the holder, so onResume resumes only that. */
    private boolean playbackAccessGranted = false;
    /**
     * Prints access hours with up to two decimals and no trailing zeros: 1.5 gives "1.5", 2.0
     * gives "2", 0.333 gives "0.33".
     */
    private final DecimalFormat playbackHoursFormat = new DecimalFormat("0.##");
    private final SimpleDateFormat playbackExpiryFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private ExoPlayer player;
    /**
     * Keeps onCreate from adding playerListener twice to the shared player; onDestroy clears it
     * after removing the listener.
     */
    private boolean playerListenerRegistered = false;
    /**
     * Set in finish() from shouldKeepPlaybackOnFinish, so the onPause that follows does not pause
     * the player; onResume clears it.
     */
    private boolean keepPlaybackOnPause = false;
    private boolean shouldKeepPlaybackOnFinish = false;

    /**
     * While a long-press boost is active, the speed before the boost is kept here and restored on
     * release.
     */
    private boolean speedBoostActive = false;
    private float speedBoostRestoreSpeed = 1.0f;

    /**
     * Gets the access manager singleton on first use and keeps it.
     */
    private MediaPlaybackAccessManager getPlaybackAccessManager() {
        if (playbackAccessManager == null) {
            playbackAccessManager = MediaPlaybackAccessManager.getInstance();
        }
        return playbackAccessManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fallbackUrl = getIntent().getStringExtra(EXTRA_URL);
        toolbarTitle = getIntent().getStringExtra(EXTRA_TITLE);
        rawVideoJson = getIntent().getStringExtra(EXTRA_VIDEO_JSON);
        pendingStartPositionMs = getIntent().getLongExtra(EXTRA_START_POSITION, C.TIME_UNSET);
        shouldKeepPlaybackOnFinish = getIntent().getBooleanExtra(EXTRA_RETURN_TO_INLINE, false);
        // A negative start extra is treated like a missing one.
        if (pendingStartPositionMs < 0) pendingStartPositionMs = C.TIME_UNSET;

        // With neither a URL nor JSON there is nothing to play; returning right after finish()
        // skips the inflation and player setup below.
        if (TextUtils.isEmpty(fallbackUrl) && TextUtils.isEmpty(rawVideoJson)) {
            finish();
            return;
        }

        EdgeToEdge.enable(this);
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        setContentView(R.layout.activity_video_player);

        View root = findViewById(R.id.video_fullscreen_root);

        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(window, root);
        if (insetsController != null) {
            insetsController.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);

        // The root keeps horizontal padding for system-bar cutouts but no top padding, so video
        // runs under the status bar; the status-bar height is instead added to the controller's
        // top bar. Returning CONSUMED stops the insets from reaching child views a second time.
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(0, 0, 0, 0);

            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            view.setPadding(barInsets.left, 0, barInsets.right, 0);
            controllerOffsetTop = statusInsets.top;
            offsetControllerForStatusBar();
            return WindowInsetsCompat.CONSUMED;
        });

        playerView = findViewById(R.id.fullscreen_player_view);
        loadingView = findViewById(R.id.video_loading);
        statusView = findViewById(R.id.video_status);
        adWarningContainer = findViewById(R.id.video_ad_warning);
        adWarningCloseView = findViewById(R.id.video_ad_warning_close);
        if (adWarningCloseView != null) {
            adWarningCloseView.setOnClickListener(v -> hideAdWarningBanner());
        }
        // The cast requires the player view to sit directly in a ConstraintLayout;
        // applyConstraintDimensionRatio later changes the same dimensionRatio.
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
        playerViewDefaultRatio = params.dimensionRatio;

        playerView.setUseController(true);
        // Must run after setUseController(true), because it looks up the controller's child views
        // inside playerView.
        setupControllerChrome();

        // Attaches the shared player to this view first, so a playback already running elsewhere
        // shows here at once.
        playerHolder = MediaPlayerHolder.getInstance(this);
        player = playerHolder.getPlayer();
        playerHolder.attach(playerView);
        playerView.setControllerAutoShow(false);
        playerView.setControllerShowTimeoutMs(CONTROLLER_AUTO_HIDE_DELAY_MS);
        playerView.setControllerHideOnTouch(false);
        playerView.setResizeMode(resizeModes[resizeModeIndex]);
        playerView.showController();
        // Listener callbacks drive the loading state, the aspect ratio, the resolution label, auto
        // orientation and moving on to the next episode.
        if (!playerListenerRegistered) {
            player.addListener(playerListener);
            playerListenerRegistered = true;
        }
        // The shared player may keep a speed set elsewhere, so the speed index is matched to it
        // before the label is drawn.
        syncPlaybackSpeedFromPlayer();
        updateSpeedLabel();
        showAdWarningBanner();

        // Parsed before the start decision because it can supply the title, the episode list and a
        // fallback URL.
        parseVideoJson(rawVideoJson);
        if (TextUtils.isEmpty(toolbarTitle)) {
            toolbarTitle = getString(R.string.video_player_default_title);
        }
        refreshControllerTitle();

        // Start order: adopt playback already running on a matching URL; else play the episode
        // whose URL equals the intent URL (keeping the start position); else play the bare URL;
        // else play the first episode; else report a missing URL and close.
        if (!resumeExistingPlaybackIfPossible()) {
            int index = findEpisodeIndexByUrl(fallbackUrl);
            if (index >= 0) {
                playEpisodeAt(index, false);
            } else if (!TextUtils.isEmpty(fallbackUrl)) {
                selectedEpisodeIndex = -1;
                currentEpisodeDisplayName = toolbarTitle;
                refreshControllerTitle();
                preparePlayer(fallbackUrl);
            } else if (!episodes.isEmpty()) {
                fallbackUrl = episodes.get(0).url;
                playEpisodeAt(0, false);
            } else {
                PopTip.show(R.string.media_search_video_url_missing);
                finish();
            }
        } else {
            // Adopting running playback keeps its current position, so the intent's start offset
            // is dropped.
            pendingStartPositionMs = C.TIME_UNSET;
            hideLoading();
            if (player != null) {
                updatePlayerViewAspectRatio(player.getVideoSize());
                updateResolutionText(player.getVideoSize());
            }
            if (!controllerLocked) {
                playerView.showController();
            }
        }
    }

    /**
     * Picks the table entry nearest to the player's speed; the strict comparison lets the earlier
     * entry win a tie. Example: 1.3 gives index 3 (1.25, off by 0.05), and 1.125 sits 0.125 from
     * both 1.0 and 1.25, so index 1 is kept.
     */
    private void syncPlaybackSpeedFromPlayer() {
        if (player == null) {
            playbackSpeedIndex = 1;
            return;
        }
        float current = player.getPlaybackParameters().speed;
        int closest = 0;
        float minDiff = Float.MAX_VALUE;
        for (int i = 0; i < playbackSpeeds.length; i++) {
            float diff = Math.abs(playbackSpeeds[i] - current);
            if (diff < minDiff) {
                minDiff = diff;
                closest = i;
            }
        }
        playbackSpeedIndex = closest;
    }

    /**
     * Reads source, title, episodes and url from the video JSON. The title is taken only if the
     * intent had none, and the url only if the intent gave no URL. Episodes with no url are
     * skipped; the name falls back from "name" to "title" and the line from "line" to "source". An
     * exception stops parsing, and episodes added before it remain.
     */
    private void parseVideoJson(String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            JsonMap map = new JsonMap(json);
            String source = map.getString("source");
            if (WATCH_SOURCE_SHORT_DRAMA.equalsIgnoreCase(source)) {
                watchSourceName = WATCH_SOURCE_SHORT_DRAMA;
            } else {
                watchSourceName = WATCH_SOURCE_MEDIA;
            }
            if (TextUtils.isEmpty(toolbarTitle)) {
                toolbarTitle = map.getString("title");
            }

            JsonList list = map.getList("episodes");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    JsonMap item = list.getJsonMap(i);
                    if (item == null) continue;
                    String url = item.getString("url");
                    if (TextUtils.isEmpty(url)) continue;
                    String name = firstNonEmpty(item, "name", "title");
                    String line = firstNonEmpty(item, "line", "source");
                    episodes.add(new EpisodeItem(line, name, url));
                }
            }

            if (TextUtils.isEmpty(fallbackUrl)) {
                fallbackUrl = map.getString("url");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true when the holder already plays a URL that is one of the episodes or equals the
     * intent URL, after trimming. It only updates the title state and never calls play, so
     * playback continues from its position and the access check is not repeated.
     */
    private boolean resumeExistingPlaybackIfPossible() {
        if (playerHolder == null) return false;
        String activeUrl = playerHolder.getCurrentUrl();
        if (TextUtils.isEmpty(activeUrl)) return false;
        activeUrl = activeUrl.trim();

        int index = findEpisodeIndexByUrl(activeUrl);
        if (index >= 0) {
            selectedEpisodeIndex = index;
            currentEpisodeDisplayName = episodes.get(index).displayName(index);
            currentPlaybackUrl = activeUrl;
            refreshControllerTitle();
            return true;
        }

        if (!TextUtils.isEmpty(fallbackUrl) && TextUtils.equals(activeUrl, fallbackUrl.trim())) {
            selectedEpisodeIndex = -1;
            currentEpisodeDisplayName = toolbarTitle;
            currentPlaybackUrl = activeUrl;
            refreshControllerTitle();
            return true;
        }

        return false;
    }

    /**
     * Picks how to turn the URL into a playable stream: short-drama placeholder (cache or
     * background resolve), video-site page (parsing service), CDN link (LzCdnResolver), else
     * direct. Each branch ends in startPlayback, or in the parse-failed status if it fails.
     * fallbackUrl is set to the input first, which the short-drama callback later relies on.
     */
    private void preparePlayer(String resolvedUrl) {
        if (TextUtils.isEmpty(resolvedUrl)) {
            PopTip.show(R.string.media_search_video_url_missing);
            return;
        }
        fallbackUrl = resolvedUrl;
        currentResolutionText = getString(R.string.video_player_resolution_unknown);
        refreshControllerTitle();
        resetPlayerViewAspectRatio();
        showLoading(getString(R.string.media_video_status_loading));

        // A cache hit also rewrites the episode's URL, so findEpisodeIndexByUrl and next-episode
        // lookups match the real URL the holder reports.
        if (isShortDramaPlaceholder(resolvedUrl)) {
            String cached = shortDramaResolvedUrls.get(resolvedUrl);
            if (!TextUtils.isEmpty(cached)) {
                replaceEpisodeUrl(resolvedUrl, cached);
                fallbackUrl = cached;
                startPlayback(cached);
                return;
            }

            ShortDramaKey key = parseShortDramaPlaceholder(resolvedUrl);
            if (key == null) {
                showLoading(getString(R.string.media_video_parse_failed));
                PopTip.show(R.string.media_video_parse_failed);
                return;
            }

            resolveShortDramaPlaceholderAsync(resolvedUrl, key);
            return;
        }

        // Matches only https page URLs on that site's domain with at most one subdomain label and
        // a non-empty path; for example an http URL or a bare domain with no path takes the later
        // branches.
        if (resolvedUrl.matches("^https://([a-zA-Z0-9-]+\\.)?bilibili\\.com/.+$")) {
            // The parsing service returns a JSON object whose data list's first entry carries
            // video_url; a null or empty result is shown as a parse failure.
            Get.getRequest(this, "https://api.mir6.com/api/bzjiexi")
                    .addParameter("url", resolvedUrl)
                    .addParameter("type", "json")
                    .go(new JsonResponseListener() {
                        @Override
                        public void onResponse(BaseHttpRequest request, JsonMap result, Exception error) {
                            if (result == null || result.isEmpty()) {
                                showLoading(getString(R.string.media_video_parse_failed));
                                PopTip.show(R.string.media_video_parse_failed);
                                return;
                            }
                            JsonList data = result.getList("data");
                            // A response without a data list is reported as a parse failure.
                            JsonMap first = data == null || data.isEmpty() ? null : data.getJsonMap(0);
                            String videoUrl = first == null ? null : first.getString("video_url");
                            if (TextUtils.isEmpty(videoUrl)) {
                                showLoading(getString(R.string.media_video_parse_failed));
                                PopTip.show(R.string.media_video_parse_failed);
                            } else {
                                fallbackUrl = videoUrl;
                                startPlayback(videoUrl);
                            }
                        }
                    });
            return;
        }

        // Both callbacks move onto the UI thread before touching views; an empty resolved URL is
        // treated like a failure.
        if (LzCdnResolver.shouldResolve(resolvedUrl)) {
            LzCdnResolver.resolve(resolvedUrl, new LzCdnResolver.ResolveCallback() {
                @Override
                public void onResolved(String realUrl) {
                    runOnUiThread(() -> {
                        if (TextUtils.isEmpty(realUrl)) {
                            showLoading(getString(R.string.media_video_parse_failed));
                            PopTip.show(R.string.media_video_parse_failed);
                        } else {
                            fallbackUrl = realUrl;
                            startPlayback(realUrl);
                        }
                    });
                }

                @Override
                public void onFailure(Exception exception) {
                    runOnUiThread(() -> {
                        showLoading(getString(R.string.media_video_parse_failed));
                        PopTip.show(R.string.media_video_parse_failed);
                    });
                }
            });
            return;
        }

        startPlayback(resolvedUrl);
    }

    /**
     * Case-sensitive prefix test, while parseShortDramaPlaceholder checks the scheme ignoring
     * case; only lowercase placeholders reach the resolver.
     */
    private boolean isShortDramaPlaceholder(String url) {
        return url.startsWith(SHORT_DRAMA_SCHEME + "://");
    }

    /**
     * Rewrites every episode holding the old URL, not only the first one.
     */
    private void replaceEpisodeUrl(String oldUrl, String newUrl) {
        for (EpisodeItem item : episodes) {
            if (item != null && TextUtils.equals(item.url, oldUrl)) {
                item.url = newUrl;
            }
        }
    }

    private ShortDramaKey parseShortDramaPlaceholder(String placeholderUrl) {
        Uri uri = Uri.parse(placeholderUrl);
        if (!SHORT_DRAMA_SCHEME.equalsIgnoreCase(uri.getScheme())) return null;
        String endpoint = uri.getHost();
        String videoId = uri.getQueryParameter("video_id");
        if (TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(videoId)) return null;
        return new ShortDramaKey(endpoint, videoId);
    }

    /**
     * Runs the blocking resolve on a new thread and applies the result on the UI thread. A result
     * is discarded if the screen is finishing, if a newer resolve began (token 1 against current 2
     * after the user picked two episodes in a row), or if fallbackUrl no longer equals this
     * placeholder. On success the URL is cached and written into the episode list before playback
     * starts.
     */
    private void resolveShortDramaPlaceholderAsync(String placeholderUrl, ShortDramaKey key) {
        final int currentToken = ++shortDramaResolveToken;
        new Thread(() -> {
            String resolved = null;
            try {
                resolved = resolveShortDramaUrlBlocking(key);
            } catch (Exception ignored) {
            }

            final String finalResolved = resolved;
            runOnUiThread(() -> {
                if (isFinishing() || isDestroyed()) return;
                // Drop results of a request that has since been superseded.
                if (currentToken != shortDramaResolveToken) return;
                if (!TextUtils.equals(fallbackUrl, placeholderUrl)) return;

                if (TextUtils.isEmpty(finalResolved)) {
                    showLoading(getString(R.string.media_video_parse_failed));
                    PopTip.show(R.string.media_video_parse_failed);
                    return;
                }

                shortDramaResolvedUrls.put(placeholderUrl, finalResolved);
                replaceEpisodeUrl(placeholderUrl, finalResolved);
                fallbackUrl = finalResolved;
                startPlayback(finalResolved);
            });
        }).start();
    }

    /**
     * Calls the base URL plus endpoint plus "/" with key and video_id query parameters. It returns
     * null for a non-success status or an empty body and throws on malformed JSON, which the
     * caller treats as a failed resolve. "data" may be an object or an array, and for an array
     * only its first object is used.
     */
    private String resolveShortDramaUrlBlocking(ShortDramaKey key) throws IOException, JSONException {
        if (TextUtils.isEmpty(SHORT_DRAMA_API_KEY)) return null;

        HttpUrl base = HttpUrl.parse(SHORT_DRAMA_BASE_ENDPOINT + key.providerEndpoint + "/");
        if (base == null) return null;

        HttpUrl url = base.newBuilder()
                .addQueryParameter("key", SHORT_DRAMA_API_KEY)
                .addQueryParameter("video_id", key.videoId)
                .build();

        Request request = new Request.Builder().url(url).get().build();
        try (Response response = SHORT_DRAMA_HTTP_CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) return null;
            String body = response.body() != null ? response.body().string() : "";
            if (TextUtils.isEmpty(body)) return null;

            JSONObject root = new JSONObject(body);
            Object dataObj = root.opt("data");
            JSONObject data = null;
            if (dataObj instanceof JSONObject) {
                data = (JSONObject) dataObj;
            } else if (dataObj instanceof JSONArray && ((JSONArray) dataObj).length() > 0) {
                data = ((JSONArray) dataObj).optJSONObject(0);
            }
            return pickBestUrl(data, data != null ? data.optJSONArray("qualities") : null);
        }
    }

    /**
     * Priority: data's url, play_url, playUrl, download_url, then m3u8url; then the first list
     * item with url, download_url or play_url; then the quality with the greatest height.
     * optString yields an empty string for missing keys, so missing and empty are handled alike.
     * Example: qualities with heights 720 and 1080 give the 1080 URL; equal heights keep the
     * earlier one, and a missing height counts as 0.
     */
    private static String pickBestUrl(JSONObject data, JSONArray qualities) {
        String best = null;
        if (data != null) {
            best = firstNonEmpty(data.optString("url"),
                    firstNonEmpty(data.optString("play_url"),
                            firstNonEmpty(data.optString("playUrl"),
                                    firstNonEmpty(data.optString("download_url"),
                                            data.optString("m3u8url")))));
            if (TextUtils.isEmpty(best)) {
                JSONArray list = data.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.optJSONObject(i);
                        if (item == null) continue;
                        best = firstNonEmpty(item.optString("url"),
                                firstNonEmpty(item.optString("download_url"), item.optString("play_url")));
                        if (!TextUtils.isEmpty(best)) break;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(best)) return best;

        int bestHeight = -1;
        String bestQuality = null;
        if (qualities != null) {
            for (int i = 0; i < qualities.length(); i++) {
                JSONObject q = qualities.optJSONObject(i);
                if (q == null) continue;
                String url = firstNonEmpty(q.optString("download_url"), q.optString("play_url"));
                if (TextUtils.isEmpty(url)) continue;
                int height = q.optInt("height");
                if (height > bestHeight) {
                    bestHeight = height;
                    bestQuality = url;
                }
            }
        }
        return bestQuality;
    }

    /**
     * Consumes the pending start once; later calls, such as the next episode, start from the
     * beginning because the field is reset before delegating.
     */
    private void startPlayback(String playUrl) {
        long pendingStart;
        if (pendingStartPositionMs <= 0 || pendingStartPositionMs == C.TIME_UNSET) {
            pendingStart = C.TIME_UNSET;
        } else {
            pendingStart = pendingStartPositionMs;
        }
        pendingStartPositionMs = C.TIME_UNSET;
        startPlayback(playUrl, pendingStart);
    }

    /**
     * Records the URL before the access check, so share and history see it even while access is
     * pending.
     */
    private void startPlayback(String playUrl, long startPositionMs) {
        currentPlaybackUrl = playUrl;
        requestPlaybackAccess(playUrl, startPositionMs);
    }

    /**
     * Pauses whatever is playing and clears the granted flag, so onResume cannot restart it during
     * the check. The result is handled in order: failed request, granted (play), needs purchase
     * (dialog), and any other combination shown as a generic purchase failure.
     */
    private void requestPlaybackAccess(String url, long startPositionMs) {
        MediaPlaybackAccessManager manager = getPlaybackAccessManager();
        pauseCurrentPlayback();
        playbackAccessGranted = false;
        playbackAccessInProgress = true;
        manager.ensureAccess(this, url, result -> {
            playbackAccessInProgress = false;
            // The callback can come after the screen is gone, so no UI work is done then.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (!result.success) {
                handlePlaybackAccessFailure(result);
                return;
            }
            if (result.granted) {
                playAfterAccess(url, startPositionMs);
                return;
            }
            if (result.needsPurchase) {
                hideLoading();
                showPlaybackPurchaseDialog(url, startPositionMs, result.costCoins, result.accessHours);
                return;
            }
            handlePlaybackAccessFailure(
                    MediaPlaybackAccessManager.PlaybackAccessResult.failure("UNKNOWN",
                            getString(R.string.media_video_purchase_failed)));
        });
    }

    /**
     * Sets the granted flag that lets onResume restart playback, and fetches the holder and player
     * again if they are null before handing over the URL and start position.
     */
    private void playAfterAccess(String url, long startPositionMs) {
        currentPlaybackUrl = url;
        playbackAccessGranted = true;
        resetPlayerViewAspectRatio();
        if (playerHolder == null) {
            playerHolder = MediaPlayerHolder.getInstance(this);
        }
        if (player == null) {
            player = playerHolder.getPlayer();
        }
        playerHolder.play(url, startPositionMs);
        if (!controllerLocked) {
            playerView.showController();
        }
        refreshControllerTitle();
    }

    /**
     * Hours shown are at least 0.5: 0.25 shows "0.5" and 12.0 shows "12"; the purchase itself
     * receives the unrounded value.
     */
    private void showPlaybackPurchaseDialog(String url, long startPositionMs, int costCoins, double accessHours) {
        String hoursLabel = playbackHoursFormat.format(Math.max(0.5, accessHours));
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.media_video_purchase_dialog_title)
                .setMessage(getString(R.string.media_video_purchase_dialog_message, costCoins, hoursLabel))
                .setPositiveButton(R.string.media_video_purchase_confirm, (dialog, which) ->
                        purchasePlaybackAccess(url, startPositionMs, costCoins, accessHours))
                .setNegativeButton(R.string.media_video_purchase_cancel, null)
                .show();
    }

    /**
     * A confirm tap while a check or purchase is pending is ignored. Success without a grant is
     * shown as a failure; on success a toast shows the expiry when it is positive, then playback
     * starts.
     */
    private void purchasePlaybackAccess(String url, long startPositionMs, int costCoins, double accessHours) {
        if (playbackAccessInProgress) {
            return;
        }
        playbackAccessInProgress = true;
        showLoading(getString(R.string.media_video_purchase_progress));
        getPlaybackAccessManager().purchaseAccess(this, url, result -> {
            playbackAccessInProgress = false;
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (!result.success) {
                handlePlaybackAccessFailure(result);
                return;
            }
            if (!result.granted) {
                handlePlaybackAccessFailure(
                        MediaPlaybackAccessManager.PlaybackAccessResult.failure("UNKNOWN",
                                getString(R.string.media_video_purchase_failed)));
                return;
            }
            String successMessage = result.expiresAtMillis > 0L
                    ? getString(R.string.media_video_purchase_success,
                    formatAccessExpiry(result.expiresAtMillis))
                    : getString(R.string.media_video_purchase_success_compact);
            PopTip.show(successMessage);
            playAfterAccess(url, startPositionMs);
        });
    }

    /**
     * Pauses playback and hides loading, then maps the error code to its handling: login required
     * opens AccountActivity, insufficient balance opens the coin guide, in-progress shows only a
     * toast, and anything else, including a null code, shows an error dialog. An empty message is
     * replaced with the generic purchase-failed text.
     */
    private void handlePlaybackAccessFailure(MediaPlaybackAccessManager.PlaybackAccessResult result) {
        pauseCurrentPlayback();
        hideLoading();
        String errorCode = result.errorCode != null ? result.errorCode : "";
        String message = !TextUtils.isEmpty(result.message)
                ? result.message
                : getString(R.string.media_video_purchase_failed);
        switch (errorCode) {
            case "LOGIN_REQUIRED":
                TipDialog.show(message, WaitDialog.TYPE.WARNING);
                startActivity(new Intent(this, AccountActivity.class));
                break;
            case "INSUFFICIENT_BALANCE":
                TipDialog.show(message, WaitDialog.TYPE.WARNING);
                openCoinGuide();
                break;
            case "ACCOUNT_BANNED":
                TipDialog.show(message, WaitDialog.TYPE.ERROR);
                break;
            case "IN_PROGRESS":
                PopTip.show(message);
                break;
            default:
                TipDialog.show(message, WaitDialog.TYPE.ERROR);
                break;
        }
    }

    private String formatAccessExpiry(long expiresAtMillis) {
        return playbackExpiryFormat.format(new Date(expiresAtMillis));
    }

    /**
     * Pauses the cached player, or the holder's player if the field has not been set yet.
     */
    private void pauseCurrentPlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.pause();
        } else if (playerHolder != null) {
            ExoPlayer holderPlayer = playerHolder.getPlayer();
            if (holderPlayer != null) {
                holderPlayer.setPlayWhenReady(false);
                holderPlayer.pause();
            }
        }
    }

    /**
     * An empty message shows only the spinner and leaves the status text as it was.
     */
    private void showLoading(String message) {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            statusView.setText(message);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    private void openCoinGuide() {
        Intent intent = new Intent(this, CoinGuideActivity.class);
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (statusView != null) statusView.setVisibility(View.GONE);
    }

    /**
     * Looks up the controller views inside playerView; any may be null, so every use below checks
     * for null. The base top padding is captured before offsetControllerForStatusBar first runs,
     * and the battery receiver registered at the end is removed in onDestroy.
     */
    private void setupControllerChrome() {
        controllerStatusBar = playerView.findViewById(R.id.controller_status_bar);
        controllerBody = playerView.findViewById(R.id.controller_body);
        controllerTitleView = playerView.findViewById(R.id.controller_title);
        controllerBatteryView = playerView.findViewById(R.id.controller_battery);
        controllerSpeedView = playerView.findViewById(R.id.controller_speed);
        controllerAspectView = playerView.findViewById(R.id.controller_aspect);
        controllerEpisodeView = playerView.findViewById(R.id.controller_episodes);
        lockLeftButton = playerView.findViewById(R.id.controller_lock_left);
        orientationToggleButton = playerView.findViewById(R.id.controller_lock_right);
        exitFullscreenButton = playerView.findViewById(R.id.controller_exit_fullscreen);
        shareButton = playerView.findViewById(R.id.controller_share);
        castButton = playerView.findViewById(R.id.controller_cast);
        moreButton = playerView.findViewById(R.id.controller_more);
        backButton = playerView.findViewById(R.id.controller_back);

        if (controllerStatusBar != null) {
            controllerBasePaddingTop = controllerStatusBar.getPaddingTop();
        }

        currentResolutionText = getString(R.string.video_player_resolution_unknown);
        updateSpeedLabel();
        updateAspectLabel();
        refreshControllerTitle();
        updateLockIcons();
        updateOrientationToggle();
        offsetControllerForStatusBar();

        if (backButton != null) backButton.setOnClickListener(v -> finish());
        if (exitFullscreenButton != null) exitFullscreenButton.setOnClickListener(v -> finish());

        if (controllerSpeedView != null) controllerSpeedView.setOnClickListener(v -> cyclePlaybackSpeed());
        if (controllerAspectView != null) controllerAspectView.setOnClickListener(v -> cycleAspectMode());
        if (controllerEpisodeView != null) controllerEpisodeView.setOnClickListener(v -> showEpisodeSelectionDialog());

        View.OnClickListener lockClick = v -> toggleControllerLock();
        if (lockLeftButton != null) lockLeftButton.setOnClickListener(lockClick);
        if (orientationToggleButton != null) orientationToggleButton.setOnClickListener(v -> toggleOrientation());

        if (shareButton != null) shareButton.setOnClickListener(v -> shareCurrentPlayback());
        if (castButton != null) castButton.setOnClickListener(v -> PopTip.show(R.string.video_player_cast_unavailable));
        if (moreButton != null) moreButton.setOnClickListener(v -> PopTip.show(R.string.video_player_more_unavailable));

        // Single tap toggles the controller. Double tap toggles play and pause, or only shows the
        // controller when locked. Long press starts the speed boost unless locked.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControllerVisibility();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (controllerLocked) {
                    showControllerForInteraction();
                    return true;
                }
                togglePlayback();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (controllerLocked) return;
                activateSpeedBoost();
            }
        });

        // Returns false so PlayerView still handles the touch itself; lifting or cancelling any
        // touch ends a running speed boost.
        playerView.setOnTouchListener((v, event) -> {
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                deactivateSpeedBoost();
            }
            return false;
        });

        registerBatteryReceiver();
    }

    private void toggleControllerVisibility() {
        if (playerView == null) return;
        if (playerView.isControllerFullyVisible()) {
            playerView.hideController();
        } else {
            showControllerForInteraction();
        }
    }

    private void showControllerForInteraction() {
        if (playerView == null) return;
        playerView.showController();
    }

    /**
     * Top padding is always recomputed from the base, so repeated inset passes give the same
     * result: base 8 plus a 24-pixel inset gives 32 each time, and a negative offset counts as 0.
     */
    private void offsetControllerForStatusBar() {
        if (controllerStatusBar == null) return;
        controllerStatusBar.setPadding(
                controllerStatusBar.getPaddingLeft(),
                controllerBasePaddingTop + Math.max(controllerOffsetTop, 0),
                controllerStatusBar.getPaddingRight(),
                controllerStatusBar.getPaddingBottom()
        );
    }

    /**
     * Wraps around: from 5.0 (index 10) the next tap goes to 0.75 (index 0).
     */
    private void cyclePlaybackSpeed() {
        playbackSpeedIndex = (playbackSpeedIndex + 1) % playbackSpeeds.length;
        float speed = playbackSpeeds[playbackSpeedIndex];
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
        updateSpeedLabel();
    }

    /**
     * Besides the label, this records the table speed as the speed to restore after a boost,
     * except while a boost is running.
     */
    private void updateSpeedLabel() {
        if (controllerSpeedView == null) return;
        int index = Math.min(playbackSpeedIndex, playbackSpeeds.length - 1);
        float speed = playbackSpeeds[index];
        if (!speedBoostActive) {
            speedBoostRestoreSpeed = speed;
        }
        String speedLabel = getString(R.string.video_player_speed_value, speed);
        controllerSpeedView.setText(getString(R.string.video_player_speed_format, speedLabel));
    }

    /**
     * Cycles FIT, ZOOM and FILL in table order and wraps back to FIT.
     */
    private void cycleAspectMode() {
        resizeModeIndex = (resizeModeIndex + 1) % resizeModes.length;
        playerView.setResizeMode(resizeModes[resizeModeIndex]);
        updateAspectLabel();
    }

    private void updateAspectLabel() {
        if (controllerAspectView == null) return;
        int idx = Math.min(resizeModeIndex, resizeModes.length - 1);
        int mode = resizeModes[idx];
        int labelRes;
        if (mode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            labelRes = R.string.video_player_aspect_zoom;
        } else if (mode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
            labelRes = R.string.video_player_aspect_fill;
        } else {
            labelRes = R.string.video_player_aspect_fit;
        }
        String label = getString(labelRes);
        controllerAspectView.setText(getString(R.string.video_player_aspect_format, label));
    }

    private void toggleControllerLock() {
        setControllerLocked(!controllerLocked);
    }

    /**
     * Locking hides the controller's body and top bar, and the controller is shown again right
     * away so the user sees the new state.
     */
    private void setControllerLocked(boolean locked) {
        controllerLocked = locked;
        if (controllerBody != null) {
            controllerBody.setVisibility(locked ? View.GONE : View.VISIBLE);
        }
        if (controllerStatusBar != null) {
            controllerStatusBar.setVisibility(locked ? View.GONE : View.VISIBLE);
        }
        updateLockIcons();
        showControllerForInteraction();
    }

    private void updateLockIcons() {
        int iconRes = controllerLocked ? R.drawable.ic_lock : R.drawable.ic_lock_open;
        int descRes = controllerLocked ? R.string.video_player_unlock : R.string.video_player_lock;
        if (lockLeftButton != null) {
            lockLeftButton.setImageResource(iconRes);
            lockLeftButton.setContentDescription(getString(descRes));
        }
    }

    /**
     * Toggles playWhenReady rather than isPlaying, so a buffering player counts as playing;
     * resuming also clears the loading overlay.
     */
    private void togglePlayback() {
        if (player != null) {
            boolean playing = player.getPlayWhenReady();
            player.setPlayWhenReady(!playing);
            if (!playing) {
                hideLoading();
            }
        }
    }

    /**
     * The banner hides itself after 8 seconds; removing the pending callback first makes a repeat
     * call restart the full delay.
     */
    private void showAdWarningBanner() {
        if (adWarningContainer == null) return;
        adWarningContainer.setVisibility(View.VISIBLE);
        adWarningContainer.removeCallbacks(hideAdWarningRunnable);
        adWarningContainer.postDelayed(hideAdWarningRunnable, 8000L);
    }

    private void hideAdWarningBanner() {
        if (adWarningContainer == null) return;
        adWarningContainer.removeCallbacks(hideAdWarningRunnable);
        adWarningContainer.setVisibility(View.GONE);
    }

    /**
     * Example: at 1.0 the boost goes to 3.0 and 1.0 is restored later; at 4.0 the maximum is still
     * 4.0, the difference is under 0.01, and no boost starts. The label shows the boosted speed
     * while playbackSpeedIndex stays unchanged.
     */
    private void activateSpeedBoost() {
        if (player == null || speedBoostActive) return;
        PlaybackParameters params = player.getPlaybackParameters();
        speedBoostRestoreSpeed = params.speed;
        float boosted = Math.max(speedBoostRestoreSpeed, LONG_PRESS_SPEED);
        if (Math.abs(boosted - speedBoostRestoreSpeed) < 0.01f) {
            return;
        }
        speedBoostActive = true;
        player.setPlaybackSpeed(boosted);
        if (controllerSpeedView != null) {
            String boostLabel = getString(R.string.video_player_speed_value, boosted);
            controllerSpeedView.setText(getString(R.string.video_player_speed_format, boostLabel));
        }
    }

    /**
     * Restores the speed from before the boost, and updateSpeedLabel then redraws from the
     * unchanged table index.
     */
    private void deactivateSpeedBoost() {
        if (!speedBoostActive) return;
        speedBoostActive = false;
        if (player != null) {
            player.setPlaybackSpeed(speedBoostRestoreSpeed);
        }
        updateSpeedLabel();
    }

    /**
     * Orientation follows the video only until the user taps the orientation button once.
     */
    private void applyAutoOrientation(VideoSize videoSize) {
        if (userOrientationOverride != ORIENTATION_UNDEFINED) return;
        int target = orientationFromVideoSize(videoSize);
        applyOrientationInternal(target, false);
    }

    /**
     * Width is corrected by the pixel aspect ratio. Example: 1440x1080 at ratio 1.333 gives about
     * 1920 against 1080, so landscape; 720x1280 gives portrait; an unknown size of 0 gives
     * landscape.
     */
    private int orientationFromVideoSize(VideoSize videoSize) {
        float ratio = videoSize.pixelWidthHeightRatio > 0 ? videoSize.pixelWidthHeightRatio : 1f;
        float width = videoSize.width * ratio;
        float height = videoSize.height;
        if (width <= 0f || height <= 0f) {
            return ORIENTATION_LANDSCAPE;
        }
        return width >= height ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT;
    }

    /**
     * Flips based on the current configuration, not on the last orientation requested.
     */
    private void toggleOrientation() {
        int current = getResources().getConfiguration().orientation;
        int target = current == Configuration.ORIENTATION_LANDSCAPE ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE;
        applyOrientationInternal(target, true);
    }

    /**
     * A user request stores the override; automatic requests are ignored once one exists.
     * UNDEFINED maps to full-sensor, and setRequestedOrientation runs only when the target differs
     * from the last one applied.
     */
    private void applyOrientationInternal(int orientation, boolean fromUser) {
        if (fromUser) {
            userOrientationOverride = orientation;
        } else if (userOrientationOverride != ORIENTATION_UNDEFINED) {
            return;
        }
        int target = orientation == ORIENTATION_UNDEFINED ? ORIENTATION_DEFAULT : orientation;
        if (appliedOrientation != target) {
            setRequestedOrientation(target);
            appliedOrientation = target;
        }
        updateOrientationToggle();
    }

    private void updateOrientationToggle() {
        if (orientationToggleButton == null) return;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int icon = landscape ? R.drawable.ic_orientation_portrait : R.drawable.ic_orientation_landscape;
        int desc = landscape
                ? R.string.video_player_orientation_portrait
                : R.string.video_player_orientation_landscape;
        orientationToggleButton.setImageResource(icon);
        orientationToggleButton.setContentDescription(getString(desc));
    }

    /**
     * Clears the user override and goes back to full-sensor, so the next screen is not left locked
     * in one orientation.
     */
    private void resetOrientationToDefault() {
        userOrientationOverride = ORIENTATION_UNDEFINED;
        appliedOrientation = ORIENTATION_DEFAULT;
        setRequestedOrientation(ORIENTATION_DEFAULT);
        updateOrientationToggle();
    }

    /**
     * The checked item is clamped to between -1 and the last index; -1 shows no selection when the
     * URL matched no episode. Picking an item counts as a user choice, so it starts from the
     * beginning.
     */
    private void showEpisodeSelectionDialog() {
        if (episodes.isEmpty()) {
            PopTip.show(R.string.video_player_no_episode);
            return;
        }
        String[] labels = new String[episodes.size()];
        for (int i = 0; i < episodes.size(); i++) {
            labels[i] = episodes.get(i).displayName(i);
        }
        int checked = Math.min(Math.max(selectedEpisodeIndex, -1), labels.length - 1);
        new MaterialAlertDialogBuilder(this)
                .setTitle(toolbarTitle)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    playEpisodeAt(which, true);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Out-of-range indexes are ignored. Only a user choice clears the pending start, so the
     * episode chosen in onCreate keeps the intent's start position.
     */
    private void playEpisodeAt(int index, boolean userInitiated) {
        if (index < 0 || index >= episodes.size()) return;
        selectedEpisodeIndex = index;
        EpisodeItem item = episodes.get(index);
        currentEpisodeDisplayName = item.displayName(index);
        if (userInitiated) {
            pendingStartPositionMs = C.TIME_UNSET;
        }
        refreshControllerTitle();
        preparePlayer(item.url);
    }

    /**
     * Finds the current index from selectedEpisodeIndex, or else by matching the playing URL.
     * Example: with 3 episodes and index 2 the next index 3 is out of range, so it returns false
     * and the finished status is shown.
     */
    private boolean playNextEpisodeIfAvailable() {
        if (episodes.isEmpty()) {
            return false;
        }

        int index = selectedEpisodeIndex;
        if (index < 0 || index >= episodes.size()) {
            String activeUrl = !TextUtils.isEmpty(currentPlaybackUrl) ? currentPlaybackUrl : fallbackUrl;
            if (!TextUtils.isEmpty(activeUrl)) {
                index = findEpisodeIndexByUrl(activeUrl.trim());
            }
        }

        if (index < 0) {
            return false;
        }

        int nextIndex = index + 1;
        if (nextIndex >= episodes.size()) {
            return false;
        }

        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
        playEpisodeAt(nextIndex, true);
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        return true;
    }

    /**
     * Shares the playing URL as plain text through the system chooser; a failure to open the
     * chooser shows a toast.
     */
    private void shareCurrentPlayback() {
        String url = !TextUtils.isEmpty(currentPlaybackUrl) ? currentPlaybackUrl : fallbackUrl;
        if (TextUtils.isEmpty(url)) {
            PopTip.show(R.string.media_search_video_url_missing);
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.video_player_share)));
        } catch (Exception e) {
            PopTip.show(R.string.video_player_share_failed);
        }
    }

    /**
     * Builds "title", two spaces, episode name, one space, resolution text. The episode part is
     * dropped when it equals the title, and each separator is added only after earlier text.
     */
    private void refreshControllerTitle() {
        if (controllerTitleView == null) return;
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(toolbarTitle)) {
            builder.append(toolbarTitle.trim());
        }
        if (!TextUtils.isEmpty(currentEpisodeDisplayName) && !TextUtils.equals(toolbarTitle, currentEpisodeDisplayName)) {
            if (builder.length() > 0) builder.append("  ");
            builder.append(currentEpisodeDisplayName.trim());
        }
        if (!TextUtils.isEmpty(currentResolutionText)) {
            if (builder.length() > 0) builder.append(' ');
            builder.append(currentResolutionText);
        }
        controllerTitleView.setText(builder.toString());
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the last one at
     * once and the label is filled before any update arrives. Any earlier receiver is removed
     * first.
     */
    private void registerBatteryReceiver() {
        if (controllerBatteryView == null) return;
        unregisterBatteryReceiver();
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBatteryFromIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = registerReceiver(batteryReceiver, filter);
        updateBatteryFromIntent(intent);
    }

    /**
     * An IllegalArgumentException from a receiver that is not registered is ignored, and the field
     * is cleared either way.
     */
    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            try {
                unregisterReceiver(batteryReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            batteryReceiver = null;
        }
    }

    /**
     * Example: level 45 with scale 50 gives 90%; a missing level or a non-positive scale leaves
     * the label unchanged.
     */
    private void updateBatteryFromIntent(Intent intent) {
        if (intent == null || controllerBatteryView == null) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0 || scale <= 0) return;
        int percentage = Math.round(level * 100f / scale);
        controllerBatteryView.setText(percentage + "%");
    }

    /**
     * Width is scaled by the pixel ratio, with 1 used when the ratio is not positive, and both
     * sides are at least 1; an unknown size shows the "unknown" text.
     */
    private void updateResolutionText(VideoSize videoSize) {
        if (videoSize.width <= 0 || videoSize.height <= 0) {
            currentResolutionText = getString(R.string.video_player_resolution_unknown);
        } else {
            float ratio = videoSize.pixelWidthHeightRatio > 0 ? videoSize.pixelWidthHeightRatio : 1f;
            int width = Math.max(1, Math.round(videoSize.width * ratio));
            int height = Math.max(1, videoSize.height);
            currentResolutionText = getString(R.string.video_player_resolution_format, width, height);
        }
        refreshControllerTitle();
    }

    /**
     * A zero pixel ratio makes the width 0, which makes applyConstraintDimensionRatio fall back to
     * the layout's default ratio.
     */
    private void updatePlayerViewAspectRatio(VideoSize videoSize) {
        float width = videoSize.width * videoSize.pixelWidthHeightRatio;
        float height = videoSize.height;
        applyConstraintDimensionRatio(playerView, width, height, playerViewDefaultRatio);
    }

    private void resetPlayerViewAspectRatio() {
        applyConstraintDimensionRatio(playerView, 0f, 0f, playerViewDefaultRatio);
    }

    /**
     * Reduces the size to its smallest ratio: 1920x1080 has divisor 120 and gives "16:9". Layout
     * params are set again only when the ratio string changes, so no extra layout pass is
     * requested.
     */
    private void applyConstraintDimensionRatio(View target, float width, float height, String fallback) {
        if (!(target.getLayoutParams() instanceof ConstraintLayout.LayoutParams)) return;
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) target.getLayoutParams();
        String ratio = fallback;
        if (width > 0f && height > 0f) {
            int w = Math.max(1, Math.round(width));
            int h = Math.max(1, Math.round(height));
            int divisor = greatestCommonDivisor(w, h);
            ratio = (w / divisor) + ":" + (h / divisor);
        }
        if (!TextUtils.equals(params.dimensionRatio, ratio)) {
            params.dimensionRatio = ratio;
            target.setLayoutParams(params);
        }
    }

    /**
     * Euclid's algorithm on absolute values; it never returns 0, so callers never divide by zero.
     */
    private int greatestCommonDivisor(int a, int b) {
        int x = Math.abs(a);
        int y = Math.abs(b);
        if (x == 0) return Math.max(1, y);
        if (y == 0) return Math.max(1, x);
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return Math.max(1, x);
    }

    /**
     * Compares after trimming both sides and returns the first match, or -1 for an empty URL or no
     * match.
     */
    private int findEpisodeIndexByUrl(String url) {
        if (TextUtils.isEmpty(url)) return -1;
        String needle = url.trim();
        for (int i = 0; i < episodes.size(); i++) {
            String candidate = episodes.get(i).url;
            if (!TextUtils.isEmpty(candidate) && needle.equals(candidate.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entries for the same JSON share an id built from its string hash, so every episode of one
     * title updates a single entry; bare URLs use the URL as id. The episode's raw name is
     * preferred over the composed display name, and an unknown duration is stored as -1.
     */
    private void recordWatchHistory() {
        if (player == null) {
            return;
        }
        String targetUrl = !TextUtils.isEmpty(currentPlaybackUrl) ? currentPlaybackUrl : fallbackUrl;
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        String episode = currentEpisodeDisplayName;
        String lineName = null;
        if (selectedEpisodeIndex >= 0 && selectedEpisodeIndex < episodes.size()) {
            EpisodeItem item = episodes.get(selectedEpisodeIndex);
            if (item != null) {
                lineName = item.lineName;
                if (!TextUtils.isEmpty(item.name)) {
                    episode = item.name;
                }
            }
        }

        WatchHistoryStore.WatchHistoryEntry entry = new WatchHistoryStore.WatchHistoryEntry();
        String id;
        if (!TextUtils.isEmpty(rawVideoJson)) {
            id = "json:" + Integer.toHexString(rawVideoJson.hashCode());
        } else {
            id = targetUrl;
        }
        entry.id = id;
        entry.title = toolbarTitle;
        entry.episodeName = episode;
        entry.lineName = lineName;
        entry.coverUrl = null;
        entry.positionMs = player.getCurrentPosition();
        long duration = player.getDuration();
        entry.durationMs = duration > 0 ? duration : -1L;
        entry.timestamp = System.currentTimeMillis();
        entry.resumeUrl = targetUrl;
        entry.resumeLine = lineName;
        entry.rawVideoJson = rawVideoJson;
        entry.fallbackUrl = fallbackUrl;
        entry.sourceName = watchSourceName;

        WatchHistoryStore.getInstance(this).record(entry);
    }

    @Override
    public void finish() {
        hideAdWarningBanner();
        deactivateSpeedBoost();
        resetOrientationToDefault();
        Intent result = new Intent();
        if (player != null) {
            long position = player.getCurrentPosition();
            result.putExtra(EXTRA_RESULT_POSITION, position);
            long duration = player.getDuration();
            if (duration > 0) {
                result.putExtra(EXTRA_RESULT_DURATION, duration);
            }
        }
        String resultUrl = !TextUtils.isEmpty(currentPlaybackUrl) ? currentPlaybackUrl : fallbackUrl;
        if (!TextUtils.isEmpty(resultUrl)) {
            result.putExtra(EXTRA_RESULT_URL, resultUrl);
        }
        setResult(RESULT_OK, result);
        keepPlaybackOnPause = shouldKeepPlaybackOnFinish;
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordWatchHistory();
        deactivateSpeedBoost();
        hideAdWarningBanner();
        if (playerHolder != null) {
            playerHolder.detach(playerView);
        }
        if (player != null && !keepPlaybackOnPause) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerHolder == null) {
            playerHolder = MediaPlayerHolder.getInstance(this);
        }
        player = playerHolder.getPlayer();
        playerHolder.attach(playerView);
        if (playbackAccessGranted && player != null && !player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
        keepPlaybackOnPause = false;
        if (player != null) {
            updatePlayerViewAspectRatio(player.getVideoSize());
            updateResolutionText(player.getVideoSize());
        }
        updateOrientationToggle();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationToggle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideAdWarningBanner();
        if (playerHolder != null) {
            playerHolder.detach(playerView);
        }
        if (player != null && playerListenerRegistered) {
            player.removeListener(playerListener);
            playerListenerRegistered = false;
        }
        if (player != null && !shouldKeepPlaybackOnFinish && isFinishing() && !isChangingConfigurations()) {
            player.setPlayWhenReady(false);
        }
        deactivateSpeedBoost();
        resetOrientationToDefault();
        player = null;
        if (!shouldKeepPlaybackOnFinish && isFinishing() && !isChangingConfigurations() && playerHolder != null) {
            playerHolder.release();
        }
        playerHolder = null;
        unregisterBatteryReceiver();
    }

    /**
     * Listener on the shared player, added once in onCreate and removed in onDestroy.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    showLoading(getString(R.string.media_video_status_buffering));
                    break;
                case Player.STATE_READY:
                    hideLoading();
                    break;
                // When a video ends the next episode starts if there is one; otherwise the
                // finished status is shown.
                case Player.STATE_ENDED:
                    if (!playNextEpisodeIfAvailable()) {
                        statusView.setText(R.string.media_video_status_finished);
                        statusView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
            updatePlayerViewAspectRatio(videoSize);
            updateResolutionText(videoSize);
            applyAutoOrientation(videoSize);
        }

        // Keeps the screen on only while this view is showing this player, so a detached view does
        // not hold the screen awake.
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (playerView != null && playerView.getPlayer() == player) {
                playerView.setKeepScreenOn(isPlaying);
            }
            if (isPlaying) {
                hideLoading();
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            showLoading(getString(R.string.media_video_status_error, error.getErrorCodeName()));
            PopTip.show(getString(R.string.media_video_status_error, error.getErrorCodeName()));
        }
    };

    /**
     * Returns null instead of an empty string when both values are empty, so chained calls fall
     * through to the next candidate.
     */
    private static String firstNonEmpty(String primary, String secondary) {
        if (!TextUtils.isEmpty(primary)) return primary;
        if (!TextUtils.isEmpty(secondary)) return secondary;
        return null;
    }

    /**
     * Returns the first non-empty value among the keys in order, or null for a null map, no keys,
     * or no match.
     */
    private static String firstNonEmpty(JsonMap map, String... keys) {
        if (map == null || keys.length == 0) return null;
        for (String key : keys) {
            String value = map.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * One playable entry; url can change because a resolved short-drama URL replaces its
     * placeholder.
     */
    private static final class EpisodeItem {
        final String lineName;
        final String name;
        String url;

        EpisodeItem(String lineName, String name, String url) {
            this.lineName = lineName;
            this.name = name;
            this.url = url;
        }

        /**
         * Joins the trimmed line name and a separator with the episode name; without a name it
         * fills a fixed pattern with the one-based index in two digits, so index 0 gives "01".
         */
        String displayName(int index) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(lineName)) {
                builder.append(lineName.trim()).append(" \u00b7 ");
            }
            if (!TextUtils.isEmpty(name)) {
                builder.append(name.trim());
            } else {
                builder.append(String.format(Locale.getDefault(), "\u7b2c%02d\u96c6", index + 1));
            }
            return builder.toString();
        }
    }

    /**
     * Parts of a short-drama placeholder needed to build the resolve request.
     */
    private static final class ShortDramaKey {
        final String providerEndpoint;
        final String videoId;

        ShortDramaKey(String providerEndpoint, String videoId) {
            this.providerEndpoint = providerEndpoint;
            this.videoId = videoId;
        }
    }
}
