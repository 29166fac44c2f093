/*
 * Builds a text-field form from intent extras, sends the trimmed values as query parameters to a
 * configured endpoint, and shows the returned image bytes in a preview; a long press on the
 * preview saves that image to the shared Pictures collection. onCreate reads and checks the
 * extras, builds one input per parameter key, then wires the generate button and the long-press
 * handler. Generating and saving each enqueue a request on one shared client and return to the UI
 * thread to update views. isLoading, isSaving and currentImageUrl are the shared state that keeps
 * the two flows from overlapping.
 */
package com.gartaria.app.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gartaria.app.R;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TemplateImageGeneratorActivity extends AppCompatActivity {
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ENDPOINT = "extra_endpoint";
    public static final String EXTRA_PARAM_KEYS = "extra_param_keys";
    public static final String EXTRA_FIELD_LABELS = "extra_field_labels";
    public static final String EXTRA_FIELD_HINTS = "extra_field_hints";
    public static final String EXTRA_TIP_TEXT = "extra_tip_text";

    /**
     * One client shared by every instance, so requests from all screens reuse the same connection
     * pool and dispatcher.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private MaterialButton generateButton;
    private LinearLayout formContainer;
    private ImageView previewImage;
    private ProgressBar progressBar;
    private String endpoint;
    private String[] paramKeys;
    private String[] fieldLabels;
    private String[] fieldHints;
    /**
     * Holds the edit texts in the same order as paramKeys, so the value collected at index i pairs
     * with paramKeys[i] when the query is built.
     */
    private final List<TextInputEditText> inputFields = new ArrayList<>();
    /**
     * True while a generate request is in flight; it blocks a second generate and any save until
     * the response or failure arrives.
     */
    private boolean isLoading = false;
    private boolean isSaving = false;
    /**
     * URL of the last generate request that returned a non-empty body; it stays null until then,
     * and attemptSaveImage refuses to run while it is empty.
     */
    private String currentImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_image_template_generator);

        MaterialToolbar toolbar = findViewById(R.id.imageGeneratorToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        formContainer = findViewById(R.id.imageGeneratorFormContainer);
        generateButton = findViewById(R.id.imageGeneratorGenerate);
        previewImage = findViewById(R.id.imageGeneratorPreview);
        progressBar = findViewById(R.id.imageGeneratorProgress);
        View tipView = findViewById(R.id.imageGeneratorTip);

        setupStatusBarInset();
        extractExtras();
        // finish() does not stop onCreate, so this return is what keeps buildForm from running
        // with null or mismatched arrays after extractExtras rejected the intent.
        if (isFinishing()) {
            return;
        }

        toolbar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));

        if (tipView instanceof TextView) {
            String tipText = getIntent().getStringExtra(EXTRA_TIP_TEXT);
            if (!TextUtils.isEmpty(tipText)) {
                ((TextView) tipView).setText(tipText);
            }
        }

        buildForm();

        generateButton.setOnClickListener(v -> generateImage());
        // Returning true consumes the long press, so no further long-click handling follows the
        // save attempt.
        previewImage.setOnLongClickListener(v -> {
            attemptSaveImage();
            return true;
        });
    }

    private void setupStatusBarInset() {
        View spacer = findViewById(R.id.imageGeneratorStatusSpacer);
        if (spacer == null) {
            return;
        }
        // With edge-to-edge on, content draws under the status bar, so the spacer is sized to the
        // bar's top inset. The layout is only reset when the height changes, and the insets are
        // returned unconsumed for other views.
        ViewCompat.setOnApplyWindowInsetsListener(spacer, (v, insets) -> {
            int topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params.height != topInset) {
                params.height = topInset;
                v.setLayoutParams(params);
            }
            return insets;
        });
        // Asks for an insets pass now, so the spacer is sized without waiting for the next system
        // change.
        ViewCompat.requestApplyInsets(spacer);
    }

    private void extractExtras() {
        endpoint = getIntent().getStringExtra(EXTRA_ENDPOINT);
        paramKeys = getIntent().getStringArrayExtra(EXTRA_PARAM_KEYS);
        fieldLabels = getIntent().getStringArrayExtra(EXTRA_FIELD_LABELS);
        fieldHints = getIntent().getStringArrayExtra(EXTRA_FIELD_HINTS);
        // The intent is rejected unless there is an endpoint and at least one key, with exactly
        // one label per key; for example, two keys with one label end the activity.
        if (TextUtils.isEmpty(endpoint)
                || paramKeys == null
                || fieldLabels == null
                || paramKeys.length == 0
                || paramKeys.length != fieldLabels.length) {
            finish();
            return;
        }
        // Missing or mismatched hints are not fatal: they become an array of nulls with the label
        // count, and buildForm turns each null into the default hint.
        if (fieldHints == null || fieldHints.length != fieldLabels.length) {
            fieldHints = new String[fieldLabels.length];
        }
    }

    private void buildForm() {
        formContainer.removeAllViews();
        inputFields.clear();
        // 12dp converted to pixels, e.g. 24 px at a density of 2.0; it is applied as the top
        // margin of every field except the first.
        int spacing = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < paramKeys.length; i++) {
            TextInputLayout inputLayout = new TextInputLayout(this, null,
                    com.google.android.material.R.style.Widget_MaterialComponents_TextInputLayout_OutlinedBox);
            inputLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            inputLayout.setHint(fieldLabels[i]);
            TextInputEditText editText = new TextInputEditText(this);
            editText.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            editText.setHint(TextUtils.isEmpty(fieldHints[i])
                    ? getString(R.string.image_generator_input_hint)
                    : fieldHints[i]);
            inputLayout.addView(editText);
            formContainer.addView(inputLayout);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
            params.topMargin = i == 0 ? 0 : spacing;
            inputLayout.setLayoutParams(params);
            inputFields.add(editText);
        }
    }

    private void generateImage() {
        // Taps are ignored while a request is still running.
        if (isLoading) {
            return;
        }
        List<String> values = new ArrayList<>();
        for (TextInputEditText field : inputFields) {
            String value = field.getText() != null ? field.getText().toString().trim() : "";
            // Every field is required after trimming, so a whitespace-only entry counts as empty;
            // the first blank field shows a tip and nothing is sent.
            if (TextUtils.isEmpty(value)) {
                PopTip.show(getString(R.string.image_generator_input_required));
                return;
            }
            values.add(value);
        }
        // Parameters are appended in key order with each value encoded. For keys text and size
        // with values hi and 3, the endpoint gains ?text=hi&size=3, or &text=hi&size=3 if it
        // already had a query.
        Uri.Builder builder = Uri.parse(endpoint).buildUpon();
        for (int i = 0; i < paramKeys.length; i++) {
            builder.appendQueryParameter(paramKeys[i], values.get(i));
        }
        String url = normalizeForInsecureHost(builder.build().toString());
        // The loading state is set before the call is enqueued, so the UI stays locked for the
        // whole request; every callback path below undoes all three changes.
        isLoading = true;
        generateButton.setEnabled(false);
        progressBar.setVisibility(android.view.View.VISIBLE);
        Request.Builder requestBuilder = new Request.Builder().url(url);
        applyDragonHeadersIfNeeded(requestBuilder, url);
        okhttp3.Request request = requestBuilder.build();
        // Callbacks arrive on an OkHttp worker thread, so all view and state updates are posted
        // with runOnUiThread.
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    isLoading = false;
                    progressBar.setVisibility(android.view.View.GONE);
                    generateButton.setEnabled(true);
                    TipDialog.show(getString(R.string.image_generator_load_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-success status is closed and routed through onFailure, so it shares the
                // same UI reset and error dialog as a network error.
                if (!response.isSuccessful()) {
                    try {
                        response.close();
                    } catch (Exception ignored) {
                    }
                    onFailure(call, new IOException("Request failed: " + response.code()));
                    return;
                }
                byte[] bytes;
                // The body is read in full on the worker thread and closed by try-with-resources
                // before switching threads, so only the byte array crosses to the UI.
                try (ResponseBody body = response.body()) {
                    bytes = body != null ? body.bytes() : null;
                }
                runOnUiThread(() -> {
                    // Glide refuses a load for a screen that was closed while the request ran.
                    if (isDestroyed()) {
                        return;
                    }
                    isLoading = false;
                    progressBar.setVisibility(android.view.View.GONE);
                    generateButton.setEnabled(true);
                    if (bytes == null || bytes.length == 0) {
                        TipDialog.show(getString(R.string.image_generator_load_failed), WaitDialog.TYPE.ERROR);
                        return;
                    }
                    // The URL is recorded only for a non-empty response, so a later save requests
                    // the same URL that produced the shown preview.
                    currentImageUrl = url;
                    // Glide decodes the raw bytes directly, so showing the image does not fetch it
                    // a second time.
                    Glide.with(TemplateImageGeneratorActivity.this)
                            .load(bytes)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(previewImage);
                });
            }
        });
    }

    private String normalizeForInsecureHost(String url) {
        return url;
    }

    private GlideUrl buildGlideUrl(String url) {
        if (isDragonHost(url)) {
            LazyHeaders headers = new LazyHeaders.Builder()
                    .addHeader("Referer", dragonReferer(url))
                    .addHeader("User-Agent", chromeUserAgent())
                    .addHeader("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.9")
                    .build();
            return new GlideUrl(url, headers);
        }
        return new GlideUrl(url);
    }

    /**
     * Adds browser-like Referer, User-Agent, Accept and Accept-Language headers only when
     * isDragonHost matches. header() replaces any existing value instead of adding a duplicate.
     */
    private void applyDragonHeadersIfNeeded(Request.Builder builder, String url) {
        if (isDragonHost(url)) {
            builder.header("Referer", dragonReferer(url));
            builder.header("User-Agent", chromeUserAgent());
            builder.header("Accept", "image/webp,image/apng,image/*,*/*;q=0.8");
            builder.header("Accept-Language", "zh-CN,zh;q=0.9");
        }
    }

    /**
     * Matches by host suffix, so subdomains match too; a URL with no host yields false.
     */
    private boolean isDragonHost(String url) {
        try {
            String host = Uri.parse(url).getHost();
            return host != null && host.endsWith("dragonlongzhu.cn");
        } catch (Exception ignored) {
            return false;
        }
    }

    private String dragonReferer(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getScheme() + "://" + uri.getHost() + "/";
        } catch (Exception ignored) {
            return "http://api.dragonlongzhu.cn/";
        }
    }

    private String dragonOrigin(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getScheme() + "://" + uri.getHost();
        } catch (Exception ignored) {
            return "http://api.dragonlongzhu.cn";
        }
    }

    private String chromeUserAgent() {
        return "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 "
                + "(KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";
    }

    private String getInputText(TextInputEditText editText) {
        Editable editable = editText.getText();
        if (editable == null) {
            return "";
        }
        return editable.toString().trim();
    }

    private void attemptSaveImage() {
        // Saving needs a finished preview: while a generate call is running, or before the first
        // success, only a tip is shown.
        if (isLoading || TextUtils.isEmpty(currentImageUrl)) {
            PopTip.show(getString(R.string.image_generator_not_ready));
            return;
        }
        // A second long press during a save is ignored silently; isSaving is cleared on every
        // success and failure path.
        if (isSaving) {
            return;
        }
        isSaving = true;
        WaitDialog.show(getString(R.string.image_generator_save_loading));
        // The image is downloaded again from currentImageUrl, with the same conditional headers as
        // generation, instead of being taken from the preview.
        Request.Builder builder = new Request.Builder().url(currentImageUrl);
        applyDragonHeadersIfNeeded(builder, currentImageUrl);
        okhttp3.Request request = builder.build();
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    isSaving = false;
                    TipDialog.show(getString(R.string.image_generator_save_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    try {
                        response.close();
                    } catch (Exception ignored) {
                    }
                    // Non-success responses reuse onFailure, so the wait dialog is dismissed and
                    // the flag cleared in one place.
                    onFailure(call, new IOException("Failed to download image"));
                    return;
                }
                byte[] bytes;
                try (ResponseBody body = response.body()) {
                    bytes = body != null ? body.bytes() : null;
                }
                runOnUiThread(() -> {
                    if (bytes == null || bytes.length == 0) {
                        WaitDialog.dismiss();
                        isSaving = false;
                        TipDialog.show(getString(R.string.image_generator_save_failed), WaitDialog.TYPE.ERROR);
                        return;
                    }
                    // Runs on the UI thread; from here saveBytesToGallery dismisses the wait
                    // dialog and clears isSaving on both its outcomes.
                    saveBytesToGallery(bytes);
                });
            }
        });
    }

    /**
     * Inserts a MediaStore row and then writes the bytes into it. Any IOException, including a
     * null row or a null stream, takes the single failure path, which dismisses the dialog and
     * clears isSaving.
     */
    private void saveBytesToGallery(byte[] bytes) {
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            // The millisecond timestamp in the name keeps successive saves from sharing a display
            // name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME,
                    "image_generator_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from API 29, so older versions insert without the
            // subfolder and the system chooses the location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/ImageGenerator");
            }
            Uri collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri insertedUri = resolver.insert(collectionUri, values);
            if (insertedUri == null) {
                throw new IOException("Failed to create media entry");
            }
            // The stream is closed by try-with-resources before the success dialog, so the write
            // is complete when success is reported.
            try (OutputStream outputStream = resolver.openOutputStream(insertedUri)) {
                if (outputStream == null) {
                    throw new IOException("Failed to open output stream");
                }
                outputStream.write(bytes);
                outputStream.flush();
            }
            WaitDialog.dismiss();
            isSaving = false;
            TipDialog.show(getString(R.string.image_generator_save_success), WaitDialog.TYPE.SUCCESS);
        } catch (IOException e) {
            WaitDialog.dismiss();
            isSaving = false;
            TipDialog.show(getString(R.string.image_generator_save_failed), WaitDialog.TYPE.ERROR);
        }
    }
}
