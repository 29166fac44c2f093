/*
 * Shows a paginated two-column staggered grid of collection items fetched from a configurable list
 * endpoint. It offers search, an optional sort and orientation filter, a favorites shortcut, and
 * opens a detail screen on tap. onCreate reads and normalizes the endpoints passed to newInstance
 * and decides whether the filter is offered. onViewCreated wires the views and starts the first
 * load. Search, filter, pull-to-refresh, scroll and category handlers all change the shared query
 * fields (page, search, sortMode, orientationMode, category_id) and then call loadWallpaperPage,
 * which updates totalPages, hasMore and isLoadingPage. Items whose name embeds an hour requirement
 * stay hidden until that many hours have passed since the first recorded use.
 */
package com.gartaria.app.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.Ytool;
import cn.lorradex.tool.utils.DensityUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemSelectListener;
import com.gartaria.app.R;
import com.gartaria.app.activity.NovaFavoritesActivity;
import com.gartaria.app.activity.NovaTopicActivity;
import com.gartaria.app.adapter.TabAdapter;
import com.gartaria.app.adapter.WallpaperCollectionAdapter;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * The query state lives in instance fields, so every loader reads the values current at the moment
 * it runs rather than values passed as arguments.
 */
public class WallpaperCollection extends Fragment {

    /**
     * Bundle keys under which newInstance stores the title and the three endpoints for onCreate to
     * read back.
     */
    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_ENDPOINT = "arg_endpoint";
    private static final String ARG_DETAIL_ENDPOINT = "arg_detail_endpoint";
    private static final String ARG_CATEGORY_ENDPOINT = "arg_category_endpoint";
    private static final String DEFAULT_TITLE = "综合集";
    private static final String DEFAULT_LIST_ENDPOINT = "/wallpapers";
    /**
     * The detail endpoint is kept without a leading slash, matching the normalization in onCreate,
     * because it is handed as-is to the detail activity.
     */
    private static final String DEFAULT_DETAIL_ENDPOINT = "wallpapers";
    private static final String DEFAULT_CATEGORY_ENDPOINT = "/categories";
    /**
     * Array order is the row order of the filter dialog. findCurrentFilterIndex returns positions
     * into it, and index 0 is its fallback, so the first entry is also the default sort and
     * orientation.
     */
    private static final FilterOption[] FILTER_OPTIONS = new FilterOption[]{
            new FilterOption(R.string.wallpaper_filter_latest_vertical, "latest", "vertical"),
            new FilterOption(R.string.wallpaper_filter_latest_horizontal, "latest", "horizontal"),
            new FilterOption(R.string.wallpaper_filter_hot_vertical, "hot", "vertical"),
            new FilterOption(R.string.wallpaper_filter_hot_horizontal, "hot", "horizontal")
    };

    /**
     * Pairs a string resource label with the sort and orientation values sent as query parameters.
     */
    private static final class FilterOption {
        final int labelRes;
        final String sortValue;
        final String orientationValue;

        FilterOption(int labelRes, String sortValue, String orientationValue) {
            this.labelRes = labelRes;
            this.sortValue = sortValue;
            this.orientationValue = orientationValue;
        }

        /**
         * TextUtils.equals treats two nulls as equal and never throws on null, so an unset mode
         * simply fails to match a non-null option.
         */
        boolean matches(String currentSort, String currentOrientation) {
            return TextUtils.equals(sortValue, currentSort)
                    && TextUtils.equals(orientationValue, currentOrientation);
        }
    }

    private View rootView;
    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Package-private, unlike the view fields above, so other code in this package can reach the
     * adapter and refresh layout.
     */
    WallpaperCollectionAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays 0 until initFirstUseTime runs, and 0 is also the value it reads as nothing stored yet.
     */
    private long firstUseTime = 0;
    private String title = DEFAULT_TITLE;
    private String listEndpoint = DEFAULT_LIST_ENDPOINT;
    private String detailEndpoint = DEFAULT_DETAIL_ENDPOINT;
    private String categoryEndpoint = DEFAULT_CATEGORY_ENDPOINT;
    /**
     * Row index in the category menu of onToolbarMenuItemClick; 0 or -1 both mean the
     * all-categories entry.
     */
    int selectMenuIndex = 0;

