/*
 * Builds a two-layer "hidden" PNG whose cover picture shows on a white background and whose second
 * picture appears on a black one, then saves it to the device gallery. The user picks both images
 * through content pickers, and the generate button runs a chain: storage permission check on older
 * Android, login check, confirmation dialog, then a paid server call. Only a successful charge
 * starts a background thread that decodes, scales, crops, converts to gray, level-shifts and
 * blends the two images. The `isCharging` and `pendingGenerate` flags carry state between those
 * asynchronous steps, and results come back to the UI thread through `runOnUiThread`.
 */
package com.gartaria.app.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.gartaria.app.network.RestClient;
import com.gartaria.app.util.HotkpImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HiddenImageActivity extends AppCompatActivity {
    /**
     * Request code passed to `requestPermissions` and matched again in
     * `onRequestPermissionsResult` so other permission results are ignored.
     */
    private static final int REQUEST_WRITE_PERMISSION = 2103;
    /**
     * Upper bound in pixels for the longer edge of each decoded image, limiting memory for the two
     * bitmaps and the pixel arrays built from them.
     */
    private static final int MAX_DIMENSION = 1280;

    private MaterialToolbar toolbar;
    private MaterialButton pickCoverButton;
    private MaterialButton pickRevealButton;
    private MaterialButton generateButton;
    private ImageView coverPreview;
    private ImageView revealPreview;
    private TextView hintView;

    /**
     * Both URIs stay null until the matching picker returns a result; generation refuses to run
     * while either is null.
     */
    private Uri coverUri;
    private Uri revealUri;
    /**
     * Set when generation had to wait for a permission dialog, so a grant can resume the flow;
     * cleared whatever the dialog's result.
     */
    private boolean pendingGenerate = false;
    /**
     * Blocks a second charge request while one is still in flight, for example after a double tap
     * on OK.
     */
    private boolean isCharging = false;

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the result API requires. A null URI means the user cancelled, and the previous choice is
     * kept.
     */
    private final ActivityResultLauncher<String> coverPicker =
        registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                coverUri = uri;
                HotkpImageLoader.load(coverPreview, uri, builder ->
                    builder.placeholder(R.drawable.recyclerview_pic));
            }
        });

    private final ActivityResultLauncher<String> revealPicker =
        registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                revealUri = uri;
                HotkpImageLoader.load(revealPreview, uri, builder ->
                    builder.placeholder(R.drawable.recyclerview_pic));
            }
        });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_image);

        toolbar = findViewById(R.id.hiddenToolbar);
        pickCoverButton = findViewById(R.id.btnPickCover);
        pickRevealButton = findViewById(R.id.btnPickReveal);
        generateButton = findViewById(R.id.btnGenerateHidden);
        coverPreview = findViewById(R.id.coverPreview);
        revealPreview = findViewById(R.id.revealPreview);
        hintView = findViewById(R.id.hiddenHint);

        toolbar.setTitle(R.string.hidden_image_activity_title);
        toolbar.setNavigationOnClickListener(v -> finish());

        View appBar = findViewById(R.id.hiddenAppBar);
        if (appBar != null) {
            // The original padding is captured once, so each inset pass sets top padding to
            // original plus status bar height instead of adding to what the previous pass left.
            final int initialLeft = appBar.getPaddingLeft();
            final int initialTop = appBar.getPaddingTop();
            final int initialRight = appBar.getPaddingRight();
            final int initialBottom = appBar.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(appBar, (view, insets) -> {
                int topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                view.setPadding(initialLeft, initialTop + topInset, initialRight, initialBottom);
                return insets;
            });
            // Asks for an inset dispatch right away, so the listener runs even if the window has
            // already applied its insets.
            ViewCompat.requestApplyInsets(appBar);
        }

        pickCoverButton.setOnClickListener(v -> coverPicker.launch("image/*"));
        pickRevealButton.setOnClickListener(v -> revealPicker.launch("image/*"));
        generateButton.setOnClickListener(v -> startChargeFlow());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant the whole flow restarts from the permission check, which now passes and
        // continues to the login check. A denial or an empty result array only shows a tip.
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingGenerate) {
                    startChargeFlow();
                }
            } else {
                PopTip.show(getString(R.string.hidden_image_permission_denied));
            }
            pendingGenerate = false;
        }
    }

    /**
     * Returns true when saving can go ahead now. On Android 10 and later the MediaStore insert
     * needs no write permission. Below that it either confirms the grant or opens the system
     * dialog and returns false, leaving the caller to wait for the callback.
     */
    private boolean ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        return false;
    }

    /**
     * Order matters: permission first, so a returning grant re-enters here, then login, then an
     * explicit confirmation, because confirming spends the user's balance.
     */
    private void startChargeFlow() {
        if (!ensureStoragePermission()) {
            pendingGenerate = true;
            return;
        }
        // A logged-out user is sent to the account screen and must press generate again
        // afterwards; nothing is queued.
        if (!AccountManager.isLoggedIn()) {
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }
        new MaterialAlertDialogBuilder(this)
            .setTitle(R.string.hidden_image_activity_title)
            .setMessage(getString(R.string.hidden_image_charge_confirm))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> chargeAndGenerate())
            .show();
    }

    /**
     * Runs the network call on a plain thread because it blocks; both success and exception are
     * posted back to the UI thread, which clears `isCharging`.
     */
    private void chargeAndGenerate() {
        if (isCharging) {
            return;
        }
        isCharging = true;
        WaitDialog.show(getString(R.string.hidden_image_charge_processing));
        new Thread(() -> {
            try {
                JsonMap response =
                    RestClient.postJson(this, "/hidden-image/consume", null, true);
                runOnUiThread(() -> handleChargeResponse(response, null));
            } catch (Exception e) {
                runOnUiThread(() -> handleChargeResponse(null, e));
            }
        }).start();
    }

    /**
     * Runs on the UI thread. An exception, a null response, or a response whose `success` is false
     * all stop here, so images are generated only after a confirmed charge.
     */
    private void handleChargeResponse(JsonMap response, Exception error) {
        isCharging = false;
        WaitDialog.dismiss();
        if (error != null) {
            TipDialog.show(getString(R.string.hidden_image_charge_failed), WaitDialog.TYPE.ERROR);
            return;
        }
        if (response == null || !response.getBoolean("success")) {
            String code = response == null ? null : response.getString("code");
            // The error code is compared case-insensitively; only insufficient balance leads to
            // the coin guide, and every other failure shows the generic error.
            if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
                TipDialog.show(getString(R.string.wallpaper_creator_not_enough_coins), WaitDialog.TYPE.WARNING);
                openCoinGuide();
            } else {
                TipDialog.show(getString(R.string.hidden_image_charge_failed), WaitDialog.TYPE.ERROR);
            }
            return;
        }
        generateHiddenImage();
    }

    private void generateHiddenImage() {
        // Checked only after the charge has succeeded, so a missing image is reported once payment
        // has already been taken.
        if (coverUri == null || revealUri == null) {
            PopTip.show(getString(R.string.hidden_image_missing_images));
            return;
        }
        WaitDialog.show(getString(R.string.hidden_image_generating));
        // All decoding and pixel work happens off the main thread. The bitmaps are held in locals
        // so the finally block can recycle whatever exists at the point of failure.
        new Thread(() -> {
            Bitmap cover = null;
            Bitmap reveal = null;
            Bitmap output = null;
            try {
                cover = loadScaledBitmap(coverUri, MAX_DIMENSION);
                reveal = loadScaledBitmap(revealUri, MAX_DIMENSION);
                if (cover == null || reveal == null) {
                    throw new IOException("decode error");
                }
                // Both images are cut to their common size. For example, 1280x960 and 960x1280
                // give 960x960, centred in each.
                int width = Math.min(cover.getWidth(), reveal.getWidth());
                int height = Math.min(cover.getHeight(), reveal.getHeight());
                // `cropCenter` recycles its input when it returns a new bitmap, so the variables
                // must be replaced with the returned values before anything else uses them.
                cover = cropCenter(cover, width, height);
                reveal = cropCenter(reveal, width, height);
                output = blendHiddenImage(cover, reveal);
                byte[] bytes = bitmapToPng(output);
                savePngToGallery(bytes);
                runOnUiThread(() -> PopTip.show(getString(R.string.hidden_image_save_success)));
            } catch (Exception ex) {
                runOnUiThread(() -> TipDialog.show(getString(R.string.hidden_image_generate_failed), WaitDialog.TYPE.ERROR));
            } finally {
                // Posted after the success or error message, so the wait dialog is dismissed after
                // that message is queued on the UI thread. The bitmaps are recycled here on the
                // worker thread once the PNG bytes have already been written.
                runOnUiThread(() -> WaitDialog.dismiss());
                if (cover != null) {
                    cover.recycle();
                }
                if (reveal != null) {
                    reveal.recycle();
                }
                if (output != null) {
                    output.recycle();
                }
            }
        }).start();
    }

    /**
     * Reads the stream twice: a bounds-only pass to learn the size, then a real decode with a
     * power-of-two sample size, and finally an exact scale-down if the result still exceeds
     * `maxDim`.
     */
    private Bitmap loadScaledBitmap(Uri uri, int maxDim) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException("decode failed");
            }
            // With `inJustDecodeBounds` set, the decoder fills only `outWidth` and `outHeight` and
            // returns no bitmap, so the first stream is used just for measuring.
            BitmapFactory.decodeStream(input, null, bounds);
        }
        // A non-positive size means the data could not be read as an image, so it fails before the
        // costlier decode.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("decode bounds failed");
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decode.inSampleSize = calculateInSampleSize(bounds, maxDim);
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException("decode failed");
            }
            Bitmap bitmap = BitmapFactory.decodeStream(input, null, decode);
            if (bitmap == null) {
                throw new IOException("decode null");
            }
            return ensureMaxDimension(bitmap, maxDim);
        }
    }

    /**
     * Doubles the sample size until the longer edge divided by it fits. For example, a 4000x3000
     * image gives 4000, then 2000, then 1000, so the result is 4 and the decode is about 1000x750.
     * An image already within bounds gives 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int maxDim) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        int size = Math.max(height, width);
        while (size / inSampleSize > maxDim) {
            inSampleSize *= 2;
        }
        return Math.max(1, inSampleSize);
    }

    /**
     * Handles what power-of-two sampling leaves oversized. For example, 1500x1000 with a limit of
     * 1280 gives scale 0.8533 and a result of 1280x853. `Math.max(1, ...)` keeps a very thin image
     * at least one pixel wide or high.
     */
    private Bitmap ensureMaxDimension(Bitmap bitmap, int maxDim) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int max = Math.max(width, height);
        if (max <= maxDim) {
            return bitmap;
        }
        float scale = maxDim / (float) max;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
            Math.max(1, Math.round(width * scale)),
            Math.max(1, Math.round(height * scale)),
            true);
        // The original is recycled only when a distinct bitmap came back, so callers must use the
        // returned bitmap and never the argument.
        if (scaled != null && scaled != bitmap) {
            bitmap.recycle();
            return scaled;
        }
        return bitmap;
    }

    private Bitmap cropCenter(Bitmap source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        // The offset is half the surplus on each axis. For example, 1000 wide cropped to 853
        // starts at x = 73.
        int x = Math.max(0, (source.getWidth() - width) / 2);
        int y = Math.max(0, (source.getHeight() - height) / 2);
        Bitmap cropped = Bitmap.createBitmap(source, x, y, width, height);
        if (cropped != null && cropped != source) {
            source.recycle();
            return cropped;
        }
        return source;
    }

    /**
     * Both inputs are gray-converted into equal-size arrays, with the cover pushed into the light
     * range and the reveal into the dark range; each pixel's alpha and colour are then derived
     * from that pair of gray values.
     */
    private Bitmap blendHiddenImage(Bitmap coverOrig, Bitmap revealOrig) {
        // The larger size is used so that, when the inputs differ, `fillAndDesaturate` pads the
        // cover with white and the reveal with black rather than reading out of range.
        int width = Math.max(coverOrig.getWidth(), revealOrig.getWidth());
        int height = Math.max(coverOrig.getHeight(), revealOrig.getHeight());
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] coverPixels = new int[width * height];
        int[] revealPixels = new int[width * height];
        fillAndDesaturate(coverOrig, coverPixels, width, height, true);
        fillAndDesaturate(revealOrig, revealPixels, width, height, false);
        levelAdjust(coverPixels, true);
        levelAdjust(revealPixels, false);
        int[] result = new int[width * height];
        // Alpha and colour are chosen so the cover shows over white and the reveal over black.
        for (int i = 0; i < result.length; i++) {
            int c = coverPixels[i];
            int r = revealPixels[i];
            int revealRed = (r >> 16) & 0xFF;
            int revealGreen = (r >> 8) & 0xFF;
            int revealBlue = r & 0xFF;
            int coverRed = (c >> 16) & 0xFF;
            int coverGreen = (c >> 8) & 0xFF;
            int coverBlue = c & 0xFF;
            // Both arrays are already gray, so the three channels are equal and these averages are
            // just that gray level.
            int gRev = (revealRed + revealGreen + revealBlue) / 3;
            int gCover = (coverRed + coverGreen + coverBlue) / 3;
            // For example, cover gray 200 and reveal gray 60 give alpha 115 and colour 255*60/115
            // = 133. Over black this shows as 115*133/255, about 60; over white it shows as 60 +
            // (255 - 115) = 200. Alpha is zero only for cover 255 with reveal 0, and raising it to
            // 1 avoids dividing by zero below.
            int alpha = 255 - gCover + gRev;
            if (alpha <= 0) {
                alpha = 1;
            }
            // `clamp` caps the colour when the reveal gray is larger than alpha, which would push
            // it above 255.
            int nr = clamp(255 * revealRed / alpha);
            int ng = clamp(255 * revealGreen / alpha);
            int nb = clamp(255 * revealBlue / alpha);
            result[i] = Color.argb(alpha, nr, ng, nb);
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.setPixels(result, 0, width, 0, 0, width, height);
        return out;
    }

    /**
     * Converts to gray as the midpoint of the largest and smallest channel, for example (200, 100,
     * 50) gives (200 + 50) / 2 = 125. The result is written row by row into a `width`-wide target
     * array.
     */
    private void fillAndDesaturate(Bitmap source, int[] target, int width, int height, boolean fillWhite) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value;
                // Pixels outside the source get the background colour for that layer: white for
                // the cover and black for the reveal.
                if (x >= source.getWidth() || y >= source.getHeight()) {
                    value = fillWhite ? Color.WHITE : Color.BLACK;
                } else {
                    value = pixels[y * source.getWidth() + x];
                }
                int r = (value >> 16) & 0xFF;
                int g = (value >> 8) & 0xFF;
                int b = value & 0xFF;
                int mx = Math.max(r, Math.max(g, b));
                int mn = Math.min(r, Math.min(g, b));
                int gray = (mx + mn) / 2;
                target[y * width + x] = Color.argb(255, gray, gray, gray);
            }
        }
    }

    /**
     * Squeezes the tones toward one half of the range. The cover uses an offset from its darkest
     * value and moves each channel toward 255 in proportion to its distance from white. The reveal
     * uses a negative offset from its brightest value and scales each channel toward 0.
     */
    private void levelAdjust(int[] pixels, boolean isCover) {
        int minVal = 255;
        int maxVal = 0;
        for (int pixel : pixels) {
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            minVal = Math.min(minVal, Math.min(r, Math.min(g, b)));
            maxVal = Math.max(maxVal, Math.max(r, Math.max(g, b)));
        }
        int offset = isCover ? (128 - minVal) : (127 - maxVal);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            if (isCover) {
                // With a darkest value of 0 the offset is 128, so 0 becomes 128, 100 becomes 100 +
                // 128*155/255 = 177, and 255 stays 255.
                r += offset * (255 - r) / 255;
                g += offset * (255 - g) / 255;
                b += offset * (255 - b) / 255;
            } else {
                // With a brightest value of 255 the offset is -128, so 255 becomes 127, 100
                // becomes 100 - 50 = 50 (integer division truncates toward zero), and 0 stays 0.
                r += offset * r / 255;
                g += offset * g / 255;
                b += offset * b / 255;
            }
            pixels[i] = Color.argb(255, clamp(r), clamp(g), clamp(b));
        }
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    /**
     * PNG is used because it keeps the per-pixel alpha that the effect depends on; the quality
     * argument has no effect on lossless PNG.
     */
    private byte[] bitmapToPng(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
            throw new IOException("compress failed");
        }
        return output.toByteArray();
    }

    /**
     * Inserts a MediaStore row first, then writes the bytes through the returned URI. A null URI
     * or a null stream becomes an `IOException`, which the caller reports as a generation failure.
     */
    private void savePngToGallery(byte[] data) throws IOException {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        // A millisecond timestamp in the name keeps repeated saves from requesting the same
        // display name.
        String name = "hidden_image_" + System.currentTimeMillis() + ".png";
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The subfolder is set only where `RELATIVE_PATH` exists; older versions use the
        // provider's default location, which is why write permission is requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/HiddenImage");
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("insert uri failed");
        }
        try (OutputStream output = resolver.openOutputStream(uri)) {
            if (output == null) {
                throw new IOException("open output failed");
            }
            output.write(data);
            output.flush();
        }
    }

    /**
     * Any exception from starting the guide screen is swallowed, so the warning already shown
     * stays the only feedback.
     */
    private void openCoinGuide() {
        try {
            startActivity(new Intent(this, CoinGuideActivity.class));
        } catch (Exception ignored) {
        }
    }
}
