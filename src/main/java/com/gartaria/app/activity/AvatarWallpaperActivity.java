/*
 * Browses remote avatar and wallpaper images by category, one page at a time, in a grid. Picking a
 * tab sets the browser type, which chooses a fixed category list. Picking a category clears the
 * grid and loads page 1. Each load builds a URL and enqueues an OkHttp call; the response is
 * parsed on the callback thread. postSuccess or postFailure then moves to the UI thread, where
 * results from a stale request are dropped. The items list is shared with the grid adapter, and
 * the loading, hasMore, currentPage and activeCall fields decide whether scrolling near the end
 * may fetch the next page.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityAvatarWallpaperBinding;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁纸·头像界面，实现分类加载与分页浏览。
 */
public class AvatarWallpaperActivity extends AppCompatActivity {

    /**
     * Serves as the request limit, as the step for the skip offset, and as the threshold for
     * hasMore: a page that yields fewer parsed items than this ends paging.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Static, so every instance of the activity enqueues calls on the same client.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    /**
     * Built once when the class is initialised and returned unmodifiable; both lists are shared by
     * every instance.
     */
    private static final List<AvatarCategory> AVATAR_CATEGORIES = buildAvatarCategories();
    private static final List<AvatarCategory> WALLPAPER_CATEGORIES = buildWallpaperCategories();

    private ActivityAvatarWallpaperBinding binding;

    private AvatarCategoryAdapter categoryAdapter;
    private AvatarWallpaperAdapter imageAdapter;

    /**
     * The image adapter holds this same list instance, so every change must happen on the UI
     * thread and be followed by a notify call on imageAdapter.
     */
    private final List<AvatarWallpaperItem> items = new ArrayList<>();

    private AvatarCategory currentCategory;
    private BrowserType currentType = BrowserType.AVATAR;
    /**
     * Set to false by postSuccess when a page comes back short, and reset to true whenever loading
     * restarts from page 1.
     */
    private boolean hasMore = true;
    /**
     * True while a call is in flight. loadPage refuses to start a second call; postSuccess,
     * postFailure and cancelOngoingRequest clear it.
     */
    private boolean loading = false;
    /**
     * Last page applied successfully; 0 means nothing is loaded yet. The scroll listener asks for
     * currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Raised by one for each request. A callback whose captured token differs from this value is
     * ignored by isRequestActive.
     */
    private int requestToken = 0;
    /**
     * The most recently enqueued call. It is cancelled on a category change, on refresh and in
     * onDestroy.
     */
    @Nullable
    private Call activeCall;
    private WallpaperOrder wallpaperOrder = WallpaperOrder.NEW;

