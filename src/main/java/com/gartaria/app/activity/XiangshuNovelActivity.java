/*
 * Shows novels from a mobile book site by downloading its HTML pages with OkHttp and pulling
 * fields out with regular expressions. The flow starts with the category page, which builds the
 * tabs. Selecting a tab loads that category's book list, page by page, with infinite scroll. A
 * search dialog swaps the list for a single page of results from a form POST. Favorites and
 * history come from XiangshuNovelStore and are shown in bottom sheets that open the detail or
 * reader screen. Only one request, runningCall, is kept at a time: each loader cancels it first,
 * and callbacks apply results on the UI thread only while their call is not cancelled.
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
import android.widget.LinearLayout;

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
import com.gartaria.app.data.XiangshuNovelStore;
import com.gartaria.app.databinding.ActivityXiangshuNovelBinding;
import com.gartaria.app.databinding.DialogXiangshuNovelFavoritesBinding;
import com.gartaria.app.databinding.DialogXiangshuNovelHistoryBinding;
import com.gartaria.app.databinding.ItemXiangshuBookBinding;
import com.gartaria.app.databinding.ItemXiangshuNovelFavoriteBinding;
import com.gartaria.app.databinding.ItemXiangshuNovelHistoryBinding;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.xiangshu.XiangshuNovelApi;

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
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the paging and search state as plain fields that are changed only on the main thread;
 * network callbacks reach them through runOnUiThread.
 */
public class XiangshuNovelActivity extends AppCompatActivity {

  /**
   * Matches category links with or without the absolute host prefix. Group 1 is the numeric
   * category id and group 2 is the link text used as the name. Only first-page links of the form
   * id_1 match.
   */
  private static final Pattern CATEGORY_PATTERN = Pattern.compile(
      "<a[^>]+href=['\"](?:https?://wap\\.xbiqugu\\.la)?/wapsort/(\\d+)_1/['\"][^>]*>([^<]+)</a>",
      Pattern.CASE_INSENSITIVE);
  /**
   * Matches one list row: a paragraph with class line, a bracketed tag that is skipped, then a
   * book link. Group 1 is the numeric book id and group 2 is the link text used as the title.
   * Group 3 is the text after the slash, up to the closing tag, used as the author; the spaces
   * around it are trimmed later by safeText.
   */
  private static final Pattern BOOK_LINE_PATTERN = Pattern.compile(
      "<p[^>]*class=['\"]line['\"][^>]*>\\s*\\[[^\\]]*]\\s*<a[^>]*href=['\"](?:https?://wap\\.xbiqugu\\.la)?/wapbook/(\\d+)\\.html['\"][^>]*>([^<]+)</a>\\s*/\\s*([^<]+)</p>",
      Pattern.CASE_INSENSITIVE);
  /**
   * Matches one search result block. DOTALL lets the reluctant .*? parts span line breaks, and
   * being reluctant they stop at the nearest closing tag, so neighbouring blocks are not merged.
   * The groups are the book link href, the cover img src and the raw inner HTML of the text block,
   * which the three patterns below then search.
   */
  private static final Pattern SEARCH_BLOCK_PATTERN = Pattern.compile(
      "<div\\s+class=['\"]block['\"][^>]*>\\s*<div\\s+class=['\"]block_img['\"][^>]*>\\s*<a\\s+href=['\"]([^'\"]+)['\"][^>]*>\\s*<img[^>]*?\\ssrc\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>.*?</a>\\s*</div>\\s*<div\\s+class=['\"]block_txt['\"][^>]*>(.*?)</div>\\s*<div[^>]*clear:both[^>]*>.*?</div>\\s*</div>",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  /**
   * Applied only to the text block captured by SEARCH_BLOCK_PATTERN; the first h2 gives the title.
   */
  private static final Pattern SEARCH_TITLE_PATTERN = Pattern.compile("<h2>([^<]+)</h2>", Pattern.CASE_INSENSITIVE);
  /**
   * The category and author lines are each found by their label followed by a full-width or ASCII
   * colon; group 1 is the text up to the paragraph's closing tag.
   */
  private static final Pattern SEARCH_CATEGORY_PATTERN = Pattern
      .compile("分类[：:]\\s*([^<]+)</p>", Pattern.CASE_INSENSITIVE);
  private static final Pattern SEARCH_AUTHOR_PATTERN = Pattern
      .compile("作者[：:]\\s*([^<]+)</p>", Pattern.CASE_INSENSITIVE);

  private ActivityXiangshuNovelBinding binding;
  private BookAdapter adapter;

  /**
   * Backing data of the tabs, replaced as a whole by applyCategories.
   */
  private final List<Category> categories = new ArrayList<>();
  /**
   * Shared by reference with BookAdapter, so every change here must be followed by a notify call
   * on adapter before the next layout.
   */
  private final List<BookItem> books = new ArrayList<>();

  /**
   * The single in-flight request. Each loader cancels it before starting another, so a late
   * response from an older request is dropped by its isCanceled checks instead of overwriting
   * newer results.
   */
  private Call runningCall;
  private String currentCategoryId;
  private String currentCategoryName;
  /**
   * currentPage is the page last applied. nextPage is what the scroll listener asks for next: the
   * parsed next-link number, or currentPage + 1.
   */
  private int currentPage = 1;
  private int nextPage = 2;
  /**
   * loadingMore is true only while an append request runs, and it blocks further appends. hasMore
   * stops paging once a page has no next link.
   */
  private boolean loadingMore = false;
  private boolean hasMore = true;
  /**
   * Search mode changes how the back key, the tab listener, the scroll listener and reloadCurrent
   * behave.
   */
  private boolean showingSearchResults = false;
  private String currentSearchQuery;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EdgeToEdge.enable(this);
    binding = ActivityXiangshuNovelBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    setupToolbar();
    setupInsets();
    setupTabs();
    setupList();
    setupStateActions();
    // Pull to refresh reloads whichever view is current, through the same path as the retry
    // button.
    binding.xiangshuRefresh.setOnRefreshListener(this::reloadCurrent);
    showState(getString(R.string.xiangshu_loading_message), false, true);
    binding.xiangshuRefresh.setRefreshing(true);
    loadCategories();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    cancelOngoingCall();
  }

