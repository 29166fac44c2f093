/*
 * Searches video aggregation endpoints for a keyword and shows the results grouped by source, with
 * a watch-history bottom sheet and a launcher for the source manager. Endpoints come from a cached
 * backend list merged with locally stored user sources, and one built-in endpoint is used when
 * both are empty. Each search queues one background request per endpoint on searchExecutor.
 * parseAggregationResponse turns every reply into a {sources, videos} JSON object, and
 * mergeSearchChunk folds it into sections on the UI thread. A request token and a SearchSession
 * object make replies from older searches drop out, and the session countdown decides when loading
 * ends and which tip is shown.
 */
package com.gartaria.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.WatchHistoryAdapter;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.MediaSourceStore;
import com.gartaria.app.data.WatchHistoryStore;
import com.gartaria.app.databinding.ActivityMediaSearchBinding;
import com.gartaria.app.databinding.DialogWatchHistoryBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSearchActivity extends AppCompatActivity {

    private static final String TAG = "MediaSearchActivity";

    /**
     * Shared by the backend-source and aggregator requests; every call through it runs
     * synchronously on a searchExecutor thread, never on the UI thread.
     */
    private static final OkHttpClient SEARCH_HTTP_CLIENT = new OkHttpClient();
    /**
     * Sent as the User-Agent header on every request made through SEARCH_HTTP_CLIENT.
     */
    private static final String DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 13; MediaSearchApp) AppleWebKit/537.36 (KHTML, like Gecko) "
                    + "Chrome/120.0.0.0 Mobile Safari/537.36";

    /**
     * Appended to the service base URL by resolveBackendMediaSourceUrl, with exactly one slash
     * between them.
     */
    private static final String BACKEND_SOURCES_PATH = "media-sources/active";
    /**
     * A non-empty backend list younger than this, measured with elapsedRealtime, is reused without
     * a refetch unless the refresh is forced.
     */
    private static final long BACKEND_SOURCES_CACHE_MS = TimeUnit.MINUTES.toMillis(15);
    /**
     * History entries whose sourceName equals this are left out of the history sheet, and they are
     * also kept in the store when the sheet is cleared.
     */
    private static final String WATCH_SOURCE_SHORT_DRAMA = "short_drama";

    /**
     * Queried only when neither the backend list nor the user sources yield any endpoint.
     */
    private static final String DEFAULT_AGGREGATION_ENDPOINT = "https://api.apibdzy.com/api.php/provide/vod/";
    private static final String DEFAULT_AGGREGATION_NAME = "BD资源网";

    /**
     * Sorts sections by source latency, lowest first. A null source or a non-positive latency is
     * treated as Long.MAX_VALUE, so it goes after every measured source. Collections.sort is
     * stable, so ties keep their merge order.
     */
    private static final Comparator<MediaSourceSection> SECTION_COMPARATOR = (s1, s2) -> {
        long l1 = normalizeLatency(s1.source != null ? s1.source.latency : Long.MAX_VALUE);
        long l2 = normalizeLatency(s2.source != null ? s2.source.latency : Long.MAX_VALUE);
        return Long.compare(l1, l2);
    };

    /**
     * Same ordering for the videos inside a section. Videos with unknown latency (0) sort last and
     * keep their arrival order among themselves.
     */
    private static final Comparator<MediaVideo> VIDEO_COMPARATOR = (v1, v2) -> {
        long l1 = normalizeLatency(v1.latency);
        long l2 = normalizeLatency(v2.latency);
        return Long.compare(l1, l2);
    };

    private ActivityMediaSearchBinding binding;
    private MediaSourceAdapter sourceAdapter;
    private MediaVideoAdapter videoAdapter;
    /**
     * Sections in display order. Only the UI thread touches this list, and selectedSection is an
     * index into it.
     */
    private final List<MediaSourceSection> sections = new ArrayList<>();
    /**
     * Copy of the stored user sources. It is refilled on the UI thread and read from worker
     * threads, so every access holds userSourcesLock.
     */
    private final List<MediaSourceStore.UserSource> userSources = new ArrayList<>();
    private final Object userSourcesLock = new Object();
    /**
     * Result of the last successful backend fetch. refreshBackendSourcesIfNeeded writes it on
     * worker threads and buildAggregatorEndpoints copies it, both under backendSourcesLock.
     */
    private final List<AggregatorEndpoint> backendEndpoints = new ArrayList<>();
    private final Object backendSourcesLock = new Object();
    private ActivityResultLauncher<Intent> manageSourcesLauncher;

    /**
     * Index into sections of the source whose videos are shown, or NO_POSITION when none is
     * selected.
     */
    private int selectedSection = RecyclerView.NO_POSITION;
    /**
     * The only session whose replies are still applied; it is replaced each time
     * beginSearchSession accepts a search.
     */
    private SearchSession currentSession;
    /**
     * Incremented for each accepted search. Callbacks compare the value they captured with the
     * current one, so only the newest search changes the UI.
     */
    private int searchRequestToken = 0;
    /**
     * elapsedRealtime of the last successful backend fetch; it stays 0 until one succeeds.
     */
    private long backendSourcesFetchedAt = 0L;
    /**
     * Set while a backend fetch is running. A second caller returns at once and works with
     * whatever list is cached.
     */
    private boolean backendSourcesRefreshing = false;
    /**
     * Runs backend refreshes, endpoint collection and one task per aggregator request. A cached
     * pool lets all endpoint requests of a search run at the same time.
     */
    private final ExecutorService searchExecutor = Executors.newCachedThreadPool();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityMediaSearchBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar();
        setupLists();
        setupLaunchers();
        // User sources must be loaded before the first search builds its endpoint list.
        loadUserSources();
        setupActions();
        // The forced refresh skips the cache-age check. It runs on the executor because it does
        // blocking network I/O.
        searchExecutor.execute(() -> refreshBackendSourcesIfNeeded(true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up sources that changed while this screen was hidden. The refresh is not forced,
        // so it refetches only when the cache is empty or older than 15 minutes.
        loadUserSources();
        searchExecutor.execute(() -> refreshBackendSourcesIfNeeded(false));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts running requests. Any reply that still gets posted is dropped by
        // isActiveSession because the activity is finishing or destroyed.
        searchExecutor.shutdownNow();
    }

    private void setupToolbar() {
        // Each toolbar view is null-checked, so a layout without one of these buttons is
        // tolerated.
        if (binding.mediaSearchBack != null) {
            binding.mediaSearchBack.setOnClickListener(v -> finish());
        }
        if (binding.mediaHistoryButton != null) {
            binding.mediaHistoryButton.setOnClickListener(v -> showWatchHistoryDialog());
        }
        if (binding.mediaManageSources != null) {
            binding.mediaManageSources.setOnClickListener(v -> openSourceManager());
        }
    }

    private void openSourceManager() {
        Intent intent = new Intent(MediaSearchActivity.this, MediaSourceManagerActivity.class);
        // setupLaunchers handles the result. The launcher is registered in onCreate, before any
        // click can reach this method.
        manageSourcesLauncher.launch(intent);
    }

    /**
     * Builds the history sheet from the store and skips null and short-drama entries. It offers
     * open, delete-one and clear-all actions, each of which keeps the store, the local list and
     * the adapter in step.
     */
    private void showWatchHistoryDialog() {
        WatchHistoryStore store = WatchHistoryStore.getInstance(this);
        List<WatchHistoryStore.WatchHistoryEntry> rawEntries = store.loadAll();
        List<WatchHistoryStore.WatchHistoryEntry> entries = new ArrayList<>();
        for (WatchHistoryStore.WatchHistoryEntry entry : rawEntries) {
            if (entry == null) {
                continue;
            }
            if (WATCH_SOURCE_SHORT_DRAMA.equals(entry.sourceName)) {
                continue;
            }
            entries.add(entry);
        }

        DialogWatchHistoryBinding dialogBinding = DialogWatchHistoryBinding.inflate(getLayoutInflater());
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(dialogBinding.getRoot());

        // The one-element array lets the delete callback reach an adapter that exists only after
        // the constructor taking that callback has returned.
        final WatchHistoryAdapter[] adapterRef = new WatchHistoryAdapter[1];
        WatchHistoryAdapter adapter = new WatchHistoryAdapter(entries,
                entry -> {
                    dialog.dismiss();
                    MediaVideoDetailActivity.open(MediaSearchActivity.this, entry);
                },
                entry -> {
                    // The entry is removed from the store first and then from the local list. If
                    // the entry is no longer in the list, the whole adapter refreshes instead of
                    // one row.
                    store.remove(entry.id);
                    int index = entries.indexOf(entry);
                    if (index >= 0) {
                        entries.remove(index);
                        WatchHistoryAdapter current = adapterRef[0];
                        if (current != null) {
                            current.notifyItemRemoved(index);
                        }
                    } else {
                        WatchHistoryAdapter current = adapterRef[0];
                        if (current != null) {
                            current.notifyDataSetChanged();
                        }
                    }
                    // Once the last entry is gone, the empty view shows and the clear button is
                    // disabled.
                    updateWatchHistoryState(dialogBinding, entries);
                });
        adapterRef[0] = adapter;

        dialogBinding.historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        dialogBinding.historyRecycler.setAdapter(adapter);

        dialogBinding.historyClearButton.setOnClickListener(v -> {
            // Only the entries shown here are removed, so short-drama entries filtered out above
            // stay in the store.
            for (WatchHistoryStore.WatchHistoryEntry entry : entries) {
                if (entry == null) {
                    continue;
                }
                store.remove(entry.id);
            }
            entries.clear();
            WatchHistoryAdapter current = adapterRef[0];
            if (current != null) {
                current.notifyDataSetChanged();
            }
            updateWatchHistoryState(dialogBinding, entries);
        });

        // Sets the empty state before the sheet opens, so an empty history shows the empty view
        // straight away.
        updateWatchHistoryState(dialogBinding, entries);
        dialog.show();
    }

    /**
     * An empty list shows the empty view and disables the clear button; a non-empty list does the
     * reverse.
     */
    private static void updateWatchHistoryState(DialogWatchHistoryBinding binding,
                                                List<WatchHistoryStore.WatchHistoryEntry> entries) {
        boolean empty = entries.isEmpty();
        binding.historyEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        binding.historyClearButton.setEnabled(!empty);
    }

    private void setupLists() {
        // A click outside the current section range is ignored. A valid click selects that section
        // and scrolls the video list back to the top.
        sourceAdapter = new MediaSourceAdapter(position -> {
            if (position >= 0 && position < sections.size()) {
                setSelectedSection(position, true);
            }
        });
        RecyclerView sourceList = binding.mediaSourceList;
        sourceList.setLayoutManager(new LinearLayoutManager(this));
        sourceList.setAdapter(sourceAdapter);
        sourceList.setItemAnimator(null);

        videoAdapter = new MediaVideoAdapter();
        RecyclerView videoList = binding.mediaVideoList;
        videoList.setLayoutManager(new LinearLayoutManager(this));
        videoList.setAdapter(videoAdapter);
        videoList.setItemAnimator(null);

        // Nothing is loaded yet, so both empty views show and the summary stays hidden.
        updateEmptyStates();
        updateSummary();
    }

    private void setupActions() {
        binding.mediaSearchButton.setOnClickListener(v -> performSearch());
        binding.mediaSearchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the keyboard search action or the release of a hardware Enter key. Returning
            // true consumes the event so it is not handled twice.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                performSearch();
                return true;
            }
            return false;
        });
    }

    private void setupLaunchers() {
        manageSourcesLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only an OK result reloads the sources here; onResume reloads them again when
                    // this screen comes back.
                    if (result.getResultCode() == RESULT_OK) {
                        loadUserSources();
                    }
                });
    }

    /**
     * Reads the store on the calling thread, then swaps the list contents under the lock, so a
     * worker copying the list never sees it half filled.
     */
    private void loadUserSources() {
        List<MediaSourceStore.UserSource> stored = MediaSourceStore.getSources();
        synchronized (userSourcesLock) {
            userSources.clear();
            userSources.addAll(stored);
        }
    }

    private void performSearch() {
        // Searching requires a login. Without one, the account screen opens and the current
        // results are left untouched.
        if (!AccountManager.isLoggedIn()) {
            PopTip.show(getString(R.string.tools_login_required));
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            return;
        }
        // The keyword is trimmed, so input made only of spaces counts as empty.
        String keyword = binding.mediaSearchInput.getText() != null
                ? binding.mediaSearchInput.getText().toString().trim()
                : "";
        if (TextUtils.isEmpty(keyword)) {
            PopTip.show(getString(R.string.media_search_keyword_empty));
            return;
        }
        // The new token makes every earlier search stale before any of its replies can land.
        final int requestToken = ++searchRequestToken;
        Log.d(TAG, "performSearch keyword=" + keyword + ", requestToken=" + requestToken);
        // Loading starts, and the old results and selection are cleared, before any endpoint is
        // known.
        setLoading(true);
        sections.clear();
        selectedSection = RecyclerView.NO_POSITION;
        sourceAdapter.updateSections(Collections.emptyList(), RecyclerView.NO_POSITION);
        videoAdapter.submitVideos(Collections.emptyList());
        updateEmptyStates();
        updateSummary();

        // Endpoint collection may do a blocking backend fetch, so it runs on the executor. The
        // session is started back on the UI thread, where searchRequestToken and currentSession
        // are written.
        searchExecutor.execute(() -> {
            List<AggregatorEndpoint> endpoints = collectAggregatorEndpointsBlocking();
            if (endpoints.isEmpty()) {
                runOnUiThread(() -> {
                    if (requestToken != searchRequestToken) {
                        return;
                    }
                    setLoading(false);
                    PopTip.show(getString(R.string.media_search_failed));
                });
                return;
            }
            runOnUiThread(() -> beginSearchSession(requestToken, keyword, endpoints));
        });
    }

    /**
     * Ignores the call if the user has searched again in the meantime. Otherwise it creates a
     * session that expects one reply per endpoint and queues one request task for each endpoint.
     * For example, 3 endpoints give remaining = 3, and the session finalizes after the third
     * reply, whether that reply succeeded or failed.
     */
    private void beginSearchSession(int requestToken, String keyword, List<AggregatorEndpoint> endpoints) {
        if (requestToken != searchRequestToken) {
            Log.d(TAG, "beginSearchSession ignored stale token=" + requestToken);
            return;
        }
        Log.d(TAG, "beginSearchSession keyword=" + keyword + ", endpoints=" + endpoints.size());
        SearchSession session = new SearchSession(requestToken, endpoints.size());
        currentSession = session;
        for (AggregatorEndpoint endpoint : endpoints) {
            searchExecutor.execute(() -> executeAggregatorRequest(session, endpoint, keyword));
        }
    }

    /**
     * Every run ends in exactly one delivery, either a chunk or a failure, so the session gets one
     * countdown step per endpoint. Any exception, including a JSON parse error, becomes a failure
     * delivery. The aggregated object is re-parsed from its string form into the JsonMap type that
     * mergeSearchChunk reads.
     */
    private void executeAggregatorRequest(SearchSession session, AggregatorEndpoint endpoint, String keyword) {
        try {
            JSONObject aggregated = fetchAggregatorResults(endpoint, keyword);
            JsonMap chunk = new JsonMap(aggregated.toString());
            deliverSearchChunk(session, chunk);
        } catch (Exception e) {
            Log.w(TAG, "Aggregator request failed: " + endpoint.url, e);
            deliverSearchFailure(session, endpoint, e);
        }
    }

    private void deliverSearchChunk(SearchSession session, JsonMap chunk) {
        // On the UI thread this merges the chunk and hides the spinner on the first reply from any
        // endpoint, so results show while other endpoints are still loading. It then records
        // whether anything new arrived and counts this reply down.
        runOnUiThread(() -> {
            if (!isActiveSession(session)) {
                return;
            }
            boolean hasData = mergeSearchChunk(chunk);
            if (!session.loadingDismissed) {
                setLoading(false);
                session.loadingDismissed = true;
            }
            if (hasData) {
                session.hasData = true;
            }
            finalizeSearchRequest(session);
        });
    }

    /**
     * The message is prefixed with the endpoint name, or replaced by the generic failure text when
     * the exception has none. Only the most recent failure's text is kept in the session.
     */
    private void deliverSearchFailure(SearchSession session, AggregatorEndpoint endpoint, Exception e) {
        runOnUiThread(() -> {
            if (!isActiveSession(session)) {
                return;
            }
            String detail = e.getMessage();
            if (TextUtils.isEmpty(detail)) {
                detail = getString(R.string.media_search_failed);
            } else {
                detail = endpoint.displayName + ": " + detail;
            }
            session.lastError = detail;
            finalizeSearchRequest(session);
        });
    }

    /**
     * Acts once every endpoint has replied and remaining reaches 0. It hides the spinner if no
     * chunk did so already, and shows a tip only if no reply added data. For example, if both of 2
     * endpoints fail, the tip is the last failure's text rather than the empty-result text.
     */
    private void finalizeSearchRequest(SearchSession session) {
        int remaining = session.remaining.decrementAndGet();
        if (remaining <= 0) {
            if (!session.loadingDismissed) {
                setLoading(false);
                session.loadingDismissed = true;
            }
            if (!session.hasData) {
                PopTip.show(TextUtils.isEmpty(session.lastError)
                        ? getString(R.string.media_search_empty)
                        : session.lastError);
                updateEmptyStates();
                updateSummary();
            }
        }
    }

    /**
     * A reply is applied only if its session is still current, its token is the newest and the
     * activity is alive. A newer search or teardown therefore silences every pending reply.
     */
    private boolean isActiveSession(SearchSession session) {
        return currentSession == session
                && searchRequestToken == session.token
                && !isFinishing()
                && !isDestroyed();
    }

    /**
     * The list order is the request order. Backend endpoints come first, already sorted by
     * priority, followed by valid user sources. URLs are compared case-insensitively, so a user
     * source with the same URL as a backend source is skipped. Both shared lists are copied under
     * their locks before the loops run.
     */
    private List<AggregatorEndpoint> buildAggregatorEndpoints() {
        List<AggregatorEndpoint> endpoints = new ArrayList<>();
        List<AggregatorEndpoint> backendSnapshot;
        synchronized (backendSourcesLock) {
            backendSnapshot = new ArrayList<>(backendEndpoints);
        }
        for (AggregatorEndpoint endpoint : backendSnapshot) {
            if (endpoint == null || TextUtils.isEmpty(endpoint.url)) {
                continue;
            }
            if (!isDuplicateAggregator(endpoints, endpoint.url)) {
                endpoints.add(endpoint);
            }
        }
        List<MediaSourceStore.UserSource> snapshot;
        synchronized (userSourcesLock) {
            snapshot = new ArrayList<>(userSources);
        }
        for (MediaSourceStore.UserSource source : snapshot) {
            if (source == null || TextUtils.isEmpty(source.url)) {
                continue;
            }
            // User URLs are trimmed before they are validated and compared, so surrounding spaces
            // neither reject nor duplicate an entry.
            String url = source.url.trim();
            if (!isValidAggregatorUrl(url)) {
                continue;
            }
            if (isDuplicateAggregator(endpoints, url)) {
                continue;
            }
            // An empty name falls back to the URL host. The key combines a slug of that name with
            // the URL hash, so two sources with the same name still get distinct keys.
            String displayName = guessAggregatorName(source.name, url);
            String key = buildAggregatorKey(displayName, url);
            endpoints.add(new AggregatorEndpoint(key, displayName, url));
        }
        // Guarantees at least one endpoint, so every search has something to query.
        if (endpoints.isEmpty()) {
            endpoints.add(new AggregatorEndpoint(
                    buildAggregatorKey(DEFAULT_AGGREGATION_NAME, DEFAULT_AGGREGATION_ENDPOINT),
                    DEFAULT_AGGREGATION_NAME,
                    DEFAULT_AGGREGATION_ENDPOINT));
        }
        return endpoints;
    }

    /**
     * Runs on a worker thread. It may refetch the backend list synchronously, subject to the cache
     * and in-progress checks, and then builds the endpoint list from whatever is cached.
     */
    private List<AggregatorEndpoint> collectAggregatorEndpointsBlocking() {
        refreshBackendSourcesIfNeeded(false);
        return buildAggregatorEndpoints();
    }

    /**
     * Checks and sets the refreshing flag under the lock, then does the network fetch outside it,
     * so buildAggregatorEndpoints is not held up meanwhile. force skips only the age check; it
     * never starts a second fetch while one is running.
     */
    private void refreshBackendSourcesIfNeeded(boolean force) {
        synchronized (backendSourcesLock) {
            if (backendSourcesRefreshing) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            // Example: a fetch at 1,000,000 ms and now = 1,600,000 gives 600,000 ≤ 900,000, so the
            // cache is kept. At 2,000,000 the 1,000,000 ms gap exceeds 15 minutes and a fetch
            // starts. An empty cached list always refetches.
            if (!force && !backendEndpoints.isEmpty() && now - backendSourcesFetchedAt <= BACKEND_SOURCES_CACHE_MS) {
                return;
            }
            backendSourcesRefreshing = true;
        }
        List<AggregatorEndpoint> fetched = null;
        try {
            fetched = fetchBackendSourcesFromServer();
        } catch (Exception e) {
            Log.w(TAG, "Failed to fetch backend media sources", e);
        } finally {
            synchronized (backendSourcesLock) {
                backendSourcesRefreshing = false;
            }
        }
        // On failure the old list and timestamp stay as they were. An empty but successful reply
        // replaces the list with nothing and stamps the time; the empty list still forces a
        // refetch on the next check.
        if (fetched != null) {
            synchronized (backendSourcesLock) {
                backendEndpoints.clear();
                backendEndpoints.addAll(fetched);
                backendSourcesFetchedAt = SystemClock.elapsedRealtime();
            }
            Log.d(TAG, "Loaded " + fetched.size() + " backend media sources");
        }
    }

    /**
     * Fetches the active-source list and keeps only http(s) URLs. Repeats are dropped by
     * lowercased URL, and the endpoints are returned sorted by priority, highest first. Any
     * network, status or JSON failure is thrown to the caller.
     */
    private List<AggregatorEndpoint> fetchBackendSourcesFromServer() throws IOException, JSONException {
        String url = resolveBackendMediaSourceUrl();
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IOException("Invalid backend media source url: " + url);
        }
        Request request = new Request.Builder()
                .url(httpUrl)
                .header("Accept", "application/json")
                .header("User-Agent", DEFAULT_USER_AGENT)
                .build();
        // The body is read before the status check so the error message can include it.
        // try-with-resources closes the response on every path.
        try (Response response = SEARCH_HTTP_CLIENT.newCall(request).execute()) {
            if (response.body() == null) {
                throw new IOException("Empty response body");
            }
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + body);
            }
            // The source list may be at "data", "data.list" or "list".
            JSONObject root = new JSONObject(body);
            JSONArray array = root.optJSONArray("data");
            if (array == null) {
                JSONObject dataObj = root.optJSONObject("data");
                if (dataObj != null) {
                    array = dataObj.optJSONArray("list");
                }
            }
            if (array == null) {
                array = root.optJSONArray("list");
            }
            if (array == null || array.length() == 0) {
                return Collections.emptyList();
            }
            List<BackendSourceRecord> records = new ArrayList<>();
            Set<String> seenUrls = new HashSet<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String sourceUrl = item.optString("url", "").trim();
                if (!isValidAggregatorUrl(sourceUrl)) {
                    continue;
                }
                String normalized = sourceUrl.toLowerCase(Locale.ROOT);
                if (seenUrls.contains(normalized)) {
                    continue;
                }
                seenUrls.add(normalized);
                String sourceName = guessAggregatorName(item.optString("name"), sourceUrl);
                // priority is used when the key is present, otherwise sort, and 0 when neither is
                // usable. An item whose priority exists but is not numeric gets 0, not its sort
                // value.
                int priority = item.has("priority") ? item.optInt("priority", 0) : item.optInt("sort", 0);
                records.add(new BackendSourceRecord(sourceName, sourceUrl, priority));
            }
            if (records.isEmpty()) {
                return Collections.emptyList();
            }
            // Highest priority first
            records.sort((a, b) -> Integer.compare(b.priority, a.priority));
            List<AggregatorEndpoint> endpoints = new ArrayList<>(records.size());
            for (BackendSourceRecord record : records) {
                endpoints.add(new AggregatorEndpoint(
                        buildAggregatorKey(record.name, record.url),
                        record.name,
                        record.url));
            }
            return endpoints;
        }
    }

    /**
     * Uses the app-wide service base URL, or a built-in base when that is empty.
     */
    private String resolveBackendMediaSourceUrl() {
        String base = BaseOkHttpX.serviceUrl;
        if (TextUtils.isEmpty(base)) {
            base = "https://api.media-service.example/api";
        }
        if (base.endsWith("/")) {
            return base + BACKEND_SOURCES_PATH;
        }
        return base + "/" + BACKEND_SOURCES_PATH;
    }

    /**
     * Holds one parsed backend entry only long enough to sort the entries by priority.
     */
    private static final class BackendSourceRecord {
        final String name;
        final String url;
        final int priority;

        BackendSourceRecord(String name, String url, int priority) {
            this.name = name;
            this.url = url;
            this.priority = priority;
        }
    }

    /**
     * One search target. key links its videos to its section, displayName labels the section and
     * the episode lines, and url is the base the query parameters are added to.
     */
    private static final class AggregatorEndpoint {
        final String key;
        final String displayName;
        final String url;

        AggregatorEndpoint(String key, String displayName, String url) {
            this.key = key;
            this.displayName = displayName;
            this.url = url;
        }
    }

    /**
     * Per-search state. remaining is decremented once per endpoint reply; the other fields are
     * read and written only on the UI thread.
     */
    private static final class SearchSession {
        final int token;
        final AtomicInteger remaining;
        boolean loadingDismissed;
        boolean hasData;
        String lastError;

        SearchSession(int token, int taskCount) {
            this.token = token;
            // Math.max keeps the count at 1 or more, so a session created with no tasks still
            // finalizes after one delivery instead of starting at 0.
            this.remaining = new AtomicInteger(Math.max(1, taskCount));
        }
    }

    /**
     * Compares whole URLs ignoring case, so URLs that differ only in letter case count as
     * duplicates, but a trailing slash makes them differ.
     */
    private boolean isDuplicateAggregator(List<AggregatorEndpoint> endpoints, String url) {
        for (AggregatorEndpoint endpoint : endpoints) {
            if (url.equalsIgnoreCase(endpoint.url)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isValidAggregatorUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String trimmed = url.trim();
        return trimmed.startsWith("http://") || trimmed.startsWith("https://");
    }

    /**
     * Prefers the given name, then the URL's host, and finally the raw URL when HttpUrl cannot
     * parse it.
     */
    private static String guessAggregatorName(String raw, String url) {
        if (!TextUtils.isEmpty(raw)) {
            return raw;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl != null && !TextUtils.isEmpty(httpUrl.host())) {
            return httpUrl.host();
        }
        return url;
    }

    /**
     * The seed is the display name, or the URL when the name is empty. Every character outside
     * ASCII letters and digits becomes an underscore, the result is lowercased, and it is followed
     * by '_' and the hex of the URL hash's absolute value. Example: 'My Site' gives 'my_site_'
     * plus the hash hex.
     */
    private static String buildAggregatorKey(String displayName, String url) {
        String seed = !TextUtils.isEmpty(displayName) ? displayName : url;
        String slug = seed.replaceAll("[^A-Za-z0-9]", "_").toLowerCase(Locale.getDefault());
        if (TextUtils.isEmpty(slug)) {
            slug = "aggregator";
        }
        return slug + "_" + Integer.toHexString(Math.abs(url.hashCode()));
    }

    /**
     * Asks for page 1 of the detail listing for the keyword through the ac, wd and pg query
     * parameters added to the endpoint URL. HttpUrl encodes the keyword.
     */
    private JSONObject fetchAggregatorResults(AggregatorEndpoint endpoint, String keyword) throws IOException, JSONException {
        HttpUrl baseUrl = HttpUrl.parse(endpoint.url);
        if (baseUrl == null) {
            throw new IOException("Invalid aggregation endpoint: " + endpoint.url);
        }
        HttpUrl requestUrl = baseUrl.newBuilder()
                .addQueryParameter("ac", "detail")
                .addQueryParameter("wd", keyword)
                .addQueryParameter("pg", "1")
                .build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .header("Accept", "application/json")
                .header("User-Agent", DEFAULT_USER_AGENT)
                .build();
        try (Response response = SEARCH_HTTP_CLIENT.newCall(request).execute()) {
            if (response.body() == null) {
                throw new IOException("Empty response body");
            }
            String body = response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + ": " + body);
            }
            return parseAggregationResponse(body, endpoint);
        }
    }

    /**
     * Converts the aggregator reply into the {sources, videos} shape that mergeSearchChunk reads.
     * Any code other than 1 yields empty arrays instead of an error, so that endpoint counts as
     * answered with no data. A source entry is written only when at least one video survived.
     */
    private JSONObject parseAggregationResponse(String body, AggregatorEndpoint endpoint) throws JSONException {
        JSONObject root = new JSONObject(body);
        if (root.optInt("code", 0) != 1) {
            String msg = root.optString("msg");
            Log.w(TAG, "Aggregator returned failure: " + endpoint.url + " msg=" + msg);
            JSONObject empty = new JSONObject();
            empty.put("sources", new JSONArray());
            empty.put("videos", new JSONArray());
            return empty;
        }
        JSONArray list = root.optJSONArray("list");
        JSONArray videos = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String playFrom = item.optString("vod_play_from");
                String playUrls = item.optString("vod_play_url");
                // The stream URL prefers the first parsed episode, and extractFirstStreamUrl is
                // used only when no episode parsed. Items with no usable URL at all are skipped.
                JSONArray episodes = buildEpisodeArray(endpoint, playFrom, playUrls);
                String streamUrl = extractFirstStreamUrl(playUrls);
                if (episodes.length() > 0) {
                    JSONObject firstEpisode = episodes.optJSONObject(0);
                    if (firstEpisode != null) {
                        String firstUrl = firstEpisode.optString("url");
                        if (!TextUtils.isEmpty(firstUrl)) {
                            streamUrl = firstUrl;
                        }
                    }
                }
                if (TextUtils.isEmpty(streamUrl)) {
                    continue;
                }
                JSONObject video = new JSONObject();
                // sourceId equals the source object's id, which is how mergeSearchChunk files this
                // video under its endpoint's section.
                video.put("sourceId", endpoint.key);
                video.put("source", endpoint.displayName);
                video.put("platform", endpoint.displayName);
                video.put("siteName", endpoint.displayName);
                video.put("line", endpoint.displayName);
                video.put("title", item.optString("vod_name"));
                video.put("info", item.optString("vod_blurb"));
                video.put("quality", item.optString("vod_remarks"));
                video.put("episode", item.optString("vod_serial"));
                video.put("actors", item.optString("vod_actor"));
                video.put("director", item.optString("vod_director"));
                video.put("cover", item.optString("vod_pic"));
                if (episodes.length() > 0) {
                    video.put("episodes", episodes);
                }
                video.put("url", streamUrl);
                // _raw snapshots every field set so far, including episodes and url. MediaVideo
                // keeps it as rawJson, which is handed to the detail screen.
                video.put("_raw", video.toString());
                videos.put(video);
            }
        }
        JSONArray sources = new JSONArray();
        if (videos.length() > 0) {
            JSONObject sourceObject = new JSONObject();
            sourceObject.put("id", endpoint.key);
            sourceObject.put("name", endpoint.displayName);
            sourceObject.put("platform", endpoint.displayName);
            sourceObject.put("source", endpoint.displayName);
            sourceObject.put("remark", root.optString("msg", ""));
            sources.put(sourceObject);
        }
        JSONObject result = new JSONObject();
        result.put("sources", sources);
        result.put("videos", videos);
        return result;
    }

    // Play URLs: lines separated by "$$$", episodes by "#", each episode "name$url".
    private static String extractFirstStreamUrl(String playUrls) {
        // Scans lines and then entries, and returns the first candidate that starts with http. An
        // entry containing $ uses its last segment, so 'A$B$C' yields 'C'. Returns null when
        // nothing qualifies or the input is empty.
        if (TextUtils.isEmpty(playUrls)) {
            return null;
        }
        String[] groups = playUrls.split("\\$\\$\\$");
        for (String group : groups) {
            if (TextUtils.isEmpty(group)) {
                continue;
            }
            String[] episodes = group.split("#");
            for (String episode : episodes) {
                if (TextUtils.isEmpty(episode)) {
                    continue;
                }
                String[] segments = episode.split("\\$");
                String candidate = segments.length >= 2 ? segments[segments.length - 1] : segments[0];
                if (!TextUtils.isEmpty(candidate)) {
                    candidate = candidate.trim();
                    if (candidate.startsWith("http")) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Splits the play URLs into lines by $$$ and entries by #, and pairs line i with play-from
     * name i. With several lines, a missing name becomes the endpoint name plus ' #' and the
     * 1-based line number. With a single line, the endpoint name is kept unless play-from supplies
     * a name.
     */
    private JSONArray buildEpisodeArray(AggregatorEndpoint endpoint, String playFrom, String playUrls) throws JSONException {
        JSONArray array = new JSONArray();
        if (TextUtils.isEmpty(playUrls)) {
            return array;
        }
        String[] groups = playUrls.split("\\$\\$\\$");
        String[] lineNames = TextUtils.isEmpty(playFrom) ? new String[0] : playFrom.split("\\$\\$\\$");
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (TextUtils.isEmpty(group)) {
                continue;
            }
            String lineName = endpoint.displayName;
            if (groups.length > 1) {
                String candidate = i < lineNames.length ? lineNames[i] : null;
                if (!TextUtils.isEmpty(candidate)) {
                    lineName = candidate.trim();
                } else {
                    lineName = endpoint.displayName + " #" + (i + 1);
                }
            } else {
                String candidate = i < lineNames.length ? lineNames[i] : null;
                if (!TextUtils.isEmpty(candidate)) {
                    lineName = candidate.trim();
                }
            }
            String[] entries = group.split("#");
            int episodeIndex = 0;
            for (String entry : entries) {
                if (TextUtils.isEmpty(entry)) {
                    continue;
                }
                // An entry 'Part$1$URL' gives URL as the stream and 'Part$1' as the name, since
                // the earlier parts are re-joined with $. An entry without $ is itself the URL.
                // Entries whose URL does not start with http are dropped.
                String[] parts = entry.split("\\$");
                String streamUrl = entry.trim();
                StringBuilder builder = new StringBuilder();
                if (parts.length >= 2) {
                    streamUrl = parts[parts.length - 1].trim();
                    for (int j = 0; j < parts.length - 1; j++) {
                        if (j > 0) {
                            builder.append('$');
                        }
                        builder.append(parts[j]);
                    }
                }
                if (TextUtils.isEmpty(streamUrl) || !streamUrl.startsWith("http")) {
                    continue;
                }
                String episodeName;
                if (builder.length() > 0) {
                    episodeName = builder.toString().trim();
                } else {
                    // Unnamed entries get a numbered name padded to two digits. episodeIndex
                    // counts only unnamed entries within this line, so the third unnamed entry
                    // gets 03.
                    episodeName = String.format(Locale.getDefault(), "第%02d集", ++episodeIndex);
                }
                JSONObject episode = new JSONObject();
                episode.put("line", lineName);
                episode.put("name", episodeName);
                episode.put("url", streamUrl);
                array.put(episode);
            }
        }
        return array;
    }

    /**
     * The target is the video URL, or else its first episode's URL. The detail screen opens as
     * long as either a target or the raw JSON exists, and the title falls back to the source name
     * and then to a default string.
     */
    private void openVideo(MediaVideo video) {
        String target = video.url;
        if (TextUtils.isEmpty(target) && video.hasEpisodes()) {
            target = video.episodes.get(0).url;
        }
        String rawJson = video.getRawJson();
        if (TextUtils.isEmpty(target) && TextUtils.isEmpty(rawJson)) {
            PopTip.show(getString(R.string.media_search_video_url_missing));
            return;
        }
        String title = !TextUtils.isEmpty(video.title)
                ? video.title
                : (!TextUtils.isEmpty(video.sourceName) ? video.sourceName : getString(R.string.video_player_default_title));
        MediaVideoDetailActivity.open(this, rawJson, target, title);
    }

    /**
     * Folds one endpoint's chunk into sections. A new source adds a section. A video joins the
     * section whose key matches its source key, or a fallback section built from the video when no
     * section matches. Duplicate URLs within a section are skipped. Afterwards everything is
     * re-sorted by latency, the selection follows its key, and both adapters refresh. Returns
     * whether any section or video was added.
     */
    private boolean mergeSearchChunk(JsonMap results) {
        Map<String, MediaSourceSection> sectionMap = new LinkedHashMap<>();
        for (MediaSourceSection section : sections) {
            String key = getSectionKey(section);
            if (!TextUtils.isEmpty(key)) {
                sectionMap.put(key, section);
            }
        }
        boolean hasNewData = false;
        JsonList sourceList = results.getList("sources");
        if (sourceList != null) {
            for (int i = 0; i < sourceList.size(); i++) {
                MediaSource source = MediaSource.fromJson(sourceList.getJsonMap(i));
                if (source != null) {
                    String key = source.getKey();
                    if (!TextUtils.isEmpty(key) && !sectionMap.containsKey(key)) {
                        MediaSourceSection section = new MediaSourceSection(source);
                        sections.add(section);
                        sectionMap.put(key, section);
                        hasNewData = true;
                    }
                }
            }
        }
        JsonList videoList = results.getList("videos");
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                MediaVideo video = MediaVideo.fromJson(videoList.getJsonMap(i));
                if (video == null) {
                    continue;
                }
                // A video without a URL is dropped. fromJson has already fallen back to the first
                // episode URL, so this removes only videos with neither.
                if (TextUtils.isEmpty(video.url)) {
                    continue;
                }
                String key = video.getSourceKey();
                MediaSourceSection section = null;
                if (!TextUtils.isEmpty(key)) {
                    section = sectionMap.get(key);
                }
                if (section == null) {
                    // Example: a video with key 'x' and no matching section creates a section
                    // keyed 'x', named after the video's source name. Later videos with key 'x'
                    // then join that section.
                    MediaSource fallback = MediaSource.fromVideoFallback(video, key);
                    section = new MediaSourceSection(fallback);
                    sections.add(section);
                    String actualKey = fallback.getKey();
                    if (!TextUtils.isEmpty(actualKey)) {
                        sectionMap.put(actualKey, section);
                    }
                    hasNewData = true;
                }
                // Videos are deduplicated per section by exact URL; the same URL can still appear
                // under two different sources.
                if (!containsVideo(section.videos, video)) {
                    section.videos.add(video);
                    hasNewData = true;
                }
            }
        }
        if (!sections.isEmpty()) {
            for (MediaSourceSection section : sections) {
                Collections.sort(section.videos, VIDEO_COMPARATOR);
            }
            // Keep the current selection across re-sorting
            String selectedKey = getSelectedSectionKey();
            Collections.sort(sections, SECTION_COMPARATOR);
            if (selectedKey != null) {
                // After the sort the index is looked up again by key, because sorting moves
                // sections and the old index could point at another source.
                selectedSection = findSectionIndexByKey(selectedKey);
            }
        }
        // When selectedSection is invalid, the adapter highlights row 0 on its own; the branch
        // below then selects 0 so the highlight and the shown videos agree.
        sourceAdapter.updateSections(sections, selectedSection);
        if (selectedSection == RecyclerView.NO_POSITION) {
            if (!sections.isEmpty()) {
                setSelectedSection(0, false);
            } else {
                videoAdapter.submitVideos(Collections.emptyList());
            }
        } else if (selectedSection >= 0 && selectedSection < sections.size()) {
            // Refreshes the visible video list with the newly merged and re-sorted videos of the
            // current section.
            videoAdapter.submitVideos(new ArrayList<>(sections.get(selectedSection).videos));
        }
        updateEmptyStates();
        updateSummary();
        return hasNewData;
    }

    /**
     * A position out of range clears the selection and the video list. Otherwise it highlights the
     * row, shows that section's videos and, on user clicks, scrolls to the first video.
     */
    private void setSelectedSection(int position, boolean scrollToTop) {
        if (position < 0 || position >= sections.size()) {
            selectedSection = RecyclerView.NO_POSITION;
            videoAdapter.submitVideos(Collections.emptyList());
            updateEmptyStates();
            return;
        }
        selectedSection = position;
        sourceAdapter.setSelectedPosition(position);
        MediaSourceSection section = sections.get(position);
        videoAdapter.submitVideos(section.videos);
        updateEmptyStates();
        if (scrollToTop) {
            binding.mediaVideoList.scrollToPosition(0);
        }
    }

    /**
     * The video empty view shows whenever no valid section is selected or the selected section has
     * no videos.
     */
    private void updateEmptyStates() {
        boolean hasSections = !sections.isEmpty();
        binding.mediaSourceEmpty.setVisibility(hasSections ? View.GONE : View.VISIBLE);
        boolean hasVideos = selectedSection >= 0 && selectedSection < sections.size()
                && !sections.get(selectedSection).videos.isEmpty();
        binding.mediaVideoEmpty.setVisibility(hasVideos ? View.GONE : View.VISIBLE);
    }

    /**
     * Hidden when there are no sections. Otherwise it fills the format string with the section
     * count and the total video count, so sections with 5 and 3 videos give (2, 8).
     */
    private void updateSummary() {
        if (sections.isEmpty()) {
            binding.mediaSearchSummary.setVisibility(View.GONE);
            return;
        }
        int totalVideos = 0;
        for (MediaSourceSection section : sections) {
            totalVideos += section.videos.size();
        }
        binding.mediaSearchSummary.setVisibility(View.VISIBLE);
        binding.mediaSearchSummary.setText(getString(R.string.media_search_summary,
                sections.size(), totalVideos));
    }

    /**
     * The input and the button are disabled while loading, so no new search can start until the
     * first reply arrives or the session finalizes.
     */
    private void setLoading(boolean loading) {
        binding.mediaSearchLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.mediaSearchButton.setEnabled(!loading);
        binding.mediaSearchInput.setEnabled(!loading);
    }

    /**
     * Does nothing, not even a tip, when the clipboard service is unavailable.
     */
    private void copyToClipboard(String label, String text, String successMessage) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clipData);
        PopTip.show(successMessage);
    }

    /**
     * Returns null for a missing section, a missing source or an empty key, so such sections never
     * enter the key map in mergeSearchChunk.
     */
    private String getSectionKey(MediaSourceSection section) {
        if (section == null || section.source == null) {
            return null;
        }
        String key = section.source.getKey();
        return TextUtils.isEmpty(key) ? null : key;
    }

    /**
     * Linear scan for the first section whose source key equals the given key; NO_POSITION when
     * the key is empty or not found.
     */
    private int findSectionIndexByKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return RecyclerView.NO_POSITION;
        }
        for (int i = 0; i < sections.size(); i++) {
            MediaSourceSection section = sections.get(i);
            if (section != null && section.source != null && key.equals(section.source.getKey())) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private String getSelectedSectionKey() {
        if (selectedSection >= 0 && selectedSection < sections.size()) {
            return getSectionKey(sections.get(selectedSection));
        }
        return null;
    }

    /**
     * A candidate with an empty URL never counts as a duplicate; otherwise the check is exact URL
     * equality.
     */
    private boolean containsVideo(List<MediaVideo> videos, MediaVideo candidate) {
        if (TextUtils.isEmpty(candidate.url)) {
            return false;
        }
        for (MediaVideo existing : videos) {
            if (existing == null) {
                continue;
            }
            if (TextUtils.equals(existing.url, candidate.url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads latency, then delay. If both long reads give 0, it retries latency as a double cast to
     * long and ignores any failure. A result of 0 means unknown, which normalizeLatency sorts
     * last.
     */
    private static long extractLatency(JsonMap json) {
        long latency = json.getLong("latency");
        if (latency == 0) {
            latency = json.getLong("delay");
        }
        if (latency == 0) {
            try {
                latency = (long) json.getDouble("latency");
            } catch (Exception ignored) {
            }
        }
        return latency;
    }

    /**
     * The order of the keys sets precedence: the first non-empty value wins, and the result is
     * null when none has one.
     */
    private static String firstNonEmpty(JsonMap json, String... keys) {
        for (String key : keys) {
            String value = json.getString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    // Unknown or non-positive latency sorts last
    private static long normalizeLatency(long latency) {
        return latency > 0 ? latency : Long.MAX_VALUE;
    }

    private interface OnSectionClickListener {
        void onSectionClick(int position);
    }

    /**
     * Display data for one section's source; key is what mergeSearchChunk matches videos against.
     */
    private static class MediaSource {
        final String key;
        final String name;
        final String remark;
        final String speedInfo;
        final String url;
        final long latency;

        MediaSource(String key, String name, String remark, String speedInfo, String url, long latency) {
            // An empty key falls back to the name, so key is empty only when both are.
            this.key = TextUtils.isEmpty(key) ? name : key;
            this.name = name;
            this.remark = remark;
            this.speedInfo = speedInfo;
            this.url = url;
            this.latency = latency;
        }

        /**
         * Never null: returns the key, then the name, then an empty string.
         */
        String getKey() {
            if (!TextUtils.isEmpty(key)) {
                return key;
            }
            if (name != null) {
                return name;
            }
            return "";
        }

        @Nullable
        static MediaSource fromJson(@Nullable JsonMap source) {
            if (source == null) {
                return null;
            }
            // id comes first in the key precedence, and parseAggregationResponse writes id as the
            // endpoint key, so sections line up with their videos' sourceId.
            String key = firstNonEmpty(source, "id", "sourceId", "source_id", "key", "sourceKey", "identifier", "line", "name");
            String name = firstNonEmpty(source, "name", "title", "label", "displayName");
            if (TextUtils.isEmpty(name)) {
                name = key;
            }
            // A source with neither a name nor a key is dropped, and the caller skips it.
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            String remark = firstNonEmpty(source, "remark", "description", "desc", "line", "quality");
            String speedInfo = firstNonEmpty(source, "speed", "speedText", "latencyText");
            String url = firstNonEmpty(source, "url", "address", "link");
            long latency = extractLatency(source);
            return new MediaSource(key, name, remark, speedInfo, url, latency);
        }

        @NonNull
        static MediaSource fromVideoFallback(@NonNull MediaVideo video, @Nullable String rawKey) {
            String key = rawKey;
            String name = !TextUtils.isEmpty(video.sourceName) ? video.sourceName : key;
            return new MediaSource(key, name, null, null, null, video.latency);
        }

        @NonNull
        String buildRemark() {
            List<String> parts = new ArrayList<>(3);
            if (!TextUtils.isEmpty(remark)) {
                parts.add(remark);
            }
            if (!TextUtils.isEmpty(speedInfo)) {
                parts.add(speedInfo);
            }
            if (latency > 0 && latency < Long.MAX_VALUE) {
                parts.add(String.format(Locale.getDefault(), "%d ms", latency));
            }
            if (!TextUtils.isEmpty(url)) {
                parts.add(url);
            }
            return TextUtils.join(" / ", parts);
        }
    }

    /**
     * One source with its videos. mergeSearchChunk changes videos in place and sorts them by
     * latency.
     */
    private static class MediaSourceSection {
        final MediaSource source;
        final List<MediaVideo> videos = new ArrayList<>();

        MediaSourceSection(MediaSource source) {
            this.source = source;
        }
    }

    /**
     * One search result parsed from a videos entry. episodes is an unmodifiable copy, so later
     * changes to the source list do not reach it.
     */
    private static class MediaVideo {
        final String sourceKey;
        final String sourceName;
        final String title;
        final String info;
        final String quality;
        final String episode;
        final String actors;
        final String director;
        final String coverUrl;
        final String url;
        final long latency;
        final List<MediaEpisode> episodes;
        final String rawJson;

        MediaVideo(String sourceKey, String sourceName, String title, String info, String quality,
                   String episode, String actors, String director, String coverUrl, String url,
                   long latency, List<MediaEpisode> episodes, String rawJson) {
            this.sourceKey = sourceKey;
            this.sourceName = sourceName;
            this.title = title;
            this.info = info;
            this.quality = quality;
            this.episode = episode;
            this.actors = actors;
            this.director = director;
            this.coverUrl = coverUrl;
            this.url = url;
            this.latency = latency;
            this.episodes = Collections.unmodifiableList(new ArrayList<>(episodes));
            this.rawJson = rawJson;
        }

        @Nullable
        static MediaVideo fromJson(@Nullable JsonMap video) {
            if (video == null) {
                return null;
            }
            // sourceId takes precedence, matching what parseAggregationResponse writes. sourceName
            // looks at platform first, which holds the endpoint's display name.
            String sourceKey = firstNonEmpty(video, "sourceId", "source_id", "siteId", "site_id", "platform", "source", "line");
            String sourceName = firstNonEmpty(video, "platform", "source", "line", "siteName", "site", "origin");
            String title = firstNonEmpty(video, "title", "name");
            // Descriptive text fields go through sanitizeDisplayText; the title, cover and URL are
            // kept as they are.
            String info = sanitizeDisplayText(firstNonEmpty(video, "info", "updateInfo", "summary", "desc", "remark"));
            String quality = sanitizeDisplayText(firstNonEmpty(video, "quality", "definition", "clarity"));
            String episode = sanitizeDisplayText(firstNonEmpty(video, "episode", "episodes", "updateText", "update"));
            String actors = sanitizeDisplayText(firstNonEmpty(video, "actors", "starring", "casts", "performers"));
            String director = sanitizeDisplayText(firstNonEmpty(video, "director", "directors"));
            String coverUrl = firstNonEmpty(video, "cover", "poster", "pic", "image", "thumb");
            String url = firstNonEmpty(video, "url", "playUrl", "play_url", "link");
            long latency = extractLatency(video);
            List<MediaEpisode> episodes = new ArrayList<>();
            // Episodes without a URL are skipped; the name and line may stay null.
            JsonList episodeList = video.getList("episodes");
            if (episodeList != null) {
                for (int i = 0; i < episodeList.size(); i++) {
                    JsonMap episodeJson = episodeList.getJsonMap(i);
                    if (episodeJson == null) {
                        continue;
                    }
                    String episodeUrl = episodeJson.getString("url");
                    if (TextUtils.isEmpty(episodeUrl)) {
                        continue;
                    }
                    String episodeName = firstNonEmpty(episodeJson, "name", "title");
                    String episodeLine = firstNonEmpty(episodeJson, "line", "source");
                    episodes.add(new MediaEpisode(episodeLine, episodeName, episodeUrl));
                }
            }
            // The URL falls back to the first episode URL, so a video that has only episodes still
            // passes the URL filter in mergeSearchChunk.
            String resolvedUrl = !TextUtils.isEmpty(url) ? url : (episodes.isEmpty() ? null : episodes.get(0).url);
            // Prefers the _raw snapshot written by parseAggregationResponse and otherwise uses the
            // map's own string form.
            String rawJson = video.getString("_raw");
            if (TextUtils.isEmpty(rawJson)) {
                rawJson = video.toString();
            }
            return new MediaVideo(sourceKey, sourceName, title, info, quality, episode,
                    actors, director, coverUrl, resolvedUrl, latency, episodes, rawJson);
        }

        @NonNull
        String getSourceKey() {
            if (!TextUtils.isEmpty(sourceKey)) {
                return sourceKey;
            }
            if (!TextUtils.isEmpty(sourceName)) {
                return sourceName;
            }
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
            return "";
        }

        @NonNull
        String buildMetaLine(@NonNull Context context) {
            if (!TextUtils.isEmpty(quality) && !TextUtils.isEmpty(episode)) {
                return context.getString(R.string.media_search_video_meta_format,
                        quality, episode);
            }
            if (!TextUtils.isEmpty(quality)) {
                return quality;
            }
            if (!TextUtils.isEmpty(episode)) {
                return episode;
            }
            return "";
        }

        // Cuts off embedded JSON and trailing separator dots
        @Nullable
        private static String sanitizeDisplayText(@Nullable String value) {
            // Examples: 'Ep 10 {"a":1}' becomes 'Ep 10', 'Drama ·' becomes 'Drama', and text that
            // is only JSON or only dots becomes null. Null or empty input is returned unchanged.
            if (TextUtils.isEmpty(value)) {
                return value;
            }
            String trimmed = value.trim();
            if (trimmed.isEmpty()) {
                return null;
            }
            int jsonIndex = findJsonStartIndex(trimmed);
            if (jsonIndex >= 0) {
                trimmed = trimmed.substring(0, jsonIndex).trim();
            }
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                trimmed = "";
            }
            while (trimmed.endsWith("·") || trimmed.endsWith("•") || trimmed.endsWith("・")) {
                trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
            }
            if (TextUtils.isEmpty(trimmed)) {
                return null;
            }
            return trimmed;
        }

        /**
         * Returns the earliest index of '{' or '[', or -1 when neither occurs.
         */
        private static int findJsonStartIndex(@NonNull String value) {
            int braceIndex = value.indexOf('{');
            int bracketIndex = value.indexOf('[');
            if (braceIndex == -1) {
                return bracketIndex;
            }
            if (bracketIndex == -1) {
                return braceIndex;
            }
            return Math.min(braceIndex, bracketIndex);
        }

        boolean hasEpisodes() {
            return !episodes.isEmpty();
        }

        @Nullable
        String getRawJson() {
            return rawJson;
        }

        /**
         * One playable episode: the line it belongs to, an optional name and its stream URL.
         */
        static class MediaEpisode {
            final String lineName;
            final String name;
            final String url;

            MediaEpisode(String lineName, String name, String url) {
                this.lineName = lineName;
                this.name = name;
                this.url = url;
            }

            @NonNull
            String displayName(int fallbackIndex) {
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(lineName)) {
                    builder.append(lineName.trim()).append(" · ");
                }
                if (!TextUtils.isEmpty(name)) {
                    builder.append(name.trim());
                } else {
                    builder.append(String.format(Locale.getDefault(), "第%02d集", fallbackIndex + 1));
                }
                return builder.toString();
            }
        }
    }

    /**
     * Shows one card per section and tracks which card is highlighted. items is a private copy
     * that updateSections replaces as a whole.
     */
    private class MediaSourceAdapter extends RecyclerView.Adapter<MediaSourceAdapter.SourceViewHolder> {
        private final List<MediaSourceSection> items = new ArrayList<>();
        private final OnSectionClickListener listener;
        private int selectedPosition = RecyclerView.NO_POSITION;

        MediaSourceAdapter(OnSectionClickListener listener) {
            this.listener = listener;
        }

        /**
         * If the preferred index is invalid, row 0 is highlighted whenever there are rows, so the
         * highlight can briefly differ from selectedSection until the caller selects 0 as well.
         */
        void updateSections(List<MediaSourceSection> newItems, int preferredSelection) {
            items.clear();
            items.addAll(newItems);
            if (preferredSelection >= 0 && preferredSelection < items.size()) {
                selectedPosition = preferredSelection;
            } else if (items.isEmpty()) {
                selectedPosition = RecyclerView.NO_POSITION;
            } else {
                selectedPosition = 0;
            }
            notifyDataSetChanged();
        }

        /**
         * Only the old and new rows are rebound, so a click restyles two cards instead of the
         * whole list.
         */
        void setSelectedPosition(int position) {
            if (selectedPosition == position) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = position;
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            if (selectedPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(selectedPosition);
            }
        }

        @NonNull
        @Override
        public SourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_media_source, parent, false);
            return new SourceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceViewHolder holder, int position) {
            MediaSourceSection section = items.get(position);
            boolean selected = position == selectedPosition;
            // The position is read at click time through getBindingAdapterPosition, so a recycled
            // card reports its current row. NO_POSITION fails the range check in the activity's
            // listener and is ignored.
            holder.bind(section, selected, () -> listener.onSectionClick(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class SourceViewHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView cardView;
            private final TextView nameView;
            private final TextView remarkView;

            SourceViewHolder(@NonNull View itemView) {
                super(itemView);
                cardView = (MaterialCardView) itemView;
                nameView = itemView.findViewById(R.id.mediaSourceName);
                remarkView = itemView.findViewById(R.id.mediaSourceRemark);
            }

            /**
             * The remark line is always hidden. Selection is shown with the accent stroke at 2dp
             * and the variant fill, versus a 1dp divider stroke on the normal surface.
             */
            void bind(MediaSourceSection section, boolean selected, Runnable onClick) {
                MediaSource source = section.source;
                String name = source != null ? source.name : getString(R.string.media_search_sources_title);
                nameView.setText(TextUtils.isEmpty(name) ? getString(R.string.media_search_sources_title) : name);
                remarkView.setText(null);
                remarkView.setVisibility(View.GONE);

                int normalStroke = ContextCompat.getColor(cardView.getContext(), R.color.app_divider);
                int accentStroke = ContextCompat.getColor(cardView.getContext(), R.color.app_accent);
                int normalFill = ContextCompat.getColor(cardView.getContext(), R.color.app_surface);
                int highlightFill = ContextCompat.getColor(cardView.getContext(), R.color.app_surface_variant);

                cardView.setStrokeColor(selected ? accentStroke : normalStroke);
                cardView.setStrokeWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        selected ? 2 : 1,
                        cardView.getResources().getDisplayMetrics()));
                cardView.setCardBackgroundColor(selected ? highlightFill : normalFill);

                itemView.setOnClickListener(v -> onClick.run());
            }
        }
    }

    /**
     * Shows the selected section's videos; clicks open the detail screen and long presses copy the
     * stream URL.
     */
    private class MediaVideoAdapter extends RecyclerView.Adapter<MediaVideoAdapter.VideoViewHolder> {
        private final List<MediaVideo> items = new ArrayList<>();

        /**
         * Copies the given list, so later changes to a section's videos appear only after the next
         * submit.
         */
        void submitVideos(List<MediaVideo> videos) {
            items.clear();
            items.addAll(videos);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_media_video, parent, false);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {
            private final ImageView posterView;
            private final TextView titleView;
            private final TextView infoView;
            private final TextView metaView;
            private final TextView actorsView;
            private final TextView directorView;
            private final TextView sourceView;
            private final TextView latencyView;

            VideoViewHolder(@NonNull View itemView) {
                super(itemView);
                posterView = itemView.findViewById(R.id.mediaVideoPoster);
                titleView = itemView.findViewById(R.id.mediaVideoTitle);
                infoView = itemView.findViewById(R.id.mediaVideoInfo);
                metaView = itemView.findViewById(R.id.mediaVideoMeta);
                actorsView = itemView.findViewById(R.id.mediaVideoActors);
                directorView = itemView.findViewById(R.id.mediaVideoDirector);
                sourceView = itemView.findViewById(R.id.mediaVideoSource);
                latencyView = itemView.findViewById(R.id.mediaVideoLatency);
            }

            /**
             * Every optional view is reset on bind because holders are reused. The actors,
             * director, source and latency views are always hidden here.
             */
            void bind(MediaVideo video) {
                Context context = itemView.getContext();
                String title = !TextUtils.isEmpty(video.title)
                        ? video.title
                        : getString(R.string.short_video_parser_result_unknown_title);
                titleView.setText(title);

                if (!TextUtils.isEmpty(video.info)) {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(video.info);
                } else {
                    infoView.setVisibility(View.GONE);
                    infoView.setText(null);
                }

                String meta = video.buildMetaLine(context);
                if (!TextUtils.isEmpty(meta)) {
                    metaView.setVisibility(View.VISIBLE);
                    metaView.setText(meta);
                } else {
                    metaView.setVisibility(View.GONE);
                }

                actorsView.setVisibility(View.GONE);
                actorsView.setText(null);
                directorView.setVisibility(View.GONE);
                directorView.setText(null);
                sourceView.setVisibility(View.GONE);
                sourceView.setText(null);
                latencyView.setVisibility(View.GONE);
                latencyView.setText(null);

                // Glide shows the default drawable while loading and on error; when there is no
                // cover, the drawable is set directly.
                if (!TextUtils.isEmpty(video.coverUrl)) {
                    Glide.with(posterView)
                            .load(video.coverUrl)
                            .placeholder(R.drawable.video)
                            .error(R.drawable.video)
                            .into(posterView);
                } else {
                    posterView.setImageResource(R.drawable.video);
                }

                itemView.setOnClickListener(v -> openVideo(video));
                // A long press copies the video URL or its first episode URL. It returns false
                // when neither exists, so the press is not consumed.
                itemView.setOnLongClickListener(v -> {
                    String targetUrl = video.url;
                    if (TextUtils.isEmpty(targetUrl) && video.hasEpisodes()) {
                        targetUrl = video.episodes.get(0).url;
                    }
                    if (!TextUtils.isEmpty(targetUrl)) {
                        copyToClipboard("media_video", targetUrl,
                                getString(R.string.media_search_video_copy_success));
                        return true;
                    }
                    return false;
                });
            }
        }
    }
}
