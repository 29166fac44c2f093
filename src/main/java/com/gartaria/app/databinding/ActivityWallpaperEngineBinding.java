/*
 * Holds typed references to the views of the activity_wallpaper_engine layout so callers reach
 * them without repeated lookups. Either inflate overload inflates that layout and passes its root
 * to bind, and bind can also be called on a root inflated elsewhere. bind looks up the required
 * children by id in a fixed order, then either builds the holder or throws a NullPointerException
 * naming the first id it could not find.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;

/**
 * Every field is final and assigned once in the private constructor, so a binding keeps pointing
 * at the same views for its whole life.
 */
public final class ActivityWallpaperEngineBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppBarLayout appBarLayout;

    /**
     * Not looked up by id: bind fills it with the root view itself, so main and getRoot() return
     * the same object.
     */
    @NonNull
    public final ConstraintLayout main;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextInputEditText sSearch;

    @NonNull
    public final LinearLayout statetb;

    @NonNull
    public final ConstraintLayout statewu;

    @NonNull
    public final TextView statewz;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final TextInputLayout tabcardview;

    @NonNull
    public final MaterialToolbar topAppBar;

    private ActivityWallpaperEngineBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
            @NonNull ConstraintLayout main, @NonNull RecyclerView recyclerView,
            @NonNull TextInputEditText sSearch, @NonNull LinearLayout statetb,
            @NonNull ConstraintLayout statewu, @NonNull TextView statewz,
            @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextInputLayout tabcardview,
            @NonNull MaterialToolbar topAppBar) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.main = main;
        this.recyclerView = recyclerView;
        this.sSearch = sSearch;
        this.statetb = statetb;
        this.statewu = statewu;
        this.statewz = statewz;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tabcardview = tabcardview;
        this.topAppBar = topAppBar;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWallpaperEngineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater so the root can get layout params from it, yet attach
     * is always false; attaching by hand afterwards keeps the returned view as the layout's own
     * root, which bind needs, instead of the parent.
     */
    @NonNull
    public static ActivityWallpaperEngineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_wallpaper_engine, parent, false);
        // Passing true requires a non-null parent, since parent is dereferenced here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWallpaperEngineBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block and reassigned before every lookup, so after any
        // break it still holds the id whose lookup returned null.
        int id;
        missingId: {
            id = R.id.appBarLayout;
            // findChildViewById returns null when no view beneath rootView carries the id, which
            // is the only case that leaves the block early.
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            // Cast before the remaining lookups, so a root that is not a ConstraintLayout fails
            // here with a ClassCastException rather than with the missing-view error.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.s_search;
            TextInputEditText sSearch = ViewBindings.findChildViewById(rootView, id);
            if (sSearch == null) {
                break missingId;
            }

            id = R.id.statetb;
            LinearLayout statetb = ViewBindings.findChildViewById(rootView, id);
            if (statetb == null) {
                break missingId;
            }

            id = R.id.statewu;
            ConstraintLayout statewu = ViewBindings.findChildViewById(rootView, id);
            if (statewu == null) {
                break missingId;
            }

            id = R.id.statewz;
            TextView statewz = ViewBindings.findChildViewById(rootView, id);
            if (statewz == null) {
                break missingId;
            }

            id = R.id.swipeRefreshLayout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.tabcardview;
            TextInputLayout tabcardview = ViewBindings.findChildViewById(rootView, id);
            if (tabcardview == null) {
                break missingId;
            }

            id = R.id.topAppBar;
            MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
            if (topAppBar == null) {
                break missingId;
            }

            return new ActivityWallpaperEngineBinding((ConstraintLayout) rootView, appBarLayout,
                    main, recyclerView, sSearch, statetb, statewu, statewz, swipeRefreshLayout,
                    tabcardview, topAppBar);
        }
        // Checks run in written order, so with both s_search and topAppBar absent only s_search is
        // reported; getResourceName turns the int into a name of the form package:id/s_search,
        // which is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
