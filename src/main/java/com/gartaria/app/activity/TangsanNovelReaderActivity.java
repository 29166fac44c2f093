/*
 * Shows one novel chapter. It reads the chapter URL and book details from the launching Intent,
 * fetches the chapter page with the shared OkHttp client and turns its HTML into plain text. The
 * OkHttp callback parses the page off the main thread, then posts applyContent or handleError back
 * to the UI thread. The page is cut down to the balanced div with id "content", converted with
 * Html.fromHtml, and stripped of footer lines that carry the site's domain notices. A non-empty
 * result records a reading-history entry, and runningCall holds the one request that a reload or
 * onDestroy cancels.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.TangsanNovelStore;
import com.gartaria.app.databinding.ActivityTangsanNovelReaderBinding;
import com.gartaria.app.tangsan.TangsanNovelApi;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class TangsanNovelReaderActivity extends AppCompatActivity {

    public static final String EXTRA_BOOK_PATH = "extra_tangsan_reader_book_path";
    public static final String EXTRA_BOOK_TITLE = "extra_tangsan_reader_book_title";
    public static final String EXTRA_COVER_URL = "extra_tangsan_reader_cover_url";
    public static final String EXTRA_CHAPTER_TITLE = "extra_tangsan_reader_chapter_title";
    public static final String EXTRA_CHAPTER_URL = "extra_tangsan_reader_chapter_url";

    /** 正文广告多在「正文 div」之后，仅扫描末尾以下字符 */
    private static final int FOOTER_SCAN_WINDOW = 2000;

    /**
     * Matches the opening tag of the div whose id is "content", quoted with single or double
     * quotes and with any other attributes around it; only the first match in the page is used.
     */
    private static final Pattern CONTENT_START_PATTERN = Pattern.compile(
            "<div\\b[^>]*\\bid=['\"]content['\"][^>]*>",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * Group 1 is "/" for a closing div tag and empty for an opening one; the \b keeps longer tag
     * names that merely start with "div" from matching.
     */
    private static final Pattern DIV_TAG_PATTERN = Pattern.compile(
            "<(/?)div\\b",
            Pattern.CASE_INSENSITIVE
    );

    private ActivityTangsanNovelReaderBinding binding;
    private String bookPath;
    private String bookTitle;
    private String coverUrl;
    private String chapterTitle;
    private String chapterUrl;
    /**
     * Set by each loadContent and cleared by cancelOngoingCall.
     */
    private Call runningCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityTangsanNovelReaderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Without a chapter URL there is nothing to load, so the activity closes before any view
        // setup or network call.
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
        cancelOngoingCall();
    }

    /**
     * Every extra is trimmed and null becomes "", so later code only checks for emptiness; the
     * result is true only when the chapter URL is non-empty.
     */
    private boolean readExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        bookPath = safeText(intent.getStringExtra(EXTRA_BOOK_PATH));
        bookTitle = safeText(intent.getStringExtra(EXTRA_BOOK_TITLE));
        coverUrl = safeText(intent.getStringExtra(EXTRA_COVER_URL));
        chapterTitle = safeText(intent.getStringExtra(EXTRA_CHAPTER_TITLE));
        chapterUrl = safeText(intent.getStringExtra(EXTRA_CHAPTER_URL));
        return !TextUtils.isEmpty(chapterUrl);
    }

    private void setupToolbar() {
        binding.tangsanReaderToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.tangsanReaderToolbar.setNavigationOnClickListener(v -> finish());
        binding.tangsanReaderToolbar.setTitle(TextUtils.isEmpty(bookTitle)
                ? getString(R.string.tangsan_reader_title)
                : bookTitle);
        // An empty chapter title passes null, so no blank subtitle line is shown.
        binding.tangsanReaderToolbar.setSubtitle(TextUtils.isEmpty(chapterTitle) ? null : chapterTitle);
    }

    private void setupInsets() {
        // Sizes the status spacer to the status-bar height and pads the bottom of the refresh
        // layout by the navigation-bar height. Layout params are reapplied only when the height
        // changes, and the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(binding.tangsanReaderAppBar, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams statusSpacerParams = binding.tangsanReaderStatusSpacer.getLayoutParams();
            if (statusSpacerParams.height != statusBarInsets.top) {
                statusSpacerParams.height = statusBarInsets.top;
                binding.tangsanReaderStatusSpacer.setLayoutParams(statusSpacerParams);
            }
            Insets navBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            binding.tangsanReaderRefresh.setPadding(
                    binding.tangsanReaderRefresh.getPaddingLeft(),
                    binding.tangsanReaderRefresh.getPaddingTop(),
                    binding.tangsanReaderRefresh.getPaddingRight(),
                    navBarInsets.bottom
            );
            return insets;
        });
        // Requests insets at once so the first layout already has the spacer height.
        ViewCompat.requestApplyInsets(binding.tangsanReaderAppBar);
    }

    private void setupActions() {
        binding.tangsanReaderRefresh.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        binding.tangsanReaderRetryButton.setOnClickListener(v -> loadContent());
        binding.tangsanReaderRefresh.setOnRefreshListener(this::loadContent);
    }

    /**
     * Any earlier request is cancelled before a new one replaces runningCall. The full-screen
     * loading state appears only when no text is shown yet and no pull-to-refresh is active.
     * Otherwise the current text stays visible and only the refresh spinner runs.
     */
    private void loadContent() {
        cancelOngoingCall();
        boolean hasContent = !TextUtils.isEmpty(binding.tangsanReaderContent.getText());
        if (!hasContent && !binding.tangsanReaderRefresh.isRefreshing()) {
            showState(getString(R.string.tangsan_loading_message), false, true);
        } else {
            hideState();
        }
        binding.tangsanReaderRefresh.setRefreshing(true);

        HttpUrl webUrl = parseHttpUrl(chapterUrl);
        // An unusable URL goes straight to handleError, which also stops the spinner that was just
        // started.
        if (webUrl == null) {
            handleError(getString(R.string.tangsan_error_generic));
            return;
        }

        Request request = new Request.Builder()
                .url(webUrl)
                .get()
                .build();
        runningCall = TangsanNovelApi.CLIENT.newCall(request);
        runningCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Callbacks run on an OkHttp thread, so every view update is posted to the UI
                // thread.
                runOnUiThread(() -> {
                    if (!call.isCanceled()) handleError(e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException so it takes the same error path as
                    // parse failures; a 404 shows the message "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    String html = response.body() != null ? response.body().string() : "";
                    // Regex and Html parsing run here on the background thread, not on the UI
                    // thread.
                    String contentText = parseChapterContent(html);
                    runOnUiThread(() -> applyContent(contentText));
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (!call.isCanceled()) handleError(e.getMessage());
                    });
                } finally {
                    // The response is closed on every path, including after a thrown error.
                    response.close();
                }
            }
        });
    }

    @Nullable
    private static HttpUrl parseHttpUrl(String urlValue) {
        if (TextUtils.isEmpty(urlValue)) {
            return null;
        }
        String trimmed = urlValue.trim();
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return HttpUrl.parse(trimmed);
        }
        if (trimmed.startsWith("//")) {
            return HttpUrl.parse("http:" + trimmed);
        }
        try {
            return TangsanNovelApi.newWebUrlBuilder(trimmed).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 先用 {@code div#content} 平衡截取，再用 Html 转纯文本并剔除广告行。
     */
    private static String parseChapterContent(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String innerHtml = extractDivInnerHtml(html, CONTENT_START_PATTERN);
        if (TextUtils.isEmpty(innerHtml)) {
            return "";
        }
        // Every br spelling (<BR>, <br />, <br>) is made one form before conversion, and &nbsp;
        // becomes a plain space so trimming and the line checks see ordinary whitespace.
        String withBreaks = innerHtml.replaceAll("(?i)<br\\s*/?>", "<br/>");
        withBreaks = withBreaks.replace("&nbsp;", " ");
        CharSequence seq = Html.fromHtml(withBreaks, Html.FROM_HTML_MODE_LEGACY);
        String text = seq != null ? seq.toString() : "";
        if (text == null) {
            return "";
        }
        text = stripNoiseLines(text);
        // Whole ad lines are dropped first; the tail cut then catches a notice that shares a line
        // with other text.
        text = stripKnownTailAds(text);
        // Runs of three or more newlines collapse to one blank line, so "a\n\n\n\nb" becomes
        // "a\n\nb".
        return text.trim().replaceAll("\\n{3,}", "\n\n");
    }

    /**
     * 从 start 标签结束处向后匹配平衡的 div，返回其内部 HTML。
     */
    @Nullable
    private static String extractDivInnerHtml(String html, Pattern contentStartPattern) {
        Matcher startMatcher = contentStartPattern.matcher(html);
        if (!startMatcher.find()) {
            return null;
        }
        // Scanning starts right after the matched tag with depth 1 for the content div itself.
        // Each nested opening div adds one and each closing div takes one away. For "<div
        // id=content>a<div>b</div>c</div>" the inner div makes 2, the first </div> 1 and the
        // second 0, which returns "a<div>b</div>c".
        int innerStart = startMatcher.end();
        Matcher tagMatcher = DIV_TAG_PATTERN.matcher(html);
        tagMatcher.region(innerStart, html.length());
        int depth = 1;
        while (tagMatcher.find()) {
            String closing = tagMatcher.group(1);
            if ("/".equals(closing)) {
                --depth;
                if (depth == 0) {
                    return html.substring(innerStart, tagMatcher.start());
                }
                continue;
            }
            // For an opening tag, the first '>' after it decides whether the tag ends in "/>";
            // such a tag opens nothing and leaves depth unchanged. If no '>' remains, the markup
            // is cut short and the scan stops.
            int closeBracket = html.indexOf('>', tagMatcher.end());
            if (closeBracket == -1) {
                break;
            }
            boolean selfClosing = closeBracket > 0 && html.charAt(closeBracket - 1) == '/';
            if (!selfClosing) {
                ++depth;
            }
        }
        // Running out of tags before depth reaches 0 returns null, and parseChapterContent then
        // yields an empty chapter.
        return null;
    }

    private static String stripNoiseLines(String text) {
        // Line endings are unified so "\r\n" and a lone "\r" split alike. The -1 limit keeps
        // trailing empty lines, and each kept line is appended untrimmed with its own "\n".
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        String[] lines = normalized.split("\n", -1);
        StringBuilder out = new StringBuilder(normalized.length());
        for (String line : lines) {
            String t = line != null ? line.trim() : "";
            if (isAdFooterLine(t)) {
                continue;
            }
            out.append(line != null ? line : "").append('\n');
        }
        return out.toString();
    }

    /**
     * A line is dropped when it contains the site domain or the first-publication-domain notice,
     * or starts with the latest-address label. Empty lines are never dropped, so paragraph spacing
     * survives.
     */
    private static boolean isAdFooterLine(String lineTrimmed) {
        if (TextUtils.isEmpty(lineTrimmed)) {
            return false;
        }
        if (lineTrimmed.contains("xtangsanshu.com")) {
            return true;
        }
        if (lineTrimmed.contains("请记住本书首发域名")) {
            return true;
        }
        if (lineTrimmed.startsWith("最新网址")) {
            return true;
        }
        if (lineTrimmed.startsWith("http://") || lineTrimmed.startsWith("https://")) {
            return lineTrimmed.contains("xtangsanshu.com");
        }
        return false;
    }

    private static String stripKnownTailAds(String text) {
        if (text.isEmpty()) {
            return text;
        }
        // Only the last FOOTER_SCAN_WINDOW characters are searched, so a domain mention early in
        // the chapter stays. With 5000 characters the search starts at 3000, and a hit at tail
        // offset 150 cuts the text at 3150. Text shorter than the window is searched whole.
        int startIdx = Math.max(0, text.length() - FOOTER_SCAN_WINDOW);
        String tail = text.substring(startIdx);
        int rel = indexOfAny(tail,
                "请记住本书首发域名",
                "xtangsanshu.com",
                "m.xtangsanshu.com",
                "www.xtangsanshu.com"
        );
        if (rel < 0) {
            return text;
        }
        // Everything from the earliest marker to the end of the text is dropped.
        int idx = startIdx + rel;
        return text.substring(0, idx);
    }

    /**
     * Returns the smallest index at which any non-empty needle occurs, or -1 when none occurs.
     */
    private static int indexOfAny(String haystack, String... needles) {
        int best = -1;
        for (String n : needles) {
            if (TextUtils.isEmpty(n)) {
                continue;
            }
            int i = haystack.indexOf(n);
            if (i >= 0 && (best < 0 || i < best)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Runs on the UI thread. The text is set even when empty; in that case the error state with a
     * retry button covers it and no history is recorded.
     */
    private void applyContent(String text) {
        binding.tangsanReaderRefresh.setRefreshing(false);
        binding.tangsanReaderContent.setText(text);
        if (TextUtils.isEmpty(text)) {
            showState(getString(R.string.tangsan_error_generic), true, false);
            return;
        }
        hideState();
        recordHistory();
    }

    /**
     * Saves the book and chapter fields from the Intent through the shared store as a history
     * entry.
     */
    private void recordHistory() {
        if (TextUtils.isEmpty(chapterUrl)) {
            return;
        }
        TangsanNovelStore.HistoryEntry entry = new TangsanNovelStore.HistoryEntry();
        entry.bookPath = bookPath;
        entry.bookTitle = bookTitle;
        entry.coverUrl = coverUrl;
        entry.chapterTitle = chapterTitle;
        entry.chapterUrl = chapterUrl;
        TangsanNovelStore.getInstance(this).recordHistory(entry);
    }

    /**
     * When a chapter is already on screen, a failed load keeps it and shows the message in a
     * PopTip. Otherwise the full-screen error state with a retry button appears. A null or empty
     * message falls back to the generic error string.
     */
    private void handleError(String message) {
        binding.tangsanReaderRefresh.setRefreshing(false);
        boolean hasContent = !TextUtils.isEmpty(binding.tangsanReaderContent.getText());
        if (!hasContent) {
            showState(TextUtils.isEmpty(message)
                    ? getString(R.string.tangsan_error_generic)
                    : message, true, false);
            return;
        }
        hideState();
        PopTip.show(TextUtils.isEmpty(message) ? getString(R.string.tangsan_error_generic) : message);
    }

    /**
     * One state view serves both cases: loading shows the spinner without retry, and errors show
     * retry without the spinner. An empty message hides the text line.
     */
    private void showState(String message, boolean showRetry, boolean showLoading) {
        binding.tangsanReaderStateView.setVisibility(View.VISIBLE);
        binding.tangsanReaderStateMessage.setText(message);
        binding.tangsanReaderStateMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        binding.tangsanReaderStateProgress.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        binding.tangsanReaderRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void hideState() {
        binding.tangsanReaderStateView.setVisibility(View.GONE);
        binding.tangsanReaderStateProgress.setVisibility(View.GONE);
        binding.tangsanReaderRetryButton.setVisibility(View.GONE);
    }

    /**
     * Clearing the field after cancel lets the next loadContent store its own call.
     */
    private void cancelOngoingCall() {
        if (runningCall != null) {
            runningCall.cancel();
            runningCall = null;
        }
    }

    private static String safeText(String value) {
        return value == null ? "" : value.trim();
    }
}
