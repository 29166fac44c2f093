/*
 * Shows one comic's chapter list. onCreate reads the comic id and display fields from the
 * launching Intent, then loadChapters fetches the list with OkHttp on a background thread, parses
 * it through a chain of fallback lookups and hands the result back to the UI thread. The chapters
 * list is shared with ChapterAdapter, which puts one header row in front of it, so adapter
 * position is chapter index plus one. Each load and onDestroy first cancel runningCall. Tapping a
 * chapter opens the reader, and the toolbar star toggles the comic's favorite state in
 * ManhuaDaoStore.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.gartaria.app.data.ManhuaDaoStore;
import com.gartaria.app.databinding.ActivityManhuaDaoDetailBinding;
import com.gartaria.app.manhua.ManhuaDaoApi;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ManhuaDaoDetailActivity extends AppCompatActivity {

    /**
     * Intent keys for the caller. Only EXTRA_COMIC_ID is required; the title and up-text default
     * to empty text and the cover stays null when absent.
     */
    public static final String EXTRA_COMIC_ID = "extra_manhua_dao_comic_id";
    public static final String EXTRA_COMIC_TITLE = "extra_manhua_dao_comic_title";
    public static final String EXTRA_COMIC_COVER = "extra_manhua_dao_comic_cover";
    public static final String EXTRA_COMIC_UPTEXT = "extra_manhua_dao_comic_uptext";

    private ActivityManhuaDaoDetailBinding binding;
    private ChapterAdapter adapter;

    /**
     * Written only on the UI thread by applyChapters and read by the adapter. It holds the parsed
     * chapters in the reverse of the server's order.
     */
    private final List<Chapter> chapters = new ArrayList<>();

    private String comicId;
    private String comicTitle;
    private String comicCoverUrl;
    private String comicUpText;

    /**
     * Call of the most recent load; cancelOngoingCall cancels it and sets it to null.
     */
    private Call runningCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityManhuaDaoDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a non-blank comic id there is nothing to request, so the screen closes before
        // any listener or request is set up.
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
        cancelOngoingCall();
    }

    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // Trimming before the emptiness check means an id of only spaces is rejected like a
        // missing one.
        comicId = intent.getStringExtra(EXTRA_COMIC_ID);
        if (comicId != null) {
            comicId = comicId.trim();
        }
        if (TextUtils.isEmpty(comicId)) {
            return false;
        }
        comicTitle = safeText(intent.getStringExtra(EXTRA_COMIC_TITLE));
        comicCoverUrl = intent.getStringExtra(EXTRA_COMIC_COVER);
        comicUpText = safeText(intent.getStringExtra(EXTRA_COMIC_UPTEXT));
        return true;
    }

    private String safeText(String text) {
        return text == null ? "" : text;
    }

    private void setupToolbar() {
        // An empty title extra falls back to the generic section title.
        binding.detailToolbar.setTitle(TextUtils.isEmpty(comicTitle) ? getString(R.string.manhua_dao_title) : comicTitle);
        binding.detailToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.detailToolbar.setNavigationOnClickListener(v -> finish());
        binding.detailToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_toggle_favorite) {
                toggleFavorite();
                return true;
            }
            return false;
        });
        // If the toolbar menu has no favorite item, updateFavoriteIcon returns without doing
        // anything.
        updateFavoriteIcon();
    }

    private void setupInsets() {
        // The status-bar inset becomes the spacer's height, and the navigation-bar inset becomes
        // the refresh container's bottom padding so the last chapter can scroll clear of the bar.
        // The spacer is only re-laid-out when its height actually changes.
        ViewCompat.setOnApplyWindowInsetsListener(binding.detailAppBar, (v, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams spacerParams = binding.detailStatusSpacer.getLayoutParams();
            if (spacerParams.height != statusInsets.top) {
                spacerParams.height = statusInsets.top;
                binding.detailStatusSpacer.setLayoutParams(spacerParams);
            }
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.chapterRefresh.setPadding(
                    binding.chapterRefresh.getPaddingLeft(),
                    binding.chapterRefresh.getPaddingTop(),
                    binding.chapterRefresh.getPaddingRight(),
                    navInsets.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(binding.detailAppBar);
    }

    private void setupList() {
        adapter = new ChapterAdapter();
        binding.chapterRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.chapterRecycler.setAdapter(adapter);

        binding.chapterRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        // Pull-to-refresh and the retry button both go through loadChapters, so both cancel any
        // earlier request first.
        binding.chapterRefresh.setOnRefreshListener(this::loadChapters);
    }

    private void setupStateActions() {
        binding.chapterRetryButton.setOnClickListener(v -> loadChapters());
    }

    private void loadChapters() {
        // Cancelling first keeps only one request running; a second pull or retry replaces the
        // previous call.
        cancelOngoingCall();

        // The full-screen loading state is shown only when nothing is listed yet and no pull
        // gesture is already showing its spinner. Otherwise the state view is hidden and only the
        // refresh spinner signals progress.
        if (chapters.isEmpty() && !binding.chapterRefresh.isRefreshing()) {
            showState(getString(R.string.manhua_dao_loading_message), false, true);
        } else {
            hideState();
        }

        binding.chapterRefresh.setRefreshing(true);

        HttpUrl url = ManhuaDaoApi.newBaseUrlBuilder()
                .addQueryParameter("type", "chapterlist")
                .addQueryParameter("comicid", comicId)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        runningCall = ManhuaDaoApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp calls back on its own thread, so every view update is posted with
                // runOnUiThread.
                runOnUiThread(() -> {
                    if (call.isCanceled()) {
                        return;
                    }
                    handleError(e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The response is closed on every path. A non-2xx status is turned into an
                // IOException such as "HTTP 404", which lands in the same catch as parse errors
                // and is shown by handleError.
                try (Response resp = response) {
                    if (!resp.isSuccessful()) {
                        throw new IOException("HTTP " + resp.code());
                    }
                    // A missing body is parsed as empty text, which the JSON tokenizer rejects, so
                    // it also ends in handleError.
                    String body = resp.body() != null ? resp.body().string() : "";
                    List<Chapter> parsed = parseChapterList(body);
                    runOnUiThread(() -> applyChapters(parsed));
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (!call.isCanceled()) handleError(e.getMessage());
                    });
                }
            }
        });
    }

    private void applyChapters(List<Chapter> list) {
        binding.chapterRefresh.setRefreshing(false);
        chapters.clear();
        chapters.addAll(list);
        // Reversal runs after the copy, so a server order of chapters 1, 2, 3 is displayed as 3,
        // 2, 1.
        Collections.reverse(chapters);
        adapter.notifyDataSetChanged();

        if (chapters.isEmpty()) {
            // An empty result shows a message without a retry button; pull-to-refresh still works.
            showState(getString(R.string.manhua_dao_chapters_empty), false, false);
        } else {
            hideState();
        }
    }

    /**
     * Errors take over the screen only while nothing is listed. Once chapters are shown they stay
     * visible and the error appears as a PopTip. A null or empty message uses the generic error
     * text.
     */
    private void handleError(String message) {
        binding.chapterRefresh.setRefreshing(false);
        if (chapters.isEmpty()) {
            showState(
                    TextUtils.isEmpty(message) ? getString(R.string.manhua_dao_error_generic) : message,
                    true,
                    false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.manhua_dao_error_generic) : message);
        }
    }

    private void showState(String message, boolean retry, boolean showProgress) {
        binding.chapterStateView.setVisibility(View.VISIBLE);
        binding.chapterStateMessage.setText(message);
        // An empty message hides the text line instead of leaving a blank gap.
        binding.chapterStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.chapterStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.chapterRetryButton.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

    /**
     * The message text is not cleared, only hidden along with the whole state view.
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

    /**
     * comicCoverUrl may be null here; the chapter id is always non-blank because parseChapterList
     * skips entries without one.
     */
    private void openChapter(Chapter chapter) {
        Intent intent = new Intent(this, ManhuaDaoReaderActivity.class);
        intent.putExtra("extra_reader_manhua_dao_comic_id", comicId);
        intent.putExtra("extra_reader_manhua_dao_comic_title", comicTitle);
        intent.putExtra("extra_reader_manhua_dao_chapter_id", chapter.chapterId);
        intent.putExtra("extra_reader_manhua_dao_chapter_title", chapter.title);
        intent.putExtra("extra_reader_manhua_dao_cover_url", comicCoverUrl);
        startActivity(intent);
    }

    private void toggleFavorite() {
        ManhuaDaoStore store = ManhuaDaoStore.getInstance(this);
        ManhuaDaoStore.FavoriteEntry entry = new ManhuaDaoStore.FavoriteEntry();
        entry.comicId = comicId;
        entry.comicTitle = comicTitle;
        entry.coverUrl = comicCoverUrl;
        // The return value is the new state: true means the comic was just added. The icon is then
        // refreshed by querying the store again.
        boolean favorite = store.toggleFavorite(entry);
        updateFavoriteIcon();
        PopTip.show(getString(favorite ? R.string.manhua_dao_favorite_added : R.string.manhua_dao_favorite_removed));
    }

    private void updateFavoriteIcon() {
        MenuItem item = binding.detailToolbar.getMenu().findItem(R.id.action_toggle_favorite);
        if (item == null) {
            return;
        }
        boolean favorite = ManhuaDaoStore.getInstance(this).isFavorite(comicId);
        item.setIcon(favorite ? R.drawable.ic_icon_star : R.drawable.ic_icon_star_outline);
    }

    /**
     * Accepts either a top-level array or an object that findChapterArray searches. If no array is
     * found in an object, the first non-empty msg, message, error or info value is thrown as
     * JSONException so handleError shows it. For example, {"msg":"not found"} shows "not found",
     * while {} or a top-level number gives an empty list and the empty state.
     */
    private List<Chapter> parseChapterList(String body) throws JSONException {
        String sanitized = stripUtf8Bom(body);
        Object jsonValue = new JSONTokener(sanitized).nextValue();

        JSONObject root = jsonValue instanceof JSONObject ? (JSONObject) jsonValue : null;
        JSONArray array = jsonValue instanceof JSONArray ? (JSONArray) jsonValue : null;
        List<Chapter> results = new ArrayList<>();

        if (root != null) {
            array = findChapterArray(root);
        }

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object == null) {
                    continue;
                }
                // The id is looked up under four key spellings and the first non-empty one wins.
                // Entries that are not objects, or whose id is blank after trimming, are skipped.
                // The title may stay null and is then shown as the unknown-chapter text.
                String chapterId = firstNonEmpty(object, "chapterid", "chapterId", "chapter_id", "id");
                if (chapterId != null) {
                    chapterId = chapterId.trim();
                } else {
                    chapterId = "";
                }
                if (TextUtils.isEmpty(chapterId)) {
                    continue;
                }
                String title = firstNonEmpty(object, "title", "chaptertitle", "chapterTitle", "name");
                results.add(new Chapter(chapterId, title));
            }
        } else if (root != null) {
            String message = extractMessage(root);
            if (!TextUtils.isEmpty(message)) {
                throw new JSONException(message);
            }
        }
        return results;
    }

    /**
     * A leading byte order mark character is removed because the tokenizer would otherwise treat
     * it as unexpected input.
     */
    private String stripUtf8Bom(String text) {
        if (!text.isEmpty() && text.charAt(0) == '\uFEFF') {
            return text.substring(1);
        }
        return text;
    }

    /**
     * Tries the locations in a fixed priority and returns the first hit: root "list" as an array,
     * then as a JSON string, then "data.list" in both forms, root "data" as an array,
     * "chapterlist" on root and then on data, and finally heuristic scans of root and data. For
     * example, {"list":"[{\"id\":1}]"} is matched at the second step by parsing the string.
     */
    private JSONArray findChapterArray(JSONObject root) {
        JSONArray array = root.optJSONArray("list");
        if (array != null) {
            return array;
        }

        array = parseArrayFromString(root.opt("list"));
        if (array != null) {
            return array;
        }

        JSONObject data = root.optJSONObject("data");
        if (data != null) {
            array = data.optJSONArray("list");
            if (array != null) {
                return array;
            }
            array = parseArrayFromString(data.opt("list"));
            if (array != null) {
                return array;
            }
        }

        array = root.optJSONArray("data");
        if (array != null) {
            return array;
        }

        array = root.optJSONArray("chapterlist");
        if (array != null) {
            return array;
        }
        if (data != null) {
            array = data.optJSONArray("chapterlist");
            if (array != null) {
                return array;
            }
        }

        array = scanForChapterArray(root);
        if (array != null) {
            return array;
        }

        if (data != null) {
            array = scanForChapterArray(data);
            if (array != null) {
                return array;
            }
        }

        return null;
    }

    /**
     * Looks one level deep, at direct arrays, at the "list" array of child objects and at strings
     * holding an array. The first match in key-iteration order wins, so when several keys qualify
     * the choice depends on that order.
     */
    private JSONArray scanForChapterArray(JSONObject root) {
        Iterator<String> iterator = root.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = root.opt(key);
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                if (looksLikeChapterArray(array)) {
                    return array;
                }
            } else if (value instanceof JSONObject) {
                JSONArray nested = ((JSONObject) value).optJSONArray("list");
                if (nested != null && looksLikeChapterArray(nested)) {
                    return nested;
                }
            } else if (value instanceof String) {
                JSONArray nested = parseArrayFromString(value);
                if (nested != null && looksLikeChapterArray(nested)) {
                    return nested;
                }
            }
        }
        return null;
    }

    /**
     * Only the first three elements are checked, and one object with any id key is enough. For
     * example, ["x", {"id":5}] passes at index 1, and an empty array fails.
     */
    private boolean looksLikeChapterArray(JSONArray array) {
        int limit = Math.min(3, array.length());
        for (int i = 0; i < limit; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null
                    && !TextUtils.isEmpty(firstNonEmpty(object, "chapterid", "chapterId", "chapter_id", "id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only strings that start with '[' after trimming are parsed. Malformed text returns null
     * instead of throwing, so the caller can go on to the next location.
     */
    private JSONArray parseArrayFromString(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        String text = ((String) value).trim();
        if (TextUtils.isEmpty(text) || !text.startsWith("[")) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (Exception ignored) {
            return null;
        }
    }

    private String extractMessage(JSONObject object) {
        // optString gives an empty string for a missing key, so isEmpty covers both missing and
        // blank values.
        String message = object.optString("msg");
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        message = object.optString("message");
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        message = object.optString("error");
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        message = object.optString("info");
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return null;
    }

    /**
     * optString converts non-string values, so a numeric id such as 12 is returned as "12".
     * Returns null only when every key is missing or empty.
     */
    private String firstNonEmpty(JSONObject object, String... keys) {
        for (String key : keys) {
            String value = object.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Immutable row model; title may be null, chapterId is always non-blank.
     */
    private static final class Chapter {
        final String chapterId;
        final String title;

        Chapter(String chapterId, String title) {
            this.chapterId = chapterId;
            this.title = title;
        }
    }

    /**
     * Position 0 is always the header, and getItemCount adds one to the chapter count, so the
     * cover and title show even while the list is empty or loading.
     */
    private final class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_CHAPTER = 1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                View view = inflater.inflate(R.layout.item_manhua_dao_detail_header, parent, false);
                return new HeaderViewHolder(view);
            }
            View view = inflater.inflate(R.layout.item_comic_chapter, parent, false);
            return new ChapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                ((HeaderViewHolder) holder).bind();
            } else {
                // Position 0 is the header, so chapters are shifted by one.
                Chapter chapter = chapters.get(position - 1);
                ((ChapterViewHolder) holder).bind(chapter);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CHAPTER;
        }

        @Override
        public int getItemCount() {
            return chapters.size() + 1;
        }

        final class HeaderViewHolder extends RecyclerView.ViewHolder {

            HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            /**
             * Reads the activity's current fields at bind time and looks up its views on every
             * bind instead of caching them. The placeholder shows while the cover loads or when
             * the URL is null.
             */
            void bind() {
                ImageView cover = itemView.findViewById(R.id.detailCover);
                TextView title = itemView.findViewById(R.id.detailTitle);
                TextView upText = itemView.findViewById(R.id.detailUpText);

                title.setText(TextUtils.isEmpty(comicTitle) ? getString(R.string.manhua_dao_unknown_title) : comicTitle);
                upText.setText(TextUtils.isEmpty(comicUpText) ? "" : comicUpText);

                HotkpImageLoader.load(cover, comicCoverUrl, builder -> builder
                        .placeholder(R.drawable.recyclerview_pic));
            }
        }

        final class ChapterViewHolder extends RecyclerView.ViewHolder {

            private final TextView titleView;

            ChapterViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.chapterTitle);
            }

            /**
             * The click listener is set again on every bind, so a recycled row opens the chapter
             * it is showing now.
             */
            void bind(Chapter chapter) {
                titleView.setText(TextUtils.isEmpty(chapter.title)
                        ? getString(R.string.manhua_dao_unknown_chapter)
                        : chapter.title);
                itemView.setOnClickListener(v -> openChapter(chapter));
            }
        }
    }
}
