/*
 * Keeps one floating, spinning album-cover bubble on the foreground activity while playback is
 * active, driven by activity lifecycle callbacks registered once through init. On each resume the
 * active track is read from MusicSearchActivity, and showOrUpdate either attaches the bubble or
 * hides it. On pause an inflated bubble is removed, while a layout-defined one only stops
 * spinning. attachBubble reuses a view with id musicPlayerBubble when the layout has one, and
 * otherwise inflates a bar into the content frame. The drag listener and positionBubble share
 * lastX/lastY, so the spot where a drag snapped is restored on the next activity.
 */
package com.gartaria.app.music;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import cn.lorradex.tool.utils.DensityUtils;

import com.google.android.material.imageview.ShapeableImageView;
import com.gartaria.app.R;
import com.gartaria.app.activity.MusicPlayerActivity;
import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.util.HotkpImageLoader;

public class MusicPlayerBubbleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Set by init; getInstance returns null until then.
     */
    private static MusicPlayerBubbleManager instance;

    private final Application application;
    private View bubbleView;
    private ShapeableImageView coverView;
    private ObjectAnimator spinAnimator;
    private Activity currentActivity;
    /**
     * True when this class inflated bubbleView and added it to the content frame, so hide removes
     * it instead of only setting it GONE.
     */
    private boolean addedToDecor = false;
    /**
     * Last snapped position in parent coordinates, kept across activities; NaN means no position
     * yet, and positionBubble then uses the bottom-end corner.
     */
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;

    private MusicPlayerBubbleManager(Application application) {
        this.application = application;
        // Callbacks arrive only for lifecycle events after this call, so an activity resumed
        // before init gets no bubble until its next resume.
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Later calls are ignored, so the first Application passed is the one kept.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new MusicPlayerBubbleManager(application);
        }
    }

    public static MusicPlayerBubbleManager getInstance() {
        return instance;
    }

    public void showOrUpdate(MusicSearchActivity.MusicTrack track) {
        // Playback is checked as well as the track, so a non-null track with no active playback
        // still removes the bubble.
        if (track == null || !MusicSearchActivity.hasActivePlayback()) {
            hide();
            return;
        }
        // Between pause and the next resume this does nothing; onActivityResumed repeats the call
        // with the active track.
        if (currentActivity != null) {
            // Runs on every update so that bubbleView and coverView point into the current
            // activity before the cover is set.
            attachBubble(currentActivity);
            if (coverView != null) {
                // Cover priority: an in-memory bitmap, then a non-empty URL loaded with the music
                // icon as placeholder, else the music icon alone.
                if (track.getCoverBitmap() != null) {
                    coverView.setImageBitmap(track.getCoverBitmap());
                } else if (track.getCoverUrl() != null && !track.getCoverUrl().isEmpty()) {
                    HotkpImageLoader.load(coverView, track.getCoverUrl(), r -> r.placeholder(R.drawable.ic_icon_music));
                } else {
                    coverView.setImageResource(R.drawable.ic_icon_music);
                }
                // startSpin cancels any running animator first, so repeated updates restart the
                // turn from 0 instead of stacking animators.
                startSpin();
            }
        }
    }

    public void hide() {
        if (bubbleView == null) {
            return;
        }
        // An inflated bubble is detached from its parent; a layout-defined one belongs to the
        // activity's layout and is only hidden.
        if (addedToDecor) {
            ViewGroup parent = (ViewGroup) bubbleView.getParent();
            if (parent != null) {
                parent.removeView(bubbleView);
            }
        } else {
            bubbleView.setVisibility(View.GONE);
        }
        bubbleView = null;
        coverView = null;
        addedToDecor = false;
        stopSpin();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Recorded before showOrUpdate, which needs a non-null currentActivity to attach anything.
        currentActivity = activity;
        showOrUpdate(MusicSearchActivity.getActiveTrack());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only an inflated bubble is removed here, so it does not stay attached to a paused
        // activity; a layout-defined bubble stays in that layout with its spin stopped until the
        // next resume, and its references are dropped when that activity is destroyed.
        if (addedToDecor) {
            hide();
        } else {
            stopSpin();
        }
        currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only clears references whose view context is the destroyed activity, leaving a bubble
        // attached to another activity alone.
        if (bubbleView != null && bubbleView.getContext() == activity) {
            bubbleView = null;
            coverView = null;
        }
    }

    private void attachBubble(Activity activity) {
        if (!MusicSearchActivity.hasActivePlayback()) {
            hide();
            return;
        }
        // A layout that already has a musicPlayerBubble view wins over inflation; addedToDecor is
        // reset first so hide treats that view as layout-owned.
        View defined = activity.findViewById(R.id.musicPlayerBubble);
        addedToDecor = false;
        if (defined != null) {
            bubbleView = defined;
            coverView = bubbleView.findViewById(R.id.musicPlayerCover);
        } else {
            // If there is no content frame, bubbleView is left as it was and nothing is added.
            ViewGroup decor = activity.findViewById(android.R.id.content);
            if (decor == null) {
                return;
            }
            // Inflated against decor with attachToRoot false, then added below with explicit
            // bottom-end params and a 16dp margin.
            bubbleView = LayoutInflater.from(activity).inflate(R.layout.layout_music_player_bar, decor, false);
            coverView = bubbleView.findViewById(R.id.musicPlayerCover);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            int margin = DensityUtils.dp2px(activity, 16);
            params.gravity = Gravity.END | Gravity.BOTTOM;
            params.setMargins(margin, margin, margin, margin);
            decor.addView(bubbleView, params);
            addedToDecor = true;
        }
        bubbleView.setVisibility(View.VISIBLE);
        // Because the touch listener consumes every down event, this click only fires through
        // performClick when a touch ends without a drag.
        bubbleView.setOnClickListener(v -> activity.startActivity(MusicPlayerActivity.createIntent(activity)));
        bubbleView.setOnTouchListener(new BubbleDragListener());
        // Posted so it runs after layout, when the decor and bubble have real sizes for the clamp.
        bubbleView.post(() -> positionBubble(activity));
        ViewCompat.setTranslationZ(bubbleView, 12f);
    }

    private void startSpin() {
        if (coverView == null) {
            return;
        }
        stopSpin();
        // One full turn every 6000 ms, repeated without end at constant speed until stopSpin
        // cancels it.
        spinAnimator = ObjectAnimator.ofFloat(coverView, View.ROTATION, 0f, 360f);
        spinAnimator.setDuration(6000L);
        spinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
    }

    private void stopSpin() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        if (coverView != null) {
            coverView.setRotation(0f);
        }
    }

    private void positionBubble(Activity activity) {
        ViewGroup decor = activity.findViewById(android.R.id.content);
        if (decor == null || bubbleView == null) {
            return;
        }
        int parentWidth = decor.getWidth();
        int parentHeight = decor.getHeight();
        int viewWidth = bubbleView.getWidth();
        int viewHeight = bubbleView.getHeight();
        int margin = DensityUtils.dp2px(activity, 16);

        // First placement is the bottom-end corner. Example: parent 1080x1920, bubble 200x200 and
        // a 48 px margin give lastX 832 and lastY 1672.
        if (Float.isNaN(lastX)) {
            lastX = parentWidth - viewWidth - margin;
        }
        if (Float.isNaN(lastY)) {
            lastY = parentHeight - viewHeight - margin;
        }

        // Keeps a saved position inside the current parent; if the bubble plus two margins is
        // wider than the parent, max wins and it sits at the margin.
        float clampedX = Math.max(margin, Math.min(lastX, parentWidth - viewWidth - margin));
        float clampedY = Math.max(margin, Math.min(lastY, parentHeight - viewHeight - margin));

        bubbleView.setX(clampedX);
        bubbleView.setY(clampedY);
    }

    /**
     * Positions are in parent coordinates, while deltas use raw screen coordinates, which stay
     * steady as the view itself moves.
     */
    private class BubbleDragListener implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private float startX;
        private float startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Bounds come from the resumed activity's content frame; with none, the event is not
            // consumed.
            ViewGroup decor = currentActivity != null ? currentActivity.findViewById(android.R.id.content) : null;
            if (decor == null) {
                return false;
            }

            int margin = DensityUtils.dp2px(decor.getContext(), 16);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    // Consuming the down is what makes the move and up events arrive here.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // A 4 px slop separates a tap from a drag. Example: dx 3, dy 3 gives about
                    // 4.24, which starts a drag that lasts until the gesture ends.
                    if (!dragging && Math.hypot(dx, dy) > 4) {
                        dragging = true;
                    }
                    if (dragging) {
                        float newX = startX + dx;
                        float newY = startY + dy;
                        float clampedX = Math.max(margin, Math.min(newX, decor.getWidth() - v.getWidth() - margin));
                        float clampedY = Math.max(margin, Math.min(newY, decor.getHeight() - v.getHeight() - margin));
                        v.setX(clampedX);
                        v.setY(clampedY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A tap clicks only on ACTION_UP, so a cancelled gesture does nothing.
                    if (!dragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            v.performClick();
                        }
                        return true;
                    }
                    // Snap to the nearer horizontal edge
                    float targetX;
                    // Compares against the middle of the free horizontal range; parent 1080 and
                    // bubble 200 give a threshold of 440.
                    if (v.getX() < (decor.getWidth() - v.getWidth()) / 2f) {
                        targetX = margin;
                    } else {
                        targetX = decor.getWidth() - v.getWidth() - margin;
                    }
                    float targetY = Math.max(margin, Math.min(v.getY(), decor.getHeight() - v.getHeight() - margin));
                    v.animate().x(targetX).y(targetY).setDuration(180).start();
                    // Saved at once with the animation's end values, so a resume during the 180 ms
                    // slide places the bubble at its final spot.
                    lastX = targetX;
                    lastY = targetY;
                    dragging = false;
                    return true;
                default:
                    return false;
            }
        }
    }
}
