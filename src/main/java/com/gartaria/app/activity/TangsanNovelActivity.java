/*
 * Android screen that lists novels by reading a book site's HTML pages. It reads category links
 * from the home page into tabs, loads each category's book rows page by page as the user scrolls,
 * and runs a POST search whose single result page replaces the list. Every request goes through
 * enqueue, which cancels the previous call before storing the new one in runningCall, so only the
 * newest load can apply results. Parsing runs on the network callback thread; the list, the state
 * overlay and the flags showingSearchResults, loadingMore, hasMore and nextPage are changed on the
 * main thread. Favorites and reading history come from a shared store and appear in bottom sheets;
 * a book opens the detail screen, while a history entry opens the reader at its recorded chapter.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.TangsanNovelStore;
import com.gartaria.app.databinding.ActivityTangsanNovelBinding;
import com.gartaria.app.databinding.DialogTangsanNovelFavoritesBinding;
import com.gartaria.app.databinding.DialogTangsanNovelHistoryBinding;
import com.gartaria.app.databinding.ItemTangsanBookBinding;
import com.gartaria.app.databinding.ItemTangsanNovelFavoriteBinding;
import com.gartaria.app.databinding.ItemTangsanNovelHistoryBinding;
import com.gartaria.app.tangsan.TangsanNovelApi;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 唐三书屋小说：按分类浏览书目、搜索，收藏与阅读记录以底部弹窗展示；点书进入章节目录。
 */
public class TangsanNovelActivity extends AppCompatActivity {

    /** 首页导航中的分类链接，如 /sort/1_1/。 */
    private static final Pattern CATEGORY_PATTERN = Pattern.compile(
        "<a[^>]+href=['\"](?:https?://[^/'\"]+)?/sort/(\\d+)_1/?['\"][^>]*>([^<]+)</a>",
        Pattern.CASE_INSENSITIVE
    );
    /**
     * 分类页和搜索结果页共用的书目行：s1 为分类，s2 为书名链接，s4 为作者（可带链接）；匹配不跨出当前 li。
     */
    private static final Pattern BOOK_ROW_PATTERN = Pattern.compile(
        "<li>\\s*<span\\s+class=['\"]s1['\"][^>]*>([^<]*)</span>\\s*<span\\s+class=['\"]s2['\"][^>]*>\\s*"
            + "<a[^>]+href=['\"]([^'\"]+)['\"][^>]*>([^<]+)</a>(?:(?!</li>).)*?"
            + "<span\\s+class=['\"]s4['\"][^>]*>\\s*(?:<a[^>]*>)?([^<]*)",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    /**
     * View binding for the activity layout, assigned in onCreate; every UI helper reads it, so
     * they all assume onCreate has already run.
     */
    private ActivityTangsanNovelBinding binding;
    /**
     * Holds the books list itself rather than a copy, so every change to books must be followed by
     * the matching notify call on this adapter.
     */
    private BookAdapter adapter;

    /**
     * Backing list for the main RecyclerView: replaced by page-1 loads and searches, and extended
     * when scrolling loads the next category page.
     */
    private final List<BookItem> books = new ArrayList<>();

    /**
     * The single call started by enqueue; cancelOngoingCall cancels and clears it, and onDestroy
     * uses that so results are not applied after the screen closes.
     */
    private Call runningCall;
    /**
     * Id of the selected tab, used in the /sort/{id}_{page}/ path; while it is empty,
     * reloadCurrent fetches the category list instead of books.
     */
    private String currentCategoryId;
    /**
     * Passed to parseBooks as the fallback label for rows whose own category cell is empty.
     */
    private String currentCategoryName;
    /**
     * Page for the next scroll-triggered load. It starts at 2 because page 1 comes from tab
     * selection, and each load overwrites it with findNextPage's result or -1, so it is read only
     * while hasMore is true.
     */
    private int nextPage = 2;
    /**
     * True while an append request is pending, so repeated scroll events do not start a second
     * append.
     */
    private boolean loadingMore = false;
    /**
     * Whether the last loaded page linked to a further page; cleared at the start of every page-1
     * load so scrolling cannot append while the list is being replaced.
     */
    private boolean hasMore = true;
    /**
     * Search mode: tabs are hidden, tab selection and scroll paging are ignored, and Back returns
     * to the category list.
     */
    private boolean showingSearchResults = false;
    /**
     * Kept so pull-to-refresh and retry can repeat the search; cleared when Back leaves search
     * mode.
     */
    private String currentSearchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content draws behind the system bars; setupInsets then pads the spacer and the list so
        // nothing is covered.
        EdgeToEdge.enable(this);
        binding = ActivityTangsanNovelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // All views and listeners are set up before the first request, because its callbacks use
        // the adapter, the state views and the tab listener.
        setupToolbar();
        setupInsets();
        setupTabs();
        setupList();
        // Retry and pull-to-refresh both go through reloadCurrent, which chooses what to reload
        // from the current mode.
        binding.tangsanRetryButton.setOnClickListener(v -> reloadCurrent());
        binding.tangsanRefresh.setOnRefreshListener(this::reloadCurrent);
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here makes enqueue's failure path return early and makes the isCanceled
        // checks skip results meant for this destroyed screen.
        cancelOngoingCall();
    }

