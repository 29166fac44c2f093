/*
 * Shows one random picture at a time and lets the user pay coins to save it to the gallery. A load
 * runs in two chained background requests: the API returns a plain-text image URL, then the bytes
 * at that URL are downloaded, measured and shown. Saving runs in a fixed order: storage permission
 * on older Android versions, then login, then a ban check, a confirmation dialog, making sure the
 * bytes are present, a server charge on a worker thread, and finally a MediaStore write. Network
 * callbacks and the charge thread share the boolean flags and the current image fields with the UI
 * thread. UI work is posted back with runOnUiThread, and updateControls works out from all of
 * these whether the save button is enabled.
 */
package com.gartaria.app.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.RestClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RandomAnimeImageActivity extends AppCompatActivity {

    /**
     * The endpoint's response body is treated as a single image URL: it is trimmed and must start
     * with "http".
     */
    private static final String API_BASE = "http://img.hotkp.cn/tex/sjst.php";
    /**
     * Request code that onRequestPermissionsResult matches to resume a save that waited for the
     * permission prompt.
     */
    private static final int REQ_WRITE_STORAGE = 101;
    /**
     * Sent with both the API request and every image download built by buildImageRequest.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Android) RandomAnime/1.0";
    /**
     * Added as the Referer header only when the image host contains one of the two substrings
     * checked in buildImageRequest.
     */
    private static final String PIXIV_REFERER = "https://www.pixiv.net/";

    /**
     * Static, so one client and its connection pool serve every instance of this activity.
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
     * Set as soon as the API returns a URL, before the bytes arrive. Width and height are filled
     * in later from the decoded image bounds.
     */
    @Nullable
    private RandomAnimeImage currentImage;
    /**
     * Raw downloaded bytes. These same bytes are shown in the preview and written to the gallery
     * without re-encoding.
     */
    @Nullable
    private byte[] currentImageBytes;
    /**
     * True from the start of loadRandomImage until the image download succeeds or fails, so
     * repeated refresh taps are ignored.
     */
    private boolean isFetching;
    /**
     * True while an image download is in flight. ensureImageBytes reads it to avoid starting a
     * second download.
     */
    private boolean isDownloadingImage;
    /**
     * Mirrors the spinner's visibility so updateControls can include it.
     */
    private boolean isLoading;
    /**
     * Blocks a second charge request while one is still running.
     */
    private boolean isCharging;
    /**
     * Records that a save was asked for before the permission prompt, so a later grant can resume
     * it.
     */
    private boolean pendingSaveRequest;
    /**
     * Only markImageReady can set this to true, and only when non-empty bytes are held.
     */
    private boolean isImageReady;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_random_anime_image);

        MaterialToolbar toolbar = findViewById(R.id.randomAnimeToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle(R.string.random_anime_activity_title);

        previewImage = findViewById(R.id.randomAnimeImage);
        titleView = findViewById(R.id.randomAnimeTitle);
        authorView = findViewById(R.id.randomAnimeAuthor);
        pidView = findViewById(R.id.randomAnimePid);
        sizeView = findViewById(R.id.randomAnimeSize);
        tagsView = findViewById(R.id.randomAnimeTags);
        loadingView = findViewById(R.id.randomAnimeLoading);
        refreshButton = findViewById(R.id.randomAnimeRefresh);
        saveButton = findViewById(R.id.randomAnimeSave);

        // EdgeToEdge lets content draw under the status bar, so the spacer view has to be sized to
        // the inset.
        setupStatusBarInset();

        refreshButton.setOnClickListener(v -> loadRandomImage());
        saveButton.setOnClickListener(v -> saveCurrentImage());

        loadRandomImage();
    }

    /**
     * First stage of a load: it clears the old image and asks the API for a URL. On success it
     * hands off to downloadImageBytes, which finishes the load.
     */
    private void loadRandomImage() {
        if (isFetching) {
            return;
        }
        // Resets state before the request so the save button turns off and stale bytes cannot be
        // saved while the new image loads.
        isFetching = true;
        setLoading(true);
        currentImage = null;
        currentImageBytes = null;
        isImageReady = false;
        updateInfoViews(null);
        updateControls();

        Request request = new Request.Builder()
                .url(API_BASE)
                .addHeader("User-Agent", USER_AGENT)
                .build();

        // OkHttp runs these callbacks on its own thread, so any view change is posted with
        // runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    isFetching = false;
                    setLoading(false);
                    TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Closing an unsuccessful response releases its connection back to the pool.
                if (!response.isSuccessful()) {
                    response.close();
                    onLoadFailed();
                    return;
                }
                String body;
                try {
                    // string() reads the whole body. A missing body becomes an empty string, which
                    // the check below then rejects.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onLoadFailed();
                    return;
                }
                // A body made of whitespace around a URL starting with "http" is accepted once
                // trimmed. An empty body, or text such as an error message, goes to onLoadFailed.
                String imageUrl = body == null ? "" : body.trim();
                if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
                    onLoadFailed();
                    return;
                }
                RandomAnimeImage image = new RandomAnimeImage();
                image.imageUrl = imageUrl;
                currentImage = image;
                runOnUiThread(() -> updateInfoViews(image));
                // Called directly on the callback thread, so the second request is chained without
                // passing through the UI thread.
                downloadImageBytes(imageUrl);
            }
        });
    }

    /**
     * Common failure path for both stages. It posts itself to the UI thread, so it is safe to call
     * from any network callback.
     */
    private void onLoadFailed() {
        runOnUiThread(() -> {
            isFetching = false;
            isDownloadingImage = false;
            setLoading(false);
            markImageNotReady();
            TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
        });
    }

    /**
     * Also disables refresh while loading, and re-evaluates the save button because isLoading is
     * one of its conditions.
     */
    private void setLoading(boolean loading) {
        isLoading = loading;
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        refreshButton.setEnabled(!loading);
        updateControls();
    }

    /**
     * A null image puts "--" in the title and clears the other rows. Otherwise empty text fields
     * fall back to the activity title or "--".
     */
    private void updateInfoViews(@Nullable RandomAnimeImage image) {
        if (image == null) {
            titleView.setText("--");
            authorView.setText("");
            pidView.setText("");
            sizeView.setText("");
            tagsView.setText("");
            return;
        }
        titleView.setText(TextUtils.isEmpty(image.title) ? getString(R.string.random_anime_activity_title) : image.title);
        authorView.setText(getString(R.string.random_anime_info_author, TextUtils.isEmpty(image.author) ? "--" : image.author));
        // A pid or size of zero or below counts as unknown and leaves its row empty instead of
        // showing 0.
        if (image.pid > 0) {
            pidView.setText(getString(R.string.random_anime_info_pid, image.pid));
        } else {
            pidView.setText("");
        }
        if (image.width > 0 && image.height > 0) {
            sizeView.setText(getString(R.string.random_anime_info_size, image.width, image.height));
        } else {
            sizeView.setText("");
        }
        tagsView.setText(getString(R.string.random_anime_info_tags, TextUtils.isEmpty(image.tags) ? "--" : image.tags));
        // Has no effect until both dimensions are known, so the first call right after the API
        // response usually changes nothing.
        applyImageAspectRatio(image);
    }

    /**
     * Second stage of a load: it fetches the bytes, reads their size without a full decode, and on
     * the UI thread shows the bitmap and enables saving.
     */
    private void downloadImageBytes(@Nullable String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            currentImageBytes = null;
            return;
        }
        isDownloadingImage = true;
        Request request = buildImageRequest(imageUrl);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Both flags are cleared here because this callback ends the chain that
                // loadRandomImage started.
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
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                isDownloadingImage = false;
                isFetching = false;
                if (!response.isSuccessful()) {
                    response.close();
                    onLoadFailed();
                    return;
                }
                try {
                    // bytes() reads the entire image into memory. A read error is treated the same
                    // as an empty body.
                    currentImageBytes = response.body() != null ? response.body().bytes() : null;
                } catch (IOException e) {
                    currentImageBytes = null;
                }
                if (currentImageBytes == null || currentImageBytes.length == 0) {
                    onLoadFailed();
                    return;
                }
                int width = 0;
                int height = 0;
                // inJustDecodeBounds makes decodeByteArray fill only outWidth and outHeight. For
                // bytes that cannot be decoded these are -1, so the image is left with no size.
                if (currentImageBytes != null && currentImageBytes.length > 0) {
                    // Read the image dimensions without decoding the pixels
                    BitmapFactory.Options decodeBounds = new BitmapFactory.Options();
                    decodeBounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(currentImageBytes, 0, currentImageBytes.length, decodeBounds);
                    width = decodeBounds.outWidth;
                    height = decodeBounds.outHeight;
                }
                // Dimensions that are already positive are kept. Only zero or negative values are
                // replaced with the measured ones.
                RandomAnimeImage image = currentImage != null ? currentImage : new RandomAnimeImage();
                image.imageUrl = imageUrl;
                if (image.width <= 0) {
                    image.width = width;
                }
                if (image.height <= 0) {
                    image.height = height;
                }
                currentImage = image;
                // setLoading(false) runs before markImageReady so that updateControls sees
                // isLoading cleared when it turns the save button on.
                runOnUiThread(() -> {
                    setLoading(false);
                    updateInfoViews(currentImage);
                    applyImageAspectRatio(currentImage);
                    tryDisplayDownloadedBitmap();
                    markImageReady();
                });
            }
        });
    }

    /**
     * Below Android Q, a missing storage permission parks the request in pendingSaveRequest and
     * opens the prompt. onRequestPermissionsResult calls back here after a grant.
     */
    private void saveCurrentImage() {
        if (!hasWritePermission()) {
            pendingSaveRequest = true;
            requestWritePermission();
            return;
        }
        performSaveCurrentImage();
    }

    /**
     * Checks in order that an image exists, the user is logged in and the profile is not banned.
     * Only then is the paid confirmation shown, so no charge happens before the user agrees.
     */
    private void performSaveCurrentImage() {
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
        showChargeConfirmDialog();
    }

    /**
     * Passes bytes that are already held straight to the callback. Otherwise it downloads them
     * again behind a wait dialog, but refuses while another download is running or no URL is
     * known. The callback only ever gets non-empty bytes on the UI thread.
     */
    private void ensureImageBytes(ImageBytesCallback callback) {
        if (currentImageBytes != null && currentImageBytes.length > 0) {
            isImageReady = true;
            updateControls();
            callback.onReady(currentImageBytes);
            return;
        }
        if (isDownloadingImage) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        if (currentImage == null || TextUtils.isEmpty(currentImage.imageUrl)) {
            PopTip.show(getString(R.string.random_anime_not_ready));
            return;
        }
        WaitDialog.show(getString(R.string.random_anime_loading));
        Request request = buildImageRequest(currentImage.imageUrl);
        // Set before enqueueing so that a second tap during the request hits the
        // isDownloadingImage check above.
        isDownloadingImage = true;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                isDownloadingImage = false;
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    markImageNotReady();
                    TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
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
                    // Read the image dimensions without decoding the pixels
                    BitmapFactory.Options decodeBounds = new BitmapFactory.Options();
                    decodeBounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(currentImageBytes, 0, currentImageBytes.length, decodeBounds);
                    width = decodeBounds.outWidth;
                    height = decodeBounds.outHeight;
                }
                // Creates a holder if none exists, so the dimension fill-in below never
                // dereferences null.
                if (currentImage == null) {
                    currentImage = new RandomAnimeImage();
                }
                if (currentImage.width <= 0) {
                    currentImage.width = width;
                }
                if (currentImage.height <= 0) {
                    currentImage.height = height;
                }
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    // The empty-bytes check is done on the UI thread, after the wait dialog is
                    // dismissed, so the dialog closes on every outcome.
                    if (currentImageBytes == null || currentImageBytes.length == 0) {
                        markImageNotReady();
                        TipDialog.show(getString(R.string.random_anime_load_failed), WaitDialog.TYPE.ERROR);
                        return;
                    }
                    updateInfoViews(currentImage);
                    applyImageAspectRatio(currentImage);
                    markImageReady();
                    callback.onReady(currentImageBytes);
                });
            }
        });
    }

    /**
     * Inserts a MediaStore image row named from the current time in milliseconds, then streams the
     * bytes into it. Any failure shows one save-failed message.
     */
    private void saveImageBytes(@Nullable byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
            return;
        }
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "random_anime_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH is a MediaStore column only from Android Q, so older versions use the
            // default images location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/RandomAnime");
            }
            // A null Uri means the provider refused the insert, and no row exists to clean up.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
                return;
            }
            // try-with-resources closes the stream. On an open or write failure the inserted row
            // is deleted, so no empty gallery entry is left behind.
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                if (outputStream == null) {
                    resolver.delete(uri, null, null);
                    TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                outputStream.write(bytes);
                outputStream.flush();
            } catch (IOException e) {
                resolver.delete(uri, null, null);
                // Rethrown so the outer catch shows the single save-failed dialog.
                throw e;
            }
            PopTip.show(getString(R.string.random_anime_save_success));
        } catch (IOException e) {
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
        }
    }

    /**
     * A missing profile is allowed through. Only a profile marked banned blocks coin use.
     */
    private boolean ensureCoinAccessAllowed() {
        UserProfile profile = AccountManager.getProfile();
        if (profile != null && profile.isBanned) {
            TipDialog.show(getString(R.string.coin_usage_blocked_banned), WaitDialog.TYPE.WARNING);
            return false;
        }
        return true;
    }

    /**
     * RestClient.postJson is called on a plain new thread, which suggests a blocking call. The
     * outcome is posted to handleChargeResponse along with the bytes, which are saved only if the
     * charge succeeds.
     */
    private void chargeAndSave(byte[] imageBytes) {
        if (isCharging) {
            return;
        }
        isCharging = true;
        WaitDialog.show(getString(R.string.random_anime_charge_processing));
        new Thread(() -> {
            try {
                JsonMap response = RestClient.postJson(this, "/random-anime/consume", null, true);
                runOnUiThread(() -> handleChargeResponse(response, null, imageBytes));
            } catch (Exception e) {
                runOnUiThread(() -> handleChargeResponse(null, e, imageBytes));
            }
        }).start();
    }

    /**
     * Runs on the UI thread. It clears isCharging and the wait dialog first, so every exit path
     * below leaves them reset.
     */
    private void handleChargeResponse(@Nullable JsonMap response, @Nullable Exception error, @Nullable byte[] imageBytes) {
        isCharging = false;
        WaitDialog.dismiss();
        if (error != null) {
            TipDialog.show(getString(R.string.random_anime_charge_failed), WaitDialog.TYPE.ERROR);
            openCoinGuide();
            return;
        }
        // A missing response or success=false counts as failure. A code of INSUFFICIENT_BALANCE,
        // in any letter case, gets the not-enough-coins message; otherwise the server's message is
        // shown, or a generic one if it is empty.
        if (response == null || !response.getBoolean("success")) {
            String code = response != null ? response.getString("code") : null;
            if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
                TipDialog.show(getString(R.string.wallpaper_creator_not_enough_coins), WaitDialog.TYPE.WARNING);
                openCoinGuide();
                return;
            }
            String message = response != null ? response.getString("message") : null;
            TipDialog.show(TextUtils.isEmpty(message) ? getString(R.string.random_anime_charge_failed) : message, WaitDialog.TYPE.ERROR);
            openCoinGuide();
            return;
        }
        // A successful charge may return the new balance. It is copied into the cached profile
        // only when it is zero or above, and the save goes ahead whether or not data is present.
        JsonMap data = response.getJsonMap("data");
        if (data != null) {
            int balance = data.getInt("balance");
            if (balance >= 0) {
                UserProfile profile = AccountManager.getProfile();
                if (profile != null) {
                    profile.coins = balance;
                    AccountManager.updateProfile(profile);
                }
            }
        }
        saveImageBytes(imageBytes);
    }

    /**
     * The literal 1 is the coin cost shown in the confirmation text. OK runs ensureImageBytes with
     * chargeAndSave as its callback.
     */
    private void showChargeConfirmDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.random_anime_activity_title)
                .setMessage(getString(R.string.random_anime_charge_confirm, 1))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ensureImageBytes(this::chargeAndSave))
                .setCancelable(true)
                .show();
    }

    /**
     * Resizes the preview's height to match the image's aspect ratio at the width it actually has.
     */
    private void applyImageAspectRatio(@NonNull RandomAnimeImage image) {
        if (image.width <= 0 || image.height <= 0) {
            return;
        }
        // Posted so it runs after layout, when getWidth returns the measured width. If the view is
        // still zero wide, the parent's width is used.
        previewImage.post(() -> {
            int targetWidth = previewImage.getWidth();
            if (targetWidth <= 0) {
                View parent = (View) previewImage.getParent();
                if (parent != null) {
                    targetWidth = parent.getWidth();
                }
            }
            if (targetWidth <= 0) {
                return;
            }
            // Height over width times the target width. For example, a 1200×1800 image in a
            // 1080-pixel view gives 1.5 × 1080 = 1620, and the minimum is 1 pixel.
            int targetHeight = Math.max(1, Math.round((float) image.height / image.width * targetWidth));
            ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
            // setLayoutParams is called only when the height changes, so no needless relayout is
            // requested.
            if (layoutParams.height != targetHeight) {
                layoutParams.height = targetHeight;
                previewImage.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Does a full decode on the UI thread. If decoding returns null, the previous drawable is left
     * in place.
     */
    private void tryDisplayDownloadedBitmap() {
        if (currentImageBytes == null || currentImageBytes.length == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(currentImageBytes, 0, currentImageBytes.length);
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * The Referer is added only for matching hosts. If URI.create rejects the URL, the exception
     * is ignored and the request is sent without it.
     */
    private Request buildImageRequest(@NonNull String url) {
        Request.Builder builder = new Request.Builder().url(url)
                .addHeader("User-Agent", USER_AGENT);
        try {
            String host = URI.create(url).getHost();
            if (host != null && (host.contains("pixiv") || host.contains("pximg"))) {
                builder.addHeader("Referer", PIXIV_REFERER);
            }
        } catch (Exception ignored) {
        }
        return builder.build();
    }

    /**
     * Keeps the spacer's height equal to the status bar's top inset, which is needed because
     * edge-to-edge drawing puts content under the bar.
     */
    private void setupStatusBarInset() {
        View statusSpacer = findViewById(R.id.randomAnimeStatusSpacer);
        if (statusSpacer == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(statusSpacer, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            if (layoutParams.height != statusBars.top) {
                layoutParams.height = statusBars.top;
                v.setLayoutParams(layoutParams);
            }
            // Insets are returned without being consumed, so other views still receive them.
            return insets;
        });
        // Triggers the first insets pass; the listener alone would wait for a later dispatch.
        ViewCompat.requestApplyInsets(statusSpacer);
    }

    /**
     * Readiness follows whether non-empty bytes are actually held, not just that a download
     * finished.
     */
    private void markImageReady() {
        isImageReady = currentImageBytes != null && currentImageBytes.length > 0;
        updateControls();
    }

    private void markImageNotReady() {
        isImageReady = false;
        updateControls();
    }

    /**
     * The save button is enabled only when nothing is loading or downloading and a ready image
     * with non-empty bytes is held.
     */
    private void updateControls() {
        boolean enabled = !isLoading
                && !isFetching
                && !isDownloadingImage
                && isImageReady
                && currentImage != null
                && currentImageBytes != null
                && currentImageBytes.length > 0;
        saveButton.setEnabled(enabled);
    }

    /**
     * From Android Q, adding to the app's own MediaStore images needs no storage permission, so
     * this returns true.
     */
    private boolean hasWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQ_WRITE_STORAGE);
    }

    /**
     * A grant while a save is pending calls saveCurrentImage again, which now passes the
     * permission check. A denial, or a result with no pending save, clears the flag and reports
     * the save as failed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_WRITE_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingSaveRequest) {
                pendingSaveRequest = false;
                saveCurrentImage();
                return;
            }
            pendingSaveRequest = false;
            TipDialog.show(getString(R.string.random_anime_save_failed), WaitDialog.TYPE.ERROR);
        }
    }

    /**
     * Exceptions from startActivity are swallowed, so a failure to open the guide never breaks the
     * charge-failure path.
     */
    private void openCoinGuide() {
        try {
            startActivity(new Intent(this, CoinGuideActivity.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the image bytes on the UI thread once ensureImageBytes has made sure they are
     * present and non-empty.
     */
    private interface ImageBytesCallback {
        void onReady(@NonNull byte[] bytes);
    }

    /**
     * Mutable holder for the current image. A width or height of zero or below means the size is
     * not known yet.
     */
    private static final class RandomAnimeImage {
        @Nullable
        String imageUrl;
        @Nullable
        String title;
        @Nullable
        String author;
        int pid;
        int width;
        int height;
        @Nullable
        String tags;
    }
}
