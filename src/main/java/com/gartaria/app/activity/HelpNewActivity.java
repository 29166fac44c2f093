/*
 * Shows one tutorial, whose id comes from the launching intent, and plays its optional video
 * inline. The request starts in onCreate and runs again on pull-to-refresh and on a tap of the
 * state view; its answer fills the toolbar, the description text and, when a video URL is present,
 * a player view built by videoView. A video URL matched by the pattern in preparePlayer is first
 * sent to a resolving service, and the first stream URL it returns is played. The single player
 * field is shared by the lifecycle callbacks, the view listeners and the async answers. It is
 * released before each reload and on destroy, and stale answers compare against it to know they
 * are out of date.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.utils.DensityUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.gartaria.app.R;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.widget.ZoomableFrameLayout;

public class HelpNewActivity extends AppCompatActivity {
    /**
     * Server id of the tutorial; -1 means the intent carried no "id" extra, and onCreate then
     * closes the screen.
     */
    private int tutorialId;
    /**
     * Current player, or null before a video is bound, after releasePlayer, or when the tutorial
     * has no video; onPause and onResume check for null for this reason.
     */
    private ExoPlayer player;
    /**
     * URL handed to the fullscreen player; videoView sets it each time it builds a player.
     */
    private String resolvedVideoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The -1 default doubles as the "missing" marker, so a caller passing id -1 is treated the
        // same as passing none.
        tutorialId = intent.getIntExtra("id", -1);
        String title = intent.getStringExtra("title");
        String type = intent.getStringExtra("type");
        if (tutorialId == -1) {
            // Returns before setContentView, so no layout, listeners or request are ever set up
            // for a screen without an id.
            finish();
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_help_new);
        // With edge-to-edge drawing, the root view is padded by the system bar insets so content
        // does not sit under the status or navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setTitle(title);
        toolbar.setSubtitle(type);
        // A missing extra becomes an empty string, so the toolbar shows a blank title rather than
        // keeping anything earlier; bindData may replace both later with server values.
        toolbar.setTitle(TextUtils.isEmpty(title) ? "" : title);
        toolbar.setSubtitle(TextUtils.isEmpty(type) ? "" : type);
        // Tapping the state view retries the whole load, which also releases any current player
        // first.
        findViewById(R.id.statewu).setOnClickListener(v -> initData());
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            initData();
            // The spinner is stopped at once instead of when the answer arrives; the loading state
            // from Atool.State covers the wait instead.
            swipeRefreshLayout.setRefreshing(false);
        });

        initData();
    }

    /**
     * Loads the tutorial and moves the screen through the Atool.State values: 1 before the
     * request, 0 after data is bound, 2 for an empty "data" object, and a text with the error
     * message on failure.
     */
    private void initData() {
        // Releasing first means a reload never leaves the old video playing while the new answer
        // is pending.
        releasePlayer();
        Atool.State(HelpNewActivity.this, 1);
        Get.getRequest(this, "/tutorials/" + tutorialId).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest baseRequest, JsonMap response, Exception e) {
                // An answer that arrives after the screen closed would build a player nothing
                // releases.
                if (isDestroyed()) {
                    return;
                }
                // A null or empty body is treated as a transport failure; e may be null here, so
                // both the dialog and the state text fall back to a message without it.
                if (response == null || response.isEmpty()) {
                    Log.d("HelpNewActivity", "request error", e);
                    TipDialog.show(e == null ? "Load failed" : "Load failed: " + e.getMessage());
                    Atool.State(HelpNewActivity.this, "10002 " + (e == null ? "" : e.getMessage()));
                    return;
                }
                // The body is only trusted when its "success" flag is true; otherwise the server's
                // "message" is shown both as a dialog and in the state view.
                boolean success = response.getBoolean("success");
                if (!success) {
                    Atool.State(HelpNewActivity.this, "10001 " + response.getString("message"));
                    TipDialog.show(response.getString("message"));
                    return;
                }
                JsonMap data = response.getJsonMap("data");
                if (data == null || data.isEmpty()) {
                    Atool.State(HelpNewActivity.this, 2);
                    return;
                }
                bindData(data);
                Atool.State(HelpNewActivity.this, 0);
            }
        });
    }

    /**
     * Fills the screen from the "data" object; only non-empty server values replace the toolbar
     * title and subtitle, so the intent's values stay when the server sends none.
     */
    private void bindData(JsonMap data) {
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        String titles = data.getString("title");
        if (toolbar != null) {
            if (!TextUtils.isEmpty(titles)) {
                toolbar.setTitle(titles);
            }
            String subtitle = data.getString("type");
            if (!TextUtils.isEmpty(subtitle)) {
                toolbar.setSubtitle(subtitle);
            }
        }

        String description = data.getString("description");
        String createdAt = data.getString("created_at");
        String updatedAt = data.getString("updated_at");
        String video = data.getString("video");

        TextView descriptionText = findViewById(R.id.description_text);
        StringBuilder contentBuilder = new StringBuilder();
        // Empty fields get placeholders, for example an empty "created_at" prints "Published at:
        // -".
        contentBuilder.append(TextUtils.isEmpty(description) ? "No description available" : description);
        contentBuilder.append("\n\nPublished at: ").append(TextUtils.isEmpty(createdAt) ? "-" : createdAt);
        contentBuilder.append("\nUpdated at: ").append(TextUtils.isEmpty(updatedAt) ? "-" : updatedAt);
        descriptionText.setText(contentBuilder.toString());

        LinearLayout imagesContainer = findViewById(R.id.images);
        // Cleared on each bind so a refresh does not stack a second video view under the first.
        imagesContainer.removeAllViews();
        if (TextUtils.isEmpty(video)) {
            // No video means no player is built, so the field stays null after the release done in
            // initData.
            imagesContainer.setVisibility(View.GONE);
            return;
        }

        imagesContainer.setVisibility(View.VISIBLE);
        videoView(imagesContainer, video.trim());
    }

    /**
     * Inflates one video card, builds a new player for it and wires the thumbnail, tap, fullscreen
     * and player listeners to one another. The thumbnail works as the play overlay: it hides while
     * playing and comes back with a message for paused, ended, buffering and error states.
     */
    private void videoView(LinearLayout container, String videoUrl) {
        // Inflated with attachToRoot false so the container's layout params apply, and added only
        // at the end once every listener is wired.
        View videoLayout = LayoutInflater.from(this).inflate(R.layout.add_video, container, false);
        ZoomableFrameLayout zoomContainer = videoLayout.findViewById(R.id.zoomContainer);
        PlayerView playerView = videoLayout.findViewById(R.id.player_view);
        TextView navigationTextView = videoLayout.findViewById(R.id.textView);
        ImageView thumbnailView = videoLayout.findViewById(R.id.thumbnailView);
        ImageButton fullscreenButton = videoLayout.findViewById(R.id.fullscreen_button);

        // When two refreshes overlap, the first answer has already built a player, so it is
        // released before the next one is built. The listeners below read the field, not a local,
        // so they always act on the current player.
        releasePlayer();
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        playerView.setUseController(true);
        playerView.setControllerAutoShow(true);
        playerView.setControllerShowTimeoutMs(3000);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        thumbnailView.setImageResource(R.drawable.video);
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        navigationTextView.setText("Tap to play");

        // Starts at a 16:9 box; adjustPlayerViewAspectRatio replaces it once the real video size
        // is known.
        setDefaultPlayerViewSize(zoomContainer);
        zoomContainer.resetZoom();

        resolvedVideoUrl = videoUrl;
        preparePlayer(videoUrl, navigationTextView);

        // Tap on the overlay: an idle player, as after an error or a never-started load, prepares
        // the URL again; an ended one restarts from 0; any other state simply resumes.
        thumbnailView.setOnClickListener(v -> {
            zoomContainer.resetZoom();
            int state = player.getPlaybackState();
            if (state == Player.STATE_IDLE) {
                preparePlayer(videoUrl, navigationTextView);
                return;
            }
            if (state == Player.STATE_ENDED) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
                navigationTextView.setText("Resume playback");
                return;
            }
            player.setPlayWhenReady(true);
        });

        // Tapping the video only pauses; resuming goes through the thumbnail, which becomes
        // visible again as soon as playback stops.
        playerView.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            }
        });

        // Pauses the inline player before opening the fullscreen screen, so both do not play at
        // once.
        fullscreenButton.setOnClickListener(v -> {
            zoomContainer.resetZoom();
            player.setPlayWhenReady(false);
            // Falls back to the method argument when the field is empty.
            String playUrl = !TextUtils.isEmpty(resolvedVideoUrl) ? resolvedVideoUrl : videoUrl;
            String title = getTitle() == null ? "" : getTitle().toString();
            VideoPlayerActivity.open(this, playUrl, title, null);
        });

        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The screen stays awake only while frames are actually playing.
                playerView.setKeepScreenOn(isPlaying);
                if (isPlaying) {
                    thumbnailView.setVisibility(View.GONE);
                    navigationTextView.setText("");
                } else if (player.getPlaybackState() != Player.STATE_ENDED) {
                    thumbnailView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                switch (state) {
                    // Ready does not mean playing: playWhenReady decides whether the overlay hides
                    // or shows a play icon with "Tap to play".
                    case Player.STATE_READY:
                        adjustPlayerViewAspectRatio(zoomContainer);
                        playerView.setVisibility(View.VISIBLE);
                        if (player.getPlayWhenReady()) {
                            thumbnailView.setVisibility(View.GONE);
                            navigationTextView.setText("");
                        } else {
                            thumbnailView.setVisibility(View.VISIBLE);
                            thumbnailView.setImageResource(R.drawable.play_one);
                            thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                            navigationTextView.setText("Tap to play");
                        }
                        break;
                    case Player.STATE_ENDED:
                        zoomContainer.resetZoom();
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setImageResource(R.drawable.play_one);
                        thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
                        navigationTextView.setText("Playback finished");
                        playerView.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_BUFFERING:
                        navigationTextView.setText("Buffering...");
                        thumbnailView.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_IDLE:
                        navigationTextView.setText("Tap to play");
                        playerView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        navigationTextView.setText("Unknown state");
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setImageResource(R.drawable.video);
                        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        playerView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                zoomContainer.resetZoom();
                navigationTextView.setText("Playback error: " + error.getErrorCodeName());
                thumbnailView.setVisibility(View.VISIBLE);
                thumbnailView.setImageResource(R.drawable.video);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The player view is hidden on error, leaving only the thumbnail and error text;
                // the player then goes idle, so a thumbnail tap prepares it again.
                playerView.setVisibility(View.GONE);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                adjustPlayerViewAspectRatio(zoomContainer);
            }
        });

        container.addView(videoLayout);
    }

    /**
     * Plays the URL directly unless it matches the pattern, which allows https, at most one
     * subdomain label and a non-empty path; an empty URL also goes down the direct path.
     */
    private void preparePlayer(String videoUrl, TextView navigationTextView) {
        navigationTextView.setText("Loading video...");
        if (TextUtils.isEmpty(videoUrl) || !videoUrl.matches("^https://([a-zA-Z0-9-]+\\.)?bilibili\\.com/.+$")) {
            player.setMediaItem(MediaItem.fromUri(videoUrl));
            player.prepare();
            player.setPlayWhenReady(true);
            return;
        }

        // Bilibili page links are first resolved to a direct stream URL. The answer applies only to
        // the player that asked, not to one a refresh or close released or replaced since.
        ExoPlayer requestPlayer = player;
        Get.getRequest(HelpNewActivity.this, "https://api.mir6.com/api/bzjiexi")
                .addParameter("url", videoUrl)
                .addParameter("type", "json")
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseRequest, JsonMap response, Exception e) {
                        // The player may have been released or replaced while the lookup was
                        // running; this check drops the answer for such a player, including after
                        // onDestroy.
                        if (requestPlayer != player) {
                            return;
                        }
                        if (response != null && !response.isEmpty()) {
                            // A response without a "data" list counts as no stream URL.
                            JsonList data = response.getList("data");
                            // Only the first entry of the list is used; an empty list leaves
                            // mappedVideoUrl null and shows the resolve failure text.
                            JsonMap firstData = data.isEmpty() ? null : data.getJsonMap(0);
                            String mappedVideoUrl = firstData == null ? null : firstData.getString("video_url");
                            if (!TextUtils.isEmpty(mappedVideoUrl)) {
                                player.setMediaItem(MediaItem.fromUri(mappedVideoUrl));
                                player.prepare();
                                player.setPlayWhenReady(true);
                            } else {
                                navigationTextView.setText("Failed to resolve playback URL");
                            }
                        } else {
                            navigationTextView.setText("Video parsing failed" + (e == null ? "" : ": " + e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Sizes the container to the display width minus 34dp at 16:9. For example, a 1080px display
     * at density 3 gives 1080 - 102 = 978px wide and (int)(978 / 16 * 9) = 550px high.
     */
    private void setDefaultPlayerViewSize(View playerContainer) {
        int padding = DensityUtils.dp2px(this, 34);
        int screenWidth = DensityUtils.getDisplayWidth(this, true) - padding;
        int height = (int) (screenWidth / 16f * 9f);
        ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
        // Margins can only be set on margin-aware params, so the two known parent types get 5dp
        // top and bottom margins and any other type gets width and height only.
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
            constraintParams.width = screenWidth;
            constraintParams.height = height;
            constraintParams.topMargin = DensityUtils.dp2px(this, 5);
            constraintParams.bottomMargin = DensityUtils.dp2px(this, 5);
            playerContainer.setLayoutParams(constraintParams);
            return;
        }
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
            linearParams.width = screenWidth;
            linearParams.height = height;
            linearParams.topMargin = DensityUtils.dp2px(this, 5);
            linearParams.bottomMargin = DensityUtils.dp2px(this, 5);
            playerContainer.setLayoutParams(linearParams);
            return;
        }
        layoutParams.width = screenWidth;
        layoutParams.height = height;
        playerContainer.setLayoutParams(layoutParams);
    }

    /**
     * Resizes the container to the video's real aspect ratio; until the player reports a positive
     * width and height, nothing changes and the default 16:9 box stays.
     */
    private void adjustPlayerViewAspectRatio(ZoomableFrameLayout zoomContainer) {
        if (player != null && player.getVideoSize().width > 0 && player.getVideoSize().height > 0) {
            int videoWidth = player.getVideoSize().width;
            int videoHeight = player.getVideoSize().height;
            float videoAspectRatio = (float) videoWidth / (float) videoHeight;

            int screenWidth = DensityUtils.getDisplayWidth(this, true);
            int padding = DensityUtils.dp2px(this, 34);
            int targetWidth = screenWidth - padding;

            // Height follows the width and is clamped between 200dp and 1.5 times the display
            // width. For example, on 1080px at density 3, a 1920x1080 video gives 978 / 1.777 =
            // 550, raised to the 600px minimum; a 1080x1920 one gives 1738, cut to the 1620px
            // maximum.
            int calculatedHeight = (int) (targetWidth / videoAspectRatio);
            int maxHeight = (int) (screenWidth * 1.5f);
            int minHeight = DensityUtils.dp2px(this, 200);
            int targetHeight = Math.max(minHeight, Math.min(calculatedHeight, maxHeight));

            ViewGroup.LayoutParams layoutParams = zoomContainer.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) layoutParams;
                constraintParams.width = targetWidth;
                constraintParams.height = targetHeight;
                constraintParams.topMargin = DensityUtils.dp2px(this, 5);
                constraintParams.bottomMargin = DensityUtils.dp2px(this, 5);
                zoomContainer.setLayoutParams(constraintParams);
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutParams;
                linearParams.width = targetWidth;
                linearParams.height = targetHeight;
                linearParams.topMargin = DensityUtils.dp2px(this, 5);
                linearParams.bottomMargin = DensityUtils.dp2px(this, 5);
                zoomContainer.setLayoutParams(linearParams);
            } else {
                layoutParams.width = targetWidth;
                layoutParams.height = targetHeight;
                zoomContainer.setLayoutParams(layoutParams);
            }

            // With the box now near the video's ratio, fit mode only letterboxes what the clamp
            // changed.
            PlayerView playerView = zoomContainer.findViewById(R.id.player_view);
            if (playerView != null) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }

            Log.d("HelpNewActivity", "Video aspect ratio adjusted: " + videoAspectRatio + " (" + videoWidth + "x" + videoHeight + ") -> " + targetWidth + "x" + targetHeight);
        }
    }

    /**
     * Setting the field to null is what makes stale resolve answers and the lifecycle callbacks
     * skip the old player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases after the superclass call; a resolve answer arriving later finds a null field
        // and is ignored.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing through playWhenReady keeps the loaded media and position, so onResume can
            // continue from the same spot.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Playback resumes on every return while a player exists, even if the user had paused
            // it before leaving.
            player.setPlayWhenReady(true);
        }
    }
}