    /**
     * Both adapters must exist before applyCategoriesForCurrentType runs, because that call
     * submits categories and starts the first page load. This is why the setup calls come first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityAvatarWallpaperBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        setupTabs();
        setupCategoryList();
        setupImageGrid();
        setupSwipeRefresh();
        setupStateView();
        applyWindowInsets();
        setupFilterControls();
        // The state view's retry button takes the same path as pull-to-refresh.
        binding.stateAction.setOnClickListener(v -> refreshContent());

        // The hint text is formatted with the page size, so it reflects any change to PAGE_SIZE.
        binding.dataHint.setText(getString(R.string.avatar_wallpaper_hint, PAGE_SIZE));

        applyCategoriesForCurrentType();
    }

    /**
     * Cancelling here stops further callbacks. isRequestActive also checks isDestroyed, so a
     * callback already queued is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelOngoingRequest();
    }

    /** 绑定顶部工具栏与搜索入口。 */
    private void setupToolbar() {
        MaterialToolbar toolbar = binding.topAppBar;
        toolbar.setTitle(R.string.avatar_wallpaper_title);
        toolbar.setNavigationIcon(R.drawable.tab_left);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Only the search menu item is handled; it opens the search screen, and any other item
        // returns false.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_wallpaper_search) {
                startActivity(new Intent(AvatarWallpaperActivity.this, AvatarWallpaperSearchActivity.class));
                return true;
            }
            return false;
        });
    }

    /** 初始化类型切换 Tabs。 */
    private void setupTabs() {
        // The tabs are added before the listener is registered, so selecting the initial tab here
        // does not call setBrowserType.
        binding.typeTabs.removeAllTabs();
        addTab(BrowserType.AVATAR, currentType == BrowserType.AVATAR);
        addTab(BrowserType.WALLPAPER, currentType == BrowserType.WALLPAPER);
        binding.typeTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Object tag = tab.getTag();
                if (tag instanceof BrowserType) {
                    setBrowserType((BrowserType) tag);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The tab's tag stores its BrowserType, so the selection listener can map a tab back to a type
     * without using indexes.
     */
    private void addTab(BrowserType type, boolean selected) {
        TabLayout tabs = binding.typeTabs;
        TabLayout.Tab tab = tabs.newTab();
        tab.setText(type == BrowserType.AVATAR
                ? R.string.avatar_wallpaper_tab_avatar
                : R.string.avatar_wallpaper_tab_wallpaper);
        tab.setTag(type);
        tabs.addTab(tab, selected);
    }

    /** 构建分类列表并绑定点击事件。 */
    private void setupCategoryList() {
        // A click on the category already selected does nothing. Other clicks go through
        // setCurrentCategory with force false, which resets paging and reloads.
        categoryAdapter = new AvatarCategoryAdapter(category -> {
            if (category == null) {
                return;
            }
            if (currentCategory != null && currentCategory.isSame(category)) {
                return;
            }
            setCurrentCategory(category, false);
        });
        RecyclerView recyclerView = binding.categoryList;
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        // Horizontal strip of category buttons, spaced by HorizontalSpacingDecoration.
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.avatar_wallpaper_category_spacing);
        recyclerView.addItemDecoration(new HorizontalSpacingDecoration(horizontalSpacing));
        recyclerView.setAdapter(categoryAdapter);
    }

    /** 默认展示以头像为主，使用 3 列显示。 */
    private void setupImageGrid() {
        // The adapter shares the items list and reports clicks as adapter positions to
        // openPreview. The span count starts from currentType, which is 3 columns for avatars.
        imageAdapter = new AvatarWallpaperAdapter(items, this::openPreview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, currentType.spanCount);
        binding.imageRecycler.setLayoutManager(layoutManager);
        binding.imageRecycler.setHasFixedSize(true);
        int gridSpacing = getResources().getDimensionPixelSize(R.dimen.avatar_wallpaper_grid_spacing);
        binding.imageRecycler.addItemDecoration(new GridSpacingDecoration(gridSpacing));
        binding.imageRecycler.setAdapter(imageAdapter);

        binding.imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The next page is fetched only on downward scrolls, only when no call is running
                // and only while more pages are expected.
                if (dy <= 0 || loading || !hasMore) {
                    return;
                }
                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // Prefetches when the last visible item is within 4 of the end. For example,
                // firstVisible 20 + childCount 9 + 4 = 33 >= itemCount 30, so page currentPage + 1
                // is requested. The loading flag keeps repeated scroll events from firing
                // duplicate calls.
                if (firstVisible + childCount + 4 >= itemCount) {
                    loadPage(currentPage + 1, false);
                }
            }
        });
    }

    /** 接入下拉刷新能力。 */
    private void setupSwipeRefresh() {
        binding.contentRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.contentRefresh.setOnRefreshListener(this::refreshContent);
    }

    private void setupStateView() {
        binding.stateView.setVisibility(View.GONE);
        binding.stateProgress.setVisibility(View.GONE);
        binding.stateAction.setVisibility(View.GONE);
    }

    /** 适配状态栏与导航栏高度。 */
    private void applyWindowInsets() {
        // The original bottom padding is captured once, so each inset pass sets it to original +
        // nav bar height. With padding 16 and a nav bar of 48, the result is 64 every time, not
        // growing on each dispatch.
        final int bottomPadding = binding.contentContainer.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(binding.avatarWallpaperAppBar, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams statusParams = binding.statusBarSpacer.getLayoutParams();
            // Layout params are reassigned only when the height really changes, so no needless
            // layout pass is requested.
            if (statusParams.height != statusBars.top) {
                statusParams.height = statusBars.top;
                binding.statusBarSpacer.setLayoutParams(statusParams);
            }

            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.contentContainer.setPadding(
                    binding.contentContainer.getPaddingLeft(),
                    binding.contentContainer.getPaddingTop(),
                    binding.contentContainer.getPaddingRight(),
                    bottomPadding + navigationBars.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Forces an initial dispatch, so the spacer and padding are set without waiting for a
        // system change.
        ViewCompat.requestApplyInsets(binding.avatarWallpaperAppBar);
    }

    /**
     * Switching types changes the column count, shows or hides the wallpaper order toggle, and
     * reloads categories, which selects the first category and loads page 1.
     */
    private void setBrowserType(BrowserType type) {
        if (currentType == type) {
            return;
        }
        currentType = type;
        updateGridSpan();
        updateWallpaperFilterVisibility();
        applyCategoriesForCurrentType();
    }

    /**
     * The adapter's display type is also updated so items rebind with the matching aspect ratio.
     */
    private void updateGridSpan() {
        RecyclerView.LayoutManager manager = binding.imageRecycler.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanCount(currentType.spanCount);
        }
        imageAdapter.setDisplayType(currentType);
    }

    /**
     * The saved order is checked before the listener is added, so the initial check does not
     * trigger a reload. The listener also fires for buttons being unchecked, and those events are
     * ignored.
     */
    private void setupFilterControls() {
        binding.wallpaperOrderGroup.check(wallpaperOrder.buttonId);
        binding.wallpaperOrderGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) {
                return;
            }
            // Any checked id other than the hot button maps to NEW.
            WallpaperOrder newOrder = checkedId == R.id.filterOrderHot
                    ? WallpaperOrder.HOT
                    : WallpaperOrder.NEW;
            if (wallpaperOrder == newOrder) {
                return;
            }
            wallpaperOrder = newOrder;
            onWallpaperFilterChanged();
        });
    }

    /**
     * Keeps the toggle group visible only in wallpaper mode and re-checks the button for the
     * current order if the group disagrees with it.
     */
    private void updateWallpaperFilterVisibility() {
        if (binding == null) {
            return;
        }
        boolean isWallpaper = currentType == BrowserType.WALLPAPER;
        binding.wallpaperOrderGroup.setVisibility(isWallpaper ? View.VISIBLE : View.GONE);
        if (isWallpaper && binding.wallpaperOrderGroup.getCheckedButtonId() != wallpaperOrder.buttonId) {
            binding.wallpaperOrderGroup.check(wallpaperOrder.buttonId);
        }
    }

    /**
     * A change of order reloads only while wallpapers are shown; in avatar mode the order is not
     * sent.
     */
    private void onWallpaperFilterChanged() {
        if (currentType != BrowserType.WALLPAPER) {
            return;
        }
        refreshContent();
    }

    /** 根据当前浏览类型更新分类列表。 */
    private void applyCategoriesForCurrentType() {
        List<AvatarCategory> categories = getCategoriesForType(currentType);
        AvatarCategory firstCategory = categories.isEmpty() ? null : categories.get(0);
        categoryAdapter.submitList(categories, firstCategory);
        updateWallpaperFilterVisibility();
        setCurrentCategory(firstCategory, true);
    }

    private List<AvatarCategory> getCategoriesForType(BrowserType type) {
        return type == BrowserType.AVATAR ? AVATAR_CATEGORIES : WALLPAPER_CATEGORIES;
    }

    /** 切换分类并加载首页数据。 */
    private void setCurrentCategory(AvatarCategory category, boolean force) {
        if (!force && currentCategory != null && currentCategory.isSame(category)) {
            return;
        }
        currentCategory = category;
        categoryAdapter.setSelectedCategory(category);
        hasMore = true;
        currentPage = 0;
        cancelOngoingRequest();
        if (currentCategory == null) {
            binding.contentRefresh.setEnabled(false);
            items.clear();
            imageAdapter.notifyDataSetChanged();
            showEmptyState();
            return;
        }
        binding.contentRefresh.setEnabled(true);
        items.clear();
        imageAdapter.notifyDataSetChanged();
        loadPage(1, true);
    }

    /** 下拉刷新或空态重试。 */
    private void refreshContent() {
        cancelOngoingRequest();
        if (currentCategory == null) {
            binding.contentRefresh.setRefreshing(false);
            showEmptyState();
            return;
        }
        hasMore = true;
        currentPage = 0;
        loadPage(1, true);
    }

    /** 触发指定分页的数据请求。 */
    private void loadPage(int page, boolean replaceData) {
        if (currentCategory == null || loading) {
            binding.contentRefresh.setRefreshing(false);
            return;
        }
        // The sort order is passed only for wallpapers; buildRequestUrl ignores it for avatars.
        WallpaperOrder orderToUse = currentType == BrowserType.WALLPAPER ? wallpaperOrder : null;
        HttpUrl url = buildRequestUrl(currentType, currentCategory.id, page, orderToUse);
        if (url == null) {
            binding.contentRefresh.setRefreshing(false);
            PopTip.show(R.string.avatar_wallpaper_error);
            return;
        }
        loading = true;
        // The full-screen loading state is shown only for a replacing load into an empty grid when
        // the pull-to-refresh spinner is not already showing.
        if (replaceData && items.isEmpty() && !binding.contentRefresh.isRefreshing()) {
            showLoadingState();
        }
        // Token, type and category id are captured now. The callback compares them with the fields
        // at delivery time, so a reply for an old tab or category is discarded.
        final int token = ++requestToken;
        final BrowserType requestType = currentType;
        final String requestCategoryId = currentCategory.id;
        Request request = new Request.Builder().url(url).get().build();
        activeCall = HTTP_CLIENT.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp also reports cancelled calls through onFailure. These are ignored so a
                // cancel never shows an error.
                if (call.isCanceled()) {
                    return;
                }
                postFailure(token, requestType, requestCategoryId, e.getMessage(), call);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Try-with-resources closes the body. Reading and JSON parsing happen on the
                // OkHttp callback thread, and only the result is posted to the UI thread.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        String errorMessage = getString(R.string.avatar_wallpaper_error);
                        postFailure(token, requestType, requestCategoryId, errorMessage, call);
                        return;
                    }
                    String json = body.string();
                    List<AvatarWallpaperItem> parsed = parseResponse(json, requestType);
                    // The page number travels with the result, so currentPage advances only when
                    // the page is actually applied.
                    postSuccess(token, requestType, requestCategoryId, page, replaceData, parsed, call);
                } catch (JSONException | IOException e) {
                    postFailure(token, requestType, requestCategoryId, e.getMessage(), call);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. A replacing load swaps the whole list; an appending load inserts a
     * range at the end. hasMore compares the parsed count with PAGE_SIZE: 30 items keep paging on,
     * 12 stop it.
     */
    private void postSuccess(int token,
                             BrowserType type,
                             String categoryId,
                             int page,
                             boolean replaceData,
                             List<AvatarWallpaperItem> parsed,
                             Call call) {
        runOnUiThread(() -> {
            if (!isRequestActive(token, type, categoryId)) {
                return;
            }
            loading = false;
            // activeCall is cleared only if it is still this call, so a newer call's handle is not
            // dropped.
            if (activeCall == call) {
                activeCall = null;
            }
            binding.contentRefresh.setRefreshing(false);
            if (replaceData) {
                items.clear();
                items.addAll(parsed);
                imageAdapter.notifyDataSetChanged();
            } else if (!parsed.isEmpty()) {
                int startPosition = items.size();
                items.addAll(parsed);
                imageAdapter.notifyItemRangeInserted(startPosition, parsed.size());
            }
            currentPage = page;
            hasMore = parsed.size() >= PAGE_SIZE;
            if (items.isEmpty()) {
                showEmptyState();
            } else {
                hideStateView();
            }
        });
    }

    /**
     * With nothing shown, a full error state with retry appears; otherwise the list stays and the
     * message pops up. currentPage is unchanged, so a later scroll asks for the same page again.
     */
    private void postFailure(int token,
                             BrowserType type,
                             String categoryId,
                             @Nullable String message,
                             Call call) {
        runOnUiThread(() -> {
            if (!isRequestActive(token, type, categoryId)) {
                return;
            }
            loading = false;
            if (activeCall == call) {
                activeCall = null;
            }
            binding.contentRefresh.setRefreshing(false);
            // Falls back to the generic error text when the exception has no message.
            String errorMessage = TextUtils.isEmpty(message)
                    ? getString(R.string.avatar_wallpaper_error)
                    : message;
            if (items.isEmpty()) {
                showErrorState(errorMessage);
            } else {
                hideStateView();
                PopTip.show(errorMessage);
            }
        });
    }

    /**
     * A result counts only if it belongs to the latest request, the same category id and the same
     * type, and the activity is still alive. Any mismatch means the user has moved on.
     */
    private boolean isRequestActive(int token, BrowserType type, String categoryId) {
        if (token != requestToken) {
            return false;
        }
        if (currentCategory == null) {
            return false;
        }
        if (!TextUtils.equals(currentCategory.id, categoryId)) {
            return false;
        }
        if (currentType != type) {
            return false;
        }
        return !isFinishing() && !isDestroyed();
    }

    /**
     * loading is cleared even when no call exists, so the next loadPage is not blocked.
     * requestToken is not changed here; the next loadPage raises it.
     */
    private void cancelOngoingRequest() {
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
        }
        loading = false;
    }

    /**
     * The spinner and message are shown and the retry button is hidden while the first page loads.
     */
    private void showLoadingState() {
        binding.stateView.setVisibility(View.VISIBLE);
        binding.stateProgress.setVisibility(View.VISIBLE);
        binding.stateMessage.setVisibility(View.VISIBLE);
        binding.stateMessage.setText(R.string.avatar_wallpaper_loading);
        binding.stateAction.setVisibility(View.GONE);
    }

    /**
     * The retry button runs refreshContent.
     */
    private void showErrorState(String message) {
        binding.stateView.setVisibility(View.VISIBLE);
        binding.stateProgress.setVisibility(View.GONE);
        binding.stateMessage.setVisibility(View.VISIBLE);
        binding.stateMessage.setText(message);
        binding.stateAction.setText(R.string.avatar_wallpaper_retry);
        binding.stateAction.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when a category loaded zero items or when there is no category. The retry button is
     * offered here too.
     */
    private void showEmptyState() {
        binding.stateView.setVisibility(View.VISIBLE);
        binding.stateProgress.setVisibility(View.GONE);
        binding.stateMessage.setVisibility(View.VISIBLE);
        binding.stateMessage.setText(R.string.avatar_wallpaper_empty);
        binding.stateAction.setText(R.string.avatar_wallpaper_retry);
        binding.stateAction.setVisibility(View.VISIBLE);
    }

    private void hideStateView() {
        binding.stateView.setVisibility(View.GONE);
    }

    /**
     * Passes every loaded URL in grid order plus the tapped position, so the preview can page
     * across all loaded images.
     */
    private void openPreview(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        List<String> urls = new ArrayList<>(items.size());
        for (AvatarWallpaperItem item : items) {
            urls.add(item.imageUrl);
        }
        ImagePreviewActivity.open(this, urls, position);
    }

    /** 根据类型构建直链请求地址。 */
    private HttpUrl buildRequestUrl(BrowserType type, String categoryId, int page, @Nullable WallpaperOrder wallpaperOrder) {
        int skip = Math.max(0, (page - 1) * PAGE_SIZE);
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("http")
                .host("service.picasso.adesk.com");
        if (type == BrowserType.AVATAR) {
            builder.addPathSegments("v1/avatar/avatar");
            builder.addQueryParameter("cid", categoryId);
            builder.addQueryParameter("order", "hot");
        } else {
            WallpaperOrder orderToUse = wallpaperOrder != null ? wallpaperOrder : WallpaperOrder.NEW;
            builder.addPathSegments("v1/vertical/category");
            builder.addPathSegment(categoryId);
            builder.addPathSegment("vertical");
            builder.addQueryParameter("order", orderToUse.queryValue);
        }
        builder.addQueryParameter("limit", String.valueOf(PAGE_SIZE));
        builder.addQueryParameter("skip", String.valueOf(skip));
        builder.addQueryParameter("adult", "false");
        builder.addQueryParameter("first", "0");
        return builder.build();
    }

    /** 接口成功后解析图片列表。 */
    private List<AvatarWallpaperItem> parseResponse(String body, BrowserType type) throws JSONException {
        JSONObject root = new JSONObject(body);
        JSONObject res = root.optJSONObject("res");
        if (res == null) {
            return Collections.emptyList();
        }
        JSONArray array;
        if (type == BrowserType.WALLPAPER) {
            array = res.optJSONArray("vertical");
        } else {
            array = findAvatarArray(res);
        }
        if (array == null || array.length() == 0) {
            return Collections.emptyList();
        }
        List<AvatarWallpaperItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String imageUrl = extractImageUrl(item);
            if (TextUtils.isEmpty(imageUrl)) {
                continue;
            }
            // optString gives an empty string for absent keys, so the title is the first non-empty
            // of name, desc and title, or null.
            String title = firstNonEmpty(item.optString("name"), item.optString("desc"), item.optString("title"));
            list.add(new AvatarWallpaperItem(imageUrl, title));
        }
        return list;
    }

    /**
     * Tries the known keys in order and accepts an array only if it is non-empty and its first
     * element is an object. Otherwise it takes the first such array found while iterating the
     * keys, whose order JSONObject does not fix.
     */
    private JSONArray findAvatarArray(JSONObject res) {
        JSONArray candidate = res.optJSONArray("avatar");
        if (candidate != null && candidate.length() > 0 && candidate.optJSONObject(0) != null) {
            return candidate;
        }
        candidate = res.optJSONArray("avatars");
        if (candidate != null && candidate.length() > 0 && candidate.optJSONObject(0) != null) {
            return candidate;
        }
        candidate = res.optJSONArray("list");
        if (candidate != null && candidate.length() > 0 && candidate.optJSONObject(0) != null) {
            return candidate;
        }
        candidate = res.optJSONArray("data");
        if (candidate != null && candidate.length() > 0 && candidate.optJSONObject(0) != null) {
            return candidate;
        }
        Iterator<String> keys = res.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = res.opt(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (array.length() > 0 && array.optJSONObject(0) != null) {
                    return array;
                }
            }
        }
        return null;
    }

    /**
     * Keys are tried in priority order, for example img before preview. A value may be a string or
     * an array of strings; the first non-empty result wins.
     */
    private String extractImageUrl(JSONObject item) {
        String[] keys = {"img", "preview", "url", "thumb", "wp", "cover"};
        for (String key : keys) {
            Object value = item.opt(key);
            String result = optStringOrArray(value);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        JSONArray array = item.optJSONArray("url");
        if (array != null) {
            String result = optFromArray(array);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Strings are trimmed, and blank strings count as missing. For arrays, the first non-empty
     * element is used. Other value types give null.
     */
    private String optStringOrArray(Object value) {
        if (value instanceof String) {
            String str = ((String) value).trim();
            return str.isEmpty() ? null : str;
        }
        if (value instanceof JSONArray) {
            return optFromArray((JSONArray) value);
        }
        return null;
    }

    /**
     * optString turns non-string elements into text, so a number element would be returned as its
     * string form.
     */
    private String optFromArray(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            String candidate = array.optString(i);
            if (!TextUtils.isEmpty(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Returns null if every value is null or empty, or if the varargs array itself is null.
     */
    private String firstNonEmpty(@Nullable String... values) {
        if (values == null) {
            return null;
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /** 预置头像分类。 */
    private static List<AvatarCategory> buildAvatarCategories() {
        List<AvatarCategory> list = new ArrayList<>();
        list.add(new AvatarCategory("55f7d54e69401b2286e9e498", "男头"));
        list.add(new AvatarCategory("55f7d53769401b2286e9e497", "女头"));
        list.add(new AvatarCategory("55f7d51f69401b227e98de4e", "动漫"));
        list.add(new AvatarCategory("55f7d4c069401b2286e9e492", "情头"));
        list.add(new AvatarCategory("619cae9ce7bce72017eac13f", "古风"));
        list.add(new AvatarCategory("55f7d4f669401b2286e9e496", "搞怪"));
        list.add(new AvatarCategory("55f7d50669401b227e98de4c", "萌宠"));
        list.add(new AvatarCategory("5fa3aa8eeabac43b085b2f49", "萌娃"));
        list.add(new AvatarCategory("61b17364e7bce72001b53d11", "团头"));
        list.add(new AvatarCategory("55f7d52969401b227e98de4f", "欧美头像"));
        list.add(new AvatarCategory("55f7d4d469401b2286e9e493", "治愈"));
        list.add(new AvatarCategory("5fa4ba525e837d4f65f1f49d", "背景图"));
        return Collections.unmodifiableList(list);
    }

    /** 预置壁纸分类。 */
    private static List<AvatarCategory> buildWallpaperCategories() {
        List<AvatarCategory> list = new ArrayList<>();
        list.add(new AvatarCategory("4e4d610cdf714d2966000003", "动漫"));
        list.add(new AvatarCategory("4e4d610cdf714d2966000007", "游戏"));
        list.add(new AvatarCategory("4fb479f75ba1c65561000027", "视觉"));
        list.add(new AvatarCategory("4e4d610cdf714d2966000002", "风景"));
        list.add(new AvatarCategory("4fb47a195ba1c60ca5000222", "创意"));
        list.add(new AvatarCategory("4e4d610cdf714d2966000000", "美女"));
        list.add(new AvatarCategory("4e4d610cdf714d2966000006", "帅哥"));
        list.add(new AvatarCategory("4fb47a465ba1c65561000028", "物语"));
        list.add(new AvatarCategory("4fb47a305ba1c60ca5000223", "城市"));
        list.add(new AvatarCategory("4e4d610cdf714d2966000001", "动物"));
        list.add(new AvatarCategory("4e4d610cdf714d2966000005", "机械"));
        return Collections.unmodifiableList(list);
    }

    /** 统一管理顶部类型切换状态。 */
    private enum BrowserType {
        AVATAR(3),
        WALLPAPER(2);

        final int spanCount;

        BrowserType(int spanCount) {
            this.spanCount = spanCount;
        }
    }

    /**
     * queryValue is sent as the order parameter, and buttonId links each order to its toggle
     * button.
     */
    private enum WallpaperOrder {
        NEW("new", R.id.filterOrderLatest),
        HOT("hot", R.id.filterOrderHot);

        final String queryValue;
        final int buttonId;

        WallpaperOrder(String queryValue, int buttonId) {
            this.queryValue = queryValue;
            this.buttonId = buttonId;
        }
    }

    /**
     * Equality is by id only. isSame returns false for null, and two null ids count as equal under
     * TextUtils.equals.
     */
    private static class AvatarCategory {
        final String id;
        final String name;

        AvatarCategory(String id, String name) {
            this.id = id;
            this.name = name;
        }

        boolean isSame(@Nullable AvatarCategory other) {
            return other != null && TextUtils.equals(id, other.id);
        }
    }

    private static class AvatarWallpaperItem {
        final String imageUrl;
        final String title;

        AvatarWallpaperItem(String imageUrl, String title) {
            this.imageUrl = imageUrl;
            this.title = title;
        }
    }

    /**
     * Keeps its own copy of the category list and the selected category. Any change rebinds every
     * button, since the strip is short.
     */
    private static class AvatarCategoryAdapter extends RecyclerView.Adapter<AvatarCategoryAdapter.ViewHolder> {
        interface OnCategoryClickListener {
            void onCategoryClick(AvatarCategory category);
        }

        private final List<AvatarCategory> categories = new ArrayList<>();
        private final OnCategoryClickListener listener;
        private AvatarCategory selected;

        AvatarCategoryAdapter(OnCategoryClickListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the given list, so later changes to the source do not reach the adapter.
         */
        void submitList(List<AvatarCategory> data, @Nullable AvatarCategory selectedCategory) {
            categories.clear();
            categories.addAll(data);
            selected = selectedCategory;
            notifyDataSetChanged();
        }

        void setSelectedCategory(@Nullable AvatarCategory category) {
            selected = category;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_avatar_wallpaper_category, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            AvatarCategory category = categories.get(position);
            // Selection is matched by id through isSame, so a different instance with the same id
            // still shows as selected.
            boolean isSelected = selected != null && selected.isSame(category);
            holder.bind(category, isSelected, listener);
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private final MaterialButton button;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                button = (MaterialButton) itemView;
            }

            /**
             * Selected buttons use the primary fill with inverse text; others use the background
             * fill with a divider stroke. The click listener is replaced on each bind, so it
             * always carries the category currently shown.
             */
            void bind(AvatarCategory category, boolean selected, @Nullable OnCategoryClickListener listener) {
                button.setText(category.name);
                int backgroundColor = ContextCompat.getColor(button.getContext(), selected
                        ? R.color.app_primary
                        : R.color.app_background);
                int textColor = ContextCompat.getColor(button.getContext(), selected
                        ? R.color.app_text_inverse
                        : R.color.app_text_secondary);
                int strokeColor = ContextCompat.getColor(button.getContext(), selected
                        ? R.color.app_primary
                        : R.color.app_divider);
                button.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
                button.setStrokeColor(ColorStateList.valueOf(strokeColor));
                button.setTextColor(textColor);
                button.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onCategoryClick(category);
                    }
                });
            }
        }
    }

    /**
     * Holds the activity's items list by reference and never changes it. The activity owns every
     * change and its notify call.
     */
    private static class AvatarWallpaperAdapter extends RecyclerView.Adapter<AvatarWallpaperAdapter.ViewHolder> {
        interface OnItemClickListener {
            void onItemClick(int position);
        }

        private final List<AvatarWallpaperItem> items;
        private final OnItemClickListener listener;
        private BrowserType displayType = BrowserType.AVATAR;

        AvatarWallpaperAdapter(List<AvatarWallpaperItem> items, OnItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        /**
         * Rebinds all items when the type changes so each image takes the new aspect ratio.
         */
        void setDisplayType(BrowserType type) {
            if (displayType != type) {
                displayType = type;
                notifyDataSetChanged();
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_avatar_wallpaper_image, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(items.get(position), displayType, listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final TextView titleView;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.itemImage);
                titleView = itemView.findViewById(R.id.itemTitle);
            }

            /**
             * The ratio is 1:1 for avatars and 2:3 for wallpapers, and layout params are reset
             * only when the ratio differs. Empty titles hide the title view. On click, the
             * position is read from getBindingAdapterPosition, so appended pages do not leave a
             * stale index.
             */
            void bind(AvatarWallpaperItem item, BrowserType type, OnItemClickListener listener) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                String ratio = type == BrowserType.AVATAR ? "1:1" : "2:3";
                if (!TextUtils.equals(params.dimensionRatio, ratio)) {
                    params.dimensionRatio = ratio;
                    imageView.setLayoutParams(params);
                }
                HotkpImageLoader.load(imageView, item.imageUrl, builder ->
                        builder.placeholder(R.drawable.recyclerview_pic)
                                .error(R.drawable.recyclerview_damage_map));
                if (TextUtils.isEmpty(item.title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(item.title);
                }
                itemView.setOnClickListener(v -> {
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                });
            }
        }
    }

    /**
     * Spreads the gutter so every column gets the same width and every gap equals spacing. With
     * spacing 12 and 3 columns: column 0 gets 12/4, column 1 gets 8/8, column 2 gets 4/12. That
     * gives 12 at both edges and 4+8=12 between columns.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            if (!(manager instanceof GridLayoutManager)) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            // The column is derived from the position, which holds only while every item spans one
            // column. Only the first row gets top spacing; every item gets bottom spacing.
            int column = position % spanCount;
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
    }

    /**
     * The first item gets the full left spacing, and every item gets half on the right plus half
     * on the left after the first. With 16, neighbours sit 8+8=16 apart, the strip starts 16 from
     * the edge and ends with 8.
     */
    private static class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        HorizontalSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == 0) {
                outRect.left = spacing;
            } else {
                outRect.left = spacing / 2;
            }
            outRect.right = spacing / 2;
        }
    }
}
