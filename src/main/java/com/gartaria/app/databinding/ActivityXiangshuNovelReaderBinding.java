/*
 * Collects the views of the activity_xiangshu_novel_reader layout into a single holder with one
 * final field per view. Callers obtain it through inflate, which inflates the layout and passes
 * the root on, or through bind on a root they already have. bind searches for ten children by id
 * in a fixed order; if all are found it constructs the holder, otherwise it throws a
 * NullPointerException naming the first id that was not found.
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
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.gartaria.app.R;

public final class ActivityXiangshuNovelReaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout readerAppBar;

    /**
     * readerContent and readerStateMessage share the TextView type but come from separate ids, so
     * each refers to its own view.
     */
    @NonNull
    public final TextView readerContent;

    @NonNull
    public final SwipeRefreshLayout readerRefresh;

    @NonNull
    public final MaterialButton readerRetryButton;

    @NonNull
    public final NestedScrollView readerScroll;

    @NonNull
    public final TextView readerStateMessage;

    @NonNull
    public final ProgressBar readerStateProgress;

    @NonNull
    public final LinearLayout readerStateView;

    /**
     * Only typed as View, so nothing beyond View's methods is reachable without a cast.
     */
    @NonNull
    public final View readerStatusSpacer;

    @NonNull
    public final MaterialToolbar readerToolbar;

    /**
     * Private, so the only route to an instance is bind, which passes it ten non-null views and
     * the cast root.
     */
    private ActivityXiangshuNovelReaderBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout readerAppBar, @NonNull TextView readerContent,
            @NonNull SwipeRefreshLayout readerRefresh, @NonNull MaterialButton readerRetryButton,
            @NonNull NestedScrollView readerScroll, @NonNull TextView readerStateMessage,
            @NonNull ProgressBar readerStateProgress, @NonNull LinearLayout readerStateView,
            @NonNull View readerStatusSpacer, @NonNull MaterialToolbar readerToolbar) {
        this.rootView = rootView;
        this.readerAppBar = readerAppBar;
        this.readerContent = readerContent;
        this.readerRefresh = readerRefresh;
        this.readerRetryButton = readerRetryButton;
        this.readerScroll = readerScroll;
        this.readerStateMessage = readerStateMessage;
        this.readerStateProgress = readerStateProgress;
        this.readerStateView = readerStateView;
        this.readerStatusSpacer = readerStatusSpacer;
        this.readerToolbar = readerToolbar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityXiangshuNovelReaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching; the root then carries no layout params from a
        // container until something adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityXiangshuNovelReaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given only to derive layout params; attach stays false so the call returns the
        // layout root, and attaching happens separately below when asked for.
        View root = inflater.inflate(R.layout.activity_xiangshu_novel_reader, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true, as parent is dereferenced
            // here.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityXiangshuNovelReaderBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that, after a break, it names the view that was not
        // found.
        int id;
        missingId: {
            id = R.id.readerAppBar;
            AppBarLayout readerAppBar = ViewBindings.findChildViewById(rootView, id);
            if (readerAppBar == null) {
                break missingId;
            }

            // Example of the ordering: if readerContent is missing, readerAppBar has already been
            // found, the break leaves id at R.id.readerContent, and readerRefresh onward are never
            // searched.
            id = R.id.readerContent;
            TextView readerContent = ViewBindings.findChildViewById(rootView, id);
            if (readerContent == null) {
                break missingId;
            }

            id = R.id.readerRefresh;
            SwipeRefreshLayout readerRefresh = ViewBindings.findChildViewById(rootView, id);
            if (readerRefresh == null) {
                break missingId;
            }

            id = R.id.readerRetryButton;
            MaterialButton readerRetryButton = ViewBindings.findChildViewById(rootView, id);
            if (readerRetryButton == null) {
                break missingId;
            }

            id = R.id.readerScroll;
            NestedScrollView readerScroll = ViewBindings.findChildViewById(rootView, id);
            if (readerScroll == null) {
                break missingId;
            }

            id = R.id.readerStateMessage;
            TextView readerStateMessage = ViewBindings.findChildViewById(rootView, id);
            if (readerStateMessage == null) {
                break missingId;
            }

            id = R.id.readerStateProgress;
            ProgressBar readerStateProgress = ViewBindings.findChildViewById(rootView, id);
            if (readerStateProgress == null) {
                break missingId;
            }

            id = R.id.readerStateView;
            LinearLayout readerStateView = ViewBindings.findChildViewById(rootView, id);
            if (readerStateView == null) {
                break missingId;
            }

            id = R.id.readerStatusSpacer;
            View readerStatusSpacer = ViewBindings.findChildViewById(rootView, id);
            if (readerStatusSpacer == null) {
                break missingId;
            }

            id = R.id.readerToolbar;
            MaterialToolbar readerToolbar = ViewBindings.findChildViewById(rootView, id);
            if (readerToolbar == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout passes every lookup and fails only at this
            // cast, with a ClassCastException.
            return new ActivityXiangshuNovelReaderBinding((ConstraintLayout) rootView, readerAppBar,
                    readerContent, readerRefresh, readerRetryButton, readerScroll,
                    readerStateMessage, readerStateProgress, readerStateView, readerStatusSpacer,
                    readerToolbar);
        }
        // getResourceName maps the int id to a package:id/name string, so the message gives the
        // view's resource name rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
