/*
 * Binds the watch-history row layout item_watch_history: a LinearLayout root with a cover
 * ImageView and progress, subtitle, timestamp and title TextViews. Inflation always goes through
 * bind, which resolves the five children in a fixed order. bind returns a binding only when every
 * child exists; otherwise it throws, naming the first one missing.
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
 * Compared with the novel-history rows, this layout adds historyProgress; all five views are
 * required.
 */
public final class ItemWatchHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView historyCover;

    @NonNull
    public final TextView historyProgress;

    @NonNull
    public final TextView historySubtitle;

    @NonNull
    public final TextView historyTimestamp;

    @NonNull
    public final TextView historyTitle;

    /**
     * Private; bind calls it only after all five lookups have succeeded.
     */
    private ItemWatchHistoryBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView historyCover, @NonNull TextView historyProgress,
            @NonNull TextView historySubtitle, @NonNull TextView historyTimestamp,
            @NonNull TextView historyTitle) {
        this.rootView = rootView;
        this.historyCover = historyCover;
        this.historyProgress = historyProgress;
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
    public static ItemWatchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemWatchHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the row root is returned and the parent serves only for layout
        // params.
        View root = inflater.inflate(R.layout.item_watch_history, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemWatchHistoryBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks to the code after the block, with id set to the id that failed.
        missingId: {
            id = R.id.historyCover;
            ImageView historyCover = ViewBindings.findChildViewById(rootView, id);
            if (historyCover == null) {
                break missingId;
            }

            // Checked second; for example, a layout missing historyProgress and historyTitle
            // reports historyProgress, because lookups stop at the first failure.
            id = R.id.historyProgress;
            TextView historyProgress = ViewBindings.findChildViewById(rootView, id);
            if (historyProgress == null) {
                break missingId;
            }

            id = R.id.historySubtitle;
            TextView historySubtitle = ViewBindings.findChildViewById(rootView, id);
            if (historySubtitle == null) {
                break missingId;
            }

            id = R.id.historyTimestamp;
            TextView historyTimestamp = ViewBindings.findChildViewById(rootView, id);
            if (historyTimestamp == null) {
                break missingId;
            }

            // historyTitle is the last lookup, so it is reported only when the other four were
            // found.
            id = R.id.historyTitle;
            TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
            if (historyTitle == null) {
                break missingId;
            }

            // The root is cast without a check, so a non-LinearLayout root throws
            // ClassCastException.
            return new ItemWatchHistoryBinding((LinearLayout) rootView, historyCover,
                    historyProgress, historySubtitle, historyTimestamp, historyTitle);
        }
        // The id's resource name is added to the message so the missing view can be located in the
        // layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
