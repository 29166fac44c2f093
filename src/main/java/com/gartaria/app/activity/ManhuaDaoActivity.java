/*
 * Shows a comic catalogue in a two-column grid, organised by server-supplied tags shown as tabs,
 * with keyword search and two bottom sheets for locally stored favorites and reading history.
 * Every network load goes through OkHttp with at most one call tracked in runningCall; each new
 * load cancels the previous one, and replies are applied on the UI thread only if their call is
 * still the tracked one. The flow is loadTags, then applyTags, which selects the first tab; the
 * tab listener calls loadComicList; scrolling near the end appends further pages. Search mode
 * hides the tabs and disables paging until back or exitSearchMode returns to the current tag.
 * Tapping a comic or favorite opens a detail screen, and tapping a history entry opens a reader
 * screen.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.ManhuaDaoStore;
import com.gartaria.app.databinding.ActivityManhuaDaoBinding;
import com.gartaria.app.databinding.DialogManhuaDaoFavoritesBinding;
import com.gartaria.app.databinding.DialogManhuaDaoHistoryBinding;
import com.gartaria.app.manhua.ManhuaDaoApi;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below and is mutated only on the UI thread, through lifecycle
 * callbacks, listeners and runIfCurrent.
 */
public class ManhuaDaoActivity extends AppCompatActivity {

    private ActivityManhuaDaoBinding binding;
    /**
     * Tags in tab order, which is the reverse of the server's list order; each tab also carries
     * its Tag object as the tab tag.
     */
    private final List<Tag> tags = new ArrayList<>();
    /**
     * The same list instance is handed to ComicAdapter, so every change here must be followed by
     * an adapter notify call.
     */
    private final List<ComicItem> comics = new ArrayList<>();
    private ComicAdapter adapter;
    
    /**
     * Null until the first tab is selected; retry and pull-to-refresh fall back to loadTags while
     * it is empty.
     */
    private String currentTagId;
    /**
     * The last page actually applied to the grid; it only advances in applyComics, so a failed
     * page request leaves it unchanged.
     */
    private int currentPage = 1;
    /**
     * True while an appending page request is in flight, which stops the scroll listener from
     * queuing the same page again.
     */
    private boolean loadingMore = false;
    /**
     * Becomes false after an empty page, after any error and in search mode; only a page-1 reload
     * sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * The one request whose reply may update the screen; runIfCurrent compares callback calls
     * against it by identity.
     */
    private Call runningCall;

    /**
     * While true, tab selection and scroll paging are ignored and back leaves search instead of
     * closing the screen.
     */
    private boolean showingSearchResults = false;
    private String currentSearchQuery;

    /**
     * tagId is never empty here because parseTags skips such entries; title may be empty, in which
     * case the tab shows the id.
     */
    private static final class Tag {
        final String tagId;
        final String title;

        Tag(String tagId, String title) {
            this.tagId = tagId;
            this.title = title;
        }
    }

    /**
     * One grid cell's data; upText is plain text with any HTML markup already removed.
     */
    private static final class ComicItem {
        final String comicId;
        final String title;
        final String coverUrl;
        final String upText;

        ComicItem(String comicId, String title, String coverUrl, String upText) {
            this.comicId = comicId;
            this.title = title;
            this.coverUrl = coverUrl;
            this.upText = upText;
        }

        /**
         * Returns null for entries without a usable id, and parseComicList drops those entries.
         */
        static ComicItem fromJson(JSONObject object) {
            String id = object.optString("comicid");
            // An id made only of whitespace, such as "  ", trims to empty and is rejected.
            String trimmedId = id != null ? id.trim() : "";
            if (TextUtils.isEmpty(trimmedId)) {
                return null;
            }
            String title = object.optString("title");
            String cover = object.optString("image");
            String upRaw = object.optString("uptext");
            // Html.fromHtml reduces markup to plain text; a missing uptext stays empty rather than
            // being parsed.
            String upText = "";
            if (!TextUtils.isEmpty(upRaw)) {
                upText = Html.fromHtml(upRaw, Html.FROM_HTML_MODE_LEGACY).toString();
            }
            return new ComicItem(trimmedId, title, cover, upText);
        }
    }

