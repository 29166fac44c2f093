/*
 * Wraps the views of the activity_xiangshu_novel_detail layout in one object with a final field
 * per view. The inflate overloads create the layout and delegate to bind, which is also the entry
 * point for a root inflated elsewhere. bind fetches nine children by id in sequence, and the first
 * missing one aborts construction with a NullPointerException carrying that view's resource name.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

/**
 * No field can be null after construction: bind refuses to call the constructor unless every
 * lookup succeeded.
 */
public final class ActivityXiangshuNovelDetailBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView chapterRecycler;

    @NonNull
    public final SwipeRefreshLayout chapterRefresh;

    @NonNull
    public final MaterialButton chapterRetryButton;

    @NonNull
    public final TextView chapterStateMessage;

    @NonNull
    public final ProgressBar chapterStateProgress;

    @NonNull
    public final LinearLayout chapterStateView;

    @NonNull
    public final AppBarLayout detailAppBar;

    /**
     * Held as a plain View, so callers get only View's own methods without a cast.
     */
    @NonNull
    public final View detailStatusSpacer;

    @NonNull
    public final MaterialToolbar detailToolbar;

    private ActivityXiangshuNovelDetailBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView chapterRecycler, @NonNull SwipeRefreshLayout chapterRefresh,
            @NonNull MaterialButton chapterRetryButton, @NonNull TextView chapterStateMessage,
            @NonNull ProgressBar chapterStateProgress, @NonNull LinearLayout chapterStateView,
            @NonNull AppBarLayout detailAppBar, @NonNull View detailStatusSpacer,
            @NonNull MaterialToolbar detailToolbar) {
        this.rootView = rootView;
        this.chapterRecycler = chapterRecycler;
        this.chapterRefresh = chapterRefresh;
        this.chapterRetryButton = chapterRetryButton;
        this.chapterStateMessage = chapterStateMessage;
        this.chapterStateProgress = chapterStateProgress;
        this.chapterStateView = chapterStateView;
        this.detailAppBar = detailAppBar;
        this.detailStatusSpacer = detailStatusSpacer;
        this.detailToolbar = detailToolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityXiangshuNovelDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is hard-coded to false in the inflater call even when attachToParent is true, because
     * inflating with attach true would return parent instead of the layout root, and bind would
     * then search the wrong view.
     */
    @NonNull
    public static ActivityXiangshuNovelDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_xiangshu_novel_detail, parent, false);
        // A true attachToParent needs a non-null parent; the single-argument overload passes null
        // with false, so it never reaches this call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityXiangshuNovelDetailBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; because it is set before each search, its value
        // after a break identifies the missing view.
        int id;
        missingId: {
            // chapterRecycler is searched first, so if it and detailToolbar are both absent, the
            // error names chapterRecycler and the remaining eight lookups are skipped.
            id = R.id.chapterRecycler;
            // findChildViewById searches the views beneath rootView and gives null when none has
            // the id, which is what triggers each break.
            RecyclerView chapterRecycler = ViewBindings.findChildViewById(rootView, id);
            if (chapterRecycler == null) {
                break missingId;
            }

            id = R.id.chapterRefresh;
            SwipeRefreshLayout chapterRefresh = ViewBindings.findChildViewById(rootView, id);
            if (chapterRefresh == null) {
                break missingId;
            }

            id = R.id.chapterRetryButton;
            MaterialButton chapterRetryButton = ViewBindings.findChildViewById(rootView, id);
            if (chapterRetryButton == null) {
                break missingId;
            }

            id = R.id.chapterStateMessage;
            TextView chapterStateMessage = ViewBindings.findChildViewById(rootView, id);
            if (chapterStateMessage == null) {
                break missingId;
            }

            id = R.id.chapterStateProgress;
            ProgressBar chapterStateProgress = ViewBindings.findChildViewById(rootView, id);
            if (chapterStateProgress == null) {
                break missingId;
            }

            id = R.id.chapterStateView;
            LinearLayout chapterStateView = ViewBindings.findChildViewById(rootView, id);
            if (chapterStateView == null) {
                break missingId;
            }

            id = R.id.detailAppBar;
            AppBarLayout detailAppBar = ViewBindings.findChildViewById(rootView, id);
            if (detailAppBar == null) {
                break missingId;
            }

            id = R.id.detailStatusSpacer;
            View detailStatusSpacer = ViewBindings.findChildViewById(rootView, id);
            if (detailStatusSpacer == null) {
                break missingId;
            }

            id = R.id.detailToolbar;
            MaterialToolbar detailToolbar = ViewBindings.findChildViewById(rootView, id);
            if (detailToolbar == null) {
                break missingId;
            }

            // The cast here is the only type check on the root, made after all nine lookups; a
            // root of another type fails with ClassCastException.
            return new ActivityXiangshuNovelDetailBinding((ConstraintLayout) rootView,
                    chapterRecycler, chapterRefresh, chapterRetryButton, chapterStateMessage,
                    chapterStateProgress, chapterStateView, detailAppBar, detailStatusSpacer,
                    detailToolbar);
        }
        // Reached only by a break; getResourceName yields a name such as
        // package:id/chapterRefresh, which concat appends to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
