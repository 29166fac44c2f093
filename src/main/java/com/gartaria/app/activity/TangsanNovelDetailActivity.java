/*
 * Shows a book's chapter list. It reads the book path and optional title, author, category and
 * cover from the launching Intent, fetches the book page over HTTP, and pulls Open Graph meta tags
 * and chapter links out of the HTML with regular expressions. onCreate sets up the toolbar,
 * insets, list and retry button before the first loadChapters; swipe-to-refresh and retry re-run
 * the same load, which cancels any call still pending. The response is parsed on OkHttp's callback
 * thread, and only the finished list is posted to the UI thread through applyChapters, while
 * errors go to handleError. Tapping a chapter opens the reader screen, and the toolbar star
 * toggles the book in TangsanNovelStore.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.TangsanNovelStore;
import com.gartaria.app.databinding.ActivityTangsanNovelDetailBinding;
import com.gartaria.app.databinding.ItemTangsanChapterBinding;
import com.gartaria.app.tangsan.TangsanNovelApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class TangsanNovelDetailActivity extends AppCompatActivity {

    /**
     * Captures a chapter link inside a dd element: group 1 is the href value, quoted or not, and
     * group 2 is the link text. For example, a dd holding an anchor with href "/b/7.html" and text
     * "Chapter 7" yields those two strings; link text that contains a nested tag does not match,
     * because group 2 stops at the first '<'.
     */
    private static final Pattern CHAPTER_PATTERN = Pattern.compile(
        "<dd>\\s*<a[^>]+href\\s*=\\s*['\"]?([^'\" >]+)['\"]?[^>]*>([^<]+)</a>",
        Pattern.CASE_INSENSITIVE
    );
    /**
     * Each meta pattern matches only when the property attribute comes before content inside the
     * tag; group 1 is the content value, which cannot contain a quote character.
     */
    private static final Pattern META_OG_IMAGE_PATTERN = Pattern.compile(
        "<meta\\s+property=['\"]og:image['\"][^>]*content=['\"]([^'\"]+)['\"][^>]*>",
        Pattern.CASE_INSENSITIVE
    );
    private static final Pattern META_OG_TITLE_PATTERN = Pattern.compile(
        "<meta\\s+property=['\"]og:title['\"][^>]*content=['\"]([^'\"]+)['\"][^>]*>",
        Pattern.CASE_INSENSITIVE
    );
    private static final Pattern META_OG_AUTHOR_PATTERN = Pattern.compile(
        "<meta\\s+property=['\"]og:novel:author['\"][^>]*content=['\"]([^'\"]+)['\"][^>]*>",
        Pattern.CASE_INSENSITIVE
    );
    private static final Pattern META_OG_CATEGORY_PATTERN = Pattern.compile(
        "<meta\\s+property=['\"]og:novel:category['\"][^>]*content=['\"]([^'\"]+)['\"][^>]*>",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * Only EXTRA_BOOK_PATH is required; any other extra may be absent and then becomes an empty
     * string.
     */
    public static final String EXTRA_BOOK_PATH = "extra_tangsan_book_path";
    public static final String EXTRA_BOOK_TITLE = "extra_tangsan_book_title";
    public static final String EXTRA_BOOK_AUTHOR = "extra_tangsan_book_author";
    public static final String EXTRA_BOOK_CATEGORY = "extra_tangsan_book_category";
    public static final String EXTRA_COVER_URL = "extra_tangsan_cover_url";

    /**
     * Shared by reference with the adapter, so it must only be changed on the UI thread and
     * followed by a notify call.
     */
    private final List<ChapterItem> chapters = new ArrayList<>();

    private ActivityTangsanNovelDetailBinding binding;
    private ChapterAdapter adapter;

    /**
     * None of these is null after readExtras; applyMetadata may overwrite title, author, category
     * and cover with values scraped from the page.
     */
    private String bookPath;
    private String bookTitle;
    private String bookAuthor;
    private String bookCategory;
    private String coverUrl;
    /**
     * Kept so that a reload or onDestroy can cancel it; only cancelOngoingCall clears it, so it
     * may still point at a finished call.
     */
    private Call runningCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityTangsanNovelDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a book path there is nothing to load, so the screen closes before any view
        // setup.
        if (!readExtras()) {
            finish();
            return;
        }
        setupToolbar();
        setupInsets();
        setupList();
        setupStateActions();
        loadChapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled call's callbacks check isCanceled before reporting errors, so a closed
        // screen shows none.
        cancelOngoingCall();
    }

    /**
     * Returns false for a missing Intent or a path that is empty after trimming; every extra
     * passes through safeText, so absent extras become "".
     */
    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        bookPath = safeText(intent.getStringExtra(EXTRA_BOOK_PATH));
        bookTitle = safeText(intent.getStringExtra(EXTRA_BOOK_TITLE));
        bookAuthor = safeText(intent.getStringExtra(EXTRA_BOOK_AUTHOR));
        bookCategory = safeText(intent.getStringExtra(EXTRA_BOOK_CATEGORY));
        coverUrl = safeText(intent.getStringExtra(EXTRA_COVER_URL));
        return !TextUtils.isEmpty(bookPath);
    }

    private void setupToolbar() {
        binding.tangsanDetailToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.tangsanDetailToolbar.setNavigationOnClickListener(v -> finish());
        // Falls back to a generic title when the Intent gave none; applyChapters repeats this
        // after the page may have supplied an og:title.
        binding.tangsanDetailToolbar.setTitle(TextUtils.isEmpty(bookTitle) ? getString(R.string.tangsan_novel_title) : bookTitle);
        binding.tangsanDetailToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_toggle_favorite) {
                toggleFavorite();
                return true;
            }
            return false;
        });
        updateFavoriteIcon();
    }

    private void setupInsets() {
        // In edge-to-edge mode the status bar's top inset sizes a spacer view, and the navigation
        // bar's bottom inset becomes the refresh layout's bottom padding so the last chapter can
        // scroll clear of the bar.
        ViewCompat.setOnApplyWindowInsetsListener(binding.tangsanDetailAppBar, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams layoutParams = binding.tangsanDetailStatusSpacer.getLayoutParams();
            // Layout params are reassigned only when the height changes, avoiding a new layout
            // pass on every inset dispatch.
            if (layoutParams.height != statusBarInsets.top) {
                layoutParams.height = statusBarInsets.top;
                binding.tangsanDetailStatusSpacer.setLayoutParams(layoutParams);
            }
            Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.tangsanChapterRefresh.setPadding(
                binding.tangsanChapterRefresh.getPaddingLeft(),
                binding.tangsanChapterRefresh.getPaddingTop(),
                binding.tangsanChapterRefresh.getPaddingRight(),
                navigationInsets.bottom
            );
            return insets;
        });
        // Requests an immediate dispatch so the spacer and padding are set without waiting for an
        // inset change.
        ViewCompat.requestApplyInsets(binding.tangsanDetailAppBar);
    }

    private void setupList() {
        adapter = new ChapterAdapter(chapters, this::openChapter);
        binding.tangsanChapterRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.tangsanChapterRecycler.setAdapter(adapter);
        binding.tangsanChapterRefresh.setColorSchemeResources(
            R.color.app_accent,
            R.color.app_primary
        );
        binding.tangsanChapterRefresh.setOnRefreshListener(this::loadChapters);
    }

    private void setupStateActions() {
        binding.tangsanChapterRetryButton.setOnClickListener(v -> loadChapters());
    }

    /**
     * The full-screen progress state appears only for a first load; when chapters are already
     * shown or the user pulled to refresh, the state view is hidden and the refresh spinner alone
     * shows progress.
     */
    private void loadChapters() {
        if (TextUtils.isEmpty(bookPath)) {
            return;
        }
        cancelOngoingCall();
        // This isRefreshing check runs before setRefreshing(true) below, so it is true only when a
        // swipe started the load; a retry tap after an error with no chapters therefore shows the
        // progress state.
        if (chapters.isEmpty() && !binding.tangsanChapterRefresh.isRefreshing()) {
            showState(getString(R.string.tangsan_loading_message), false, true);
        } else {
            hideState();
        }
        binding.tangsanChapterRefresh.setRefreshing(true);

        // An unparsable path ends the load through handleError, which also stops the spinner.
        HttpUrl url = parseBookUrl(bookPath);
        if (url == null) {
            handleError(getString(R.string.tangsan_error_generic));
            return;
        }

        Request request = new Request.Builder()
            .url(url)
            .get()
            .build();

        runningCall = TangsanNovelApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    // A cancelled call also reaches onFailure, so the check keeps a superseded
                    // request from reporting an error.
                    if (!call.isCanceled()) handleError(e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Metadata and chapter parsing run on the callback thread; only the resulting list
                // is posted to the UI thread.
                String html = null;
                try {
                    // A non-2xx status becomes an IOException with a message such as "HTTP 404",
                    // so it takes the same error path as a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A missing body is treated as empty HTML, which gives an empty chapter list
                    // rather than an error.
                    html = response.body() != null ? response.body().string() : "";
                    // The fields are assigned before applyChapters is posted, so the toolbar title
                    // set there reflects a scraped og:title.
                    applyMetadata(html);
                    List<ChapterItem> parsed = parseChapterList(html);
                    runOnUiThread(() -> applyChapters(parsed));
                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        if (!call.isCanceled()) handleError(ex.getMessage());
                    });
                } finally {
                    // Closing in finally releases the connection on success and on every error.
                    response.close();
                }
            }
        });
    }

    private static HttpUrl parseBookUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpUrl httpUrl = HttpUrl.parse(path);
            if (httpUrl == null) {
                return null;
            }
            // The mobile host is mapped to the desktop site
            if ("m.xtangsanshu.com".equalsIgnoreCase(httpUrl.host())) {
                return httpUrl.newBuilder()
                    .host("www.xtangsanshu.com")
                    .scheme("http")
                    .build();
            }
            return httpUrl;
        }
        if (path.startsWith("//")) {
            return HttpUrl.parse("http:" + path);
        }
        try {
            return TangsanNovelApi.newWebUrlBuilder(path).build();
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Empty HTML gives an empty list. Scanning starts at the first occurrence of the marker text,
     * so links before it are ignored; without the marker the whole page is scanned. Links with an
     * empty href are skipped, titles may be empty, and duplicates are kept in page order.
     */
    private List<ChapterItem> parseChapterList(String html) {
        List<ChapterItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return list;
        }
        String body;
        int index = html.indexOf("正文卷");
        if (index >= 0) {
            body = html.substring(index);
        } else {
            body = html;
        }
        Matcher matcher = CHAPTER_PATTERN.matcher(body);
        while (matcher.find()) {
            String chapterUrl = safeText(matcher.group(1));
            String chapterTitle = safeText(matcher.group(2));
            if (TextUtils.isEmpty(chapterUrl)) {
                continue;
            }
            ChapterItem item = new ChapterItem();
            item.title = chapterTitle;
            // Relative links are made absolute against the desktop host, e.g. "123.html" becomes
            // host + "/123.html".
            item.url = normalizeUrl(chapterUrl, "http://www.xtangsanshu.com");
            list.add(item);
        }
        return list;
    }

    /**
     * Each field is replaced only when its tag is found with non-empty content, so Intent values
     * survive a page that lacks the tag; the cover URL is normalised like chapter links.
     */
    private void applyMetadata(String html) {
        String titleMeta = findFirst(html, META_OG_TITLE_PATTERN);
        if (!TextUtils.isEmpty(titleMeta)) {
            bookTitle = titleMeta;
        }
        String authorMeta = findFirst(html, META_OG_AUTHOR_PATTERN);
        if (!TextUtils.isEmpty(authorMeta)) {
            bookAuthor = authorMeta;
        }
        String categoryMeta = findFirst(html, META_OG_CATEGORY_PATTERN);
        if (!TextUtils.isEmpty(categoryMeta)) {
            bookCategory = categoryMeta;
        }
        String imageMeta = findFirst(html, META_OG_IMAGE_PATTERN);
        if (!TextUtils.isEmpty(imageMeta)) {
            coverUrl = normalizeUrl(imageMeta, "http://www.xtangsanshu.com");
        }
    }

    /**
     * Replaces the whole list, refreshes the title and star, and shows an empty-state message
     * without a retry button when no chapter links matched.
     */
    private void applyChapters(List<ChapterItem> list) {
        binding.tangsanChapterRefresh.setRefreshing(false);
        chapters.clear();
        chapters.addAll(list);
        adapter.notifyDataSetChanged();
        binding.tangsanDetailToolbar.setTitle(TextUtils.isEmpty(bookTitle)
            ? getString(R.string.tangsan_novel_title)
            : bookTitle
        );
        updateFavoriteIcon();
        if (chapters.isEmpty()) {
            showState(getString(R.string.tangsan_empty_chapters), false, false);
        } else {
            hideState();
        }
    }

    /**
     * Copies the current metadata into a FavoriteEntry; store.toggleFavorite returns true when it
     * added the book and false when it removed it, which picks the tip text.
     */
    private void toggleFavorite() {
        if (TextUtils.isEmpty(bookPath)) {
            return;
        }
        TangsanNovelStore store = TangsanNovelStore.getInstance(this);
        TangsanNovelStore.FavoriteEntry entry = new TangsanNovelStore.FavoriteEntry();
        entry.bookPath = bookPath;
        entry.title = bookTitle;
        entry.author = bookAuthor;
        entry.category = bookCategory;
        entry.coverUrl = coverUrl;
        entry.bookUrl = buildDefaultBookUrl(bookPath);
        boolean added = store.toggleFavorite(entry);
        updateFavoriteIcon();
        PopTip.show(getString(added ? R.string.tangsan_favorite_added : R.string.tangsan_favorite_removed));
    }

    private void updateFavoriteIcon() {
        MenuItem item = binding.tangsanDetailToolbar.getMenu().findItem(R.id.action_toggle_favorite);
        if (item == null) {
            return;
        }
        // The store is queried by bookPath, so the star reflects whatever the store holds for that
        // path.
        boolean active = TangsanNovelStore.getInstance(this).isFavorite(bookPath);
        item.setIcon(active ? R.drawable.ic_icon_star : R.drawable.ic_icon_star_outline);
    }

    /**
     * Absolute URLs are kept as they are; other paths get a leading slash if needed and the
     * desktop host prefix, e.g. "book/9" becomes host + "/book/9".
     */
    private static String buildDefaultBookUrl(String path) {
        String safePath = path;
        if (safePath.startsWith("http://") || safePath.startsWith("https://")) {
            return safePath;
        }
        if (!safePath.startsWith("/")) {
            safePath = "/" + safePath;
        }
        return "http://www.xtangsanshu.com" + safePath;
    }

    /**
     * With no chapters on screen, the error fills the state view with a retry button; otherwise
     * the list stays and the error appears as a PopTip. A null or empty message, as from an
     * exception that has none, falls back to the generic error string.
     */
    private void handleError(String message) {
        binding.tangsanChapterRefresh.setRefreshing(false);
        if (chapters.isEmpty()) {
            showState(TextUtils.isEmpty(message) ? getString(R.string.tangsan_error_generic) : message, true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.tangsan_error_generic) : message);
        }
    }

    private static String normalizeUrl(String rawUrl, String baseHost) {
        String value = rawUrl;
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        if (value.startsWith("//")) {
            return "http:" + value;
        }
        if (!value.startsWith("/")) {
            value = baseHost + "/" + value;
        } else {
            value = baseHost + value;
        }
        return value;
    }

    /**
     * Returns the trimmed first capture group of the first match, or null for empty text or no
     * match.
     */
    private static String findFirst(String text, Pattern pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return safeText(matcher.group(1));
        }
        return null;
    }

    /**
     * The message line hides itself when the message is empty; showRetry and showProgress switch
     * the retry button and the spinner independently.
     */
    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.tangsanChapterStateView.setVisibility(View.VISIBLE);
        binding.tangsanChapterStateMessage.setText(message);
        binding.tangsanChapterStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.tangsanChapterStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.tangsanChapterRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void hideState() {
        binding.tangsanChapterStateView.setVisibility(View.GONE);
        binding.tangsanChapterStateProgress.setVisibility(View.GONE);
        binding.tangsanChapterRetryButton.setVisibility(View.GONE);
    }

    /**
     * Clearing the reference makes a second call do nothing.
     */
    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    /**
     * Maps null to "" and trims whitespace, so callers can use TextUtils.isEmpty and string
     * methods without null checks.
     */
    private static String safeText(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * Chapters without a URL are ignored; the extras use literal keys rather than this class's
     * EXTRA_ constants.
     */
    private void openChapter(ChapterItem item) {
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        Intent intent = new Intent(this, TangsanNovelReaderActivity.class);
        intent.putExtra("extra_tangsan_reader_book_path", bookPath);
        intent.putExtra("extra_tangsan_reader_book_title", bookTitle);
        intent.putExtra("extra_tangsan_reader_cover_url", coverUrl);
        intent.putExtra("extra_tangsan_reader_chapter_title", item.title);
        intent.putExtra("extra_tangsan_reader_chapter_url", item.url);
        startActivity(intent);
    }

    private static final class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

        interface OnChapterClickListener {
            void onClick(ChapterItem item);
        }

        /**
         * Points at the activity's list; the adapter only reads it.
         */
        private final List<ChapterItem> entries;
        private final OnChapterClickListener listener;

        ChapterAdapter(List<ChapterItem> entries, OnChapterClickListener listener) {
            this.entries = entries;
            this.listener = listener;
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemTangsanChapterBinding binding = ItemTangsanChapterBinding.inflate(
                LayoutInflater.from(parent.getContext()),
                parent,
                false
            );
            return new ChapterViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(ChapterViewHolder holder, int position) {
            holder.bind(entries.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        static final class ChapterViewHolder extends RecyclerView.ViewHolder {
            private final ItemTangsanChapterBinding binding;

            ChapterViewHolder(ItemTangsanChapterBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            /**
             * A new click listener is set on each bind, so a recycled row opens the chapter it
             * currently shows.
             */
            void bind(ChapterItem item, OnChapterClickListener listener) {
                binding.chapterTitle.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
                itemView.setOnClickListener(v -> listener.onClick(item));
            }
        }
    }

    /**
     * Filled by parseChapterList; url is already absolute, while title may be empty.
     */
    private static final class ChapterItem {
        String title;
        String url;
    }
}
