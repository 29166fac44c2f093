/*
 * Shows a full-screen player for the track and ExoPlayer that MusicSearchActivity holds as active,
 * and routes play, skip, mode and seek actions back to that shared state. A main-thread tick runs
 * between onStart and onStop and moves the progress slider. When the lyrics carry timestamps, the
 * same tick picks the active line, highlights it in a RecyclerView overlay and keeps it vertically
 * centred. Lyrics with no parsable timestamps fall back to a plain scrolling text view. A media
 * item change rebinds the screen to the new active track, and downloads are packaged on one
 * background thread.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicPlayerBinding;
import com.gartaria.app.databinding.ItemMusicLyricLineBinding;
import com.gartaria.app.music.MusicDownloadStorage;
import com.gartaria.app.music.MusicPackageIO;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

public class MusicPlayerActivity extends AppCompatActivity {

    /**
     * Period of the UI tick that refreshes both the progress bar and the highlighted lyric line.
     */
    private static final long LYRIC_UPDATE_INTERVAL_MS = 350L;
    /**
     * Matches any bracketed tag, so both time tags such as "[00:12.00]" and metadata tags are
     * removed from preview text.
     */
    private static final Pattern TIMESTAMP_TAG_PATTERN = Pattern.compile("\\[[^]]+]");
    /**
     * Byte order mark, zero-width space, zero-width non-joiner, zero-width joiner and word joiner;
     * these would otherwise survive trim() and break the offset and timestamp regexes.
     */
    private static final Pattern ZERO_WIDTH_PATTERN = Pattern.compile("[\\uFEFF\\u200B\\u200C\\u200D\\u2060]");
    /**
     * Upper bound on how early a line may be highlighted before its own timestamp.
     */
    private static final long MAX_LYRIC_AUTO_LEAD_MS = 200L;
    /**
     * Quiet time after a manual lyric scroll before auto-centering takes over again.
     */
    private static final long LYRIC_AUTO_CENTER_DELAY_MS = 3000L;

    private ActivityMusicPlayerBinding binding;
    private MusicSearchActivity.MusicTrack track;
    private ExoPlayer player;
    private Player.Listener playerListener;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling tick: each run posts itself again, so exactly one chain must be live,
     * which startLyricSync ensures by removing any pending copy before posting.
     */
    private final Runnable uiUpdater = new Runnable() {
        @Override
        public void run() {
            syncLyricsWithPlayback();
            updateProgressUi();
            uiHandler.postDelayed(this, LYRIC_UPDATE_INTERVAL_MS);
        }
    };
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient downloadClient = new OkHttpClient();
    private LyricAdapter lyricAdapter;
    private LinearLayoutManager lyricLayoutManager;
    private LyricCenteringDecoration lyricCenterDecoration;
    private List<LyricLine> lyricLines = Collections.emptyList();
    private boolean hasSyncedLyrics = false;
    /**
     * Index into lyricLines of the highlighted line, or -1 when playback is before the first line
     * or lyrics are not synced.
     */
    private int highlightedLyricIndex = -1;
    /**
     * Line last scrolled to the centre; resetting it to -1 makes the next tick centre the
     * highlighted line again even if the highlight has not changed.
     */
    private int lastCenteredLyricIndex = -1;
    /**
     * True from the first non-idle scroll state of the lyric list until the reset runnable fires;
     * while set, only forced centering moves the list.
     */
    private boolean userLyricInteracting = false;
    private boolean isUserSeeking = false;
    /**
     * Line waiting to be centred once the list can be measured, or -1 when no centering is queued.
     */
    private int pendingLyricCenterIndex = -1;
    /**
     * The two-line lyric preview, shown whenever there is no current synced line to display.
     */
    private String lyricPreviewFallback = "";
    /**
     * Fires LYRIC_AUTO_CENTER_DELAY_MS after a manual scroll settles, clears the interaction flag
     * and forces the list back to the highlighted line.
     */
    private final Runnable lyricCenterResetRunnable = new Runnable() {
        @Override
        public void run() {
            userLyricInteracting = false;
            scrollLyricToCenter(highlightedLyricIndex, true);
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, MusicPlayerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMusicPlayerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Track and player are shared static state of MusicSearchActivity; this screen only
        // observes and controls them and never creates its own player.
        track = MusicSearchActivity.getActiveTrack();
        player = MusicSearchActivity.getActivePlayer();

        if (track == null || player == null) {
            PopTip.show(getString(R.string.music_stream_missing));
            finish();
            return;
        }

        // Registered on the shared player, so it must be removed in onDestroy or it would keep
        // this activity alive after it closes.
        playerListener = new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Also covers play state changes from outside this screen, such as the end of a
                // track or another caller pausing.
                updatePlayButton();
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                // Called inside setMediaItem, before the new track is made the active one.
                uiHandler.post(MusicPlayerActivity.this::refreshActiveTrack);
            }
        };
        player.addListener(playerListener);

        // Order matters: bindInfo may set up the lyric list, and the first updatePlayButton and
        // updateProgressUi calls show the player's state before the tick starts in onStart.
        setupChrome();
        bindInfo();
        setupActions();
        updatePlayButton();
        updateProgressUi();
    }

    private void setupChrome() {
        binding.playerBackButton.setOnClickListener(v -> finish());
        View.OnClickListener placeholder = v -> PopTip.show(getString(R.string.music_player_action_placeholder));
        binding.playerMoreButton.setOnClickListener(placeholder);
        binding.playerLyricClose.setOnClickListener(v -> hideLyricOverlay());
    }

    private void bindInfo() {
        // Empty titles and artists fall back to string resources so the labels never render blank.
        binding.playerTitle.setText(TextUtils.isEmpty(track.title)
                ? getString(R.string.music_search_title)
                : track.title);
        binding.playerArtist.setText(TextUtils.isEmpty(track.artist)
                ? getString(R.string.music_artist_unknown)
                : track.artist);

        if (!TextUtils.isEmpty(track.quality)) {
            binding.playerQuality.setText(track.quality);
            binding.playerQuality.setVisibility(View.VISIBLE);
        } else {
            binding.playerQuality.setVisibility(View.GONE);
        }

        // Cover priority is an already decoded bitmap, then the cover URL through the image
        // loader, then the default music icon.
        if (track.getCoverBitmap() != null) {
            binding.playerCover.setImageBitmap(track.getCoverBitmap());
        } else if (!TextUtils.isEmpty(track.coverUrl)) {
            HotkpImageLoader.load(binding.playerCover, track.coverUrl, builder ->
                    builder.placeholder(R.drawable.ic_icon_music));
        } else {
            binding.playerCover.setImageResource(R.drawable.ic_icon_music);
        }

        // With lyrics, the preview opens the overlay and configureLyrics chooses synced or plain
        // display; without them, all lyric state is cleared so nothing from a previous track
        // survives a rebind.
        if (!TextUtils.isEmpty(track.lyrics)) {
            binding.playerLyricPreview.setVisibility(View.VISIBLE);
            lyricPreviewFallback = buildLyricPreview(track.lyrics);
            binding.playerLyricPreview.setText(lyricPreviewFallback);
            binding.playerLyricPreview.setOnClickListener(v -> showLyricOverlay());
            configureLyrics(track.lyrics);
        } else {
            lyricPreviewFallback = "";
            binding.playerLyricPreview.setVisibility(View.GONE);
            binding.playerLyricPreview.setOnClickListener(null);
            hideLyricOverlay();
            clearSyncedLyrics();
        }
    }

    /**
     * Runs posted on the main thread, so it checks for a destroyed activity; the identity
     * comparison skips rebinding when the active track object is unchanged.
     */
    private void refreshActiveTrack() {
        MusicSearchActivity.MusicTrack current = MusicSearchActivity.getActiveTrack();
        if (binding == null || isDestroyed() || current == null || current == track) {
            return;
        }
        track = current;
        // The new track's lines start at index 0 again, so the centre memory is cleared to force
        // recentering.
        lastCenteredLyricIndex = -1;
        bindInfo();
    }

    private void setupActions() {
        binding.playerPlayPause.setOnClickListener(v -> togglePlayback());
        binding.playerDownload.setOnClickListener(v -> downloadCurrent());
        binding.playerModeButton.setOnClickListener(v -> {
            MusicSearchActivity.cyclePlaybackMode();
            refreshPlaybackModeUi();
        });
        // Previous and next are delegated to MusicSearchActivity; this screen picks up the result
        // through onMediaItemTransition.
        binding.playerPrev.setOnClickListener(v -> MusicSearchActivity.requestPlayPrevious());
        binding.playerNext.setOnClickListener(v -> MusicSearchActivity.requestPlayNext(true));
        setupProgressControls();
        refreshPlaybackModeUi();
    }

    /**
     * Seeking is split in two: drags only update the time labels, and the player seeks once when
     * the thumb is released.
     */
    private void setupProgressControls() {
        Slider slider = binding.playerProgress;
        slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull Slider slider) {
                isUserSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(@NonNull Slider slider) {
                isUserSeeking = false;
                // Reads the slider's final value at release, so intermediate drag positions never
                // reach the player.
                performSeek(slider.getValue());
            }
        });
        slider.addOnChangeListener((s, value, fromUser) -> {
            if (fromUser) {
                previewSeekPosition(value);
            }
        });
    }

    /**
     * Converts a 0–1 fraction to a position; for example, a 200000 ms track at 0.25 seeks to 50000
     * ms. It does nothing while the duration is unknown, because there is nothing to scale by.
     */
    private void performSeek(float fraction) {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        if (duration <= 0 || duration == C.TIME_UNSET) {
            return;
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        long target = (long) (duration * fraction);
        player.seekTo(target);
        updateProgressUi();
    }

    /**
     * Updates only the labels during a drag; for example, 0.3 of a 200000 ms track shows "01:00"
     * elapsed and "-02:20" remaining.
     */
    private void previewSeekPosition(float fraction) {
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        if (duration <= 0 || duration == C.TIME_UNSET) {
            return;
        }
        fraction = Math.max(0f, Math.min(1f, fraction));
        long preview = (long) (duration * fraction);
        binding.playerCurrentTime.setText(formatTime(preview));
        long remaining = Math.max(duration - preview, 0L);
        binding.playerDuration.setText("-" + formatTime(remaining));
    }

    /**
     * Called by the tick, after a seek and once from onCreate; it disables the slider and shows
     * zero times while the duration is unset or non-positive.
     */
    private void updateProgressUi() {
        if (binding == null) {
            return;
        }
        Slider slider = binding.playerProgress;
        if (player == null) {
            slider.setEnabled(false);
            slider.setValue(0f);
            binding.playerCurrentTime.setText(formatTime(0));
            binding.playerDuration.setText("-" + formatTime(0));
            return;
        }
        long duration = player.getDuration();
        long position = Math.max(0L, player.getCurrentPosition());

        if (duration <= 0 || duration == C.TIME_UNSET) {
            slider.setEnabled(false);
            slider.setValue(0f);
            binding.playerDuration.setText("-" + formatTime(0));
        } else {
            slider.setEnabled(true);
            // Capped at 1 so a position reported past the duration cannot push the slider beyond
            // its end.
            float fraction = Math.min(1f, position / (float) duration);
            // While the thumb is being dragged the slider is left alone so the tick does not pull
            // it back. The time labels keep the previewed time until the drag ends.
            if (isUserSeeking) {
                return;
            }
            slider.setValue(fraction);
            long remaining = Math.max(duration - position, 0L);
            binding.playerDuration.setText("-" + formatTime(remaining));
        }
        binding.playerCurrentTime.setText(formatTime(position));
    }

    /**
     * Only changes a visible preview; null or empty text restores the fallback rather than leaving
     * the preview blank.
     */
    private void setLyricPreviewText(@Nullable String lyric) {
        if (binding.playerLyricPreview.getVisibility() != View.VISIBLE) {
            return;
        }
        if (TextUtils.isEmpty(lyric)) {
            binding.playerLyricPreview.setText(lyricPreviewFallback);
        } else {
            binding.playerLyricPreview.setText(lyric);
        }
    }

    /**
     * An index of -1, an out-of-range index or a blank line all show the fallback preview instead
     * of a synced line.
     */
    private void updateLyricPreviewFromIndex(int index) {
        if (!hasSyncedLyrics || lyricLines.isEmpty()) {
            setLyricPreviewText(null);
            return;
        }
        if (index < 0 || index >= lyricLines.size()) {
            setLyricPreviewText(null);
            return;
        }
        String text = lyricLines.get(index).text;
        if (TextUtils.isEmpty(text)) {
            text = null;
        }
        setLyricPreviewText(text);
    }

    private void scrollLyricToCenter(int index) {
        scrollLyricToCenter(index, false);
    }

    /**
     * Non-forced calls give way to a user scroll and skip a line that is already centred with
     * nothing queued; forced calls, from the reset runnable and edge spacing changes, always queue
     * the index.
     */
    private void scrollLyricToCenter(int index, boolean force) {
        if (lyricLayoutManager == null || index < 0) {
            return;
        }
        if (!force && userLyricInteracting) {
            return;
        }
        if (!force && index == lastCenteredLyricIndex && pendingLyricCenterIndex < 0) {
            return;
        }
        RecyclerView recycler = binding.playerLyricList;
        pendingLyricCenterIndex = index;
        requestLyricCenter(force);
    }

    /**
     * Restarts the three-second countdown; with no highlighted line there is nothing to return to,
     * so no countdown is posted.
     */
    private void scheduleLyricCenterReset() {
        cancelLyricCenterReset();
        if (highlightedLyricIndex < 0) {
            return;
        }
        uiHandler.postDelayed(lyricCenterResetRunnable, LYRIC_AUTO_CENTER_DELAY_MS);
    }

    private void cancelLyricCenterReset() {
        uiHandler.removeCallbacks(lyricCenterResetRunnable);
    }

    /**
     * Retries itself until centering can be computed; only the latest pendingLyricCenterIndex is
     * applied, so rapid calls collapse into one scroll.
     */
    private void requestLyricCenter(boolean force) {
        RecyclerView recycler = binding.playerLyricList;
        if (pendingLyricCenterIndex < 0) {
            return;
        }
        // The target offset comes from the list's height, so centering waits until the list has
        // been laid out and is not in the middle of a layout pass. A hidden list is never laid
        // out: its layout listener centers the line once the lyric overlay shows it.
        if (recycler.getHeight() == 0 || recycler.isComputingLayout()) {
            if (recycler.isShown()) recycler.post(() -> requestLyricCenter(force));
            return;
        }
        // A non-forced centre waits out a scroll in progress, polling about every 32 ms on the
        // animation timeline instead of fighting the scroll.
        if (!force && recycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            recycler.postOnAnimationDelayed(() -> requestLyricCenter(false), 32L);
            return;
        }
        applyLyricCenter(pendingLyricCenterIndex);
    }

    /**
     * Aims the row's midpoint at the middle of the padded viewport. For example, height 1000 with
     * padding 40 and 60 gives a target of 40 + 900 / 2 = 490, and an 80 px row gets a top of 450.
     * When that top already holds it only records the index; otherwise it scrolls the row there.
     */
    private void applyLyricCenter(int index) {
        RecyclerView recycler = binding.playerLyricList;
        // A missing adapter or a stale index drops the queued request, so a lyric change cannot
        // leave a centering request stuck.
        if (lyricLayoutManager == null || lyricAdapter == null) {
            pendingLyricCenterIndex = -1;
            return;
        }
        if (index < 0 || index >= lyricAdapter.getItemCount()) {
            pendingLyricCenterIndex = -1;
            return;
        }
        View child = lyricLayoutManager.findViewByPosition(index);
        int viewportHeight = recycler.getHeight() - recycler.getPaddingTop() - recycler.getPaddingBottom();
        int targetOffset = recycler.getPaddingTop() + Math.max(0, viewportHeight) / 2;
        if (child == null || child.getHeight() == 0) {
            // Bring the row on screen first, then center it once it has been laid out.
            lyricLayoutManager.scrollToPositionWithOffset(index, targetOffset);
            recycler.post(() -> applyLyricCenter(index));
            return;
        }
        int desiredTop = targetOffset - child.getHeight() / 2;
        if (child.getTop() == desiredTop) {
            pendingLyricCenterIndex = -1;
            lastCenteredLyricIndex = index;
            return;
        }
        lyricLayoutManager.scrollToPositionWithOffset(index, desiredTop);
        pendingLyricCenterIndex = -1;
        lastCenteredLyricIndex = index;
    }

    /**
     * Back first closes the lyric overlay and only leaves the screen when the overlay is already
     * hidden.
     */
    @Override
    public void onBackPressed() {
        if (binding.playerLyricOverlay.getVisibility() == View.VISIBLE) {
            hideLyricOverlay();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Truncates to whole seconds and does not roll over into hours; for example, 125999 ms gives
     * "02:05" and 3725000 ms gives "62:05". Unset or negative input shows "00:00".
     */
    private String formatTime(long millis) {
        if (millis == C.TIME_UNSET || millis < 0) {
            millis = 0;
        }
        long totalSeconds = millis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * A fade-in from transparent; it returns early if already visible, so repeated taps do not
     * restart the animation.
     */
    private void showLyricOverlay() {
        if (binding.playerLyricOverlay.getVisibility() == View.VISIBLE) {
            return;
        }
        binding.playerLyricOverlay.setAlpha(0f);
        binding.playerLyricOverlay.setVisibility(View.VISIBLE);
        binding.playerLyricOverlay.animate()
                .alpha(1f)
                .setDuration(150)
                .start();
    }

    /**
     * Fades out over 150 ms, then sets the overlay to GONE. Only that end action clears
     * lastCenteredLyricIndex and the reset countdown, so the next opening starts centred on the
     * current line.
     */
    private void hideLyricOverlay() {
        if (binding.playerLyricOverlay.getVisibility() != View.VISIBLE) {
            return;
        }
        binding.playerLyricOverlay.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(() -> {
                    binding.playerLyricOverlay.setVisibility(View.GONE);
                    binding.playerLyricOverlay.setAlpha(1f);
                    lastCenteredLyricIndex = -1;
                    cancelLyricCenterReset();
                })
                .start();
    }

    /**
     * Keeps the first two lines that are non-empty after tags are stripped and trimmed; for
     * example, "[ti:Song]\n[00:01.00]A\n[00:02.00]B\n[00:03.00]C" gives "A\nB".
     */
    private String buildLyricPreview(String lyrics) {
        String normalized = normalizeLyricText(lyrics);
        String[] rawLines = normalized.split("\\n");
        StringBuilder builder = new StringBuilder();
        int added = 0;
        for (String rawLine : rawLines) {
            String line = stripTimestamp(rawLine).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
            added++;
            if (added >= 2) {
                break;
            }
        }
        if (builder.length() == 0 && rawLines.length > 0) {
            builder.append(stripTimestamp(rawLines[0]).trim());
        }
        return builder.toString();
    }

    private String stripTimestamp(String line) {
        return TIMESTAMP_TAG_PATTERN.matcher(line).replaceAll("");
    }

    private String stripInvisibleChars(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return ZERO_WIDTH_PATTERN.matcher(text).replaceAll("");
    }

    /**
     * The tick runs only while the screen is visible, so no progress or lyric work happens in the
     * background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        startLyricSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the overlay on stop means the screen returns without it and with centering state
        // reset.
        hideLyricOverlay();
        stopLyricSync();
    }

    /**
     * Text with at least one parsable time tag gets the synced list; anything else is shown as
     * plain text.
     */
    private void configureLyrics(String lyrics) {
        List<LyricLine> parsed = parseLyrics(lyrics);
        if (parsed.isEmpty()) {
            showPlainLyrics(lyrics);
            return;
        }
        setupSyncedLyrics(parsed);
    }

    /**
     * Swaps the plain view for the list, resets the highlight, then runs one sync at once so the
     * first line shows without waiting a tick, and restarts the tick.
     */
    private void setupSyncedLyrics(List<LyricLine> lines) {
        hasSyncedLyrics = true;
        lyricLines = lines;
        highlightedLyricIndex = -1;
        ensureLyricRecycler();
        binding.playerLyricScroll.setVisibility(View.GONE);
        binding.playerLyricList.setVisibility(View.VISIBLE);
        lyricAdapter.submit(lines);
        syncLyricsWithPlayback();
        startLyricSync();
    }

    /**
     * Builds the list once and reuses it for later tracks, which only resubmit lines. The item
     * animator is removed so highlight changes rebind in place without the default change
     * animation.
     */
    private void ensureLyricRecycler() {
        if (lyricAdapter != null) {
            return;
        }
        lyricAdapter = new LyricAdapter();
        lyricLayoutManager = new LinearLayoutManager(this);
        binding.playerLyricList.setLayoutManager(lyricLayoutManager);
        binding.playerLyricList.setAdapter(lyricAdapter);
        binding.playerLyricList.setItemAnimator(null);
        binding.playerLyricList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Every non-idle state, whether dragging or settling, counts as user interaction
                // and pauses auto-centering; going idle starts the countdown back to the
                // highlighted line.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scheduleLyricCenterReset();
                } else {
                    userLyricInteracting = true;
                    cancelLyricCenterReset();
                }
            }
        });
        ensureLyricCenteringSupport();
    }

    /**
     * Attached once. Edge spacing tracks the list height through layout changes, with one posted
     * call to cover the first measured height.
     */
    private void ensureLyricCenteringSupport() {
        if (lyricCenterDecoration != null) {
            return;
        }
        RecyclerView recycler = binding.playerLyricList;
        lyricCenterDecoration = new LyricCenteringDecoration();
        recycler.addItemDecoration(lyricCenterDecoration);
        recycler.addOnLayoutChangeListener((v, left, top, right, bottom,
                                            oldLeft, oldTop, oldRight, oldBottom) ->
                maybeUpdateLyricEdgeSpacing(bottom - top));
        recycler.post(() -> maybeUpdateLyricEdgeSpacing(recycler.getHeight()));
    }

    /**
     * Sets the first and last row padding to half the content height; for example, height 1000
     * with 100 px of vertical padding gives 450. Only a real change invalidates the decorations
     * and forces the highlighted line back to the centre.
     */
    private void maybeUpdateLyricEdgeSpacing(int height) {
        if (lyricCenterDecoration == null || height <= 0) {
            return;
        }
        RecyclerView recycler = binding.playerLyricList;
        int paddingVertical = recycler.getPaddingTop() + recycler.getPaddingBottom();
        int contentHeight = Math.max(0, height - paddingVertical);
        if (lyricCenterDecoration.updateEdgeSpace(contentHeight / 2)) {
            recycler.invalidateItemDecorations();
            if (!userLyricInteracting && highlightedLyricIndex >= 0) {
                scrollLyricToCenter(highlightedLyricIndex, true);
            }
        }
    }

    /**
     * Clearing synced state first stops the tick from touching the list, which is then swapped for
     * the plain text view.
     */
    private void showPlainLyrics(String lyrics) {
        clearSyncedLyrics();
        binding.playerLyricList.setVisibility(View.GONE);
        binding.playerLyricScroll.setVisibility(View.VISIBLE);
        binding.playerLyricContent.setText(normalizeLyricText(lyrics));
        setLyricPreviewText(null);
    }

    /**
     * Resets every index to -1 and the adapter highlight to none, so a later setupSyncedLyrics
     * starts from a clean state.
     */
    private void clearSyncedLyrics() {
        hasSyncedLyrics = false;
        userLyricInteracting = false;
        lyricLines = Collections.emptyList();
        highlightedLyricIndex = -1;
        pendingLyricCenterIndex = -1;
        if (lyricAdapter != null) {
            lyricAdapter.setHighlightedIndex(-1);
        }
        hideLyricOverlay();
        setLyricPreviewText(null);
        cancelLyricCenterReset();
    }

    private String normalizeLyricText(String lyrics) {
        String text = stripInvisibleChars(lyrics);
        // Removes both literal "\r" text and real carriage returns.
        return text.replace("\\r", "")
                .replace("\r", "")
                .trim();
    }

    /**
     * Parses LRC-style rows. An "[offset:N]" row shifts the rows after it, and the results are
     * clamped at 0. A row with several time tags yields one line per tag, all sharing the text
     * after the last tag. For example, "[00:10.00][00:20.00]Chorus" gives two "Chorus" entries.
     * Rows without a tag are dropped, and the result is sorted by time.
     */
    private List<LyricLine> parseLyrics(String lyrics) {
        String[] rows = lyrics.replace("\\r", "").replace("\r", "").split("\\n");
        List<LyricLine> items = new ArrayList<>();
        Pattern offsetPattern = Pattern.compile("^\\[offset:(-?\\d+)]$", Pattern.CASE_INSENSITIVE);
        Pattern timePattern = Pattern.compile("\\[(\\d{1,2}):(\\d{2})(?:\\.(\\d{1,3}))?]");
        long offsetMs = 0L;

        for (String row : rows) {
            String line = stripInvisibleChars(row).trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher offsetMatcher = offsetPattern.matcher(line);
            if (offsetMatcher.matches()) {
                try {
                    // Digits matched by the regex can still overflow a long, so the parse is
                    // guarded and falls back to no offset.
                    offsetMs = Long.parseLong(offsetMatcher.group(1));
                } catch (NumberFormatException ignored) {
                    offsetMs = 0L;
                }
                continue;
            }
            Matcher matcher = timePattern.matcher(line);
            List<Long> timestamps = new ArrayList<>();
            int lastEnd = 0;
            while (matcher.find()) {
                long ts = parseTimestampMs(matcher);
                if (ts >= 0) {
                    timestamps.add(ts);
                }
                lastEnd = matcher.end();
            }
            if (timestamps.isEmpty()) {
                continue;
            }
            // Text before or between tags is discarded; only what follows the last matched tag is
            // kept.
            String text = line.substring(Math.min(lastEnd, line.length()));
            text = stripInvisibleChars(text).trim();
            for (Long ts : timestamps) {
                long adjusted = Math.max(0L, ts + offsetMs);
                items.add(new LyricLine(adjusted, text));
            }
        }
        // Collections.sort is stable, so lines with equal timestamps keep their order from the
        // file.
        Collections.sort(items, (a, b) -> Long.compare(a.timestampMs, b.timestampMs));
        return items;
    }

    /**
     * Scales the fraction by its digit count, so one digit is tenths and two are hundredths; for
     * example, "[01:23.4]" gives 60000 + 23000 + 400 = 83400 ms and "[01:23.45]" gives 83450 ms.
     */
    private long parseTimestampMs(@NonNull Matcher matcher) {
        try {
            long minutes = Long.parseLong(matcher.group(1));
            long seconds = Long.parseLong(matcher.group(2));
            long fraction = 0;
            String fracGroup = matcher.group(3);
            if (!TextUtils.isEmpty(fracGroup)) {
                if (fracGroup.length() == 1) {
                    fraction = Integer.parseInt(fracGroup) * 100;
                } else if (fracGroup.length() == 2) {
                    fraction = Integer.parseInt(fracGroup) * 10;
                } else {
                    fraction = Integer.parseInt(fracGroup.substring(0, Math.min(3, fracGroup.length())));
                }
            }
            return minutes * 60_000 + seconds * 1000 + fraction;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private void startLyricSync() {
        uiHandler.removeCallbacks(uiUpdater);
        uiHandler.post(uiUpdater);
    }

    private void stopLyricSync() {
        uiHandler.removeCallbacks(uiUpdater);
    }

    /**
     * Called by the tick and after lyric setup; the adapter is notified only when the index
     * changes, but centering is retried every tick so a cleared lastCenteredLyricIndex is picked
     * up.
     */
    private void syncLyricsWithPlayback() {
        if (!hasSyncedLyrics || lyricLines.isEmpty() || player == null || lyricAdapter == null) {
            return;
        }
        long position = Math.max(0L, player.getCurrentPosition());
        int newIndex = findActiveLyricIndex(position);
        if (newIndex == highlightedLyricIndex) {
            updateLyricPreviewFromIndex(newIndex);
            scrollLyricToCenter(newIndex);
            return;
        }
        highlightedLyricIndex = newIndex;
        lyricAdapter.setHighlightedIndex(newIndex);
        updateLyricPreviewFromIndex(newIndex);
        scrollLyricToCenter(newIndex);
    }

    /**
     * Walks the sorted lines and stops at the first one not yet reached after its lead. For lines
     * at 0, 10000 and 10100 ms and position 9850, the second line's lead is 200, and 10050 ≥ 10000
     * makes it active. The third line's lead is 50, and 9900 < 10100 stops the walk, so the result
     * is 1. It returns -1 before the first line.
     */
    private int findActiveLyricIndex(long positionMs) {
        int active = -1;
        long prevTimestamp = 0L;
        for (int i = 0; i < lyricLines.size(); i++) {
            LyricLine line = lyricLines.get(i);
            // A line may become active slightly early, by at most half the gap to the previous line.
            long gap = Math.max(0L, line.timestampMs - prevTimestamp);
            long lead = Math.min(MAX_LYRIC_AUTO_LEAD_MS, gap / 2L);
            if (positionMs + lead < line.timestampMs) {
                break;
            }
            prevTimestamp = line.timestampMs;
            active = i;
        }
        return active;
    }

    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
        // Updates the button right away instead of waiting for onIsPlayingChanged, which updates
        // it again.
        updatePlayButton();
    }

    private void updatePlayButton() {
        boolean playing = player != null && player.isPlaying();
        binding.playerPlayPause.setImageResource(playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        binding.playerPlayPause.setContentDescription(getString(playing
                ? R.string.music_player_button_pause
                : R.string.music_player_button_play));
    }

    /**
     * Mode state lives in MusicSearchActivity; this reads its icon and label, and onResume repeats
     * the read so a mode change made elsewhere is reflected.
     */
    private void refreshPlaybackModeUi() {
        binding.playerModeButton.setImageResource(MusicSearchActivity.getPlaybackModeIconRes());
        binding.playerModeButton.setContentDescription(getString(MusicSearchActivity.getPlaybackModeLabelRes()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPlaybackModeUi();
    }

    /**
     * Reads the active track at click time rather than the bound field, and stops early when it
     * has no stream URL.
     */
    private void downloadCurrent() {
        MusicSearchActivity.MusicTrack current = MusicSearchActivity.getActiveTrack();
        if (current == null || TextUtils.isEmpty(current.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        promptDownloadTrackToFolder(current);
    }

    /**
     * Creates a default "MusicFolder" if the download root has no folders, then lists folders
     * newest-modified first.
     */
    private void promptDownloadTrackToFolder(@NonNull MusicSearchActivity.MusicTrack track) {
        File root = MusicDownloadStorage.getRootDirectory(this);
        List<File> directories = MusicDownloadStorage.listDirectories(root);
        if (directories.isEmpty()) {
            MusicDownloadStorage.createFolder(root, "MusicFolder");
            directories = MusicDownloadStorage.listDirectories(root);
        }
        if (directories.isEmpty()) {
            PopTip.show(getString(R.string.music_download_move_dialog_empty));
            return;
        }
        directories.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        CharSequence[] names = new CharSequence[directories.size()];
        for (int i = 0; i < directories.size(); i++) {
            names[i] = directories.get(i).getName();
        }
        // A copy is needed because directories is reassigned above and so cannot be captured by
        // the click lambda; its order matches names, so which indexes both.
        List<File> targetDirs = new ArrayList<>(directories);
        new AlertDialog.Builder(this)
                .setTitle(R.string.music_download_move_dialog_title)
                .setItems(names, (dialog, which) -> {
                    if (which < 0 || which >= targetDirs.size()) {
                        return;
                    }
                    downloadTrackToFolder(track, targetDirs.get(which));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void downloadTrackToFolder(@NonNull MusicSearchActivity.MusicTrack track,
                                       @NonNull File targetDirectory) {
        if (TextUtils.isEmpty(track.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        // The executor has one thread, so downloads run one at a time in submission order; each
        // toast is sent back to the UI thread.
        downloadExecutor.submit(() -> {
            runOnUiThread(() -> PopTip.show(getString(R.string.music_download_packaging)));
            try {
                File tempPackage = MusicPackageIO.writePackage(this,
                        downloadClient,
                        track,
                        track.sourceId);
                File moved = MusicDownloadStorage.moveFileWithResult(tempPackage, targetDirectory);
                // A null from the move means the packaged file could not be placed in the chosen
                // folder.
                if (moved == null) {
                    runOnUiThread(() -> PopTip.show(getString(R.string.music_download_move_failed)));
                    return;
                }
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_success, moved.getName())));
            } catch (IOException ex) {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_download_failed)));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLyricSync();
        // The shared player is only detached from, not released, since it keeps playing under
        // MusicSearchActivity.
        if (player != null && playerListener != null) {
            player.removeListener(playerListener);
        }
        // shutdown stops new submissions but lets a download that is already queued or running
        // finish.
        downloadExecutor.shutdown();
    }

    /**
     * Immutable timestamp and text pair; the text may be empty for timed blank lines.
     */
    private static final class LyricLine {
        final long timestampMs;
        final String text;

        LyricLine(long timestampMs, String text) {
            this.timestampMs = timestampMs;
            this.text = text;
        }
    }

    /**
     * Holds its own copy of the lines and the highlighted position, which the activity keeps in
     * step with highlightedLyricIndex through setHighlightedIndex.
     */
    private static final class LyricAdapter extends RecyclerView.Adapter<LyricAdapter.LyricHolder> {

        private final List<LyricLine> lines = new ArrayList<>();
        private int highlightedIndex = -1;

        /**
         * Replaces every row and clears the highlight, so the activity must set the highlight
         * again after submitting.
         */
        void submit(List<LyricLine> newLines) {
            lines.clear();
            lines.addAll(newLines);
            highlightedIndex = -1;
            notifyDataSetChanged();
        }

        /**
         * Rebinds only the old and new highlighted rows, each bounds-checked, so -1 or a stale
         * index leaves the other rows untouched.
         */
        void setHighlightedIndex(int index) {
            if (highlightedIndex == index) {
                return;
            }
            int previous = highlightedIndex;
            highlightedIndex = index;
            if (previous >= 0 && previous < lines.size()) {
                notifyItemChanged(previous);
            }
            if (highlightedIndex >= 0 && highlightedIndex < lines.size()) {
                notifyItemChanged(highlightedIndex);
            }
        }

        @NonNull
        @Override
        public LyricHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemMusicLyricLineBinding binding = ItemMusicLyricLineBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new LyricHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull LyricHolder holder, int position) {
            holder.bind(lines.get(position), position == highlightedIndex);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }

        static final class LyricHolder extends RecyclerView.ViewHolder {

            private final ItemMusicLyricLineBinding binding;
            private final Typeface baseTypeface;

            /**
             * The typeface from the layout is kept, so switching between bold and normal always
             * starts from that base rather than from the last bound style.
             */
            LyricHolder(ItemMusicLyricLineBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                this.baseTypeface = binding.lyricLineText.getTypeface();
            }

            private static final long HIGHLIGHT_ANIM_DURATION = 220L;

            /**
             * Sets size, weight and colour at once, then animates opacity and scale from whatever
             * values the recycled view held toward the highlighted or dimmed state.
             */
            void bind(LyricLine line, boolean highlighted) {
                // Blank lines are bound as a single space rather than as empty text.
                String text = TextUtils.isEmpty(line.text) ? " " : line.text;
                binding.lyricLineText.setText(text);
                binding.lyricLineText.setTextSize(TypedValue.COMPLEX_UNIT_SP, highlighted ? 17f : 14f);
                binding.lyricLineText.setTypeface(baseTypeface,
                        highlighted ? Typeface.BOLD : Typeface.NORMAL);
                binding.lyricLineText.setTextColor(ContextCompat.getColor(binding.getRoot().getContext(),
                        highlighted ? R.color.app_text_primary : R.color.app_text_secondary));
                float alpha = highlighted ? 1f : 0.45f;
                float scale = highlighted ? 1.08f : 1.0f;
                binding.lyricLineText.animate()
                        .alpha(alpha)
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(HIGHLIGHT_ANIM_DURATION)
                        .start();
            }
        }
    }

    // Pads the first and last rows so any line can be scrolled to the vertical center.
    private static final class LyricCenteringDecoration extends RecyclerView.ItemDecoration {

        private int edgeSpacePx = 0;

        /**
         * Negative space is treated as 0; returns true only when the stored value changes, so
         * callers can skip redundant invalidations.
         */
        boolean updateEdgeSpace(int spacePx) {
            int safe = Math.max(0, spacePx);
            if (safe == edgeSpacePx) {
                return false;
            }
            edgeSpacePx = safe;
            return true;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // The rect is reused between calls, so it is zeroed before any edge padding is added.
            outRect.set(0, 0, 0, 0);
            int pos = parent.getChildAdapterPosition(view);
            // Views being removed have no adapter position and get no extra space.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (pos == 0) {
                outRect.top = edgeSpacePx;
            }
            // In a one-line list the single row receives both top and bottom space.
            if (pos == state.getItemCount() - 1) {
                outRect.bottom = edgeSpacePx;
            }
        }
    }
}
