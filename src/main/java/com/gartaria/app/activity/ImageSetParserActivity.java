/*
 * Takes pasted text, finds the first link in it and sends that link to a remote image-set
 * endpoint, then lists the returned image URLs as thumbnails. A parse runs from triggerParse
 * through extractFirstUrl to executeRequest. The OkHttp callback in executeRequest runs off the
 * main thread and hands results back with runOnUiThread to showSuccess or showError. Both of those
 * rewrite the imageItems list, which the adapter holds by reference, and then notify the adapter,
 * so that list is the state shared between the screen and its rows. Tapping a row opens a preview
 * of all URLs at the tapped index, and the copy button puts one URL on the clipboard.
 */
package com.gartaria.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图集解析页面，解析 tuji.php 接口并展示缩略图
 */
public class ImageSetParserActivity extends AppCompatActivity {

    /**
     * Base address of the parsing endpoint; the link to parse is appended as a url query
     * parameter.
     */
    private static final String API_ENDPOINT = "https://api.dragonlongzhu.cn/api/sp_jx/tuji.php";
    /**
     * One client shared by every instance, so each parse reuses its connection pool instead of
     * building a new client per request.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private TextInputEditText inputEditText;
    private MaterialButton parseButton;
    private TextView summaryView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImageSetAdapter adapter;

    /**
     * Backing list of rows; the adapter receives this same object, so it is only changed on the
     * main thread and each change is followed by a notify call.
     */
    private final List<ImageItem> imageItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_image_set_parser);

        // These calls run after setContentView because they look up views by id; initViews must
        // run before setupActions because the listeners there use parseButton and inputEditText.
        setupToolbar();
        initViews();
        setupActions();
    }

    private void setupToolbar() {
        MaterialToolbar toolbar = findViewById(R.id.imageSetToolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.image_set_title);
            toolbar.setNavigationIcon(R.drawable.ic_nav_back_circle);
            toolbar.setNavigationOnClickListener(v -> finish());
        }

        // AppBar 延伸到状态栏区域：在原有顶部内边距上加上状态栏高度
        View appBar = findViewById(R.id.imageSetAppBar);
        if (appBar != null) {
            // Padding is captured once, outside the listener, so every insets pass adds the
            // status-bar height to the layout's own top padding and never to an already padded
            // value; for example, top 8 px with a 24 px status bar gives 32 px each time.
            int originalLeft = appBar.getPaddingLeft();
            int originalTop = appBar.getPaddingTop();
            int originalRight = appBar.getPaddingRight();
            int originalBottom = appBar.getPaddingBottom();

            ViewCompat.setOnApplyWindowInsetsListener(appBar, (view, windowInsets) -> {
                androidx.core.graphics.Insets insets = windowInsets.getInsets(
                        WindowInsetsCompat.Type.statusBars());
                view.setPadding(
                        originalLeft,
                        originalTop + insets.top,
                        originalRight,
                        originalBottom);
                return windowInsets;
            });
            // Requests an insets pass now, so the padding is applied even if the window dispatched
            // insets before the listener was set.
            ViewCompat.requestApplyInsets(appBar);
        }
    }

    private void initViews() {
        inputEditText = findViewById(R.id.imageSetInput);
        parseButton = findViewById(R.id.imageSetParseButton);
        summaryView = findViewById(R.id.imageSetSummary);
        recyclerView = findViewById(R.id.imageSetRecyclerView);
        emptyView = findViewById(R.id.imageSetEmptyView);
        progressBar = findViewById(R.id.imageSetProgress);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list object, not a copy, plus callbacks for copying a URL and
        // for opening the preview at a position.
        adapter = new ImageSetAdapter(imageItems, this::copyToClipboard, this::openPreview);
        recyclerView.setAdapter(adapter);

        // The empty view starts visible because no parse has run yet.
        emptyView.setVisibility(android.view.View.VISIBLE);
    }

    private void setupActions() {
        parseButton.setOnClickListener(v -> triggerParse());

        inputEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Fires on the keyboard's search action, or on a hardware Enter key only for its down
            // event so one press doesn't parse twice; returning true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                triggerParse();
                return true;
            }
            return false;
        });
    }

    private void triggerParse() {
        // getText() can be null on an EditText, so the code falls back to an empty string before
        // trimming.
        String input = inputEditText.getText() != null
                ? inputEditText.getText().toString().trim() : "";
        // Blank input is rejected before any link extraction or network call.
        if (TextUtils.isEmpty(input)) {
            PopTip.show(getString(R.string.image_set_error_invalid));
            return;
        }

        // 从输入文本中提取链接
        String needParse = extractFirstUrl(input);
        // Text with no recognisable link gets the same invalid-input tip as blank text.
        if (TextUtils.isEmpty(needParse)) {
            PopTip.show(getString(R.string.image_set_error_invalid));
            return;
        }

        // Progress is shown and the button disabled before the request is queued; showSuccess or
        // showError undoes both.
        showLoading(true);
        summaryView.setText(R.string.image_set_loading);
        emptyView.setVisibility(android.view.View.GONE);

        executeRequest(needParse);
    }

    private void executeRequest(String needParse) {
        // The link is percent-encoded so its own ?, & and / characters stay inside the single url
        // parameter instead of splitting the outer query.
        String encoded = URLEncoder.encode(needParse, StandardCharsets.UTF_8);
        String url = API_ENDPOINT + "?url=" + encoded;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // enqueue runs the call on an OkHttp worker thread, so every view update from the
        // callbacks is posted with runOnUiThread.
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network-level failures, such as no connection or a timeout, end here; a null
                // message is shown as "--" by showError.
                runOnUiThread(() -> showError(e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // For a non-2xx status the response is closed and only the numeric code is
                // reported; for example, a 404 shows "HTTP 404".
                if (!response.isSuccessful()) {
                    int code = response.code();
                    response.close();
                    runOnUiThread(() -> showError("HTTP " + code));
                    return;
                }
                String body;
                try {
                    // A missing body becomes an empty string, which then fails JSON parsing and is
                    // reported through the JSONException branch.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    runOnUiThread(() -> showError(e.getMessage()));
                    return;
                }
                try {
                    JSONObject root = new JSONObject(body);
                    // The JSON code field is checked separately from the HTTP status. optInt
                    // yields 0 when the field is missing or not numeric, so such bodies count as
                    // errors and show msg, or the text error.
                    if (root.optInt("code") != 200) {
                        String msg = root.optString("msg", "error");
                        runOnUiThread(() -> showError(msg));
                        return;
                    }
                    JSONObject data = root.optJSONObject("data");
                    // A successful code without a data object is still reported as a failure.
                    if (data == null) {
                        runOnUiThread(() -> showError("empty"));
                        return;
                    }
                    // Items are built on the worker thread, and only the finished list crosses to
                    // the main thread.
                    List<ImageItem> items = parseImages(data);
                    runOnUiThread(() -> showSuccess(items));
                } catch (JSONException e) {
                    runOnUiThread(() -> showError(e.getMessage()));
                }
            }
        });
    }

    /**
     * Builds the display order: the cover first if present, then each images entry in array order,
     * skipping empty or missing strings. For a cover plus three images where the second is empty,
     * the result has three items: cover, first, third.
     */
    private List<ImageItem> parseImages(JSONObject data) {
        List<ImageItem> items = new ArrayList<>();
        String cover = data.optString("cover");
        if (!TextUtils.isEmpty(cover)) {
            items.add(new ImageItem(cover));
        }
        JSONArray imageArray = data.optJSONArray("images");
        if (imageArray != null) {
            for (int i = 0; i < imageArray.length(); i++) {
                String imageUrl = imageArray.optString(i);
                if (!TextUtils.isEmpty(imageUrl)) {
                    items.add(new ImageItem(imageUrl));
                }
            }
        }
        return items;
    }

    private void showSuccess(List<ImageItem> items) {
        showLoading(false);
        // The list is refilled in place, not reassigned, because the adapter keeps a reference to
        // this exact object.
        imageItems.clear();
        imageItems.addAll(items);
        adapter.notifyDataSetChanged();
        // An empty result still counts as success, but it shows the empty summary and the empty
        // view, with no save hint.
        if (items.isEmpty()) {
            summaryView.setText(R.string.image_set_summary_empty);
            emptyView.setVisibility(android.view.View.VISIBLE);
        } else {
            // The summary format receives the item count, for example 4 for a cover plus three
            // images.
            summaryView.setText(getString(R.string.image_set_summary_success, items.size()));
            emptyView.setVisibility(android.view.View.GONE);
            PopTip.show(R.string.image_set_save_hint);
        }
    }

    private void showError(String msg) {
        showLoading(false);
        // Earlier results are cleared on any failure, so a failed parse never leaves rows from a
        // previous parse visible.
        imageItems.clear();
        adapter.notifyDataSetChanged();
        summaryView.setText(getString(R.string.image_set_parse_failed, TextUtils.isEmpty(msg) ? "--" : msg));
        emptyView.setVisibility(android.view.View.VISIBLE);
    }

    private void showLoading(boolean loading) {
        progressBar.setVisibility(loading ? android.view.View.VISIBLE : android.view.View.GONE);
        // Disabling the button while loading stops repeat taps from queuing overlapping requests.
        parseButton.setEnabled(!loading);
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Nothing happens if the clipboard service is unavailable, so the copied tip only appears
        // after a copy has actually been made.
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText("image_set", text);
            clipboard.setPrimaryClip(clipData);
            PopTip.show(R.string.image_set_copy_link);
        }
    }

    /**
     * 从输入文本中提取第一个有效的 http/https 链接
     * 支持格式：
     * - 纯链接
     * - 带中文描述的链接："张三 4.8 17秒前发布 https://..."
     */
    private String extractFirstUrl(String input) {
        // 先按空白字符分割
        String[] parts = input.split("\\s+");
        for (String part : parts) {
            if (part.startsWith("http://") || part.startsWith("https://")) {
                return part;
            }
        }
        // 如果分割后没找到，直接检查整个输入是否以 http 开头
        if (input.startsWith("http")) {
            // Covers input that starts with http but has no token beginning with a full scheme
            // prefix, such as "http:abc"; the whole trimmed input is returned unchanged.
            return input;
        }
        // null tells triggerParse that no link was found; TextUtils.isEmpty treats it as empty.
        return null;
    }

    private void openPreview(int position) {
        // Rejects stale indices and the -1 (NO_POSITION) value that getBindingAdapterPosition can
        // report while a row is being rebound.
        if (position < 0 || position >= imageItems.size()) {
            return;
        }
        // parseImages never adds empty URLs, so this filtered list has the same indices as
        // imageItems, and position maps to the tapped image.
        List<String> urls = collectImageUrls();
        if (!urls.isEmpty()) {
            ImagePreviewActivity.open(this, urls, position);
        }
    }

    private List<String> collectImageUrls() {
        List<String> urls = new ArrayList<>();
        for (ImageItem item : imageItems) {
            if (!TextUtils.isEmpty(item.url)) {
                urls.add(item.url);
            }
        }
        return urls;
    }

    /**
     * Immutable row model holding one image URL.
     */
    private static class ImageItem {
        final String url;

        ImageItem(String url) {
            this.url = url;
        }
    }

    /**
     * Renders each ImageItem as a thumbnail, its URL text and a copy button; it reads the
     * activity's list directly and calls back to the activity for copy and preview.
     */
    private static class ImageSetAdapter extends RecyclerView.Adapter<ImageSetAdapter.ImageHolder> {

        interface CopyHandler {
            void onCopy(String url);
        }

        interface ItemClickListener {
            void onImageClick(int position);
        }

        private final List<ImageItem> items;
        private final CopyHandler copyHandler;
        private final ItemClickListener itemClickListener;

        ImageSetAdapter(List<ImageItem> items, CopyHandler copyHandler, ItemClickListener itemClickListener) {
            this.items = items;
            this.copyHandler = copyHandler;
            this.itemClickListener = itemClickListener;
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_set_image, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            ImageItem item = items.get(position);
            // Glide is bound to the ImageView, so a recycled holder's earlier load is replaced and
            // the placeholder shows until the new image arrives.
            Glide.with(holder.imageView)
                    .load(item.url)
                    .placeholder(R.drawable.main_components)
                    .into(holder.imageView);
            holder.urlView.setText(item.url);
            // The copy handler captures the URL bound now. The image and whole-row click listeners
            // instead ask the holder for its position at click time, because the position a
            // recycled holder had at bind time may be out of date.
            holder.copyButton.setOnClickListener(v -> copyHandler.onCopy(item.url));
            holder.imageView.setOnClickListener(v -> itemClickListener.onImageClick(holder.getBindingAdapterPosition()));
            holder.itemView.setOnClickListener(v -> itemClickListener.onImageClick(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the three row views so that binding doesn't repeat findViewById.
         */
        static class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;
            final TextView urlView;
            final MaterialButton copyButton;

            ImageHolder(@NonNull View itemView) {
                super(itemView);
                this.imageView = itemView.findViewById(R.id.imageSetItemImage);
                this.urlView = itemView.findViewById(R.id.imageSetItemUrl);
                this.copyButton = itemView.findViewById(R.id.imageSetCopyButton);
            }
        }
    }
}