    /**
     * Order matters: the binding must be set as content before the setup methods touch its views,
     * and the scroll and tab listeners must exist before loadTags fills the tabs and selects the
     * first one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityManhuaDaoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        setupInsets();
        setupTabs();
        setupList();
        setupStateActions();

        // Pull-to-refresh repeats whatever is shown: the current search, page 1 of the current
        // tag, or the tag list.
        binding.manhuaRefresh.setOnRefreshListener(this::reloadCurrent);

        // The first request; comics load only after a tag tab is selected.
        loadTags();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing runningCall as well as cancelling means any callback still queued finds no
        // match in runIfCurrent and does not touch the destroyed views.
        cancelOngoingCall();
    }

    @Override
    public void onBackPressed() {
        // In search mode, back returns to the tag listing instead of closing the screen.
        if (showingSearchResults) {
            exitSearchMode();
            return;
        }
        super.onBackPressed();
    }

    private void setupToolbar() {
        binding.manhuaToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.manhuaToolbar.setNavigationOnClickListener(v -> finish());
        // Returning false for other ids leaves unknown menu items to default handling.
        binding.manhuaToolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_search) {
                showSearchDialog();
                return true;
            } else if (id == R.id.action_favorites) {
                showFavoritesDialog();
                return true;
            } else if (id == R.id.action_history) {
                showHistoryDialog();
                return true;
            }
            return false;
        });
    }

    /**
     * Edge-to-edge drawing puts content under the system bars, so the spacer takes the status bar
     * height and the refresh layout takes the navigation bar height as bottom padding.
     */
    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.manhuaAppBar, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            android.view.ViewGroup.LayoutParams params = binding.manhuaStatusSpacer.getLayoutParams();
            // Layout params are reassigned only when the height changed, which avoids a relayout
            // on every insets pass.
            if (params.height != statusBars.top) {
                params.height = statusBars.top;
                binding.manhuaStatusSpacer.setLayoutParams(params);
            }
            Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.manhuaRefresh.setPadding(binding.manhuaRefresh.getPaddingLeft(),
                    binding.manhuaRefresh.getPaddingTop(),
                    binding.manhuaRefresh.getPaddingRight(),
                    nav.bottom);
            // Insets are returned unconsumed so that other views can still receive them.
            return insets;
        });
        // Asks for an insets pass at once so the spacer is sized without waiting for the next
        // change.
        ViewCompat.requestApplyInsets(binding.manhuaAppBar);
    }

    /**
     * Tabs act as the tag selector; each selection or reselection restarts that tag at page 1.
     */
    private void setupTabs() {
        binding.manhuaTagTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are hidden during search, but this guard also drops a selection made while
                // search results are shown.
                if (tab == null || showingSearchResults) {
                    return;
                }
                Object tagObj = tab.getTag();
                // A tab without a Tag object, or one whose id is empty, is ignored instead of
                // loading an empty tagid.
                Tag tag = tagObj instanceof Tag ? (Tag) tagObj : null;
                if (tag == null || TextUtils.isEmpty(tag.tagId)) {
                    return;
                }
                currentTagId = tag.tagId;
                currentPage = 1;
                hasMore = true;
                loadComicList(tag.tagId, currentPage, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab reloads it from page 1, giving tapping a tab the
                // same effect as a refresh.
                onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The grid has two columns; the adapter opens the detail screen on tap.
     */
    private void setupList() {
        adapter = new ComicAdapter(comics, this::openComicDetail);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        binding.manhuaRecycler.setLayoutManager(layoutManager);
        binding.manhuaRecycler.setAdapter(adapter);
        binding.manhuaRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.manhuaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                // Paging only runs on downward scrolls (dy > 0) in tag mode, with no request in
                // flight, more pages expected and no refresh spinner showing.
                if (dy <= 0 || showingSearchResults || loadingMore || !hasMore || binding.manhuaRefresh.isRefreshing()) {
                    return;
                }
                // For example, with 20 items loaded and the last visible position at 16, 16 >= 20
                // - 4 holds and the next page is requested.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fetch the next page once the user is within four items of the end
                if (totalItemCount > 0 && lastVisibleItem >= totalItemCount - 4) {
                    loadMoreIfNeeded();
                }
            }
        });
    }

    /**
     * Retry repeats the most specific failed step: the search, else page 1 of the tag, else the
     * tag list itself.
     */
    private void setupStateActions() {
        binding.manhuaRetryButton.setOnClickListener(v -> {
            if (showingSearchResults && !TextUtils.isEmpty(currentSearchQuery)) {
                loadSearch(currentSearchQuery);
            } else if (!TextUtils.isEmpty(currentTagId)) {
                loadComicList(currentTagId, 1, false);
            } else {
                loadTags();
            }
        });
    }

    /**
     * The state view overlays the grid; an empty message hides the text row, so a spinner can be
     * shown alone.
     */
    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.manhuaStateView.setVisibility(View.VISIBLE);
        binding.manhuaStateMessage.setText(message);
        binding.manhuaStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.manhuaStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.manhuaRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not clear the message text; showState always sets it again before showing the view.
     */
    private void hideState() {
        binding.manhuaStateView.setVisibility(View.GONE);
        binding.manhuaStateProgress.setVisibility(View.GONE);
        binding.manhuaRetryButton.setVisibility(View.GONE);
    }

    /**
     * Cancelling makes OkHttp report the call through onFailure, and runIfCurrent then drops that
     * report because runningCall no longer points to it.
     */
    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /** Runs the update on the UI thread unless a newer load has replaced or cancelled its call. */
    private void runIfCurrent(Call call, Runnable action) {
        // The identity check runs on the UI thread, after any later load on that thread has
        // replaced runningCall, so stale replies are reliably ignored.
        runOnUiThread(() -> {
            if (call == runningCall) {
                action.run();
            }
        });
    }

    /**
     * Leaves search mode and restores the default toolbar before the request, so the tab listener
     * accepts the first-tab selection that applyTags makes later.
     */
    private void loadTags() {
        cancelOngoingCall();
        showingSearchResults = false;
        currentSearchQuery = null;
        binding.manhuaToolbar.setTitle(R.string.manhua_dao_title);
        binding.manhuaToolbar.setSubtitle(null);
        binding.manhuaTagTabs.setVisibility(View.VISIBLE);
        showState(getString(R.string.manhua_dao_loading_message), false, true);
        // The spinner stays on until applyTags or handleError turns it off.
        binding.manhuaRefresh.setRefreshing(true);

        HttpUrl url = ManhuaDaoApi.newBaseUrlBuilder()
                .addQueryParameter("type", "tags")
                .build();
        Request request = new Request.Builder().url(url).get().build();
        // runningCall is assigned before enqueue, so a callback can never arrive before the field
        // names its call.
        runningCall = ManhuaDaoApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Call call, @androidx.annotation.NonNull IOException e) {
                runIfCurrent(call, () -> handleError(e.getMessage(), true));
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull Call call, @androidx.annotation.NonNull Response response) throws IOException {
                // Reading and parsing run on OkHttp's background thread; only applying the result
                // goes to the UI thread.
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // An empty or missing body becomes "", which JSONObject rejects, so the reply
                    // is reported as an error.
                    String body = response.body() != null ? response.body().string() : "";
                    List<Tag> parsed = parseTags(body);
                    // A tag-list failure is always shown full-screen with retry, because without
                    // tags there is nothing to browse.
                    runIfCurrent(call, () -> applyTags(parsed));
                } catch (Exception ex) {
                    runIfCurrent(call, () -> handleError(ex.getMessage(), true));
                } finally {
                    // The response is closed on every path, including non-2xx codes and parse
                    // errors.
                    response.close();
                }
            }
        });
    }

    /**
     * Rebuilds the tabs from scratch and empties the grid; an empty result is shown as an error
     * with retry.
     */
    private void applyTags(List<Tag> parsed) {
        binding.manhuaRefresh.setRefreshing(false);
        tags.clear();
        tags.addAll(parsed);
        // Reverses the server order in place, so the last tag in the reply becomes the first tab
        // and is the one loaded.
        Collections.reverse(tags);
        binding.manhuaTagTabs.removeAllTabs();
        comics.clear();
        // The grid is emptied before the first tag loads, so loadComicList shows the full loading
        // state.
        adapter.notifyDataSetChanged();
        if (tags.isEmpty()) {
            showState(getString(R.string.manhua_dao_error_generic), true, false);
            return;
        }
        for (Tag tag : tags) {
            TabLayout.Tab tab = binding.manhuaTagTabs.newTab();
            tab.setText(TextUtils.isEmpty(tag.title) ? tag.tagId : tag.title);
            tab.setTag(tag);
            // Tabs are added unselected so that adding them does not fire the tab listener once
            // per tab; the single explicit select below triggers one load.
            binding.manhuaTagTabs.addTab(tab, false);
        }
        hideState();
        // Selecting index 0 fires onTabSelected, which starts loadComicList for that tag.
        TabLayout.Tab firstTab = binding.manhuaTagTabs.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }
    }

    /**
     * Handler for pull-to-refresh and exiting search; the checks go from search, to tag, to tag
     * list.
     */
    private void reloadCurrent() {
        if (showingSearchResults && !TextUtils.isEmpty(currentSearchQuery)) {
            loadSearch(currentSearchQuery);
            return;
        }
        if (!TextUtils.isEmpty(currentTagId)) {
            currentPage = 1;
            hasMore = true;
            loadComicList(currentTagId, currentPage, false);
        } else {
            loadTags();
        }
    }

    /**
     * Loads currentPage + 1; for example, with page 3 shown it requests page 4, and currentPage
     * becomes 4 only after that page is applied.
     */
    private void loadMoreIfNeeded() {
        if (TextUtils.isEmpty(currentTagId) || loadingMore || !hasMore) {
            return;
        }
        int next = currentPage + 1;
        loadComicList(currentTagId, next, true);
    }

    /**
     * With append false the grid is replaced by page 1; with append true the page is added to the
     * end and loadingMore blocks further paging until the reply.
     */
    private void loadComicList(String tagId, int page, boolean append) {
        cancelOngoingCall();
        showingSearchResults = false;
        currentSearchQuery = null;
        binding.manhuaToolbar.setTitle(R.string.manhua_dao_title);
        binding.manhuaToolbar.setSubtitle(null);
        binding.manhuaTagTabs.setVisibility(View.VISIBLE);
        // A fresh load resets paging here as well, because callers such as retry pass page 1
        // without resetting the fields themselves.
        if (!append) {
            currentPage = 1;
            hasMore = true;
        } else {
            loadingMore = true;
        }
        // The full-screen loader is used only when the grid is empty and no refresh spinner is
        // already showing; otherwise the current items stay visible under the spinner.
        if (comics.isEmpty() && !binding.manhuaRefresh.isRefreshing()) {
            showState(getString(R.string.manhua_dao_loading_message), false, true);
        } else {
            hideState();
        }
        binding.manhuaRefresh.setRefreshing(true);

        HttpUrl url = ManhuaDaoApi.newBaseUrlBuilder()
                .addQueryParameter("type", "comiclist")
                .addQueryParameter("tagid", tagId)
                .addQueryParameter("page", String.valueOf(page))
                .build();
        Request request = new Request.Builder().url(url).get().build();
        // Replaces any previous call, so a pending tag switch, page or search reply can no longer
        // update the grid.
        runningCall = ManhuaDaoApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Call call, @androidx.annotation.NonNull IOException e) {
                // An error becomes blocking only if nothing is on screen; with items loaded it is
                // shown as a short PopTip.
                runIfCurrent(call, () -> handleError(e.getMessage(), comics.isEmpty()));
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull Call call, @androidx.annotation.NonNull Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body() != null ? response.body().string() : "";
                    List<ComicItem> parsed = parseComicList(body);
                    // append and page are captured from this request, so a stale value from a
                    // later load cannot be applied to this reply.
                    runIfCurrent(call, () -> applyComics(parsed, append, page));
                } catch (Exception ex) {
                    runIfCurrent(call, () -> handleError(ex.getMessage(), comics.isEmpty()));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Clears the spinner and loadingMore flag before merging, so paging can resume once the items
     * are shown.
     */
    private void applyComics(List<ComicItem> parsed, boolean append, int page) {
        binding.manhuaRefresh.setRefreshing(false);
        loadingMore = false;
        // A page-1 reply replaces the grid, and an appended page is added after the existing
        // items.
        if (!append) {
            comics.clear();
        }
        comics.addAll(parsed);
        adapter.notifyDataSetChanged();
        if (append) {
            currentPage = page;
        } else {
            currentPage = 1;
        }
        // An empty page ends paging for this tag; for example, an empty page 5 after page 4 sets
        // hasMore false and further scrolling requests nothing.
        hasMore = !parsed.isEmpty();
        if (comics.isEmpty()) {
            showState(getString(R.string.manhua_dao_empty), false, false);
        } else {
            hideState();
        }
    }

    /**
     * Search shows one result list: paging is switched off and the tabs are hidden, and the
     * toolbar subtitle shows the keyword.
     */
    private void loadSearch(String keyword) {
        cancelOngoingCall();
        showingSearchResults = true;
        currentSearchQuery = keyword;
        binding.manhuaToolbar.setTitle(R.string.manhua_dao_search_title);
        binding.manhuaToolbar.setSubtitle(keyword);
        binding.manhuaTagTabs.setVisibility(View.GONE);
        // Clears any paging state left over from the tag listing so nothing appends to search
        // results.
        loadingMore = false;
        hasMore = false;
        currentPage = 1;
        // Callers that clear the grid first get the full-screen loader; a refresh keeps the old
        // results visible under the spinner.
        if (comics.isEmpty() && !binding.manhuaRefresh.isRefreshing()) {
            showState(getString(R.string.manhua_dao_loading_message), false, true);
        } else {
            hideState();
        }
        binding.manhuaRefresh.setRefreshing(true);

        HttpUrl url = ManhuaDaoApi.newBaseUrlBuilder()
                .addQueryParameter("type", "search")
                .addQueryParameter("text", keyword)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        runningCall = ManhuaDaoApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@androidx.annotation.NonNull Call call, @androidx.annotation.NonNull IOException e) {
                runIfCurrent(call, () -> handleError(e.getMessage(), comics.isEmpty()));
            }

            @Override
            public void onResponse(@androidx.annotation.NonNull Call call, @androidx.annotation.NonNull Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body() != null ? response.body().string() : "";
                    List<ComicItem> parsed = parseSearchList(body);
                    runIfCurrent(call, () -> applySearch(parsed));
                } catch (Exception ex) {
                    runIfCurrent(call, () -> handleError(ex.getMessage(), comics.isEmpty()));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Always replaces the grid, since search has no pages; an empty reply shows the
     * search-specific empty message without retry.
     */
    private void applySearch(List<ComicItem> parsed) {
        binding.manhuaRefresh.setRefreshing(false);
        comics.clear();
        comics.addAll(parsed);
        adapter.notifyDataSetChanged();
        if (comics.isEmpty()) {
            showState(getString(R.string.manhua_dao_search_empty), false, false);
        } else {
            hideState();
        }
    }

    /**
     * hasMore is cleared as well, so a failed page stops automatic paging until a refresh or tab
     * selection resets it.
     */
    private void handleError(String message, boolean blockingState) {
        binding.manhuaRefresh.setRefreshing(false);
        loadingMore = false;
        hasMore = false;
        // Blocking errors replace the grid with the message and a retry button; otherwise the grid
        // stays and the error appears as a PopTip, falling back to a generic text when the
        // exception has no message.
        if (blockingState) {
            showState(TextUtils.isEmpty(message) ? getString(R.string.manhua_dao_error_generic) : message, true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.manhua_dao_error_generic) : message);
        }
    }

    /**
     * Builds the input view in code and wraps it in padding; the query is trimmed before use.
     */
    private void showSearchDialog() {
        TextInputLayout inputLayout = new TextInputLayout(this, null, com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
        inputLayout.setHint(getString(R.string.manhua_dao_search_hint));
        TextInputEditText editText = new TextInputEditText(this);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        inputLayout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View content = wrapDialogContent(inputLayout);

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.manhua_dao_search_title)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.manhua_dao_menu_search, null)
                .create();

        // The positive button is rebound so an empty query keeps the dialog open
        dialog.setOnShowListener(d -> {
            AlertDialog alert = (AlertDialog) d;
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                // A query of only spaces trims to empty and is refused with the hint text.
                String keyword = editText.getText() != null ? editText.getText().toString().trim() : "";
                if (TextUtils.isEmpty(keyword)) {
                    PopTip.show(getString(R.string.manhua_dao_search_hint));
                    return;
                }
                alert.dismiss();
                // Clearing the grid before loadSearch makes it show the full-screen loader instead
                // of the previous tag's comics.
                comics.clear();
                adapter.notifyDataSetChanged();
                loadSearch(keyword);
            });
        });
        dialog.show();
    }

    /**
     * Pads the dialog view using density-independent units: 20dp per side and 10dp on top, for
     * example 40px and 20px at density 2.0, with no bottom padding.
     */
    private View wrapDialogContent(View child) {
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayoutCompat container = new LinearLayoutCompat(this);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(child, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /**
     * Restores the tag UI and then reloads through reloadCurrent, which now takes the tag branch
     * because showingSearchResults is false.
     */
    private void exitSearchMode() {
        showingSearchResults = false;
        currentSearchQuery = null;
        binding.manhuaToolbar.setTitle(R.string.manhua_dao_title);
        binding.manhuaToolbar.setSubtitle(null);
        binding.manhuaTagTabs.setVisibility(View.VISIBLE);
        // Old search results stay visible under the refresh spinner until the tag page arrives.
        reloadCurrent();
    }

    /**
     * Shows stored reading history in a bottom sheet; tapping an entry closes the sheet and opens
     * the reader at that entry's chapter.
     */
    private void showHistoryDialog() {
        ManhuaDaoStore store = ManhuaDaoStore.getInstance(this);
        // Works on a local copy, so clearing it below does not alter the list the store returned.
        List<ManhuaDaoStore.HistoryEntry> entries = new ArrayList<>(store.loadHistory());
        DialogManhuaDaoHistoryBinding historyBinding = DialogManhuaDaoHistoryBinding.inflate(LayoutInflater.from(this));
        BottomSheetDialog sheet = new BottomSheetDialog(this);

        // Passes the entry's comic and chapter ids, titles and cover under the reader's extra
        // keys.
        HistoryAdapter historyAdapter = new HistoryAdapter(entries, entry -> {
            if (entry == null) {
                return;
            }
            sheet.dismiss();
            Intent intent = new Intent(this, ManhuaDaoReaderActivity.class);
            intent.putExtra("extra_reader_manhua_dao_comic_id", entry.comicId);
            intent.putExtra("extra_reader_manhua_dao_comic_title", entry.comicTitle);
            intent.putExtra("extra_reader_manhua_dao_chapter_id", entry.chapterId);
            intent.putExtra("extra_reader_manhua_dao_chapter_title", entry.chapterTitle);
            intent.putExtra("extra_reader_manhua_dao_cover_url", entry.coverUrl);
            startActivity(intent);
        });

        historyBinding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyBinding.historyRecycler.setAdapter(historyAdapter);
        historyBinding.historyEmptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        // Clear is disabled when there is nothing to clear, and is disabled again right after
        // clearing.
        historyBinding.historyClearButton.setEnabled(!entries.isEmpty());
        // Clears persistent history and the shown copy together, so the sheet matches the store
        // without reloading it.
        historyBinding.historyClearButton.setOnClickListener(v -> {
            store.clearHistory();
            entries.clear();
            historyAdapter.notifyDataSetChanged();
            historyBinding.historyEmptyView.setVisibility(View.VISIBLE);
            historyBinding.historyClearButton.setEnabled(false);
        });

        sheet.setContentView(historyBinding.getRoot());
        sheet.show();
    }

    /**
     * Shows stored favorites in a bottom sheet where each entry can be opened or removed one by
     * one, or all can be cleared.
     */
    private void showFavoritesDialog() {
        ManhuaDaoStore store = ManhuaDaoStore.getInstance(this);
        List<ManhuaDaoStore.FavoriteEntry> entries = new ArrayList<>(store.loadFavorites());
        DialogManhuaDaoFavoritesBinding favoritesBinding = DialogManhuaDaoFavoritesBinding.inflate(LayoutInflater.from(this));
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        // Holder lets the listener reach the adapter it is passed to
        final FavoritesAdapter[] adapterHolder = new FavoritesAdapter[1];
        // The listener needs the adapter it is passed to, so it reads it from the holder after
        // construction instead of capturing a variable.
        adapterHolder[0] = new FavoritesAdapter(entries, new FavoritesAdapter.OnFavoriteActionListener() {
            @Override
            public void onOpen(ManhuaDaoStore.FavoriteEntry entry) {
                sheet.dismiss();
                openComicDetail(new ComicItem(entry.comicId, entry.comicTitle, entry.coverUrl, ""));
            }

            @Override
            public void onRemove(ManhuaDaoStore.FavoriteEntry entry) {
                // Removes from persistent storage first; the list below only mirrors the store for
                // this sheet.
                store.removeFavorite(entry.comicId);
                // The bound entry is normally the list's own element, so it is found and removed
                // with a single-row animation.
                int index = entries.indexOf(entry);
                if (index >= 0) {
                    entries.remove(index);
                    if (adapterHolder[0] != null) {
                        adapterHolder[0].notifyItemRemoved(index);
                    }
                } else {
                    // If the entry is not in the list, the shown list is reloaded from the store
                    // and fully redrawn.
                    entries.clear();
                    entries.addAll(store.loadFavorites());
                    if (adapterHolder[0] != null) {
                        adapterHolder[0].notifyDataSetChanged();
                    }
                }
                // Empty view and clear button are refreshed after either branch, so removing the
                // last favorite shows the empty state.
                favoritesBinding.favoritesEmptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
                favoritesBinding.favoritesClearButton.setEnabled(!entries.isEmpty());
            }
        });

        favoritesBinding.favoritesRecycler.setLayoutManager(new LinearLayoutManager(this));
        favoritesBinding.favoritesRecycler.setAdapter(adapterHolder[0]);
        favoritesBinding.favoritesEmptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        favoritesBinding.favoritesClearButton.setEnabled(!entries.isEmpty());
        // Clears the store and the shown list together, then shows the empty state without
        // reloading.
        favoritesBinding.favoritesClearButton.setOnClickListener(v -> {
            store.clearFavorites();
            entries.clear();
            if (adapterHolder[0] != null) {
                adapterHolder[0].notifyDataSetChanged();
            }
            favoritesBinding.favoritesEmptyView.setVisibility(View.VISIBLE);
            favoritesBinding.favoritesClearButton.setEnabled(false);
        });

        sheet.setContentView(favoritesBinding.getRoot());
        sheet.show();
    }

    /**
     * Passes the comic's id, title, cover and update text as extras; favorites pass an empty
     * update text.
     */
    private void openComicDetail(ComicItem item) {
        Intent intent = new Intent(this, ManhuaDaoDetailActivity.class);
        intent.putExtra("extra_manhua_dao_comic_id", item.comicId);
        intent.putExtra("extra_manhua_dao_comic_title", item.title);
        intent.putExtra("extra_manhua_dao_comic_cover", item.coverUrl);
        intent.putExtra("extra_manhua_dao_comic_uptext", item.upText);
        startActivity(intent);
    }

    /**
     * Keeps the server order; applyTags reverses it. Entries that are not objects or lack a tagid
     * are skipped.
     */
    private List<Tag> parseTags(String body) throws JSONException {
        // Invalid JSON throws here and reaches the catch in onResponse, which reports it through
        // handleError.
        JSONObject root = new JSONObject(body);
        JSONArray list = root.optJSONArray("list");
        List<Tag> result = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // optString gives "" for a missing key, so entries without a tagid are dropped by
                // the empty check.
                String tagId = obj.optString("tagid");
                if (TextUtils.isEmpty(tagId)) {
                    continue;
                }
                String title = obj.optString("tagtitle");
                result.add(new Tag(tagId, title));
            }
        }
        return result;
    }

    /**
     * A reply without a list array yields an empty page, which applyComics treats as the end of
     * paging.
     */
    private List<ComicItem> parseComicList(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        JSONArray list = root.optJSONArray("list");
        List<ComicItem> result = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // fromJson returns null for entries without a usable id, and those entries are
                // left out.
                ComicItem item = ComicItem.fromJson(obj);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Search entries use the same id and cover keys as list entries, but no update text is read,
     * so the text row stays blank.
     */
    private List<ComicItem> parseSearchList(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        JSONArray list = root.optJSONArray("list");
        List<ComicItem> result = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Ids are trimmed as in ComicItem.fromJson, so a whitespace-only id is skipped
                // here too.
                String comicId = obj.optString("comicid");
                String trimmedId = comicId != null ? comicId.trim() : "";
                if (TextUtils.isEmpty(trimmedId)) {
                    continue;
                }
                String title = obj.optString("title");
                String cover = obj.optString("image");
                result.add(new ComicItem(trimmedId, title, cover, ""));
            }
        }
        return result;
    }

    /**
     * Binds the shared comics list to grid cells; it holds no data of its own, so callers notify
     * it after changing that list.
     */
    private static final class ComicAdapter extends RecyclerView.Adapter<ComicAdapter.ComicViewHolder> {

        interface OnItemClickListener {
            void onItemClick(ComicItem item);
        }

        /**
         * The activity's comics list itself, not a copy.
         */
        private final List<ComicItem> data;
        private final OnItemClickListener listener;

        ComicAdapter(List<ComicItem> data, OnItemClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        @androidx.annotation.NonNull
        @Override
        public ComicViewHolder onCreateViewHolder(@androidx.annotation.NonNull android.view.ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manhua_dao_comic, parent, false);
            return new ComicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull ComicViewHolder holder, int position) {
            // Positions index straight into the shared list, so it must not change without a
            // notify call.
            holder.bind(data.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up its three views once per cell and reuses them across binds.
         */
        static final class ComicViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverView;
            final TextView titleView;
            final TextView upTextView;

            ComicViewHolder(@androidx.annotation.NonNull View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.manhuaComicCover);
                titleView = itemView.findViewById(R.id.manhuaComicTitle);
                upTextView = itemView.findViewById(R.id.manhuaComicUpText);
            }

            /**
             * Rebinding sets every field, so recycled cells keep no text, image or click target
             * from a previous comic.
             */
            void bind(ComicItem item, OnItemClickListener listener) {
                Context context = itemView.getContext();
                titleView.setText(TextUtils.isEmpty(item.title) ? context.getString(R.string.manhua_dao_unknown_title) : item.title);
                // An empty update text is set explicitly to clear whatever a recycled cell showed
                // before.
                upTextView.setText(TextUtils.isEmpty(item.upText) ? "" : item.upText);
                HotkpImageLoader.load(coverView, item.coverUrl,
                        builder -> builder.placeholder(R.drawable.recyclerview_pic));
                // The listener is rebound on each bind so it always refers to this position's
                // current item.
                itemView.setOnClickListener(v -> listener.onItemClick(item));
            }
        }
    }

    /**
     * Binds history entries, showing comic, chapter, time of reading and cover; taps go to the
     * listener.
     */
    private static final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        interface OnHistoryClickListener {
            void onItemClick(ManhuaDaoStore.HistoryEntry entry);
        }

        private final List<ManhuaDaoStore.HistoryEntry> entries;
        private final OnHistoryClickListener listener;
        /**
         * One formatter per adapter, short date and time in the device's default locale, shared by
         * all rows.
         */
        private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        HistoryAdapter(List<ManhuaDaoStore.HistoryEntry> entries, OnHistoryClickListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @androidx.annotation.NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@androidx.annotation.NonNull android.view.ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic_history, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull HistoryViewHolder holder, int position) {
            // The formatter is passed in instead of created per row.
            holder.bind(entries.get(position), listener, dateFormat);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Holds the four row views found once per inflated row.
         */
        static final class HistoryViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverView;
            final TextView titleView;
            final TextView chapterView;
            final TextView timestampView;

            HistoryViewHolder(@androidx.annotation.NonNull View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.historyCover);
                titleView = itemView.findViewById(R.id.historyComicTitle);
                chapterView = itemView.findViewById(R.id.historyChapterTitle);
                timestampView = itemView.findViewById(R.id.historyTimestamp);
            }

            /**
             * Empty titles fall back to placeholder strings; the timestamp is read as milliseconds
             * since the epoch by Date.
             */
            void bind(ManhuaDaoStore.HistoryEntry entry, OnHistoryClickListener listener, DateFormat dateFormat) {
                Context context = itemView.getContext();
                titleView.setText(TextUtils.isEmpty(entry.comicTitle)
                        ? context.getString(R.string.manhua_dao_unknown_title)
                        : entry.comicTitle);
                chapterView.setText(TextUtils.isEmpty(entry.chapterTitle)
                        ? context.getString(R.string.manhua_dao_unknown_chapter)
                        : entry.chapterTitle);
                // For example, a timestamp of 0 would show the first moment of 1970 in the
                // device's time zone.
                timestampView.setText(dateFormat.format(new Date(entry.timestamp)));
                HotkpImageLoader.load(coverView, entry.coverUrl,
                        builder -> builder.placeholder(R.drawable.recyclerview_pic));
                itemView.setOnClickListener(v -> listener.onItemClick(entry));
            }
        }
    }

    /**
     * Binds favorite rows; the whole row opens the comic and a separate icon removes it.
     */
    private static final class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {

        interface OnFavoriteActionListener {
            void onOpen(ManhuaDaoStore.FavoriteEntry entry);

            void onRemove(ManhuaDaoStore.FavoriteEntry entry);
        }

        /**
         * The list owned by showFavoritesDialog, which also edits it and sends the matching notify
         * calls.
         */
        private final List<ManhuaDaoStore.FavoriteEntry> entries;
        private final OnFavoriteActionListener listener;

        FavoritesAdapter(List<ManhuaDaoStore.FavoriteEntry> entries, OnFavoriteActionListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @androidx.annotation.NonNull
        @Override
        public FavoriteViewHolder onCreateViewHolder(@androidx.annotation.NonNull android.view.ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manhua_dao_favorite, parent, false);
            return new FavoriteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull FavoriteViewHolder holder, int position) {
            holder.bind(entries.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Holds the cover, title and remove icon found once per inflated row.
         */
        static final class FavoriteViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverView;
            final TextView titleView;
            final ImageView removeView;

            FavoriteViewHolder(@androidx.annotation.NonNull View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.favoriteCover);
                titleView = itemView.findViewById(R.id.favoriteTitle);
                removeView = itemView.findViewById(R.id.favoriteRemove);
            }

            /**
             * Empty titles fall back to a placeholder; the cover uses the shared placeholder image
             * while loading.
             */
            void bind(ManhuaDaoStore.FavoriteEntry entry, OnFavoriteActionListener listener) {
                Context context = itemView.getContext();
                titleView.setText(TextUtils.isEmpty(entry.comicTitle)
                        ? context.getString(R.string.manhua_dao_unknown_title)
                        : entry.comicTitle);
                HotkpImageLoader.load(coverView, entry.coverUrl,
                        builder -> builder.placeholder(R.drawable.recyclerview_pic));
                itemView.setOnClickListener(v -> listener.onOpen(entry));
                // The remove icon sends the bound entry itself, which lets onRemove find its
                // position with indexOf.
                removeView.setOnClickListener(v -> listener.onRemove(entry));
            }
        }
    }
}
