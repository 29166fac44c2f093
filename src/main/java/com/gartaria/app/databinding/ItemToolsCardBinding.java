/*
 * Binds the tool card layout item_tools_card: a LinearLayout root holding an icon ImageView plus
 * title and description TextViews. Either inflate overload builds the tree and passes its root to
 * bind. bind resolves the children in a fixed order and constructs the binding only when all three
 * are present; otherwise it throws with the first missing id.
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
 * 工具卡片布局 item_tools_card.xml 对应的 ViewBinding 类
 *
 * <p>LayoutInflater、ViewGroup 和 boolean 为 inflate、bind 方法提供支持，
 * 允许从父 View 自动填充布局。</p>
 */
public final class ItemToolsCardBinding implements ViewBinding {
    /**
     * 该属性保存了你实例化的、包含根视图的整个布局。
     * 根视图由 ItemToolsCardBinding 类对应的布局文件 item_tools_card.xml 中定义，
     * 根视图是 LinearLayout。
     *
     * <p>大多数情况下，会将根 View 传递给需要使用 ViewBinding 的代码。</p>
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Description text, found by R.id.toolDesc; never null once bound.
     */
    @NonNull
    public final TextView toolDesc;

    /**
     * Card icon, looked up second in bind.
     */
    @NonNull
    public final ImageView toolIcon;

    /**
     * Title text, the last view resolved in bind.
     */
    @NonNull
    public final TextView toolTitle;

    private ItemToolsCardBinding(@NonNull LinearLayout rootView,
            @NonNull TextView toolDesc, @NonNull ImageView toolIcon,
            @NonNull TextView toolTitle) {
        this.rootView = rootView;
        this.toolDesc = toolDesc;
        this.toolIcon = toolIcon;
        this.toolTitle = toolTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemToolsCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemToolsCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so that the inflater returns the card root; the parent is
        // used only to work out its layout params.
        View root = inflater.inflate(R.layout.item_tools_card, parent, false);
        if (attachToParent) {
            // A true attachToParent with a null parent throws NullPointerException at this call.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemToolsCardBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id left at the failing id, which lets
        // the single error path below name it.
        missingId: {
            id = R.id.toolDesc;
            TextView toolDesc = ViewBindings.findChildViewById(rootView, id);
            if (toolDesc == null) {
                break missingId;
            }

            // Checked only after toolDesc succeeded; with toolDesc and toolIcon both missing, the
            // error names toolDesc.
            id = R.id.toolIcon;
            ImageView toolIcon = ViewBindings.findChildViewById(rootView, id);
            if (toolIcon == null) {
                break missingId;
            }

            id = R.id.toolTitle;
            TextView toolTitle = ViewBindings.findChildViewById(rootView, id);
            if (toolTitle == null) {
                break missingId;
            }

            // The root is cast unchecked to LinearLayout, so a different root type throws
            // ClassCastException.
            return new ItemToolsCardBinding((LinearLayout) rootView, toolDesc, toolIcon,
                    toolTitle);
        }
        // The numeric id is converted to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