  @Override
  public void onBackPressed() {
    if (showingSearchResults) {
      exitSearchMode();
      return;
    }
    super.onBackPressed();
  }

  private void setupToolbar() {
    // Returning true marks the search, favorites and history items as handled; any other item id
    // returns false.
    binding.xiangshuToolbar.setNavigationIcon(R.drawable.tab_left);
    binding.xiangshuToolbar.setNavigationOnClickListener((View v) -> finish());
    binding.xiangshuToolbar.setOnMenuItemClickListener(item -> {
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

  private void setupInsets() {
    // Sets the spacer to the status bar height so the app bar content starts below it. Pads the
    // refresh layout by the navigation bar height so the last rows can scroll above that bar. The
    // height is reassigned only when it changes, which avoids a new layout on every insets pass.
    // Returning the insets unconsumed lets other views still receive them.
    ViewCompat.setOnApplyWindowInsetsListener(binding.xiangshuAppBar, (v, insets) -> {
      Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
      ViewGroup.LayoutParams params = binding.xiangshuStatusSpacer.getLayoutParams();
      if (params.height != statusInsets.top) {
        params.height = statusInsets.top;
        binding.xiangshuStatusSpacer.setLayoutParams(params);
      }
      Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
      binding.xiangshuRefresh.setPadding(
          binding.xiangshuRefresh.getPaddingLeft(),
          binding.xiangshuRefresh.getPaddingTop(),
          binding.xiangshuRefresh.getPaddingRight(),
          navigationInsets.bottom);
      return insets;
    });
    // Requests a first dispatch so the spacer gets its size without waiting for an inset change.
    ViewCompat.requestApplyInsets(binding.xiangshuAppBar);
  }

  private void setupTabs() {
    // Each tab carries its Category as its tag, set in applyCategories, and selecting a tab
    // restarts paging for that category from page one. A tab with no Category or an empty id is
    // ignored. In search mode a selection does nothing, so the hidden tabs cannot replace the
    // results.
    binding.xiangshuTagTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        if (tab == null || showingSearchResults) {
          return;
        }
        Object tag = tab.getTag();
        Category category = tag instanceof Category ? (Category) tag : null;
        if (category == null || TextUtils.isEmpty(category.id)) {
          return;
        }
        currentCategoryId = category.id;
        currentCategoryName = category.name;
        currentPage = 1;
        nextPage = 2;
        hasMore = true;
        loadCategoryBooks(category.id, category.name, 1, false);
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        // ignore
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
      }
    });
  }

  private void setupStateActions() {
    binding.xiangshuRetryButton.setOnClickListener(v -> reloadCurrent());
  }

  /**
   * Chooses what to reload in this order: the active search, then the current category, then the
   * category list.
   */
  private void reloadCurrent() {
    if (showingSearchResults && !TextUtils.isEmpty(currentSearchQuery)) {
      loadSearch(currentSearchQuery);
      return;
    }
    if (!TextUtils.isEmpty(currentCategoryId)) {
      loadCategoryBooks(currentCategoryId, currentCategoryName, 1, false);
    } else {
      loadCategories();
    }
  }

  /**
   * Full-screen overlay for loading, empty and error states. A null or empty message hides the
   * text, leaving only the progress bar or the retry button.
   */
  private void showState(String message, boolean showRetry, boolean showProgress) {
    binding.xiangshuStateView.setVisibility(View.VISIBLE);
    binding.xiangshuStateMessage.setText(message);
    binding.xiangshuStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    binding.xiangshuStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    binding.xiangshuRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
  }

  private void hideState() {
    // The message view is not touched here; hiding the container hides it as well.
    binding.xiangshuStateView.setVisibility(View.GONE);
    binding.xiangshuStateProgress.setVisibility(View.GONE);
    binding.xiangshuRetryButton.setVisibility(View.GONE);
  }

  /**
   * Setting runningCall to null after cancelling makes a repeated call do nothing.
   */
  private void cancelOngoingCall() {
    if (runningCall != null) {
      runningCall.cancel();
      runningCall = null;
    }
  }