    /**
     * Display name of the current category, compared by text against chip labels and menu entries
     * to mark the selection; it starts as the all-categories label.
     */
    String category_name = "全部";
    /**
     * One-based page sent to the server; it is only reset to 1 by refresh, search, filter and
     * category changes.
     */
    int page=1;
    int limit=100;
    /**
     * -1 means no category filter and is sent as an empty string parameter.
     */
    int category_id=-1;
    String search="";
    /**
     * Taken from the response's pagination block; before any response it is 1.
     */
    int totalPages=1;
    /**
     * The initial sort and orientation equal the first FILTER_OPTIONS entry, so the dialog opens
     * with that row checked.
     */
    private String sortMode = "latest";
    private String orientationMode = "vertical";
    private boolean filterEnabled = true;
    /**
     * True from the start of loadWallpaperPage until its response handler's finally block; while
     * set, scroll and page jumps to pages other than 1 start nothing.
     */
    private boolean isLoadingPage = false;
    /**
     * Goes false once the last page is reached or a later page comes back empty, which stops
     * scroll-triggered loading until a reset.
     */
    private boolean hasMore = true;
    /**
     * Incremented by every started request; responses compare their captured value against it to
     * drop results from superseded requests.
     */
    private int requestSeq = 0;

    /**
     * Reads the first-use timestamp from the MMKV store "app_usage". If none is stored (0), it
     * saves the current time, so usage hours are counted from the first call that found nothing
     * stored.
     */
    private void initFirstUseTime() {
        MMKV kv = MMKV.mmkvWithID("app_usage");
        firstUseTime = kv.decodeLong("first_use_time", 0);
        if (firstUseTime == 0) {
            firstUseTime = System.currentTimeMillis();
            kv.encode("first_use_time", firstUseTime);
        }
    }

    /**
     * Integer division truncates toward zero. For example, 5,399,999 ms since first use gives 1
     * hour, because 3,600,000 ms make one hour.
     */
    private long getUsageHours() {
        long currentTime = System.currentTimeMillis();
        long usageHours = (currentTime - firstUseTime) / (60 * 60 * 1000);
        return usageHours;
    }
    
