/*
 * Holds direct references to the views of the fragment_wallpaper_engine layout for the code that
 * shows it. Both inflate overloads build the layout and pass its root to bind. bind can also take
 * a view inflated elsewhere. It looks up seven children by id in a fixed order. It returns a
 * binding only when all seven are found, and otherwise throws a NullPointerException naming the
 * first id that had no view.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FragmentWallpaperEngineBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;
	@NonNull
	public final AppBarLayout appBarLayout;
	@NonNull
	public final MaterialCardView introCard;
	@NonNull
	public final RecyclerView recyclerView;
	@NonNull
	public final ConstraintLayout statewu;
	@NonNull
	public final SwipeRefreshLayout swipeRefreshLayout;
	@NonNull
	public final MaterialToolbar topAppBar;
	@NonNull
	public final TextView wallpaperEngineIntro;

	private FragmentWallpaperEngineBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBarLayout,
			@NonNull MaterialCardView introCard, @NonNull RecyclerView recyclerView,
			@NonNull ConstraintLayout statewu, @NonNull SwipeRefreshLayout swipeRefreshLayout,
			@NonNull MaterialToolbar topAppBar, @NonNull TextView wallpaperEngineIntro) {
		this.rootView = rootView;
		this.appBarLayout = appBarLayout;
		this.introCard = introCard;
		this.recyclerView = recyclerView;
		this.statewu = statewu;
		this.swipeRefreshLayout = swipeRefreshLayout;
		this.topAppBar = topAppBar;
		this.wallpaperEngineIntro = wallpaperEngineIntro;
	}

	@NonNull
	@Override
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentWallpaperEngineBinding inflate(@NonNull LayoutInflater layoutInflater) {
		// No parent and no attaching, so the root gets no layout params from a container.
		return inflate(layoutInflater, null, false);
	}

	@NonNull
	public static FragmentWallpaperEngineBinding inflate(@NonNull LayoutInflater layoutInflater,
			@Nullable ViewGroup viewGroup, boolean attachToParent) {
		// attachToRoot is false, so root is always the layout's own view; a given viewGroup only
		// supplies layout params.
		View root = layoutInflater.inflate(R.layout.fragment_wallpaper_engine, viewGroup, false);

		// attachToParent true needs a non-null viewGroup, because addView is called on it
		// directly.
		if (attachToParent) {
			viewGroup.addView(root);
		}

		return bind(root);
	}

	@NonNull
	public static FragmentWallpaperEngineBinding bind(@NonNull View view) {
		// id holds the view currently looked up, so the error names the missing one
		int id = R.id.appBarLayout;
		// Lookups stop at the first null. For example, with appBarLayout, introCard and
		// recyclerView present but statewu missing, id is left at R.id.statewu and the throw below
		// names it.
		AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(view, id);
        if (appBarLayout != null) {
            id = R.id.introCard;
            MaterialCardView introCard = (MaterialCardView) ViewBindings.findChildViewById(view, id);
            if (introCard != null) {
                id = R.id.recyclerView;
                RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
                if (recyclerView != null) {
                    id = R.id.statewu;
                    ConstraintLayout statewu = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                    if (statewu != null) {
                        id = R.id.swipeRefreshLayout;
                        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, id);
                        if (swipeRefreshLayout != null) {
                            id = R.id.topAppBar;
                            MaterialToolbar topAppBar = (MaterialToolbar) ViewBindings.findChildViewById(view, id);
                            if (topAppBar != null) {
                                id = R.id.wallpaperEngineIntro;
                                TextView wallpaperEngineIntro = (TextView) ViewBindings.findChildViewById(view, id);
                                if (wallpaperEngineIntro != null) {
                                    // Reached only when all seven lookups succeeded. The root cast
                                    // throws ClassCastException if the layout's top element is not
                                    // a ConstraintLayout.
                                    return new FragmentWallpaperEngineBinding((ConstraintLayout) view, appBarLayout, introCard, recyclerView, statewu, swipeRefreshLayout, topAppBar, wallpaperEngineIntro);
                                }
                            }
                        }
                    }
                }
            }
        }

		// getResourceName gives the package:id/entry form of the id, so the message shows the
		// missing entry by name.
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources()
				.getResourceName(id)));
	}

}
