/*
 * Searches a remote manga listing by name, shows the numbered matches in a list, and opens any
 * match in a bottom-sheet detail view that also feeds a persisted favorites list and history. A
 * query typed in the search dialog goes to loadSearch. That method enqueues an OkHttp request,
 * parses the plain-text body line by line into SearchResult rows on the network thread, and then
 * hands them to applySearch on the UI thread. Tapping a row sends a second request for that row's
 * index, turns the JSON answer into a KuaikanMangaStore.Entry, and records it in history. The
 * favorites and history dialogs reopen stored entries without any network call. The results list,
 * currentQuery and runningCall are the shared state; search callbacks compare their call with
 * runningCall so that superseded or cancelled responses are dropped.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.KuaikanMangaStore;
import com.gartaria.app.databinding.ActivityKuaikanMangaSearchBinding;
import com.gartaria.app.databinding.DialogKuaikanMangaDetailBinding;
import com.gartaria.app.databinding.DialogKuaikanMangaFavoritesBinding;
import com.gartaria.app.databinding.DialogKuaikanMangaHistoryBinding;
import com.gartaria.app.databinding.ItemKuaikanMangaFavoriteBinding;
import com.gartaria.app.databinding.ItemKuaikanMangaHistoryBinding;
import com.gartaria.app.databinding.ItemKuaikanMangaResultBinding;
import com.gartaria.app.kuaikan.KuaikanMangaApi;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaikanMangaSearchActivity extends AppCompatActivity {

    /**
     * Matches a whole trimmed line made of digits, a colon (ASCII or full-width), and a title. For
     * example, "3：Some Title" gives group 1 = "3" and group 2 = "Some Title", while a line such as
     * "Results:" fails and is skipped.
     */
    private static final Pattern RESULT_PATTERN = Pattern.compile("^(\\d+)\\s*[:：]\\s*(.+)$");

    /**
     * Assigned in onCreate before any setup method runs; every other method assumes it is
     * non-null.
     */
    private ActivityKuaikanMangaSearchBinding binding;
    /**
     * The same list instance is handed to ResultAdapter, so every mutation here must be followed
     * by a notify call on the adapter.
     */
    private final List<SearchResult> results = new ArrayList<>();
    private ResultAdapter adapter;
    /**
     * The last query passed to loadSearch, reused by pull-to-refresh, retry and detail requests;
     * it stays null until the first search is submitted.
     */
    private String currentQuery;
    /**
     * The in-flight search call; callbacks only touch the UI when their call is still this one, so
     * a newer search or a cancel silently discards older responses.
     */
    private Call runningCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityKuaikanMangaSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupToolbar();
        setupInsets();
        setupList();
        setupStateActions();
        // A pull gesture re-runs the current query, or falls back to the tip state when there is
        // none yet.
        binding.kuaikanRefresh.setOnRefreshListener(this::reloadCurrent);

        showState(getString(R.string.kuaikan_manhua_search_tip), false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling after the activity is gone makes OkHttp report a failure, but runningCall is
        // nulled first, so the identity check in the callback drops it.
        cancelOngoingCall();
    }

    private void setupToolbar() {
        binding.kuaikanToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.kuaikanToolbar.setNavigationOnClickListener(v -> finish());
        // Unknown menu ids return false so the toolbar can fall through to default handling.
        binding.kuaikanToolbar.setOnMenuItemClickListener(item -> {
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
        // The status bar's top inset becomes the spacer's height, and the navigation bar's bottom
        // inset becomes the refresh layout's bottom padding; existing left, top and right padding
        // is kept.
        ViewCompat.setOnApplyWindowInsetsListener(binding.kuaikanAppBar, (v, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams params = binding.kuaikanStatusSpacer.getLayoutParams();
            // Layout params are only reassigned when the height actually changes, avoiding a
            // relayout on every insets dispatch.
            if (params.height != statusInsets.top) {
                params.height = statusInsets.top;
                binding.kuaikanStatusSpacer.setLayoutParams(params);
            }
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.kuaikanRefresh.setPadding(
                    binding.kuaikanRefresh.getPaddingLeft(),
                    binding.kuaikanRefresh.getPaddingTop(),
                    binding.kuaikanRefresh.getPaddingRight(),
                    navInsets.bottom);
            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });
        // Forces an initial insets pass; without it the spacer keeps its layout height until the
        // system dispatches insets on its own.
        ViewCompat.requestApplyInsets(binding.kuaikanAppBar);
    }

    private void setupList() {
        // The adapter works directly on the activity's results list, and row taps are routed to
        // openResultDetail.
        adapter = new ResultAdapter(results, this::openResultDetail);
        binding.kuaikanRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.kuaikanRecycler.setAdapter(adapter);
        binding.kuaikanRefresh.setColorSchemeResources(
                R.color.app_accent,
                R.color.app_primary);
    }

    private void setupStateActions() {
        binding.kuaikanRetryButton.setOnClickListener(v -> reloadCurrent());
    }

    /**
     * Shared by pull-to-refresh and the retry button; with no query it must stop the refresh
     * spinner itself, since loadSearch is not reached to do it.
     */
    private void reloadCurrent() {
        if (TextUtils.isEmpty(currentQuery)) {
            binding.kuaikanRefresh.setRefreshing(false);
            showState(getString(R.string.kuaikan_manhua_search_tip), false, false);
            return;
        }
        loadSearch(currentQuery);
    }

    /**
     * Shows the full-screen state overlay; an empty message hides the text view, while the
     * progress bar and retry button are toggled independently by the flags.
     */
    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.kuaikanStateView.setVisibility(View.VISIBLE);
        binding.kuaikanStateMessage.setText(message);
        binding.kuaikanStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.kuaikanStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.kuaikanRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * Leaves the message text in place; only visibility changes, so a later showState overwrites
     * it.
     */
    private void hideState() {
        binding.kuaikanStateView.setVisibility(View.GONE);
        binding.kuaikanStateProgress.setVisibility(View.GONE);
        binding.kuaikanRetryButton.setVisibility(View.GONE);
    }

    /**
     * Nulling the field after cancel is what makes the cancelled call's callbacks fail the call ==
     * runningCall check.
     */
    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /**
     * Builds the search input in code as an outlined TextInputLayout wrapping a single-line field
     * whose keyboard action is labelled search.
     */
    private void showSearchDialog() {
        TextInputLayout inputLayout = new TextInputLayout(this, null,
                com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
        inputLayout.setHint(getString(R.string.kuaikan_manhua_search_hint));

        TextInputEditText editText = new TextInputEditText(this);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        inputLayout.addView(editText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View container = wrapDialogContent(inputLayout);

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.kuaikan_manhua_search_title)
                .setView(container)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.manhua_dao_menu_search, null)
                .create();

        // The positive button is rebound so an empty query keeps the dialog open.
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                // The text is trimmed, so input made only of whitespace counts as empty and keeps
                // the dialog open with a hint tip.
                String query = editText.getText() != null ? editText.getText().toString().trim() : "";
                if (TextUtils.isEmpty(query)) {
                    PopTip.show(getString(R.string.kuaikan_manhua_search_hint));
                    return;
                }
                dialog.dismiss();
                // Clearing the results before loadSearch makes it show the full-screen loading
                // state instead of keeping the old list under the spinner.
                results.clear();
                adapter.notifyDataSetChanged();
                loadSearch(query);
            });
        });

        dialog.show();
    }

    /**
     * Pads dialog content by 20dp on the sides and half of that on top, converted with the display
     * density and truncated to int; at density 2.0 that is 40px sides and 20px top.
     */
    private View wrapDialogContent(View content) {
        int horizontal = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayoutCompat container = new LinearLayoutCompat(this);
        container.setPadding(horizontal, horizontal / 2, horizontal, 0);
        container.addView(content, new LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return container;
    }

    /**
     * Starts a search for query, replacing any running one; the outcome arrives later on the UI
     * thread through applySearch or handleError.
     */
    private void loadSearch(@NonNull String query) {
        // Only one search may be in flight; the previous call is cancelled and forgotten before
        // the new one is assigned.
        cancelOngoingCall();
        currentQuery = query;
        binding.kuaikanToolbar.setTitle(R.string.kuaikan_manhua_search_title);
        binding.kuaikanToolbar.setSubtitle(query);

        // The full loading overlay is used only when nothing is listed and no pull gesture is
        // active. For example, a pull-to-refresh over 10 results hides the overlay and keeps the
        // list visible with just the spinner.
        if (results.isEmpty() && !binding.kuaikanRefresh.isRefreshing()) {
            showState(getString(R.string.kuaikan_manhua_loading), false, true);
        } else {
            hideState();
        }
        binding.kuaikanRefresh.setRefreshing(true);

        // The query goes in as the name parameter, and HttpUrl takes care of percent-encoding it.
        HttpUrl url = KuaikanMangaApi.newBaseUrlBuilder()
                .addQueryParameter("name", query)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        runningCall = KuaikanMangaApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp calls back on a background thread, so all view work is posted to the UI
                // thread.
                runOnUiThread(() -> {
                    if (call == runningCall) {
                        // An error counts as fatal only when no results are shown: then the
                        // overlay shows the error with retry, otherwise a tip appears and the old
                        // list stays.
                        handleError(e.getMessage(), results.isEmpty());
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // A non-2xx status is turned into an IOException, so it takes the same error
                    // path with a message such as "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read and parsed on the network thread; only the finished list is
                    // posted to the UI thread.
                    String body = response.body() != null ? response.body().string() : "";
                    List<SearchResult> parsed = parseSearchList(body);
                    runOnUiThread(() -> {
                        if (call == runningCall) {
                            applySearch(parsed);
                        }
                    });
                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        if (call == runningCall) {
                            handleError(ex.getMessage(), results.isEmpty());
                        }
                    });
                } finally {
                    // The response is closed on every path, including after an exception.
                    response.close();
                }
            }
        });
    }

    @NonNull
    private List<SearchResult> parseSearchList(@Nullable String body) {
        List<SearchResult> parsed = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return parsed;
        }
        // Removing carriage returns makes CRLF and LF bodies split into the same lines.
        String normalized = body.replace("\r", "");
        String[] lines = normalized.split("\n");
        for (String raw : lines) {
            if (raw == null) {
                continue;
            }
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher matcher = RESULT_PATTERN.matcher(line);
            if (matcher.matches()) {
                int index;
                try {
                    // A digit run too long for an int, such as eleven nines, throws here and that
                    // line is skipped instead of failing the whole parse.
                    index = Integer.parseInt(matcher.group(1));
                } catch (NumberFormatException ex) {
                    continue;
                }
                String title = matcher.group(2) != null ? matcher.group(2).trim() : "";
                // An empty title is replaced by the unknown-title label so the row never shows
                // blank text.
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.kuaikan_manhua_unknown_title);
                }
                // The index is kept exactly as the server numbered it, because it is sent back
                // later as the n parameter of the detail request.
                parsed.add(new SearchResult(index, title));
            }
        }
        return parsed;
    }

    /**
     * Replaces the whole list with the parsed rows, then either shows the empty-result message or
     * hides the overlay.
     */
    private void applySearch(@NonNull List<SearchResult> parsed) {
        binding.kuaikanRefresh.setRefreshing(false);
        results.clear();
        results.addAll(parsed);
        adapter.notifyDataSetChanged();
        if (results.isEmpty()) {
            showState(getString(R.string.kuaikan_manhua_search_empty), false, false);
        } else {
            hideState();
        }
    }

    /**
     * With fatal set, the error takes over the overlay with a retry button; otherwise the overlay
     * is hidden and the message appears as a transient tip. An empty message falls back to the
     * generic error text.
     */
    private void handleError(@Nullable String message, boolean fatal) {
        binding.kuaikanRefresh.setRefreshing(false);
        if (fatal) {
            showState(TextUtils.isEmpty(message)
                    ? getString(R.string.kuaikan_manhua_error_generic)
                    : message, true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message)
                    ? getString(R.string.kuaikan_manhua_error_generic)
                    : message);
        }
    }

    /**
     * Pairs the tapped row's index with currentQuery; without a query it only shows the search
     * tip.
     */
    private void openResultDetail(SearchResult item) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(currentQuery)) {
            PopTip.show(getString(R.string.kuaikan_manhua_search_tip));
            return;
        }
        showDetailDialog(currentQuery, item.index, item.title);
    }

    /**
     * Opens a detail sheet that fetches one result by name and index. The favorite and open
     * buttons stay disabled until an entry with a link has loaded.
     */
    private void showDetailDialog(@NonNull String query, int index, @Nullable String fallbackTitle) {
        DialogKuaikanMangaDetailBinding dialogBinding =
                DialogKuaikanMangaDetailBinding.inflate(LayoutInflater.from(this));
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogBinding.getRoot());

        KuaikanMangaStore store = KuaikanMangaStore.getInstance(this);
        // Holders let the lambdas share the loaded entry and the running call.
        final KuaikanMangaStore.Entry[] entryHolder = new KuaikanMangaStore.Entry[1];
        final Call[] callHolder = new Call[1];

        // The list title is shown at once, so the sheet has a heading while the request runs.
        dialogBinding.detailTitle.setText(TextUtils.isEmpty(fallbackTitle)
                ? getString(R.string.kuaikan_manhua_unknown_title) : fallbackTitle);
        dialogBinding.detailFavoriteButton.setEnabled(false);
        dialogBinding.detailOpenButton.setEnabled(false);

        // Used both for the first load and for retry; it cancels any earlier detail call and
        // resets the sheet to its loading look before sending a new request.
        Runnable fetch = () -> {
            if (callHolder[0] != null) {
                callHolder[0].cancel();
                callHolder[0] = null;
            }
            dialogBinding.detailProgress.setVisibility(View.VISIBLE);
            dialogBinding.detailError.setVisibility(View.GONE);
            dialogBinding.detailRetryButton.setVisibility(View.GONE);
            dialogBinding.detailContent.setVisibility(View.GONE);

            // Same base URL as the search, with n selecting the result by its server-side index.
            HttpUrl url = KuaikanMangaApi.newBaseUrlBuilder()
                    .addQueryParameter("name", query)
                    .addQueryParameter("n", String.valueOf(index))
                    .build();
            Request request = new Request.Builder().url(url).get().build();
            Call call = KuaikanMangaApi.CLIENT.newCall(request);
            callHolder[0] = call;
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    runOnUiThread(() -> {
                        // A response that arrives after the sheet is dismissed is ignored, so
                        // hidden views are not touched.
                        if (!dialog.isShowing()) {
                            return;
                        }
                        dialogBinding.detailProgress.setVisibility(View.GONE);
                        dialogBinding.detailError.setText(TextUtils.isEmpty(e.getMessage())
                                ? getString(R.string.kuaikan_manhua_error_generic)
                                : e.getMessage());
                        dialogBinding.detailError.setVisibility(View.VISIBLE);
                        dialogBinding.detailRetryButton.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        String body = response.body() != null ? response.body().string() : "";
                        KuaikanMangaStore.Entry entry = parseDetail(body);
                        runOnUiThread(() -> {
                            if (!dialog.isShowing()) {
                                return;
                            }
                            dialogBinding.detailProgress.setVisibility(View.GONE);
                            // An entry without a link is treated as a failure, because the open
                            // and favorite actions both key on the link.
                            if (entry == null || TextUtils.isEmpty(entry.link)) {
                                dialogBinding.detailError.setText(getString(R.string.kuaikan_manhua_error_generic));
                                dialogBinding.detailError.setVisibility(View.VISIBLE);
                                dialogBinding.detailRetryButton.setVisibility(View.VISIBLE);
                                return;
                            }
                            // The loaded entry is stored for the button listeners and recorded in
                            // history on every successful load, retries included.
                            entryHolder[0] = entry;
                            store.recordHistory(entry);
                            bindDetailContent(dialogBinding, entry);
                            boolean isFav = store.isFavorite(entry.link);
                            dialogBinding.detailFavoriteButton.setEnabled(true);
                            // The star icon reflects whether the store already has this link as a
                            // favorite.
                            dialogBinding.detailFavoriteButton.setIconResource(isFav
                                    ? R.drawable.ic_icon_star
                                    : R.drawable.ic_icon_star_outline);
                            dialogBinding.detailOpenButton.setEnabled(true);
                        });
                    } catch (Exception ex) {
                        runOnUiThread(() -> {
                            if (!dialog.isShowing()) {
                                return;
                            }
                            dialogBinding.detailProgress.setVisibility(View.GONE);
                            dialogBinding.detailError.setText(TextUtils.isEmpty(ex.getMessage())
                                    ? getString(R.string.kuaikan_manhua_error_generic)
                                    : ex.getMessage());
                            dialogBinding.detailError.setVisibility(View.VISIBLE);
                            dialogBinding.detailRetryButton.setVisibility(View.VISIBLE);
                        });
                    } finally {
                        response.close();
                    }
                }
            });
        };

        dialogBinding.detailRetryButton.setOnClickListener(v -> fetch.run());
        // Does nothing until an entry has loaded; toggleFavorite returns the new state, which
        // picks the icon and the tip text.
        dialogBinding.detailFavoriteButton.setOnClickListener(v -> {
            KuaikanMangaStore.Entry entry = entryHolder[0];
            if (entry == null) {
                return;
            }
            boolean now = store.toggleFavorite(entry);
            dialogBinding.detailFavoriteButton.setIconResource(now
                    ? R.drawable.ic_icon_star
                    : R.drawable.ic_icon_star_outline);
            PopTip.show(getString(now
                    ? R.string.kuaikan_manhua_favorite_added
                    : R.string.kuaikan_manhua_favorite_removed));
        });
        dialogBinding.detailOpenButton.setOnClickListener(v -> {
            KuaikanMangaStore.Entry entry = entryHolder[0];
            if (entry == null) {
                return;
            }
            openLink(entry.link);
        });

        // Dismissing the sheet cancels any in-flight detail request.
        dialog.setOnDismissListener(d -> {
            if (callHolder[0] != null) {
                callHolder[0].cancel();
                callHolder[0] = null;
            }
        });

        // The sheet is shown before the fetch starts, so the isShowing checks in the callbacks
        // pass for a live sheet.
        dialog.show();
        fetch.run();
    }

    /**
     * Shows a copy of the stored favorites, so removing a row edits the copy and the store
     * separately.
     */
    private void showFavoritesDialog() {
        KuaikanMangaStore store = KuaikanMangaStore.getInstance(this);
        List<KuaikanMangaStore.Entry> favorites = new ArrayList<>(store.loadFavorites());
        DialogKuaikanMangaFavoritesBinding favoriteBinding =
                DialogKuaikanMangaFavoritesBinding.inflate(LayoutInflater.from(this));
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(favoriteBinding.getRoot());

        // A holder is needed because the listener is created before the adapter it must notify.
        final FavoritesAdapter[] adapterHolder = new FavoritesAdapter[1];
        FavoritesAdapter.OnFavoriteActionListener listener = new FavoritesAdapter.OnFavoriteActionListener() {
            @Override
            public void onOpen(@NonNull KuaikanMangaStore.Entry entry) {
                dialog.dismiss();
                showDetailDialog(entry);
            }

            @Override
            public void onRemove(@NonNull KuaikanMangaStore.Entry entry) {
                // The store is updated first, then the local row is found by link. For example,
                // removing the second of three favorites finds position 1 and animates only that
                // row out; if the link is missing from the copy, the whole list is refreshed.
                store.removeFavorite(entry.link);
                int position = indexOfLink(favorites, entry.link);
                FavoritesAdapter currentAdapter = adapterHolder[0];
                if (position >= 0) {
                    favorites.remove(position);
                    if (currentAdapter != null) {
                        currentAdapter.notifyItemRemoved(position);
                    }
                } else if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
                // Re-evaluated after each removal, so the empty view appears and the clear button
                // is disabled once the last favorite goes.
                updateFavoritesState(favoriteBinding, favorites);
            }
        };

        FavoritesAdapter adapter = new FavoritesAdapter(favorites, listener);
        adapterHolder[0] = adapter;
        favoriteBinding.favoritesRecycler.setLayoutManager(new LinearLayoutManager(this));
        favoriteBinding.favoritesRecycler.setAdapter(adapter);
        // Clears the store and the local copy together, then refreshes the list and the empty
        // state.
        favoriteBinding.favoritesClearButton.setOnClickListener(v -> {
            store.clearFavorites();
            favorites.clear();
            adapter.notifyDataSetChanged();
            updateFavoritesState(favoriteBinding, favorites);
        });

        updateFavoritesState(favoriteBinding, favorites);
        dialog.show();
    }

    /**
     * Shows a copy of the stored history; rows reopen a stored entry, and the clear button empties
     * both the store and the copy.
     */
    private void showHistoryDialog() {
        KuaikanMangaStore store = KuaikanMangaStore.getInstance(this);
        List<KuaikanMangaStore.Entry> history = new ArrayList<>(store.loadHistory());
        DialogKuaikanMangaHistoryBinding historyBinding =
                DialogKuaikanMangaHistoryBinding.inflate(LayoutInflater.from(this));
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(historyBinding.getRoot());

        HistoryAdapter adapter = new HistoryAdapter(history, entry -> {
            if (entry == null) {
                return;
            }
            // The history sheet is dismissed before the detail sheet opens, so only one sheet is
            // visible.
            dialog.dismiss();
            showDetailDialog(entry);
        });

        historyBinding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyBinding.historyRecycler.setAdapter(adapter);
        historyBinding.historyClearButton.setOnClickListener(v -> {
            store.clearHistory();
            history.clear();
            adapter.notifyDataSetChanged();
            updateHistoryState(historyBinding, history);
        });

        updateHistoryState(historyBinding, history);
        dialog.show();
    }

    /**
     * Shows a stored entry without any network call. Progress, error and retry views are hidden
     * and the content is shown at once; opening it records the entry in history again.
     */
    private void showDetailDialog(@NonNull KuaikanMangaStore.Entry entry) {
        KuaikanMangaStore store = KuaikanMangaStore.getInstance(this);
        store.recordHistory(entry);

        DialogKuaikanMangaDetailBinding detailBinding =
                DialogKuaikanMangaDetailBinding.inflate(LayoutInflater.from(this));
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(detailBinding.getRoot());

        detailBinding.detailProgress.setVisibility(View.GONE);
        detailBinding.detailError.setVisibility(View.GONE);
        detailBinding.detailRetryButton.setVisibility(View.GONE);
        detailBinding.detailContent.setVisibility(View.VISIBLE);
        bindDetailContent(detailBinding, entry);

        boolean favorite = store.isFavorite(entry.link);
        detailBinding.detailFavoriteButton.setIconResource(favorite
                ? R.drawable.ic_icon_star
                : R.drawable.ic_icon_star_outline);
        // Same toggle behaviour as in the fetched detail sheet, acting on the entry passed in.
        detailBinding.detailFavoriteButton.setOnClickListener(v -> {
            boolean now = store.toggleFavorite(entry);
            detailBinding.detailFavoriteButton.setIconResource(now
                    ? R.drawable.ic_icon_star
                    : R.drawable.ic_icon_star_outline);
            PopTip.show(getString(now
                    ? R.string.kuaikan_manhua_favorite_added
                    : R.string.kuaikan_manhua_favorite_removed));
        });
        detailBinding.detailOpenButton.setOnClickListener(v -> openLink(entry.link));
        dialog.show();
    }

    /**
     * Fills the detail views from an entry. The subtitle and type are hidden when empty, the cover
     * falls back to a placeholder, and the open button is enabled only when a link exists.
     */
    private void bindDetailContent(@NonNull DialogKuaikanMangaDetailBinding binding,
            @NonNull KuaikanMangaStore.Entry entry) {
        binding.detailContent.setVisibility(View.VISIBLE);
        binding.detailTitle.setText(TextUtils.isEmpty(entry.title)
                ? getString(R.string.kuaikan_manhua_unknown_title) : entry.title);
        String subtitle = buildSubtitle(entry.author, entry.tags);
        binding.detailSubtitle.setText(subtitle);
        binding.detailSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        binding.detailType.setText(entry.type);
        binding.detailType.setVisibility(TextUtils.isEmpty(entry.type) ? View.GONE : View.VISIBLE);
        binding.detailDescription.setText(TextUtils.isEmpty(entry.description)
                ? ""
                : entry.description);
        HotkpImageLoader.load(binding.detailCover, entry.coverUrl, loader ->
                loader.placeholder(R.drawable.recyclerview_pic));
        binding.detailOpenButton.setEnabled(!TextUtils.isEmpty(entry.link));
    }

    @Nullable
    private KuaikanMangaStore.Entry parseDetail(@Nullable String body) throws JSONException {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        String trimmed = body.trim();
        if (!trimmed.startsWith("{")) {
            return null;
        }
        JSONObject root = new JSONObject(trimmed);
        JSONObject data = root.has("data") && root.opt("data") instanceof JSONObject
                ? root.optJSONObject("data")
                : null;
        JSONObject source = data != null ? data : root;
        if (source == null) {
            return null;
        }
        KuaikanMangaStore.Entry entry = new KuaikanMangaStore.Entry();
        entry.title = optString(source, "title");
        // Alternative keys are tried in order: author before authors, and cover before coverUrl.
        entry.author = firstNonEmpty(optString(source, "author"), optString(source, "authors"));
        entry.tags = optString(source, "tags");
        entry.type = optString(source, "type");
        entry.coverUrl = firstNonEmpty(optString(source, "cover"), optString(source, "coverUrl"));
        entry.description = optString(source, "description");
        entry.link = optString(source, "link");
        // The timestamp is the local fetch time, and it is what the history list displays.
        entry.timestamp = System.currentTimeMillis();
        return entry;
    }

    @Nullable
    private static String optString(@NonNull JSONObject object, @NonNull String name) {
        String value = object.optString(name, null);
        return TextUtils.isEmpty(value) ? null : value;
    }

    @Nullable
    private static String firstNonEmpty(@Nullable String first, @Nullable String second) {
        if (!TextUtils.isEmpty(first)) {
            return first;
        }
        if (!TextUtils.isEmpty(second)) {
            return second;
        }
        return null;
    }

    @NonNull
    private static String buildSubtitle(@Nullable String author, @Nullable String tags) {
        if (TextUtils.isEmpty(author) && TextUtils.isEmpty(tags)) {
            return "";
        }
        if (TextUtils.isEmpty(author)) {
            return tags == null ? "" : tags;
        }
        if (TextUtils.isEmpty(tags)) {
            return author;
        }
        return author + " · " + tags;
    }

    /**
     * Hands the link to any app that can view it; an empty link or a failure to start an activity,
     * such as no handler being installed, only shows a tip.
     */
    private void openLink(@Nullable String link) {
        if (TextUtils.isEmpty(link)) {
            PopTip.show(getString(R.string.tools_link_missing));
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception ex) {
            PopTip.show(getString(R.string.tools_link_failed));
        }
    }

    /**
     * Linear search by link; an empty link or no match returns -1, and null entries are skipped.
     */
    private static int indexOfLink(@NonNull List<KuaikanMangaStore.Entry> list, @Nullable String link) {
        if (TextUtils.isEmpty(link)) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            KuaikanMangaStore.Entry entry = list.get(i);
            if (entry != null && link.equals(entry.link)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The empty view and the clear button's enabled state are both driven by whether the list is
     * empty.
     */
    private static void updateFavoritesState(@NonNull DialogKuaikanMangaFavoritesBinding binding,
            @NonNull List<KuaikanMangaStore.Entry> entries) {
        boolean empty = entries.isEmpty();
        binding.favoritesEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.favoritesClearButton.setEnabled(!empty);
    }

    private static void updateHistoryState(@NonNull DialogKuaikanMangaHistoryBinding binding,
            @NonNull List<KuaikanMangaStore.Entry> entries) {
        boolean empty = entries.isEmpty();
        binding.historyEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.historyClearButton.setEnabled(!empty);
    }

    /**
     * An immutable search row: the server's index and the display title.
     */
    private static final class SearchResult {
        final int index;
        final String title;

        SearchResult(int index, String title) {
            this.index = index;
            this.title = title;
        }
    }

    /**
     * Renders search rows straight from the activity's shared results list, with no copy of its
     * own.
     */
    private static final class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

        private final List<SearchResult> entries;
        private final OnResultClickListener listener;

        ResultAdapter(@NonNull List<SearchResult> entries, @NonNull OnResultClickListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemKuaikanMangaResultBinding binding =
                    ItemKuaikanMangaResultBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ResultViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            holder.bind(entries.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        interface OnResultClickListener {
            void onClick(SearchResult item);
        }

        static final class ResultViewHolder extends RecyclerView.ViewHolder {
            private final ItemKuaikanMangaResultBinding binding;

            ResultViewHolder(@NonNull ItemKuaikanMangaResultBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(@NonNull SearchResult entry, @NonNull OnResultClickListener listener) {
                binding.resultIndex.setText(String.valueOf(entry.index));
                binding.resultTitle.setText(entry.title);
                // The listener is rebound on each bind, so a recycled holder reports the entry it
                // currently shows.
                itemView.setOnClickListener(v -> listener.onClick(entry));
            }
        }
    }

    /**
     * Renders the favorites copy; each row has two actions, open on the row itself and remove on
     * its remove button.
     */
    private static final class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder> {

        private final List<KuaikanMangaStore.Entry> entries;
        private final OnFavoriteActionListener listener;

        FavoritesAdapter(@NonNull List<KuaikanMangaStore.Entry> entries,
                @NonNull OnFavoriteActionListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @NonNull
        @Override
        public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemKuaikanMangaFavoriteBinding binding =
                    ItemKuaikanMangaFavoriteBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new FavoriteViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull FavoriteViewHolder holder, int position) {
            holder.bind(entries.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        interface OnFavoriteActionListener {
            void onOpen(@NonNull KuaikanMangaStore.Entry entry);
            void onRemove(@NonNull KuaikanMangaStore.Entry entry);
        }

        static final class FavoriteViewHolder extends RecyclerView.ViewHolder {
            private final ItemKuaikanMangaFavoriteBinding binding;

            FavoriteViewHolder(@NonNull ItemKuaikanMangaFavoriteBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(@NonNull KuaikanMangaStore.Entry entry,
                    @NonNull OnFavoriteActionListener listener) {
                Context context = itemView.getContext();
                binding.favoriteTitle.setText(TextUtils.isEmpty(entry.title)
                        ? context.getString(R.string.kuaikan_manhua_unknown_title)
                        : entry.title);
                String subtitle = buildSubtitle(entry.author, entry.tags);
                binding.favoriteSubtitle.setText(subtitle);
                binding.favoriteSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
                HotkpImageLoader.load(binding.favoriteCover, entry.coverUrl, loader ->
                        loader.placeholder(R.drawable.recyclerview_pic));
                itemView.setOnClickListener(v -> listener.onOpen(entry));
                // The remove button has its own listener, separate from the row click that opens
                // the entry.
                binding.favoriteRemove.setOnClickListener(v -> listener.onRemove(entry));
            }
        }
    }

    /**
     * Renders history rows with a short date-time stamp; one DateFormat per adapter is shared by
     * all of its holders.
     */
    private static final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        private final List<KuaikanMangaStore.Entry> entries;
        private final OnHistoryClickListener listener;
        private final DateFormat dateFormat =
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        HistoryAdapter(@NonNull List<KuaikanMangaStore.Entry> entries,
                @NonNull OnHistoryClickListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemKuaikanMangaHistoryBinding binding =
                    ItemKuaikanMangaHistoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new HistoryViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            holder.bind(entries.get(position), listener, dateFormat);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        interface OnHistoryClickListener {
            void onItemClick(@NonNull KuaikanMangaStore.Entry entry);
        }

        static final class HistoryViewHolder extends RecyclerView.ViewHolder {
            private final ItemKuaikanMangaHistoryBinding binding;

            HistoryViewHolder(@NonNull ItemKuaikanMangaHistoryBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(@NonNull KuaikanMangaStore.Entry entry,
                    @NonNull OnHistoryClickListener listener,
                    @NonNull DateFormat dateFormat) {
                Context context = itemView.getContext();
                binding.historyTitle.setText(TextUtils.isEmpty(entry.title)
                        ? context.getString(R.string.kuaikan_manhua_unknown_title)
                        : entry.title);
                String subtitle = buildSubtitle(entry.author, entry.tags);
                binding.historySubtitle.setText(subtitle);
                binding.historySubtitle.setVisibility(TextUtils.isEmpty(subtitle)
                        ? View.GONE : View.VISIBLE);
                // Formats the entry's stored millisecond timestamp with the adapter's short date
                // and time format.
                binding.historyTimestamp.setText(dateFormat.format(new Date(entry.timestamp)));
                HotkpImageLoader.load(binding.historyCover, entry.coverUrl, loader ->
                        loader.placeholder(R.drawable.recyclerview_pic));
                itemView.setOnClickListener(v -> listener.onItemClick(entry));
            }
        }
    }
}
