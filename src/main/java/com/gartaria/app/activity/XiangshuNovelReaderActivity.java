/*
 * Shows one chapter of a novel as plain text. The launching intent supplies the chapter address
 * and book details, and the chapter page is fetched over HTTP on create, on pull-to-refresh and on
 * each retry tap. The response is parsed on the network callback thread: the content div is cut
 * out by counting div depth, turned into text with Html.fromHtml, and cleared of footer ad lines
 * and a trailing ad block before being passed to the main thread. Non-empty text replaces the
 * screen and records a history entry. An empty result or a failure shows a state panel, or only a
 * toast when earlier text is still visible. Only the latest call is kept, and it is cancelled
 * before each new load and on destroy.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.XiangshuNovelStore;
import com.gartaria.app.databinding.ActivityXiangshuNovelReaderBinding;
import com.gartaria.app.xiangshu.XiangshuNovelApi;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class XiangshuNovelReaderActivity extends AppCompatActivity {

    /**
     * Intent keys read by readExtras; only the chapter URL is required, and absent values become
     * empty strings.
     */
    public static final String EXTRA_BOOK_ID = "extra_xiangshu_reader_book_id";
    public static final String EXTRA_BOOK_TITLE = "extra_xiangshu_reader_book_title";
    public static final String EXTRA_COVER_URL = "extra_xiangshu_reader_cover_url";
    public static final String EXTRA_CHAPTER_TITLE = "extra_xiangshu_reader_chapter_title";
    public static final String EXTRA_CHAPTER_URL = "extra_xiangshu_reader_chapter_url";

    /**
     * The id value must be exactly content inside matching quotes, so a content_tip div does not
     * match here.
     */
    private static final Pattern CONTENT_START_PATTERN = Pattern.compile(
            "<div\\b[^>]*\\bid=['\"]content['\"][^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * The lazy body stops at the first closing div after the tip's opening tag.
     */
    private static final Pattern CONTENT_TIP_PATTERN = Pattern.compile(
            "<div\\b[^>]*\\bid=['\"]content_tip['\"][^>]*>.*?</div>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Group 1 is "/" for a closing tag and empty for an opening tag, which extractDivInnerHtml
     * uses to move its depth counter.
     */
    private static final Pattern DIV_TAG_PATTERN = Pattern.compile(
            "<(/?)div\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Only the last 2000 characters are searched for tail ad markers, so a marker earlier in a
     * long chapter is kept.
     */
    private static final int FOOTER_SCAN_WINDOW = 2000;

    private ActivityXiangshuNovelReaderBinding binding;
    private String bookId;
    private String bookTitle;
    private String coverUrl;
    private String chapterTitle;
    private String chapterUrl;

    /**
     * Latest enqueued call, kept so that a new load or onDestroy can cancel it.
     */
    private Call runningCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityXiangshuNovelReaderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Without a chapter URL there is nothing to load, so the screen closes before any views
        // are wired.
        if (!readExtras()) {
            finish();
            return;
        }
        setupInsets();
        setupToolbar();
        setupActions();
        loadContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling marks the call as canceled, and the callbacks check that flag before showing
        // an error.
        cancelOngoingCall();
    }

    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        bookId = safeText(intent.getStringExtra(EXTRA_BOOK_ID));
        bookTitle = safeText(intent.getStringExtra(EXTRA_BOOK_TITLE));
        coverUrl = safeText(intent.getStringExtra(EXTRA_COVER_URL));
        chapterTitle = safeText(intent.getStringExtra(EXTRA_CHAPTER_TITLE));
        chapterUrl = safeText(intent.getStringExtra(EXTRA_CHAPTER_URL));
        // Values are trimmed first, so a URL made only of whitespace counts as missing.
        return !TextUtils.isEmpty(chapterUrl);
    }

    private void setupToolbar() {
        binding.readerToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.readerToolbar.setNavigationOnClickListener(v -> finish());
        binding.readerToolbar.setTitle(TextUtils.isEmpty(bookTitle)
                ? getString(R.string.xiangshu_reader_title) : bookTitle);
        binding.readerToolbar.setSubtitle(TextUtils.isEmpty(chapterTitle) ? null : chapterTitle);
    }

    private void setupInsets() {
        // The status bar height sizes a spacer inside the app bar, and the navigation bar height
        // becomes the refresh layout's bottom padding, with its other padding kept. The insets are
        // returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.readerAppBar, (view, insets) -> {
            Insets status = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams spacerParams = binding.readerStatusSpacer.getLayoutParams();
            // Layout params are reassigned only when the height changes, which avoids a new layout
            // pass on every inset dispatch.
            if (spacerParams.height != status.top) {
                spacerParams.height = status.top;
                binding.readerStatusSpacer.setLayoutParams(spacerParams);
            }
            Insets navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.readerRefresh.setPadding(
                    binding.readerRefresh.getPaddingLeft(),
                    binding.readerRefresh.getPaddingTop(),
                    binding.readerRefresh.getPaddingRight(),
                    navigation.bottom);
            return insets;
        });
        // Requests a dispatch so the listener runs once even if insets were already applied.
        ViewCompat.requestApplyInsets(binding.readerAppBar);
    }

    private void setupActions() {
        binding.readerRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.readerRefresh.setOnRefreshListener(this::loadContent);
        binding.readerRetryButton.setOnClickListener(v -> loadContent());
    }

    private void loadContent() {
        if (TextUtils.isEmpty(chapterUrl)) {
            return;
        }
        // The previous request is cancelled first so that a late response cannot overwrite this
        // load.
        cancelOngoingCall();
        // The full loading panel appears only on a first load with no text. During a
        // pull-to-refresh, or when text is already shown, the swipe indicator alone shows
        // progress.
        if (TextUtils.isEmpty(binding.readerContent.getText()) && !binding.readerRefresh.isRefreshing()) {
            showState(getString(R.string.xiangshu_loading_message), false, true);
        } else {
            hideState();
        }
        // The indicator is switched on here and switched off by applyContent or handleError.
        binding.readerRefresh.setRefreshing(true);

        HttpUrl url = parseHttpUrl(chapterUrl);
        // An unparseable address goes straight to the error path, which also stops the indicator.
        if (url == null) {
            handleError(getString(R.string.xiangshu_error_generic));
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        runningCall = XiangshuNovelApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    // Cancelled calls also fail with an IOException, so checking isCanceled stops
                    // a superseded or destroyed load from showing an error.
                    if (!call.isCanceled()) handleError(e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException so that it shares the catch branch
                    // with reading and parsing failures.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Reading and parsing happen on OkHttp's callback thread, and only the
                    // finished string is posted to the UI thread.
                    String html = response.body() != null ? response.body().string() : "";
                    String content = parseChapterContent(html);
                    runOnUiThread(() -> applyContent(content));
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (!call.isCanceled()) handleError(e.getMessage());
                    });
                } finally {
                    // The response is closed whether reading succeeded or threw.
                    response.close();
                }
            }
        });
    }

    private static HttpUrl parseHttpUrl(String value) {
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return HttpUrl.parse(value);
        }
        if (value.startsWith("//")) {
            return HttpUrl.parse("http:" + value);
        }
        try {
            return XiangshuNovelApi.newWebUrlBuilder(value).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns an empty string when there is no content div or its closing tag is never found, and
     * applyContent shows that as an error.
     */
    private static String parseChapterContent(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String inner = extractDivInnerHtml(html, CONTENT_START_PATTERN);
        if (TextUtils.isEmpty(inner)) {
            return "";
        }
        // The tip block is removed before conversion so that its text never reaches the reader.
        inner = CONTENT_TIP_PATTERN.matcher(inner).replaceAll("");
        // Variants such as BR, <br > and <br /> are unified so that each one becomes a line break
        // in Html.fromHtml.
        inner = inner.replaceAll("(?i)<br\\s*/?>", "<br/>");
        // Non-breaking space entities become plain spaces, which String.trim can strip, unlike
        // U+00A0.
        inner = inner.replace("&nbsp;", " ");
        CharSequence text = Html.fromHtml(inner, Html.FROM_HTML_MODE_LEGACY);
        if (text == null) {
            return "";
        }
        String cleaned = text.toString();
        cleaned = stripNoiseLines(cleaned);
        cleaned = stripKnownTailAds(cleaned);
        cleaned = cleaned.trim();
        // Runs of three or more newlines collapse to one blank line, so "a\n\n\n\nb" becomes
        // "a\n\nb".
        cleaned = cleaned.replaceAll("\\n{3,}", "\n\n");
        return cleaned;
    }

    /**
     * Line endings are normalised to \n, and splitting with -1 keeps trailing empty lines. Each
     * kept line is appended untrimmed with a \n, so the result always ends in a newline, which
     * parseChapterContent later trims.
     */
    private static String stripNoiseLines(String text) {
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        String[] lines = normalized.split("\n", -1);
        StringBuilder builder = new StringBuilder(normalized.length());
        for (String line : lines) {
            String trimmed = line != null ? line.trim() : "";
            if (isAdFooterLine(trimmed)) {
                continue;
            }
            builder.append(line != null ? line : "");
            builder.append('\n');
        }
        return builder.toString();
    }

    /**
     * A trimmed line counts as a footer if it holds either of two fixed phrases, or the
     * mobile-site host together with a word from the second list, or a rating phrase together with
     * a word from the third list, or if it starts with 亲 and holds one of three phrases. An empty
     * line is never a footer.
     */
    private static boolean isAdFooterLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return false;
        }
        if (line.contains("手机站全新改版升级地址") || line.contains("无广告清新阅读")) {
            return true;
        }
        if (containsAny(line, "wap.xbiqugu.la", "http://wap.xbiqugu.la", "https://wap.xbiqugu.la")
                && containsAny(line, "改版", "升级", "升级地址", "数据", "书签", "电脑站", "无广告")) {
            return true;
        }
        if (containsAny(line, "给个好评", "分数越高", "更新越快", "打满分")
                && containsAny(line, "亲", "香书小说", "老婆")) {
            return true;
        }
        return line.startsWith("亲") && containsAny(line, "给个好评", "打满分", "更新");
    }

    // Cuts the text at the earliest known ad marker found near its end.
    private static String stripKnownTailAds(String text) {
        if (text.length() <= 0) {
            return text;
        }
        // For a 5000-character text, windowStart is 3000, and a marker at tail index 120 cuts at
        // 3120. Both marker groups are searched, and the smaller absolute index wins.
        int windowStart = Math.max(0, text.length() - FOOTER_SCAN_WINDOW);
        String tail = text.substring(windowStart);
        int cut = -1;
        int tipIndex = indexOfAny(tail, "亲,点击进去", "亲，点击进去");
        if (tipIndex >= 0) {
            cut = windowStart + tipIndex;
        }
        int migrateIndex = indexOfAny(tail,
                "手机站全新改版升级地址",
                "手机站全新改版升级地址：",
                "手机站全新改版升级地址:");
        if (migrateIndex >= 0) {
            int abs = windowStart + migrateIndex;
            cut = cut >= 0 ? Math.min(cut, abs) : abs;
        }
        if (cut >= 0) {
            text = text.substring(0, cut);
        }
        return text;
    }

    /**
     * Empty tokens are skipped because contains("") is true for every string.
     */
    private static boolean containsAny(String text, String... tokens) {
        for (String token : tokens) {
            if (!TextUtils.isEmpty(token) && text.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the smallest index of any token, or -1. For "xxab" with tokens "b" and "a", "b" is
     * at 3 and "a" is at 2, so the result is 2.
     */
    private static int indexOfAny(String text, String... tokens) {
        int best = -1;
        for (String token : tokens) {
            if (TextUtils.isEmpty(token)) {
                continue;
            }
            int index = text.indexOf(token);
            if (index >= 0 && (best < 0 || index < best)) {
                best = index;
            }
        }
        return best;
    }

    // Returns the inner HTML of the first matching div, tracking nested div depth
    // and ignoring self-closing div tags.
    private static String extractDivInnerHtml(String html, Pattern openingPattern) {
        Matcher openingMatcher = openingPattern.matcher(html);
        if (!openingMatcher.find()) {
            return null;
        }
        // Only the first matching opening tag is used, and depth starts at 1 for it.
        int contentStart = openingMatcher.end();
        int depth = 1;
        Matcher tagMatcher = DIV_TAG_PATTERN.matcher(html);
        // The search region starts after the opening tag, so that tag is not counted again.
        tagMatcher.region(contentStart, html.length());
        while (tagMatcher.find()) {
            String slash = tagMatcher.group(1);
            // Each closing tag lowers depth, and when depth reaches 0 the inner HTML ends just
            // before that tag.
            if ("/".equals(slash)) {
                depth--;
                if (depth == 0) {
                    return html.substring(contentStart, tagMatcher.start());
                }
                continue;
            }
            // For an opening tag, the next '>' shows whether the tag ends with "/>". If there is
            // no '>' at all, the markup is cut off, so the scan stops and null is returned.
            int tagEnd = html.indexOf('>', tagMatcher.end());
            if (tagEnd == -1) {
                break;
            }
            if (tagEnd <= 0 || html.charAt(tagEnd - 1) != '/') {
                depth++;
            }
        }
        return null;
    }

    private void applyContent(String content) {
        binding.readerRefresh.setRefreshing(false);
        // The text is set even when empty, which clears the previous chapter before the retry
        // panel appears.
        binding.readerContent.setText(content);
        if (TextUtils.isEmpty(content)) {
            showState(getString(R.string.xiangshu_error_generic), true, false);
        } else {
            hideState();
            // History is recorded only after non-empty content is shown.
            recordHistory();
        }
    }

    private void recordHistory() {
        if (TextUtils.isEmpty(chapterUrl)) {
            return;
        }
        // The entry is built from the intent values, where empty strings stand for absent extras.
        XiangshuNovelStore.HistoryEntry entry = new XiangshuNovelStore.HistoryEntry();
        entry.bookId = bookId;
        entry.bookTitle = bookTitle;
        entry.coverUrl = coverUrl;
        entry.chapterTitle = chapterTitle;
        entry.chapterUrl = chapterUrl;
        XiangshuNovelStore.getInstance(this).recordHistory(entry);
    }

    /**
     * With no text on screen, the message fills the panel with a retry button. Otherwise the
     * existing text stays and the error appears as a PopTip. A null or empty message, such as from
     * an exception without one, falls back to the generic string.
     */
    private void handleError(String message) {
        binding.readerRefresh.setRefreshing(false);
        if (TextUtils.isEmpty(binding.readerContent.getText())) {
            showState(TextUtils.isEmpty(message) ? getString(R.string.xiangshu_error_generic) : message,
                    true, false);
        } else {
            hideState();
            PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.xiangshu_error_generic) : message);
        }
    }

    private void showState(String message, boolean showRetry, boolean showProgress) {
        binding.readerStateView.setVisibility(View.VISIBLE);
        binding.readerStateMessage.setText(message);
        // The message view is hidden when the message is empty.
        binding.readerStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.readerStateProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        binding.readerRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void hideState() {
        binding.readerStateView.setVisibility(View.GONE);
        binding.readerStateProgress.setVisibility(View.GONE);
        binding.readerRetryButton.setVisibility(View.GONE);
    }

    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            // Clearing the field makes a second cancel a no-op.
            runningCall = null;
        }
    }

    private static String safeText(String value) {
        // Null becomes an empty string, so callers can test with isEmpty alone.
        return value == null ? "" : value.trim();
    }
}
