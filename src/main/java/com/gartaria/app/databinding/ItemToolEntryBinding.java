/*
 * Binds the tool-entry row layout item_tool_entry, whose LinearLayout root holds a title and a
 * description TextView. inflate builds the view tree and hands its root to bind, which finds both
 * children by id. If either child is missing, bind throws an exception naming it.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gartaria.app.R;

/**
 * 工具入口列表项布局 item_tool_entry.xml 对应的 ViewBinding 类
 *
 * <p>LayoutInflater、ViewGroup 和 boolean 为 inflate、bind 方法提供支持，
 * 允许从父 View 自动填充布局。</p>
 */
public final class ItemToolEntryBinding implements ViewBinding {
    /*
     * 该属性保存了从中获取 ViewBinding 的根视图。
     * 根视图是 ItemToolEntryBinding 类对应的布局文件
     * item_tool_entry.xml 中定义的第一个 View 元素，
     * 即 LinearLayout 布局管理器。
     *
     * 大多数情况下，会将根 View 传递给需要使用 ViewBinding 的代码。
     */

    // 根布局视图：LinearLayout
    @NonNull
    private final LinearLayout rootView;

    // 工具描述文字
    @NonNull
    public final TextView toolDesc;

    // 工具标题文字
    @NonNull
    public final TextView toolTitle;

    /**
     * Only bind calls this, after both text views have been found.
     */
    private ItemToolEntryBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView toolDesc,
            @NonNull TextView toolTitle
    ) {
        this.rootView = rootView;
        this.toolDesc = toolDesc;
        this.toolTitle = toolTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemToolEntryBinding inflate(@NonNull LayoutInflater inflater) {
        // The view is returned unattached and has no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemToolEntryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is fixed at false so that the returned root is the item itself; the parent
        // only supplies layout params.
        View root = inflater.inflate(R.layout.item_tool_entry, parent, false);
        if (attachToParent) {
            // This needs a non-null parent whenever attachToParent is true, or it throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemToolEntryBinding bind(@NonNull View rootView) {
        int id;
        // On break, id still holds the id whose lookup returned null, and that id is used for the
        // error text below.
        missingId:
        {
            id = R.id.toolDesc;
            TextView toolDesc = ViewBindings.findChildViewById(rootView, id);
            if (toolDesc == null) break missingId;

            // This is reached only when toolDesc was found, so a layout missing both views reports
            // toolDesc.
            id = R.id.toolTitle;
            TextView toolTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolTitle == null) break missingId;

            // An unchecked cast: a root of another type throws ClassCastException here.
            return new ItemToolEntryBinding((LinearLayout) rootView, toolDesc, toolTitle);
        }
        // The id is converted to its resource name so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
