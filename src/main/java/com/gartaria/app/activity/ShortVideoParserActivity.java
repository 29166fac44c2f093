/*
 * Takes a short-video link, sends it to the backend parse endpoint with the stored bearer token,
 * shows the returned title, cover and type, and lets the user play the video, save it with the
 * system DownloadManager or open the link in another app. onCreate checks login and ban status,
 * binds views and insets, then fetchConfig loads the parse cost, coin balance and supported
 * platforms. handleParse posts the link; a successful response updates the shown and cached
 * balance and hands the result to bindResult, which stores the link and title in fields that
 * playVideo, downloadVideo and browserDownload read and hideResult clears. Auth error codes in
 * either response go through handleAuthIssue, which clears the account and opens the login screen,
 * while an INSUFFICIENT_BALANCE code opens the coin guide. On devices before Android 10,
 * downloadVideo first asks for storage-write permission and resumes from the permission callback.
 */
package com.gartaria.app.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.HotkpImageLoader;

public class ShortVideoParserActivity extends AppCompatActivity {

    private static final String TAG = "ShortVideoParser";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so only
     * this storage request can resume a download.
     */
    private static final int REQ_WRITE_STORAGE = 201;

    private TextView costView;
    private TextView balanceView;
    private TextView platformsView;
    private EditText urlInput;
    private Button parseButton;
    private Button clearButton;
    private MaterialCardView resultCard;
    private ImageView resultCover;
    private TextView resultTitle;
    private TextView resultType;
    private View playButton;
    private View downloadButton;
    private View browserDownloadButton;

    /**
     * Parse cost as shown on screen; fetchConfig clamps it to at least 1, so a server cost of 0 or
     * below still displays as 1.
     */
    private int currentCost = 1;
    /**
     * -1 means the balance is not known yet; any negative value shows the unknown text, and
     * handleParse only overwrites it with a reported balance of 0 or more.
     */
    private int currentBalance = -1;
    /**
     * Link and title of the current result, set by bindResult and cleared by hideResult; the play,
     * download and browser actions read these fields rather than the views, so they must be reset
     * whenever the result card is hidden.
     */
    private String lastDownloadUrl;
    private String lastVideoTitle;

    /**
     * Set only when downloadVideo asks for storage permission, so a grant resumes that one
     * download; the callback clears it whatever the outcome.
     */
    private boolean pendingDownloadPermission;

    /**
     * Check if the error response indicates a token issue.
     * If so, clear local login state and redirect to login page.
     * @return true if handled (token expired), false otherwise
     */
    private boolean handleAuthIssue(JsonMap data) {
        if (data == null) return false;
        String code = data.getString("code");
        // Falls back to the status field when code is absent; trimming lets " TOKEN_EXPIRED "
        // still match, and a null code matches none of the names because equalsIgnoreCase returns
        // false for null.
        if (code == null) code = data.getString("status");
        if (code != null) code = code.trim();
        if ("UNAUTHORIZED".equalsIgnoreCase(code)
                || "TOKEN_INVALID".equalsIgnoreCase(code)
                || "TOKEN_EXPIRED".equalsIgnoreCase(code)) {
            // Local login state is cleared and this screen finished before the account screen
            // opens, so the user is not returned to a screen whose requests carry a rejected
            // token.
            AccountManager.clear();
            TipDialog.show(
                    getString(R.string.tools_login_required),
                    WaitDialog.TYPE.WARNING
            );
            startActivity(new Intent(this, AccountActivity.class));
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_short_video_parser);

        // 检查登录状态
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(
                    getString(R.string.tools_login_required),
                    WaitDialog.TYPE.WARNING
            );
            startActivity(new Intent(this, AccountActivity.class));
            finish();
            return;
        }

