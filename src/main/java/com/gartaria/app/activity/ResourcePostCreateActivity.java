/*
 * Screen for writing and submitting a resource post with optional images. onCreate wires the
 * views, registers the image picker, checks whether the account is banned, then loads server
 * config (base cost, per-image cost, image count and size limits) into fields that drive the cost
 * summary and the pick limits. Each accepted image is kept in selectedImages and shown as a
 * removable preview in imageContainer; the two always change together. On submit, a background
 * thread processes and uploads every image in list order, trying the endpoints as a fallback
 * chain, then posts the title, content and returned URLs as JSON and reports the outcome on the UI
 * thread.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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
import com.gartaria.app.network.RestClient;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.util.ImageProcessingUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcePostCreateActivity extends AppCompatActivity {

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes; acts as a ceiling on any server-configured limit and as
     * the fallback when that limit is zero or negative.
     */
    private static final long DEFAULT_MAX_IMAGE_SIZE = 3L * 1024L * 1024L;
    /**
     * Tried in array order for each image; the second is used only when the first attempt fails.
     */
    private static final String[] IMAGE_UPLOAD_ENDPOINTS = new String[]{
            "http://image.upload.example/api.php",
            "http://imga.upload.example/api.php"
    };

    private AppBarLayout appBarLayout;
    private MaterialToolbar toolbar;
    private TextInputLayout titleInputLayout;
    private TextInputEditText titleEditText;
    private TextInputLayout contentInputLayout;
    private TextInputEditText contentEditText;
    private TextView costSummaryView;
    private TextView imageHintView;
    private LinearLayout imageContainer;
    private MaterialButton addImageButton;
    private MaterialButton submitButton;

    /**
     * Order matches the preview views and the order of URLs in the submitted payload.
     */
    private final List<SelectedImage> selectedImages = new ArrayList<>();

    /**
     * Registered in onCreate because AndroidX requires result launchers to be registered before
     * the activity is started.
     */
    private ActivityResultLauncher<String> imagePickerLauncher;

    /**
     * These defaults apply until loadConfig succeeds, so costs read 0 and the limit is 6 images
     * until then.
     */
    private int baseCost = 0;
    private int perImageCost = 0;
    private int maxImages = 6;
    private long maxImageSize = DEFAULT_MAX_IMAGE_SIZE;

    /**
     * size is the byte length reported when the image was picked, or -1 when it could not be read.
     */
    private static class SelectedImage {
        final Uri uri;
        final long size;

        SelectedImage(Uri uri, long size) {
            this.uri = uri;
            this.size = size;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_post_create);

        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.createToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.inflateMenu(R.menu.menu_single_refresh);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);

        // Captured once so every insets pass adds the status-bar height to the layout's original
        // padding instead of stacking; e.g. base 8px plus a 24px bar gives 32px on every pass.
        final int basePadding = appBarLayout.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), basePadding + top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
        // Forces an insets dispatch so the padding is applied even if insets were delivered before
        // the listener was set.
        ViewCompat.requestApplyInsets(appBarLayout);

        titleInputLayout = findViewById(R.id.titleInputLayout);
        titleEditText = findViewById(R.id.titleEditText);
        contentInputLayout = findViewById(R.id.contentInputLayout);
        contentEditText = findViewById(R.id.contentEditText);
        costSummaryView = findViewById(R.id.costSummaryView);
        imageHintView = findViewById(R.id.imageHint);
        imageContainer = findViewById(R.id.imageContainer);
        addImageButton = findViewById(R.id.btnAddImage);
        submitButton = findViewById(R.id.btnSubmit);

        addImageButton.setOnClickListener(v -> pickImage());
        submitButton.setOnClickListener(v -> submitPost());

        // GetContent delivers null when the user backs out of the picker, so only a real Uri is
        // handled.
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                handleImageSelected(uri);
            }
        });

        // Runs before the config request so a banned account sees the disabled button immediately.
        updateCreateState();
        loadConfig();
    }

    /**
     * Refresh only reloads config; typed text and selected images are kept, and the cost summary
     * is recomputed with the new prices.
     */
    private boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh_single) {
            loadConfig();
            return true;
        }
        return false;
    }

    /**
     * Only ever disables the button; nothing in this class enables it again.
     */
    private void updateCreateState() {
        UserProfile profile = AccountManager.getProfile();
        boolean banned = profile != null && profile.isBanned;
        if (banned) {
            submitButton.setEnabled(false);
            PopTip.show("该帐户被禁止，不能创建新的请求。");
        }
    }

    private void loadConfig() {
        ApiClient.get(this, "/resource-posts/config", AccountManager.isLoggedIn())
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        if (e != null) {
                            TipDialog.show("Failed to load configuration", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        // Any response without success=true, including a null map, falls through
                        // to the error dialog and leaves the previous values in place.
                        if (jsonMap != null && jsonMap.getBoolean("success")) {
                            JsonMap data = jsonMap.getJsonMap("data");
                            baseCost = data != null ? data.getInt("baseCost") : 0;
                            perImageCost = data != null ? data.getInt("imageCost") : 0;
                            maxImages = data != null ? data.getInt("maxImages") : 6;
                            long configuredSize = data != null ? data.getLong("maxImageSize") : DEFAULT_MAX_IMAGE_SIZE;
                            // Example: a server value of 5 MiB is clamped to 3 MiB, 1 MiB is kept
                            // as is, and 0 or a negative value resets to the default.
                            if (configuredSize > 0) {
                                maxImageSize = Math.min(configuredSize, DEFAULT_MAX_IMAGE_SIZE);
                            } else {
                                maxImageSize = DEFAULT_MAX_IMAGE_SIZE;
                            }
                            updateCostSummary();
                        } else {
                            String message = jsonMap != null ? jsonMap.getString("message") : "Failed to load configuration";
                            TipDialog.show(TextUtils.isEmpty(message) ? "Failed to load configuration" : message,
                                    WaitDialog.TYPE.ERROR);
                        }
                    }
                });
    }

    private void updateCostSummary() {
        // Example: baseCost 10, perImageCost 5 and 3 images give 10 + 5 * 3 = 25.
        int totalCost = baseCost + perImageCost * selectedImages.size();
        costSummaryView.setText("估计成本: " + totalCost + " 金币");
        imageHintView.setText("最多 " + maxImages + " 图片 (" + formatSize(maxImageSize) + " 每一个)");
    }

    private void pickImage() {
        // Logged-out users are sent to the account screen instead of the picker.
        if (!AccountManager.isLoggedIn()) {
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }
        // Stops the picker from opening at all once the list is full.
        if (selectedImages.size() >= maxImages) {
            PopTip.show("你只能加到 " + maxImages + " 图片");
            return;
        }
        imagePickerLauncher.launch("image/*");
    }

    private void handleImageSelected(Uri uri) {
        // Checked again because a config reload can lower maxImages between launching the picker
        // and receiving its result.
        if (selectedImages.size() >= maxImages) {
            PopTip.show("你只能加到 " + maxImages + " 图片");
            return;
        }
        // An unknown size (-1) or a size of 0 passes this check; the limit is applied again when
        // the image is processed for upload.
        long size = getContentSize(uri);
        long limit = maxImageSize > 0 ? maxImageSize : DEFAULT_MAX_IMAGE_SIZE;
        // Example: with a 3 MiB limit, a 4,000,000-byte image is rejected here and nothing is
        // added.
        if (size > 0 && size > limit) {
            PopTip.show(getString(R.string.image_size_limit_with_value, formatSize(limit)));
            return;
        }
        SelectedImage image = new SelectedImage(uri, size);
        selectedImages.add(image);
        addImageView(image);
        updateCostSummary();
    }

    private void addImageView(SelectedImage image) {
        // Inflated with attachToRoot false so the item can be added explicitly after its listeners
        // are set.
        View imageItem = LayoutInflater.from(this).inflate(R.layout.item_selected_image, imageContainer, false);
        ImageView preview = imageItem.findViewById(R.id.imagePreview);
        ImageButton removeButton = imageItem.findViewById(R.id.btnRemove);

        HotkpImageLoader.load(preview, image.uri, request -> request.placeholder(R.drawable.recyclerview_pic));

        // The lambda holds this exact SelectedImage, and SelectedImage does not override equals,
        // so removal is by identity; picking the same Uri twice gives two entries that are removed
        // independently.
        removeButton.setOnClickListener(v -> {
            imageContainer.removeView(imageItem);
            selectedImages.remove(image);
            updateCostSummary();
        });

        imageContainer.addView(imageItem);
    }

    /**
     * Checks run in order (login, ban, title, content) and the first failure returns; a field's
     * error is cleared only once that field passes.
     */
    private void submitPost() {
        if (!AccountManager.isLoggedIn()) {
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }

        UserProfile profile = AccountManager.getProfile();
        if (profile != null && profile.isBanned) {
            PopTip.show("该帐户被禁止，不能创建新的请求。");
            return;
        }

        // getText() can return null on an EditText, so an empty string is used instead.
        String title = titleEditText.getText() != null ? titleEditText.getText().toString().trim() : "";
        String content = contentEditText.getText() != null ? contentEditText.getText().toString().trim() : "";

        if (TextUtils.isEmpty(title)) {
            titleInputLayout.setError("请输入标题");
            return;
        }
        titleInputLayout.setError(null);

        if (TextUtils.isEmpty(content)) {
            contentInputLayout.setError("请描述您的要求");
            return;
        }
        contentInputLayout.setError(null);

        // Dismissed on the UI thread in both the success and the error paths below.
        WaitDialog.show("提交请求");

        // Work runs off the main thread because the uploads use OkHttp's blocking execute() and
        // postJson returns its result directly.
        new Thread(() -> {
            List<String> uploadedImages;
            try {
                // If any image fails, the whole submission stops with an error and no post is
                // created, even if earlier images were already uploaded.
                uploadedImages = uploadAllImages();
                JSONObject payload = new JSONObject();
                payload.put("title", title);
                payload.put("content", content);
                JSONArray imagesArray = new JSONArray();
                for (String url : uploadedImages) {
                    imagesArray.put(url);
                }
                payload.put("images", imagesArray);

                JsonMap result = RestClient.postJson(this, "/resource-posts", payload, true);
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    if (result != null && result.getBoolean("success")) {
                        PopTip.show("Request submitted");
                        // RESULT_OK tells the launching screen that a post was created.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String message = result != null ? result.getString("message") : "发布失败";
                        // The server's generic parameter error is replaced with a hint about
                        // filling in the title and content.
                        if ("参数错误".equals(message)) {
                            message = "参数错误，请检查标题和内容是否填写完整";
                        }
                        TipDialog.show(TextUtils.isEmpty(message) ? "发布失败" : message,
                                WaitDialog.TYPE.ERROR);
                    }
                });
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // This is the message of the exception that stopped the work, e.g. the image
                // host's msg text or "Upload failed"; an empty or null message falls back to the
                // generic text.
                String message = e.getMessage();
                runOnUiThread(() -> {
                            WaitDialog.dismiss();
                            if (!TextUtils.isEmpty(message)) {
                                TipDialog.show(message, WaitDialog.TYPE.ERROR);
                            } else {
                                TipDialog.show("提交失败，请稍后再试", WaitDialog.TYPE.ERROR);
                            }
                        }
                );
            }
        }).start();
    }

    /**
     * One client is shared by all uploads in this submission, and images are uploaded one at a
     * time so the URL order matches selectedImages.
     */
    private List<String> uploadAllImages() throws IOException, JSONException {
        List<String> urls = new ArrayList<>();
        OkHttpClient client = new OkHttpClient();
        for (SelectedImage image : selectedImages) {
            urls.add(uploadSingleImage(client, image));
        }
        return urls;
    }

    private String uploadSingleImage(OkHttpClient client, SelectedImage image) throws IOException, JSONException {
        // The limit passed to processing is the same clamped value used when picking, with the
        // default used if it is not positive.
        long limit = maxImageSize > 0 ? maxImageSize : DEFAULT_MAX_IMAGE_SIZE;
        ImageProcessingUtil.ProcessedImage processed = ImageProcessingUtil.processToWebp(this,
                image.uri, 1600, limit);
        byte[] data = processed.data;
        if (data == null || data.length == 0) {
            throw new IOException("无法处理图像文件");
        }
        // An empty mime type from processing, or one OkHttp cannot parse, falls back to
        // image/webp.
        MediaType mediaType = MediaType.parse(TextUtils.isEmpty(processed.mimeType)
                ? "image/webp"
                : processed.mimeType);
        if (mediaType == null) {
            mediaType = MediaType.parse("image/webp");
        }
        String extension = TextUtils.isEmpty(processed.extension) ? "webp" : processed.extension;
        // The name is built once per image, so every endpoint attempt sends the same file name.
        String fileName = "resource_" + System.currentTimeMillis() + "." + extension;

        // Try each upload endpoint in turn; only the last failure is reported
        IOException lastError = null;
        // An HTTP failure, a missing body, or a non-zero code (thrown as IOException and caught
        // below) moves on to the next endpoint; a JSONException from a malformed body is not
        // caught and ends the upload at once.
        for (int i = 0; i < IMAGE_UPLOAD_ENDPOINTS.length; i++) {
            String endpoint = IMAGE_UPLOAD_ENDPOINTS[i];
            // Rebuilt on each attempt so every endpoint gets a fresh request body from the same
            // bytes.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName,
                            RequestBody.create(data, mediaType))
                    .addFormDataPart("format", "json")
                    .build();

            Request uploadRequest = new Request.Builder()
                    .url(endpoint)
                    .post(requestBody)
                    .build();

            // try-with-resources closes the response on every path out of the block, including
            // continue and throw.
            try (Response response = client.newCall(uploadRequest).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    if (i == IMAGE_UPLOAD_ENDPOINTS.length - 1) {
                        // Thrown inside the try, so it goes through the catch below, which records
                        // it and rethrows on the last endpoint.
                        throw new IOException("Upload failed");
                    }
                    continue;
                }
                String json = response.body().string();
                JSONObject jsonObject = new JSONObject(json);
                // optInt returns 0 for a missing code, so a reply with no code field counts as
                // success.
                if (jsonObject.optInt("code") != 0) {
                    String msg = jsonObject.optString("msg", "Upload failed");
                    throw new IOException(msg);
                }
                // downurl is preferred; optString returns an empty string when a key is missing,
                // which triggers the viewurl fallback.
                String url = jsonObject.optString("downurl");
                if (TextUtils.isEmpty(url)) {
                    url = jsonObject.optString("viewurl");
                }
                if (TextUtils.isEmpty(url)) {
                    throw new IOException("Upload URL is empty");
                }
                return url;
            } catch (IOException e) {
                lastError = e;
                if (i == IMAGE_UPLOAD_ENDPOINTS.length - 1) {
                    throw lastError;
                }
            }
        }

        // Reached only if the endpoint array is empty, because the last loop iteration always
        // either returns or throws.
        if (lastError != null) {
            throw lastError;
        }
        throw new IOException("Upload failed");
    }

    /**
     * Returns -1 when the descriptor cannot be opened or is null; getLength itself also reports -1
     * when the provider does not know the length.
     */
    private long getContentSize(Uri uri) {
        try (AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (descriptor != null) {
                return descriptor.getLength();
            }
        } catch (IOException ignored) {
        }
        return -1;
    }

    /**
     * Examples: 3,145,728 gives "3.0 MB", 1,536 gives "2 KB" because %.0f rounds 1.5 up, and 500
     * gives "500 B"; the decimal separator follows the device locale.
     */
    private String formatSize(long size) {
        if (size >= 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.1f MB", size / 1024.0 / 1024.0);
        } else if (size >= 1024) {
            return String.format(Locale.getDefault(), "%.0f KB", size / 1024.0);
        } else {
            return size + " B";
        }
    }
}
