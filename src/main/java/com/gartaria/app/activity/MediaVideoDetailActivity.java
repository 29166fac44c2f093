/*
 * Shows one video's details and plays it inline, using a JSON description (title, metadata and
 * episode list) and/or a plain URL from the launching intent. Episodes are grouped into lines.
 * Choosing a line or an episode runs preparePlayer, which may first resolve the URL remotely. It
 * then asks MediaPlaybackAccessManager for access, offering a coin purchase when required, before
 * the MediaPlayerHolder player plays it. The player listener moves to the next episode when one
 * ends and rotates through untried lines on errors. Resume data comes either from a watch-history
 * entry at launch or from the fullscreen player's result, and every onPause writes a watch-history
 * entry.
 */
package com.gartaria.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MediaVideoDetailActivity extends AppCompatActivity {

    /**
     * Intent keys read in onCreate; both open() overloads put a value only when it is non-empty,
     * so absent keys read back as null.
     */
    public static final String EXTRA_VIDEO_JSON = "extra_video_json";
    public static final String EXTRA_FALLBACK_URL = "extra_fallback_url";
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * Resume keys are filled only by the watch-history overload of open(); onCreate copies them
     * into the pendingInitial* fields, which restoreInitialResumePlayback consumes once.
     */
    private static final String EXTRA_RESUME_URL = "extra_resume_url";
    private static final String EXTRA_RESUME_POSITION = "extra_resume_position";
    private static final String EXTRA_RESUME_DURATION = "extra_resume_duration";
    private static final String EXTRA_RESUME_LINE = "extra_resume_line";
    private static final String EXTRA_RESUME_EPISODE = "extra_resume_episode";
    /**
     * Source tag written on every entry that recordWatchHistory stores.
     */
    private static final String WATCH_SOURCE_MEDIA = "media";

    private FrameLayout playerFrame;
    private PlayerView playerView;
    private ProgressBar loadingView;
    private TextView statusView;
    private TextView titleView;
    private TextView sourceView;
    private TextView metaView;
    private TextView infoView;
    private TextView actorsView;
    private TextView directorView;
    private TextView lineLabel;
    private FlexboxLayout lineContainer;
    private TextView episodeLabel;
    private FlexboxLayout episodeContainer;
    private View adWarningContainer;
    private TextView adWarningCloseView;
    private View controllerBackButton;
    private ImageButton controllerCastButton;
    private ImageButton controllerShareButton;
    private ImageButton controllerFullscreenButton;
    private TextView controllerTitleView;

    /**
     * Played when there is no episode list. It may be filled from JSON URL keys, and it is
     * overwritten with the resolved address when a URL goes through LzCdnResolver.
     */
    private String fallbackUrl;
    /**
     * Last URL handed to playback, used by share, fullscreen and history. It holds the unresolved
     * address until the LzCdnResolver path replaces it, or until startPlayback stores the parsed
     * stream URL.
     */
    private String currentPlaybackUrl;
    private String displayTitle;
    /**
     * Preferred over displayTitle in the controller title; usually a "line · episode" label from
     * buildEpisodeStatusLabel.
     */
    private String currentEpisodeDisplayName;
    private String sourceText;
    private String metaText;
    private String infoText;
    private String actorsText;
    private String directorText;
    private String coverUrl;

    /**
     * Kept as the raw string so it can be forwarded to the fullscreen player and saved in history;
     * recordWatchHistory also derives the history id from its hash.
     */
    private String rawVideoJson;

    /**
     * URL reported back by the fullscreen player; applyInlineResumeFromFullscreen reads it and
     * clears it straight away.
     */
    private String pendingInlineResumeUrl;

    /**
     * A single shared instance, so removeCallbacks can cancel exactly the runnable that
     * showAdWarningBanner posted.
     */
    private final Runnable hideAdWarningRunnable = this::hideAdWarningBanner;
    private MediaPlaybackAccessManager playbackAccessManager;
    /**
     * True while an ensureAccess or purchaseAccess call is outstanding; purchasePlaybackAccess
     * ignores new requests while it is set, so a repeated confirm cannot start a second purchase.
     */
    private boolean playbackAccessInProgress = false;
    /**
     * True once access was granted for the URL last handed to the holder; cleared whenever a new
     * access check starts, so onResume neither resumes nor syncs from the previous video.
     */
    private boolean playbackAccessGranted = false;
    /**
     * Prints access hours with at most two decimals, e.g. 1.5 prints "1.5" and 2.0 prints "2".
     */
    private final DecimalFormat playbackHoursFormat = new DecimalFormat("0.##");
    private final SimpleDateFormat playbackExpiryFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Guards addListener in setupPlayer and removeListener in onDestroy, so the listener is
     * attached to the player at most once per activity.
     */
    private boolean playerListenerRegistered = false;
    /**
     * Set just before the fullscreen player starts, so the onPause that follows leaves playback
     * running; onPause and onResume both reset it.
     */
    private boolean launchingFullscreen = false;
    /**
     * Set by onPause when launchingFullscreen was set; onResume then leaves playWhenReady as the
     * fullscreen player left it instead of forcing playback on.
     */
    private boolean returningFromFullscreen = false;

    /**
     * The layout's original dimensionRatio, captured in bindViews and restored whenever the video
     * size is unknown or a new URL starts.
     */
    private String playerFrameDefaultRatio;

    /**
     * Obtained through getInstance, and its player keeps running while the fullscreen screen is in
     * front; this activity only attaches and detaches playerView around resume and pause.
     */
    private MediaPlayerHolder playerHolder;
    private ExoPlayer player;
    /**
     * Registered once on the holder's player in setupPlayer. It drives the loading overlay,
     * auto-advance to the next episode and automatic line failover.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case ExoPlayer.STATE_BUFFERING:
                    showLoading(getString(R.string.media_video_status_buffering));
                    break;
                case ExoPlayer.STATE_READY:
                    // Reaching READY shows the current line works, so earlier automatic failures
                    // are forgotten and a later error may try every line again.
                    autoFailedLines.clear();
                    hideLoading();
                    break;
                case ExoPlayer.STATE_ENDED:
                    // When there is no next episode in the current line, the finished status stays
                    // visible instead.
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
            updatePlayerFrameAspectRatio(videoSize);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // The screen stays on only while playing, and only while this view is bound to the
            // same player instance.
            if (playerView != null && playerView.getPlayer() == player) {
                playerView.setKeepScreenOn(isPlaying);
            }
            if (isPlaying) {
                hideLoading();
            }
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            // An error first tries another line. The error code is shown only when there is a
            // single line or every line has already failed.
            if (!trySwitchToAlternateLine()) {
                showLoading(getString(R.string.media_video_status_error, error.getErrorCodeName()));
                PopTip.show(getString(R.string.media_video_status_error, error.getErrorCodeName()));
            } else {
                showLoading(getString(R.string.media_video_status_loading));
            }
        }
    };

    /**
     * Flat list in JSON order; parseVideoJson adds only entries with a non-empty url.
     */
    private final List<EpisodeItem> episodes = new ArrayList<>();
    /**
     * Episodes grouped by line display name in first-seen order; rebuildLineGroups builds it from
     * episodes.
     */
    private final Map<String, List<EpisodeItem>> episodesByLine = new LinkedHashMap<>();
    /**
     * Same keys as episodesByLine, in the same order; selectedLine indexes into this list.
     */
    private final List<String> availableLines = new ArrayList<>();
    /**
     * Last episode index per line display name, so switching back to a line restores its episode
     * instead of the preferred one.
     */
    private final Map<String, Integer> selectedEpisodeByLine = new HashMap<>();
    /**
     * Indexes into availableLines that failed during automatic failover. READY and any user-driven
     * selection clear it; auto-advance and failover keep it.
     */
    private final Set<Integer> autoFailedLines = new HashSet<>();
    /**
     * -1 when there are no lines; otherwise rebuildLineGroups and renderLineButtons keep it within
     * range.
     */
    private int selectedLine = -1;
    private int selectedEpisode = -1;
    /**
     * One-shot start position: startPlayback reads it and resets it, so only the next playback
     * seeks. C.TIME_UNSET means start without a seek.
     */
    private long nextPlaybackStartPosition = C.TIME_UNSET;
    /**
     * Resume data from the intent, read once by restoreInitialResumePlayback and then cleared.
     */
    private long pendingInitialResumePosition = C.TIME_UNSET;
    private long pendingInitialResumeDuration = C.TIME_UNSET;
    private String pendingInitialResumeUrl;
    private String pendingInitialResumeLine;
    private String pendingInitialEpisodeName;

    /**
     * Registered in onCreate; without it, fullscreen opens through plain startActivity and no
     * resume result comes back.
     */
    private ActivityResultLauncher<Intent> fullscreenLauncher;

    /**
     * Position returned by the fullscreen player, cleared together with pendingInlineResumeUrl.
     */
    private long pendingInlineResumePosition = C.TIME_UNSET;
    private long pendingInlineResumeDuration = C.TIME_UNSET;

    /**
     * Does nothing when both JSON and URL are empty, since onCreate would then have nothing to
     * play and would close immediately.
     */
    public static void open(Context context, String videoJson, String fallbackUrl, String title) {
        if (TextUtils.isEmpty(videoJson) && TextUtils.isEmpty(fallbackUrl)) return;
        Intent intent = new Intent(context, MediaVideoDetailActivity.class);
        if (!TextUtils.isEmpty(videoJson)) {
            intent.putExtra(EXTRA_VIDEO_JSON, videoJson);
        }
        if (!TextUtils.isEmpty(fallbackUrl)) {
            intent.putExtra(EXTRA_FALLBACK_URL, fallbackUrl);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        context.startActivity(intent);
    }

    /**
     * The fallback URL prefers entry.fallbackUrl and otherwise uses resumeUrl. Position and
     * duration are added only when positive, so a saved position of 0 leaves the extra absent and
     * onCreate reads C.TIME_UNSET.
     */
    public static void open(Context context, WatchHistoryStore.WatchHistoryEntry entry) {
        Intent intent = new Intent(context, MediaVideoDetailActivity.class);
        if (!TextUtils.isEmpty(entry.rawVideoJson)) {
            intent.putExtra(EXTRA_VIDEO_JSON, entry.rawVideoJson);
        }
        String fallback = !TextUtils.isEmpty(entry.fallbackUrl) ? entry.fallbackUrl : entry.resumeUrl;
        if (!TextUtils.isEmpty(fallback)) {
            intent.putExtra(EXTRA_FALLBACK_URL, fallback);
        }
        if (!TextUtils.isEmpty(entry.title)) {
            intent.putExtra(EXTRA_TITLE, entry.title);
        }
        if (!TextUtils.isEmpty(entry.resumeUrl)) {
            intent.putExtra(EXTRA_RESUME_URL, entry.resumeUrl);
        }
        if (entry.positionMs > 0) {
            intent.putExtra(EXTRA_RESUME_POSITION, entry.positionMs);
        }
        if (entry.durationMs > 0) {
            intent.putExtra(EXTRA_RESUME_DURATION, entry.durationMs);
        }
        if (!TextUtils.isEmpty(entry.resumeLine)) {
            intent.putExtra(EXTRA_RESUME_LINE, entry.resumeLine);
        }
        if (!TextUtils.isEmpty(entry.episodeName)) {
            intent.putExtra(EXTRA_RESUME_EPISODE, entry.episodeName);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first in onCreate because the Activity Result API requires registration
        // before the activity is started. Cancelled or empty results are ignored; otherwise the
        // fullscreen player's position, duration and URL are stored and applied inline.
        fullscreenLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result == null || result.getResultCode() != RESULT_OK || result.getData() == null) {
                        return;
                    }
                    Intent data = result.getData();
                    pendingInlineResumePosition = data.getLongExtra("result_position", C.TIME_UNSET);
                    pendingInlineResumeDuration = data.getLongExtra("result_duration", C.TIME_UNSET);
                    pendingInlineResumeUrl = data.getStringExtra("result_url");
                    applyInlineResumeFromFullscreen();
                }
        );

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_media_video_detail);

        fallbackUrl = getIntent().getStringExtra(EXTRA_FALLBACK_URL);
        displayTitle = getIntent().getStringExtra(EXTRA_TITLE);
        rawVideoJson = getIntent().getStringExtra(EXTRA_VIDEO_JSON);
        pendingInitialResumeUrl = getIntent().getStringExtra(EXTRA_RESUME_URL);
        pendingInitialResumePosition = getIntent().getLongExtra(EXTRA_RESUME_POSITION, C.TIME_UNSET);
        pendingInitialResumeDuration = getIntent().getLongExtra(EXTRA_RESUME_DURATION, C.TIME_UNSET);
        pendingInitialResumeLine = getIntent().getStringExtra(EXTRA_RESUME_LINE);
        pendingInitialEpisodeName = getIntent().getStringExtra(EXTRA_RESUME_EPISODE);
        // Negative values are treated as missing, the same as an absent extra read with the
        // C.TIME_UNSET default.
        if (pendingInitialResumePosition < 0) {
            pendingInitialResumePosition = C.TIME_UNSET;
        }
        if (pendingInitialResumeDuration < 0) {
            pendingInitialResumeDuration = C.TIME_UNSET;
        }

        // Views must be bound first, because insets and player setup both look up views inside
        // playerView.
        bindViews();
        setupWindowInsets();
        setupPlayer();

        // Parsing fills episodes and line groups, which updateInfoViews renders and
        // restoreInitialResumePlayback searches, so it has to come before both.
        parseVideoJson(rawVideoJson);
        updateInfoViews();
        showAdWarningBanner();

        // Playback order: resume data first, then the first episode of the selected line, then the
        // bare fallback URL. With none of these, a tip is shown and the screen closes.
        if (!restoreInitialResumePlayback()) {
            if (!episodes.isEmpty()) {
                playEpisode(0);
            } else if (!TextUtils.isEmpty(fallbackUrl)) {
                currentEpisodeDisplayName = displayTitle;
                preparePlayer(fallbackUrl);
            } else {
                PopTip.show(R.string.media_search_video_url_missing);
                finish();
            }
        }
    }

    /**
     * Applies the fullscreen player's result. If the returned URL differs from the one the holder
     * is playing, that URL is prepared and the position goes through nextPlaybackStartPosition.
     * Otherwise the running player is sought, resumed and matched back to an episode. A result
     * with neither a URL nor a positive position does nothing.
     */
    private void applyInlineResumeFromFullscreen() {
        long resumePosition = sanitizeStartPosition(pendingInlineResumePosition);
        String resumeUrl = pendingInlineResumeUrl;
        if (!TextUtils.isEmpty(resumeUrl)) {
            resumeUrl = resumeUrl.trim();
        }

        // Cleared before acting, so a later result cannot mix with values left over from this one.
        clearInlineResumeState();

        boolean hasUrl = !TextUtils.isEmpty(resumeUrl);
        boolean hasPosition = resumePosition != C.TIME_UNSET;
        if (!hasUrl && !hasPosition) {
            return;
        }

        // The holder and player are fetched again when the fields are unset, so the seek and
        // resume below have a player to act on.
        if (playerHolder == null) {
            playerHolder = MediaPlayerHolder.getInstance(this);
        }
        if (player == null && playerHolder != null) {
            player = playerHolder.getPlayer();
        }

        if (hasUrl) {
            currentPlaybackUrl = resumeUrl;
        }

        String currentHolderUrl = null;
        if (playerHolder != null) {
            currentHolderUrl = playerHolder.getCurrentUrl();
        }
        // The fullscreen player may have switched to another URL; re-prepare only in that case.
        boolean needsPrepare = hasUrl && (TextUtils.isEmpty(currentHolderUrl) || !resumeUrl.equals(currentHolderUrl.trim()));

        if (needsPrepare) {
            if (hasPosition) {
                nextPlaybackStartPosition = resumePosition;
            }
            preparePlayer(resumeUrl);
            return;
        }

        // Same URL: only seek. Re-preparing would restart loading and show the access check again.
        if (player != null && hasPosition) {
            player.seekTo(resumePosition);
        }
        if (player != null && !player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
        if (hasUrl) {
            syncSelectionWithCurrentPlayback();
        }
    }

    /**
     * Tries a cold resume: an exact URL match in the episode lists, then a line/episode name
     * match, then the stored URL played directly. It returns false when the intent carried no URL,
     * line or episode name, or when nothing matched and there is no URL. onCreate then falls back
     * to default playback. Resume state is cleared on every path, so it applies only once.
     */
    private boolean restoreInitialResumePlayback() {
        boolean hasColdResumeData = !TextUtils.isEmpty(pendingInitialResumeUrl)
                || !TextUtils.isEmpty(pendingInitialResumeLine)
                || !TextUtils.isEmpty(pendingInitialEpisodeName);
        // Only a positive position is carried over; 0 or unset starts without a seek.
        long resumePosition = sanitizeStartPosition(pendingInitialResumePosition);
        if (!hasColdResumeData) {
            clearInitialResumeState();
            return false;
        }

        String resumeUrl = pendingInitialResumeUrl;
        if (!TextUtils.isEmpty(resumeUrl)) {
            resumeUrl = resumeUrl.trim();
        }
        String resumeLine = pendingInitialResumeLine;
        if (!TextUtils.isEmpty(resumeLine)) {
            resumeLine = resumeLine.trim();
        }
        String resumeEpisode = pendingInitialEpisodeName;
        if (!TextUtils.isEmpty(resumeEpisode)) {
            resumeEpisode = resumeEpisode.trim();
        }

        int[] selection = null;
        if (!TextUtils.isEmpty(resumeUrl)) {
            selection = findEpisodeByUrl(resumeUrl);
        }
        if (selection == null && (!TextUtils.isEmpty(resumeLine) || !TextUtils.isEmpty(resumeEpisode))) {
            selection = findEpisodeByMeta(resumeLine, resumeEpisode);
        }

        boolean restored = false;
        // A match is a two-element array {lineIndex, episodeIndex}; the line index is -1 when
        // there are no line groups.
        if (selection != null && selection.length == 2 && selection[1] >= 0) {
            if (resumePosition != C.TIME_UNSET) {
                nextPlaybackStartPosition = resumePosition;
            }
            if (selection[0] >= 0 && !availableLines.isEmpty()) {
                // preserveAutoFailHistory is false here, so a restored selection starts with an
                // empty failover record.
                selectLineInternal(selection[0], selection[1], false);
            } else {
                playEpisode(selection[1]);
            }
            restored = true;
        } else if (!TextUtils.isEmpty(resumeUrl)) {
            if (resumePosition != C.TIME_UNSET) {
                nextPlaybackStartPosition = resumePosition;
            }
            if (!TextUtils.isEmpty(resumeEpisode)) {
                currentEpisodeDisplayName = resumeEpisode;
                updateControllerTitle();
            }
            preparePlayer(resumeUrl);
            restored = true;
        }

        clearInitialResumeState();
        return restored;
    }


    /**
     * Controller views are looked up inside playerView because they belong to its controller
     * layout. The frame's dimensionRatio is saved here so resetPlayerFrameAspectRatio can restore
     * it later.
     */
    private void bindViews() {
        playerFrame = findViewById(R.id.media_detail_player_frame);
        playerView = findViewById(R.id.media_detail_player_view);
        loadingView = findViewById(R.id.media_detail_loading);
        statusView = findViewById(R.id.media_detail_status);
        titleView = findViewById(R.id.media_detail_title);
        sourceView = findViewById(R.id.media_detail_source);
        metaView = findViewById(R.id.media_detail_meta);
        infoView = findViewById(R.id.media_detail_info);
        actorsView = findViewById(R.id.media_detail_actors);
        directorView = findViewById(R.id.media_detail_director);
        lineLabel = findViewById(R.id.media_detail_line_label);
        lineContainer = findViewById(R.id.media_detail_line_list);
        episodeLabel = findViewById(R.id.media_detail_episode_label);
        episodeContainer = findViewById(R.id.media_detail_episode_list);
        adWarningContainer = findViewById(R.id.media_detail_ad_warning);
        adWarningCloseView = findViewById(R.id.media_detail_ad_close);
        if (adWarningCloseView != null) {
            adWarningCloseView.setOnClickListener(v -> hideAdWarningBanner());
        }

        controllerBackButton = playerView.findViewById(R.id.media_detail_controller_back);
        controllerCastButton = playerView.findViewById(R.id.media_detail_controller_cast);
        controllerShareButton = playerView.findViewById(R.id.media_detail_controller_share);
        controllerFullscreenButton = playerView.findViewById(R.id.media_detail_controller_fullscreen);
        controllerTitleView = playerView.findViewById(R.id.media_detail_controller_title);

        ConstraintLayout.LayoutParams playerParams = (ConstraintLayout.LayoutParams) playerFrame.getLayoutParams();
        playerFrameDefaultRatio = playerParams.dimensionRatio;
    }

    /**
     * The root takes the side and bottom system bars as padding but no top padding, so the player
     * frame reaches under the status bar. The controller's top bar and the ad banner add the top
     * inset to their own top padding instead. The original paddings are captured once outside the
     * listener, so repeated inset dispatches do not keep adding the inset.
     */
    private void setupWindowInsets() {
        View root = findViewById(R.id.media_detail_root);
        if (root == null) return;

        final View controllerTopView = playerView != null
                ? playerView.findViewById(R.id.media_detail_controller_top)
                : null;
        final int controllerTopPadding = controllerTopView != null ? controllerTopView.getPaddingTop() : 0;
        final int adWarningTopPadding = adWarningContainer != null ? adWarningContainer.getPaddingTop() : 0;

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, 0, bars.right, bars.bottom);

            if (controllerTopView != null) {
                controllerTopView.setPadding(
                        controllerTopView.getPaddingLeft(),
                        controllerTopPadding + bars.top,
                        controllerTopView.getPaddingRight(),
                        controllerTopView.getPaddingBottom());
            }
            if (adWarningContainer != null) {
                adWarningContainer.setPadding(
                        adWarningContainer.getPaddingLeft(),
                        adWarningTopPadding + bars.top,
                        adWarningContainer.getPaddingRight(),
                        adWarningContainer.getPaddingBottom());
            }

            return insets;
        });
    }

    /**
     * Binds the holder's player to playerView and registers the listener only once, even if setup
     * runs again.
     */
    private void setupPlayer() {
        playerHolder = MediaPlayerHolder.getInstance(this);
        player = playerHolder.getPlayer();
        playerHolder.attach(playerView);
        playerView.setUseController(true);
        playerView.setControllerAutoShow(true);
        // The controller hides after 4000 ms without interaction.
        playerView.setControllerShowTimeoutMs(4000);
        if (!playerListenerRegistered) {
            player.addListener(playerListener);
            playerListenerRegistered = true;
        }
        configureControllerChrome();
    }

    /**
     * Wires the overlay buttons: back closes the screen, cast only shows an unavailable tip, share
     * and fullscreen use the current URL.
     */
    private void configureControllerChrome() {
        if (controllerBackButton != null) {
            controllerBackButton.setOnClickListener(v -> finish());
        }
        if (controllerCastButton != null) {
            controllerCastButton.setOnClickListener(v ->
                    PopTip.show(R.string.video_player_cast_unavailable));
        }
        if (controllerShareButton != null) {
            controllerShareButton.setOnClickListener(v -> shareCurrentVideo());
        }
        if (controllerFullscreenButton != null) {
            controllerFullscreenButton.setOnClickListener(v -> openFullscreenPlayer());
        }
        updateControllerTitle();
    }

    /**
     * Picks the URL in this order: the current one, then fallbackUrl, then the first episode of
     * the current line. A position of 0 or less is sent as C.TIME_UNSET, so the fullscreen player
     * starts without a seek.
     */
    private void openFullscreenPlayer() {
        String url = !TextUtils.isEmpty(currentPlaybackUrl) ? currentPlaybackUrl : fallbackUrl;
        if (TextUtils.isEmpty(url)) {
            List<EpisodeItem> lineEpisodes = getCurrentLineEpisodes();
            if (lineEpisodes != null && !lineEpisodes.isEmpty()) {
                url = lineEpisodes.get(0).url;
            }
        }
        if (TextUtils.isEmpty(url)) {
            PopTip.show(R.string.media_search_video_url_missing);
            return;
        }
        long position = player != null ? player.getCurrentPosition() : C.TIME_UNSET;
        if (position <= 0) {
            position = C.TIME_UNSET;
        }

        // Set before launching, so the onPause that follows keeps the player playing for the
        // fullscreen screen.
        launchingFullscreen = true;
        Intent intent = VideoPlayerActivity.buildIntent(
                this,
                url,
                displayTitle,
                rawVideoJson,
                position,
                true
        );
        if (fullscreenLauncher != null) {
            fullscreenLauncher.launch(intent);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Shares the subject and the URL on two lines, using the default share title when displayTitle
     * is empty.
     */
    private void shareCurrentVideo() {
        String url = !TextUtils.isEmpty(currentPlaybackUrl) ? currentPlaybackUrl : fallbackUrl;
        if (TextUtils.isEmpty(url)) {
            PopTip.show(R.string.media_search_video_url_missing);
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String subject = !TextUtils.isEmpty(displayTitle) ? displayTitle : getString(R.string.video_player_share);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + url);
        // A failing chooser start is caught and reported as a tip instead of crashing.
        try {
            startActivity(Intent.createChooser(shareIntent, getString(R.string.video_player_share)));
        } catch (Exception exception) {
            PopTip.show(R.string.video_player_share_failed);
        }
    }

    /**
     * Prefers the episode label, then the video title; a null title shows as empty text.
     */
    private void updateControllerTitle() {
        if (controllerTitleView == null) {
            return;
        }
        String title = !TextUtils.isEmpty(currentEpisodeDisplayName)
                ? currentEpisodeDisplayName
                : displayTitle;
        controllerTitleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    /**
     * Restarts an 8-second auto-hide. Removing any pending hide first means repeated calls leave
     * exactly one pending hide.
     */
    private void showAdWarningBanner() {
        if (adWarningContainer == null) {
            return;
        }
        adWarningContainer.setVisibility(View.VISIBLE);
        adWarningContainer.removeCallbacks(hideAdWarningRunnable);
        adWarningContainer.postDelayed(hideAdWarningRunnable, 8000L);
    }

    private void hideAdWarningBanner() {
        if (adWarningContainer == null) {
            return;
        }
        adWarningContainer.removeCallbacks(hideAdWarningRunnable);
        adWarningContainer.setVisibility(View.GONE);
    }

    /**
     * Each display field tries several key names in order and keeps the first non-empty one, e.g.
     * the source uses "platform", then "source", and so on. A title or URL from the intent wins
     * over the JSON values. Any parse exception stops reading, but episodes added before it are
     * kept and still grouped.
     */
    private void parseVideoJson(String rawVideoJson) {
        if (TextUtils.isEmpty(rawVideoJson)) return;
        try {
            JsonMap json = new JsonMap(rawVideoJson);
            if (TextUtils.isEmpty(displayTitle)) {
                displayTitle = json.getString("title");
            }
            sourceText = sanitizeDisplayText(firstNonEmpty(json, "platform", "source", "line", "siteName", "site", "origin"));
            infoText = sanitizeDisplayText(firstNonEmpty(json, "info", "updateInfo", "summary", "desc", "remark"));
            metaText = buildMetaLine(
                    sanitizeDisplayText(firstNonEmpty(json, "quality", "definition", "clarity")),
                    sanitizeDisplayText(firstNonEmpty(json, "episode", "episodes", "updateText", "update"))
            );
            actorsText = sanitizeDisplayText(firstNonEmpty(json, "actors", "starring", "casts", "performers"));
            directorText = sanitizeDisplayText(firstNonEmpty(json, "director", "directors"));
            if (TextUtils.isEmpty(fallbackUrl)) {
                fallbackUrl = firstNonEmpty(json, "url", "playUrl", "play_url", "link");
            }

            JsonList episodeList = json.getList("episodes");
            if (episodeList != null) {
                // Entries without a url are skipped; name and line may stay null and are handled
                // by the label and grouping code.
                for (int i = 0; i < episodeList.size(); i++) {
                    JsonMap episode = episodeList.getJsonMap(i);
                    if (episode == null) continue;
                    String url = episode.getString("url");
                    if (TextUtils.isEmpty(url)) continue;
                    String name = firstNonEmpty(episode, "name", "title");
                    String line = firstNonEmpty(episode, "line", "source");
                    episodes.add(new EpisodeItem(line, name, url));
                }
            }
        } catch (Exception ignored) {
        }
        // Runs even when the JSON was missing or broken, so the line state is always reset
        // consistently.
        rebuildLineGroups();
    }


    /**
     * Each optional text view is hidden when its value is empty. Source, actors and director are
     * wrapped in their format strings. The line and episode buttons are rendered last, from the
     * state parseVideoJson left.
     */
    private void updateInfoViews() {
        String safeTitle = !TextUtils.isEmpty(displayTitle) ? displayTitle : getString(R.string.video_player_default_title);
        titleView.setText(safeTitle);
        updateControllerTitle();

        if (!TextUtils.isEmpty(sourceText)) {
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setText(getString(R.string.media_video_detail_source, sourceText));
        } else {
            sourceView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(metaText)) {
            metaView.setVisibility(View.VISIBLE);
            metaView.setText(metaText);
        } else {
            metaView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(infoText)) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(infoText);
        } else {
            infoView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(actorsText)) {
            actorsView.setVisibility(View.VISIBLE);
            actorsView.setText(getString(R.string.media_video_detail_actors, actorsText));
        } else {
            actorsView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(directorText)) {
            directorView.setVisibility(View.VISIBLE);
            directorView.setText(getString(R.string.media_video_detail_director, directorText));
        } else {
            directorView.setVisibility(View.GONE);
        }

        renderLineButtons();
        renderEpisodeButtons();
    }

    /**
     * User and initial choices start with an empty failover record.
     */
    private void playEpisode(int index) {
        playEpisode(index, false);
    }

    /**
     * Plays an index of the current line's list, or of the flat list when no line is selected;
     * indexes out of range are ignored. It remembers the index for the line, updates the title,
     * prepares the URL and restyles the buttons. Automatic callers pass true so lines that already
     * failed are not retried.
     */
    private void playEpisode(int index, boolean preserveAutoFailHistory) {
        List<EpisodeItem> currentEpisodes = getCurrentLineEpisodes();
        if (currentEpisodes == null || index < 0 || index >= currentEpisodes.size()) {
            return;
        }
        selectedEpisode = index;
        if (!preserveAutoFailHistory) {
            autoFailedLines.clear();
        }
        String lineKey = getCurrentLineKey();
        if (lineKey != null) {
            selectedEpisodeByLine.put(lineKey, index);
        }
        EpisodeItem episode = currentEpisodes.get(index);
        currentEpisodeDisplayName = buildEpisodeStatusLabel(episode, index);
        updateControllerTitle();
        preparePlayer(episode.url);
        renderEpisodeButtons();
    }

    /**
     * Auto-advance within the current line. For example, with 10 episodes and selectedEpisode 3 it
     * plays index 4; at index 9 it returns false. When selectedEpisode is unknown, the index is
     * looked up from the trimmed current URL.
     */
    private boolean playNextEpisodeIfAvailable() {
        List<EpisodeItem> currentEpisodes = getCurrentLineEpisodes();
        if (currentEpisodes == null || currentEpisodes.isEmpty()) {
            return false;
        }
        int resolvedIndex = selectedEpisode;
        if (resolvedIndex < 0 && !TextUtils.isEmpty(currentPlaybackUrl)) {
            resolvedIndex = findEpisodeIndexByUrl(currentEpisodes, currentPlaybackUrl.trim());
        }
        if (resolvedIndex < 0) {
            return false;
        }
        int nextIndex = resolvedIndex + 1;
        if (nextIndex >= currentEpisodes.size()) {
            return false;
        }
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
        // Cleared so a resume position still pending does not seek the new episode.
        nextPlaybackStartPosition = C.TIME_UNSET;
        playEpisode(nextIndex, true);
        if (player != null) {
            player.setPlayWhenReady(true);
        }
        return true;
    }

    /**
     * The line bar is hidden when there are 0 or 1 lines. In that case selectedLine is normalized
     * to 0 and selectedEpisode is reloaded from the per-line memory, or -1 if the line was never
     * chosen. With more lines, each button reads "name (count)", e.g. "A (12)".
     */
    private void renderLineButtons() {
        if (lineContainer == null) {
            return;
        }
        lineContainer.removeAllViews();

        if (availableLines.size() <= 1) {
            if (lineLabel != null) {
                lineLabel.setVisibility(View.GONE);
            }
            lineContainer.setVisibility(View.GONE);
            if (!availableLines.isEmpty() && (selectedLine < 0 || selectedLine >= availableLines.size())) {
                selectedLine = 0;
            }
            String currentLineKey = getCurrentLineKey();
            selectedEpisode = currentLineKey != null
                    ? selectedEpisodeByLine.getOrDefault(currentLineKey, -1)
                    : -1;
            return;
        }

        if (lineLabel != null) {
            lineLabel.setVisibility(View.VISIBLE);
        }
        lineContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < availableLines.size(); i++) {
            String lineName = availableLines.get(i);
            MaterialButton button = (MaterialButton) inflater.inflate(R.layout.item_video_episode, lineContainer, false);
            List<EpisodeItem> lineEpisodes = episodesByLine.get(lineName);
            if (lineEpisodes != null) {
                button.setText(String.format(Locale.getDefault(), "%s (%d)", lineName, lineEpisodes.size()));
            } else {
                button.setText(lineName);
            }
            applyLineButtonStyle(button, i == selectedLine);
            int lineIndex = i;
            button.setOnClickListener(v -> {
                // Passing the current episode as the preferred one carries the position over:
                // episode 5 on line A becomes episode 5 on line B, unless B remembers its own
                // episode.
                if (lineIndex != selectedLine) {
                    selectLineInternal(lineIndex, selectedEpisode, false);
                }
            });
            lineContainer.addView(button);
        }
    }

    /**
     * Saves the old line's episode, then picks the new line's remembered episode, else
     * preferredEpisode, clamped into range. For example, a preferred episode of 5 on a 3-episode
     * line plays index 2. A line with no episodes only re-renders and plays nothing.
     */
    private void selectLineInternal(int lineIndex, int preferredEpisode, boolean preserveAutoFailHistory) {
        if (availableLines.isEmpty() || lineIndex < 0 || lineIndex >= availableLines.size()) {
            return;
        }
        if (!preserveAutoFailHistory) {
            autoFailedLines.clear();
        }
        String currentLineKey = getCurrentLineKey();
        if (currentLineKey != null && selectedEpisode >= 0) {
            selectedEpisodeByLine.put(currentLineKey, selectedEpisode);
        }
        selectedLine = lineIndex;
        String newLineKey = getCurrentLineKey();
        int episodeIndex = newLineKey != null
                ? selectedEpisodeByLine.getOrDefault(newLineKey, -1)
                : -1;
        if (episodeIndex < 0 && preferredEpisode >= 0) {
            episodeIndex = preferredEpisode;
        }
        List<EpisodeItem> lineEpisodes = getCurrentLineEpisodes();
        if (lineEpisodes == null || lineEpisodes.isEmpty()) {
            selectedEpisode = -1;
            renderLineButtons();
            renderEpisodeButtons();
            return;
        }
        if (episodeIndex >= lineEpisodes.size()) {
            episodeIndex = lineEpisodes.size() - 1;
        }
        if (episodeIndex < 0) {
            episodeIndex = 0;
        }
        selectedEpisode = episodeIndex;
        if (newLineKey != null) {
            selectedEpisodeByLine.put(newLineKey, episodeIndex);
        }
        renderLineButtons();
        if (selectedEpisode >= 0) {
            if (preserveAutoFailHistory) {
                playEpisode(selectedEpisode, true);
            } else {
                playEpisode(selectedEpisode);
            }
        } else {
            renderEpisodeButtons();
        }
    }

    private boolean trySwitchToAlternateLine() {
        if (availableLines.size() <= 1) {
            return false;
        }
        int startIndex = selectedLine < 0 ? 0 : selectedLine;
        autoFailedLines.add(startIndex);
        if (autoFailedLines.size() >= availableLines.size()) {
            return false;
        }
        int preferredEpisode = selectedEpisode;
        for (int offset = 1; offset < availableLines.size(); offset++) {
            int nextLineIndex = (startIndex + offset) % availableLines.size();
            if (autoFailedLines.contains(nextLineIndex)) {
                continue;
            }
            String candidateLine = availableLines.get(nextLineIndex);
            List<EpisodeItem> candidateEpisodes = episodesByLine.get(candidateLine);
            if (candidateEpisodes == null || candidateEpisodes.isEmpty()) {
                autoFailedLines.add(nextLineIndex);
                continue;
            }
            selectLineInternal(nextLineIndex, preferredEpisode, true);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds one button per episode of the current line. An out-of-range selectedEpisode is
     * reset to -1 so no button looks selected. Tapping the selected episode only resumes it, and a
     * long press copies its URL.
     */
    private void renderEpisodeButtons() {
        if (episodeContainer == null) {
            return;
        }
        episodeContainer.removeAllViews();

        List<EpisodeItem> currentEpisodes = getCurrentLineEpisodes();
        if (currentEpisodes == null || currentEpisodes.isEmpty()) {
            episodeLabel.setVisibility(View.GONE);
            episodeContainer.setVisibility(View.GONE);
            return;
        }

        episodeLabel.setVisibility(View.VISIBLE);
        episodeContainer.setVisibility(View.VISIBLE);

        if (selectedEpisode >= currentEpisodes.size()) {
            selectedEpisode = -1;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < currentEpisodes.size(); i++) {
            EpisodeItem episode = currentEpisodes.get(i);
            MaterialButton button = (MaterialButton) inflater.inflate(R.layout.item_video_episode, episodeContainer, false);
            button.setText(formatEpisodeButtonLabel(episode, i));
            applyEpisodeButtonStyle(button, i == selectedEpisode);
            int index = i;
            button.setOnClickListener(v -> {
                if (index != selectedEpisode) {
                    playEpisode(index);
                } else if (player != null) {
                    player.setPlayWhenReady(true);
                }
            });
            button.setOnLongClickListener(v -> {
                copyEpisodeUrl(index);
                return true;
            });
            episodeContainer.addView(button);
        }

        // Relies on child i being episode i, which holds because the loop above adds exactly one
        // button per episode in order.
        updateEpisodeSelection();
    }

    /**
     * Restyles the existing buttons without inflating them again.
     */
    private void updateEpisodeSelection() {
        if (episodeContainer == null) return;
        int count = episodeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = episodeContainer.getChildAt(i);
            if (view instanceof MaterialButton) {
                MaterialButton button = (MaterialButton) view;
                applyEpisodeButtonStyle(button, i == selectedEpisode);
            }
        }
    }

    /**
     * Selected buttons use the accent color for stroke and text over the surface-variant tint; the
     * others use the divider stroke and primary text on a transparent background.
     */
    private void applyEpisodeButtonStyle(MaterialButton button, boolean selected) {
        int accentColor = getColorCompat(R.color.app_accent);
        int dividerColor = getColorCompat(R.color.app_divider);
        int primaryTextColor = getColorCompat(R.color.app_text_primary);
        int surfaceColor = selected ? getColorCompat(R.color.app_surface_variant) : Color.TRANSPARENT;
        button.setSelected(selected);
        button.setChecked(selected);
        button.setStrokeColor(ColorStateList.valueOf(selected ? accentColor : dividerColor));
        button.setTextColor(selected ? accentColor : primaryTextColor);
        button.setBackgroundTintList(ColorStateList.valueOf(surfaceColor));
    }

    private void applyLineButtonStyle(MaterialButton button, boolean selected) {
        applyEpisodeButtonStyle(button, selected);
    }

    /**
     * The key is the line's display name, the same key used by episodesByLine and
     * selectedEpisodeByLine; null when no valid line is selected.
     */
    private String getCurrentLineKey() {
        if (selectedLine >= 0 && selectedLine < availableLines.size()) {
            return availableLines.get(selectedLine);
        }
        return null;
    }

    /**
     * Falls back to the flat list when no line matches; returns null only when there are no
     * episodes at all.
     */
    private List<EpisodeItem> getCurrentLineEpisodes() {
        String lineKey = getCurrentLineKey();
        if (lineKey != null) {
            List<EpisodeItem> lineEpisodes = episodesByLine.get(lineKey);
            if (lineEpisodes != null) {
                return lineEpisodes;
            }
        }
        return episodes.isEmpty() ? null : episodes;
    }

    /**
     * Groups episodes by trimmed raw line name. All unnamed episodes share the key "" and one
     * group, labelled media_video_line_default with the number of groups so far plus one. For
     * example, lines "A", none, "A" give group "A" with 2 episodes, then the default label with 2.
     * Per-line memory is cleared, so selectedEpisode ends at -1.
     */
    private void rebuildLineGroups() {
        episodesByLine.clear();
        availableLines.clear();
        selectedEpisodeByLine.clear();
        if (episodes.isEmpty()) {
            selectedLine = -1;
            selectedEpisode = -1;
            return;
        }

        // Maps the raw line name (empty for unnamed lines) to its display name.
        Map<String, String> displayLineMap = new LinkedHashMap<>();
        for (EpisodeItem episode : episodes) {
            String rawName = episode.lineName != null ? episode.lineName.trim() : "";
            String lineKey = TextUtils.isEmpty(rawName) ? "" : rawName;
            String displayName = displayLineMap.get(lineKey);
            if (displayName == null) {
                displayName = TextUtils.isEmpty(rawName)
                        ? getString(R.string.media_video_line_default, displayLineMap.size() + 1)
                        : rawName;
                displayLineMap.put(lineKey, displayName);
                episodesByLine.put(displayName, new ArrayList<>());
                availableLines.add(displayName);
            }
            episodesByLine.get(displayName).add(episode);
        }

        if (availableLines.isEmpty()) {
            selectedLine = -1;
            selectedEpisode = -1;
            return;
        }

        if (selectedLine < 0 || selectedLine >= availableLines.size()) {
            selectedLine = 0;
        }
        String initialLineKey = getCurrentLineKey();
        selectedEpisode = initialLineKey != null
                ? selectedEpisodeByLine.getOrDefault(initialLineKey, -1)
                : -1;
    }

    /**
     * For a nameless episode the index is padded to two digits: index 0 gives "第01集", index 11
     * gives "第12集", and index 99 gives "第100集".
     */
    private String formatEpisodeButtonLabel(EpisodeItem episode, int index) {
        if (!TextUtils.isEmpty(episode.name)) {
            return episode.name.trim();
        }
        return String.format(Locale.getDefault(), "%s%02d%s", "第", index + 1, "集");
    }

    /**
     * Uses the raw line name, not the group's display name, so episodes of an unnamed line get no
     * prefix. For example, line "A" with a nameless third episode gives "A · 第03集".
     */
    private String buildEpisodeStatusLabel(EpisodeItem episode, int index) {
        String base = formatEpisodeButtonLabel(episode, index);
        if (!TextUtils.isEmpty(episode.lineName)) {
            String lineName = episode.lineName.trim();
            return lineName + " · " + base;
        }
        return base;
    }

    /**
     * Fetched on first use and then reused for both the access check and the purchase.
     */
    private MediaPlaybackAccessManager getPlaybackAccessManager() {
        if (playbackAccessManager == null) {
            playbackAccessManager = MediaPlaybackAccessManager.getInstance();
        }
        return playbackAccessManager;
    }

    /**
     * Three routes: matching page URLs are parsed remotely, resolver URLs go through
     * LzCdnResolver, and all others play directly. The current URL, frame ratio and loading state
     * are set before any asynchronous step, so the loading overlay stays visible while resolving.
     */
    private void preparePlayer(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            PopTip.show(R.string.media_search_video_url_missing);
            return;
        }
        currentPlaybackUrl = url;
        resetPlayerFrameAspectRatio();
        showLoading(getString(R.string.media_video_status_loading));
        // Bilibili page links are resolved to a direct stream URL first.
        Pattern bilibiliPattern = Pattern.compile("^https://([a-zA-Z0-9-]+\\.)?bilibili\\.com/.+$");
        // Matching page URLs are sent to a remote parse endpoint with url and type=json. The first
        // item of "data" must carry video_url; otherwise the parse-failed message stays in the
        // loading overlay and a tip is shown.
        if (bilibiliPattern.matcher(url).matches()) {
            Get.getRequest(this, "https://api.mir6.com/api/bzjiexi")
                    .addParameter("url", url)
                    .addParameter("type", "json")
                    .go(new JsonResponseListener() {
                        @Override
                        public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                            if (jsonMap == null || jsonMap.isEmpty()) {
                                showLoading(getString(R.string.media_video_parse_failed));
                                PopTip.show(R.string.media_video_parse_failed);
                                return;
                            }
                            JsonList dataList = jsonMap.getList("data");
                            JsonMap data = dataList.isEmpty() ? null : dataList.getJsonMap(0);
                            String videoUrl = data == null ? null : data.getString("video_url");
                            if (TextUtils.isEmpty(videoUrl)) {
                                showLoading(getString(R.string.media_video_parse_failed));
                                PopTip.show(R.string.media_video_parse_failed);
                                return;
                            }
                            startPlayback(videoUrl);
                        }
                    });
            return;
        }
        if (LzCdnResolver.shouldResolve(url)) {
            // Callbacks switch to the UI thread and drop the result if the activity is finishing
            // or destroyed. The resolved address replaces both fallbackUrl and currentPlaybackUrl,
            // so share, fullscreen and history use it.
            LzCdnResolver.resolve(url, new LzCdnResolver.ResolveCallback() {
                @Override
                public void onResolved(String resolvedUrl) {
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        if (TextUtils.isEmpty(resolvedUrl)) {
                            showLoading(getString(R.string.media_video_parse_failed));
                            PopTip.show(R.string.media_video_parse_failed);
                            return;
                        }
                        fallbackUrl = resolvedUrl;
                        currentPlaybackUrl = resolvedUrl;
                        startPlayback(resolvedUrl);
                    });
                }

                @Override
                public void onFailure(Exception exception) {
                    runOnUiThread(() -> {
                        if (isFinishing() || isDestroyed()) return;
                        showLoading(getString(R.string.media_video_parse_failed));
                        PopTip.show(R.string.media_video_parse_failed);
                    });
                }
            });
            return;
        }
        startPlayback(url);
    }

    /**
     * Reads the one-shot start position and clears it, so a later play of another URL does not
     * reuse it.
     */
    private void startPlayback(String url) {
        long startPosition = sanitizeStartPosition(nextPlaybackStartPosition);
        nextPlaybackStartPosition = C.TIME_UNSET;
        startPlayback(url, startPosition);
    }

    private void startPlayback(String url, long startPosition) {
        currentPlaybackUrl = url;
        requestPlaybackAccess(url, startPosition);
    }

    /**
     * Pauses first, so the previous video does not keep playing during the check. Possible
     * outcomes: a request failure goes to the failure handler; granted access plays; needsPurchase
     * opens the purchase dialog. Any other combination is reported as a generic purchase failure.
     */
    private void requestPlaybackAccess(String url, long startPosition) {
        MediaPlaybackAccessManager manager = getPlaybackAccessManager();
        pauseCurrentPlayback();
        playbackAccessGranted = false;
        playbackAccessInProgress = true;
        manager.ensureAccess(this, url, result -> {
            playbackAccessInProgress = false;
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (!result.success) {
                handlePlaybackAccessFailure(result);
                return;
            }
            if (result.granted) {
                playAfterAccess(url, startPosition);
                return;
            }
            if (result.needsPurchase) {
                hideLoading();
                showPlaybackPurchaseDialog(url, startPosition, result.costCoins, result.accessHours);
                return;
            }
            handlePlaybackAccessFailure(MediaPlaybackAccessManager.PlaybackAccessResult.failure(
                    "UNKNOWN",
                    getString(R.string.media_video_purchase_failed)
            ));
        });
    }

    /**
     * Fetches the holder and player again if they are unset, then hands the URL and position to
     * the holder, which starts playback.
     */
    private void playAfterAccess(String url, long startPosition) {
        currentPlaybackUrl = url;
        playbackAccessGranted = true;
        resetPlayerFrameAspectRatio();
        if (playerHolder == null) {
            playerHolder = MediaPlayerHolder.getInstance(this);
        }
        if (player == null) {
            player = playerHolder.getPlayer();
        }
        playerHolder.play(url, startPosition);
    }

    /**
     * The dialog shows at least 0.5 hours: accessHours 0.25 shows "0.5". The purchase itself still
     * receives the original value.
     */
    private void showPlaybackPurchaseDialog(String url, long startPosition, int costCoins, double accessHours) {
        String hoursText = playbackHoursFormat.format(Math.max(0.5, accessHours));
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.media_video_purchase_dialog_title)
                .setMessage(getString(R.string.media_video_purchase_dialog_message, costCoins, hoursText))
                .setPositiveButton(R.string.media_video_purchase_confirm,
                        (dialog, which) -> purchasePlaybackAccess(url, startPosition, costCoins, accessHours))
                .setNegativeButton(R.string.media_video_purchase_cancel, null)
                .show();
    }

    /**
     * The in-progress flag blocks a second purchase while one is running. On success the tip
     * includes the expiry time only when expiresAtMillis is positive, and playback then starts at
     * the saved position.
     */
    private void purchasePlaybackAccess(String url, long startPosition, int costCoins, double accessHours) {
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
                handlePlaybackAccessFailure(MediaPlaybackAccessManager.PlaybackAccessResult.failure(
                        "UNKNOWN",
                        getString(R.string.media_video_purchase_failed)
                ));
                return;
            }
            String successMessage = result.expiresAtMillis > 0
                    ? getString(R.string.media_video_purchase_success,
                    formatAccessExpiry(result.expiresAtMillis))
                    : getString(R.string.media_video_purchase_success_compact);
            PopTip.show(successMessage);
            playAfterAccess(url, startPosition);
        });
    }

    /**
     * Stops playback and the overlay, then chooses a reaction by error code. LOGIN_REQUIRED opens
     * the account screen, INSUFFICIENT_BALANCE opens the coin guide, and IN_PROGRESS only shows a
     * short tip. Other codes show an error dialog with the server message, or the generic
     * purchase-failed text.
     */
    private void handlePlaybackAccessFailure(MediaPlaybackAccessManager.PlaybackAccessResult result) {
        pauseCurrentPlayback();
        hideLoading();
        String errorCode = result.errorCode != null ? result.errorCode : "";
        String message = !TextUtils.isEmpty(result.message) ? result.message : getString(R.string.media_video_purchase_failed);
        switch (errorCode) {
            case "LOGIN_REQUIRED":
                TipDialog.show(message, WaitDialog.TYPE.WARNING);
                startActivity(new Intent(this, AccountActivity.class));
                break;
            case "INSUFFICIENT_BALANCE":
                TipDialog.show(message, WaitDialog.TYPE.WARNING);
                openCoinGuide();
                break;
            case "IN_PROGRESS":
                PopTip.show(message);
                break;
            case "ACCOUNT_BANNED":
                TipDialog.show(message, WaitDialog.TYPE.ERROR);
                break;
            default:
                TipDialog.show(message, WaitDialog.TYPE.ERROR);
                break;
        }
    }

    /**
     * Formats with the "yyyy-MM-dd HH:mm" pattern in the default locale.
     */
    private String formatAccessExpiry(long expiresAtMillis) {
        return playbackExpiryFormat.format(new Date(expiresAtMillis));
    }

    /**
     * Uses the cached player when present, otherwise the holder's player. Both
     * setPlayWhenReady(false) and pause are applied.
     */
    private void pauseCurrentPlayback() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.pause();
        } else if (playerHolder != null) {
            ExoPlayer managedPlayer = playerHolder.getPlayer();
            if (managedPlayer != null) {
                managedPlayer.setPlayWhenReady(false);
                managedPlayer.pause();
            }
        }
    }

    /**
     * Treats the holder's current URL as the truth, e.g. after the fullscreen player switched
     * episodes, and selects the first matching episode in line order. With a match, line, episode,
     * memory and buttons are updated. With no match the selection is kept, and the title falls
     * back to displayTitle. Failover history is cleared either way.
     */
    private void syncSelectionWithCurrentPlayback() {
        if (playerHolder == null) {
            return;
        }
        String holderUrl = playerHolder.getCurrentUrl();
        if (TextUtils.isEmpty(holderUrl)) {
            return;
        }
        String trimmed = holderUrl.trim();
        autoFailedLines.clear();
        EpisodeItem match = null;
        int matchedLine = -1;
        int matchedEpisode = -1;

        if (availableLines.isEmpty()) {
            for (int i = 0; i < episodes.size(); i++) {
                EpisodeItem item = episodes.get(i);
                if (TextUtils.isEmpty(item.url)) {
                    continue;
                }
                if (trimmed.equals(item.url.trim())) {
                    match = item;
                    matchedEpisode = i;
                    break;
                }
            }
        } else {
            for (int lineIndex = 0; lineIndex < availableLines.size() && match == null; lineIndex++) {
                String lineName = availableLines.get(lineIndex);
                List<EpisodeItem> lineEpisodes = episodesByLine.get(lineName);
                if (lineEpisodes == null) {
                    continue;
                }
                for (int episodeIndex = 0; episodeIndex < lineEpisodes.size(); episodeIndex++) {
                    EpisodeItem item = lineEpisodes.get(episodeIndex);
                    if (TextUtils.isEmpty(item.url)) {
                        continue;
                    }
                    if (trimmed.equals(item.url.trim())) {
                        matchedLine = lineIndex;
                        matchedEpisode = episodeIndex;
                        match = item;
                        break;
                    }
                }
            }
        }

        currentPlaybackUrl = trimmed;
        if (match != null) {
            selectedLine = matchedLine;
            selectedEpisode = matchedEpisode;
            String lineKey = getCurrentLineKey();
            if (lineKey != null && matchedEpisode >= 0) {
                selectedEpisodeByLine.put(lineKey, matchedEpisode);
            }
            currentEpisodeDisplayName = buildEpisodeStatusLabel(match, matchedEpisode >= 0 ? matchedEpisode : 0);
            renderLineButtons();
            renderEpisodeButtons();
        } else if (!TextUtils.isEmpty(displayTitle)) {
            currentEpisodeDisplayName = displayTitle;
        }
    }

    /**
     * Returns {lineIndex, episodeIndex}, or {-1, episodeIndex} when there are no line groups, or
     * null. Both sides are compared trimmed and case-sensitively.
     */
    @Nullable
    private int[] findEpisodeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        if (!availableLines.isEmpty()) {
            for (int lineIndex = 0; lineIndex < availableLines.size(); lineIndex++) {
                List<EpisodeItem> lineEpisodes = episodesByLine.get(availableLines.get(lineIndex));
                int matchedIndex = findEpisodeIndexByUrl(lineEpisodes, trimmed);
                if (matchedIndex >= 0) {
                    return new int[]{lineIndex, matchedIndex};
                }
            }
        } else if (!episodes.isEmpty()) {
            int matchedIndex = findEpisodeIndexByUrl(episodes, trimmed);
            if (matchedIndex >= 0) {
                return new int[]{-1, matchedIndex};
            }
        }
        return null;
    }

    /**
     * Blank values count as absent. A line alone resolves to that line's first episode. An episode
     * name alone resolves to the first line containing that name. Both together need the name
     * inside a matching line. Names are compared case-insensitively.
     */
    @Nullable
    private int[] findEpisodeByMeta(String lineName, String episodeName) {
        boolean hasLine = !TextUtils.isEmpty(lineName);
        String desiredLine = hasLine ? lineName.trim() : null;
        boolean hasEpisode = !TextUtils.isEmpty(episodeName);
        String desiredEpisode = hasEpisode ? episodeName.trim() : null;
        if (!hasLine && !hasEpisode) {
            return null;
        }
        if (hasLine && (desiredLine == null || desiredLine.isEmpty())) {
            desiredLine = null;
            hasLine = false;
        }
        if (hasEpisode && (desiredEpisode == null || desiredEpisode.isEmpty())) {
            desiredEpisode = null;
            hasEpisode = false;
        }
        if (!hasLine && !hasEpisode) {
            return null;
        }
        if (!availableLines.isEmpty()) {
            for (int lineIndex = 0; lineIndex < availableLines.size(); lineIndex++) {
                String candidateLine = availableLines.get(lineIndex);
                List<EpisodeItem> lineEpisodes = episodesByLine.get(candidateLine);
                if (lineEpisodes == null || lineEpisodes.isEmpty()) {
                    continue;
                }
                if (hasLine && !lineMatches(desiredLine, candidateLine, lineEpisodes)) {
                    continue;
                }
                if (!hasEpisode) {
                    return new int[]{lineIndex, 0};
                }
                int matchedIndex = findEpisodeIndexByName(lineEpisodes, desiredEpisode);
                if (matchedIndex >= 0) {
                    return new int[]{lineIndex, matchedIndex};
                }
            }
        } else if (!episodes.isEmpty()) {
            if (!hasEpisode) {
                return new int[]{-1, 0};
            }
            int matchedIndex = findEpisodeIndexByName(episodes, desiredEpisode);
            if (matchedIndex >= 0) {
                return new int[]{-1, matchedIndex};
            }
        }
        return null;
    }

    /**
     * Accepts either the group's display name or any episode's raw line name. This matters because
     * recordWatchHistory saves getCurrentLineKey(), a display name that may be a generated label
     * for an unnamed line.
     */
    private boolean lineMatches(@Nullable String desiredLine, @Nullable String candidateLine, List<EpisodeItem> lineEpisodes) {
        if (TextUtils.isEmpty(desiredLine)) {
            return TextUtils.isEmpty(candidateLine);
        }
        String trimmed = desiredLine.trim();
        if (trimmed.isEmpty()) {
            return TextUtils.isEmpty(candidateLine);
        }
        if (!TextUtils.isEmpty(candidateLine) && trimmed.equalsIgnoreCase(candidateLine.trim())) {
            return true;
        }
        if (lineEpisodes != null) {
            for (EpisodeItem item : lineEpisodes) {
                if (!TextUtils.isEmpty(item.lineName) && trimmed.equalsIgnoreCase(item.lineName.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Expects a non-null name. It returns the first episode whose trimmed name, or status label as
     * history stores it, equals it ignoring case, and returns -1 when nothing matches.
     */
    private int findEpisodeIndexByName(List<EpisodeItem> episodeList, String episodeName) {
        if (episodeList == null) {
            return -1;
        }
        String trimmed = episodeName.trim();
        if (trimmed.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < episodeList.size(); i++) {
            EpisodeItem item = episodeList.get(i);
            if (trimmed.equalsIgnoreCase(buildEpisodeStatusLabel(item, i))) {
                return i;
            }
            if (TextUtils.isEmpty(item.name)) {
                continue;
            }
            if (trimmed.equalsIgnoreCase(item.name.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects url already trimmed; each item's url is trimmed and compared case-sensitively, and
     * the first match wins.
     */
    private int findEpisodeIndexByUrl(List<EpisodeItem> episodeList, String url) {
        if (episodeList == null) {
            return -1;
        }
        for (int i = 0; i < episodeList.size(); i++) {
            EpisodeItem item = episodeList.get(i);
            if (TextUtils.isEmpty(item.url)) {
                continue;
            }
            if (url.equals(item.url.trim())) {
                return i;
            }
        }
        return -1;
    }

    private void clearInlineResumeState() {
        pendingInlineResumePosition = C.TIME_UNSET;
        pendingInlineResumeDuration = C.TIME_UNSET;
        pendingInlineResumeUrl = null;
    }

    private void clearInitialResumeState() {
        pendingInitialResumePosition = C.TIME_UNSET;
        pendingInitialResumeDuration = C.TIME_UNSET;
        pendingInitialResumeUrl = null;
        pendingInitialResumeLine = null;
        pendingInitialEpisodeName = null;
    }

    /**
     * A null or empty message shows only the spinner and leaves the previous status text as it
     * was.
     */
    private void showLoading(@Nullable String message) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(message)) {
            statusView.setText(message);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the text as well as hiding it, so a later showLoading without a message does not
     * reveal a stale status.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
            statusView.setText(null);
        }
    }

    /**
     * Uses the displayed width, including non-square pixels. For example, 1440x1080 with
     * pixelWidthHeightRatio 4/3 gives about 1920x1080, which becomes "16:9".
     */
    private void updatePlayerFrameAspectRatio(@NonNull VideoSize videoSize) {
        if (playerFrame == null) {
            return;
        }
        float displayWidth = videoSize.width * videoSize.pixelWidthHeightRatio;
        float displayHeight = videoSize.height;
        applyConstraintDimensionRatio(playerFrame, displayWidth, displayHeight, playerFrameDefaultRatio);
    }

    private void resetPlayerFrameAspectRatio() {
        if (playerFrame == null) {
            return;
        }
        applyConstraintDimensionRatio(playerFrame, 0, 0, playerFrameDefaultRatio);
    }

    /**
     * A positive size gives a reduced ratio; otherwise the fallback ratio is used. Layout params
     * are set again only when the ratio actually changes, which avoids an extra layout pass on
     * every size callback.
     */
    private void applyConstraintDimensionRatio(View targetView, float width, float height, @Nullable String fallbackRatio) {
        ViewGroup.LayoutParams rawParams = targetView.getLayoutParams();
        if (!(rawParams instanceof ConstraintLayout.LayoutParams)) {
            return;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) rawParams;
        String newRatio = (width > 0 && height > 0)
                ? formatDimensionRatio(width, height)
                : fallbackRatio;
        if (!TextUtils.equals(params.dimensionRatio, newRatio)) {
            params.dimensionRatio = newRatio;
            targetView.setLayoutParams(params);
        }
    }

    /**
     * Each side is rounded and kept at least 1, then both are divided by their gcd: 1920x1080
     * becomes "16:9".
     */
    private String formatDimensionRatio(float width, float height) {
        int numerator = Math.max(1, Math.round(width));
        int denominator = Math.max(1, Math.round(height));
        int divisor = greatestCommonDivisor(numerator, denominator);
        numerator /= divisor;
        denominator /= divisor;
        return numerator + ":" + denominator;
    }

    /**
     * Euclid's algorithm: for 1920 and 1080 the remainders are 840, 240, 120 and 0, giving 120.
     * The result is never below 1, so callers can always divide by it.
     */
    private int greatestCommonDivisor(int a, int b) {
        int x = Math.abs(a);
        int y = Math.abs(b);
        if (x == 0) {
            return Math.max(1, y);
        }
        if (y == 0) {
            return Math.max(1, x);
        }
        while (y != 0) {
            int next = x % y;
            x = y;
            y = next;
        }
        return Math.max(1, x);
    }

    @Nullable
    private String sanitizeDisplayText(@Nullable String raw) {
        if (TextUtils.isEmpty(raw)) {
            return raw;
        }
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        // Drop any embedded JSON payload that follows the readable text.
        int jsonIndex = findJsonStartIndex(trimmed);
        if (jsonIndex >= 0) {
            trimmed = trimmed.substring(0, jsonIndex).trim();
        }
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            trimmed = "";
        }
        // Trailing separators are removed repeatedly, so "HD · •" becomes "HD".
        while (trimmed.endsWith("·") || trimmed.endsWith("•") || trimmed.endsWith("・")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        if (TextUtils.isEmpty(trimmed)) {
            return null;
        }
        return trimmed;
    }

    /**
     * Returns the earlier of the first '{' and the first '[', or -1 when neither appears.
     */
    private static int findJsonStartIndex(String text) {
        int curly = text.indexOf('{');
        int square = text.indexOf('[');
        if (curly == -1) {
            return square;
        }
        if (square == -1) {
            return curly;
        }
        return Math.min(curly, square);
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordWatchHistory();
        if (playerHolder != null) {
            playerHolder.detach(playerView);
        }
        if (player != null) {
            if (launchingFullscreen) {
                returningFromFullscreen = true;
            } else {
                player.setPlayWhenReady(false);
            }
        }
        launchingFullscreen = false;
    }

    /**
     * Skipped when there is no player or no URL. The id is "json:" plus the hex hash of the raw
     * JSON (a hash of -1 gives "json:ffffffff"), or the URL when there is no JSON. The duration is
     * stored as -1 when the player reports none. resumeLine holds the line's display name.
     */
    private void recordWatchHistory() {
        if (player == null) return;
        String historySource = !TextUtils.isEmpty(currentPlaybackUrl) ? currentPlaybackUrl : fallbackUrl;
        if (TextUtils.isEmpty(historySource)) return;

        WatchHistoryStore.WatchHistoryEntry entry = new WatchHistoryStore.WatchHistoryEntry();
        entry.id = !TextUtils.isEmpty(rawVideoJson)
                ? "json:" + Integer.toHexString(rawVideoJson.hashCode())
                : historySource;
        entry.title = displayTitle;
        entry.episodeName = currentEpisodeDisplayName;
        entry.lineName = null;
        entry.coverUrl = coverUrl;
        entry.positionMs = player.getCurrentPosition();
        long duration = player.getDuration();
        entry.durationMs = duration > 0 ? duration : -1L;
        entry.timestamp = System.currentTimeMillis();
        entry.resumeUrl = historySource;
        entry.resumeLine = getCurrentLineKey();
        entry.rawVideoJson = rawVideoJson;
        entry.fallbackUrl = fallbackUrl;
        entry.sourceName = WATCH_SOURCE_MEDIA;
        WatchHistoryStore.getInstance(this).record(entry);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playerHolder == null) {
            playerHolder = MediaPlayerHolder.getInstance(this);
        }
        player = playerHolder.getPlayer();
        playerHolder.attach(playerView);
        if (player != null) {
            if (playbackAccessGranted && !returningFromFullscreen && !player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
            updatePlayerFrameAspectRatio(player.getVideoSize());
        }
        if (playbackAccessGranted) {
            syncSelectionWithCurrentPlayback();
        }
        launchingFullscreen = false;
        returningFromFullscreen = false;
    }

    @Override
    protected void onDestroy() {
        hideAdWarningBanner();
        super.onDestroy();
        if (playerHolder != null) {
            playerHolder.detach(playerView);
        }
        if (player != null && playerListenerRegistered) {
            player.removeListener(playerListener);
            playerListenerRegistered = false;
        }
        player = null;
        playerHolder = null;
    }


    /**
     * Copies the URL of an episode in the current line; indexes out of range and a missing
     * clipboard service are ignored silently.
     */
    private void copyEpisodeUrl(int index) {
        List<EpisodeItem> currentEpisodes = getCurrentLineEpisodes();
        if (currentEpisodes == null || index < 0 || index >= currentEpisodes.size()) return;
        EpisodeItem episode = currentEpisodes.get(index);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clip = ClipData.newPlainText("episode", episode.url);
            clipboardManager.setPrimaryClip(clip);
            PopTip.show(R.string.media_search_video_copy_success);
        }
    }

    @Nullable
    private static String buildMetaLine(@Nullable String quality, @Nullable String episodes) {
        if (!TextUtils.isEmpty(quality) && !TextUtils.isEmpty(episodes)) {
            return String.format(Locale.getDefault(), "%s · %s", quality, episodes);
        }
        if (!TextUtils.isEmpty(quality)) return quality;
        if (!TextUtils.isEmpty(episodes)) return episodes;
        return null;
    }

    @Nullable
    private static String firstNonEmpty(@Nullable JsonMap map, String... keys) {
        if (map == null || keys.length == 0) return null;
        for (String key : keys) {
            String value = map.getString(key);
            if (!TextUtils.isEmpty(value)) return value;
        }
        return null;
    }

    /**
     * Holds the values as parsed: lineName and name may be null or untrimmed, and url is non-empty
     * because parseVideoJson filters it.
     */
    private static final class EpisodeItem {
        final String lineName;
        final String name;
        final String url;

        EpisodeItem(String lineName, String name, String url) {
            this.lineName = lineName;
            this.name = name;
            this.url = url;
        }

        /**
         * Builds the same shape as buildEpisodeStatusLabel: line "A", no name, index 0 gives "A ·
         * 第01集".
         */
        String displayName(int index) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(lineName)) {
                builder.append(lineName.trim());
                builder.append(" · ");
            }
            if (!TextUtils.isEmpty(name)) {
                builder.append(name.trim());
            } else {
                builder.append(String.format(Locale.getDefault(), "%s%02d", "第", index + 1));
                builder.append("集");
            }
            return builder.toString();
        }
    }

    private int getColorCompat(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * A failed start is ignored, so the warning dialog already shown stays the user's only
     * feedback.
     */
    private void openCoinGuide() {
        try {
            startActivity(new Intent(this, CoinGuideActivity.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Any position of 0 or less, including C.TIME_UNSET, becomes C.TIME_UNSET, meaning no seek: 0
     * gives TIME_UNSET and 45000 stays 45000.
     */
    private long sanitizeStartPosition(long positionMs) {
        if (positionMs <= 0) {
            return C.TIME_UNSET;
        }
        if (positionMs == C.TIME_UNSET) {
            return C.TIME_UNSET;
        }
        return positionMs;
    }
}
