/*
 * Shows one random image downloaded from a remote endpoint and lets a logged-in user pay coins to
 * save it to the shared image collection. Loading starts in onCreate and on Refresh:
 * loadRandomImage resets state and builds a unique URL, then downloadImageBytes fetches it off the
 * UI thread, reads the image bounds and posts the view updates back to the UI thread. Saving runs
 * saveCurrentImage, then ensureImageBytes (downloading again if no bytes are held), then
 * chargeAndSave (a server-side coin charge), then saveImageBytes (a MediaStore insert). Network
 * callbacks and UI code share the boolean flags and the current image fields, and updateControls
 * derives the Save button state from all of them.
 */
package com.gartaria.app.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RandomSimpleAnimeImageActivity extends AppCompatActivity {

    /**
     * The response body is used directly as image data, not parsed as JSON; loadRandomImage
     * appends a timestamp query to this base.
     */
    private static final String API_BASE = "http://api.dragonlongzhu.cn/api/tu_yitu.php";
    /**
     * A single static client shared by every instance, used by both the initial download and the
     * download in ensureImageBytes.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private ImageView previewImage;
    private TextView titleView;
    private TextView authorView;
    private TextView pidView;
    private TextView sizeView;
    private TextView tagsView;
    private ProgressBar loadingView;
    private MaterialButton refreshButton;
    private MaterialButton saveButton;

    /**
     * Mirrors the spinner state set through setLoading; each outcome of a download started by
     * loadRandomImage sets it back to false.
     */
    private boolean isLoading;
    /**
     * Stops loadRandomImage from starting a second request; both callbacks of downloadImageBytes
     * clear it.
     */
    private boolean isFetching;
    /**
     * Blocks a second consume request while one is pending; cleared as soon as the charge response
     * arrives.
     */
    private boolean isCharging;
    /**
     * Set while either download path has a request in flight; ensureImageBytes will not start
     * another download while it is set.
     */
    private boolean isDownloadingImage;
    /**
     * Only markImageReady sets this, and only when currentImageBytes holds data; it is one of the
     * conditions updateControls requires for Save.
     */
    private boolean isImageReady;
    /**
     * Only imageUrl, width and height are assigned in this class, so updateInfoViews shows its
     * fallback text for the title, author and tags.
     */
    private RandomAnimeImage currentImage;
    /**
     * Holds the raw downloaded body, which saveImageBytes writes out unchanged.
     */
    private byte[] currentImageBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_random_anime_image);

        MaterialToolbar toolbar = findViewById(R.id.randomAnimeToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle(R.string.random_image_simple_activity_title);

        previewImage = findViewById(R.id.randomAnimeImage);
        titleView = findViewById(R.id.randomAnimeTitle);
        authorView = findViewById(R.id.randomAnimeAuthor);
        pidView = findViewById(R.id.randomAnimePid);
        sizeView = findViewById(R.id.randomAnimeSize);
        tagsView = findViewById(R.id.randomAnimeTags);
        loadingView = findViewById(R.id.randomAnimeLoading);
        refreshButton = findViewById(R.id.randomAnimeRefresh);
        saveButton = findViewById(R.id.randomAnimeSave);

        setupStatusBarInset();

        refreshButton.setOnClickListener(v -> loadRandomImage());
        saveButton.setOnClickListener(v -> saveCurrentImage());

        // The first image loads as soon as the screen opens, so Save stays disabled until that
        // download finishes.
        loadRandomImage();
    }

    private void loadRandomImage() {
        // Pressing Refresh while a request is pending does nothing rather than starting a parallel
        // download.
        if (isFetching) {
            return;
        }
        isFetching = true;
        setLoading(true);
        // The old metadata and bytes are cleared so Save is disabled during the new load; the old
        // bitmap stays in previewImage until a new one decodes.
        currentImage = null;
        currentImageBytes = null;
        isImageReady = false;
        updateInfoViews(null);
        updateControls();
        // The current millisecond count makes each request URL different, so an HTTP cache cannot
        // hand back the previous image.
        String requestUrl = API_BASE + "?_ts=" + System.currentTimeMillis();
        // A fresh holder records the URL so ensureImageBytes can request it again if the bytes are
        // lost.
        RandomAnimeImage image = new RandomAnimeImage();
        image.imageUrl = requestUrl;
        currentImage = image;
        downloadImageBytes(requestUrl);
    }

    private void onLoadFailed() {
        // Called from OkHttp callback threads, so every flag and view change is posted to the UI
        // thread.
        runOnUiThread(() -> {
            isFetching = false;
            isDownloadingImage = false;
            setLoading(false);
            markImageNotReady();
            TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
        });
    }

    private void setLoading(boolean loading) {
        isLoading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Refresh is disabled while loading, and Save is re-evaluated because isLoading is one of
        // its conditions.
        refreshButton.setEnabled(!loading);
        updateControls();
    }

    private void updateInfoViews(RandomAnimeImage image) {
        // A null image blanks every field, with "--" as the title placeholder.
        if (image == null) {
            titleView.setText("--");
            authorView.setText("");
            pidView.setText("");
            sizeView.setText("");
            tagsView.setText("");
            return;
        }
        String title = TextUtils.isEmpty(image.title) ? getString(R.string.random_image_simple_activity_title) : image.title;
        titleView.setText(title);
        String author = TextUtils.isEmpty(image.author) ? "--" : image.author;
        authorView.setText(getString(R.string.random_anime_info_author, author));
        // A pid of zero or less hides that line; because pid is never set here, the line stays
        // empty.
        if (image.pid > 0) {
            pidView.setText(getString(R.string.random_anime_info_pid, image.pid));
        } else {
            pidView.setText("");
        }
        // Width and height come from the bounds decode; unknown or undecodable sizes (0 or -1)
        // hide the size line.
        if (image.width > 0 && image.height > 0) {
            sizeView.setText(getString(R.string.random_anime_info_size, image.width, image.height));
        } else {
            sizeView.setText("");
        }
        String tags = TextUtils.isEmpty(image.tags) ? "--" : image.tags;
        tagsView.setText(getString(R.string.random_anime_info_tags, tags));
        applyImageAspectRatio(image);
    }

    private void downloadImageBytes(String url) {
        // An empty URL only clears the bytes and starts no request.
        if (TextUtils.isEmpty(url)) {
            currentImageBytes = null;
            return;
        }
        isDownloadingImage = true;
        Request request = buildDragonAwareRequest(url);
        // Both callbacks run on an OkHttp worker thread, so only the UI updates inside
        // runOnUiThread may touch views.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isDownloadingImage = false;
                isFetching = false;
                runOnUiThread(() -> {
                    setLoading(false);
                    currentImageBytes = null;
                    markImageNotReady();
                    TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isDownloadingImage = false;
                isFetching = false;
                // A non-2xx status closes the response body and goes through the shared failure
                // handler.
                if (!response.isSuccessful()) {
                    response.close();
                    onLoadFailed();
                    return;
                }
                try {
                    // The whole body is read into memory; a read error is treated like an empty
                    // body.
                    currentImageBytes = response.body() != null ? response.body().bytes() : null;
                } catch (IOException e) {
                    currentImageBytes = null;
                }
                // An empty body counts as a failed load, so Save never gets zero-length data.
                if (currentImageBytes == null || currentImageBytes.length == 0) {
                    onLoadFailed();
                    return;
                }
                int width = 0;
                int height = 0;
                if (currentImageBytes != null && currentImageBytes.length > 0) {
                    // inJustDecodeBounds reads only the header dimensions without building a
                    // bitmap; a 1200x1800 image gives width 1200 and height 1800, while unreadable
                    // data gives -1 for both, which later checks treat as unknown.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(currentImageBytes, 0, currentImageBytes.length, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
                // Reuses the holder created by loadRandomImage, so the URL recorded there stays
                // with the bytes.
                RandomAnimeImage image = currentImage != null ? currentImage : new RandomAnimeImage();
                image.imageUrl = url;
                image.width = width;
                image.height = height;
                currentImage = image;

                // setLoading(false) runs before markImageReady so that isLoading is already false
                // when updateControls decides whether Save is enabled.
                runOnUiThread(() -> {
                    setLoading(false);
                    trySetPreviewImage(currentImageBytes);
                    updateInfoViews(currentImage);
                    applyImageAspectRatio(currentImage);
                    markImageReady();
                });
            }
        });
    }

    private void saveCurrentImage() {
        // Checks run in order: an image exists, the user is logged in (otherwise the account
        // screen opens), and the user is not banned. Only then are the bytes confirmed, so the
        // coin charge never starts without data to save.
        if (currentImage == null) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(getString(R.string.tools_login_required), WaitDialog.TYPE.WARNING);
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }
        if (!ensureCoinAccessAllowed()) {
            return;
        }
        ensureImageBytes(imageBytes -> chargeAndSave(imageBytes));
    }

    private void ensureImageBytes(ImageBytesCallback callback) {
        // When bytes are already held, the callback runs right away on the calling thread; here
        // that is the click handler on the UI thread.
        if (currentImageBytes != null && currentImageBytes.length > 0) {
            isImageReady = true;
            updateControls();
            callback.onReady(currentImageBytes);
            return;
        }
        // A download in flight means the bytes may still arrive, so this only shows a tip instead
        // of starting another request.
        if (isDownloadingImage) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        if (currentImage == null || TextUtils.isEmpty(currentImage.imageUrl)) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        // A modal wait dialog covers this download, unlike the inline spinner used by
        // loadRandomImage; every outcome dismisses it.
        WaitDialog.show(getString(R.string.random_anime_loading));
        Request request = buildDragonAwareRequest(currentImage.imageUrl);
        isDownloadingImage = true;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                isDownloadingImage = false;
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    markImageNotReady();
                    TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                isDownloadingImage = false;
                if (!response.isSuccessful()) {
                    response.close();
                    runOnUiThread(() -> {
                        WaitDialog.dismiss();
                        markImageNotReady();
                        TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                    });
                    return;
                }
                try {
                    currentImageBytes = response.body() != null ? response.body().bytes() : null;
                } catch (IOException e) {
                    currentImageBytes = null;
                }
                int width = 0;
                int height = 0;
                if (currentImageBytes != null && currentImageBytes.length > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(currentImageBytes, 0, currentImageBytes.length, options);
                    width = options.outWidth;
                    height = options.outHeight;
                }
                // Only the dimensions are refreshed here; imageUrl keeps the value the download
                // used.
                if (currentImage == null) {
                    currentImage = new RandomAnimeImage();
                }
                currentImage.width = width;
                currentImage.height = height;
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    // The empty-body check runs after the dialog is dismissed, so the dialog
                    // closes on this path as well.
                    if (currentImageBytes == null || currentImageBytes.length == 0) {
                        markImageNotReady();
                        TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                        return;
                    }
                    trySetPreviewImage(currentImageBytes);
                    updateInfoViews(currentImage);
                    applyImageAspectRatio(currentImage);
                    markImageReady();
                    // The callback runs only after the preview and the ready state are updated, so
                    // the charge follows a visible image.
                    callback.onReady(currentImageBytes);
                });
            }
        });
    }

    private void chargeAndSave(byte[] imageBytes) {
        if (isCharging) {
            return;
        }
        isCharging = true;
        WaitDialog.show(getString(R.string.random_anime_charge_processing));
        // Asks the app server to deduct coins for one save; the bytes are written only after this
        // request reports success.
        ApiClient.post(this, "/random-anime/consume", true).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest req, JsonMap result, Exception e) {
                // Clearing the flag and the dialog first lets every branch below end without more
                // cleanup.
                isCharging = false;
                WaitDialog.dismiss();
                if (e != null) {
                    TipDialog.show(getString(R.string.random_anime_charge_failed), WaitDialog.TYPE.ERROR);
                    openCoinGuide();
                    return;
                }
                if (result != null && result.getBoolean("success")) {
                    JsonMap data = result.getJsonMap("data");
                    if (data != null) {
                        int balance = data.getInt("balance");
                        // Only a non-negative balance is copied into the cached profile; the save
                        // goes ahead either way.
                        if (balance >= 0) {
                            UserProfile profile = AccountManager.getProfile();
                            if (profile != null) {
                                profile.coins = balance;
                                AccountManager.updateProfile(profile);
                            }
                        }
                    }
                    saveImageBytes(imageBytes);
                    return;
                }
                String code = result != null ? result.getString("code") : null;
                // The code is compared case-insensitively; this case shows the not-enough-coins
                // warning instead of a generic error.
                if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
                    TipDialog.show(getString(R.string.wallpaper_creator_not_enough_coins), WaitDialog.TYPE.WARNING);
                    openCoinGuide();
                    return;
                }
                // Falls back to the generic charge-failed text when the server sends no message.
                // Like every other failure branch, this one opens the coin guide.
                String msg = result != null ? result.getString("message") : null;
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.random_anime_charge_failed);
                }
                TipDialog.show(msg, WaitDialog.TYPE.ERROR);
                openCoinGuide();
            }
        });
    }

    private void saveImageBytes(byte[] data) {
        if (data == null || data.length == 0) {
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
            return;
        }
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            // The millisecond timestamp makes each display name different, for example
            // random_anime_<millis>.jpg. The MIME type is always image/jpeg whatever format the
            // bytes are in.
            String filename = "random_anime_" + System.currentTimeMillis() + ".jpg";
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from API level Q, so older devices store the file in the
            // collection's default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/RandomAnime");
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
                return;
            }
            // try-with-resources closes the stream on every path, including the early return.
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream == null) {
                    // Deletes the entry that was just inserted, so no empty item stays in the
                    // gallery when writing cannot begin.
                    resolver.delete(uri, null, null);
                    TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                outputStream.write(data);
                outputStream.flush();
            } catch (IOException e) {
                resolver.delete(uri, null, null);
                // Rethrowing sends the error to the outer catch, so the failure dialog is shown
                // once after the partial entry is removed.
                throw e;
            }
            PopTip.show(getString(R.string.random_anime_save_success));
        } catch (IOException e) {
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
        }
    }

    private void applyImageAspectRatio(RandomAnimeImage image) {
        // Unknown sizes (0 or -1 from the bounds decode) leave the current layout height
        // unchanged.
        if (image.width <= 0 || image.height <= 0) {
            return;
        }
        // Posting defers the measurement until after layout, when getWidth returns a real value;
        // the parent's width is the fallback.
        previewImage.post(() -> {
            int containerWidth = previewImage.getWidth();
            if (containerWidth <= 0) {
                View parent = (View) previewImage.getParent();
                if (parent != null) {
                    containerWidth = parent.getWidth();
                }
            }
            if (containerWidth <= 0) {
                return;
            }
            // Height is the container width scaled by the image's height-to-width ratio: a 1080 px
            // container with a 1200x1800 image gives 1080 * 1.5 = 1620 px. Math.max keeps it at
            // least 1 px.
            int targetHeight = Math.max(1, Math.round(containerWidth * ((float) image.height / image.width)));
            ViewGroup.LayoutParams params = previewImage.getLayoutParams();
            // Layout params are set again only when the height changes, which avoids an extra
            // layout pass.
            if (params.height != targetHeight) {
                params.height = targetHeight;
                previewImage.setLayoutParams(params);
            }
        });
    }

    private boolean ensureCoinAccessAllowed() {
        UserProfile profile = AccountManager.getProfile();
        // A missing profile is allowed through; only a profile marked banned blocks spending
        // coins.
        if (profile != null && profile.isBanned) {
            TipDialog.show(getString(R.string.coin_usage_blocked_banned), WaitDialog.TYPE.WARNING);
            return false;
        }
        return true;
    }

    // Requests to the dragonlongzhu.cn host carry browser-like headers and a referer
    private Request buildDragonAwareRequest(String url) {
        // The host test is a substring match on the whole URL; any other URL gets a plain request
        // with no extra headers.
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(url) && url.contains("dragonlongzhu.cn")) {
            builder.header("Referer", normalizeDragonReferer(url))
                    .header("User-Agent", chromeUserAgent())
                    .header("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                    .header("Accept-Language", "zh-CN,zh;q=0.9");
        }
        return builder.build();
    }

    /**
     * Reduces the URL to scheme, host and a trailing slash, dropping the path and the query; the
     * catch branch returns a fixed root of the same host.
     */
    private String normalizeDragonReferer(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getScheme() + "://" + uri.getHost() + "/";
        } catch (Exception ignored) {
            return "http://api.dragonlongzhu.cn/";
        }
    }

    private String chromeUserAgent() {
        // A fixed mobile browser User-Agent string, the same for every request.
        return "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
    }

    private void setupStatusBarInset() {
        // The spacer is optional in the layout; without it, no inset handling is set up.
        View spacer = findViewById(R.id.randomAnimeStatusSpacer);
        if (spacer == null) {
            return;
        }
        // Edge-to-edge drawing puts content under the status bar, so the spacer height is matched
        // to the status bar's top inset whenever insets change.
        ViewCompat.setOnApplyWindowInsetsListener(spacer, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params.height != top) {
                params.height = top;
                v.setLayoutParams(params);
            }
            // The insets are returned unconsumed so other views still receive them.
            return insets;
        });
        // Asks for an insets pass now, so the spacer gets a height without waiting for a later
        // window change.
        ViewCompat.requestApplyInsets(spacer);
    }

    private void markImageReady() {
        // Readiness is derived from the bytes, so calling this after an empty download still
        // leaves Save disabled.
        isImageReady = currentImageBytes != null && currentImageBytes.length > 0;
        updateControls();
    }

    private void trySetPreviewImage(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // A full decode for display; data the platform cannot decode returns null and the previous
        // bitmap stays.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    private void markImageNotReady() {
        isImageReady = false;
        updateControls();
    }

    private void updateControls() {
        // Save needs every flag to be idle plus non-empty bytes, so any pending download or load
        // disables it.
        boolean canSave = !isLoading
                && !isFetching
                && !isDownloadingImage
                && isImageReady
                && currentImage != null
                && currentImageBytes != null
                && currentImageBytes.length > 0;
        saveButton.setEnabled(canSave);
    }

    private void openCoinGuide() {
        try {
            // A failure to start the guide screen is ignored, so the error dialog already shown is
            // not followed by a crash.
            startActivity(new Intent(this, CoinGuideActivity.class));
        } catch (Exception ignored) {}
    }

    /**
     * Receives the non-empty bytes once ensureImageBytes has them; both paths call it on the UI
     * thread.
     */
    private interface ImageBytesCallback {
        void onReady(byte[] bytes);
    }

    /**
     * A plain mutable holder shared through currentImage; zero width or height means the size is
     * unknown.
     */
    private static final class RandomAnimeImage {
        int pid;
        String title;
        String author;
        String tags;
        String imageUrl;
        int width;
        int height;
    }
}
