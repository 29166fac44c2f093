package com.gartaria.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityAvatarWallpaperSearchBinding;

import java.io.IOException;
import java.util.ArrayList;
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
 * 壁纸·头像搜索界面：按关键词在头像或壁纸中搜索，分页加载，点击进入大图预览。
 */
public class AvatarWallpaperSearchActivity extends AppCompatActivity {

    private static final int PAGE_SIZE = 30;
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private ActivityAvatarWallpaperSearchBinding binding;
    private ImageResultAdapter adapter;
    private GridLayoutManager layoutManager;

    private final List<ImageSearchItem> items = new ArrayList<>();

    /** 为 true 时搜索头像，否则搜索竖屏壁纸。 */
    private boolean avatarType = true;
    @Nullable
    private String currentQuery;
    private int currentPage = 0;
    private boolean hasMore = false;
    private boolean loading = false;
    /** 每次请求递增，旧请求的回调据此丢弃。 */
    private int requestToken = 0;
    @Nullable
    private Call activeCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityAvatarWallpaperSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.searchToolbar.setTitle(R.string.avatar_wallpaper_search_title);
        binding.searchToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.searchToolbar.setNavigationOnClickListener(v -> finish());
        applyWindowInsets();
        setupTabs();
        setupResultGrid();

