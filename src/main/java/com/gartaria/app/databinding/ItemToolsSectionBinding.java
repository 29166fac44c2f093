/*
 * Binds item_tools_section, whose root is itself the section-title TextView, so no child lookup
 * takes place. bind casts the root and stores it as both the root and sectionTitle.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.gartaria.app.R;

/**
 * 工具分区标题 item_tools_section.xml 对应的 ViewBinding 类。
 */
public final class ItemToolsSectionBinding implements ViewBinding {
    /**
     * The same object as sectionTitle; the layout has no separate container.
     */
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView sectionTitle;

    /**
     * Both arguments receive the same TextView from bind.
     */
    private ItemToolsSectionBinding(@NonNull TextView rootView, @NonNull TextView sectionTitle) {
        this.rootView = rootView;
        this.sectionTitle = sectionTitle;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemToolsSectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemToolsSectionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the TextView itself is returned; attachment, if asked,
        // happens below.
        View view = inflater.inflate(R.layout.item_tools_section, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ItemToolsSectionBinding bind(@NonNull View view) {
        // An explicit null guard: a null view raises NullPointerException with the message
        // "rootView" instead of failing at the cast.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // A view that is not a TextView throws ClassCastException here.
        TextView textView = (TextView) view;
        return new ItemToolsSectionBinding(textView, textView);
    }
}
