/*
 * Shows the pages of one comic chapter as a vertical scrolling list of images. onCreate reads the
 * intent extras and closes at once if the chapter id is blank; otherwise it sets up insets, hides
 * the status bar, wires the list and retry button, then calls loadImages. loadImages sends an
 * asynchronous GET for the chapter and parses the "list" array of "imgurl" values on the network
 * thread. It hands the result to applyImages on the UI thread, which refills the images list that
 * the adapter reads directly. A successful non-empty load writes one reading-history entry through
 * ManhuaDaoStore, guarded by historyRecorded.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.ManhuaDaoStore;
import com.gartaria.app.databinding.ActivityManhuaDaoReaderBinding;
import com.gartaria.app.manhua.ManhuaDaoApi;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManhuaDaoReaderActivity extends AppCompatActivity {

    /**
     * Intent extra keys that callers must use; only the chapter id is required, and the others may
     * be absent or null.
     */
    public static final String EXTRA_COMIC_ID = "extra_reader_manhua_dao_comic_id";
    public static final String EXTRA_COMIC_TITLE = "extra_reader_manhua_dao_comic_title";
    public static final String EXTRA_CHAPTER_ID = "extra_reader_manhua_dao_chapter_id";
    public static final String EXTRA_CHAPTER_TITLE = "extra_reader_manhua_dao_chapter_title";
    public static final String EXTRA_COVER_URL = "extra_reader_manhua_dao_cover_url";

    private ActivityManhuaDaoReaderBinding binding;
    /**
     * ReaderAdapter holds this same list instance, so the list must only be changed on the UI
     * thread and followed by a notify call.
     */
    private final List<String> images = new ArrayList<>();
    private ReaderAdapter adapter;
    /**
     * The request in flight, kept so a new load or onDestroy can cancel it; null when nothing is
     * pending or after cancellation.
     */
    private Call runningCall;

    private String comicId;
    private String comicTitle;
    private String chapterId;
    private String chapterTitle;
    private String coverUrl;

    /**
     * Stops pull-to-refresh reloads from writing a second history entry; reset when a load returns
     * no pages.
     */
    private boolean historyRecorded = false;
    /**
     * readerRefresh padding as inflated, captured before any insets arrive so each insets pass
     * adds to the original value instead of stacking.
     */
    private int baseRefreshPaddingLeft;
    private int baseRefreshPaddingTop;
    private int baseRefreshPaddingRight;
    private int baseRefreshPaddingBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityManhuaDaoReaderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a chapter id there is nothing to request, so the activity closes before any view
        // is wired.
        if (!readExtras()) {
            finish();
            return;
        }

        setupInsets();
        hideStatusBar();
        setupList();
        setupStateActions();
        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request when the screen goes away; the failure paths check
        // isCanceled and stay silent for a cancelled call.
        cancelOngoingCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen can bring the system bars back, so the status bar is hidden
        // again on every resume.
        hideStatusBar();
    }

    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        comicId = intent.getStringExtra(EXTRA_COMIC_ID);
        // Trimmed so that a whitespace-only id counts as empty; comicId may still be null.
        comicId = comicId != null ? comicId.trim() : null;
        comicTitle = intent.getStringExtra(EXTRA_COMIC_TITLE);
        chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID);
        chapterId = chapterId != null ? chapterId.trim() : null;
        // Catches both a missing extra and a blank one, e.g. "  " trims to "" and the activity
        // finishes.
        if (TextUtils.isEmpty(chapterId)) {
            return false;
        }
        chapterTitle = intent.getStringExtra(EXTRA_CHAPTER_TITLE);
        coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
        return true;
    }

    private void setupInsets() {
        baseRefreshPaddingLeft = binding.readerRefresh.getPaddingLeft();
        baseRefreshPaddingTop = binding.readerRefresh.getPaddingTop();
        baseRefreshPaddingRight = binding.readerRefresh.getPaddingRight();
        baseRefreshPaddingBottom = binding.readerRefresh.getPaddingBottom();
        // Only the navigation-bar bottom inset is added, e.g. a base bottom of 8px with a 48px bar
        // gives 56px, and a repeat pass with the same inset still gives 56px.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.readerRefresh.setPadding(
                    baseRefreshPaddingLeft,
                    baseRefreshPaddingTop,
                    baseRefreshPaddingRight,
                    baseRefreshPaddingBottom + bars.bottom);
            return insets;
        });
        // Asks for an insets pass now so the padding applies even if insets were already
        // dispatched before the listener was set.
        ViewCompat.requestApplyInsets(binding.getRoot());
    }

    private void hideStatusBar() {
        // Lets content draw behind the system bars; with the swipe behaviour a swipe shows the
        // bars briefly over the pages and they hide again.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(getWindow(), binding.getRoot());
        if (controller == null) {
            return;
        }
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.statusBars());
    }

    private void setupList() {
        // The adapter gets the activity's own list, not a copy.
        adapter = new ReaderAdapter(images);
        binding.readerRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.readerRecycler.setAdapter(adapter);
        binding.readerRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        // Pull-to-refresh, the retry button and onCreate all go through the same loadImages path.
        binding.readerRefresh.setOnRefreshListener(this::loadImages);
    }

    private void setupStateActions() {
        binding.readerRetryButton.setOnClickListener(v -> loadImages());
    }

    private void loadImages() {
        // Cancelling first keeps at most one request outstanding and leaves runningCall pointing
        // at the newest one.
        cancelOngoingCall();
        // The full-screen loading state appears only on a first load with nothing on screen; when
        // pages are showing or a pull gesture started the load, the state view is hidden and the
        // refresh spinner alone shows progress.
        if (images.isEmpty() && !binding.readerRefresh.isRefreshing()) {
            showState(getString(R.string.manhua_dao_loading_message), false, true);
        } else {
            hideState();
        }
        binding.readerRefresh.setRefreshing(true);

        // Adds type=comicimage and chapterid=<id> to the base URL from ManhuaDaoApi.
        HttpUrl url = ManhuaDaoApi.newBaseUrlBuilder()
                .addQueryParameter("type", "comicimage")
                .addQueryParameter("chapterid", chapterId)
                .build();

        Request request = new Request.Builder().url(url).get().build();
        runningCall = ManhuaDaoApi.CLIENT.newCall(request);
        // OkHttp runs these callbacks on a background thread, so every view and list change is
        // posted with runOnUiThread.
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    if (!call.isCanceled()) handleError(e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // Non-2xx responses are turned into an IOException so they take the same error
                    // path and show a message such as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A missing body becomes "", which JSONObject rejects with a JSONException
                    // that ends up in the catch below.
                    String body = response.body() != null ? response.body().string() : "";
                    List<String> results = parseImageList(body);
                    runOnUiThread(() -> applyImages(results));
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (!call.isCanceled()) handleError(e.getMessage());
                    });
                } finally {
                    // Closing in finally releases the response whether parsing succeeded or threw.
                    response.close();
                }
            }
        });
    }

    private void handleError(String message) {
        binding.readerRefresh.setRefreshing(false);
        // With no pages on screen, the error fills the state view with a retry button; otherwise
        // the pages stay and only a short tip appears. An empty or null message falls back to the
        // generic error string.
        if (images.isEmpty()) {
            showState(TextUtils.isEmpty(message) ? getString(R.string.manhua_dao_error_generic) : message,
                    true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.manhua_dao_error_generic) : message);
        }
    }

    private void applyImages(List<String> data) {
        binding.readerRefresh.setRefreshing(false);
        images.clear();
        images.addAll(data);
        // Pages are displayed in the reverse of the server's order: a response list [a, b, c]
        // shows c first.
        Collections.reverse(images);
        adapter.notifyDataSetChanged();
        if (images.isEmpty()) {
            showState(getString(R.string.manhua_dao_images_empty), true, false);
            // Clearing the flag lets a later non-empty reload record history.
            historyRecorded = false;
        } else {
            hideState();
            recordHistoryIfNeeded();
        }
    }

    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.readerStateView.setVisibility(android.view.View.VISIBLE);
        binding.readerStateMessage.setText(message);
        // An empty message hides the text view rather than leaving a blank line.
        binding.readerStateMessage.setVisibility(TextUtils.isEmpty(message) ? android.view.View.GONE : android.view.View.VISIBLE);
        binding.readerStateProgress.setVisibility(showProgress ? android.view.View.VISIBLE : android.view.View.GONE);
        binding.readerRetryButton.setVisibility(showRetry ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void hideState() {
        binding.readerStateView.setVisibility(android.view.View.GONE);
        binding.readerStateProgress.setVisibility(android.view.View.GONE);
        binding.readerRetryButton.setVisibility(android.view.View.GONE);
    }

    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /**
     * Expects {"list":[{"imgurl":"..."}]}; a missing "list" gives an empty result, and entries
     * that are not objects or lack a non-empty imgurl are skipped, e.g.
     * [{"imgurl":"u1"},{},{"imgurl":""}] yields [u1].
     */
    private List<String> parseImageList(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        JSONArray array = root.optJSONArray("list");
        List<String> results = new ArrayList<>();
        if (array == null) {
            return results;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            String imageUrl = obj.optString("imgurl");
            if (!TextUtils.isEmpty(imageUrl)) {
                results.add(imageUrl);
            }
        }
        return results;
    }

    private void recordHistoryIfNeeded() {
        if (historyRecorded || TextUtils.isEmpty(chapterId)) {
            return;
        }
        ManhuaDaoStore.HistoryEntry entry = new ManhuaDaoStore.HistoryEntry();
        entry.comicId = comicId;
        // Blank titles are replaced with localized placeholder strings so the entry always has
        // display text; comicId and coverUrl are stored as given and may be null.
        entry.comicTitle = TextUtils.isEmpty(comicTitle)
                ? getString(R.string.manhua_dao_unknown_title)
                : comicTitle;
        entry.coverUrl = coverUrl;
        entry.chapterId = chapterId;
        entry.chapterTitle = TextUtils.isEmpty(chapterTitle)
                ? getString(R.string.manhua_dao_unknown_chapter)
                : chapterTitle;
        ManhuaDaoStore.getInstance(this).recordHistory(entry);
        historyRecorded = true;
    }

    /**
     * Each row is one page image, read by position from the activity's images list.
     */
    private static final class ReaderAdapter extends RecyclerView.Adapter<ReaderAdapter.PageViewHolder> {

        private final List<String> data;

        ReaderAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comic_page, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {
            holder.bind(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        static final class PageViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageView;

            PageViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.pageImage);
            }

            void bind(String url) {
                // Shows the placeholder until the image loads; recycled holders are rebound with
                // the new URL.
                HotkpImageLoader.load(imageView, url, b -> b.placeholder(R.drawable.recyclerview_pic));
            }
        }
    }
}