        binding.searchButton.setOnClickListener(v -> submitSearch());
        binding.searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                submitSearch();
                return true;
            }
            return false;
        });
        binding.searchRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.searchRefresh.setOnRefreshListener(() -> startSearch(currentQuery));
        binding.searchStateAction.setOnClickListener(v -> startSearch(currentQuery));
        binding.searchStateView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelOngoingRequest();
    }

    /** 状态栏高度给占位视图，导航栏高度给内容区底部内边距。 */
    private void applyWindowInsets() {
        final int bottomPadding = binding.searchContent.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(binding.searchAppBar, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams params = binding.searchStatusSpacer.getLayoutParams();
            if (params.height != statusBars.top) {
                params.height = statusBars.top;
                binding.searchStatusSpacer.setLayoutParams(params);
            }
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.searchContent.setPadding(binding.searchContent.getPaddingLeft(),
                    binding.searchContent.getPaddingTop(),
                    binding.searchContent.getPaddingRight(),
                    bottomPadding + navigationBars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(binding.searchAppBar);
    }

    /** 头像 / 壁纸两个 Tab，切换后用当前关键词重新搜索。 */
    private void setupTabs() {
        TabLayout tabs = binding.searchTabs;
        tabs.addTab(tabs.newTab().setText(R.string.avatar_wallpaper_tab_avatar), true);
        tabs.addTab(tabs.newTab().setText(R.string.avatar_wallpaper_tab_wallpaper), false);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                avatarType = tab.getPosition() == 0;
                // 头像 3 列、壁纸 2 列，与壁纸·头像浏览页一致。
                layoutManager.setSpanCount(avatarType ? 3 : 2);
                if (!TextUtils.isEmpty(currentQuery)) {
                    startSearch(currentQuery);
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

    private void setupResultGrid() {
        adapter = new ImageResultAdapter(items, this::openPreview);
        layoutManager = new GridLayoutManager(this, 3);
        binding.searchRecycler.setLayoutManager(layoutManager);
        binding.searchRecycler.setAdapter(adapter);
        binding.searchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 向下滚动到距末尾 4 项以内时加载下一页。
                if (dy <= 0 || loading || !hasMore) {
                    return;
                }
                if (layoutManager.findLastVisibleItemPosition() + 4 >= layoutManager.getItemCount()) {
                    loadPage(currentPage + 1);
                }
            }
        });
    }

    private void submitSearch() {
        CharSequence text = binding.searchInput.getText();
        String query = text == null ? "" : text.toString().trim();
        if (query.isEmpty()) {
            PopTip.show(R.string.avatar_wallpaper_search_input_hint);
            return;
        }
        startSearch(query);
    }

    /** 清空结果并从第一页重新搜索；没有关键词时只停止刷新动画。 */
    private void startSearch(@Nullable String query) {
        cancelOngoingRequest();
        if (TextUtils.isEmpty(query)) {
            binding.searchRefresh.setRefreshing(false);
            return;
        }
        currentQuery = query;
        currentPage = 0;
        hasMore = false;
        items.clear();
        adapter.notifyDataSetChanged();
        loadPage(1);
    }

    /** 请求指定页，skip 为从 0 开始的偏移。 */
    private void loadPage(int page) {
        if (loading || TextUtils.isEmpty(currentQuery)) {
            return;
        }
        loading = true;
        if (items.isEmpty() && !binding.searchRefresh.isRefreshing()) {
            showState(getString(R.string.avatar_wallpaper_search_loading), true, false);
        }
        final int token = ++requestToken;
        final boolean avatar = avatarType;
        HttpUrl url = new HttpUrl.Builder()
                .scheme("http")
                .host("service.picasso.adesk.com")
                .addPathSegments("v1/search")
                .addPathSegment(avatar ? "avatar" : "vertical")
                .addPathSegment("resource")
                .addPathSegment(currentQuery)
                .addQueryParameter("limit", String.valueOf(PAGE_SIZE))
                .addQueryParameter("skip", String.valueOf((page - 1) * PAGE_SIZE))
                .addQueryParameter("adult", "false")
                .addQueryParameter("first", "0")
                .build();
        activeCall = HTTP_CLIENT.newCall(new Request.Builder().url(url).get().build());
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // 被取消的请求（换关键词、换 Tab 或离开页面）不提示错误。
                if (!call.isCanceled()) {
                    runOnUiThread(() -> applyFailure(token));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    List<ImageSearchItem> parsed = parseResponse(body.string(), avatar ? "avatar" : "vertical");
                    runOnUiThread(() -> applyPage(token, page, parsed));
                } catch (IOException | JSONException e) {
                    runOnUiThread(() -> applyFailure(token));
                }
            }
        });
    }

    /** 从 res.avatar 或 res.vertical 中取出图片；缩略图用于列表，大图用于预览。 */
    private static List<ImageSearchItem> parseResponse(String json, String arrayKey) throws JSONException {
        List<ImageSearchItem> list = new ArrayList<>();
        JSONObject res = new JSONObject(json).optJSONObject("res");
        JSONArray array = res == null ? null : res.optJSONArray(arrayKey);
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String thumb = item.optString("thumb");
            String preview = item.optString("img");
            if (TextUtils.isEmpty(preview)) {
                preview = item.optString("preview");
            }
            if (TextUtils.isEmpty(preview)) {
                preview = thumb;
            }
            // 没有任何可用地址的条目跳过。
            if (TextUtils.isEmpty(preview)) {
                continue;
            }
            list.add(new ImageSearchItem(preview, null, null, thumb));
        }
        return list;
    }

    private void applyPage(int token, int page, List<ImageSearchItem> parsed) {
        if (token != requestToken || isFinishing() || isDestroyed()) {
            return;
        }
        loading = false;
        activeCall = null;
        binding.searchRefresh.setRefreshing(false);
        int start = items.size();
        items.addAll(parsed);
        if (page == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(start, parsed.size());
        }
        currentPage = page;
        // 不足一页说明已经到底。
        hasMore = parsed.size() >= PAGE_SIZE;
        if (items.isEmpty()) {
            showState(getString(R.string.avatar_wallpaper_search_empty), false, true);
        } else {
            binding.searchStateView.setVisibility(View.GONE);
        }
    }

    /** 没有结果时整页显示错误和重试，已有结果时只弹出提示。 */
    private void applyFailure(int token) {
        if (token != requestToken || isFinishing() || isDestroyed()) {
            return;
        }
        loading = false;
        activeCall = null;
        binding.searchRefresh.setRefreshing(false);
        if (items.isEmpty()) {
            showState(getString(R.string.avatar_wallpaper_search_error), false, true);
        } else {
            PopTip.show(R.string.avatar_wallpaper_search_error);
        }
    }

    private void showState(String message, boolean showProgress, boolean showRetry) {
        binding.searchStateView.setVisibility(View.VISIBLE);
        binding.searchStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.searchStateMessage.setText(message);
        binding.searchStateAction.setText(R.string.avatar_wallpaper_search_retry);
        binding.searchStateAction.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void cancelOngoingRequest() {
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
        }
        requestToken++;
        loading = false;
    }

    /** 把全部已加载结果交给预览页，从点中的那张开始翻看。 */
    private void openPreview(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        List<String> urls = new ArrayList<>(items.size());
        for (ImageSearchItem item : items) {
            urls.add(item.getPreviewUrl());
        }
        ImagePreviewActivity.open(this, urls, position);
    }
}
