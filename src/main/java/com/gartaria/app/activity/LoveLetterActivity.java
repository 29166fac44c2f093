/*
 * Generates a picture from two names through an HTTP GET, previews it, and saves it to the
 * device's image collection on long press. generate checks the input, builds the query and
 * enqueues the call, and the callback passes the bytes, or null, to showImage on the UI thread.
 * isLoading blocks repeat requests and saving while a request is in flight. currentImage keeps the
 * last successful bytes so saving writes them without downloading again.
 */
package com.gartaria.app.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityLoveLetterBinding;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 情书生成：填写两个名字，由接口生成情书图片并预览；长按图片保存到相册。
 */
public class LoveLetterActivity extends AppCompatActivity {

    /** 与其他双人名图片模板同一接口站点，参数为 n1、n2。 */
    private static final String ENDPOINT = "https://api.dragonlongzhu.cn/api/tu_qingshu.php";
    /**
     * A static client is shared by every instance of this activity, so its connections and threads
     * are reused across launches.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private ActivityLoveLetterBinding binding;
    /**
     * True from setLoading(true) in generate until showImage runs.
     */
    private boolean isLoading = false;
    /** 最近一次生成成功的图片字节，保存时直接写入，不再重复下载。 */
    private byte[] currentImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityLoveLetterBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.loveLetterToolbar.setTitle(R.string.love_letter_activity_title);
        binding.loveLetterToolbar.setNavigationIcon(R.drawable.tab_left);
        binding.loveLetterToolbar.setNavigationOnClickListener(v -> finish());
        // 状态栏高度交给占位视图，内容不被状态栏遮挡。
        ViewCompat.setOnApplyWindowInsetsListener(binding.loveLetterStatusSpacer, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams params = v.getLayoutParams();
            // Layout params are reset only when the height changes, so repeated inset passes do
            // not trigger extra layouts.
            if (params.height != top) {
                params.height = top;
                v.setLayoutParams(params);
            }
            return insets;
        });
        // Requests insets so the listener runs even if insets were already dispatched before it
        // was set.
        ViewCompat.requestApplyInsets(binding.loveLetterStatusSpacer);

        binding.loveLetterGenerate.setOnClickListener(v -> generate());
        // Returning true consumes the long press so no click follows it.
        binding.loveLetterImage.setOnLongClickListener(v -> {
            saveImage();
            return true;
        });
    }

    private static String textOf(TextInputEditText editText) {
        // Null text is treated as empty and the result is trimmed.
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /** 两个名字都必填，请求返回的是图片字节。 */
    private void generate() {
        if (isLoading) {
            return;
        }
        String name1 = textOf(binding.loveLetterName1);
        String name2 = textOf(binding.loveLetterName2);
        // Whitespace-only names count as empty because textOf trims them.
        if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
            PopTip.show(getString(R.string.love_letter_name_required));
            return;
        }
        // addQueryParameter encodes each name, so spaces and non-ASCII characters are sent safely
        // in the query.
        HttpUrl url = HttpUrl.parse(ENDPOINT).newBuilder()
                .addQueryParameter("n1", name1)
                .addQueryParameter("n2", name2)
                .build();
        setLoading(true);
        HTTP_CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure goes through showImage with null, which clears the loading
                // state and shows the error.
                runOnUiThread(() -> showImage(null));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                byte[] bytes = null;
                // try-with-resources closes the body; a non-2xx status or a missing body leaves
                // bytes null, which is reported as a failure.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        bytes = body.bytes();
                    }
                } catch (IOException e) {
                    bytes = null;
                }
                final byte[] result = bytes;
                runOnUiThread(() -> showImage(result));
            }
        });
    }

    private void showImage(byte[] bytes) {
        // The response can arrive after the user has left, so no UI work is done then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        setLoading(false);
        // An empty body counts as a failure, and currentImage keeps the previous successful image.
        if (bytes == null || bytes.length == 0) {
            TipDialog.show(getString(R.string.love_letter_load_failed), WaitDialog.TYPE.ERROR);
            return;
        }
        currentImage = bytes;
        Glide.with(this).load(bytes).into(binding.loveLetterImage);
    }

    private void setLoading(boolean loading) {
        isLoading = loading;
        binding.loveLetterGenerate.setEnabled(!loading);
        binding.loveLetterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** 写入相册 Pictures/LoveLetter；尚未生成或正在生成时只提示。 */
    private void saveImage() {
        if (isLoading || currentImage == null) {
            PopTip.show(getString(R.string.love_letter_not_ready));
            return;
        }
        WaitDialog.show(getString(R.string.love_letter_save_loading));
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            // The millisecond timestamp keeps the file names of repeated saves distinct.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "love_letter_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH exists only from Android 10; older versions save to the collection's
            // default location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/LoveLetter");
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Failed to create media entry");
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("Failed to open output stream");
                }
                out.write(currentImage);
            } catch (IOException e) {
                // Deletes the half-created entry so no empty image is left behind, then rethrows
                // so the outer handler shows the failure.
                resolver.delete(uri, null, null);
                throw e;
            }
            WaitDialog.dismiss();
            TipDialog.show(getString(R.string.love_letter_save_success), WaitDialog.TYPE.SUCCESS);
        } catch (IOException e) {
            WaitDialog.dismiss();
            TipDialog.show(getString(R.string.love_letter_save_failed), WaitDialog.TYPE.ERROR);
        }
    }
}