    /** 搜索结果页按返回键回到分类列表，而不是关闭页面。 */
    @Override
    public void onBackPressed() {
        if (showingSearchResults) {
            showingSearchResults = false;
            currentSearchQuery = null;
            // With showingSearchResults now false, reloadCurrent reloads page 1 of the current
            // category, and loadCategoryBooks restores the tabs and title; if no category was ever
            // chosen, the category list is reloaded.
            reloadCurrent();
            return;
        }
        super.onBackPressed();
    }

    private void setupToolbar() {
        binding.tangsanToolbar.setTitle(R.string.tangsan_novel_title);
        binding.tangsanToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.tangsanToolbar.setNavigationOnClickListener(v -> finish());
        // Handles the search, favorites and history menu ids; returning false for any other id
        // leaves it to default handling.
        binding.tangsanToolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_search) {
                showSearchDialog();
                return true;
            }
            if (id == R.id.action_favorites) {
                showFavoritesDialog();
                return true;
            }
            if (id == R.id.action_history) {
                showHistoryDialog();
                return true;
            }
            return false;
        });
    }

    /** 状态栏高度给占位视图，导航栏高度给列表底部内边距。 */
    private void setupInsets() {
        // The listener sits on the app bar, but it also sets the refresh layout's bottom padding
        // from the navigation bar inset.
        ViewCompat.setOnApplyWindowInsetsListener(binding.tangsanAppBar, (v, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams params = binding.tangsanStatusSpacer.getLayoutParams();
            // Layout params are reapplied only when the height changes, which avoids a new layout
            // pass on every inset dispatch.
            if (params.height != statusInsets.top) {
                params.height = statusInsets.top;
                binding.tangsanStatusSpacer.setLayoutParams(params);
            }
            Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // Only the bottom padding changes; the other three sides keep their current values.
            binding.tangsanRefresh.setPadding(
                binding.tangsanRefresh.getPaddingLeft(),
                binding.tangsanRefresh.getPaddingTop(),
                binding.tangsanRefresh.getPaddingRight(),
                navigationInsets.bottom
            );
            // Returning the insets unchanged leaves them available to the app bar's children.
            return insets;
        });
        // Asks for an inset dispatch so the listener runs even if insets were applied before it
        // was set.
        ViewCompat.requestApplyInsets(binding.tangsanAppBar);
    }

    private void setupTabs() {
        binding.tangsanTagTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Object tag = tab.getTag();
                // Tabs built by applyCategories carry a Category tag. Untagged tabs, and any
                // selection while search results are showing, are ignored so the search list is
                // not replaced.
                if (showingSearchResults || !(tag instanceof Category)) {
                    return;
                }
                Category category = (Category) tag;
                currentCategoryId = category.id;
                currentCategoryName = category.name;
                // Page 1 replaces the list; further pages then come from nextPage as the user
                // scrolls.
                loadCategoryBooks(1, false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // 再次点击当前分类时重新加载第一页。
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabSelected(tab);
            }
        });
    }

    private void setupList() {
        // Row taps open the detail screen through the BookItem overload of openBookDetail.
        adapter = new BookAdapter(books, this::openBookDetail);
        binding.tangsanRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.tangsanRecycler.setAdapter(adapter);
        binding.tangsanRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.tangsanRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 仅分类模式向下滚动到距末尾 4 项以内时翻页；搜索结果只有一页。
                if (dy <= 0 || showingSearchResults || loadingMore || !hasMore
                    || TextUtils.isEmpty(currentCategoryId)) {
                    return;
                }
                // Example: with 30 books loaded, reaching visible position 26 (30 - 4) requests
                // nextPage. The cast holds because setupList installs a LinearLayoutManager.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager != null && manager.findLastVisibleItemPosition() >= books.size() - 4) {
                    loadCategoryBooks(nextPage, true);
                }
            }
        });
    }

    /** 下拉刷新与重试共用：依次尝试重新搜索、重载当前分类、重载分类列表。 */
    private void reloadCurrent() {
        // Search mode with an empty query falls through to the category branches.
        if (showingSearchResults && !TextUtils.isEmpty(currentSearchQuery)) {
            loadSearch(currentSearchQuery);
        } else if (!TextUtils.isEmpty(currentCategoryId)) {
            loadCategoryBooks(1, false);
        } else {
            loadCategories();
        }
    }

    /**
     * One overlay serves the loading, empty and error states: an empty message is hidden, and the
     * spinner and retry button are toggled independently.
     */
    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.tangsanStateView.setVisibility(View.VISIBLE);
        binding.tangsanStateMessage.setText(message);
        binding.tangsanStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.tangsanStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.tangsanRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void hideState() {
        binding.tangsanStateView.setVisibility(View.GONE);
    }

    /**
     * After cancel, the old call's callbacks have no effect: fail returns for cancelled calls, and
     * result handlers check isCanceled before applying.
     */
    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /** 分类列表来自首页导航。 */
    private void loadCategories() {
        // Shows the full-screen spinner and the pull-to-refresh indicator while the home page
        // loads.
        showState(getString(R.string.tangsan_loading_message), false, true);
        binding.tangsanRefresh.setRefreshing(true);
        // A one-element array lets the callbacks read the Call that enqueue creates; it is filled
        // in right after enqueue returns.
        final Call[] requestCall = new Call[1];
        enqueue(new Request.Builder().url(TangsanNovelApi.newWebUrlBuilder("/").build()).get().build(),
            new PageHandler() {
                @Override
                public void onPage(String html) {
                    // Parsing runs on the network thread; only applying the result is posted to
                    // the main thread.
                    List<Category> parsed = parseCategories(html);
                    runOnUiThread(() -> {
                        // Drops the result when a newer request has cancelled this one. The holder
                        // is already set by then, because loadCategories assigns it on the main
                        // thread before any posted task runs.
                        if (requestCall[0] != null && !requestCall[0].isCanceled()) {
                            applyCategories(parsed);
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    // Runs on the main thread; the overlay shows the error message with a retry
                    // button.
                    binding.tangsanRefresh.setRefreshing(false);
                    showState(message, true, false);
                }
            });
        // runningCall now holds the call that enqueue just created.
        requestCall[0] = runningCall;
    }

    /** 同一分类链接出现多次时只保留第一次，顺序与页面一致。 */
    private static List<Category> parseCategories(String html) {
        Map<String, Category> map = new LinkedHashMap<>();
        Matcher matcher = CATEGORY_PATTERN.matcher(html);
        // Example: a link to /sort/1_1/ with text " X " gives id 1 and name X. A later link with
        // id 1 is skipped, and so is any link whose text trims to empty.
        while (matcher.find()) {
            String id = matcher.group(1);
            String name = matcher.group(2).trim();
            if (!name.isEmpty() && !map.containsKey(id)) {
                map.put(id, new Category(id, name));
            }
        }
        return new ArrayList<>(map.values());
    }

    /** Tab 先不选中地加入，再选中第一个，由选中回调加载第一页书目。 */
    private void applyCategories(List<Category> categories) {
        binding.tangsanRefresh.setRefreshing(false);
        // Old tabs are removed first so that repeated reloads do not stack duplicate tabs.
        binding.tangsanTagTabs.removeAllTabs();
        // An empty parse shows a retry state; no tabs are added and no book request is made.
        if (categories.isEmpty()) {
            showState(getString(R.string.tangsan_empty_categories), true, false);
            return;
        }
        for (Category category : categories) {
            binding.tangsanTagTabs.addTab(binding.tangsanTagTabs.newTab().setText(category.name).setTag(category), false);
        }
        TabLayout.Tab first = binding.tangsanTagTabs.getTabAt(0);
        if (first != null) {
            first.select();
        }
    }

    /** 分类书目页 /sort/{分类}_{页码}/；append 为 true 时追加到列表末尾。 */
    private void loadCategoryBooks(int page, boolean append) {
        // Leaves search mode first so the scroll and tab listeners treat the list as a category
        // list again.
        showingSearchResults = false;
        binding.tangsanToolbar.setTitle(R.string.tangsan_novel_title);
        binding.tangsanToolbar.setSubtitle(null);
        binding.tangsanTagTabs.setVisibility(View.VISIBLE);
        // Example: category 3, page 2 gives /sort/3_2/; Locale.ROOT keeps the page number in ASCII
        // digits.
        String path = String.format(Locale.ROOT, "/sort/%s_%d/", currentCategoryId, page);
        Request request = new Request.Builder().url(TangsanNovelApi.newWebUrlBuilder(path).build()).get().build();
        // The category name goes along as the fallback label for rows whose category cell is
        // empty.
        requestBooks(request, currentCategoryId, currentCategoryName, page, append);
    }

    private void loadSearch(String query) {
        // Entering search mode hides the tabs and turns off tab callbacks and scroll paging until
        // Back or a category load.
        showingSearchResults = true;
        currentSearchQuery = query;
        binding.tangsanToolbar.setTitle(R.string.tangsan_search_title);
        binding.tangsanToolbar.setSubtitle(query);
        binding.tangsanTagTabs.setVisibility(View.GONE);
        // The query is sent as the form field searchkey in a POST to the site's search script.
        FormBody body = new FormBody.Builder().add("searchkey", query).build();
        Request request = new Request.Builder()
            .url(TangsanNovelApi.newWebUrlBuilder("/modules/article/search.php").build())
            .post(body)
            .build();
        // A null category id marks a search: findNextPage is skipped, so hasMore ends up false.
        requestBooks(request, null, null, 1, false);
    }

    /**
     * 分类与搜索共用的书目请求。新加载总会取消进行中的请求；已有追加在进行时新的追加被忽略。
     * categoryId 为空表示搜索，结果不分页。
     */
    private void requestBooks(Request request, @Nullable String categoryId, @Nullable String categoryName,
                              int page, boolean append) {
        // Only an append can be dropped here. A page-1 load always proceeds, and enqueue cancels
        // whatever is running, including a pending append.
        if (append && loadingMore) {
            return;
        }
        // For a page-1 load this resets loadingMore to false, since any pending append is about to
        // be cancelled.
        loadingMore = append;
        if (!append) {
            // Stops scroll paging until the new first page reports its next-page link.
            hasMore = false;
            // The full-screen loading view appears only when there is no list to show and no
            // pull-to-refresh spinner; otherwise the current list stays visible under the spinner.
            if (books.isEmpty() && !binding.tangsanRefresh.isRefreshing()) {
                showState(getString(R.string.tangsan_loading_message), false, true);
            } else {
                hideState();
            }
            binding.tangsanRefresh.setRefreshing(true);
        }
        final Call[] requestCall = new Call[1];
        enqueue(request, new PageHandler() {
            @Override
            public void onPage(String html) {
                List<BookItem> items = parseBooks(html, categoryName);
                // Example: a category page whose next link points to /sort/3_4/ gives 4, while a
                // search always gives -1.
                int next = categoryId == null ? -1 : findNextPage(html, categoryId);
                runOnUiThread(() -> {
                    // Same stale-result check as in loadCategories: results from a cancelled call
                    // are discarded.
                    if (requestCall[0] != null && !requestCall[0].isCanceled()) {
                        applyBooks(items, next, append);
                    }
                });
            }

            @Override
            public void onError(String message) {
                binding.tangsanRefresh.setRefreshing(false);
                loadingMore = false;
                // A failed page-1 load clears the list and shows the error with retry. A failed
                // append keeps the list, shows a short tip, and leaves hasMore and nextPage
                // unchanged so the next scroll retries the same page.
                if (!append) {
                    books.clear();
                    adapter.notifyDataSetChanged();
                    showState(message, true, false);
                } else {
                    PopTip.show(message);
                }
            }
        });
        requestCall[0] = runningCall;
    }

    /** 行内分类为空时用当前分类名；分类文字去掉方括号。 */
    private static List<BookItem> parseBooks(String html, @Nullable String fallbackCategory) {
        List<BookItem> items = new ArrayList<>();
        Matcher matcher = BOOK_ROW_PATTERN.matcher(html);
        while (matcher.find()) {
            BookItem item = new BookItem();
            // Group 2 is the book link, group 3 its title, and group 4 the author text, which may
            // come from inside an author link.
            item.path = matcher.group(2).trim();
            item.title = matcher.group(3).trim();
            item.author = matcher.group(4).trim();
            // Example: a category cell "[X]" or "【X】" becomes X. If nothing remains,
            // fallbackCategory is used, and that is null for searches.
            String category = matcher.group(1).replaceAll("[\\[\\]【】]", "").trim();
            item.category = category.isEmpty() ? fallbackCategory : category;
            // Rows without a link or title are dropped; an empty author is kept and later hidden
            // by bindText.
            if (!item.path.isEmpty() && !item.title.isEmpty()) {
                items.add(item);
            }
        }
        return items;
    }

    /** 找到本分类“下一页/下页”链接时返回其页码，否则返回 -1。 */
    private static int findNextPage(String html, String categoryId) {
        // The pattern is built per call because the category id is part of it; Pattern.quote keeps
        // the id's characters literal.
        Matcher matcher = Pattern.compile(
            "<a[^>]+href=['\"][^'\"]*/sort/" + Pattern.quote(categoryId) + "_(\\d+)/?['\"][^>]*>\\s*下一?页",
            Pattern.CASE_INSENSITIVE).matcher(html);
        // A page number too large for int makes parseInt throw. This runs inside onPage, so
        // enqueue turns it into an error callback.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    private void applyBooks(List<BookItem> items, int next, boolean append) {
        binding.tangsanRefresh.setRefreshing(false);
        loadingMore = false;
        // A next value of -1 (a search, or no next link) sets hasMore to false; nextPage then
        // holds -1 but is read only while hasMore is true.
        hasMore = next > 0;
        nextPage = next;
        if (append) {
            // Appended rows are reported as a range that starts at the old size, so existing rows
            // are not rebound.
            int start = books.size();
            books.addAll(items);
            adapter.notifyItemRangeInserted(start, items.size());
        } else {
            books.clear();
            books.addAll(items);
            adapter.notifyDataSetChanged();
        }
        // The empty message depends on the mode. It has no retry button because the request itself
        // succeeded.
        if (books.isEmpty()) {
            showState(getString(showingSearchResults ? R.string.tangsan_search_empty : R.string.tangsan_empty_books),
                false, false);
        } else {
            hideState();
        }
    }

    /** 页面请求回调：onPage 在网络线程执行，onError 已切回主线程。 */
    private interface PageHandler {
        /**
         * Any exception thrown from onPage is caught by enqueue and reported through onError.
         */
        void onPage(String html);

        void onError(String message);
    }

    /** 发出请求并记为当前请求；被取消的请求不再回调。 */
    private void enqueue(Request request, PageHandler handler) {
        // Cancelling the previous call first means only the newest request can deliver results.
        cancelOngoingCall();
        // The new call is stored before it is enqueued, so the caller can copy runningCall into
        // its holder as soon as this method returns.
        runningCall = TangsanNovelApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // try-with-resources closes the response on every path, including the throw for a
                // non-2xx status.
                try (Response ignored = response) {
                    if (!response.isSuccessful()) {
                        // Non-2xx statuses become an IOException carrying the code, for example
                        // "HTTP 404", which fail then shows as the message.
                        throw new IOException("HTTP " + response.code());
                    }
                    // A missing body counts as an empty page, which parses to an empty list.
                    handler.onPage(response.body() != null ? response.body().string() : "");
                } catch (Exception e) {
                    fail(call, e);
                }
            }

            private void fail(Call call, Exception e) {
                // Cancelled calls report nothing; cancellation also arrives in OkHttp as an
                // IOException through onFailure.
                if (call.isCanceled()) {
                    return;
                }
                // Exceptions with no message fall back to the generic error string.
                String message = TextUtils.isEmpty(e.getMessage()) ? getString(R.string.tangsan_error_generic) : e.getMessage();
                runOnUiThread(() -> {
                    // Posted to the main thread, and skipped if the activity was destroyed before
                    // the task ran.
                    if (!isDestroyed()) {
                        handler.onError(message);
                    }
                });
            }
        });
    }

    private void showSearchDialog() {
        // The search field is built in code: an outlined text field inside a padded container.
        TextInputLayout layout = new TextInputLayout(this, null,
            com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
        layout.setHint(getString(R.string.tangsan_search_hint));
        TextInputEditText editText = new TextInputEditText(this);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        layout.addView(editText, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        // Converts 20dp to pixels; at density 3.0 that gives 60px on the sides and 30px at the
        // top.
        int padding = (int) (20f * getResources().getDisplayMetrics().density);
        LinearLayoutCompat container = new LinearLayoutCompat(this);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(layout, new LinearLayoutCompat.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
            .setTitle(R.string.tangsan_search_title)
            .setView(container)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.manhua_dao_menu_search, null)
            .create();
        // 显示后再接管确定按钮，关键词为空时弹窗不关闭。
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            Editable editable = editText.getText();
            // Blank or whitespace-only input shows the hint as a tip and keeps the dialog open.
            String query = editable != null ? editable.toString().trim() : "";
            if (TextUtils.isEmpty(query)) {
                PopTip.show(getString(R.string.tangsan_search_hint));
                return;
            }
            dialog.dismiss();
            // Clearing the list first makes requestBooks show the full loading view instead of the
            // old category rows.
            books.clear();
            adapter.notifyDataSetChanged();
            loadSearch(query);
        }));
        dialog.show();
    }

    private void showFavoritesDialog() {
        TangsanNovelStore store = TangsanNovelStore.getInstance(this);
        // 弹窗操作自己的副本，删除时同时改存储和副本。
        List<TangsanNovelStore.FavoriteEntry> entries = new ArrayList<>(store.loadFavorites());
        DialogTangsanNovelFavoritesBinding dialogBinding = DialogTangsanNovelFavoritesBinding
            .inflate(LayoutInflater.from(this));
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogBinding.getRoot());
        // The array holder lets the listener reach the adapter it is being passed to during
        // construction.
        final FavoritesAdapter[] adapterHolder = new FavoritesAdapter[1];
        adapterHolder[0] = new FavoritesAdapter(entries, new FavoritesAdapter.OnFavoriteActionListener() {
            @Override
            public void onOpen(TangsanNovelStore.FavoriteEntry entry) {
                dialog.dismiss();
                openBookDetail(entry.bookPath, entry.title, entry.author, entry.category, entry.coverUrl);
            }

            @Override
            public void onRemove(TangsanNovelStore.FavoriteEntry entry) {
                // The store entry is removed by bookPath, then the same entry is removed from the
                // dialog's copy by position so only that row animates out.
                store.removeFavorite(entry.bookPath);
                // indexOf compares entries with equals; when there is no match, the list is left
                // as it is but the empty state is still refreshed.
                int position = entries.indexOf(entry);
                if (position >= 0) {
                    entries.remove(position);
                    adapterHolder[0].notifyItemRemoved(position);
                }
                updateDialogState(dialogBinding.favoritesEmptyView, dialogBinding.favoritesClearButton, entries);
            }
        });
        dialogBinding.favoritesRecycler.setLayoutManager(new LinearLayoutManager(this));
        dialogBinding.favoritesRecycler.setAdapter(adapterHolder[0]);
        dialogBinding.favoritesClearButton.setOnClickListener(v -> {
            // Clear empties both the store and the dialog's copy, then updateDialogState shows the
            // empty view and disables the button.
            store.clearFavorites();
            entries.clear();
            adapterHolder[0].notifyDataSetChanged();
            updateDialogState(dialogBinding.favoritesEmptyView, dialogBinding.favoritesClearButton, entries);
        });
        // Initial state: the empty message is visible and the clear button is disabled when there
        // are no favorites.
        updateDialogState(dialogBinding.favoritesEmptyView, dialogBinding.favoritesClearButton, entries);
        dialog.show();
    }

    private void showHistoryDialog() {
        TangsanNovelStore store = TangsanNovelStore.getInstance(this);
        // The dialog works on its own ArrayList copy; clear changes both the store and this copy.
        List<TangsanNovelStore.HistoryEntry> entries = new ArrayList<>(store.loadHistory());
        DialogTangsanNovelHistoryBinding dialogBinding = DialogTangsanNovelHistoryBinding
            .inflate(LayoutInflater.from(this));
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogBinding.getRoot());
        // This local adapter shadows the activity's book adapter field inside this method.
        HistoryAdapter adapter = new HistoryAdapter(entries, entry -> {
            dialog.dismiss();
            openReader(entry);
        });
        dialogBinding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        dialogBinding.historyRecycler.setAdapter(adapter);
        dialogBinding.historyClearButton.setOnClickListener(v -> {
            store.clearHistory();
            entries.clear();
            adapter.notifyDataSetChanged();
            updateDialogState(dialogBinding.historyEmptyView, dialogBinding.historyClearButton, entries);
        });
        updateDialogState(dialogBinding.historyEmptyView, dialogBinding.historyClearButton, entries);
        dialog.show();
    }

    /**
     * Shared by both sheets: the empty view is shown, and the clear button disabled, exactly when
     * the list is empty.
     */
    private static void updateDialogState(View emptyView, View clearButton, List<?> entries) {
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        clearButton.setEnabled(!entries.isEmpty());
    }

    /** 阅读记录直接打开记下的章节。 */
    private void openReader(TangsanNovelStore.HistoryEntry entry) {
        Intent intent = new Intent(this, TangsanNovelReaderActivity.class);
        intent.putExtra(TangsanNovelReaderActivity.EXTRA_BOOK_PATH, entry.bookPath);
        intent.putExtra(TangsanNovelReaderActivity.EXTRA_BOOK_TITLE, entry.bookTitle);
        intent.putExtra(TangsanNovelReaderActivity.EXTRA_COVER_URL, entry.coverUrl);
        intent.putExtra(TangsanNovelReaderActivity.EXTRA_CHAPTER_TITLE, entry.chapterTitle);
        intent.putExtra(TangsanNovelReaderActivity.EXTRA_CHAPTER_URL, entry.chapterUrl);
        startActivity(intent);
    }

    private void openBookDetail(BookItem item) {
        // Book rows carry no cover, so null is passed as coverUrl.
        openBookDetail(item.path, item.title, item.author, item.category, null);
    }

    private void openBookDetail(String path, String title, String author, String category, @Nullable String coverUrl) {
        // A null or empty path is ignored and no screen opens.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(this, TangsanNovelDetailActivity.class);
        intent.putExtra(TangsanNovelDetailActivity.EXTRA_BOOK_PATH, path);
        intent.putExtra(TangsanNovelDetailActivity.EXTRA_BOOK_TITLE, title);
        intent.putExtra(TangsanNovelDetailActivity.EXTRA_BOOK_AUTHOR, author);
        intent.putExtra(TangsanNovelDetailActivity.EXTRA_BOOK_CATEGORY, category);
        intent.putExtra(TangsanNovelDetailActivity.EXTRA_COVER_URL, coverUrl);
        startActivity(intent);
    }

    /** 作者与分类以“ · ”连接，空的部分省略。 */
    private static String buildSubtitle(@Nullable String author, @Nullable String category) {
        // Example: null author and category X gives X; author A with an empty category gives A;
        // both present gives "A · X"; both empty gives an empty string.
        if (TextUtils.isEmpty(author)) {
            return category == null ? "" : category;
        }
        return TextUtils.isEmpty(category) ? author : author + " · " + category;
    }

    private static void bindText(TextView view, String text) {
        // Null or empty text hides the view, so a blank subtitle takes no space.
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static final class Category {
        /**
         * id is the number taken from a /sort/{id}_1/ link, and name is the trimmed link text.
         */
        final String id;
        final String name;

        Category(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** 书目行；path 为书页地址（相对或绝对），详情页据此加载目录。列表页不带封面。 */
    private static final class BookItem {
        String path;
        String title;
        String author;
        /**
         * May be null when neither the row nor the current category supplies a label, as happens
         * in search results.
         */
        String category;
    }

    private static final class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

        interface OnBookClickListener {
            void onClick(BookItem item);
        }

        private final List<BookItem> entries;
        private final OnBookClickListener listener;

        BookAdapter(List<BookItem> entries, OnBookClickListener listener) {
            // Keeps the activity's list itself, so the activity's changes show once it calls the
            // matching notify method.
            this.entries = entries;
            this.listener = listener;
        }

        @NonNull
        @Override
        public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookViewHolder(ItemTangsanBookBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
            BookItem item = entries.get(position);
            holder.binding.bookTitle.setText(item.title);
            bindText(holder.binding.bookSubtitle, buildSubtitle(item.author, item.category));
            // Always shows the placeholder image, because book rows have no cover URL.
            holder.binding.bookCover.setImageResource(R.drawable.recyclerview_pic);
            // The listener captures this row's item and is set again on every bind, so recycled
            // holders open the right book.
            holder.itemView.setOnClickListener(v -> listener.onClick(item));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        static final class BookViewHolder extends RecyclerView.ViewHolder {
            final ItemTangsanBookBinding binding;

            BookViewHolder(ItemTangsanBookBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    private static final class FavoritesAdapter
        extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {

        interface OnFavoriteActionListener {
            void onOpen(TangsanNovelStore.FavoriteEntry entry);

            void onRemove(TangsanNovelStore.FavoriteEntry entry);
        }

        private final List<TangsanNovelStore.FavoriteEntry> entries;
        private final OnFavoriteActionListener listener;

        FavoritesAdapter(List<TangsanNovelStore.FavoriteEntry> entries, OnFavoriteActionListener listener) {
            // Holds the dialog's list; onRemove and the clear button edit it and then notify this
            // adapter.
            this.entries = entries;
            this.listener = listener;
        }

        @NonNull
        @Override
        public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FavoriteViewHolder(ItemTangsanNovelFavoriteBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
            TangsanNovelStore.FavoriteEntry entry = entries.get(position);
            Context context = holder.itemView.getContext();
            // A missing title shows the generic unknown-book label.
            holder.binding.favoriteTitle.setText(TextUtils.isEmpty(entry.title)
                ? context.getString(R.string.tangsan_unknown_book) : entry.title);
            bindText(holder.binding.favoriteSubtitle, buildSubtitle(entry.author, entry.category));
            HotkpImageLoader.load(holder.binding.favoriteCover, entry.coverUrl,
                builder -> builder.placeholder(R.drawable.recyclerview_pic));
            holder.itemView.setOnClickListener(v -> listener.onOpen(entry));
            // Remove goes to the listener, which updates both the store and this list.
            holder.binding.favoriteRemove.setOnClickListener(v -> listener.onRemove(entry));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        static final class FavoriteViewHolder extends RecyclerView.ViewHolder {
            final ItemTangsanNovelFavoriteBinding binding;

            FavoriteViewHolder(ItemTangsanNovelFavoriteBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    private static final class HistoryAdapter
        extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        interface OnHistoryClickListener {
            void onItemClick(TangsanNovelStore.HistoryEntry entry);
        }

        private final List<TangsanNovelStore.HistoryEntry> entries;
        private final OnHistoryClickListener listener;
        /**
         * Short date and time in the device's default locale; one instance per adapter, used only
         * from onBindViewHolder on the main thread.
         */
        private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        HistoryAdapter(List<TangsanNovelStore.HistoryEntry> entries, OnHistoryClickListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryViewHolder(ItemTangsanNovelHistoryBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            TangsanNovelStore.HistoryEntry entry = entries.get(position);
            Context context = holder.itemView.getContext();
            holder.binding.historyTitle.setText(TextUtils.isEmpty(entry.bookTitle)
                ? context.getString(R.string.tangsan_unknown_book) : entry.bookTitle);
            holder.binding.historySubtitle.setText(TextUtils.isEmpty(entry.chapterTitle)
                ? context.getString(R.string.tangsan_unknown_chapter) : entry.chapterTitle);
            // timestamp is read as milliseconds since the epoch, as the Date constructor expects.
            holder.binding.historyTimestamp.setText(dateFormat.format(new Date(entry.timestamp)));
            HotkpImageLoader.load(holder.binding.historyCover, entry.coverUrl,
                builder -> builder.placeholder(R.drawable.recyclerview_pic));
            holder.itemView.setOnClickListener(v -> listener.onItemClick(entry));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        static final class HistoryViewHolder extends RecyclerView.ViewHolder {
            final ItemTangsanNovelHistoryBinding binding;

            HistoryViewHolder(ItemTangsanNovelHistoryBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
