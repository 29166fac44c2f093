/*
 * Searches several short-drama providers at once for one keyword, shows each provider's results
 * and lets the user open a drama's episode list, then play or copy an episode's video URL; a
 * bottom sheet also reopens short-drama entries from the watch history. performSearch resets every
 * ShortDramaSource to LOADING and queues one fetchSource per source on a worker pool. Each worker
 * calls its ProviderClient and posts markSourceSuccess or markSourceFailed back to the main
 * thread, where a search token drops results of older searches. The source list and the result
 * list share selectedSourceIndex, so the result adapter always shows the items of the selected
 * source. A tapped episode is resolved to a ShortDramaVideo and handed to VideoPlayerActivity with
 * a JSON playlist built from the cached episodes, and all provider clients issue their GET
 * requests through BaseProviderClient.getResponse.
 */
package com.gartaria.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.WatchHistoryAdapter;
import com.gartaria.app.data.WatchHistoryStore;
import com.gartaria.app.databinding.ActivityShortDramaSearchBinding;
import com.gartaria.app.databinding.DialogWatchHistoryBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortDramaSearchActivity extends AppCompatActivity {

    private ActivityShortDramaSearchBinding binding;
    /**
     * One entry per Provider, in enum order, filled by initProviders. The same objects are reused
     * and reset by every search, so positions in this list are stable and selectedSourceIndex can
     * index it directly.
     */
    private final List<ShortDramaSource> sources = new ArrayList<>();
    private ShortDramaSourceAdapter sourceAdapter;
    private ShortDramaResultAdapter resultAdapter;
    /**
     * Index into sources of the provider whose results the result list shows. It starts at 0, the
     * first enum value, and changes only when a source card is tapped.
     */
    private int selectedSourceIndex = 0;
    /**
     * Client per provider, filled by registerProvider. A provider with a source but no client here
     * gets the provider-unavailable message instead of a request.
     */
    private final Map<Provider, ProviderClient> providerClients = new EnumMap<>(Provider.class);
    /**
     * Four threads serve the five provider searches, so one search waits for a free thread;
     * episode loads and video resolution are queued on the same pool behind them.
     */
    private final ExecutorService searchExecutor = Executors.newFixedThreadPool(4);
    /**
     * Incremented by each accepted search and captured by its workers; a worker's result is
     * applied only if its captured value still equals this field.
     */
    private int searchToken = 0;
    /**
     * Keyword of the most recent accepted search, shown in the summary line; while it is empty the
     * summary is never switched to the finished text.
     */
    private String lastKeyword = "";
    /**
     * True while an episode list or a video URL is being loaded. It forces the progress bar on,
     * whatever the source statuses say.
     */
    private boolean manualLoading = false;

    private static final String BASE_ENDPOINT = "https://sdkapi.hhlqilongzhu.cn/api/";
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Written as the "source" of every built playlist and used by the history sheet to keep only
     * short-drama entries, so both places must use the same value.
     */
    private static final String WATCH_SOURCE_SHORT_DRAMA = "short_drama";

    /**
     * One client shared by all provider requests, so its connection pool and timeouts (15 s
     * connect, 20 s read and write) apply to every call.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * Order matters: setupRecyclerViews must create sourceAdapter before initProviders, because
     * initProviders calls sourceAdapter.notifyDataSetChanged and would hit a null adapter
     * otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityShortDramaSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupRecyclerViews();
        initProviders();
        setupActions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running workers and discards queued searches and loads, so no new
        // network call starts once the screen is gone.
        searchExecutor.shutdownNow();
    }

    /**
     * Wires the back button to finish and the history button to the watch-history sheet; each view
     * is wired only when the binding has it.
     */
    private void setupToolbar() {
        if (binding.shortDramaBack != null) {
            binding.shortDramaBack.setOnClickListener(v -> finish());
        }
        if (binding.shortDramaHistoryButton != null) {
            binding.shortDramaHistoryButton.setOnClickListener(v -> showWatchHistoryDialog());
        }
    }

    /**
     * Builds the watch-history bottom sheet from the entries whose sourceName matches
     * WATCH_SOURCE_SHORT_DRAMA. The local historyItems list backs the adapter, so the delete and
     * clear handlers change it together with the store.
     */
    private void showWatchHistoryDialog() {
        final WatchHistoryStore store = WatchHistoryStore.getInstance(this);
        final List<WatchHistoryStore.WatchHistoryEntry> historyItems = new ArrayList<>();
        // Null entries are skipped and entries of other sources are left out, so they are neither
        // shown nor touched by the clear button.
        for (WatchHistoryStore.WatchHistoryEntry entry : store.loadAll()) {
            if (entry == null) {
                continue;
            }
            if (WATCH_SOURCE_SHORT_DRAMA.equals(entry.sourceName)) {
                historyItems.add(entry);
            }
        }

        final DialogWatchHistoryBinding historyBinding = DialogWatchHistoryBinding.inflate(getLayoutInflater());
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(historyBinding.getRoot());

        // Holder lets the delete callback reach the adapter it is passed into.
        final WatchHistoryAdapter[] adapterHolder = new WatchHistoryAdapter[1];
        adapterHolder[0] = new WatchHistoryAdapter(historyItems,
                entry -> {
                    dialog.dismiss();
                    openFromHistory(entry);
                },
                entry -> {
                    // The entry is removed from the store before the list, so it is gone from
                    // storage even if it is not found in the shown list.
                    store.remove(entry.id);
                    // When the entry is found, only its row is animated out; when it is not, the
                    // whole list is rebound so the view cannot fall out of step with historyItems.
                    int index = historyItems.indexOf(entry);
                    if (index >= 0) {
                        historyItems.remove(index);
                        if (adapterHolder[0] != null) {
                            adapterHolder[0].notifyItemRemoved(index);
                        }
                    } else {
                        if (adapterHolder[0] != null) {
                            adapterHolder[0].notifyDataSetChanged();
                        }
                    }
                    updateWatchHistoryState(historyBinding, historyItems);
                });

        historyBinding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        historyBinding.historyRecycler.setAdapter(adapterHolder[0]);

        // Removes from the store only the entries shown here, which are the short-drama ones, then
        // empties the list and rebinds; entries of other sources stay stored.
        historyBinding.historyClearButton.setOnClickListener(v -> {
            for (WatchHistoryStore.WatchHistoryEntry entry : historyItems) {
                if (entry != null) {
                    store.remove(entry.id);
                }
            }
            historyItems.clear();
            if (adapterHolder[0] != null) {
                adapterHolder[0].notifyDataSetChanged();
            }
            updateWatchHistoryState(historyBinding, historyItems);
        });

        updateWatchHistoryState(historyBinding, historyItems);
        dialog.show();
    }

    /**
     * Plays a history entry, preferring resumeUrl and using fallbackUrl when it is empty. With
     * neither URL it only shows a tip, and a missing title is replaced by a generic string.
     */
    private void openFromHistory(@NonNull WatchHistoryStore.WatchHistoryEntry entry) {
        String resumeUrl = !TextUtils.isEmpty(entry.resumeUrl) ? entry.resumeUrl : entry.fallbackUrl;
        if (TextUtils.isEmpty(resumeUrl)) {
            PopTip.show(R.string.media_search_video_url_missing);
            return;
        }
        String resumeTitle = !TextUtils.isEmpty(entry.title)
                ? entry.title
                : getString(R.string.watch_history_unknown_title);
        // A negative saved position is clamped to zero, so for example -500 ms starts playback at
        // 0.
        long startPosition = Math.max(0L, entry.positionMs);
        VideoPlayerActivity.open(this, resumeUrl, resumeTitle, entry.rawVideoJson, startPosition);
    }

    /**
     * Shows the empty view and disables the clear button exactly when the list has no entries;
     * called after every delete and clear so both stay in sync.
     */
    private static void updateWatchHistoryState(@NonNull DialogWatchHistoryBinding binding,
                                                @NonNull List<WatchHistoryStore.WatchHistoryEntry> entries) {
        boolean isEmpty = entries.isEmpty();
        binding.historyEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.historyClearButton.setEnabled(!isEmpty);
    }

    /**
     * Both lists get a vertical layout; the adapters read the activity's sources and
     * selectedSourceIndex directly instead of holding copies.
     */
    private void setupRecyclerViews() {
        sourceAdapter = new ShortDramaSourceAdapter();
        binding.shortDramaSourceList.setLayoutManager(new LinearLayoutManager(this));
        binding.shortDramaSourceList.setAdapter(sourceAdapter);

        resultAdapter = new ShortDramaResultAdapter();
        binding.shortDramaResultList.setLayoutManager(new LinearLayoutManager(this));
        binding.shortDramaResultList.setAdapter(resultAdapter);
    }

    /**
     * Registers five clients, then creates one source per Provider value whether or not it has a
     * client, refreshes the source list and shows the initial empty state.
     */
    private void initProviders() {
        registerProvider(new BaiduProviderClient());
        registerProvider(new HongguoProviderClient());
        registerProvider(new WeiguanProviderClient());
        registerProvider(new HemaProviderClient());
        registerProvider(new QimaoProviderClient());
        for (Provider provider : Provider.values()) {
            sources.add(new ShortDramaSource(provider));
        }
        sourceAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Keyed by the client's own provider(), so registering a second client for the same provider
     * replaces the first.
     */
    private void registerProvider(ProviderClient client) {
        providerClients.put(client.provider(), client);
    }

    private void setupActions() {
        setupToolbar();
        binding.shortDramaSearchButton.setOnClickListener(v -> performSearch());
        // Accepts both the keyboard's search action and a hardware Enter key press; returning true
        // marks the event handled so it is not passed on.
        binding.shortDramaInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                performSearch();
                return true;
            }
            return false;
        });
    }

    /**
     * Trims the input and stops with a tip if nothing is left. Otherwise it starts a new search
     * round: bumps the token, resets every source, refreshes both lists and queues one fetch per
     * source.
     */
    private void performSearch() {
        String keyword = binding.shortDramaInput.getText() != null
                ? binding.shortDramaInput.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(keyword)) {
            PopTip.show(getString(R.string.short_drama_keyword_empty));
            return;
        }
        lastKeyword = keyword;
        // From here on, any fetch still running for the previous keyword carries an old token and
        // its result will be ignored.
        searchToken++;
        binding.shortDramaSummary.setText(getString(R.string.short_drama_source_status_loading) + " · " + lastKeyword);
        binding.shortDramaEmptyView.setVisibility(View.GONE);
        // Clearing this flag makes the progress bar follow only the source statuses set below; an
        // episode or video load still running will clear it again when it finishes.
        manualLoading = false;
        // Every source goes back to LOADING with no items and no error, so the result list and
        // empty view show the loading state rather than old results.
        for (ShortDramaSource source : sources) {
            source.status = ShortDramaSource.Status.LOADING;
            source.items.clear();
            source.errorMessage = null;
            source.cachedKeyword = keyword;
        }
        sourceAdapter.notifyDataSetChanged();
        resultAdapter.notifyDataSetChanged();
        updateGlobalLoadingState();

        // The token is copied into a local so each queued lambda keeps the value of this search,
        // not the field's later value.
        int token = searchToken;
        for (ShortDramaSource source : sources) {
            searchExecutor.execute(() -> fetchSource(source, keyword, token));
        }
    }

    /**
     * Runs on a worker thread. It calls the provider's search synchronously and posts the outcome
     * to the main thread, where the source is updated; an unsupported operation, I/O or JSON error
     * becomes a failed source with the exception message.
     */
    private void fetchSource(ShortDramaSource source, String keyword, int token) {
        ProviderClient client = providerClients.get(source.provider);
        // A source without a registered client is failed at once with the provider-unavailable
        // message, without any request.
        if (client == null) {
            runOnUiThread(() -> markSourceFailed(source, token,
                    getString(R.string.short_drama_provider_unavailable)));
            return;
        }
        try {
            List<ShortDramaItem> items = client.search(keyword);
            runOnUiThread(() -> markSourceSuccess(source, token, items));
        } catch (UnsupportedOperationException e) {
            runOnUiThread(() -> markSourceFailed(source, token, e.getMessage()));
        } catch (IOException | JSONException e) {
            runOnUiThread(() -> markSourceFailed(source, token, e.getMessage()));
        }
    }

    /**
     * Applies a finished search to its source on the main thread. An empty result list still
     * counts as SUCCESS but stores the no-results text as errorMessage, which updateEmptyView then
     * shows.
     */
    private void markSourceSuccess(ShortDramaSource source, int token, List<ShortDramaItem> items) {
        // Results of an older search are dropped.
        if (token != searchToken) {
            return;
        }
        source.items.clear();
        source.items.addAll(items);
        source.status = ShortDramaSource.Status.SUCCESS;
        source.errorMessage = items.isEmpty() ? getString(R.string.short_drama_no_results) : null;
        // The source card is rebound in place, and the result list only when this source is the
        // selected one, because the result list shows no other source's items.
        int index = sources.indexOf(source);
        if (index >= 0) {
            sourceAdapter.notifyItemChanged(index);
        }
        if (index == selectedSourceIndex) {
            resultAdapter.notifyDataSetChanged();
        }
        updateGlobalLoadingState();
    }

    /**
     * Marks the source FAILED and keeps the items that performSearch already cleared. A null or
     * empty message is replaced by the no-results text, so the empty view always has something to
     * show.
     */
    private void markSourceFailed(ShortDramaSource source, int token, String message) {
        if (token != searchToken) {
            return;
        }
        source.status = ShortDramaSource.Status.FAILED;
        source.errorMessage = TextUtils.isEmpty(message) ? getString(R.string.short_drama_no_results) : message;
        int index = sources.indexOf(source);
        if (index >= 0) {
            sourceAdapter.notifyItemChanged(index);
        }
        if (index == selectedSourceIndex) {
            resultAdapter.notifyDataSetChanged();
        }
        updateGlobalLoadingState();
    }

    /**
     * Shows the progress bar while a manual load runs or while any source is still LOADING. Once
     * none is, the summary switches to the finished text with the keyword, even when some sources
     * failed, and the empty view is refreshed.
     */
    private void updateGlobalLoadingState() {
        if (manualLoading) {
            binding.shortDramaProgress.setVisibility(View.VISIBLE);
            return;
        }
        boolean loading = false;
        for (ShortDramaSource source : sources) {
            if (source.status == ShortDramaSource.Status.LOADING) {
                loading = true;
                break;
            }
        }
        binding.shortDramaProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Before the first search lastKeyword is empty, so the summary is left as it was.
        if (!loading && !TextUtils.isEmpty(lastKeyword)) {
            binding.shortDramaSummary.setText(getString(R.string.short_drama_source_status_success) + " · " + lastKeyword);
        }
        updateEmptyView();
    }

    /**
     * Decides the empty-view text from the selected source only. With items it is hidden; without
     * items it shows the loading text, the stored error message, or the no-results text, in that
     * order of priority.
     */
    private void updateEmptyView() {
        if (sources.isEmpty()) {
            binding.shortDramaEmptyView.setVisibility(View.VISIBLE);
            binding.shortDramaEmptyView.setText(R.string.short_drama_empty_state);
            return;
        }
        ShortDramaSource source = sources.get(selectedSourceIndex);
        if (source.items.isEmpty()) {
            binding.shortDramaEmptyView.setVisibility(View.VISIBLE);
            if (source.status == ShortDramaSource.Status.LOADING) {
                binding.shortDramaEmptyView.setText(R.string.short_drama_episode_loading);
            } else if (!TextUtils.isEmpty(source.errorMessage)) {
                binding.shortDramaEmptyView.setText(source.errorMessage);
            } else {
                binding.shortDramaEmptyView.setText(R.string.short_drama_no_results);
            }
            return;
        }
        binding.shortDramaEmptyView.setVisibility(View.GONE);
    }

    /**
     * Opens the episode sheet for a result. A non-empty cached list is shown directly; otherwise
     * the episodes are loaded on the worker pool with the progress bar forced on.
     */
    private void openEpisodes(ShortDramaItem item) {
        ProviderClient client = providerClients.get(item.provider);
        if (client == null) {
            PopTip.show(getString(R.string.short_drama_provider_unavailable));
            return;
        }
        // An empty cached list does not count, so a drama that returned no episodes is asked again
        // on the next tap.
        if (item.cachedEpisodes != null && !item.cachedEpisodes.isEmpty()) {
            showEpisodesSheet(item, item.cachedEpisodes);
            return;
        }
        manualLoading = true;
        binding.shortDramaProgress.setVisibility(View.VISIBLE);
        searchExecutor.execute(() -> {
            try {
                List<ShortDramaEpisode> episodes = client.loadEpisodes(item);
                runOnUiThread(() -> {
                    // The list is cached on the item on the main thread, so buildPlaylistJson can
                    // later read it for the playlist.
                    item.cachedEpisodes = episodes;
                    showEpisodesSheet(item, episodes);
                });
            } catch (UnsupportedOperationException e) {
                runOnUiThread(() -> PopTip.show(TextUtils.isEmpty(e.getMessage())
                        ? getString(R.string.short_drama_no_episode_support)
                        : e.getMessage()));
            } catch (IOException | JSONException e) {
                runOnUiThread(() -> PopTip.show(getString(R.string.short_drama_episode_failed,
                        TextUtils.isEmpty(e.getMessage()) ? "--" : e.getMessage())));
            } finally {
                // The finally block posts after the success or error post, and main-thread posts
                // run in order, so the flag is cleared only after the sheet or tip has been shown.
                runOnUiThread(() -> {
                    manualLoading = false;
                    updateGlobalLoadingState();
                });
            }
        });
    }

    /**
     * An empty list gives only a tip and no sheet. Otherwise it inflates the episode sheet, titles
     * it with the drama title and the episode count, and routes taps to handleEpisodeClick.
     */
    private void showEpisodesSheet(ShortDramaItem item, List<ShortDramaEpisode> episodes) {
        if (episodes.isEmpty()) {
            PopTip.show(getString(R.string.short_drama_no_results));
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheet = LayoutInflater.from(this).inflate(R.layout.layout_short_drama_episode_sheet, null, false);
        TextView header = sheet.findViewById(R.id.shortDramaEpisodeHeader);
        header.setText(String.format(Locale.getDefault(), "%s · %s", item.title,
                getString(R.string.short_drama_episode_total_format, episodes.size())));
        RecyclerView recyclerView = sheet.findViewById(R.id.shortDramaEpisodeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ShortDramaEpisodeAdapter adapter = new ShortDramaEpisodeAdapter(episodes,
                episode -> handleEpisodeClick(item, episode));
        recyclerView.setAdapter(adapter);
        dialog.setContentView(sheet);
        dialog.show();
    }

    /**
     * An episode that already carries a video URL is offered at once without a request. Otherwise
     * the provider resolves the URL on the worker pool, and a null video or empty URL is reported
     * as a failure with "--" as detail.
     */
    private void handleEpisodeClick(ShortDramaItem item, ShortDramaEpisode episode) {
        ProviderClient client = providerClients.get(item.provider);
        if (client == null) {
            PopTip.show(getString(R.string.short_drama_provider_unavailable));
            return;
        }
        if (!TextUtils.isEmpty(episode.videoUrl)) {
            ShortDramaVideo video = new ShortDramaVideo(episode.videoUrl, episode.title, null, null);
            presentVideoOptions(item, episode, video);
            return;
        }
        manualLoading = true;
        binding.shortDramaProgress.setVisibility(View.VISIBLE);
        searchExecutor.execute(() -> {
            try {
                ShortDramaVideo video = client.resolveVideo(item, episode);
                runOnUiThread(() -> {
                    if (video != null && !TextUtils.isEmpty(video.url)) {
                        presentVideoOptions(item, episode, video);
                    } else {
                        PopTip.show(getString(R.string.short_drama_video_failed, "--"));
                    }
                });
            } catch (IOException | JSONException e) {
                runOnUiThread(() -> PopTip.show(getString(R.string.short_drama_video_failed,
                        TextUtils.isEmpty(e.getMessage()) ? "--" : e.getMessage())));
            } finally {
                runOnUiThread(() -> {
                    manualLoading = false;
                    updateGlobalLoadingState();
                });
            }
        });
    }

    /**
     * Offers play and copy for a resolved video. The dialog title adds the quality label when the
     * provider gave one. Item 0 plays with the drama title and a built playlist; any other choice
     * copies the URL.
     */
    private void presentVideoOptions(ShortDramaItem item, ShortDramaEpisode episode, ShortDramaVideo video) {
        String[] options = new String[]{
                getString(R.string.short_drama_video_menu_play),
                getString(R.string.short_drama_video_menu_copy)};
        String qualityHint = !TextUtils.isEmpty(video.qualityLabel)
                ? getString(R.string.short_drama_quality_label, video.title, video.qualityLabel)
                : video.title;
        new MaterialAlertDialogBuilder(this)
                .setTitle(qualityHint)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        String displayTitle = !TextUtils.isEmpty(item.title) ? item.title : video.title;
                        String playlistJson = buildPlaylistJson(item, episode, video, displayTitle);
                        VideoPlayerActivity.open(this, video.url, displayTitle, playlistJson);
                    } else {
                        copyToClipboard(video.url);
                    }
                })
                .show();
    }

    /**
     * Builds the playlist JSON passed to the player: root title, source, current url and an
     * "episodes" array of {title, url} sorted by order. Without cached episodes, or if building
     * throws, it returns the video's rawJson instead, which may be null.
     */
    private String buildPlaylistJson(ShortDramaItem item, ShortDramaEpisode currentEpisode,
                                     ShortDramaVideo currentVideo, String displayTitle) {
        List<ShortDramaEpisode> episodes = item.cachedEpisodes;
        if (episodes == null || episodes.isEmpty()) {
            return currentVideo.rawJson;
        }
        try {
            // Sorting a copy leaves item.cachedEpisodes in the provider's order, which the episode
            // sheet keeps showing; for orders 3, 1, 2 the playlist lists 1, 2, 3.
            List<ShortDramaEpisode> ordered = new ArrayList<>(episodes);
            Collections.sort(ordered, (a, b) -> Integer.compare(a.order, b.order));
            JSONObject root = new JSONObject();
            root.put("title", displayTitle);
            root.put("source", WATCH_SOURCE_SHORT_DRAMA);
            root.put("url", currentVideo.url);
            JSONArray array = new JSONArray();
            for (ShortDramaEpisode episode : ordered) {
                JSONObject entry = new JSONObject();
                entry.put("title", buildEpisodeTitle(episode));
                String playUrl = episode.videoUrl;
                // The tapped episode, matched by id, gets the URL just resolved, because its
                // cached videoUrl may still be null.
                if (TextUtils.equals(episode.id, currentEpisode.id) && !TextUtils.isEmpty(currentVideo.url)) {
                    playUrl = currentVideo.url;
                }
                // Every playlist entry gets some URL: episodes that were never resolved get the
                // shortdrama placeholder link.
                if (TextUtils.isEmpty(playUrl)) {
                    playUrl = buildShortDramaPlaceholder(item.provider, episode);
                }
                entry.put("url", playUrl);
                array.put(entry);
            }
            root.put("episodes", array);
            return root.toString();
        } catch (Exception e) {
            return currentVideo.rawJson;
        }
    }

    /**
     * Uses the episode title when present, otherwise the numbered episode string built from
     * episode.order.
     */
    private String buildEpisodeTitle(ShortDramaEpisode episode) {
        if (!TextUtils.isEmpty(episode.title)) {
            return episode.title;
        }
        return getString(R.string.short_drama_episode_order_format, episode.order);
    }

    // Episodes without a resolved URL get a custom-scheme link the player can resolve later.
    private String buildShortDramaPlaceholder(Provider provider, ShortDramaEpisode episode) {
        return "shortdrama://" + provider.endpoint + "?video_id=" + Uri.encode(episode.id);
    }

    /**
     * An empty text shows the failure tip with "--"; when the clipboard service is unavailable
     * nothing is copied and no tip is shown.
     */
    private void copyToClipboard(String text) {
        if (TextUtils.isEmpty(text)) {
            PopTip.show(getString(R.string.short_drama_video_failed, "--"));
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText("short_drama", text);
            clipboard.setPrimaryClip(clipData);
            PopTip.show(getString(R.string.short_drama_copy_success));
        }
    }

    /**
     * Returns the live items list of the selected source, not a copy, so the result adapter always
     * reads the list the callbacks change.
     */
    private List<ShortDramaItem> currentItems() {
        if (sources.isEmpty()) {
            return Collections.emptyList();
        }
        return sources.get(selectedSourceIndex).items;
    }

    /**
     * Joins the non-empty string values of an array with "·", so ["a", "", "b"] becomes "a·b"; a
     * null or empty array gives "".
     */
    private String joinArray(JSONArray array) {
        if (array == null || array.length() == 0) {
            return "";
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i);
            if (!TextUtils.isEmpty(value)) {
                values.add(value);
            }
        }
        return TextUtils.join("·", values);
    }

    /**
     * Lets a provider client add its own query parameters after getResponse has added the key
     * parameter.
     */
    private interface UrlBuilderConsumer {
        void accept(HttpUrl.Builder builder);
    }

    /**
     * Contract for one provider. The three calls are made in sequence on worker threads: search
     * gives items, loadEpisodes gives the episodes of one item, and resolveVideo turns one episode
     * into a playable URL. I/O and JSON errors are thrown, not returned.
     */
    private interface ProviderClient {
        Provider provider();
        List<ShortDramaItem> search(String keyword) throws IOException, JSONException;
        List<ShortDramaEpisode> loadEpisodes(ShortDramaItem item) throws IOException, JSONException;
        ShortDramaVideo resolveVideo(ShortDramaItem item, ShortDramaEpisode episode) throws IOException, JSONException;
    }

    /**
     * The enum order fixes the order of the source list. endpoint is the path segment appended to
     * BASE_ENDPOINT and used in placeholder links; the two resources give the card title and
     * description.
     */
    private enum Provider {
        BAIDU("baidu_duanju", R.string.short_drama_source_baidu, R.string.short_drama_source_baidu_desc),
        HONGGUO("hongguo_duanju", R.string.short_drama_source_hongguo, R.string.short_drama_source_hongguo_desc),
        WEIGUAN("weiguan_duanju", R.string.short_drama_source_weiguan, R.string.short_drama_source_weiguan_desc),
        HEMA("hema_duanju", R.string.short_drama_source_hema, R.string.short_drama_source_hema_desc),
        QIMAO("qimao_duanju", R.string.short_drama_source_qimao, R.string.short_drama_source_qimao_desc);

        final String endpoint;
        final int titleRes;
        final int descRes;

        Provider(String endpoint, int titleRes, int descRes) {
            this.endpoint = endpoint;
            this.titleRes = titleRes;
            this.descRes = descRes;
        }
    }

    /**
     * Per-provider state for the current search: its status, the items found and the message shown
     * when there are none.
     */
    private static class ShortDramaSource {
        /**
         * A source is IDLE until the first search, LOADING while its fetch runs, then SUCCESS or
         * FAILED for that search.
         */
        enum Status { IDLE, LOADING, SUCCESS, FAILED }

        final Provider provider;
        final List<ShortDramaItem> items = new ArrayList<>();
        Status status = Status.IDLE;
        String errorMessage;
        String cachedKeyword;

        ShortDramaSource(Provider provider) {
            this.provider = provider;
        }
    }

    /**
     * One search result. Its text fields are filled by the client from the provider's JSON, and it
     * keeps the episode list after the first load.
     */
    private static class ShortDramaItem {
        final Provider provider;
        /**
         * The provider's own key for the drama, sent back by loadEpisodes and sometimes by
         * resolveVideo.
         */
        final String providerId;
        String title;
        String coverUrl;
        String subtitle;
        String description;
        String author;
        int totalEpisodes;
        /**
         * Null until a load succeeds; set on the main thread and read by openEpisodes and
         * buildPlaylistJson.
         */
        List<ShortDramaEpisode> cachedEpisodes;
        /**
         * Free-form provider values; one client stores the stat_params field here.
         */
        final Map<String, String> extras = new HashMap<>();

        ShortDramaItem(Provider provider, String providerId) {
            this.provider = provider;
            this.providerId = providerId;
        }
    }

    /**
     * One episode as listed by a provider. order is 1-based and drives sorting and the numbered
     * title fallback.
     */
    private static class ShortDramaEpisode {
        /**
         * The provider's video id used to resolve the URL; one client stores the MP4 URL itself
         * here.
         */
        final String id;
        final String title;
        final int order;
        final String meta;
        final String coverUrl;
        /**
         * May be null until resolved; when set, handleEpisodeClick plays it without a request.
         */
        final String videoUrl;

        ShortDramaEpisode(String id, String title, int order, String meta, String coverUrl, String videoUrl) {
            this.id = id;
            this.title = title;
            this.order = order;
            this.meta = meta;
            this.coverUrl = coverUrl;
            this.videoUrl = videoUrl;
        }
    }

    private static class ShortDramaVideo {
        final String url;
        final String title;
        final String qualityLabel;
        /**
         * The provider's data object as JSON text, or null; buildPlaylistJson returns it as a
         * fallback playlist.
         */
        final String rawJson;

        ShortDramaVideo(String url, String title, String qualityLabel, String rawJson) {
            this.url = url;
            this.title = title;
            this.qualityLabel = qualityLabel;
            this.rawJson = rawJson;
        }
    }

    /**
     * Lists one card per source with its status text and color; the selected card gets the primary
     * stroke color and a width of 2, the others the divider color and a width of 1.
     */
    private class ShortDramaSourceAdapter extends RecyclerView.Adapter<ShortDramaSourceAdapter.SourceHolder> {

        class SourceHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView desc;
            final TextView status;

            SourceHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.shortDramaSourceTitle);
                desc = itemView.findViewById(R.id.shortDramaSourceDesc);
                status = itemView.findViewById(R.id.shortDramaSourceStatus);
            }
        }

        @NonNull
        @Override
        public SourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_drama_source, parent, false);
            return new SourceHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceHolder holder, int position) {
            ShortDramaSource source = sources.get(position);
            holder.title.setText(getString(source.provider.titleRes));
            holder.desc.setText(getString(source.provider.descRes));
            holder.status.setText(getStatusText(source.status));
            holder.status.setTextColor(getStatusColor(source.status));
            MaterialCardView card = (MaterialCardView) holder.itemView;
            // Highlight is recomputed on every bind from selectedSourceIndex, so a full rebind is
            // needed to move it.
            boolean selected = position == selectedSourceIndex;
            card.setStrokeColor(selected ? ContextCompat.getColor(ShortDramaSearchActivity.this, R.color.app_primary)
                    : ContextCompat.getColor(ShortDramaSearchActivity.this, R.color.app_divider));
            card.setStrokeWidth(selected ? 2 : 1);
            holder.itemView.setOnClickListener(v -> {
                // The holder's current position is read at click time, because the position passed
                // to onBindViewHolder may be stale after updates; NO_POSITION means the row is
                // being removed.
                int clicked = holder.getAdapterPosition();
                if (clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                // After the selection changes, all cards are rebound to move the highlight, the
                // result list is rebound to the new source's items, and the empty view is
                // recomputed.
                selectedSourceIndex = clicked;
                notifyDataSetChanged();
                resultAdapter.notifyDataSetChanged();
                updateEmptyView();
            });
        }

        @Override
        public int getItemCount() {
            return sources.size();
        }

        private String getStatusText(ShortDramaSource.Status status) {
            switch (status) {
                case LOADING:
                    return getString(R.string.short_drama_source_status_loading);
                case SUCCESS:
                    return getString(R.string.short_drama_source_status_success);
                case FAILED:
                    return getString(R.string.short_drama_source_status_failed);
                default:
                    return getString(R.string.short_drama_source_status_idle);
            }
        }

        private int getStatusColor(ShortDramaSource.Status status) {
            switch (status) {
                case LOADING:
                    return ContextCompat.getColor(ShortDramaSearchActivity.this, R.color.app_warning);
                case SUCCESS:
                    return ContextCompat.getColor(ShortDramaSearchActivity.this, R.color.app_positive);
                case FAILED:
                    return ContextCompat.getColor(ShortDramaSearchActivity.this, R.color.app_error);
                default:
                    return ContextCompat.getColor(ShortDramaSearchActivity.this, R.color.app_text_secondary);
            }
        }
    }

    /**
     * Shows the items of the selected source, read through currentItems on every call, so
     * switching sources only needs a rebind.
     */
    private class ShortDramaResultAdapter extends RecyclerView.Adapter<ShortDramaResultAdapter.ResultHolder> {

        class ResultHolder extends RecyclerView.ViewHolder {
            final ImageView cover;
            final TextView title;
            final TextView subtitle;
            final TextView meta;
            final TextView description;
            final MaterialButton button;

            ResultHolder(@NonNull View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.shortDramaCover);
                title = itemView.findViewById(R.id.shortDramaTitle);
                subtitle = itemView.findViewById(R.id.shortDramaSubtitle);
                meta = itemView.findViewById(R.id.shortDramaMeta);
                description = itemView.findViewById(R.id.shortDramaDescription);
                button = itemView.findViewById(R.id.shortDramaActionButton);
            }
        }

        @NonNull
        @Override
        public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_drama_result, parent, false);
            return new ResultHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
            List<ShortDramaItem> items = currentItems();
            ShortDramaItem item = items.get(position);
            holder.title.setText(item.title);
            holder.subtitle.setText(buildSubtitle(item));
            holder.meta.setText(buildMeta(item));
            // An empty description falls back to the provider description.
            holder.description.setText(TextUtils.isEmpty(item.description)
                    ? getString(item.provider.descRes) : item.description);
            // Without a cover URL, the pending Glide load is cleared before the placeholder is
            // set, so a recycled row cannot later show the previous item's image.
            if (!TextUtils.isEmpty(item.coverUrl)) {
                Glide.with(holder.cover)
                        .load(item.coverUrl)
                        .placeholder(R.drawable.main_components)
                        .into(holder.cover);
            } else {
                Glide.with(holder.cover).clear(holder.cover);
                holder.cover.setImageResource(R.drawable.main_components);
            }
            // The button and the whole row both open the episode sheet.
            holder.button.setOnClickListener(v -> openEpisodes(item));
            holder.itemView.setOnClickListener(v -> openEpisodes(item));
        }

        @Override
        public int getItemCount() {
            return currentItems().size();
        }

        /**
         * Joins author and subtitle with " · " when present, e.g. "A · Drama"; with neither it
         * shows the provider description.
         */
        private String buildSubtitle(ShortDramaItem item) {
            List<String> parts = new ArrayList<>();
            if (!TextUtils.isEmpty(item.author)) {
                parts.add(item.author);
            }
            if (!TextUtils.isEmpty(item.subtitle)) {
                parts.add(item.subtitle);
            }
            if (parts.isEmpty()) {
                return getString(item.provider.descRes);
            }
            return TextUtils.join(" · ", parts);
        }

        /**
         * Combines the provider title with the episode count when totalEpisodes is positive, or
         * with the generic sheet title when the count is unknown (0).
         */
        private String buildMeta(ShortDramaItem item) {
            String total = item.totalEpisodes > 0
                    ? getString(R.string.short_drama_episode_total_format, item.totalEpisodes)
                    : getString(R.string.short_drama_episode_sheet_title);
            return getString(R.string.short_drama_episode_meta_format,
                    getString(item.provider.titleRes), total);
        }
    }

    /**
     * Static, so it reaches strings through the row's context; each tap is handed to the listener
     * with the bound episode.
     */
    private static class ShortDramaEpisodeAdapter extends RecyclerView.Adapter<ShortDramaEpisodeAdapter.EpisodeHolder> {

        interface OnEpisodeClickListener {
            void onEpisodeClicked(ShortDramaEpisode episode);
        }

        private final List<ShortDramaEpisode> episodes;
        private final OnEpisodeClickListener listener;

        ShortDramaEpisodeAdapter(List<ShortDramaEpisode> episodes, OnEpisodeClickListener listener) {
            this.episodes = episodes;
            this.listener = listener;
        }

        @NonNull
        @Override
        public EpisodeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_short_drama_episode, parent, false);
            return new EpisodeHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EpisodeHolder holder, int position) {
            ShortDramaEpisode episode = episodes.get(position);
            holder.title.setText(TextUtils.isEmpty(episode.title)
                    ? holder.itemView.getContext().getString(R.string.short_drama_episode_order_format, episode.order)
                    : episode.title);
            holder.meta.setText(TextUtils.isEmpty(episode.meta) ? "" : episode.meta);
            holder.itemView.setOnClickListener(v -> listener.onEpisodeClicked(episode));
        }

        @Override
        public int getItemCount() {
            return episodes.size();
        }

        static class EpisodeHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView meta;

            EpisodeHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.shortDramaEpisodeTitle);
                meta = itemView.findViewById(R.id.shortDramaEpisodeMeta);
            }
        }
    }

    /**
     * Shared base for all clients. getResponse performs the blocking HTTP call, and the helpers
     * turn provider fields into display text and pick a video URL.
     */
    private abstract class BaseProviderClient implements ProviderClient {

        /**
         * Builds BASE_ENDPOINT + endpoint + "/", adds the API_KEY value as the key parameter and
         * then the caller's parameters, and sends a blocking GET. It must run off the main thread;
         * every caller here runs on searchExecutor.
         */
        protected JSONObject getResponse(Provider provider, UrlBuilderConsumer builderConsumer)
                throws IOException, JSONException {
            HttpUrl base = HttpUrl.parse(BASE_ENDPOINT + provider.endpoint + "/");
            // HttpUrl.parse returns null for a URL it cannot parse, which is reported as an
            // IOException so callers handle it like a network failure.
            if (base == null) {
                throw new IOException("Invalid endpoint");
            }
            HttpUrl.Builder builder = base.newBuilder()
                    .addQueryParameter("key", API_KEY);
            if (builderConsumer != null) {
                builderConsumer.accept(builder);
            }
            Request request = new Request.Builder()
                    .url(builder.build())
                    .get()
                    .build();
            // try-with-resources closes the response on every path, including the throws below.
            try (Response response = HTTP_CLIENT.newCall(request).execute()) {
                // A non-2xx status becomes an IOException such as "HTTP 500", which the UI shows
                // as the source's error message.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                String body = response.body() != null ? response.body().string() : "";
                if (TextUtils.isEmpty(body)) {
                    throw new IOException("Empty response");
                }
                // Throws JSONException if the body is not a JSON object, for example a top-level
                // array or HTML.
                return new JSONObject(body);
            }
        }

        /**
         * Turns the two-character sequence backslash-n in provider text into real line breaks;
         * null becomes "".
         */
        protected String cleanIntro(String intro) {
            if (intro == null) {
                return "";
            }
            return intro.replace("\\n", "\n");
        }

        /**
         * Builds the episode meta text: the numbered label alone, or label + " · " + duration when
         * a duration is given, e.g. order 3 with "2:05".
         */
        protected String orderMeta(int order, String duration) {
            String orderLabel = getString(R.string.short_drama_episode_order_format, order);
            if (TextUtils.isEmpty(duration)) {
                return orderLabel;
            }
            return orderLabel + " · " + duration;
        }

        /**
         * Returns the first argument that is neither null nor empty, or null when both are; nested
         * calls give a priority list of JSON fields.
         */
        protected String firstNonEmpty(String first, String second) {
            if (!TextUtils.isEmpty(first)) {
                return first;
            }
            if (!TextUtils.isEmpty(second)) {
                return second;
            }
            return null;
        }

        protected String pickBestUrlCompat(JSONObject videoData, JSONArray fallback) {
            return pickBestUrl(videoData, fallback);
        }

        // Direct URL fields first, then the first usable "list" entry, then the tallest quality option.
        protected String pickBestUrl(JSONObject videoData, JSONArray fallbackList) {
            String url = null;
            if (videoData != null) {
                url = firstNonEmpty(videoData.optString("url"),
                        firstNonEmpty(videoData.optString("play_url"),
                                firstNonEmpty(videoData.optString("playUrl"),
                                        firstNonEmpty(videoData.optString("download_url"),
                                                videoData.optString("m3u8url")))));
                // optString returns "" for missing keys, so the empty check covers both missing
                // and empty fields before the "list" array is tried.
                if (TextUtils.isEmpty(url)) {
                    JSONArray list = videoData.optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject option = list.optJSONObject(i);
                            if (option == null) {
                                continue;
                            }
                            String optionUrl = firstNonEmpty(option.optString("url"),
                                    firstNonEmpty(option.optString("download_url"), option.optString("play_url")));
                            if (!TextUtils.isEmpty(optionUrl)) {
                                url = optionUrl;
                                break;
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            // Among fallback entries with a download_url or play_url, the tallest wins; the strict
            // > keeps the first of equal heights, and a missing height reads as 0, which still
            // beats the start value of -1.
            if (fallbackList != null && fallbackList.length() > 0) {
                String fallbackUrl = null;
                int bestHeight = -1;
                for (int i = 0; i < fallbackList.length(); i++) {
                    JSONObject option = fallbackList.optJSONObject(i);
                    if (option == null) {
                        continue;
                    }
                    String optionUrl = firstNonEmpty(option.optString("download_url"), option.optString("play_url"));
                    if (TextUtils.isEmpty(optionUrl)) {
                        continue;
                    }
                    int height = option.optInt("height");
                    if (height > bestHeight) {
                        bestHeight = height;
                        fallbackUrl = optionUrl;
                    }
                }
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    return fallbackUrl;
                }
            }
            return null;
        }
    }

    /**
     * Client that reads search results keyed by "id", lists episodes by "video_id" and resolves a
     * video from a "qualities" array.
     */
    private class BaiduProviderClient extends BaseProviderClient {

        @Override
        public Provider provider() {
            return Provider.BAIDU;
        }

        @Override
        public List<ShortDramaItem> search(String keyword) throws IOException, JSONException {
            // Only page 1 is requested, so later result pages are not fetched.
            JSONObject response = getResponse(provider(), builder -> {
                builder.addQueryParameter("name", keyword);
                builder.addQueryParameter("page", "1");
            });
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaItem> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Results without an id are skipped, since loadEpisodes needs it.
                String id = obj.optString("id");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                ShortDramaItem item = new ShortDramaItem(provider(), id);
                item.title = obj.optString("title");
                item.coverUrl = obj.optString("cover");
                item.totalEpisodes = obj.optInt("totalChapterNum");
                item.subtitle = obj.optString("type");
                items.add(item);
            }
            return items;
        }

        @Override
        public List<ShortDramaEpisode> loadEpisodes(ShortDramaItem item) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder -> builder.addQueryParameter("id", item.providerId));
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaEpisode> episodes = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String episodeId = obj.optString("video_id");
                if (TextUtils.isEmpty(episodeId)) {
                    continue;
                }
                String title = obj.optString("title");
                // The episode order is the position in the response plus one, so skipped entries
                // leave no gap in numbering.
                episodes.add(new ShortDramaEpisode(episodeId, title, i + 1,
                        orderMeta(i + 1, null), obj.optString("cover"), null));
            }
            return episodes;
        }

        @Override
        public ShortDramaVideo resolveVideo(ShortDramaItem item, ShortDramaEpisode episode)
                throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder ->
                    builder.addQueryParameter("video_id", episode.id));
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                throw new IOException("empty");
            }
            String url = null;
            String quality = null;
            // Picks the quality entry with the greatest height that has a download_url; its title
            // becomes the quality label. For heights 480, 720, 720 the first 720 entry wins.
            JSONArray list = data.optJSONArray("qualities");
            if (list != null && list.length() > 0) {
                int bestHeight = -1;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject option = list.optJSONObject(i);
                    if (option == null) {
                        continue;
                    }
                    String optionUrl = option.optString("download_url");
                    if (TextUtils.isEmpty(optionUrl)) {
                        continue;
                    }
                    int height = option.optInt("height");
                    if (height > bestHeight) {
                        bestHeight = height;
                        url = optionUrl;
                        quality = option.optString("title");
                    }
                }
            }
            // Without a usable quality entry the top-level "url" field is used; if that is empty
            // too, the call fails with "empty".
            if (TextUtils.isEmpty(url)) {
                url = data.optString("url");
            }
            if (TextUtils.isEmpty(url)) {
                throw new IOException("empty");
            }
            // The title comes from the response's "title" and falls back to the episode title only
            // when that key is absent.
            return new ShortDramaVideo(url, data.optString("title", episode.title), quality, data.toString());
        }
    }

    /**
     * Client whose search items are keyed by "book_id" and whose videos are resolved per
     * "video_id" through pickBestUrl without a fallback list.
     */
    private class HongguoProviderClient extends BaseProviderClient {

        @Override
        public Provider provider() {
            return Provider.HONGGUO;
        }

        @Override
        public List<ShortDramaItem> search(String keyword) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder -> {
                builder.addQueryParameter("name", keyword);
                builder.addQueryParameter("page", "1");
            });
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaItem> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Results without a book_id are skipped, since it is the key sent by loadEpisodes.
                String id = obj.optString("book_id");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                ShortDramaItem item = new ShortDramaItem(provider(), id);
                item.title = obj.optString("title");
                item.coverUrl = obj.optString("cover");
                item.author = obj.optString("author");
                item.subtitle = obj.optString("type");
                item.description = cleanIntro(obj.optString("intro"));
                items.add(item);
            }
            return items;
        }

        @Override
        public List<ShortDramaEpisode> loadEpisodes(ShortDramaItem item) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder ->
                    builder.addQueryParameter("book_id", item.providerId));
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaEpisode> episodes = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String episodeId = obj.optString("video_id");
                if (TextUtils.isEmpty(episodeId)) {
                    continue;
                }
                String title = obj.optString("title");
                // Episodes get no cover and no direct URL, so every tap goes through resolveVideo.
                episodes.add(new ShortDramaEpisode(episodeId, title, i + 1,
                        orderMeta(i + 1, null), null, null));
            }
            return episodes;
        }

        @Override
        public ShortDramaVideo resolveVideo(ShortDramaItem item, ShortDramaEpisode episode)
                throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder ->
                    builder.addQueryParameter("video_id", episode.id));
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                throw new IOException("empty");
            }
            // With no fallback list, only the direct fields and the first usable "list" entry of
            // the data object are tried.
            String url = pickBestUrl(data, null);
            if (TextUtils.isEmpty(url)) {
                throw new IOException("empty");
            }
            return new ShortDramaVideo(url, episode.title, null, data.toString());
        }
    }

    /**
     * Client whose episode list already carries MP4 URLs, so no request is needed to resolve a
     * video.
     */
    private class WeiguanProviderClient extends BaseProviderClient {

        @Override
        public Provider provider() {
            return Provider.WEIGUAN;
        }

        @Override
        public List<ShortDramaItem> search(String keyword) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder -> {
                builder.addQueryParameter("name", keyword);
                builder.addQueryParameter("page", "1");
            });
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaItem> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Results are keyed by "oneId", which loadEpisodes sends back.
                String id = obj.optString("oneId");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                ShortDramaItem item = new ShortDramaItem(provider(), id);
                item.title = obj.optString("title");
                item.coverUrl = obj.optString("cover");
                item.subtitle = obj.optString("type");
                item.author = obj.optString("author");
                item.description = cleanIntro(obj.optString("intro"));
                items.add(item);
            }
            return items;
        }

        @Override
        public List<ShortDramaEpisode> loadEpisodes(ShortDramaItem item) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder ->
                    builder.addQueryParameter("oneId", item.providerId));
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaEpisode> episodes = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Entries without an MP4 URL are skipped; the URL serves as both the episode id
                // and its videoUrl.
                String mp4 = obj.optString("MP4Url");
                if (TextUtils.isEmpty(mp4)) {
                    continue;
                }
                String title = obj.optString("title");
                String duration = obj.optString("playLength");
                // The provider's playOrder is used when present, else the position plus one; it
                // feeds both the meta text and the playlist sort.
                int order = obj.optInt("playOrder", i + 1);
                episodes.add(new ShortDramaEpisode(mp4, title, order, orderMeta(order, duration), null, mp4));
            }
            return episodes;
        }

        @Override
        public ShortDramaVideo resolveVideo(ShortDramaItem item, ShortDramaEpisode episode) {
            // handleEpisodeClick plays a non-empty videoUrl directly, so this is reached only for
            // an episode without one, and then returns null, which the caller reports as a
            // failure.
            if (TextUtils.isEmpty(episode.videoUrl)) {
                return null;
            }
            return new ShortDramaVideo(episode.videoUrl, episode.title, null, null);
        }
    }

    /**
     * Client that searches by name only, lists episodes by "book_id" and needs both ids to resolve
     * a video.
     */
    private class HemaProviderClient extends BaseProviderClient {

        @Override
        public Provider provider() {
            return Provider.HEMA;
        }

        @Override
        public List<ShortDramaItem> search(String keyword) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder ->
                    builder.addQueryParameter("name", keyword));
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaItem> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String id = obj.optString("book_id");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                ShortDramaItem item = new ShortDramaItem(provider(), id);
                item.title = obj.optString("title");
                item.coverUrl = obj.optString("cover");
                // This provider sends the genre as an array, joined here into one subtitle string.
                item.subtitle = joinArray(obj.optJSONArray("type"));
                item.description = cleanIntro(obj.optString("intro"));
                item.totalEpisodes = obj.optInt("totalChapterNum");
                items.add(item);
            }
            return items;
        }

        @Override
        public List<ShortDramaEpisode> loadEpisodes(ShortDramaItem item) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder ->
                    builder.addQueryParameter("book_id", item.providerId));
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                return Collections.emptyList();
            }
            List<ShortDramaEpisode> episodes = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String episodeId = obj.optString("video_id");
                if (TextUtils.isEmpty(episodeId)) {
                    continue;
                }
                String title = obj.optString("title");
                episodes.add(new ShortDramaEpisode(episodeId, title, i + 1,
                        orderMeta(i + 1, null), null, null));
            }
            return episodes;
        }

        @Override
        public ShortDramaVideo resolveVideo(ShortDramaItem item, ShortDramaEpisode episode)
                throws IOException, JSONException {
            // Both the drama's book_id and the episode's video_id are sent for this provider.
            JSONObject response = getResponse(provider(), builder -> {
                builder.addQueryParameter("book_id", item.providerId);
                builder.addQueryParameter("video_id", episode.id);
            });
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                throw new IOException("empty");
            }
            // The "qualities" array serves as the fallback list, so when no direct URL is present
            // the tallest quality is chosen.
            String url = pickBestUrl(data, data.optJSONArray("qualities"));
            if (TextUtils.isEmpty(url)) {
                throw new IOException("empty");
            }
            return new ShortDramaVideo(url, data.optString("title", episode.title), null, data.toString());
        }
    }

    /**
     * Client whose search results sit under data.list and whose detail request returns a play_list
     * with direct video URLs, so most episodes play without a further request.
     */
    private class QimaoProviderClient extends BaseProviderClient {

        @Override
        public Provider provider() {
            return Provider.QIMAO;
        }

        @Override
        public List<ShortDramaItem> search(String keyword) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder -> {
                builder.addQueryParameter("name", keyword);
                builder.addQueryParameter("page", "1");
            });
            // Results are nested one level deeper; a missing data object or list gives an empty
            // result rather than an error.
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return Collections.emptyList();
            }
            JSONArray list = data.optJSONArray("list");
            if (list == null) {
                return Collections.emptyList();
            }
            List<ShortDramaItem> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject obj = list.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String id = obj.optString("id");
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                ShortDramaItem item = new ShortDramaItem(provider(), id);
                item.title = obj.optString("title");
                item.coverUrl = obj.optString("image_link");
                item.subtitle = obj.optString("sub_title");
                // The total is sent as text and reduced to its digits by parseTotalEpisodes.
                item.totalEpisodes = parseTotalEpisodes(obj.optString("total_num"));
                item.description = obj.optString("hot_value");
                // Stored on the item in extras so later calls can read it.
                item.extras.put("stat_params", obj.optString("stat_params"));
                items.add(item);
            }
            return items;
        }

        @Override
        public List<ShortDramaEpisode> loadEpisodes(ShortDramaItem item) throws IOException, JSONException {
            // Episodes come from the same detail request used by resolveVideo; a missing data
            // object throws "empty".
            JSONObject detail = fetchDetail(item);
            JSONArray playList = detail.optJSONArray("play_list");
            if (playList == null) {
                return Collections.emptyList();
            }
            // The total from the detail overwrites the one taken from the search result, on the
            // worker thread before the list is returned.
            item.totalEpisodes = parseTotalEpisodes(detail.optString("total_num"));
            List<ShortDramaEpisode> episodes = new ArrayList<>();
            for (int i = 0; i < playList.length(); i++) {
                JSONObject obj = playList.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                String episodeId = obj.optString("video_id");
                if (TextUtils.isEmpty(episodeId)) {
                    continue;
                }
                String title = obj.optString("title");
                if (TextUtils.isEmpty(title)) {
                    // An untitled episode gets "EP n" with its 1-based position, e.g. the third
                    // entry becomes "EP 3".
                    title = String.format(Locale.getDefault(), "EP %d", i + 1);
                }
                String duration = formatDurationSeconds(obj.optString("duration"));
                // The H.265 URL is preferred over the plain one; when both are empty the episode
                // is resolved later.
                String directUrl = firstNonEmpty(obj.optString("video_url_h265"), obj.optString("video_url"));
                String cover = obj.optString("first_img");
                episodes.add(new ShortDramaEpisode(episodeId, title, i + 1,
                        orderMeta(i + 1, duration), cover, directUrl));
            }
            return episodes;
        }

        @Override
        public ShortDramaVideo resolveVideo(ShortDramaItem item, ShortDramaEpisode episode)
                throws IOException, JSONException {
            // A direct URL found when the list was loaded is returned without a request.
            if (!TextUtils.isEmpty(episode.videoUrl)) {
                return new ShortDramaVideo(episode.videoUrl, episode.title, null, null);
            }
            JSONObject detail = fetchDetail(item);
            JSONArray playList = detail.optJSONArray("play_list");
            if (playList == null) {
                throw new IOException("empty");
            }
            for (int i = 0; i < playList.length(); i++) {
                JSONObject obj = playList.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                // Otherwise the detail is fetched again and the matching video_id entry is used;
                // no entry with a URL gives the "empty" failure.
                if (episode.id.equals(obj.optString("video_id"))) {
                    String url = firstNonEmpty(obj.optString("video_url_h265"), obj.optString("video_url"));
                    if (!TextUtils.isEmpty(url)) {
                        return new ShortDramaVideo(url, episode.title, null, obj.toString());
                    }
                }
            }
            throw new IOException("empty");
        }

        /**
         * Requests the detail of a drama by its id and returns the data object, failing with
         * "empty" when it is absent.
         */
        private JSONObject fetchDetail(ShortDramaItem item) throws IOException, JSONException {
            JSONObject response = getResponse(provider(), builder ->
                    builder.addQueryParameter("id", item.providerId));
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                throw new IOException("empty");
            }
            return data;
        }

        /**
         * Keeps only the digits of the text, so "80 episodes" gives 80 and "1,234" gives 1234.
         * Empty text, text without digits, or a number too large for int gives 0.
         */
        private int parseTotalEpisodes(String totalText) {
            if (TextUtils.isEmpty(totalText)) {
                return 0;
            }
            String digits = totalText.replaceAll("\\D+", "");
            if (TextUtils.isEmpty(digits)) {
                return 0;
            }
            try {
                return Integer.parseInt(digits);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }

        /**
         * Formats a whole number of seconds as minutes:seconds, e.g. "125" becomes "2:05". Empty,
         * non-numeric (such as "12.5"), zero or negative input gives null, so orderMeta shows the
         * order label alone.
         */
        private String formatDurationSeconds(String duration) {
            if (TextUtils.isEmpty(duration)) {
                return null;
            }
            try {
                int seconds = Integer.parseInt(duration);
                if (seconds <= 0) {
                    return null;
                }
                int minutes = seconds / 60;
                int remain = seconds % 60;
                return String.format(Locale.getDefault(), "%d:%02d", minutes, remain);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
    }
}
