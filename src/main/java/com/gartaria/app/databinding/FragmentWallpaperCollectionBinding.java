/*
 * Holds direct references to the views of the fragment_wallpaper_collection layout, so callers use
 * fields instead of repeated view searches. Both inflate overloads build the layout and hand its
 * root to bind. bind can also take a view inflated elsewhere. It looks up nineteen children by id,
 * one after another, and constructs the binding only when all of them are found. The first missing
 * id stops the chain and is reported in a NullPointerException. All references are final, so one
 * binding always refers to the single view tree it was built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.R;

public final class FragmentWallpaperCollectionBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;
	@NonNull
	public final AppBarLayout appBarLayout;
	@NonNull
	public final ImageView btnWallpaperFavorites;
	@NonNull
	public final ImageView btnWallpaperFilter;
	@NonNull
	public final ImageView btnWallpaperSearch;
	@NonNull
	public final RecyclerView categoryRecyclerView;
	@NonNull
	public final ImageView leftlinear;
	@NonNull
	public final RecyclerView recyclerView;
	@NonNull
	public final ImageView rightlinear;
	@NonNull
	public final LinearLayout statetb;
	@NonNull
	public final ConstraintLayout statewu;
	@NonNull
	public final TextView statewz;
	@NonNull
	public final View statusBarSpacer;
	@NonNull
	public final SwipeRefreshLayout swipeRefreshLayout;
	@NonNull
	public final MaterialCardView tabcardview;
	@NonNull
	public final RecyclerView tabrecyclerview;
	@NonNull
	public final MaterialToolbar topAppBar;
	@NonNull
	public final LinearLayout wallpaperActions;
	@NonNull
	public final ImageView wallpaperBack;
	@NonNull
	public final TextView wallpaperTitle;

	/**
	 * Arguments follow the same alphabetical order as bind's lookups and must be passed in exactly
	 * this sequence. Several share a type (six ImageViews, three RecyclerViews, two TextViews, two
	 * LinearLayouts), so two of the same type placed in each other's slot would still compile.
	 */
	private FragmentWallpaperCollectionBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
			@NonNull ImageView btnWallpaperFavorites, @NonNull ImageView btnWallpaperFilter,
			@NonNull ImageView btnWallpaperSearch, @NonNull RecyclerView categoryRecyclerView,
			@NonNull ImageView leftlinear, @NonNull RecyclerView recyclerView, @NonNull ImageView rightlinear,
			@NonNull LinearLayout statetb, @NonNull ConstraintLayout statewu, @NonNull TextView statewz,
			@NonNull View statusBarSpacer, @NonNull SwipeRefreshLayout swipeRefreshLayout,
			@NonNull MaterialCardView tabcardview, @NonNull RecyclerView tabrecyclerview,
			@NonNull MaterialToolbar topAppBar, @NonNull LinearLayout wallpaperActions,
			@NonNull ImageView wallpaperBack, @NonNull TextView wallpaperTitle) {
		this.rootView = rootView;
		this.appBarLayout = appBarLayout;
		this.btnWallpaperFavorites = btnWallpaperFavorites;
		this.btnWallpaperFilter = btnWallpaperFilter;
		this.btnWallpaperSearch = btnWallpaperSearch;
		this.categoryRecyclerView = categoryRecyclerView;
		this.leftlinear = leftlinear;
		this.recyclerView = recyclerView;
		this.rightlinear = rightlinear;
		this.statetb = statetb;
		this.statewu = statewu;
		this.statewz = statewz;
		this.statusBarSpacer = statusBarSpacer;
		this.swipeRefreshLayout = swipeRefreshLayout;
		this.tabcardview = tabcardview;
		this.tabrecyclerview = tabrecyclerview;
		this.topAppBar = topAppBar;
		this.wallpaperActions = wallpaperActions;
		this.wallpaperBack = wallpaperBack;
		this.wallpaperTitle = wallpaperTitle;
	}

	@NonNull
	@Override
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentWallpaperCollectionBinding inflate(@NonNull LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	@NonNull
	public static FragmentWallpaperCollectionBinding inflate(@NonNull LayoutInflater layoutInflater,
			@Nullable ViewGroup viewGroup, boolean attachToParent) {
		// attachToRoot is always false here, so the returned view is the layout's root even when a
		// parent is given; the parent only supplies layout params.
		View root = layoutInflater.inflate(R.layout.fragment_wallpaper_collection, viewGroup, false);

		// attachToParent true needs a non-null viewGroup, since addView is called on it directly.
		// bind searches only below root, so attaching first does not change the lookups.
		if (attachToParent) {
			viewGroup.addView(root);
		}

		return bind(root);
	}

	@NonNull
	public static FragmentWallpaperCollectionBinding bind(@NonNull View view) {
		// id holds the view currently looked up, so the error names the missing one
		int id = R.id.appBarLayout;
		// Each step sets id before the lookup, so a failure leaves id on the view that was
		// missing. For example, with the three btnWallpaper views present and
		// category_recycler_view missing, control falls out of the nesting with id equal to
		// R.id.category_recycler_view. The message then names category_recycler_view, not
		// categoryRecyclerView.
		AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBarLayout != null) {
            id = R.id.btnWallpaperFavorites;
            ImageView btnWallpaperFavorites = (ImageView) ViewBindings.findChildViewById(view, id);
            if (btnWallpaperFavorites != null) {
                id = R.id.btnWallpaperFilter;
                ImageView btnWallpaperFilter = (ImageView) ViewBindings.findChildViewById(view, id);
                if (btnWallpaperFilter != null) {
                    id = R.id.btnWallpaperSearch;
                    ImageView btnWallpaperSearch = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (btnWallpaperSearch != null) {
                        id = R.id.category_recycler_view;
                        RecyclerView categoryRecyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                        if (categoryRecyclerView != null) {
                            id = R.id.leftlinear;
                            ImageView leftlinear = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (leftlinear != null) {
                                id = R.id.recyclerView;
                                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                if (recyclerView != null) {
                                    id = R.id.rightlinear;
                                    ImageView rightlinear = (ImageView) ViewBindings.findChildViewById(view, id);
                                    if (rightlinear != null) {
                                        id = R.id.statetb;
                                        // Each cast assumes the view under that id has the
                                        // declared class. A view of another class with the right
                                        // id throws ClassCastException here rather than the
                                        // missing-view exception.
                                        LinearLayout statetb = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (statetb != null) {
                                            id = R.id.statewu;
                                            ConstraintLayout statewu = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                            if (statewu != null) {
                                                id = R.id.statewz;
                                                TextView statewz = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (statewz != null) {
                                                    id = R.id.statusBarSpacer;
                                                    // No cast, because the field is a plain View.
                                                    View statusBarSpacer = ViewBindings.findChildViewById(view, id);
                                                    if (statusBarSpacer != null) {
                                                        id = R.id.swipeRefreshLayout;
                                                        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, id);
                                                        if (swipeRefreshLayout != null) {
                                                            id = R.id.tabcardview;
                                                            MaterialCardView tabcardview = (MaterialCardView) ViewBindings.findChildViewById(view, id);
                                                            if (tabcardview != null) {
                                                                id = R.id.tabrecyclerview;
                                                                RecyclerView tabrecyclerview = (RecyclerView) ViewBindings.findChildViewById(view, id);
                                                                if (tabrecyclerview != null) {
                                                                    id = R.id.topAppBar;
                                                                    MaterialToolbar topAppBar = (MaterialToolbar) ViewBindings.findChildViewById(view, id);
                                                                    if (topAppBar != null) {
                                                                        id = R.id.wallpaperActions;
                                                                        LinearLayout wallpaperActions = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                                        if (wallpaperActions != null) {
                                                                            id = R.id.wallpaperBack;
                                                                            ImageView wallpaperBack = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                            if (wallpaperBack != null) {
                                                                                id = R.id.wallpaperTitle;
                                                                                TextView wallpaperTitle = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                if (wallpaperTitle != null) {
                                                                                    // Reached only after all nineteen lookups returned
                                                                                    // non-null. The root cast to ConstraintLayout throws
                                                                                    // ClassCastException if the layout's top element is
                                                                                    // another class.
                                                                                    return new FragmentWallpaperCollectionBinding((ConstraintLayout) view, appBarLayout, btnWallpaperFavorites, btnWallpaperFilter, btnWallpaperSearch, categoryRecyclerView, leftlinear, recyclerView, rightlinear, statetb, statewu, statewz, statusBarSpacer, swipeRefreshLayout, tabcardview, tabrecyclerview, topAppBar, wallpaperActions, wallpaperBack, wallpaperTitle);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

		// getResourceName turns the int id into a package:id/entry name, so the message shows
		// which entry was missing rather than a bare number.
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources()
				.getResourceName(id)));
	}

}
