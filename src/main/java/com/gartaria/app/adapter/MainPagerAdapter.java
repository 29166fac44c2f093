/*
 * Feeds the main ViewPager2 one page per entry of a fragment list that is passed in by reference.
 * Each entry serves only as a template. createFragment builds a new instance of the entry's class
 * and gives it a copy of the entry's arguments, and getItemCount reads the list size on each call.
 */
package com.gartaria.app.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * 主页 ViewPager2 的适配器，按顺序提供首页、工具、个人中心三个页面。
 * 列表由 MainActivity 持有并按引用传入，页面数量随列表变化。
 */
public class MainPagerAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments;
    private final FragmentActivity activity;

    public MainPagerAdapter(@NonNull FragmentActivity activity, @NonNull List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // The list entry itself is never returned: the activity's FragmentFactory builds a new
        // fragment of the same class.
        Fragment template = fragments.get(position);
        Fragment fragment = activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), template.getClass().getName());
        if (template.getArguments() != null) {
            // A new Bundle is made, so later changes to the page's arguments leave the template's
            // Bundle untouched.
            fragment.setArguments(new Bundle(template.getArguments()));
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The size is read live, so adding to or removing from the shared list changes the page
        // count.
        return fragments.size();
    }
}