    /**
     * Hides an item only when its name holds the marker "$&&{sj:N}&&$" with a parseable integer N
     * greater than the whole hours of use. A name like "Pack$&&{sj:24}&&$" shows once 24 hours
     * have passed since first use; any name without a well-formed marker is shown.
     */
    private boolean shouldShowItem(JsonMap item) {
        String title = item.getString("name");
        Log.d("WallpaperDebug", "Item title: " + title);
        
        // 检查是否包含特定格式的数字要求
        if (title.contains("$&&{sj:")) {
            // The 7 added here is the length of the "$&&{sj:" prefix, so startIndex points at the
            // first digit.
            int startIndex = title.indexOf("$&&{sj:") + 7;
            int endIndex = title.indexOf("}&&$", startIndex);
            Log.d("WallpaperDebug", "Start index: " + startIndex + ", End index: " + endIndex);
            
            // A missing closing "}&&$" gives -1, and an empty number gives endIndex equal to
            // startIndex; both fall through to showing the item.
            if (endIndex > startIndex) {
                try {
                    String numberStr = title.substring(startIndex, endIndex);
                    Log.d("WallpaperDebug", "Extracted number string: " + numberStr);
                    int requiredHours = Integer.parseInt(numberStr);
                    long currentUsageHours = getUsageHours();
                    Log.d("WallpaperDebug", "Required hours: " + requiredHours + ", Usage hours: " + currentUsageHours);
                    return currentUsageHours >= requiredHours;
                } catch (NumberFormatException e) {
                    Log.e("WallpaperDebug", "Number format exception", e);
                    // A non-numeric value, or a number too large for an int, makes the item
                    // visible rather than hidden.
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Uses the default category endpoint for callers that do not pass one.
     */
    public static WallpaperCollection newInstance(String title, String listEndpoint, String detailEndpoint) {
        return newInstance(title, listEndpoint, detailEndpoint, DEFAULT_CATEGORY_ENDPOINT);
    }

    /**
     * The endpoints go into the arguments Bundle rather than fields, so onCreate reads them again
     * when the framework recreates the fragment.
     */
    public static WallpaperCollection newInstance(String title, String listEndpoint, String detailEndpoint, String categoryEndpoint) {
        WallpaperCollection fragment = new WallpaperCollection();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_ENDPOINT, listEndpoint);
        args.putString(ARG_DETAIL_ENDPOINT, detailEndpoint);
        args.putString(ARG_CATEGORY_ENDPOINT, categoryEndpoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the field initializers keep every default and the filter stays
        // enabled.
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getString with a default also returns the default when the stored value is
            // null, so a null passed to newInstance ends up as the default here.
            title = args.getString(ARG_TITLE, DEFAULT_TITLE);
            listEndpoint = args.getString(ARG_ENDPOINT, DEFAULT_LIST_ENDPOINT);
            detailEndpoint = args.getString(ARG_DETAIL_ENDPOINT, DEFAULT_DETAIL_ENDPOINT);
            categoryEndpoint = args.getString(ARG_CATEGORY_ENDPOINT, DEFAULT_CATEGORY_ENDPOINT);

            // List and category endpoints are given a leading slash, so "wallpapers" becomes
            // "/wallpapers". The detail endpoint has all of its leading slashes removed, so
            // "//wallpapers" becomes "wallpapers".
            if (listEndpoint != null && !listEndpoint.startsWith("/")) {
                listEndpoint = "/" + listEndpoint;
            }
            if (detailEndpoint != null && detailEndpoint.startsWith("/")) {
                detailEndpoint = detailEndpoint.replaceFirst("^/+", "");
            }
            if (categoryEndpoint != null && !categoryEndpoint.startsWith("/")) {
                categoryEndpoint = "/" + categoryEndpoint;
            }

            // The check runs after normalization, so newInstance("x", "wallpapers", "/wallpapers")
            // still counts as the default wallpaper pair.
            boolean isWallpaperDefault = DEFAULT_LIST_ENDPOINT.equals(listEndpoint)
                    && DEFAULT_DETAIL_ENDPOINT.equals(detailEndpoint);
            boolean isAppCollectionDefault = "/app-collections".equals(listEndpoint)
                    && "app-collections".equals(detailEndpoint);

            // The filter is offered only for endpoint pairs other than these two defaults.
            filterEnabled = !(isWallpaperDefault || isAppCollectionDefault);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wallpaper_collection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Must run before the first load, because shouldShowItem compares against firstUseTime.
        initFirstUseTime();

        toolbar = view.findViewById(R.id.topAppBar);

        TextView wallpaperTitle = view.findViewById(R.id.wallpaperTitle);
        ImageView wallpaperBack = view.findViewById(R.id.wallpaperBack);
        ImageView wallpaperSearch = view.findViewById(R.id.btnWallpaperSearch);
        ImageView wallpaperFilter = view.findViewById(R.id.btnWallpaperFilter);
        ImageView wallpaperFavorites = view.findViewById(R.id.btnWallpaperFavorites);
        
        if (toolbar != null) {
            // The toolbar's own title and subtitle are cleared because the separate wallpaperTitle
            // view shows the title.
            toolbar.setTitle(null);
            toolbar.setSubtitle(null);
        }
        
        if (wallpaperTitle != null) {
            wallpaperTitle.setText(title);
        }
        
        if (wallpaperBack != null) {
            // Back finishes the whole hosting activity instead of popping this fragment.
            wallpaperBack.setOnClickListener(v -> requireActivity().finish());
        }
        
        if (wallpaperSearch != null) {
            wallpaperSearch.setOnClickListener(v -> performSearch(view));
        }
        
        if (wallpaperFilter != null) {
            // The visibility follows filterEnabled, which onCreate settled before the view exists.
            if (filterEnabled) {
                wallpaperFilter.setVisibility(View.VISIBLE);
                wallpaperFilter.setOnClickListener(v -> performFilter());
            } else {
                wallpaperFilter.setVisibility(View.GONE);
            }
        }
        
        if (wallpaperFavorites != null) {
            wallpaperFavorites.setOnClickListener(v -> openFavorites());
        }


        View appBarLayout = view.findViewById(R.id.appBarLayout);
        View statusBarSpacer = view.findViewById(R.id.statusBarSpacer);
        if (appBarLayout != null && statusBarSpacer != null) {
            // Sizes the spacer to the status bar's top inset. The height is only written when it
            // differs, which avoids a layout pass on every inset dispatch. The insets are returned
            // unconsumed so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

                if (statusBarSpacer.getLayoutParams().height != statusBarHeight) {
                    ViewGroup.LayoutParams lp = statusBarSpacer.getLayoutParams();
                    lp.height = statusBarHeight;
                    statusBarSpacer.setLayoutParams(lp);
                }

                return insets;
            });

            // Forces an inset dispatch so the spacer is sized even if insets were already applied
            // before the listener was set.
            ViewCompat.requestApplyInsets(appBarLayout);
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);


        // Gives the first two adapter positions a 96 dp top offset, so both columns of the first
        // row start below that space. A position of -1 for a view being removed gets no offset.
        int marginDp = 96;
        int marginPx = DensityUtils.dp2px(requireContext(), marginDp);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect,
                                       @NonNull View view,
                                       @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);


                if (pos == 0 || pos == 1) {
                    outRect.top = marginPx;
                } else {
                    outRect.top = 0;
                }
            }
        });

        tabcardView = view.findViewById(R.id.tabcardview);
        RecyclerView rv = view.findViewById(R.id.tabrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
        );
        rv.setLayoutManager(layoutManager);


        tabAdapter = new TabAdapter();
        rv.setAdapter(tabAdapter);


        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The page-number card starts hidden; setShowTab is what makes it visible and slides it.
        tabcardView.setVisibility(View.GONE);


        adapter = new WallpaperCollectionAdapter();
        // Item titles are shown only when the detail endpoint is "app-collections".
        adapter.setShowTitle("app-collections".equals(detailEndpoint));
        // Opens the detail activity with the item id, the normalized detail endpoint under
        // "urlid", and the item name as its title.
        adapter.setOnItemClickListener((holder, item, position) -> {

            Intent intent = new Intent(requireContext(), NovaTopicActivity.class);
            intent.putExtra("id", item.getInt("id"));
            intent.putExtra("urlid", detailEndpoint);
            intent.putExtra("title", item.getString("name"));

            startActivity(intent);
        });

        recyclerView.setAdapter(adapter);


        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Resets paging before loading. Because page is 1, loadWallpaperPage starts even if
        // another load is running, and the older response is dropped.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            page = 1;
            totalPages = 1;
            hasMore = true;
            loadWallpaperPage(view);
        });
        // The spinner is turned on here and turned off in the finally block of the load's response
        // handler.
        swipeRefreshLayout.setRefreshing(true);
        loadWallpaperPage(view);
        
        
        // The category chip row starts hidden; loadCategories shows it after a successful category
        // fetch.
        RecyclerView categoryRecyclerView = view.findViewById(R.id.category_recycler_view);
        if (categoryRecyclerView != null) {
            categoryRecyclerView.setVisibility(View.GONE);
        }
        

        // Infinite scroll reacts only to downward scrolls while no load is running and more pages
        // remain. When page has already reached totalPages it clears hasMore instead of
        // requesting. page is incremented before the load, and a failed later-page load rolls it
        // back by one.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0 && !isLoadingPage && hasMore) {

                    if (page >= totalPages) {
                        hasMore = false;
                        return;
                    }

                    if (isRecyclerViewAtBottom(recyclerView)) {
                        page++;
                        loadWallpaperPage(view);
                    }
                }
            }
        });
    }
    
    
    /**
     * Depends on categoryAdapter and categoryRecyclerView, which initCategoryView assigns before
     * calling it. On success it prepends the all-categories label, so chip position 0 means no
     * filter and chip n maps to data entry n - 1. A response without success leaves the row as it
     * was.
     */
    private void loadCategories() {
        Get.getRequest(requireContext(), categoryEndpoint)
            .go(new JsonResponseListener() {
                @Override
                public void onResponse(BaseHttpRequest request, JsonMap originJson, Exception error) {
                    if (originJson.getBoolean("success")) {
                        JsonList jl = originJson.getList("data");
                        List<String> categories = Ytool.JsonListToString(jl, "name");

                        categories.add(0, "全部");
                        categoryAdapter.refresh(categories);
                        categoryRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
            });
    }
    
    /**
     * Fetches the categories again and maps a chip position to data index position - 1. For
     * example, chip 3 picks data entry 2, sets category_id and category_name from it, and then
     * calls onCategoryLoaded. An index past the end reports an error through the callback instead.
     * Callers handle position 0 themselves.
     */
    private void getCategoryAndSetFilter(int position, CategoryLoadCallback callback) {
        Get.getRequest(requireContext(), categoryEndpoint)
            .go(new JsonResponseListener() {
                @Override
                public void onResponse(BaseHttpRequest request, JsonMap originJson, Exception error) {
                    if (originJson.getBoolean("success")) {
                        JsonList categories = originJson.getList("data");
                        if (position - 1 < categories.size()) {
                            category_id = categories.getJsonMap(position - 1).getInt("id");
                            category_name = categories.getJsonMap(position - 1).getString("name");
                            if (callback != null) {
                                callback.onCategoryLoaded();
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("分类索引超出范围");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("获取分类失败");
                        }
                    }
                }
            });
    }

    TabAdapter tabAdapter;
    MaterialCardView tabcardView;

    /**
     * Results flow into the adapter, the Atool state view, totalPages and hasMore. Every path
     * through the UI-thread block ends by clearing isLoadingPage and the spinner.
     */
    private void loadWallpaperPage(View root) {
        // Only one page request runs at a time. A first-page load replaces any load in flight,
        // whose response is then ignored; other triggers during a load are dropped, not queued.
        if ((isLoadingPage && page != 1) || !isAdded()) {
            return;
        }
        // Capturing seq and isFirstPage fixes how this response is handled, even if page or
        // requestSeq change before it arrives.
        final int seq = ++requestSeq;
        final boolean isFirstPage = page == 1;
        isLoadingPage = true;

        // For page 1 the old list is cleared and Atool.State is set to 1 before the request. Later
        // it is set to 0 with items, to 2 when the page is empty, or to a coded message on error.
        if (isFirstPage) {
            hasMore = true;
            Atool.State(root, 1);
            adapter.clear();
        }

        Get.getRequest(requireContext(), listEndpoint)
                .addParameter("page", page)
                .addParameter("search", search)
                .addParameter("limit", limit)
                .addParameter("sort", sortMode)
                .addParameter("orientation", orientationMode)
                .addParameter("category_id", category_id == -1 ? "" : category_id)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap originJson, Exception error) {
                        // Stale responses return without touching isLoadingPage, because the newer
                        // request that superseded them owns that flag.
                        if (seq != requestSeq) {
                            return;
                        }
                        // If the fragment is no longer attached, only the loading flag and spinner
                        // are reset; nothing is written to views or the adapter.
                        if (!isAdded() || getActivity() == null) {
                            isLoadingPage = false;
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            return;
                        }

                        // The sequence is checked again on the UI thread, because a newer request
                        // may start between posting this block and running it.
                        requireActivity().runOnUiThread(() -> {
                            if (seq != requestSeq) {
                                return;
                            }
                            try {

                                if (error == null && originJson != null && !originJson.isEmpty()) {
                                    // Success is accepted either as the string "true" or as a
                                    // boolean true.
                                    boolean isSuccess = "true".equals(originJson.getString("success")) || originJson.getBoolean("success");

                                    if (isSuccess) {
                                        List<JsonMap> items = Ytool.JsonListToJsonMap(originJson.getList("data"));
                                        ArrayList<JsonMap> filteredItems = new ArrayList<>();

                                        // Items hidden by shouldShowItem do not count. A page
                                        // whose items are all hidden is treated like an empty
                                        // page: the empty state on page 1, the end of paging on
                                        // later pages.
                                        for (JsonMap item : items) {
                                            if (shouldShowItem(item)) {
                                                filteredItems.add(item);
                                            }
                                        }

                                        JsonMap paginationData = originJson.getJsonMap("pagination");
                                        // Without a pagination block the current page is taken as
                                        // the last one. With pagination on page 2 of 5, hasMore is
                                        // 2 < 5, which is true.
                                        totalPages = paginationData != null ? paginationData.getInt("totalPages") : page;
                                        hasMore = page < totalPages;

                                        if (isFirstPage) {
                                            if (filteredItems.isEmpty()) {
                                                Atool.State(root, 2);
                                                adapter.clear();
                                                hasMore = false;
                                            } else {
                                                adapter.refresh(filteredItems);
                                                Atool.State(root, 0);
                                            }
                                        } else {
                                            // An empty later page ends scroll loading even when
                                            // totalPages says more exist.
                                            if (!filteredItems.isEmpty()) {
                                                adapter.loadMore(filteredItems);
                                            } else {
                                                hasMore = false;
                                            }
                                        }
                                    } else {
                                        // On page 1 the message is shown in the state view
                                        // prefixed with 10001. On later pages it appears as a tip,
                                        // and page goes back one so the next scroll retries the
                                        // same page. For example, page 3 failing sets page to 2.
                                        String errorMessage = originJson.getString("message");
                                        if (isFirstPage) {
                                            Atool.State(root, "10001 " + errorMessage);
                                            adapter.clear();
                                        } else {
                                            page = Math.max(1, page - 1);
                                            PopTip.show(errorMessage);
                                        }
                                        hasMore = page < totalPages;
                                    }
                                } else {
                                    // A transport error or an empty or missing body is handled the
                                    // same way as a server failure, but with the 10002 prefix and
                                    // the exception message.
                                    if (isFirstPage) {
                                        Log.d("lorradex", "onResponse: " + error);
                                        Atool.State(root, "10002 " + (error != null ? error.getMessage() : "Unknown error"));
                                        adapter.clear();
                                    } else {
                                        page = Math.max(1, page - 1);
                                        PopTip.show("加载失败，请稍后重试");
                                    }
                                    hasMore = page < totalPages;
                                }
                            } finally {
                                isLoadingPage = false;
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Wires the previous and next buttons and the page-number tabs. Each one changes page first
     * and then starts a load. Moves below page 1 or past totalPages show a tip instead, and tab
     * numbers outside 1..totalPages are ignored. Tab labels are parsed with Integer.parseInt, so
     * they must be plain digits like those from generateVisiblePageList.
     */
    private void gettabview(View SCV) {
        SCV.findViewById(R.id.leftlinear).setOnClickListener(v -> {


            if (1 < page) {
                page--;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpaperPage(SCV);

            } else {
                PopTip.show("已经到最前页了");
            }
        });
        SCV.findViewById(R.id.rightlinear).setOnClickListener(v -> {
            if (totalPages > page) {
                page++;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpaperPage(SCV);

            } else {
                PopTip.show("已经到最后页了");
            }
        });
        tabAdapter.setOnItemClickListener((holder, item, position) -> {
            int newpage = Integer.parseInt(item);
            if (newpage >= 1 && newpage <= totalPages) {
                page = newpage;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpaperPage(SCV);
            }
        });

    }

    /**
     * Returns up to five consecutive page labels around currentPage. With 3 pages it gives 1-3.
     * With 10 pages, page 2 gives 1-5, page 5 gives 3-7, and page 9 gives 6-10. When totalPages is
     * above five the window always holds exactly five labels, and 0 pages gives an empty list.
     */
    private List<String> generateVisiblePageList(int currentPage, int totalPages) {
        List<String> visiblePages = new ArrayList<>();

        int maxVisiblePages = 5;


        if (totalPages <= maxVisiblePages) {
            for (int i = 1; i <= totalPages; i++) {
                visiblePages.add(String.valueOf(i));
            }
            return visiblePages;
        }

        int start, end;

        if (currentPage <= 3) {
            start = 1;
            end = maxVisiblePages;
        } else if (currentPage >= totalPages - 2) {
            start = totalPages - 4;
            end = totalPages;
        } else {
            start = currentPage - 2;
            end = currentPage + 2;
        }

        for (int i = start; i <= end; i++) {
            visiblePages.add(String.valueOf(i));
        }

        return visiblePages;
    }


    /**
     * Despite its name, hide set to false slides the card up from 55 dp below into place, and true
     * slides it 55 dp down over 500 ms. The card is made visible and opaque first, and it stays
     * VISIBLE after sliding down.
     */
    public void setShowTab(boolean hide) {

        if (tabcardView.getVisibility() != View.VISIBLE) {
            tabcardView.setVisibility(View.VISIBLE);
            tabcardView.setAlpha(1f);
        }


        ObjectAnimator animator;
        if (!hide) {

            animator = ObjectAnimator.ofFloat(tabcardView, "translationY",
                    DensityUtils.dp2px(requireContext(), 55), 0f);
        } else {

            animator = ObjectAnimator.ofFloat(tabcardView, "translationY",
                    0f, DensityUtils.dp2px(requireContext(), 55));
        }


        animator.setDuration(500);
        animator.start();
    }

    /**
     * Sets the status bar color and light-status-bar appearance on every resume, so they return
     * after another screen on the same window has changed them.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            Window window = requireActivity().getWindow();
            window.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.app_background));
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(true);
            }
        }
    }
    

    private RecyclerView categoryRecyclerView;
    private CategoryAdapter categoryAdapter;
    
    /**
     * 初始化分类视图
     */
    private void initCategoryView(View view) {
        // Builds the horizontal chip row. Chip 0 clears the category filter and reloads at once.
        // Any other chip resolves its id through getCategoryAndSetFilter and reloads only when
        // that succeeds. The notifyDataSetChanged at the end runs right away, before any
        // asynchronous result, so checked states reflect category_name at that moment.
        categoryRecyclerView = view.findViewById(R.id.category_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                requireContext(),
                RecyclerView.HORIZONTAL,
                false
        );
        categoryRecyclerView.setLayoutManager(layoutManager);
        
        categoryAdapter = new CategoryAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);
        

        categoryAdapter.setOnItemClickListener((holder, item, position) -> {
            if (position == 0) {

                category_id = -1;
                category_name = "全部";
                page = 1;
                swipeRefreshLayout.setRefreshing(true);
                loadWallpaperPage(view);
            } else {

                getCategoryAndSetFilter(position, new CategoryLoadCallback() {
                    @Override
                    public void onCategoryLoaded() {

                        page = 1;
                        swipeRefreshLayout.setRefreshing(true);
                        loadWallpaperPage(view);
                    }
                    
                    @Override
                    public void onError(String message) {
                        PopTip.show("分类加载失败: " + message);
                    }
                });
            }
            categoryAdapter.notifyDataSetChanged();
        });
        

        loadCategories();
    }
    
    /**
     * onCategoryLoaded is called after category_id and category_name are set; onError receives a
     * message meant to be shown to the user.
     */
    interface CategoryLoadCallback {
        void onCategoryLoaded();
        void onError(String message);
    }
    
    /**
     * 分类适配器
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        private List<String> categories = new ArrayList<>();
        private OnItemClickListener onItemClickListener;
        
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }
        
        public void refresh(List<String> newCategories) {
            this.categories = newCategories;
            notifyDataSetChanged();
        }
        
        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_category, parent, false);
            return new CategoryViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(categories.get(position), position);
        }
        
        @Override
        public int getItemCount() {
            return categories.size();
        }
        
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private Chip chip;
            
            public CategoryViewHolder(View itemView) {
                super(itemView);
                // The item layout's root view must itself be a Chip, otherwise this cast throws.
                chip = (Chip) itemView;
                itemView.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        // The position is read when the click happens, so it follows any changes
                        // to the list made after binding.
                        onItemClickListener.onItemClick(this, categories.get(getAdapterPosition()), getAdapterPosition());
                    }
                });
            }
            
            public void bind(String category, int position) {
                chip.setText(category);

                // The comparison is by name, so the all-categories chip starts checked, and two
                // categories with the same name would both show as checked.
                if (category_name.equals(category)) {
                    chip.setChecked(true);

                } else {
                    chip.setChecked(false);

                }
            }
        }
    }
    
    interface OnItemClickListener {
        void onItemClick(CategoryAdapter.CategoryViewHolder holder, String category, int position);
    }

    /**
     * The dialog is prefilled with the current search text; confirming stores the text, returns to
     * page 1 and reloads, with empty text meaning no search filter.
     */
    private void performSearch(View SCV){
        DialogStyler.applyPrimaryActionColor(
                        new InputDialog("搜索", "请输入搜索内容，留空则为全部", "搜索", "取消", search),
                        requireContext())
                .setOkButton((dialog, v, inputStr) -> {
                    search = inputStr;
                    page = 1;
                    swipeRefreshLayout.setRefreshing(true);
                    loadWallpaperPage(SCV);

                    return false;
                })
                .show();
    }

    private void openFavorites() {
        Intent intent = new Intent(requireContext(), NovaFavoritesActivity.class);
        startActivity(intent);
    }

    /**
     * Guards the filter path, so a disabled filter never opens the dialog even if the method is
     * reached some other way.
     */
    private void performFilter() {
        if (!filterEnabled) {
            return;
        }
        showFilterDialog();
    }

    /**
     * The search, favorites and filter ids are handled directly. Any other menu id opens a
     * category picker fetched from the fixed "/categories" path rather than categoryEndpoint. The
     * method returns true for every item.
     */
    private boolean onToolbarMenuItemClick(View SCV,MenuItem menuItem){
        if (menuItem.getItemId() == R.id.search) {
            performSearch(SCV);
            return true;
        }

        if (menuItem.getItemId() == R.id.action_open_favorites) {
            openFavorites();
            return true;
        }

        if (menuItem.getItemId() == R.id.action_filter) {
            performFilter();
            return true;
        }

        WaitDialog.show("获取分类中...");
        Get.getRequest(requireContext(), "/categories")
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap originJson, Exception error) {
                        // An empty body shows an error dialog plus a tip coded 1002 with the
                        // exception message, if any.
                        if (originJson.isEmpty()){
                            Log.d("lorradex", "onResponse: "+error);
                            TipDialog.show("获取分类失败", WaitDialog.TYPE.ERROR);
                            PopTip.show("1002 "+(error != null ? error.getMessage() : ""));
                            return;}
                        if (originJson.getBoolean("success")) {
                            JsonList jl=originJson.getList("data");
                            List<String> arr = Ytool.JsonListToString(jl,"name");

                            // A success response with no categories shows a warning and opens no
                            // menu.
                            if (arr.isEmpty()){
                                TipDialog.show("获取分类异常", WaitDialog.TYPE.WARNING);
                                PopTip.show("分类数据为空，请联系开发者修复！");
                                return;
                            }
                            WaitDialog.dismiss();
                            arr.add(0,"全部");
                            // Preselects the current category by name; if the name is not in the
                            // list, the previous selectMenuIndex is kept.
                            if (arr.contains(category_name)) selectMenuIndex = arr.indexOf(category_name);
                            MessageMenu.show(arr.toArray(new String[arr.size()]))
                                    .setShowSelectedBackgroundTips(true)
                                    .setMessage("请选择分类")
                                    .setTitle("分类")
                                    .setOnMenuItemClickListener(new OnMenuItemSelectListener<MessageMenu>(){
                                        @Override
                                        public void onOneItemSelect(MessageMenu dialog, CharSequence text, int index, boolean isSelected) {
                                            // The all-categories row is stored as -1, and the
                                            // confirm handler treats -1 and 0 alike.
                                            if (index == 0) {
                                                selectMenuIndex = -1;
                                            }else{
                                                selectMenuIndex = index;
                                            }
                                            category_name = text.toString();
                                        }
                                    })
                                    .setCancelButton("确认", (OnMenuButtonClickListener<MessageMenu>) (dialog, v) -> {

                                        if (selectMenuIndex<=0){
                                            category_id = -1;
                                        }else{
                                            // The menu index is shifted by one because the
                                            // all-categories label was inserted at 0. For example,
                                            // menu row 2 reads jl entry 1.
                                            category_id = jl.getJsonMap(selectMenuIndex -1).getInt("id");
                                        }
                                        page = 1;
                                        swipeRefreshLayout.setRefreshing(true);
                                        loadWallpaperPage(SCV);

                                        return false;
                                    }).setSelection(Math.max(selectMenuIndex,0));
                        } else {
                            TipDialog.show("获取分类失败", WaitDialog.TYPE.ERROR);
                            PopTip.show("1001 "+originJson.getString("message"));
                        }
                    }
                });
        return true;
    }

    /**
     * Counts as at the bottom when the last visible position in any span reaches the last item.
     * With 20 items and last positions [18, 19], 19 >= 19 gives true. An empty list is never at
     * the bottom. An unrecognized layout manager leaves the position at 0, so only a one-item list
     * qualifies.
     */
    private boolean isRecyclerViewAtBottom(@NonNull RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() == null) {
            return false;
        }
        
        androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisiblePosition = 0;

        if (layoutManager instanceof androidx.recyclerview.widget.StaggeredGridLayoutManager) {
            androidx.recyclerview.widget.StaggeredGridLayoutManager staggeredLayoutManager = 
                (androidx.recyclerview.widget.StaggeredGridLayoutManager) layoutManager;
            // Passing null makes the layout manager allocate an array with one slot per span; a
            // span with no visible item reports -1, which findMax passes over.
            int[] lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
            lastVisiblePosition = findMax(lastPositions);
        } else if (layoutManager instanceof androidx.recyclerview.widget.GridLayoutManager) {
            androidx.recyclerview.widget.GridLayoutManager gridLayoutManager = 
                (androidx.recyclerview.widget.GridLayoutManager) layoutManager;
            lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof androidx.recyclerview.widget.LinearLayoutManager) {
            androidx.recyclerview.widget.LinearLayoutManager linearLayoutManager = 
                (androidx.recyclerview.widget.LinearLayoutManager) layoutManager;
            lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        }

        return lastVisiblePosition >= totalItemCount - 1 && totalItemCount > 0;
    }
    
    /**
     * Expects at least one element, which a staggered grid with one or more spans supplies.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Does not reset page itself; callers set it first. Once onDestroyView has cleared rootView,
     * nothing is loaded.
     */
    private void refreshWallpapers() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (rootView != null) {
            loadWallpaperPage(rootView);
        }
    }

    /**
     * Falls back to 0 when no option matches the current modes, so the dialog always has a row
     * checked.
     */
    private int findCurrentFilterIndex() {
        for (int i = 0; i < FILTER_OPTIONS.length; i++) {
            if (FILTER_OPTIONS[i].matches(sortMode, orientationMode)) {
                return i;
            }
        }
        return 0;
    }

    private String getCurrentFilterLabel() {
        int index = findCurrentFilterIndex();
        return getString(FILTER_OPTIONS[index].labelRes);
    }

    private void updateToolbarSubtitle() {
    }

    /**
     * The choice is held in a one-element array so the selection lambda can change it. Only the
     * positive button applies it, and the negative button closes the dialog without changes.
     */
    private void showFilterDialog() {
        if (!filterEnabled || !isAdded()) {
            return;
        }
        CharSequence[] items = new CharSequence[FILTER_OPTIONS.length];
        for (int i = 0; i < FILTER_OPTIONS.length; i++) {
            items[i] = getString(FILTER_OPTIONS[i].labelRes);
        }
        final int[] selected = {findCurrentFilterIndex()};
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.wallpaper_filter_title)
                .setSingleChoiceItems(items, selected[0], (dialog, which) -> selected[0] = which)
                .setNegativeButton(R.string.wallpaper_filter_negative, null)
                .setPositiveButton(R.string.wallpaper_filter_positive,
                        (dialog, which) -> applyFilterSelection(FILTER_OPTIONS[selected[0]]))
                .show();
    }

    private void applyFilterSelection(FilterOption option) {
        // The change check runs before the fields are overwritten. Choosing the current option
        // keeps the page and skips the reload.
        boolean changed = !option.matches(sortMode, orientationMode);
        sortMode = option.sortValue;
        orientationMode = option.orientationValue;
        updateToolbarSubtitle();
        if (changed) {
            // A changed filter restarts at page 1, which replaces the list and supersedes any load
            // in flight.
            page = 1;
            refreshWallpapers();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing rootView makes refreshWallpapers skip loading once the view is gone; the other
        // view fields stay set.
        rootView = null;
        toolbar = null;
    }
}
