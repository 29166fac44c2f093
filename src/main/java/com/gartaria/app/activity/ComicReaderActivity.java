/*
 * Shows one comic chapter as a vertically scrolling list of page images, fetched from the comic
 * API by chapter id. onCreate checks the intent extras, then sets up insets, the list and the
 * retry action before the first load; pull-to-refresh and the retry button both go back through
 * loadImages. Each load cancels the previous call, parses the JSON on the callback thread and
 * posts the result to the UI thread. There the shared images list is refilled in place, and the
 * adapter, which holds that same list, is notified. A single state view switches between loading,
 * error and empty messages, and the first non-empty load records a reading history entry.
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
import com.gartaria.app.comic.ComicApi;
import com.gartaria.app.data.ComicHistoryStore;
import com.gartaria.app.databinding.ActivityComicReaderBinding;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.util.ArrayList;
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
 * 漫画章节阅读页：展示纵向滚动的章节图片。
 */
public class ComicReaderActivity extends AppCompatActivity {

    /**
     * Intent extra keys: the book and chapter ids are required by readExtras, while the titles and
     * cover URL are optional, and the titles can be replaced by values from the server response.
     */
    public static final String EXTRA_BOOK_ID = "extra_reader_book_id";
    public static final String EXTRA_CHAPTER_ID = "extra_reader_chapter_id";
    public static final String EXTRA_BOOK_TITLE = "extra_reader_book_title";
    public static final String EXTRA_CHAPTER_TITLE = "extra_reader_chapter_title";
    public static final String EXTRA_COVER_URL = "extra_reader_cover_url";

    private ActivityComicReaderBinding binding;
    private ReaderAdapter adapter;
    /**
     * The adapter receives this same list object, so it is only cleared and refilled in place, in
     * applyImages on the main thread, and is never reassigned.
     */
    private final List<String> images = new ArrayList<>();

    private String bookId;
    private String chapterId;
    private String bookTitle;
    private String chapterTitle;
    private String coverUrl;

