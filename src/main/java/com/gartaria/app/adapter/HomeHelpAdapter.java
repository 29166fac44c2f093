/*
 * Binds home-screen help entries from JSON maps to rows with a title, an optional description and
 * an icon, and passes the tapped entry to an OnHelpClickListener. The icon comes from a remote URL
 * when one is given, otherwise from a local drawable looked up by key through IconRegistry,
 * otherwise from a fixed default. Both camelCase and snake_case field names are accepted for the
 * icon fields.
 */
package com.gartaria.app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;

import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.util.IconRegistry;

public class HomeHelpAdapter extends BaseRecyclerAdapter<JsonMap> {

    public interface OnHelpClickListener {
        void onHelpClick(JsonMap helpItem);
    }

    private OnHelpClickListener onHelpClickListener;

    public void setOnHelpClickListener(OnHelpClickListener listener) {
        this.onHelpClickListener = listener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_home_help;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, JsonMap item) {
        TextView titleView = holder.findViewById(R.id.homeHelpItemTitle);
        TextView descriptionView = holder.findViewById(R.id.homeHelpItemDescription);
        TextView delayView = holder.findViewById(R.id.homeHelpItemDelay);
        TextView actionView = holder.findViewById(R.id.homeHelpItemAction);
        ImageView iconView = holder.findViewById(R.id.homeHelpItemIcon);

        // Each view is null-checked, so binding still works with a layout that lacks any of these
        // ids.
        if (titleView != null) {
            titleView.setText(item.getString("title"));
        }
        if (descriptionView != null) {
            String description = item.getString("description");
            // A null or empty description removes the view from the layout, so no blank gap is
            // left.
            if (TextUtils.isEmpty(description)) {
                descriptionView.setText("");
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            }
        }
        if (iconView != null) {
            String iconUrl = firstNonEmpty(item.getString("iconUrl"), item.getString("icon_url"));
            String iconKey = firstNonEmpty(item.getString("iconKey"), item.getString("icon_key"));
            // Zero stands for no registry icon; any non-zero result of IconRegistry.resolve is
            // used as a drawable resource id.
            int fallbackRes = 0;
            if (!TextUtils.isEmpty(iconKey)) {
                fallbackRes = IconRegistry.resolve(iconKey);
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                // A recycled view may still carry the tint set for a local icon, which would
                // otherwise colour the loaded image.
                iconView.clearColorFilter();
                // When a key resolves, the registry icon is used as the placeholder while the URL
                // loads; otherwise a generic info icon is used.
                int placeholderRes = fallbackRes != 0 ? fallbackRes : R.drawable.ic_icon_info;
                HotkpImageLoader.load(iconView, iconUrl, builder -> builder.placeholder(placeholderRes));
            } else if (fallbackRes != 0) {
                iconView.setImageResource(fallbackRes);
                // Local drawables are tinted with the primary app colour; URL images are left
                // untinted.
                iconView.setColorFilter(iconView.getContext().getColor(R.color.app_primary));
            } else {
                iconView.setImageResource(R.drawable.help_setting);
                iconView.setColorFilter(iconView.getContext().getColor(R.color.app_primary));
            }
        }

        // The listener is read when the click happens, so one set after binding still takes
        // effect.
        holder.itemView.setOnClickListener(v -> {
            if (onHelpClickListener != null) {
                onHelpClickListener.onHelpClick(item);
            }
        });
    }

    private String resolveActionLabel(String type) {
        if (TextUtils.isEmpty(type)) {
            return "\u4e0d\u8df3\u8f6c";
        }
        switch (type) {
            case "browser_external":
                return "\u5916\u90e8\u6d4f\u89c8\u5668";
            case "browser_internal":
                return "\u5185\u90e8\u6d4f\u89c8\u5668";
            case "app_collection":
                return "\u5e94\u7528\u96c6\u5408\u8be6\u60c5";
            case "wallpaper_collection":
                return "\u58c1\u7eb8\u96c6\u5408\u8be6\u60c5";
            case "help_center":
                return "\u5e2e\u52a9\u4e2d\u5fc3";
            default:
                return "\u4e0d\u8df3\u8f6c";
        }
    }

    /**
     * Returns the first argument that is neither null nor empty, else null; e.g. ("", "a.png")
     * gives "a.png" and (null, "") gives null.
     */
    private String firstNonEmpty(String first, String second) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        return null;
    }
}
