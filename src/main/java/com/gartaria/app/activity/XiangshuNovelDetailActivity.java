/*
 * Shows the chapter list of one book named by intent extras, and lets the user favorite the book
 * or open a chapter in the reader. onCreate reads the extras, wires up the toolbar, insets, list
 * and retry button, then loadChapters builds one or two candidate list-page URLs and fetches them
 * in turn with OkHttp. Each response is parsed with a regex, and a failure or an empty result
 * falls through to the next candidate. Callbacks come back to the UI thread through runIfCurrent,
 * which drops the result of any call that is no longer runningCall, so a refresh or onDestroy
 * silences older requests. The chapters list is shared with the adapter and replaced in place,
 * while a state view shows the loading, empty or error message.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.XiangshuNovelStore;
import com.gartaria.app.databinding.ActivityXiangshuNovelDetailBinding;
import com.gartaria.app.databinding.ItemXiangshuChapterBinding;
import com.gartaria.app.xiangshu.XiangshuNovelApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class XiangshuNovelDetailActivity extends AppCompatActivity {

    public static final String EXTRA_BOOK_ID = "extra_xiangshu_book_id";
    public static final String EXTRA_BOOK_TITLE = "extra_xiangshu_book_title";
    public static final String EXTRA_BOOK_AUTHOR = "extra_xiangshu_book_author";
    public static final String EXTRA_BOOK_CATEGORY = "extra_xiangshu_book_category";
    public static final String EXTRA_COVER_URL = "extra_xiangshu_cover_url";

    /**
     * Group 1 captures the href and group 2 the link text of each anchor that follows a dd tag; a
     * title holding a nested tag does not match, because group 2 stops at the first '<'.
     */
    private static final Pattern CHAPTER_PATTERN = Pattern.compile(
            "<dd>\\s*<a[^>]+href=['\"]([^'\"]+)['\"][^>]*>([^<]+)</a>",
            Pattern.CASE_INSENSITIVE);

    private ActivityXiangshuNovelDetailBinding binding;
    /**
     * The adapter holds this same list instance, so it must be changed in place and followed by a
     * notify call, never reassigned.
     */
    private final List<ChapterItem> chapters = new ArrayList<>();
    private ChapterAdapter adapter;
    /**
     * The only call whose callbacks are applied; it is replaced for each candidate URL and set to
     * null when cancelled.
     */
    private Call runningCall;

    private String bookId;
    private String bookTitle;
    private String bookAuthor;
    private String bookCategory;
    private String coverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityXiangshuNovelDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A missing intent or an empty book id ends the activity before any view setup happens.
        if (!readExtras()) {
            finish();
            return;
        }
        setupToolbar();
        setupInsets();
        setupList();
        setupStateActions();
        // Runs last because it needs the adapter, the refresh layout and the state views already
        // set up.
        loadChapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelOngoingCall also nulls runningCall, so a callback already posted to the UI thread
        // fails the identity check and leaves the views alone.
        cancelOngoingCall();
    }

    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // safeText turns a missing extra into an empty string, so none of these fields is ever
        // null.
        bookId = safeText(intent.getStringExtra(EXTRA_BOOK_ID));
        bookTitle = safeText(intent.getStringExtra(EXTRA_BOOK_TITLE));
        bookAuthor = safeText(intent.getStringExtra(EXTRA_BOOK_AUTHOR));
        bookCategory = safeText(intent.getStringExtra(EXTRA_BOOK_CATEGORY));
        coverUrl = safeText(intent.getStringExtra(EXTRA_COVER_URL));
        return !TextUtils.isEmpty(bookId);
    }

    private void setupToolbar() {
        binding.detailToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.detailToolbar.setNavigationOnClickListener(view -> finish());
        binding.detailToolbar.setTitle(TextUtils.isEmpty(bookTitle)
                ? getString(R.string.xiangshu_novel_title) : bookTitle);
        binding.detailToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_toggle_favorite) {
                toggleFavorite();
                return true;
            }
            return false;
        });
        // If the toolbar menu has no favorite item, the icon update is skipped.
        updateFavoriteIcon();
    }

    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(binding.detailAppBar, (view, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams params = binding.detailStatusSpacer.getLayoutParams();
            // The layout params are reset only when the height changes, which avoids a relayout on
            // every inset dispatch.
            if (params.height != statusInsets.top) {
                params.height = statusInsets.top;
                binding.detailStatusSpacer.setLayoutParams(params);
            }
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // The bottom padding matches the navigation bar so the last chapter is not hidden
            // under it; the other three paddings are kept as they are.
            binding.chapterRefresh.setPadding(binding.chapterRefresh.getPaddingLeft(),
                    binding.chapterRefresh.getPaddingTop(),
                    binding.chapterRefresh.getPaddingRight(),
                    navInsets.bottom);
            // The insets are returned unconsumed, so child views still receive them.
            return insets;
        });
        // Requests a dispatch now so the spacer is sized on the first layout.
        ViewCompat.requestApplyInsets(binding.detailAppBar);
    }

    private void setupList() {
        adapter = new ChapterAdapter(chapters, this::openChapter);
        binding.chapterRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.chapterRecycler.setAdapter(adapter);
        binding.chapterRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.chapterRefresh.setOnRefreshListener(this::loadChapters);
    }

    private void setupStateActions() {
        binding.chapterRetryButton.setOnClickListener(view -> loadChapters());
    }

    private void loadChapters() {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        cancelOngoingCall();
        // The full-screen loading state appears only on a first load with nothing listed; a
        // pull-to-refresh, or chapters already on screen, keeps the list visible with only the
        // spinner.
        if (chapters.isEmpty() && !binding.chapterRefresh.isRefreshing()) {
            showState(getString(R.string.xiangshu_loading_message), false, true);
        } else {
            hideState();
        }
        binding.chapterRefresh.setRefreshing(true);
        List<HttpUrl> candidates = buildChapterListUrls(bookId);
        // If there are no candidates (a non-numeric or non-positive id), this goes straight to
        // handleError(null), which shows the generic error.
        loadChaptersFromCandidateUrls(candidates, 0, null);
    }

    // Chapter list pages are grouped by the book id divided by 1000 or 10000.
    private static List<HttpUrl> buildChapterListUrls(String bookId) {
        List<HttpUrl> urls = new ArrayList<>();
        // Example: id "12345" gives the paths "/12/12345/" and "/1/12345/"; for "500" both
        // divisions give 0, so the duplicate is skipped and only "/0/500/" is tried.
        int parsedId = safeParseInt(bookId, -1);
        if (parsedId > 0) {
            int[] divisors = new int[] {1000, 10000};
            for (int divisor : divisors) {
                HttpUrl url = XiangshuNovelApi.newWebUrlBuilder(
                        String.format(Locale.ROOT, "/%d/%s/", parsedId / divisor, bookId))
                        .build();
                if (!urls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    /**
     * Each attempt replaces runningCall; a failure moves on to index + 1 carrying its message, and
     * running past the last candidate reports the most recent error.
     */
    private void loadChaptersFromCandidateUrls(List<HttpUrl> candidates, int index, String lastError) {
        if (index >= candidates.size()) {
            handleError(lastError);
            return;
        }
        HttpUrl url = candidates.get(index);
        Request request = new Request.Builder().url(url).get().build();
        runningCall = XiangshuNovelApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runIfCurrent(call, () -> loadChaptersFromCandidateUrls(candidates, index + 1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is thrown into the catch below, so it is handled like a
                        // network failure and the next candidate is tried.
                        throw new IOException("HTTP " + response.code());
                    }
                    String html = response.body() != null ? response.body().string() : "";
                    List<ChapterItem> parsed = parseChapterList(html);
                    // An empty parse on a candidate that is not the last one moves on with no
                    // error; on the last candidate the empty list is applied, which shows the
                    // empty state rather than an error.
                    if (parsed.isEmpty() && index + 1 < candidates.size()) {
                        runIfCurrent(call, () -> loadChaptersFromCandidateUrls(candidates, index + 1, null));
                        return;
                    }
                    runIfCurrent(call, () -> applyChapters(parsed));
                } catch (Exception e) {
                    runIfCurrent(call, () ->
                            loadChaptersFromCandidateUrls(candidates, index + 1, e.getMessage()));
                } finally {
                    // Closes the response on every path, including the early return above.
                    response.close();
                }
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread and touches only its argument and the static pattern,
     * never the views or the shared list.
     */
    private List<ChapterItem> parseChapterList(String html) {
        List<ChapterItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return result;
        }
        Matcher matcher = CHAPTER_PATTERN.matcher(html);
        while (matcher.find()) {
            String href = safeText(matcher.group(1));
            String title = safeText(matcher.group(2));
            // Links with an empty href are skipped; an empty title is kept.
            if (TextUtils.isEmpty(href)) {
                continue;
            }
            ChapterItem item = new ChapterItem();
            item.title = title;
            item.url = normalizeUrl(href, "http://www.xbiqugu.la");
            result.add(item);
        }
        return result;
    }

    private void applyChapters(List<ChapterItem> items) {
        // The old list is replaced wholesale, hence the notifyDataSetChanged call instead of finer
        // notifications.
        binding.chapterRefresh.setRefreshing(false);
        chapters.clear();
        chapters.addAll(items);
        adapter.notifyDataSetChanged();
        if (chapters.isEmpty()) {
            showState(getString(R.string.xiangshu_empty_chapters), false, false);
        } else {
            hideState();
        }
    }

    private void handleError(String message) {
        binding.chapterRefresh.setRefreshing(false);
        // With nothing listed, the error fills the state view and shows the retry button; if
        // chapters are already shown they stay visible and the error appears as a PopTip instead.
        if (chapters.isEmpty()) {
            showState(TextUtils.isEmpty(message)
                    ? getString(R.string.xiangshu_error_generic) : message, true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message)
                    ? getString(R.string.xiangshu_error_generic) : message);
        }
    }

    private void showState(String message, boolean showRetry, boolean loading) {
        binding.chapterStateView.setVisibility(View.VISIBLE);
        binding.chapterStateMessage.setText(message);
        // An empty message hides the text view, leaving only the spinner or the button.
        binding.chapterStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.chapterStateProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        binding.chapterRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void hideState() {
        binding.chapterStateView.setVisibility(View.GONE);
        binding.chapterStateProgress.setVisibility(View.GONE);
        binding.chapterRetryButton.setVisibility(View.GONE);
    }

    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /**
     * The identity check runs on the UI thread, the same thread as cancelOngoingCall, so a call
     * that was replaced or cancelled before its callback runs is ignored.
     */
    private void runIfCurrent(Call call, Runnable action) {
        runOnUiThread(() -> {
            if (call == runningCall) {
                action.run();
            }
        });
    }

    /**
     * These extra keys are literal strings and must match the ones the reader activity reads.
     */
    private void openChapter(ChapterItem item) {
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        Intent intent = new Intent(this, XiangshuNovelReaderActivity.class);
        intent.putExtra("extra_xiangshu_reader_book_id", bookId);
        intent.putExtra("extra_xiangshu_reader_book_title", bookTitle);
        intent.putExtra("extra_xiangshu_reader_cover_url", coverUrl);
        intent.putExtra("extra_xiangshu_reader_chapter_title", item.title);
        intent.putExtra("extra_xiangshu_reader_chapter_url", item.url);
        startActivity(intent);
    }

    /**
     * Builds the favorite entry from the intent data, with bookUrl derived from the id; the store
     * returns the new state, which drives both the icon and the message.
     */
    private void toggleFavorite() {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        XiangshuNovelStore store = XiangshuNovelStore.getInstance(this);
        XiangshuNovelStore.FavoriteEntry entry = new XiangshuNovelStore.FavoriteEntry();
        entry.bookId = bookId;
        entry.title = bookTitle;
        entry.author = bookAuthor;
        entry.category = bookCategory;
        entry.coverUrl = coverUrl;
        entry.bookUrl = buildDefaultBookUrl(bookId);
        boolean favorite = store.toggleFavorite(entry);
        updateFavoriteIcon();
        PopTip.show(getString(favorite
                ? R.string.xiangshu_favorite_added
                : R.string.xiangshu_favorite_removed));
    }

    private void updateFavoriteIcon() {
        MenuItem item = binding.detailToolbar.getMenu().findItem(R.id.action_toggle_favorite);
        if (item == null) {
            return;
        }
        boolean favorite = XiangshuNovelStore.getInstance(this).isFavorite(bookId);
        item.setIcon(favorite ? R.drawable.ic_icon_star : R.drawable.ic_icon_star_outline);
    }

    private static String buildDefaultBookUrl(String bookId) {
        return "http://wap.xbiqugu.la/wapbook/" + bookId + ".html";
    }

    /**
     * Returns the default for null, empty, non-numeric or out-of-range input; the value is trimmed
     * before parsing.
     */
    private static int safeParseInt(String value, int defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    private static String safeText(String value) {
        return value == null ? "" : value.trim();
    }

    private static String normalizeUrl(String src, String host) {
        if (src.startsWith("http://") || src.startsWith("https://")) {
            return src;
        }
        if (src.startsWith("//")) {
            return "http:" + src;
        }
        if (src.startsWith("/")) {
            return host + src;
        }
        return host + "/" + src;
    }

    /**
     * A chapter from the parser always has a non-empty url, but its title may be empty.
     */
    private static final class ChapterItem {
        String title;
        String url;
    }

    /**
     * Keeps the list it is given without copying it, so it always shows the activity's current
     * chapters.
     */
    private static final class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

        interface OnChapterClickListener {
            void onClick(ChapterItem item);
        }

        private final List<ChapterItem> entries;
        private final OnChapterClickListener listener;

        ChapterAdapter(List<ChapterItem> entries, OnChapterClickListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @NonNull
        @Override
        public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemXiangshuChapterBinding binding = ItemXiangshuChapterBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new ChapterViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
            holder.bind(entries.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        static final class ChapterViewHolder extends RecyclerView.ViewHolder {

            private final ItemXiangshuChapterBinding binding;

            ChapterViewHolder(@NonNull ItemXiangshuChapterBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(ChapterItem item, OnChapterClickListener listener) {
                // The empty check also covers a null title, which would otherwise reach setText.
                binding.chapterTitle.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
                // The listener is reset on every bind, so a recycled row opens the chapter it now
                // shows.
                itemView.setOnClickListener(view -> listener.onClick(item));
            }
        }
    }
}