  private void setupList() {
    adapter = new BookAdapter(books, this::openBookDetail);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    binding.xiangshuRecycler.setLayoutManager(layoutManager);
    binding.xiangshuRecycler.setAdapter(adapter);
    binding.xiangshuRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
    binding.xiangshuRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0 || showingSearchResults || loadingMore || !hasMore
            || TextUtils.isEmpty(currentCategoryId)) {
          return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
          return;
        }
        LinearLayoutManager llm = (LinearLayoutManager) manager;
        // Paging starts once the last visible row is within the last four. For example, with 20
        // books, reaching index 16 requests nextPage.
        if (llm.findLastVisibleItemPosition() >= books.size() - 4) {
          loadCategoryBooks(currentCategoryId, currentCategoryName, nextPage, true);
        }
      }
    });
  }

  /**
   * Leaves search mode and restores the category toolbar before requesting the sort page. Any
   * failure, whether network or parsing, falls back to the built-in list so the screen still has
   * tabs, and the error text is passed on for a toast.
   */
  private void loadCategories() {
    cancelOngoingCall();
    showingSearchResults = false;
    currentSearchQuery = null;
    binding.xiangshuToolbar.setTitle(R.string.xiangshu_novel_title);
    binding.xiangshuToolbar.setSubtitle(null);
    binding.xiangshuTagTabs.setVisibility(View.VISIBLE);
    showState(getString(R.string.xiangshu_loading_message), false, true);
    binding.xiangshuRefresh.setRefreshing(true);
    HttpUrl url = XiangshuNovelApi.newWapUrlBuilder("/sort/").build();
    Request request = new Request.Builder().url(url).get().build();
    runningCall = XiangshuNovelApi.CLIENT.newCall(request);
    runningCall.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A cancelled call has been replaced by a newer request or the screen is gone
        if (call.isCanceled()) {
          return;
        }
        // OkHttp runs callbacks off the main thread, so all view work is posted with
        // runOnUiThread.
        runOnUiThread(() -> applyCategories(defaultCategories(), e.getMessage()));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
          }
          // The whole body is read into a string on the network thread. A missing body is read as
          // empty, which parses to no categories.
          String body = response.body() != null ? response.body().string() : "";
          List<Category> parsed = parseCategories(body);
          runOnUiThread(() -> {
            // The call may be cancelled between parsing and this runnable, so the check is
            // repeated on the UI thread before any state changes.
            if (!call.isCanceled()) applyCategories(parsed, null);
          });
        } catch (Exception e) {
          if (call.isCanceled()) {
            return;
          }
          // Non-success status codes also arrive here, through the IOException thrown above, and
          // get the same built-in list.
          runOnUiThread(() -> applyCategories(defaultCategories(), e.getMessage()));
        } finally {
          // Closing in finally releases the response whether parsing succeeded or threw.
          response.close();
        }
      }
    });
  }

  private List<Category> parseCategories(String html) {
    // A LinkedHashMap keyed by id keeps page order, and for a repeated id the first name wins. For
    // example, links for ids 1, 2, 1 give two categories. Empty HTML or no matches gives an empty
    // list.
    Map<String, Category> map = new LinkedHashMap<>();
    if (TextUtils.isEmpty(html)) {
      return new ArrayList<>(map.values());
    }
    Matcher matcher = CATEGORY_PATTERN.matcher(html);
    while (matcher.find()) {
      String id = safeText(matcher.group(1));
      String name = safeText(matcher.group(2));
      if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
        continue;
      }
      if (!map.containsKey(id)) {
        map.put(id, new Category(id, name));
      }
    }
    return new ArrayList<>(map.values());
  }

  private List<Category> defaultCategories() {
    // Built-in list used when the sort page cannot be loaded. The ids are the strings that
    // loadCategoryBooks inserts into the category path.
    List<Category> fallback = new ArrayList<>();
    fallback.add(new Category("1", "玄幻"));
    fallback.add(new Category("2", "仙侠"));
    fallback.add(new Category("3", "都市"));
    fallback.add(new Category("4", "历史"));
    fallback.add(new Category("5", "网游"));
    fallback.add(new Category("6", "科幻"));
    fallback.add(new Category("7", "其他"));
    return fallback;
  }

  private void applyCategories(List<Category> parsed, @Nullable String errorMessage) {
    // Rebuilds the tabs from scratch and empties the book list. Tabs are added unselected, then
    // the first is selected explicitly, which fires onTabSelected and starts loading its books.
    // With no categories, the retry state shows the error text, or the empty message when the
    // fetch succeeded but nothing parsed.
    binding.xiangshuRefresh.setRefreshing(false);
    categories.clear();
    categories.addAll(parsed);
    binding.xiangshuTagTabs.removeAllTabs();
    books.clear();
    adapter.notifyDataSetChanged();
    if (categories.isEmpty()) {
      showState(
          TextUtils.isEmpty(errorMessage) ? getString(R.string.xiangshu_empty_categories) : errorMessage,
          true,
          false);
      return;
    }
    for (Category category : categories) {
      TabLayout.Tab tab = binding.xiangshuTagTabs.newTab();
      tab.setText(category.name);
      tab.setTag(category);
      binding.xiangshuTagTabs.addTab(tab, false);
    }
    // select calls loadCategoryBooks at once. The hideState that follows hides any loading overlay
    // it showed, so the refresh spinner remains the progress indicator.
    TabLayout.Tab first = binding.xiangshuTagTabs.getTabAt(0);
    if (first != null) {
      first.select();
    }
    hideState();
    // The built-in list still shows tabs, so the error only appears as a toast.
    if (!TextUtils.isEmpty(errorMessage)) {
      PopTip.show(errorMessage);
    }
  }

  private void loadCategoryBooks(String categoryId, String categoryName, int page, boolean append) {
    // page is the number put into the path. When append is true the results are added for infinite
    // scroll; when false they replace the list and paging resets. Only an append is refused while
    // another append runs; a replacing load goes ahead and cancels whatever is in flight.
    if (loadingMore && append) {
      return;
    }
    cancelOngoingCall();
    showingSearchResults = false;
    currentSearchQuery = null;
    binding.xiangshuTagTabs.setVisibility(View.VISIBLE);
    binding.xiangshuToolbar.setTitle(R.string.xiangshu_novel_title);
    binding.xiangshuToolbar.setSubtitle(null);
    currentCategoryId = categoryId;
    currentCategoryName = categoryName;
    if (!append) {
      currentPage = 1;
      nextPage = 2;
      hasMore = true;
    } else {
      loadingMore = true;
    }
    // The full-screen loading state appears only for a replacing load onto an empty list when the
    // swipe spinner is not already showing. A replacing load over existing rows just hides the
    // overlay and relies on the spinner.
    if (!append && books.isEmpty() && !binding.xiangshuRefresh.isRefreshing()) {
      showState(getString(R.string.xiangshu_loading_message), false, true);
    } else if (!append) {
      hideState();
    }
    if (!append) {
      binding.xiangshuRefresh.setRefreshing(true);
    }
    // For example, category "3" and page 2 give /wapsort/3_2/. Locale.ROOT keeps the page number
    // in ASCII digits on any device locale.
    String path = String.format(Locale.ROOT, "/wapsort/%s_%d/", categoryId, page);
    HttpUrl url = XiangshuNovelApi.newWapUrlBuilder(path).build();
    Request request = new Request.Builder().url(url).get().build();
    runningCall = XiangshuNovelApi.CLIENT.newCall(request);
    runningCall.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
          return;
        }
        runOnUiThread(() -> handleLoadError(e.getMessage(), append));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
          }
          String body = response.body() != null ? response.body().string() : "";
          // categoryName and categoryId come from the method arguments, not the fields, so the
          // parsed page matches the request that produced it.
          ParsedBookPage parsed = parseBookList(body, categoryName, categoryId);
          runOnUiThread(() -> {
            if (!call.isCanceled()) applyBookPage(parsed, page, append);
          });
        } catch (Exception e) {
          if (call.isCanceled()) {
            return;
          }
          runOnUiThread(() -> handleLoadError(e.getMessage(), append));
        } finally {
          response.close();
        }
      }
    });
  }

  private ParsedBookPage parseBookList(String html, String category, String categoryId) {
    // Each matched row becomes a BookItem whose category is the given name and whose cover URL is
    // built from the id. Rows with an empty id or title are skipped. Paging depends only on
    // whether a next link for the same category exists.
    ParsedBookPage parsed = new ParsedBookPage();
    parsed.items = new ArrayList<>();
    if (TextUtils.isEmpty(html)) {
      parsed.hasNext = false;
      parsed.nextPage = -1;
      return parsed;
    }
    Matcher matcher = BOOK_LINE_PATTERN.matcher(html);
    while (matcher.find()) {
      String bookId = safeText(matcher.group(1));
      String title = safeText(matcher.group(2));
      String author = safeText(matcher.group(3));
      if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(title)) {
        continue;
      }
      BookItem item = new BookItem();
      item.bookId = bookId;
      item.title = title;
      item.author = author;
      item.category = category;
      item.coverUrl = buildCoverUrl(bookId);
      parsed.items.add(item);
    }
    // Compiled on each call because the category id is part of the pattern; Pattern.quote makes
    // the id match literally. The link must be followed by the next-page text. For example, a link
    // to 3_4 in category 3 gives hasNext true and nextPage 4. A number that cannot be parsed still
    // sets hasNext, with nextPage -1.
    Matcher nextMatcher = Pattern
        .compile("<a[^>]+href=[\"'](?:https?://wap\\.xbiqugu\\.la)?/wapsort/" + Pattern.quote(categoryId)
            + "_(\\d+)/?[\"'][^>]*>\\s*下页", Pattern.CASE_INSENSITIVE)
        .matcher(html);
    if (nextMatcher.find()) {
      parsed.hasNext = true;
      parsed.nextPage = safeParseInt(nextMatcher.group(1), -1);
    } else {
      parsed.hasNext = false;
      parsed.nextPage = -1;
    }
    return parsed;
  }

  private void handleLoadError(@Nullable String message, boolean append) {
    // Stops the spinner and clears the append flag, so a failed page can be requested again by
    // scrolling.
    binding.xiangshuRefresh.setRefreshing(false);
    loadingMore = false;
    // With an empty list there is nothing for a toast to sit on top of, so the retry state is
    // shown for category and search failures alike.
    if (books.isEmpty()) {
      showState(TextUtils.isEmpty(message) ? getString(R.string.xiangshu_error_generic) : message, true, false);
      return;
    }
    // When rows are already shown, the failure is only a toast and the list stays as it was.
    hideState();
    PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.xiangshu_error_generic) : message);
  }

  private void applyBookPage(ParsedBookPage page, int targetPage, boolean append) {
    // Records the applied page and works out the next one: a parsed next page above zero is used,
    // otherwise currentPage + 1. For example, page 2 with a parsed -1 sets nextPage to 3, while
    // hasMore still follows hasNext.
    binding.xiangshuRefresh.setRefreshing(false);
    loadingMore = false;
    currentPage = targetPage;
    nextPage = page.nextPage > 0 ? page.nextPage : currentPage + 1;
    hasMore = page.hasNext;
    if (!append) {
      books.clear();
    }
    // Appends notify only the inserted range, starting at the old size, so existing rows keep
    // their positions; a replace notifies the whole data set.
    int start = books.size();
    books.addAll(page.items);
    if (append) {
      adapter.notifyItemRangeInserted(start, page.items.size());
    } else {
      adapter.notifyDataSetChanged();
    }
    // The empty message depends on the mode. There is no retry button because the request itself
    // succeeded.
    if (books.isEmpty()) {
      showState(
          getString(showingSearchResults ? R.string.xiangshu_search_empty : R.string.xiangshu_empty_books),
          false,
          false);
    } else {
      hideState();
    }
  }

  private void showSearchDialog() {
    // Builds a one-field search dialog around a single-line input.
    TextInputLayout layout = new TextInputLayout(this, null,
        com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
    layout.setHint(getString(R.string.xiangshu_search_hint));
    TextInputEditText editText = new TextInputEditText(this);
    editText.setSingleLine(true);
    editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    View container = wrapDialogContent(layout);
    AlertDialog dialog = new MaterialAlertDialogBuilder(this)
        .setTitle(R.string.xiangshu_search_title)
        .setView(container)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.manhua_dao_menu_search, null)
        .create();
    // The positive button gets its own listener inside the show listener, once the dialog has
    // created its buttons. This replaces the default dismiss-on-click, so an empty query keeps the
    // dialog open and shows the hint as a toast.
    dialog.setOnShowListener(shown -> {
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
        Editable editable = editText.getText();
        String query = editable != null ? editable.toString().trim() : "";
        if (TextUtils.isEmpty(query)) {
          PopTip.show(getString(R.string.xiangshu_search_hint));
          return;
        }
        dialog.dismiss();
        // Emptying the list before loadSearch makes it show the full-screen loading state instead
        // of the old category rows.
        books.clear();
        adapter.notifyDataSetChanged();
        loadSearch(query);
      });
    });
    dialog.show();
  }

  private View wrapDialogContent(View child) {
    // Pads by 20dp converted to pixels. At density 3.0 that is 60px on the sides, 30px on top and
    // none at the bottom.
    int padding = (int) (20f * getResources().getDisplayMetrics().density);
    LinearLayoutCompat container = new LinearLayoutCompat(this);
    container.setPadding(padding, padding / 2, padding, 0);
    container.addView(child, new LinearLayoutCompat.LayoutParams(
        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
        LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
    return container;
  }

  private void loadSearch(String query) {
    // Posts the query as form fields to the search endpoint and replaces the list with the single
    // page of results. Setting hasMore to false, together with the search-mode flag, keeps the
    // scroll listener from paging.
    cancelOngoingCall();
    showingSearchResults = true;
    currentSearchQuery = query;
    binding.xiangshuToolbar.setTitle(R.string.xiangshu_search_title);
    binding.xiangshuToolbar.setSubtitle(query);
    binding.xiangshuTagTabs.setVisibility(View.GONE);
    currentPage = 1;
    nextPage = 2;
    hasMore = false;
    loadingMore = false;
    if (books.isEmpty() && !binding.xiangshuRefresh.isRefreshing()) {
      showState(getString(R.string.xiangshu_loading_message), false, true);
    } else {
      hideState();
    }
    binding.xiangshuRefresh.setRefreshing(true);
    HttpUrl url = XiangshuNovelApi.newWapUrlBuilder("/modules/article/waps.php").build();
    FormBody body = new FormBody.Builder()
        .add("searchkey", query)
        .add("submit", "")
        .build();
    Request request = new Request.Builder().url(url).post(body).build();
    runningCall = XiangshuNovelApi.CLIENT.newCall(request);
    runningCall.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (call.isCanceled()) {
          return;
        }
        runOnUiThread(() -> handleLoadError(e.getMessage(), true));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
          }
          String body = response.body() != null ? response.body().string() : "";
          ParsedBookPage parsed = parseSearchResult(body);
          runOnUiThread(() -> {
            // Search results always apply as page 1 with append false, so they replace the list.
            if (!call.isCanceled()) applyBookPage(parsed, 1, false);
          });
        } catch (Exception e) {
          if (call.isCanceled()) {
            return;
          }
          runOnUiThread(() -> handleLoadError(e.getMessage(), true));
        } finally {
          response.close();
        }
      }
    });
  }

  private ParsedBookPage parseSearchResult(String html) {
    // Every result has hasNext false, so search never pages. Blocks whose link has no numeric book
    // id are dropped. A missing title becomes the unknown-book string, and a missing cover src
    // falls back to the cover built from the id.
    ParsedBookPage parsed = new ParsedBookPage();
    parsed.items = new ArrayList<>();
    parsed.hasNext = false;
    parsed.nextPage = -1;
    if (TextUtils.isEmpty(html)) {
      return parsed;
    }
    Matcher matcher = SEARCH_BLOCK_PATTERN.matcher(html);
    while (matcher.find()) {
      String href = safeText(matcher.group(1));
      String cover = safeText(matcher.group(2));
      String content = safeText(matcher.group(3));
      String bookId = extractBookIdFromLink(href);
      if (TextUtils.isEmpty(bookId)) {
        continue;
      }
      String title = findFirst(content, SEARCH_TITLE_PATTERN);
      String category = findFirst(content, SEARCH_CATEGORY_PATTERN);
      String author = findFirst(content, SEARCH_AUTHOR_PATTERN);
      BookItem item = new BookItem();
      item.bookId = bookId;
      item.title = TextUtils.isEmpty(title) ? getString(R.string.xiangshu_unknown_book) : title;
      item.author = author;
      item.category = category;
      // A relative or protocol-relative src is turned into an absolute URL against the site base.
      item.coverUrl = TextUtils.isEmpty(cover) ? buildCoverUrl(bookId)
          : normalizeUrl(cover, "http://www.xbiqugu.la");
      parsed.items.add(item);
    }
    return parsed;
  }

  private void exitSearchMode() {
    // Clears the search state before reloading so the tab and scroll listeners act on categories
    // again. If no category was chosen yet, it starts from the category list.
    showingSearchResults = false;
    currentSearchQuery = null;
    binding.xiangshuToolbar.setTitle(R.string.xiangshu_novel_title);
    binding.xiangshuToolbar.setSubtitle(null);
    binding.xiangshuTagTabs.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(currentCategoryId)) {
      loadCategoryBooks(currentCategoryId, currentCategoryName, 1, false);
    } else {
      loadCategories();
    }
  }

  private void showFavoritesDialog() {
    // Works on a copy of the stored favorites, so each remove or clear updates the store and the
    // dialog's list separately. The listener is created before the adapter it needs, so it reads
    // the adapter through a one-element holder filled in afterwards.
    XiangshuNovelStore store = XiangshuNovelStore.getInstance(this);
    List<XiangshuNovelStore.FavoriteEntry> entries = new ArrayList<>(store.loadFavorites());
    DialogXiangshuNovelFavoritesBinding dialogBinding = DialogXiangshuNovelFavoritesBinding
        .inflate(LayoutInflater.from(this));
    BottomSheetDialog dialog = new BottomSheetDialog(this);
    dialog.setContentView(dialogBinding.getRoot());
    final FavoritesAdapter[] adapterHolder = new FavoritesAdapter[1];
    FavoritesAdapter.OnFavoriteActionListener listener = new FavoritesAdapter.OnFavoriteActionListener() {
      @Override
      public void onOpen(XiangshuNovelStore.FavoriteEntry entry) {
        dialog.dismiss();
        openBookDetail(entry);
      }

      @Override
      public void onRemove(XiangshuNovelStore.FavoriteEntry entry) {
        // The store is updated first. The local row is then found by book id; if it is missing,
        // the whole adapter is refreshed instead of removing a position.
        store.removeFavorite(entry.bookId);
        int position = indexOfFavorite(entries, entry.bookId);
        FavoritesAdapter adapter = adapterHolder[0];
        if (position >= 0) {
          entries.remove(position);
          if (adapter != null) {
            adapter.notifyItemRemoved(position);
          }
        } else if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        updateFavoritesState(dialogBinding, entries);
      }
    };
    FavoritesAdapter adapter = new FavoritesAdapter(entries, listener);
    adapterHolder[0] = adapter;
    dialogBinding.favoritesRecycler.setLayoutManager(new LinearLayoutManager(this));
    dialogBinding.favoritesRecycler.setAdapter(adapter);
    // Clears both the store and the local copy, then the empty view and the disabled button show
    // the empty state.
    dialogBinding.favoritesClearButton.setOnClickListener(v -> {
      store.clearFavorites();
      entries.clear();
      adapter.notifyDataSetChanged();
      updateFavoritesState(dialogBinding, entries);
    });
    updateFavoritesState(dialogBinding, entries);
    dialog.show();
  }

  private void showHistoryDialog() {
    // Same layout as the favorites sheet but without per-row removal. Tapping a row dismisses the
    // sheet and opens the reader at the recorded chapter.
    XiangshuNovelStore store = XiangshuNovelStore.getInstance(this);
    List<XiangshuNovelStore.HistoryEntry> entries = new ArrayList<>(store.loadHistory());
    DialogXiangshuNovelHistoryBinding dialogBinding = DialogXiangshuNovelHistoryBinding.inflate(
        LayoutInflater.from(this));
    BottomSheetDialog dialog = new BottomSheetDialog(this);
    dialog.setContentView(dialogBinding.getRoot());
    HistoryAdapter adapter = new HistoryAdapter(entries, entry -> {
      if (entry == null) {
        return;
      }
      dialog.dismiss();
      openReader(entry);
    });
    dialogBinding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
    dialogBinding.historyRecycler.setAdapter(adapter);
    dialogBinding.historyClearButton.setOnClickListener(v -> {
      store.clearHistory();
      entries.clear();
      adapter.notifyDataSetChanged();
      updateHistoryState(dialogBinding, entries);
    });
    updateHistoryState(dialogBinding, entries);
    dialog.show();
  }

  private void openReader(XiangshuNovelStore.HistoryEntry entry) {
    // An entry without a chapter URL opens nothing, and by then the sheet has already been
    // dismissed.
    if (TextUtils.isEmpty(entry.chapterUrl)) {
      return;
    }
    Intent intent = new Intent(this, XiangshuNovelReaderActivity.class);
    intent.putExtra("extra_xiangshu_reader_book_id", entry.bookId);
    intent.putExtra("extra_xiangshu_reader_book_title", entry.bookTitle);
    intent.putExtra("extra_xiangshu_reader_cover_url", entry.coverUrl);
    intent.putExtra("extra_xiangshu_reader_chapter_title", entry.chapterTitle);
    intent.putExtra("extra_xiangshu_reader_chapter_url", entry.chapterUrl);
    startActivity(intent);
  }

  private void openBookDetail(XiangshuNovelStore.FavoriteEntry entry) {
    // Uses the same five extra keys as the BookItem overload, so the detail screen gets the same
    // fields whether it is opened from the list or from favorites.
    Intent intent = new Intent(this, XiangshuNovelDetailActivity.class);
    intent.putExtra("extra_xiangshu_book_id", entry.bookId);
    intent.putExtra("extra_xiangshu_book_title", entry.title);
    intent.putExtra("extra_xiangshu_book_author", entry.author);
    intent.putExtra("extra_xiangshu_book_category", entry.category);
    intent.putExtra("extra_xiangshu_cover_url", entry.coverUrl);
    startActivity(intent);
  }

  private static void updateFavoritesState(DialogXiangshuNovelFavoritesBinding binding,
      List<XiangshuNovelStore.FavoriteEntry> entries) {
    // Shows the empty view and disables the clear button when there is nothing to clear.
    boolean empty = entries.isEmpty();
    binding.favoritesEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    binding.favoritesClearButton.setEnabled(!empty);
  }

  private static void updateHistoryState(DialogXiangshuNovelHistoryBinding binding,
      List<XiangshuNovelStore.HistoryEntry> entries) {
    boolean empty = entries.isEmpty();
    binding.historyEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    binding.historyClearButton.setEnabled(!empty);
  }

  private static int indexOfFavorite(List<XiangshuNovelStore.FavoriteEntry> entries, String bookId) {
    // Linear search by book id, skipping null entries. An empty id or no match gives -1.
    if (TextUtils.isEmpty(bookId)) {
      return -1;
    }
    for (int i = 0; i < entries.size(); i++) {
      XiangshuNovelStore.FavoriteEntry entry = entries.get(i);
      if (entry != null && bookId.equals(entry.bookId)) {
        return i;
      }
    }
    return -1;
  }

  private static String buildCoverUrl(String bookId) {
    // Covers are grouped in directories of one thousand ids. For example, id 12345 gives directory
    // 12, then the id as the folder and as the file name with the s.jpg suffix. An empty or
    // non-numeric id gives an empty string, which is passed to the image loader as is.
    int id = safeParseInt(bookId, -1);
    if (id < 0) {
      return "";
    }
    int dir = id / 1000;
    return "http://www.xbiqugu.la/files/article/image/" + dir + "/" + bookId + "/" + bookId + "s.jpg";
  }

  private static String extractBookIdFromLink(String href) {
    // Pulls the numeric id from a book link. A null result makes parseSearchResult skip that
    // block.
    if (TextUtils.isEmpty(href)) {
      return null;
    }
    Matcher matcher = Pattern.compile("/wapbook/(\\d+)\\.html", Pattern.CASE_INSENSITIVE).matcher(href);
    if (matcher.find()) {
      return matcher.group(1);
    }
    return null;
  }

  private static String normalizeUrl(String url, String base) {
    // Absolute URLs pass unchanged, and protocol-relative ones get http: in front. Others are
    // joined to base with exactly one slash, so "a.jpg" and "/a.jpg" both become base + "/a.jpg".
    // url must be non-null; the only caller passes a non-empty value.
    if (url.startsWith("http://") || url.startsWith("https://")) {
      return url;
    }
    if (url.startsWith("//")) {
      return "http:" + url;
    }
    if (!url.startsWith("/")) {
      return base + "/" + url;
    }
    return base + url;
  }

  private static String findFirst(@Nullable String html, Pattern pattern) {
    // Returns the trimmed first group of the first match, or null for empty input or no match.
    if (TextUtils.isEmpty(html)) {
      return null;
    }
    Matcher m = pattern.matcher(html);
    if (m.find()) {
      return safeText(m.group(1));
    }
    return null;
  }

  private static String safeText(@Nullable String value) {
    // Turns a missing regex group into an empty string so callers can test it with
    // TextUtils.isEmpty.
    if (value == null) {
      return "";
    }
    return value.trim();
  }

  private static int safeParseInt(@Nullable String value, int defaultValue) {
    // Empty, non-numeric or out-of-range text returns the default. For example, "12a" and
    // "99999999999" both give -1 when -1 is the default.
    if (TextUtils.isEmpty(value)) {
      return defaultValue;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException ignored) {
      return defaultValue;
    }
  }

  private void openBookDetail(BookItem item) {
    // Rows without a book id are ignored, since the detail screen is keyed by it.
    if (item == null || TextUtils.isEmpty(item.bookId)) {
      return;
    }
    Intent intent = new Intent(this, XiangshuNovelDetailActivity.class);
    intent.putExtra("extra_xiangshu_book_id", item.bookId);
    intent.putExtra("extra_xiangshu_book_title", item.title);
    intent.putExtra("extra_xiangshu_book_author", item.author);
    intent.putExtra("extra_xiangshu_book_category", item.category);
    intent.putExtra("extra_xiangshu_cover_url", item.coverUrl);
    startActivity(intent);
  }

  /**
   * Immutable pair of id and display name, stored as a tab's tag.
   */
  private static final class Category {

    final String id;
    final String name;

    Category(String id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  /**
   * One list row; any field may be empty.
   */
  private static final class BookItem {

    String bookId;
    String title;
    String author;
    String category;
    String coverUrl;
  }

  /**
   * Result of one parse: the items, whether a next link exists, and its page number, or -1 when
   * there is none.
   */
  private static final class ParsedBookPage {

    List<BookItem> items;
    boolean hasNext;
    int nextPage;
  }

  /**
   * Reads the activity's list directly without copying. Each bind sets a new click listener, so a
   * recycled view opens the item it currently shows.
   */
  private static final class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {

    interface OnBookClickListener {

      void onClick(BookItem item);
    }

    private final List<BookItem> entries;
    private final OnBookClickListener listener;

    BookAdapter(List<BookItem> entries, OnBookClickListener listener) {
      this.entries = entries;
      this.listener = listener;
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      ItemXiangshuBookBinding binding = ItemXiangshuBookBinding.inflate(inflater, parent, false);
      return new BookViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
      BookItem item = entries.get(position);
      holder.bind(item, listener);
    }

    @Override
    public int getItemCount() {
      return entries.size();
    }

    static final class BookViewHolder extends RecyclerView.ViewHolder {

      private final ItemXiangshuBookBinding binding;

      BookViewHolder(ItemXiangshuBookBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
      }

      void bind(BookItem item, OnBookClickListener listener) {
        Context context = itemView.getContext();
        binding.bookTitle.setText(TextUtils.isEmpty(item.title)
            ? context.getString(R.string.xiangshu_unknown_book) : item.title);
        String subtitle = buildSubtitle(item.author, item.category);
        binding.bookSubtitle.setText(subtitle);
        binding.bookSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        HotkpImageLoader.load(binding.bookCover, item.coverUrl,
            builder -> builder.placeholder(R.drawable.recyclerview_pic));
        itemView.setOnClickListener(v -> listener.onClick(item));
      }

      /**
       * Joins author and category with a middle dot, dropping whichever one is empty. For example,
       * ("A", null) gives "A", (null, "B") gives "B", and ("A", "B") gives "A · B". Favorites rows
       * use it as well.
       */
      static String buildSubtitle(@Nullable String author, @Nullable String category) {
        if (TextUtils.isEmpty(author) && TextUtils.isEmpty(category)) {
          return "";
        }
        if (TextUtils.isEmpty(author)) {
          return category == null ? "" : category;
        }
        if (TextUtils.isEmpty(category)) {
          return author;
        }
        return author + " · " + category;
      }
    }
  }

  /**
   * A tap on a row opens the detail screen, and the separate remove button deletes the favorite;
   * both go through the listener supplied by showFavoritesDialog.
   */
  private static final class FavoritesAdapter
      extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {

    interface OnFavoriteActionListener {

      void onOpen(XiangshuNovelStore.FavoriteEntry entry);

      void onRemove(XiangshuNovelStore.FavoriteEntry entry);
    }

    private final List<XiangshuNovelStore.FavoriteEntry> entries;
    private final OnFavoriteActionListener listener;

    FavoritesAdapter(List<XiangshuNovelStore.FavoriteEntry> entries,
        OnFavoriteActionListener listener) {
      this.entries = entries;
      this.listener = listener;
    }

    @NonNull
    @Override
    public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      ItemXiangshuNovelFavoriteBinding binding = ItemXiangshuNovelFavoriteBinding
          .inflate(inflater, parent, false);
      return new FavoriteViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
      XiangshuNovelStore.FavoriteEntry entry = entries.get(position);
      holder.bind(entry, listener);
    }

    @Override
    public int getItemCount() {
      return entries.size();
    }

    static final class FavoriteViewHolder extends RecyclerView.ViewHolder {

      private final ItemXiangshuNovelFavoriteBinding binding;

      FavoriteViewHolder(ItemXiangshuNovelFavoriteBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
      }

      void bind(XiangshuNovelStore.FavoriteEntry entry, OnFavoriteActionListener listener) {
        Context context = itemView.getContext();
        binding.favoriteTitle.setText(TextUtils.isEmpty(entry.title)
            ? context.getString(R.string.xiangshu_unknown_book) : entry.title);
        String subtitle = BookAdapter.BookViewHolder.buildSubtitle(entry.author, entry.category);
        binding.favoriteSubtitle.setText(subtitle);
        binding.favoriteSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        HotkpImageLoader.load(binding.favoriteCover, entry.coverUrl,
            builder -> builder.placeholder(R.drawable.recyclerview_pic));
        itemView.setOnClickListener(v -> listener.onOpen(entry));
        binding.favoriteRemove.setOnClickListener(v -> listener.onRemove(entry));
      }
    }
  }

  private static final class HistoryAdapter
      extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    interface OnHistoryClickListener {

      void onItemClick(XiangshuNovelStore.HistoryEntry entry);
    }

    private final List<XiangshuNovelStore.HistoryEntry> entries;
    private final OnHistoryClickListener listener;
    /**
     * One formatter per adapter, showing short date and time in the default locale, used only on
     * the main thread while binding.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    HistoryAdapter(List<XiangshuNovelStore.HistoryEntry> entries, OnHistoryClickListener listener) {
      this.entries = entries;
      this.listener = listener;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      ItemXiangshuNovelHistoryBinding binding = ItemXiangshuNovelHistoryBinding
          .inflate(inflater, parent, false);
      return new HistoryViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
      XiangshuNovelStore.HistoryEntry entry = entries.get(position);
      holder.bind(entry, listener, dateFormat);
    }

    @Override
    public int getItemCount() {
      return entries.size();
    }

    static final class HistoryViewHolder extends RecyclerView.ViewHolder {

      private final ItemXiangshuNovelHistoryBinding binding;

      HistoryViewHolder(ItemXiangshuNovelHistoryBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
      }

      void bind(XiangshuNovelStore.HistoryEntry entry, OnHistoryClickListener listener,
          DateFormat dateFormat) {
        Context context = itemView.getContext();
        binding.historyTitle.setText(TextUtils.isEmpty(entry.bookTitle)
            ? context.getString(R.string.xiangshu_unknown_book) : entry.bookTitle);
        binding.historySubtitle.setText(TextUtils.isEmpty(entry.chapterTitle)
            ? context.getString(R.string.xiangshu_unknown_chapter) : entry.chapterTitle);
        // The Date constructor reads timestamp as milliseconds since the epoch.
        binding.historyTimestamp.setText(dateFormat.format(new Date(entry.timestamp)));
        HotkpImageLoader.load(binding.historyCover, entry.coverUrl,
            builder -> builder.placeholder(R.drawable.recyclerview_pic));
        itemView.setOnClickListener(v -> listener.onItemClick(entry));
      }
    }
  }
}
