/*
 * Shows a two-column grid of comics loaded from a JSON endpoint, either a recommended list or the
 * results of a name search, and opens a detail screen when a card is tapped. loadComics is the one
 * path for fetching: it cancels the previous call, records the query and search mode in shared
 * fields, and sends an OkHttp request. Its callback parses the body on the worker thread and
 * passes the result to applyComics or handleError on the UI thread. The items list is shared by
 * reference with ComicAdapter, so each change to it is followed by notifyDataSetChanged. A bottom
 * sheet lists reading history from ComicHistoryStore and reopens the reader at the saved chapter.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.comic.ComicApi;
import com.gartaria.app.data.ComicHistoryStore;
import com.gartaria.app.databinding.ActivityComicBrowserBinding;
import com.gartaria.app.databinding.DialogComicHistoryBinding;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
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

public class ComicBrowserActivity extends AppCompatActivity {

    /**
     * Sent as both the type and name parameters when there is no query, which selects the
     * recommended list.
     */
    private static final String RECOMMEND_QUERY = "recommend";

    private ActivityComicBrowserBinding binding;
    /**
     * Backing list handed to ComicAdapter by reference. It is changed only in UI-thread code: back
     * handling, the search dialog and applyComics.
     */
    private final List<ComicItem> items = new ArrayList<>();
    private ComicAdapter adapter;
    /**
     * The call whose result is still wanted. Callbacks compare their call against it, and it is
     * null after cancelOngoingCall, including after onDestroy.
     */
    private Call runningCall;
    /**
     * Query of the last load. Null or empty means recommendations, and reloadCurrent reuses it
     * while in search mode.
     */
    private String currentQuery;
    /**
     * True when the last loadComics had a non-empty query. It drives back handling, reloading, the
     * toolbar subtitle and which empty message is shown.
     */
    private boolean showingSearchResults = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityComicBrowserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar();
        setupInsets();
        setupList();
        setupStateActions();
        // Must come after setupList, because the callbacks started here end in applyComics, which
        // notifies the adapter.
        loadComics(null, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing runningCall here means any result already posted to the UI thread fails its
        // identity check instead of touching views of a destroyed activity.
        cancelOngoingCall();
    }

    @Override
    public void onBackPressed() {
        // Back from search results returns to the recommendations instead of leaving the screen.
        // The list is cleared first so that loadComics can show the full-screen loading state
        // instead of stale results.
        if (showingSearchResults) {
            items.clear();
            adapter.notifyDataSetChanged();
            loadComics(null, false);
            return;
        }
        super.onBackPressed();
    }

    private void setupToolbar() {
        binding.comicToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.comicToolbar.setNavigationOnClickListener(v -> finish());
        binding.comicToolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.action_search) {
                showSearchDialog();
                return true;
            } else if (id == R.id.action_history) {
                showHistoryDialog();
                return true;
            }
            return false;
        });
    }

    private void setupInsets() {
        // With edge-to-edge enabled, the spacer is sized to the status bar and the refresh layout
        // gets bottom padding equal to the navigation bar, so content is drawn under neither bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.comicAppBar, (v, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams params = binding.statusBarSpacer.getLayoutParams();
            // Layout params are reassigned only when the height actually changes, which avoids a
            // relayout on every inset dispatch.
            if (params.height != statusInsets.top) {
                params.height = statusInsets.top;
                binding.statusBarSpacer.setLayoutParams(params);
            }
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.comicRefresh.setPadding(
                    binding.comicRefresh.getPaddingLeft(),
                    binding.comicRefresh.getPaddingTop(),
                    binding.comicRefresh.getPaddingRight(),
                    navInsets.bottom
            );
            // Insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Forces a dispatch so the listener runs even if insets were applied before it was
        // attached.
        ViewCompat.requestApplyInsets(binding.comicAppBar);
    }

    private void setupList() {
        // The adapter reads the same items list the activity mutates, and card taps are routed to
        // openComicDetail.
        adapter = new ComicAdapter(items, this::openComicDetail);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        binding.comicRecycler.setLayoutManager(layoutManager);
        binding.comicRecycler.setAdapter(adapter);
        binding.comicRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        // Pull-to-refresh and the retry button both go through reloadCurrent, so each repeats the
        // last load in its mode.
        binding.comicRefresh.setOnRefreshListener(this::reloadCurrent);
    }

    private void setupStateActions() {
        binding.comicRetryButton.setOnClickListener(v -> reloadCurrent());
    }

    private void reloadCurrent() {
        if (showingSearchResults) {
            loadComics(currentQuery, false);
        } else {
            loadComics(null, false);
        }
    }

    private void loadComics(@Nullable String query, boolean fromSearch) {
        // Any earlier request is cancelled before state is rewritten. This keeps the request in
        // flight matched to currentQuery, and a result from an earlier call is ignored when it
        // reaches the UI thread.
        cancelOngoingCall();
        // Search mode follows from the query alone, so an empty string is treated like null and
        // loads recommendations.
        showingSearchResults = !TextUtils.isEmpty(query);
        currentQuery = query;
        binding.comicToolbar.setTitle(R.string.comic_browser_title);
        binding.comicToolbar.setSubtitle(showingSearchResults ? query : null);

        // The full-screen loading state appears only when the list is empty and no pull-to-refresh
        // is active. Otherwise the existing list stays visible and only the spinner shows
        // progress.
        if (items.isEmpty() && !binding.comicRefresh.isRefreshing()) {
            showState(getString(R.string.comic_loading_message), false, true);
        } else {
            hideState();
        }

        // The spinner is turned on for every load, and applyComics and handleError turn it off
        // again.
        binding.comicRefresh.setRefreshing(true);

        // Recommendations send type=recommend and name=recommend, while a search sends only name,
        // for example name=one piece. HttpUrl encodes the value.
        HttpUrl.Builder urlBuilder = ComicApi.newBaseUrlBuilder();
        if (TextUtils.isEmpty(query)) {
            urlBuilder.addQueryParameter("type", RECOMMEND_QUERY);
            urlBuilder.addQueryParameter("name", RECOMMEND_QUERY);
        } else {
            urlBuilder.addQueryParameter("name", query);
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .get()
                .build();
        // Stored before enqueue, so that the callback identity checks below compare against this
        // exact call.
        runningCall = ComicApi.CLIENT.newCall(request);
        // Runs on an OkHttp worker thread, so every view update is posted back with runOnUiThread.
        // A call cancelled by cancelOngoingCall still reports through onFailure, so each update
        // is applied only while its call is still the running one.
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    if (call == runningCall) {
                        handleError(e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Non-2xx statuses take the same error path as network failures, with a
                    // message such as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body() != null ? response.body().string() : "";
                    // Parsing stays on the worker thread, and only the finished list is posted to
                    // the UI thread.
                    List<ComicItem> comics = parseComicList(body);
                    runOnUiThread(() -> {
                        if (call == runningCall) {
                            applyComics(comics);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (call == runningCall) {
                            handleError(e.getMessage());
                        }
                    });
                } finally {
                    // Closed on every path, including success, which releases the connection.
                    response.close();
                }
            }
        });
    }

    private void showSearchDialog() {
        // The three-argument constructor applies the outlined box style to the input field.
        TextInputLayout inputLayout = new TextInputLayout(this,
                null,
                com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
        inputLayout.setHint(getString(R.string.comic_search_hint));

        TextInputEditText inputEditText = new TextInputEditText(this);
        inputEditText.setSingleLine(true);
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The field is prefilled with the active search and the cursor is placed at the end. In
        // recommendation mode it starts empty.
        if (showingSearchResults && !TextUtils.isEmpty(currentQuery)) {
            inputEditText.setText(currentQuery);
            inputEditText.setSelection(currentQuery.length());
        }
        inputLayout.addView(inputEditText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        View contentView = wrapDialogContent(inputLayout);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.comic_search_button)
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.comic_search_button, null)
                .create();
        // Replace the default click handler so an empty query keeps the dialog open
        dialog.setOnShowListener(dlg -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    // Input is trimmed, so a query of only spaces counts as empty. The hint is
                    // shown as a tip and the dialog stays open.
                    String text = inputEditText.getText() != null ? inputEditText.getText().toString().trim() : "";
                    if (TextUtils.isEmpty(text)) {
                        PopTip.show(getString(R.string.comic_search_hint));
                        return;
                    }
                    dialog.dismiss();
                    // Clearing the list before loading makes loadComics show the loading state
                    // instead of the previous results.
                    items.clear();
                    adapter.notifyDataSetChanged();
                    loadComics(text, true);
                }));
        dialog.show();
    }

    private View wrapDialogContent(View child) {
        // Converts 20dp to pixels, with half of that as top padding and none at the bottom. For
        // example, density 2.75 gives 55px horizontal and 27px top after integer division.
        int horizontal = (int) (20 * getResources().getDisplayMetrics().density);
        int vertical = horizontal / 2;
        LinearLayoutCompat wrapper = new LinearLayoutCompat(this);
        wrapper.setPadding(horizontal, vertical, horizontal, 0);
        wrapper.addView(child, new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    /**
     * With nothing on screen, the error fills the state view and shows a retry button. With a list
     * already shown, the list is kept and the error appears only as a tip. A null or empty
     * message, which onFailure can pass on, falls back to the generic string.
     */
    private void handleError(@Nullable String message) {
        binding.comicRefresh.setRefreshing(false);
        if (items.isEmpty()) {
            showState(TextUtils.isEmpty(message) ? getString(R.string.comic_error_generic) : message,
                    true,
                    false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.comic_error_generic) : message);
        }
    }

    /**
     * Replaces the list contents wholesale. An empty result shows a mode-specific empty message,
     * without retry or progress.
     */
    private void applyComics(List<ComicItem> result) {
        binding.comicRefresh.setRefreshing(false);
        items.clear();
        items.addAll(result);
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            String message = showingSearchResults
                    ? getString(R.string.comic_empty_search)
                    : getString(R.string.comic_empty_recommend);
            showState(message, false, false);
        } else {
            hideState();
        }
    }

    /**
     * The three flags are independent. An empty message hides the text view, loading shows the
     * progress bar, and showRetry shows the retry button.
     */
    private void showState(String message, boolean showRetry, boolean loading) {
        binding.comicStateView.setVisibility(View.VISIBLE);
        binding.comicStateMessage.setText(message);
        binding.comicStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.comicStateProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.comicRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the message text as it is, since showState always sets it again before showing.
     */
    private void hideState() {
        binding.comicStateView.setVisibility(View.GONE);
        binding.comicStateProgress.setVisibility(View.GONE);
        binding.comicRetryButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no call is pending. Clearing the field makes callbacks of the cancelled
     * call fail their identity check.
     */
    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /**
     * Expects an object with code and data. Any code other than 200, including a missing code that
     * optInt reads as 0, throws with the server msg or the generic string. For example,
     * {"code":500,"msg":"busy"} reaches handleError as "busy". A missing data array yields an
     * empty list, which leads to the empty state.
     */
    private List<ComicItem> parseComicList(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        int code = root.optInt("code");
        if (code != 200) {
            String msg = root.optString("msg", getString(R.string.comic_error_generic));
            throw new JSONException(msg);
        }
        JSONArray array = root.optJSONArray("data");
        List<ComicItem> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        // Elements that are not objects, and objects without a book_id, are skipped rather than
        // failing the whole list.
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            ComicItem item = ComicItem.fromJson(object);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Holds the activity's list rather than a copy, so callers must notify it after each change.
     */
    private static final class ComicAdapter extends RecyclerView.Adapter<ComicAdapter.ComicViewHolder> {
        interface OnItemClickListener {
            void onItemClick(ComicItem item);
        }

        private final List<ComicItem> data;
        private final OnItemClickListener listener;

        ComicAdapter(List<ComicItem> data, OnItemClickListener listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public ComicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comic_card, parent, false);
            return new ComicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ComicViewHolder holder, int position) {
            ComicItem item = data.get(position);
            holder.bind(item, listener);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        static final class ComicViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverView;
            final TextView titleView;
            final TextView subtitleView;

            ComicViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.comicCover);
                titleView = itemView.findViewById(R.id.comicTitle);
                subtitleView = itemView.findViewById(R.id.comicSubtitle);
            }

            void bind(ComicItem item, OnItemClickListener listener) {
                Context context = itemView.getContext();
                // An empty title falls back to a placeholder string.
                titleView.setText(TextUtils.isEmpty(item.title) ? context.getString(R.string.comic_unknown_title) : item.title);
                // The subtitle joins author and category with " · " and drops missing parts.
                // Author "A" with category "B" gives "A · B", category alone gives "B", and
                // neither gives an empty line.
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(item.author)) {
                    builder.append(item.author);
                }
                if (!TextUtils.isEmpty(item.category)) {
                    if (builder.length() > 0) {
                        builder.append(" · ");
                    }
                    builder.append(item.category);
                }
                subtitleView.setText(builder.toString());
                // The cover loads through HotkpImageLoader with a placeholder drawable set on the
                // request.
                HotkpImageLoader.load(coverView, item.coverUrl, request ->
                        request.placeholder(R.drawable.recyclerview_pic));
                // The click listener is set again on every bind because holders are recycled
                // across items.
                itemView.setOnClickListener(v -> listener.onItemClick(item));
            }
        }
    }

    /**
     * Immutable value built from one element of the data array, carrying everything the detail
     * screen receives.
     */
    private static final class ComicItem {
        final String bookId;
        final String title;
        final String author;
        final String category;
        final String intro;
        final String coverUrl;

        ComicItem(String bookId, String title, String author, String category, String intro, String coverUrl) {
            this.bookId = bookId;
            this.title = title;
            this.author = author;
            this.category = category;
            this.intro = intro;
            this.coverUrl = coverUrl;
        }

        @Nullable
        static ComicItem fromJson(JSONObject object) {
            // optString yields an empty string for missing keys, so the fields are never null. The
            // JSON "type" key becomes category, and an entry without book_id is dropped by
            // returning null.
            String id = object.optString("book_id");
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            return new ComicItem(
                    id,
                    object.optString("title"),
                    object.optString("author"),
                    object.optString("type"),
                    object.optString("intro"),
                    object.optString("cover")
            );
        }
    }

    /**
     * Passes every field as a string extra, so the detail screen can show the card's data before
     * loading anything itself.
     */
    private void openComicDetail(ComicItem item) {
        android.content.Intent intent = new android.content.Intent(this, ComicDetailActivity.class);
        intent.putExtra("extra_book_id", item.bookId);
        intent.putExtra("extra_book_title", item.title);
        intent.putExtra("extra_book_author", item.author);
        intent.putExtra("extra_book_type", item.category);
        intent.putExtra("extra_book_desc", item.intro);
        intent.putExtra("extra_book_cover", item.coverUrl);
        startActivity(intent);
    }

    private void showHistoryDialog() {
        ComicHistoryStore store = ComicHistoryStore.getInstance(this);
        // Copies the stored entries into a mutable list owned by this dialog, so the clear button
        // can empty it without changing the list returned by loadAll.
        List<ComicHistoryStore.ComicHistoryEntry> entries = new ArrayList<>(store.loadAll());
        DialogComicHistoryBinding historyBinding = DialogComicHistoryBinding.inflate(LayoutInflater.from(this));
        BottomSheetDialog sheetDialog = new BottomSheetDialog(this);
        // A null entry is ignored. Otherwise the sheet is dismissed and the reader opens at the
        // saved chapter, with the book and cover passed along.
        HistoryAdapter adapter = new HistoryAdapter(entries, entry -> {
            if (entry == null) {
                return;
            }
            sheetDialog.dismiss();
            android.content.Intent intent = new android.content.Intent(this, ComicReaderActivity.class);
            intent.putExtra("extra_reader_book_id", entry.bookId);
            intent.putExtra("extra_reader_book_title", entry.bookTitle);
            intent.putExtra("extra_reader_chapter_id", entry.chapterId);
            intent.putExtra("extra_reader_chapter_title", entry.chapterTitle);
            intent.putExtra("extra_reader_cover_url", entry.coverUrl);
            startActivity(intent);
        });
        historyBinding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyBinding.historyRecycler.setAdapter(adapter);
        // The empty view and the enabled state of the clear button both follow whether any history
        // was loaded.
        historyBinding.historyEmptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        historyBinding.historyClearButton.setEnabled(!entries.isEmpty());
        // Clears the persistent store and the local copy, then switches the sheet to its empty
        // state and disables the button so it cannot be pressed again.
        historyBinding.historyClearButton.setOnClickListener(v -> {
            store.clear();
            entries.clear();
            adapter.notifyDataSetChanged();
            historyBinding.historyEmptyView.setVisibility(View.VISIBLE);
            historyBinding.historyClearButton.setEnabled(false);
        });
        sheetDialog.setContentView(historyBinding.getRoot());
        sheetDialog.show();
    }

    private static final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
        interface OnHistoryClickListener {
            void onItemClick(ComicHistoryStore.ComicHistoryEntry entry);
        }

        private final List<ComicHistoryStore.ComicHistoryEntry> entries;
        private final OnHistoryClickListener listener;
        /**
         * One formatter per adapter, shared by all holders, using short date and time styles in
         * the default locale.
         */
        private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        HistoryAdapter(List<ComicHistoryStore.ComicHistoryEntry> entries, OnHistoryClickListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comic_history, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            holder.bind(entries.get(position), listener, dateFormat);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        static final class HistoryViewHolder extends RecyclerView.ViewHolder {
            final ImageView coverView;
            final TextView titleView;
            final TextView chapterView;
            final TextView timestampView;

            HistoryViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.historyCover);
                titleView = itemView.findViewById(R.id.historyComicTitle);
                chapterView = itemView.findViewById(R.id.historyChapterTitle);
                timestampView = itemView.findViewById(R.id.historyTimestamp);
            }

            void bind(ComicHistoryStore.ComicHistoryEntry entry, OnHistoryClickListener listener, DateFormat dateFormat) {
                titleView.setText(TextUtils.isEmpty(entry.bookTitle)
                        ? itemView.getContext().getString(R.string.comic_unknown_title)
                        : entry.bookTitle);
                chapterView.setText(entry.chapterTitle);
                // The timestamp is read as epoch milliseconds by Date and formatted with the
                // shared formatter.
                timestampView.setText(dateFormat.format(new Date(entry.timestamp)));
                HotkpImageLoader.load(coverView, entry.coverUrl, request ->
                        request.placeholder(R.drawable.recyclerview_pic));
                // Set again on each bind, so a recycled holder reports its current entry.
                itemView.setOnClickListener(v -> listener.onItemClick(entry));
            }
        }
    }
}
