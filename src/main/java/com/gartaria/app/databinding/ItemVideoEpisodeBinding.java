/*
 * Binds item_video_episode, a layout whose root is a single MaterialButton. bind needs no id
 * lookup: it casts the given view and stores it twice, as the root and as videoEpisodeButton.
 * inflate produces that root and optionally adds it to a parent.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

/**
 * 视频剧集按钮布局 item_video_episode.xml 对应的 ViewBinding 类
 *
 * <p>LayoutInflater、ViewGroup 和 boolean 为 inflate、bind 方法提供支持，
 * 允许从父 View 自动填充布局。</p>
 */
public final class ItemVideoEpisodeBinding implements ViewBinding {
    /**
     * 该属性保存了你实例化的、包含根视图的整个布局。
     * 根视图由 ItemVideoEpisodeBinding 类对应的布局文件 item_video_episode.xml 中定义，
     * 根视图是 MaterialButton。
     *
     * <p>大多数情况下，会将根 View 传递给需要使用 ViewBinding 的代码。</p>
     */
    @NonNull
    private final MaterialButton rootView;

    /**
     * The same instance as rootView, exposed under a field name for callers.
     */
    @NonNull
    public final MaterialButton videoEpisodeButton;

    private ItemVideoEpisodeBinding(@NonNull MaterialButton rootView,
            @NonNull MaterialButton videoEpisodeButton) {
        this.rootView = rootView;
        this.videoEpisodeButton = videoEpisodeButton;
    }

    @Override
    @NonNull
    public MaterialButton getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVideoEpisodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVideoEpisodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, the inflater returns the button itself; the parent only shapes
        // its layout params.
        View view = inflater.inflate(R.layout.item_video_episode, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemVideoEpisodeBinding bind(@NonNull View view) {
        // A null argument is rejected here with the message "rootView" before the cast runs.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not a MaterialButton throws ClassCastException, which makes this cast
        // the only check on the layout's shape.
        MaterialButton materialButton = (MaterialButton) view;
        return new ItemVideoEpisodeBinding(materialButton, materialButton);
    }
}
