/*
 * Gives typed access to the views of the activity_xiangshu_novel layout, bundled into one
 * immutable object. A caller gets it by inflating the layout through an inflate overload or by
 * handing an existing root to bind; inflate always ends in bind. bind looks up ten child views by
 * id one after another and stops at the first absent one, turning its id into a readable resource
 * name for the thrown NullPointerException.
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
import com.google.android.material.tabs.TabLayout;
import com.gartaria.app.R;

public final class ActivityXiangshuNovelBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout xiangshuAppBar;

    @NonNull
    public final RecyclerView xiangshuRecycler;

    @NonNull
    public final SwipeRefreshLayout xiangshuRefresh;

    @NonNull
    public final MaterialButton xiangshuRetryButton;

    @NonNull
    public final TextView xiangshuStateMessage;

    @NonNull
    public final ProgressBar xiangshuStateProgress;

    @NonNull
    public final LinearLayout xiangshuStateView;

    /**
     * Typed as plain View, so only methods View declares are available on it without a cast.
     */
    @NonNull
    public final View xiangshuStatusSpacer;

    @NonNull
    public final TabLayout xiangshuTagTabs;

    @NonNull
    public final MaterialToolbar xiangshuToolbar;

    /**
     * Private: instances are built only by bind, after each argument has been checked for null.
     */
    private ActivityXiangshuNovelBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppBarLayout xiangshuAppBar, @NonNull RecyclerView xiangshuRecycler,
            @NonNull SwipeRefreshLayout xiangshuRefresh, @NonNull MaterialButton xiangshuRetryButton,
            @NonNull TextView xiangshuStateMessage, @NonNull ProgressBar xiangshuStateProgress,
            @NonNull LinearLayout xiangshuStateView, @NonNull View xiangshuStatusSpacer,
            @NonNull TabLayout xiangshuTagTabs, @NonNull MaterialToolbar xiangshuToolbar) {
        this.rootView = rootView;
        this.xiangshuAppBar = xiangshuAppBar;
        this.xiangshuRecycler = xiangshuRecycler;
        this.xiangshuRefresh = xiangshuRefresh;
        this.xiangshuRetryButton = xiangshuRetryButton;
        this.xiangshuStateMessage = xiangshuStateMessage;
        this.xiangshuStateProgress = xiangshuStateProgress;
        this.xiangshuStateView = xiangshuStateView;
        this.xiangshuStatusSpacer = xiangshuStatusSpacer;
        this.xiangshuTagTabs = xiangshuTagTabs;
        this.xiangshuToolbar = xiangshuToolbar;
    }

    /**
     * Returns ConstraintLayout rather than View; that narrowing holds because bind casts the root
     * to ConstraintLayout before calling the constructor.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityXiangshuNovelBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent there is no container to supply layout params, so the root is
        // inflated without any; attachToParent is false, so the null parent is never dereferenced.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityXiangshuNovelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the layout root itself rather than the parent, which
        // is what bind must receive.
        View root = inflater.inflate(R.layout.activity_xiangshu_novel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityXiangshuNovelBinding bind(@NonNull View rootView) {
        int id;
        // Every path through this block either returns a binding or breaks out to the throw below;
        // control never falls off its end.
        missingId: {
            // Lookup order decides which id is reported: with xiangshuRetryButton missing, the
            // first three lookups succeed, the fourth breaks with id set to
            // R.id.xiangshuRetryButton, and the six after it never run.
            id = R.id.xiangshuAppBar;
            AppBarLayout xiangshuAppBar = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuAppBar == null) {
                break missingId;
            }

            id = R.id.xiangshuRecycler;
            RecyclerView xiangshuRecycler = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuRecycler == null) {
                break missingId;
            }

            id = R.id.xiangshuRefresh;
            SwipeRefreshLayout xiangshuRefresh = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuRefresh == null) {
                break missingId;
            }

            id = R.id.xiangshuRetryButton;
            MaterialButton xiangshuRetryButton = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuRetryButton == null) {
                break missingId;
            }

            id = R.id.xiangshuStateMessage;
            TextView xiangshuStateMessage = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuStateMessage == null) {
                break missingId;
            }

            id = R.id.xiangshuStateProgress;
            ProgressBar xiangshuStateProgress = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuStateProgress == null) {
                break missingId;
            }

            id = R.id.xiangshuStateView;
            LinearLayout xiangshuStateView = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuStateView == null) {
                break missingId;
            }

            id = R.id.xiangshuStatusSpacer;
            View xiangshuStatusSpacer = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuStatusSpacer == null) {
                break missingId;
            }

            id = R.id.xiangshuTagTabs;
            TabLayout xiangshuTagTabs = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuTagTabs == null) {
                break missingId;
            }

            id = R.id.xiangshuToolbar;
            MaterialToolbar xiangshuToolbar = ViewBindings.findChildViewById(rootView, id);
            if (xiangshuToolbar == null) {
                break missingId;
            }

            // The root is cast only here, after all ten lookups, so a root that is not a
            // ConstraintLayout passes every check and then fails with a ClassCastException.
            return new ActivityXiangshuNovelBinding((ConstraintLayout) rootView, xiangshuAppBar,
                    xiangshuRecycler, xiangshuRefresh, xiangshuRetryButton, xiangshuStateMessage,
                    xiangshuStateProgress, xiangshuStateView, xiangshuStatusSpacer,
                    xiangshuTagTabs, xiangshuToolbar);
        }
        // getResourceName converts the int id into its package:id/name form so the message names
        // the view instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
