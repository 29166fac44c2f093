/*
 * Binds the reading-history row layout item_tangsan_novel_history to typed references: a cover
 * ImageView and title, subtitle and timestamp TextViews under a LinearLayout root. Both inflate
 * overloads lead into bind, which looks each child up once and either builds the binding or
 * throws, naming the first missing id. The fields are final, so a binding keeps the views it found
 * at bind time for its whole life.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

/**
 * 唐三阅读历史列表项（item_tangsan_novel_history.xml）的 ViewBinding 类
 *
 * <p>LayoutInflater、ViewGroup 和 boolean 为 inflate、bind 方法提供支持，
 * 允许从父 View 自动填充布局。</p>
 */
public final class ItemTangsanNovelHistoryBinding implements ViewBinding {
    /*
     * 该属性保存了从中获取 ViewBinding 的根视图。
     * 根视图是 ItemTangsanNovelHistoryBinding 类对应的布局文件
     * item_tangsan_novel_history.xml 中定义的第一个 View 元素，
     * 即 LinearLayout 布局管理器。
     *
     * 大多数情况下，会将根 View 传递给需要使用 ViewBinding 的代码。
     */

    // 根布局视图：LinearLayout
    @NonNull
    private final LinearLayout rootView;

    // 封面缩略图
    @NonNull
    public final ImageView historyCover;

    // 副标题
    @NonNull
    public final TextView historySubtitle;

    // 阅读时间戳
    @NonNull
    public final TextView historyTimestamp;

    // 小说标题
    @NonNull
    public final TextView historyTitle;

    /**
     * Private, so bind is the only way to build an instance, and each field it passes has already
     * been null-checked.
     */
    private ItemTangsanNovelHistoryBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView historyCover,
            @NonNull TextView historySubtitle,
            @NonNull TextView historyTimestamp,
            @NonNull TextView historyTitle
    ) {
        this.rootView = rootView;
        this.historyCover = historyCover;
        this.historySubtitle = historySubtitle;
        this.historyTimestamp = historyTimestamp;
        this.historyTitle = historyTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemTangsanNovelHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and false mean the root gets no layout params from a parent and is not
        // attached; the caller must add it somewhere itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemTangsanNovelHistoryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The parent is passed only so the inflater can build layout params from it. Attachment is
        // always false here and done separately below, so bind receives the layout's own root, not
        // the parent.
        View root = inflater.inflate(R.layout.item_tangsan_novel_history, parent, false);
        if (attachToParent) {
            // If attachToParent is true and parent is null, this throws NullPointerException, so
            // callers asking for attachment must supply a parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemTangsanNovelHistoryBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the error path. Because id
        // always holds the id of the lookup that just ran, the message names the view that was
        // missing.
        missingId:
        {
            // Lookups run in this order and stop at the first null. For example, if both the cover
            // and the title are absent, only historyCover is reported.
            id = R.id.historyCover;
            ImageView historyCover = ViewBindings.findChildViewById(rootView, id);
            if (historyCover == null) break missingId;

            id = R.id.historySubtitle;
            TextView historySubtitle = ViewBindings.findChildViewById(rootView, id);
            if (historySubtitle == null) break missingId;

            id = R.id.historyTimestamp;
            TextView historyTimestamp = ViewBindings.findChildViewById(rootView, id);
            if (historyTimestamp == null) break missingId;

            id = R.id.historyTitle;
            TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
            if (historyTitle == null) break missingId;

            // The root is cast without a check, so a root that is not a LinearLayout fails with
            // ClassCastException rather than the missing-view message.
            return new ItemTangsanNovelHistoryBinding(
                    (LinearLayout) rootView,
                    historyCover,
                    historySubtitle,
                    historyTimestamp,
                    historyTitle
            );
        }
        // getResourceName turns the numeric id into its readable resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