    /**
     * The request in flight, cancelled before each new load and on destroy so that a newer load
     * replaces an older one.
     */
    private Call runningCall;
    /**
     * Set once a history entry is written, so repeated refreshes do not record the chapter again;
     * it is reset when a load comes back empty.
     */
    private boolean historyRecorded = false;
    /**
     * The refresh layout's declared padding is captured once in setupInsets, so each inset
     * dispatch adds to these base values instead of accumulating.
     */
    private int baseRefreshPaddingLeft;
    private int baseRefreshPaddingTop;
    private int baseRefreshPaddingRight;
    private int baseRefreshPaddingBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityComicReaderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a book id and a chapter id there is nothing to load, so the page closes before
        // any listener or request is set up.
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
        // Cancels the pending request so its callback does not post work to a destroyed activity.
        // OkHttp reports a cancelled call through onFailure, where it is ignored.
        cancelOngoingCall();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the status bar again each time the page returns to the foreground, not only on
        // creation.
        hideStatusBar();
    }

    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        chapterId = intent.getStringExtra(EXTRA_CHAPTER_ID);
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return false;
        }
        bookTitle = intent.getStringExtra(EXTRA_BOOK_TITLE);
        chapterTitle = intent.getStringExtra(EXTRA_CHAPTER_TITLE);
        coverUrl = intent.getStringExtra(EXTRA_COVER_URL);
        return true;
    }

    private void setupInsets() {
        baseRefreshPaddingLeft = binding.readerRefresh.getPaddingLeft();
        baseRefreshPaddingTop = binding.readerRefresh.getPaddingTop();
        baseRefreshPaddingRight = binding.readerRefresh.getPaddingRight();
        baseRefreshPaddingBottom = binding.readerRefresh.getPaddingBottom();
        // Only the bottom navigation bar inset is applied, so the list ends above that bar; for
        // example, a base bottom padding of 16px and a 48px bar give 64px on every dispatch, not
        // 112px on the second one.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.readerRefresh.setPadding(baseRefreshPaddingLeft,
                    baseRefreshPaddingTop,
                    baseRefreshPaddingRight,
                    baseRefreshPaddingBottom + bars.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        ViewCompat.requestApplyInsets(binding.getRoot());
    }

    private void hideStatusBar() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), binding.getRoot());
        if (controller == null) {
            return;
        }
        // A swipe from the edge shows the bars only temporarily, and they then hide again.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.hide(WindowInsetsCompat.Type.statusBars());
    }

    private void setupList() {
        adapter = new ReaderAdapter(images);
        binding.readerRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.readerRecycler.setAdapter(adapter);
        binding.readerRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        // Pull-to-refresh reuses loadImages; isRefreshing is already true at that point, so the
        // full-page loading state is skipped.
        binding.readerRefresh.setOnRefreshListener(this::loadImages);
    }

    private void setupStateActions() {
        binding.readerRetryButton.setOnClickListener(v -> loadImages());
    }

    private void loadImages() {
        cancelOngoingCall();
        // The full-page loading view appears only when no pages are shown and the user is not
        // pulling to refresh, as on the first load or a retry; otherwise the pages stay visible
        // and only the spinner shows progress.
        if (images.isEmpty() && !binding.readerRefresh.isRefreshing()) {
            showState(getString(R.string.comic_loading_message), false, true);
        } else {
            hideState();
        }
        binding.readerRefresh.setRefreshing(true);

        HttpUrl url = ComicApi.newBaseUrlBuilder()
                .addQueryParameter("item_id", chapterId)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        runningCall = ComicApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    // Calls cancelled by a newer load or by onDestroy are ignored, so they neither
                    // stop the spinner nor show an error.
                    if (!call.isCanceled()) handleError(e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException and takes the same error path as
                    // parse failures; for example, a 404 shows the message HTTP 404.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String body = response.body() != null ? response.body().string() : "";
                    List<String> data = parseImageResponse(body);
                    runOnUiThread(() -> applyImages(data));
                } catch (Exception e) {
                    // Handles both IOException and JSONException; the JSONException from
                    // parseImageResponse carries the server's msg text.
                    runOnUiThread(() -> {
                        if (!call.isCanceled()) handleError(e.getMessage());
                    });
                } finally {
                    // Closes the response on every path, including after an exception.
                    response.close();
                }
            }
        });
    }

    /**
     * With no pages yet, the error replaces the content and offers a retry button; with pages
     * already shown, they stay and the error appears only as a short tip. A null or empty message
     * falls back to a generic string.
     */
    private void handleError(String message) {
        binding.readerRefresh.setRefreshing(false);
        if (images.isEmpty()) {
            showState(TextUtils.isEmpty(message) ? getString(R.string.comic_error_generic) : message, true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.comic_error_generic) : message);
        }
    }

    /**
     * Replaces the list contents entirely, so a refresh never duplicates pages.
     */
    private void applyImages(List<String> data) {
        binding.readerRefresh.setRefreshing(false);
        images.clear();
        images.addAll(data);
        adapter.notifyDataSetChanged();
        if (images.isEmpty()) {
            showState(getString(R.string.comic_images_empty), true, false);
            // Reset so that a later non-empty load of this chapter still writes the history entry.
            historyRecorded = false;
        } else {
            hideState();
            recordHistoryIfNeeded();
        }
    }

    /**
     * showButton toggles the retry button and showLoading toggles the progress indicator; an empty
     * message hides the text view.
     */
    private void showState(String message, boolean showButton, boolean showLoading) {
        binding.readerStateView.setVisibility(View.VISIBLE);
        binding.readerStateMessage.setText(message);
        binding.readerStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.readerStateProgress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        binding.readerRetryButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    private void hideState() {
        binding.readerStateView.setVisibility(View.GONE);
        binding.readerStateProgress.setVisibility(View.GONE);
        binding.readerRetryButton.setVisibility(View.GONE);
    }

    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /**
     * Throws JSONException when the body is not a JSON object or its code is not 200; optInt gives
     * 0 for a missing code, so that case is rejected too. The exception message is the server's
     * msg, or error when msg is absent.
     */
    private List<String> parseImageResponse(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        int code = root.optInt("code");
        if (code != 200) {
            throw new JSONException(root.optString("msg", "error"));
        }
        // Non-empty book_name and title values from the response override the titles passed in the
        // intent, so the history entry uses the server's names.
        String newBookTitle = root.optString("book_name");
        if (!TextUtils.isEmpty(newBookTitle)) {
            bookTitle = newBookTitle;
        }
        String newChapterTitle = root.optString("title");
        if (!TextUtils.isEmpty(newChapterTitle)) {
            chapterTitle = newChapterTitle;
        }
        JSONObject data = root.optJSONObject("data");
        List<String> list = new ArrayList<>();
        // A missing data object or images array is not an error: it gives an empty list and
        // therefore the empty state.
        if (data == null) {
            return list;
        }
        JSONArray array = data.optJSONArray("images");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            String url = array.optString(i);
            // Null or empty entries are skipped; for example, [a, "", b] gives two pages.
            if (!TextUtils.isEmpty(url)) {
                list.add(url);
            }
        }
        return list;
    }

    private void recordHistoryIfNeeded() {
        if (historyRecorded) {
            return;
        }
        ComicHistoryStore.ComicHistoryEntry entry = new ComicHistoryStore.ComicHistoryEntry();
        entry.bookId = bookId;
        // Blank titles fall back to placeholder strings, and the cover URL is stored as received
        // and may be null.
        entry.bookTitle = TextUtils.isEmpty(bookTitle) ? getString(R.string.comic_unknown_title) : bookTitle;
        entry.chapterId = chapterId;
        entry.chapterTitle = TextUtils.isEmpty(chapterTitle) ? getString(R.string.comic_unknown_chapter) : chapterTitle;
        entry.coverUrl = coverUrl;
        ComicHistoryStore.getInstance(this).record(entry);
        historyRecorded = true;
    }

    /**
     * Reads the activity's images list directly rather than a copy, so every change to that list
     * must be followed by a notify call.
     */
    private static final class ReaderAdapter extends RecyclerView.Adapter<ReaderAdapter.PageViewHolder> {

        private final List<String> images;

        ReaderAdapter(List<String> images) {
            this.images = images;
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_comic_page, parent, false);
            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            String url = images.get(position);
            holder.bind(url);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        static final class PageViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageView;

            PageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.pageImage);
            }

            void bind(String url) {
                // Passes the URL to HotkpImageLoader with the placeholder and error drawables for
                // this row.
                HotkpImageLoader.load(imageView, url, builder -> builder
                        .placeholder(R.drawable.recyclerview_pic)
                        .error(R.drawable.recyclerview_damage_map));
            }
        }
    }
}
