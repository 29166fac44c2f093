/*
 * Shows one comic's details and chapter list, fetched by book id with OkHttp. The launching intent
 * must carry a book id and may carry title, author, category, description and cover URL, which
 * fill the header until the reply arrives. Each load cancels the previous call. Only the newest
 * reply is parsed on the UI thread, where it may overwrite the book fields, replace the chapter
 * list and rebind the header. A single RecyclerView holds a header row at position 0 followed by
 * one row per chapter; tapping a chapter opens the reader with the book and chapter ids.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.gartaria.app.comic.ComicApi;
import com.gartaria.app.databinding.ActivityComicDetailBinding;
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

public class ComicDetailActivity extends AppCompatActivity {

    public static final String EXTRA_BOOK_ID = "extra_book_id";
    public static final String EXTRA_BOOK_TITLE = "extra_book_title";
    public static final String EXTRA_BOOK_AUTHOR = "extra_book_author";
    public static final String EXTRA_BOOK_TYPE = "extra_book_type";
    public static final String EXTRA_BOOK_DESC = "extra_book_desc";
    public static final String EXTRA_BOOK_COVER = "extra_book_cover";

    private ActivityComicDetailBinding binding;
    private ChapterAdapter adapter;
    /**
     * Shared by the adapter and the loader, and changed only on the UI thread. Its emptiness
     * decides whether errors and loading fill the page or stay out of the way.
     */
    private final List<ComicChapter> chapters = new ArrayList<>();
    /**
     * The only call whose reply is applied. Each callback compares itself against this field, so
     * it must be reassigned before enqueue.
     */
    private Call runningCall;

    private String bookId;
    private String bookTitle;
    private String bookAuthor;
    private String bookCategory;
    private String bookDesc;
    private String bookCoverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityComicDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a book id there is nothing to request, so the screen closes before any view is
        // wired up.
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
        // Cancelling here makes a pending onFailure skip its error handling. A late onResponse
        // finds runningCall null and drops its body.
        cancelOngoingCall();
    }

    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // Only the id is required. The text extras become "" when absent, while the cover URL may
        // stay null.
        bookId = intent.getStringExtra(EXTRA_BOOK_ID);
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        bookTitle = safeText(intent.getStringExtra(EXTRA_BOOK_TITLE));
        bookAuthor = safeText(intent.getStringExtra(EXTRA_BOOK_AUTHOR));
        bookCategory = safeText(intent.getStringExtra(EXTRA_BOOK_TYPE));
        bookDesc = safeText(intent.getStringExtra(EXTRA_BOOK_DESC));
        bookCoverUrl = intent.getStringExtra(EXTRA_BOOK_COVER);
        return true;
    }

    private void setupToolbar() {
        binding.detailToolbar.setTitle(TextUtils.isEmpty(bookTitle) ? getString(R.string.comic_detail_title) : bookTitle);
        binding.detailToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.detailToolbar.setNavigationOnClickListener(v -> finish());
    }

    private void setupInsets() {
        // Each inset pass sizes the spacer to the status bar height and pads the refresh layout's
        // bottom by the navigation bar height, keeping the existing left, top and right padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.detailAppBar, (v, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams spacerParams = binding.detailStatusSpacer.getLayoutParams();
            // Setting layout params requests a new layout, so it is done only when the height
            // actually changes.
            if (spacerParams.height != statusInsets.top) {
                spacerParams.height = statusInsets.top;
                binding.detailStatusSpacer.setLayoutParams(spacerParams);
            }
            Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.chapterRefresh.setPadding(
                    binding.chapterRefresh.getPaddingLeft(),
                    binding.chapterRefresh.getPaddingTop(),
                    binding.chapterRefresh.getPaddingRight(),
                    navigationInsets.bottom
            );
            return insets;
        });
        // Asks for a first inset dispatch so the spacer and padding are set without waiting for a
        // later window change.
        ViewCompat.requestApplyInsets(binding.detailAppBar);
    }

    private void setupList() {
        adapter = new ChapterAdapter();
        binding.chapterRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.chapterRecycler.setAdapter(adapter);
        binding.chapterRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        // A swipe and the retry button both go through loadChapters, so they share the same
        // cancel-and-reload path.
        binding.chapterRefresh.setOnRefreshListener(this::loadChapters);
    }

    private void setupStateActions() {
        binding.chapterRetryButton.setOnClickListener(v -> loadChapters());
    }

    private void loadChapters() {
        // A reload cancels the previous request first, so only the latest call delivers results. A
        // cancelled call reports through onFailure, where it is ignored.
        cancelOngoingCall();
        // The full-page spinner is used only when there is nothing to show and no swipe spinner is
        // active. A swipe, or a reload with chapters already listed, keeps the list visible under
        // the swipe indicator.
        if (chapters.isEmpty() && !binding.chapterRefresh.isRefreshing()) {
            showState(getString(R.string.comic_loading_message), false, true);
        } else {
            hideState();
        }
        // Set after the state check above, because that check reads the refreshing flag from
        // before this load.
        binding.chapterRefresh.setRefreshing(true);

        // The book id is the only query parameter added here. The base URL and its other
        // parameters come from ComicApi.
        HttpUrl url = ComicApi.newBaseUrlBuilder()
                .addQueryParameter("book_id", bookId)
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
                    // Any non-cancelled failure reaches handleError, which chooses between the
                    // full-page error and a toast.
                    if (!call.isCanceled()) handleError(e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is turned into an IOException so it takes the same
                        // catch path as a read failure, with a message such as "HTTP 500".
                        throw new IOException("HTTP " + response.code());
                    }
                    // An empty body makes the JSONObject constructor throw. That surfaces as an
                    // error through the catch on the UI thread, not as an empty list.
                    String body = response.body() != null ? response.body().string() : "";
                    runOnUiThread(() -> {
                        // Parsing runs on the UI thread, where the header reads the same fields,
                        // and a reply from a superseded call is dropped.
                        if (call != runningCall) {
                            return;
                        }
                        try {
                            applyChapters(parseChapterResponse(body));
                        } catch (Exception e) {
                            handleError(e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (!call.isCanceled()) handleError(e.getMessage());
                    });
                } finally {
                    // Runs after the body string has been read, and also on the error path, so the
                    // connection is released in every case.
                    response.close();
                }
            }
        });
    }

    /**
     * With no chapters, the error replaces the page and offers retry. With chapters already shown,
     * the list stays and the message appears as a PopTip instead. A null or empty message falls
     * back to the generic error string.
     */
    private void handleError(String message) {
        binding.chapterRefresh.setRefreshing(false);
        if (chapters.isEmpty()) {
            showState(TextUtils.isEmpty(message) ? getString(R.string.comic_error_generic) : message, true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.comic_error_generic) : message);
        }
    }

    /**
     * Replaces the list wholesale. notifyDataSetChanged also rebinds the header, which picks up
     * the book fields that parseChapterResponse just updated.
     */
    private void applyChapters(List<ComicChapter> data) {
        binding.chapterRefresh.setRefreshing(false);
        chapters.clear();
        chapters.addAll(data);
        adapter.notifyDataSetChanged();
        // The toolbar title was set from the intent in setupToolbar. It is refreshed here because
        // the reply may have changed bookTitle.
        binding.detailToolbar.setTitle(TextUtils.isEmpty(bookTitle) ? getString(R.string.comic_detail_title) : bookTitle);
        if (chapters.isEmpty()) {
            showState(getString(R.string.comic_empty_chapters), false, false);
        } else {
            hideState();
        }
    }

    /**
     * The message view is hidden when the text is empty. Progress and retry are independent flags:
     * loading passes progress only, errors pass retry only, and the empty list passes neither.
     */
    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.chapterStateView.setVisibility(View.VISIBLE);
        binding.chapterStateMessage.setText(message);
        binding.chapterStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.chapterStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.chapterRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    /**
     * The message view keeps its text and visibility here. A later showState always resets it.
     */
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

    private String safeText(String value) {
        return value == null ? "" : value;
    }

    private List<ComicChapter> parseChapterResponse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // A missing "code" reads as 0, so a reply without it is rejected like any other non-200
        // code. Its "msg", or "error" when absent, becomes the shown error text.
        int code = root.optInt("code");
        if (code != 200) {
            throw new JSONException(root.optString("msg", "error"));
        }
        // This runs on the UI thread, just before applyChapters, so the header reads these fields
        // only in the following rebind. Missing keys keep the values passed in
        // the intent; a JSON null comes back as the text "null" and is kept.
        bookTitle = safeText(root.optString("book_name", bookTitle));
        bookAuthor = safeText(root.optString("author", bookAuthor));
        bookCategory = safeText(root.optString("category", bookCategory));
        bookDesc = safeText(root.optString("desc", bookDesc));
        // optString returns "" when "book_pic" is missing, which shouldApplyNewCover treats as no
        // new cover.
        String cover = root.optString("book_pic");
        if (shouldApplyNewCover(cover)) {
            bookCoverUrl = cover;
        }

        // A missing or non-array "data" yields an empty list, so applyChapters shows the
        // empty-chapters state instead of an error.
        JSONArray array = root.optJSONArray("data");
        List<ComicChapter> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String itemId = item.optString("item_id");
                // Entries without an item_id are skipped because the reader is opened by that id.
                // For example, three entries of which one lacks it give two chapters.
                if (TextUtils.isEmpty(itemId)) {
                    continue;
                }
                String title = item.optString("title");
                items.add(new ComicChapter(itemId, title));
            }
        }
        return items;
    }

    /**
     * An empty reply cover never replaces the current one. If there is no current cover, any
     * non-empty reply cover is taken, even a restricted one. Otherwise the reply cover is taken
     * only when its host is not restricted.
     */
    private boolean shouldApplyNewCover(String cover) {
        if (TextUtils.isEmpty(cover)) {
            return false;
        }
        if (TextUtils.isEmpty(bookCoverUrl)) {
            return true;
        }
        return !isRestrictedCoverSource(cover);
    }

    /**
     * Returns true only when the parsed host contains the fixed substring below. Strings without a
     * host, such as relative paths, and parse failures count as unrestricted.
     */
    private boolean isRestrictedCoverSource(String cover) {
        if (TextUtils.isEmpty(cover)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(cover);
            String host = uri != null ? uri.getHost() : null;
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            return host.contains("tt.bytecdn.cn");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The extras are keyed by literal strings that ComicReaderActivity must read back. The cover
     * URL may be null when neither the intent nor the reply supplied one.
     */
    private void openChapter(ComicChapter chapter) {
        Intent intent = new Intent(this, ComicReaderActivity.class);
        intent.putExtra("extra_reader_book_id", bookId);
        intent.putExtra("extra_reader_book_title", bookTitle);
        intent.putExtra("extra_reader_chapter_id", chapter.itemId);
        intent.putExtra("extra_reader_chapter_title", chapter.title);
        intent.putExtra("extra_reader_cover_url", bookCoverUrl);
        startActivity(intent);
    }

    private static final class ComicChapter {
        final String itemId;
        final String title;

        ComicChapter(String itemId, String title) {
            this.itemId = itemId;
            this.title = title;
        }
    }

    private final class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_CHAPTER = 1;

        @Override
        public int getItemCount() {
            // One extra row for the header, so an empty chapter list still shows the book details.
            // For example, 3 chapters give 4 rows.
            return chapters.size() + 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                View view = inflater.inflate(R.layout.item_comic_detail_header, parent, false);
                return new HeaderViewHolder(view);
            }
            View view = inflater.inflate(R.layout.item_comic_chapter, parent, false);
            return new ChapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                ((HeaderViewHolder) holder).bind();
                return;
            }
            // Shifts by one for the header. Position 2 binds chapters.get(1).
            ComicChapter chapter = chapters.get(position - 1);
            ((ChapterViewHolder) holder).bind(chapter);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            }
            return VIEW_TYPE_CHAPTER;
        }

        final class HeaderViewHolder extends RecyclerView.ViewHolder {

            HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            /**
             * Views are looked up on every bind because the header fields can change after each
             * load. Empty author, category and description fall back to "--", "" and a string
             * resource.
             */
            void bind() {
                ImageView cover = itemView.findViewById(R.id.detailCover);
                TextView title = itemView.findViewById(R.id.detailTitle);
                TextView author = itemView.findViewById(R.id.detailAuthor);
                TextView category = itemView.findViewById(R.id.detailCategory);
                TextView intro = itemView.findViewById(R.id.detailIntro);

                title.setText(TextUtils.isEmpty(bookTitle) ? getString(R.string.comic_unknown_title) : bookTitle);
                author.setText(TextUtils.isEmpty(bookAuthor) ? "--" : bookAuthor);
                category.setText(TextUtils.isEmpty(bookCategory) ? "" : bookCategory);
                intro.setText(TextUtils.isEmpty(bookDesc) ? getString(R.string.comic_no_intro) : bookDesc);

                HotkpImageLoader.load(cover, bookCoverUrl, builder -> builder
                        .placeholder(com.gartaria.app.R.drawable.recyclerview_pic));
            }
        }

        final class ChapterViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;

            ChapterViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.chapterTitle);
            }

            void bind(ComicChapter chapter) {
                titleView.setText(TextUtils.isEmpty(chapter.title)
                        ? getString(R.string.comic_unknown_title) : chapter.title);
                // The listener captures this bind's chapter, so a recycled row is re-pointed at
                // its new chapter on each bind.
                itemView.setOnClickListener(v -> openChapter(chapter));
            }
        }
    }
}
