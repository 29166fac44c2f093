/*
 * Builds the home screen from two server requests: a swipeable banner carousel with dot indicators
 * and timed auto-scroll, and a list of help items. Entries from both requests are filtered by how
 * many hours have passed since the first-use time stored in MMKV. onViewCreated wires the views,
 * records the first-use time, then fires both requests, whose callbacks filter the entries and
 * apply them on the UI thread. Auto-scroll is a self-reposting Runnable on a main-looper Handler
 * that is started on resume or after a banner load and stopped on pause, on view destruction, or
 * when there are fewer than two banners. bannerList and currentPage are shared by the page
 * callback, the indicator builder and the scroll task.
 */
package com.gartaria.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.activity.BrowserActivity;
import com.gartaria.app.activity.HelpActivity;
import com.gartaria.app.activity.NovaTopicActivity;
import com.gartaria.app.adapter.BannerAdapter;
import com.gartaria.app.adapter.HomeHelpAdapter;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    
    private ViewPager2 bannerViewPager;
    private LinearLayout bannerIndicator;
    private FrameLayout bannerContainer;
    private BannerAdapter bannerAdapter;
    /**
     * Bound to the main looper, so the scroll task always runs on the UI thread and may touch the
     * ViewPager2 directly.
     */
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    /**
     * The single pending auto-scroll task, or null when none is scheduled; stopBannerAutoScroll
     * removes it and sets it back to null.
     */
    private Runnable bannerRunnable;
    /**
     * Index of the visible banner, written by swipes, by the scroll task and by a fresh load;
     * updateIndicator uses it to pick the highlighted dot.
     */
    private int currentPage = 0;
    /**
     * Filtered banners, replaced as a whole rather than mutated; its size sets the dot count and
     * the wrap-around point of the scroll task.
     */
    private List<JsonMap> bannerList = new ArrayList<>();

    private RecyclerView helpRecyclerView;
    private HomeHelpAdapter helpAdapter;
    private TextView helpEmptyView;
    /**
     * The help entries last shown; showHelpItems clears and refills it on every response.
     */
    private final List<JsonMap> helpItems = new ArrayList<>();
    
    // 应用首次使用时间（毫秒时间戳），用于计算使用小时数
    private long firstUseTime = 0;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, 
                             @Nullable ViewGroup container, 
                             @Nullable Bundle savedInstanceState) {
        // Only inflates without attaching to the container; all wiring waits for onViewCreated,
        // when the view tree exists.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // 设置状态栏 insets 处理（让 AppBar 适配状态栏）
        View appBar = view.findViewById(R.id.homeAppBar);
        if (appBar != null) {
            // The layout's own padding is captured once so each insets pass adds the status bar
            // height to the original value instead of to padding already enlarged; with top 8px
            // and a 24px inset, every pass yields 32px rather than growing.
            int appBarPaddingLeft = appBar.getPaddingLeft();
            int appBarPaddingTop = appBar.getPaddingTop();
            int appBarPaddingRight = appBar.getPaddingRight();
            int appBarPaddingBottom = appBar.getPaddingBottom();
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
                androidx.core.graphics.Insets statusBarInsets = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.statusBars());
                v.setPadding(
                    appBarPaddingLeft,
                    appBarPaddingTop + statusBarInsets.top,
                    appBarPaddingRight,
                    appBarPaddingBottom
                );
                // Insets are returned unconsumed so child views still receive them.
                return insets;
            });
            // Forces an insets pass now, since the view may already have had insets dispatched
            // before the listener was attached.
            androidx.core.view.ViewCompat.requestApplyInsets(appBar);
        }
        
        // 初始化控件
        MaterialToolbar toolbar = view.findViewById(R.id.homeToolbar);
        bannerContainer = view.findViewById(R.id.homeBannerContainer);
        bannerViewPager = view.findViewById(R.id.homeBannerViewPager);
        bannerIndicator = view.findViewById(R.id.homeBannerIndicator);
        
        // 初始化 ViewPager2
        bannerAdapter = new BannerAdapter();
        // The adapter starts empty and is filled only when fetchBannerData succeeds.
        bannerViewPager.setAdapter(bannerAdapter);
        
        // 设置页面变化监听
        bannerViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeping currentPage in step with manual swipes makes the next auto-scroll step
                // continue from the page the user reached.
                currentPage = position;
                updateIndicator();
            }
        });
        
        // 启用用户手动滑动
        bannerViewPager.setUserInputEnabled(true);
        
        // 设置点击监听
        bannerAdapter.setOnBannerClickListener((jsonMap) -> {
            // Banners without a non-empty accessUrl do nothing on click; otherwise the link goes
            // to whatever app handles ACTION_VIEW, and a failure such as no handler shows a toast.
            String accessUrl = jsonMap.getString("accessUrl");
            if (accessUrl != null && !accessUrl.isEmpty()) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(accessUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    PopTip.show(getString(R.string.home_banner_open_failed));
                }
            }
        });

        helpRecyclerView = view.findViewById(R.id.homeHelpList);
        helpEmptyView = view.findViewById(R.id.homeHelpEmpty);
        // Both help views are null-checked, so the fragment still works with a layout that lacks
        // the help section.
        if (helpRecyclerView != null) {
            helpAdapter = new HomeHelpAdapter();
            helpRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            helpRecyclerView.setAdapter(helpAdapter);
            helpAdapter.setOnHelpClickListener(this::handleHelpItemClick);
        }
        if (helpEmptyView != null) {
            // Hidden until showHelpItems decides between the empty view and the list.
            helpEmptyView.setVisibility(View.GONE);
        }

        // Must run before the fetches, because both response filters call getUsageHours, which
        // subtracts firstUseTime.
        initFirstUseTime();

        // 加载数据
        fetchBannerData();
        fetchHelpItems();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // With fewer than two banners this only cancels, so the first real start after loading
        // comes from fetchBannerData.
        startBannerAutoScroll();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        stopBannerAutoScroll();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopBannerAutoScroll();
        // A fresh empty list makes any later indicator rebuild or scroll start see zero banners.
        bannerList = new ArrayList<>();
        bannerRunnable = null;
    }

    private void initFirstUseTime() {
        // A stored 0 means no value yet, so the first run saves the current time and later
        // launches keep that original time.
        MMKV storage = MMKV.mmkvWithID("app_usage");
        firstUseTime = storage.decodeLong("first_use_time", 0L);
        if (firstUseTime == 0) {
            firstUseTime = System.currentTimeMillis();
            storage.encode("first_use_time", firstUseTime);
        }
    }
    
    /**
     * 计算应用使用小时数
     * @return 使用小时数
     */
    private long getUsageHours() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - firstUseTime;
        // Integer division truncates to whole hours: 5,400,000 ms elapsed gives 1. A clock set
        // earlier than firstUseTime gives a negative count, which hides every entry with a
        // positive threshold.
        return timeDiff / (60 * 60 * 1000);
    }
    
    private void fetchBannerData() {
        if (!isAdded()) return;
        // The response must carry success "true" and a data.content string that is itself JSON
        // holding a "list" array; any other shape leaves the current banners as they are.
        Get.getRequest(requireContext(), "/documents/number/10").go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap resp, Exception e) {
                // The fragment may have detached while the request was in flight, and
                // requireContext would then throw.
                if (!isAdded()) return;
                if (e == null && resp != null) {
                    String success = resp.getString("success");
                    if ("true".equals(success)) {
                        JsonMap data = resp.getJsonMap("data");
                        if (data != null) {
                            String content = data.getString("content");
                            if (content != null && !content.isEmpty()) {
                                try {
                                    // The content string is parsed a second time; a parse error is
                                    // swallowed below, keeping the previous banners.
                                    JsonMap contentMap = new JsonMap(content);
                                    JsonList list = contentMap.getList("list");
                                    // A missing or empty list changes nothing, not even the
                                    // container visibility.
                                    if (list != null && !list.isEmpty()) {
                                        // 计算使用小时数，按展示时间过滤 banner
                                        List<JsonMap> temp = new ArrayList<>();
                                        long usageHours = getUsageHours();
                                        for (int i = 0; i < list.size(); i++) {
                                            Object item = list.get(i);
                                            if (item instanceof JsonMap) {
                                                JsonMap bannerItem = (JsonMap) item;

                                                // 过滤展示时间：number 为小时数
                                                int displayHours = bannerItem.getInt("number");
                                                // A number of 0 shows the banner at once; otherwise
                                                // it stays hidden until usage reaches it, so number
                                                // 24 is skipped at 10 hours and shown from hour 24.
                                                if (displayHours != 0 && usageHours < displayHours) {
                                                    continue;
                                                }

                                                temp.add(bannerItem);
                                            }
                                        }
                                        // 更新 Banner 列表
                                        bannerList = temp;
                                        if (isAdded()) {
                                            // View updates are posted to the activity's UI thread
                                            // rather than made directly in the response callback.
                                            requireActivity().runOnUiThread(() -> {
                                                if (!bannerList.isEmpty()) {
                                                    bannerAdapter.updateBanners(bannerList);
                                                    bannerContainer.setVisibility(View.VISIBLE);
                                                    // 重置到第一页并更新指示器
                                                    currentPage = 0;
                                                    bannerViewPager.setCurrentItem(0, false);
                                                    updateIndicator();
                                                    // Calling this replaces any pending scroll task, so
                                                    // reloading never starts a second timer.
                                                    startBannerAutoScroll();
                                                } else {
                                                    // If filtering removes every banner, the whole
                                                    // carousel is hidden and its timer cancelled.
                                                    bannerContainer.setVisibility(View.GONE);
                                                    stopBannerAutoScroll();
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception ex) {
                                    // JSON解析失败
                                }
                            }
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Rebuilds all dots from scratch on each page change or load: one view per banner, with the
     * dot at currentPage given the selected style.
     */
    private void updateIndicator() {
        if (!isAdded()) return;
        
        bannerIndicator.removeAllViews();
        if (bannerList == null || bannerList.isEmpty()) {
            return;
        }
        
        for (int i = 0; i < bannerList.size(); i++) {
            View dot = new View(requireContext());
            dot.setBackgroundResource(R.drawable.indicator_dot_unselected);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.indicator_dot_width),
                getResources().getDimensionPixelSize(R.dimen.indicator_dot_height)
            );
            // These margins are raw pixels, not density-scaled units.
            params.setMargins(4, 0, 4, 0);
            dot.setLayoutParams(params);
            
            if (i == currentPage) {
                // 选中状态使用选中样式
                dot.setBackgroundResource(R.drawable.indicator_dot_selected);
            }
            
            bannerIndicator.addView(dot);
        }
    }
    
    private void startBannerAutoScroll() {
        // Zero or one banner leaves nothing to rotate, so any pending task is cancelled instead.
        if (bannerList == null || bannerList.size() <= 1) {
            stopBannerAutoScroll();
            return;
        }
        
        // Removing the previous task first keeps two repost chains from running at once.
        if (bannerRunnable != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
        }
        
        bannerRunnable = () -> {
            // Returning without reposting ends the chain once the fragment detaches or the list
            // empties.
            if (!isAdded() || bannerList == null || bannerList.isEmpty()) {
                return;
            }
            // Wraps around: with three banners, page 2 advances to 0.
            currentPage = (currentPage + 1) % bannerList.size();
            bannerViewPager.setCurrentItem(currentPage, true);
            // Reposting itself keeps a 5-second cycle running until removeCallbacks cancels it.
            bannerHandler.postDelayed(bannerRunnable, 5000); // 5秒后滚动到下一页
        };
        
        bannerHandler.postDelayed(bannerRunnable, 5000);
    }
    
    private void stopBannerAutoScroll() {
        if (bannerRunnable != null) {
            bannerHandler.removeCallbacks(bannerRunnable);
            // Clearing the reference lets startBannerAutoScroll and onDestroyView see that nothing
            // is scheduled.
            bannerRunnable = null;
        }
    }

    private void fetchHelpItems() {
        if (!isAdded()) return;
        // This request expects a boolean success flag and a "data" array of item objects.
        Get.getRequest(requireContext(), "/home/help-items").go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap resp, Exception e) {
                if (!isAdded()) return;
                // Any failure shows the empty state instead of leaving stale items on screen.
                if (e != null || resp == null || !resp.getBoolean("success")) {
                    showHelpItems(new ArrayList<>());
                    return;
                }
                JsonList data = resp.getList("data");
                if (data == null || data.isEmpty()) {
                    showHelpItems(new ArrayList<>());
                    return;
                }
                long usageHours = getUsageHours();
                List<JsonMap> filtered = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    // Entries for which getJsonMap returns null are skipped rather than failing
                    // the whole list.
                    JsonMap item = data.getJsonMap(i);
                    if (item == null) {
                        continue;
                    }
                    int delayHours = item.getInt("delayHours");
                    // delayHours of 0 or less shows the item at once; for example, delayHours 48
                    // hides it until 48 whole hours of use.
                    if (delayHours > 0 && usageHours < delayHours) {
                        continue;
                    }
                    filtered.add(item);
                }
                showHelpItems(filtered);
            }
        });
    }

    private void showHelpItems(List<JsonMap> items) {
        if (!isAdded()) return;
        // helpItems, the adapter and both views are touched only inside this UI-thread post.
        requireActivity().runOnUiThread(() -> {
            helpItems.clear();
            if (items != null) {
                helpItems.addAll(items);
            }
            if (helpAdapter != null) {
                // Clearing before loadMore makes each response replace the list rather than append
                // to it.
                helpAdapter.clear();
                helpAdapter.loadMore(helpItems);
            }
            if (helpEmptyView != null) {
                // Exactly one of the empty view and the list is visible, according to whether any
                // item survived filtering.
                helpEmptyView.setVisibility(helpItems.isEmpty() ? View.VISIBLE : View.GONE);
            }
            if (helpRecyclerView != null) {
                helpRecyclerView.setVisibility(helpItems.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Dispatches on actionType; a missing type, "none" or an unknown type does nothing, and any
     * exception while starting the target shows a toast.
     */
    private void handleHelpItemClick(JsonMap item) {
        if (!isAdded()) return;
        String actionType = item.getString("actionType");
        String actionTarget = item.getString("actionTarget");
        if (TextUtils.isEmpty(actionType) || "none".equals(actionType)) {
            return;
        }
        try {
            switch (actionType) {
                case "help_center":
                    startActivity(new Intent(requireContext(), HelpActivity.class));
                    break;
                case "wallpaper_collection": {
                    // parsePositiveInt returns 0 for unusable input, so only a positive ID opens
                    // the collection screen.
                    int collectionId = parsePositiveInt(actionTarget);
                    if (collectionId > 0) {
                        Intent intent = new Intent(requireContext(), NovaTopicActivity.class);
                        intent.putExtra("id", collectionId);
                        // Both collection kinds open the same activity and are told apart only by
                        // the "urlid" extra.
                        intent.putExtra("urlid", "wallpapers");
                        intent.putExtra("title", item.getString("title"));
                        startActivity(intent);
                    } else {
                        PopTip.show("无效的壁纸集合 ID");
                    }
                    break;
                }
                case "app_collection": {
                    int collectionId = parsePositiveInt(actionTarget);
                    if (collectionId > 0) {
                        Intent intent = new Intent(requireContext(), NovaTopicActivity.class);
                        intent.putExtra("id", collectionId);
                        intent.putExtra("urlid", "app-collections");
                        intent.putExtra("title", item.getString("title"));
                        startActivity(intent);
                    } else {
                        PopTip.show("无效的应用集合 ID");
                    }
                    break;
                }
                case "browser_internal":
                    if (TextUtils.isEmpty(actionTarget)) {
                        PopTip.show("缺少跳转链接");
                        break;
                    }
                    // browser_internal opens the link in BrowserActivity, while browser_external
                    // hands it to any app that handles ACTION_VIEW.
                    BrowserActivity.open(requireContext(), actionTarget);
                    break;
                case "browser_external":
                    if (TextUtils.isEmpty(actionTarget)) {
                        PopTip.show("缺少跳转链接");
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionTarget));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            PopTip.show("无法打开目标内容");
        }
    }

    /**
     * Maps empty, non-numeric, negative or out-of-int-range text to 0 and trims spaces first: " 12
     * " gives 12, "-3" gives 0, and "abc" gives 0.
     */
    private int parsePositiveInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            int parsed = Integer.parseInt(value.trim());
            if (parsed < 0) {
                return 0;
            }
            return parsed;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
