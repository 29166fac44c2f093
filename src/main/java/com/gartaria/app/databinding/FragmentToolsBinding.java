/*
 * Holds direct references to the views of the fragment_tools layout, so callers read them as
 * fields instead of searching the view tree each time. Both inflate overloads build the layout and
 * pass its root to bind. bind can also take a view inflated elsewhere. It looks up each required
 * child by id in a fixed order and builds the object only when every lookup finds a view. The
 * first id that finds nothing ends the lookup with a NullPointerException naming that id, and no
 * binding is returned.
 */
package com.gartaria.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.gartaria.app.R;

public final class FragmentToolsBinding implements ViewBinding {
	@NonNull
	private final ConstraintLayout rootView;
	@NonNull
	public final View statusBarSpacer;
	@NonNull
	public final AppBarLayout toolsAppBar;
	@NonNull
	public final TextView toolsCategoryDescription;
	@NonNull
	public final TabLayout toolsCategoryTabs;
	@NonNull
	public final LinearLayout toolsContentContainer;
	@NonNull
	public final LinearLayout toolsEmptyView;
	@NonNull
	public final LinearLayout toolsItemsContainer;
	@NonNull
	public final SwipeRefreshLayout toolsRefresh;
	@NonNull
	public final Button toolsRetryButton;
	@NonNull
	public final MaterialToolbar toolsToolbar;

	/**
	 * Private, so an instance can only come from bind, which has already checked every argument
	 * for null.
	 */
	private FragmentToolsBinding(@NonNull ConstraintLayout rootView, @NonNull View statusBarSpacer,
			@NonNull AppBarLayout toolsAppBar, @NonNull TextView toolsCategoryDescription,
			@NonNull TabLayout toolsCategoryTabs, @NonNull LinearLayout toolsContentContainer,
			@NonNull LinearLayout toolsEmptyView, @NonNull LinearLayout toolsItemsContainer,
			@NonNull SwipeRefreshLayout toolsRefresh, @NonNull Button toolsRetryButton,
			@NonNull MaterialToolbar toolsToolbar) {
		this.rootView = rootView;
		this.statusBarSpacer = statusBarSpacer;
		this.toolsAppBar = toolsAppBar;
		this.toolsCategoryDescription = toolsCategoryDescription;
		this.toolsCategoryTabs = toolsCategoryTabs;
		this.toolsContentContainer = toolsContentContainer;
		this.toolsEmptyView = toolsEmptyView;
		this.toolsItemsContainer = toolsItemsContainer;
		this.toolsRefresh = toolsRefresh;
		this.toolsRetryButton = toolsRetryButton;
		this.toolsToolbar = toolsToolbar;
	}

	@NonNull
	@Override
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FragmentToolsBinding inflate(@NonNull LayoutInflater layoutInflater) {
		return inflate(layoutInflater, null, false);
	}

	@NonNull
	public static FragmentToolsBinding inflate(@NonNull LayoutInflater layoutInflater,
			@Nullable ViewGroup viewGroup, boolean attachToParent) {
		// Always inflates with attachToRoot false, so root is the layout's own view and not the
		// parent. A non-null viewGroup still supplies layout params for it.
		View root = layoutInflater.inflate(R.layout.fragment_tools, viewGroup, false);

		// attachToParent true needs a non-null viewGroup, because addView is called on it
		// directly. bind searches only below root, so attaching does not change what it finds.
		if (attachToParent) {
			viewGroup.addView(root);
		}

		return bind(root);
	}

	@NonNull
	public static FragmentToolsBinding bind(@NonNull View view) {
		// id holds the view currently looked up, so the error names the missing one
		int id = R.id.statusBarSpacer;
		// Lookups run in this order. For example, with statusBarSpacer and toolsAppBar present but
		// toolsCategoryDescription missing, the nesting is left at that step and id still holds
		// R.id.toolsCategoryDescription when the throw is reached.
		View statusBarSpacer = ViewBindings.findChildViewById(view, id);
        if (statusBarSpacer != null) {
            id = R.id.toolsAppBar;
            AppBarLayout toolsAppBar = (AppBarLayout) ViewBindings.findChildViewById(view, id);
            if (toolsAppBar != null) {
                id = R.id.toolsCategoryDescription;
                TextView toolsCategoryDescription = (TextView) ViewBindings.findChildViewById(view, id);
                if (toolsCategoryDescription != null) {
                    id = R.id.toolsCategoryTabs;
                    TabLayout toolsCategoryTabs = (TabLayout) ViewBindings.findChildViewById(view, id);
                    if (toolsCategoryTabs != null) {
                        id = R.id.toolsContentContainer;
                        LinearLayout toolsContentContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
                        if (toolsContentContainer != null) {
                            id = R.id.toolsEmptyView;
                            LinearLayout toolsEmptyView = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (toolsEmptyView != null) {
                                id = R.id.toolsItemsContainer;
                                LinearLayout toolsItemsContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (toolsItemsContainer != null) {
                                    id = R.id.toolsRefresh;
                                    SwipeRefreshLayout toolsRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, id);
                                    if (toolsRefresh != null) {
                                        id = R.id.toolsRetryButton;
                                        Button toolsRetryButton = (Button) ViewBindings.findChildViewById(view, id);
                                        if (toolsRetryButton != null) {
                                            id = R.id.toolsToolbar;
                                            MaterialToolbar toolsToolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, id);
                                            if (toolsToolbar != null) {
                                                // Reached only when all ten lookups returned
                                                // non-null. The root cast expects the layout's top
                                                // element to be a ConstraintLayout; otherwise a
                                                // ClassCastException is thrown instead of the
                                                // NullPointerException below.
                                                return new FragmentToolsBinding((ConstraintLayout) view, statusBarSpacer, toolsAppBar, toolsCategoryDescription, toolsCategoryTabs, toolsContentContainer, toolsEmptyView, toolsItemsContainer, toolsRefresh, toolsRetryButton, toolsToolbar);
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

		// getResourceName turns the int id into a name of the form package:id/entry, so the
		// message ends with the missing entry, such as id/toolsRetryButton.
		throw new NullPointerException("Missing required view with ID: ".concat(view.getResources()
				.getResourceName(id)));
	}

}
