/*
 * Lets its children be pinch-zoomed from 1x to 4x and panned while zoomed, by setting scale, pivot
 * and translation on each child. onScale rescales around the pinch focus, and the move branch of
 * onTouchEvent pans by the change in the mean finger position. Every change goes through
 * applyTransform, which clamps the translation and writes it to all children.
 * onInterceptTouchEvent takes a gesture only on a second finger, or on a move past the slop while
 * zoomed, so taps and parent scrolling at 1x pass through.
 */
package com.gartaria.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可双指缩放、放大后可拖动的 FrameLayout。
 *
 * 作用：
 * 1. 双指捏合以手指中点为中心缩放全部子 View（1～4 倍），内容始终铺满本容器，不会拖出空白。
 * 2. 放大后单指拖动平移；未放大时不拦截触摸，子 View 的点击和外层列表的滚动照常。
 * 3. resetZoom() 恢复原始大小，例如切换播放状态或重新设置尺寸时。
 */
public class ZoomableFrameLayout extends FrameLayout {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    /**
     * Distance in pixels the first finger must travel from its down point before a move counts as
     * a drag.
     */
    private final int touchSlop;

    private float scale = MIN_SCALE;
    private float translateX;
    private float translateY;

    // 上一次触摸焦点（所有手指的中点），手指数变化时重新取
    private float lastFocusX;
    private float lastFocusY;
    private float downX;
    private float downY;
    /**
     * Set once a move passes the slop. Cleared on down, up, cancel and resetZoom.
     */
    private boolean dragging;

    public ZoomableFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ZoomableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                // Example: scale 3 and factor 1.5 would give 4.5, which is clamped to 4. The ratio
                // is then 4/3 rather than 1.5, so the focus math uses the clamped value.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float ratio = newScale / scale;
                // 以焦点为中心缩放：焦点下的内容缩放前后保持在同一位置
                translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * ratio;
                // Example: focus x 100, translateX 0 and ratio 2 give translateX -100. The content
                // point under the finger scales out to 200 and is shifted back to 100.
                translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * ratio;
                scale = newScale;
                // applyTransform may clamp again, so near an edge the content under the focus can
                // drift slightly.
                applyTransform();
                return true;
            }
        });
    }

    /**
     * 恢复为 1 倍、无平移。
     */
    public void resetZoom() {
        scale = MIN_SCALE;
        translateX = 0f;
        translateY = 0f;
        dragging = false;
        applyTransform();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector is fed here as well, so a pinch that begins over a child still sees the
        // early pointer events.
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                updateFocus(ev, -1);
                dragging = false;
                // 放大状态下由本容器处理拖动，外层滚动容器不得抢走手势
                if (scale > MIN_SCALE) {
                    requestParentDisallowIntercept();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 第二根手指按下即进入缩放，子 View 收到取消事件
                requestParentDisallowIntercept();
                updateFocus(ev, -1);
                // From here on, the gesture's events go to this container's onTouchEvent.
                return true;
            case MotionEvent.ACTION_MOVE:
                // At 1x a move is never intercepted, so the child or an outer scroller keeps it.
                if (scale > MIN_SCALE
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    dragging = true;
                    updateFocus(ev, -1);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                updateFocus(event, -1);
                dragging = false;
                if (scale > MIN_SCALE) {
                    requestParentDisallowIntercept();
                }
                // Claiming the down is what makes the rest of the gesture arrive here when no
                // child consumed it.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                requestParentDisallowIntercept();
                updateFocus(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起的手指不再参与焦点计算，避免画面跳动
                updateFocus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE: {
                // Mean of all current fingers, so during a two-finger pinch the pan follows their
                // midpoint.
                float focusX = focusX(event, -1);
                float focusY = focusY(event, -1);
                // The slop test uses only the primary pointer, measured against its down position.
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (scale > MIN_SCALE && (dragging || event.getPointerCount() > 1)) {
                    // Pans by the focus delta. Example: a finger moving 30 px left lowers
                    // translateX by 30 before clamping.
                    translateX += focusX - lastFocusX;
                    translateY += focusY - lastFocusY;
                    applyTransform();
                }
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 子 View 的位置或本容器尺寸变化后，轴心和平移边界都要按新布局重新计算
        applyTransform();
    }

    /**
     * 把当前缩放和平移应用到每个子 View。轴心取本容器左上角（换算到子 View 坐标），
     * 所以各子 View 之间的相对位置在缩放后保持不变。
     */
    private void applyTransform() {
        // Before the first layout, width and height are 0, so both clamps below pin the
        // translation to 0.
        int width = getWidth();
        int height = getHeight();
        // 平移限制在 [尺寸 - 尺寸 × 倍数, 0] 之间，内容边缘不会离开容器边缘
        translateX = Math.min(0f, Math.max(width - width * scale, translateX));
        // Example: height 800 at scale 2 allows translateY from -800 to 0.
        translateY = Math.min(0f, Math.max(height - height * scale, translateY));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: a child at left 40 gets pivot x -40, the container's left edge in its own
            // coordinates.
            child.setPivotX(-child.getLeft());
            child.setPivotY(-child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(translateX);
            child.setTranslationY(translateY);
        }
    }

    private void updateFocus(MotionEvent event, int skipIndex) {
        lastFocusX = focusX(event, skipIndex);
        lastFocusY = focusY(event, skipIndex);
    }

    /**
     * Mean x of all pointers except skipIndex, where -1 keeps them all. Example: fingers at 100
     * and 300 give 200.
     */
    private static float focusX(MotionEvent event, int skipIndex) {
        float sum = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sum += event.getX(i);
                count++;
            }
        }
        // If every pointer is skipped, the primary pointer's position is used rather than dividing
        // by zero.
        return count == 0 ? event.getX() : sum / count;
    }

    private static float focusY(MotionEvent event, int skipIndex) {
        float sum = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sum += event.getY(i);
                count++;
            }
        }
        return count == 0 ? event.getY() : sum / count;
    }

    private void requestParentDisallowIntercept() {
        // The parent's disallow flag applies to the current gesture only, so it is asked again on
        // each new down.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