        // Only a cached profile marked banned stops the screen here; a missing profile is let
        // through.
        if (!ensureCoinAccessAllowed()) {
            finish();
            return;
        }

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_nav_back_circle);
            toolbar.setNavigationOnClickListener(v -> finish());
            toolbar.setTitle(R.string.short_video_parser_title);
        }

        View appBarLayout = findViewById(R.id.appBarLayout);
        View contentScroll = findViewById(R.id.contentScroll);

        // The original padding is captured once outside the listener, so every insets pass sets
        // the base plus the current status-bar height instead of adding to padding already
        // applied; e.g. base top 8 and bar 24 gives 32 on each pass, not 56 on the second.
        if (appBarLayout != null) {
            int paddingLeft = appBarLayout.getPaddingLeft();
            int paddingTop = appBarLayout.getPaddingTop();
            int paddingRight = appBarLayout.getPaddingRight();
            int paddingBottom = appBarLayout.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(paddingLeft, paddingTop + statusBars.top, paddingRight, paddingBottom);
                return insets;
            });
            // Asks for an insets pass now so the padding is right on first layout.
            ViewCompat.requestApplyInsets(appBarLayout);
        }

        if (contentScroll != null) {
            // Only the bottom padding is kept as a base; left, top and right are read live, and
            // the bottom grows by the system-bar inset so the last content can scroll clear of it.
            int paddingBottom = contentScroll.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(contentScroll, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop(),
                        v.getPaddingRight(),
                        paddingBottom + systemBars.bottom
                );
                return insets;
            });
            ViewCompat.requestApplyInsets(contentScroll);
        }

        costView = findViewById(R.id.shortVideoCost);
        balanceView = findViewById(R.id.shortVideoBalance);
        platformsView = findViewById(R.id.shortVideoPlatforms);
        urlInput = findViewById(R.id.shortVideoUrlInput);
        parseButton = findViewById(R.id.shortVideoParseButton);
        clearButton = findViewById(R.id.shortVideoClearButton);
        resultCard = findViewById(R.id.shortVideoResultCard);
        resultCover = findViewById(R.id.shortVideoResultCover);
        resultTitle = findViewById(R.id.shortVideoResultTitle);
        resultType = findViewById(R.id.shortVideoResultType);
        playButton = findViewById(R.id.shortVideoPlayButton);
        downloadButton = findViewById(R.id.shortVideoDownloadButton);
        browserDownloadButton = findViewById(R.id.shortVideoBrowserDownloadButton);

        // The parse and clear buttons are used without null checks, so the layout must provide
        // them; the three result actions below are optional and checked.
        parseButton.setOnClickListener(v -> handleParse());
        clearButton.setOnClickListener(v -> {
            urlInput.setText("");
            hideResult();
        });
        if (playButton != null) {
            playButton.setOnClickListener(v -> playVideo());
        }
        if (downloadButton != null) {
            downloadButton.setOnClickListener(v -> downloadVideo());
        }
        if (browserDownloadButton != null) {
            browserDownloadButton.setOnClickListener(v -> browserDownload());
        }

        // Starts with the result hidden and every action disabled before the config request fills
        // the cost, balance and platform labels.
        hideResult();
        fetchConfig();
    }

    private void fetchConfig() {
        // 检查登录状态
        if (!AccountManager.isLoggedIn()) {
            return;
        }

        WaitDialog.show(getString(R.string.short_video_parser_loading_config));
        BaseHttpRequest request = ApiClient.get(this, "/video-tools/short-video/config", true);
        String token = AccountManager.getToken();
        // With an empty token the request goes out without an Authorization header.
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap main, Exception error) {
                WaitDialog.dismiss();
                Log.d(TAG, "config response error=" + error + " main=" + (main != null ? main.toString() : "null"));
                // A transport error, a missing body and success false all land here; the auth
                // check runs first so an expired token leads to login instead of an error tip, and
                // a null main is passed to it safely because it returns false for null.
                if (error != null || main == null || !main.getBoolean("success")) {
                    // 检查是否是登录失效
                    if (handleAuthIssue(main)) {
                        return;
                    }
                    String message = main != null ? main.getString("message") : null;
                    TipDialog.show(
                            TextUtils.isEmpty(message) ? getString(R.string.short_video_parser_config_failed) : message,
                            WaitDialog.TYPE.ERROR
                    );
                    return;
                }
                JsonMap data = main.getJsonMap("data");
                if (data == null) {
                    TipDialog.show(getString(R.string.short_video_parser_config_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                currentCost = Math.max(1, data.getInt("cost"));
                currentBalance = data.getInt("balance");
                JsonList platforms = data.getList("platforms");
                StringBuilder platformsBuilder = new StringBuilder();
                // Names are joined with a separator before every entry but the first, so a list of
                // A, B, C gets two separators; an empty or missing list leaves the builder empty
                // and selects the unknown text below.
                if (platforms != null && platforms.size() > 0) {
                    for (int i = 0; i < platforms.size(); i++) {
                        if (i > 0) platformsBuilder.append('\u3001');
                        platformsBuilder.append(platforms.getString(i));
                    }
                }
                costView.setText(getString(R.string.short_video_parser_cost_format, currentCost));
                // A balance below 0 is treated as not reported and shows the unknown text instead
                // of a number.
                if (currentBalance >= 0) {
                    balanceView.setText(getString(R.string.short_video_parser_balance_format, currentBalance));
                } else {
                    balanceView.setText(R.string.short_video_parser_balance_unknown);
                }
                platformsView.setText(
                        TextUtils.isEmpty(platformsBuilder)
                                ? getString(R.string.short_video_parser_platforms_unknown)
                                : getString(R.string.short_video_parser_platforms_format, platformsBuilder.toString())
                );
            }
        });
    }

    /**
     * Returns false only for a banned cached profile after showing the warning; onCreate then
     * finishes the screen, while handleParse just stops the request.
     */
    private boolean ensureCoinAccessAllowed() {
        UserProfile profile = AccountManager.getProfile();
        if (profile != null && profile.isBanned) {
            TipDialog.show(
                    getString(R.string.coin_usage_blocked_banned),
                    WaitDialog.TYPE.WARNING
            );
            return false;
        }
        return true;
    }

    private void handleParse() {
        // 检查登录状态
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(
                    getString(R.string.tools_login_required),
                    WaitDialog.TYPE.WARNING
            );
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }

        if (!ensureCoinAccessAllowed()) {
            return;
        }

        // Null input text is treated as empty, and surrounding whitespace is trimmed before the
        // emptiness check and the request.
        String url = urlInput.getText() != null ? urlInput.getText().toString().trim() : "";
        if (TextUtils.isEmpty(url)) {
            TipDialog.show(getString(R.string.short_video_parser_input_empty), WaitDialog.TYPE.WARNING);
            return;
        }

        // Hiding the old result clears lastDownloadUrl first, so if this parse fails the action
        // buttons cannot act on the previous link.
        hideResult();
        WaitDialog.show(getString(R.string.short_video_parser_parsing));

        BaseHttpRequest request = ApiClient.post(this, "/video-tools/short-video/parse", true)
                .addParameter("url", url);
        String token = AccountManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.addHeader("Authorization", "Bearer " + token);
        }
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap main, Exception error) {
                WaitDialog.dismiss();
                Log.d(TAG, "parse response error=" + error + " main=" + (main != null ? main.toString() : "null"));
                // A transport error shows the generic failure without the auth check or any server
                // message.
                if (error != null) {
                    TipDialog.show(getString(R.string.short_video_parser_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                if (main == null || !main.getBoolean("success")) {
                    // 检查是否是登录失效
                    if (handleAuthIssue(main)) {
                        return;
                    }
                    String message = main != null ? main.getString("message") : getString(R.string.short_video_parser_failed);
                    String code = main != null ? main.getString("code") : null;
                    // An insufficient balance gets its own warning and opens the coin guide; any
                    // other failure shows the server message, or the generic failure text when
                    // that message is empty.
                    if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
                        TipDialog.show(getString(R.string.short_video_parser_no_balance), WaitDialog.TYPE.WARNING);
                        openCoinGuide();
                    } else {
                        TipDialog.show(
                                TextUtils.isEmpty(message) ? getString(R.string.short_video_parser_failed) : message,
                                WaitDialog.TYPE.ERROR
                        );
                    }
                    return;
                }
                JsonMap data = main.getJsonMap("data");
                if (data == null) {
                    TipDialog.show(getString(R.string.short_video_parser_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                // Only a balance of 0 or more is trusted; it updates the label, this screen's
                // value and the coins on the cached profile, which is saved back through
                // AccountManager.
                int balance = data.getInt("balance");
                if (balance >= 0) {
                    currentBalance = balance;
                    balanceView.setText(getString(R.string.short_video_parser_balance_format, balance));
                    UserProfile cached = AccountManager.getProfile();
                    if (cached != null) {
                        cached.coins = balance;
                        AccountManager.updateProfile(cached);
                    }
                }
                // The balance is applied before this check, so a response that reports a new
                // balance but no result still updates the shown coins.
                JsonMap result = data.getJsonMap("result");
                if (result == null) {
                    TipDialog.show(getString(R.string.short_video_parser_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                bindResult(result);
            }
        });
    }

    private void bindResult(JsonMap result) {
        String title = result.getString("title");
        String type = result.getString("type");
        String cover = result.getString("cover");
        String downloadUrl = result.getString("downloadUrl");

        // Stored even when empty; each action re-checks emptiness before using it.
        lastDownloadUrl = downloadUrl;
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.short_video_parser_result_unknown_title);
        }
        lastVideoTitle = title;
        // The cover view is hidden when no cover is given; otherwise the video drawable shows as
        // placeholder while the image loads.
        if (!TextUtils.isEmpty(cover)) {
            resultCover.setVisibility(View.VISIBLE);
            HotkpImageLoader.load(resultCover, cover, builder -> builder.placeholder(R.drawable.video));
        } else {
            resultCover.setVisibility(View.GONE);
        }

        resultTitle.setText(title);
        // An empty type clears the text and hides the line entirely rather than showing the format
        // with a blank value.
        resultType.setText(TextUtils.isEmpty(type)
                ? ""
                : getString(R.string.short_video_parser_result_type_format, type));
        resultType.setVisibility(TextUtils.isEmpty(type) ? View.GONE : View.VISIBLE);
        // All three actions follow this one flag; the card is shown even without a link so the
        // title stays visible, with a warning that no link came back.
        boolean hasLink = !TextUtils.isEmpty(downloadUrl);
        if (playButton != null) {
            playButton.setEnabled(hasLink);
        }
        if (downloadButton != null) {
            downloadButton.setEnabled(hasLink);
        }
        if (browserDownloadButton != null) {
            browserDownloadButton.setEnabled(hasLink);
        }
        if (!hasLink) {
            TipDialog.show(getString(R.string.short_video_parser_result_no_link), WaitDialog.TYPE.WARNING);
        }
        resultCard.setVisibility(View.VISIBLE);
    }

    /**
     * Also used by the clear button and before each parse, so the stored link, the card and the
     * actions always reset together.
     */
    private void hideResult() {
        lastDownloadUrl = null;
        lastVideoTitle = null;
        resultCard.setVisibility(View.GONE);
        if (playButton != null) {
            playButton.setEnabled(false);
        }
        if (downloadButton != null) {
            downloadButton.setEnabled(false);
        }
        if (browserDownloadButton != null) {
            browserDownloadButton.setEnabled(false);
        }
    }

    private void playVideo() {
        // Checks the link again even though the button is disabled without one.
        if (TextUtils.isEmpty(lastDownloadUrl)) {
            TipDialog.show(getString(R.string.short_video_parser_result_no_link), WaitDialog.TYPE.WARNING);
            return;
        }
        String title = TextUtils.isEmpty(lastVideoTitle)
                ? getString(R.string.short_video_parser_result_unknown_title)
                : lastVideoTitle;
        // Any exception from opening the player becomes the play-failed tip instead of reaching
        // the caller.
        try {
            VideoPlayerActivity.open(this, lastDownloadUrl, title, null);
        } catch (Exception ex) {
            TipDialog.show(getString(R.string.short_video_parser_play_failed), WaitDialog.TYPE.ERROR);
        }
    }

    private void downloadVideo() {
        if (TextUtils.isEmpty(lastDownloadUrl)) {
            TipDialog.show(getString(R.string.short_video_parser_result_no_link), WaitDialog.TYPE.WARNING);
            return;
        }
        // Without permission the flag is set and the request started; the download resumes from
        // onRequestPermissionsResult rather than here.
        if (!hasWritePermission()) {
            pendingDownloadPermission = true;
            requestWritePermission();
            return;
        }
        try {
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (manager == null) {
                // A missing DownloadManager is turned into an exception so it reaches the same
                // download-failed tip as any other error below.
                throw new IllegalStateException("DownloadManager unavailable");
            }
            Uri uri = Uri.parse(lastDownloadUrl);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            String fileName = URLUtil.guessFileName(lastDownloadUrl, null, null);
            String baseName = TextUtils.isEmpty(lastVideoTitle)
                    ? "short_video"
                    : lastVideoTitle.trim();
            // Characters \ / : * ? " < > | become underscores, e.g. a/b:c becomes a_b_c; baseName
            // is used only when the guessed file name is empty or blank.
            baseName = baseName.replaceAll("[\\\\/:*?\"<>|]", "_");
            if (TextUtils.isEmpty(fileName)) {
                fileName = baseName + ".mp4";
            } else {
                fileName = fileName.trim();
                if (fileName.isEmpty()) {
                    fileName = baseName + ".mp4";
                } else {
                    fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
                    // Any other extension is swapped for .mp4: clip.webm has its last dot at index
                    // 4 and becomes clip.mp4, while a name with no dot or only a leading dot, such
                    // as .tmp, keeps the whole name and becomes .tmp.mp4; the lowercase check
                    // keeps CLIP.MP4 unchanged.
                    if (!fileName.toLowerCase().endsWith(".mp4")) {
                        int dotIndex = fileName.lastIndexOf('.');
                        String nameOnly = dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName;
                        fileName = nameOnly + ".mp4";
                    }
                }
            }
            request.setTitle(fileName);
            request.setDescription(getString(R.string.short_video_parser_download_description));
            // The MIME type is always video/mp4 whatever the link serves; the file goes to the
            // public Downloads folder and its notification stays after completion.
            request.setMimeType("video/mp4");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            manager.enqueue(request);
            TipDialog.show(getString(R.string.short_video_parser_download_started), WaitDialog.TYPE.SUCCESS);
        } catch (Exception ex) {
            TipDialog.show(getString(R.string.short_video_parser_download_failed), WaitDialog.TYPE.ERROR);
        }
    }

    private void browserDownload() {
        if (TextUtils.isEmpty(lastDownloadUrl)) {
            TipDialog.show(getString(R.string.short_video_parser_result_no_link), WaitDialog.TYPE.WARNING);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lastDownloadUrl));
            // Starts the link in a new task; if no app can open it, the exception is caught and
            // the link-failed tip shown.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            TipDialog.show(getString(R.string.tools_link_failed), WaitDialog.TYPE.ERROR);
        }
    }

    private boolean hasWritePermission() {
        // From Android 10 the code treats writing as allowed without asking; below that
        // WRITE_EXTERNAL_STORAGE must already be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestWritePermission() {
        // Does nothing from Android 10 on, matching hasWritePermission, which already returns true
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQ_WRITE_STORAGE
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant with a pending download retries downloadVideo, which now passes
        // hasWritePermission; a denial, an empty result or a grant with nothing pending clears the
        // flag and shows the download-failed tip.
        if (requestCode == REQ_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && pendingDownloadPermission) {
                pendingDownloadPermission = false;
                downloadVideo();
                return;
            }
            pendingDownloadPermission = false;
            TipDialog.show(getString(R.string.short_video_parser_download_failed), WaitDialog.TYPE.ERROR);
        }
    }

    private void openCoinGuide() {
        // A failed launch is swallowed, so the insufficient-balance tip already shown stays the
        // only feedback.
        try {
            startActivity(new Intent(this, CoinGuideActivity.class));
        } catch (Exception ignored) {
        }
    }
}
