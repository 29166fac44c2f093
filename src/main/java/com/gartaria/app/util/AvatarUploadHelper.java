/*
 * Turns a user-picked image into WebP bytes, posts them as a multipart form to an upload endpoint
 * and returns the hosted image URL through a callback. upload shows a wait dialog and does
 * processing and network work on a new thread. postSuccess and postError close the dialog and call
 * back on the main thread. uploadWithFallback tries the endpoints in order, guided by the
 * retryable flag of UploadFailureException. stripHtml and decodeMessage turn HTML or escaped
 * server text into a readable message.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;

import java.io.IOException;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 头像上传辅助工具。
 *
 * 作用：
 * 1. 处理头像图片的读取、压缩与上传。
 * 2. 把用户选择的图片转换成 WebP 后上传，主地址失败时尝试备用地址。
 */
public final class AvatarUploadHelper {

    /**
     * Both methods are invoked on the main thread via a Handler; onError receives the same text
     * shown in the error tip dialog.
     */
    public interface Callback {
        void onSuccess(String url);
        void onError(String message);
    }

    /**
     * Tried in array order; a failure on the last entry is final.
     */
    private static final String[] UPLOAD_ENDPOINTS = new String[]{
            "http://image.hotkp.cn/api.php",
            "http://imga.hotkp.cn/api.php"
    };
    private static final String PRIMARY_UPLOAD_URL = UPLOAD_ENDPOINTS[0];
    private static final String FALLBACK_UPLOAD_URL = UPLOAD_ENDPOINTS[1];

    private AvatarUploadHelper() {
    }

    public static void upload(Context context,
                              Uri sourceUri,
                              Callback callback) {
        // Any null argument makes the call a silent no-op: no dialog is shown and the callback is
        // never invoked.
        if (context == null || sourceUri == null || callback == null) {
            return;
        }
        // The application context is what the background thread and the posted callbacks hold on
        // to, not the caller's context.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        WaitDialog.show(appContext.getString(R.string.avatar_upload_progress));

        new Thread(() -> {
            try {
                ImageProcessingUtil.ProcessedImage processedImage =
                        ImageProcessingUtil.processToWebp(appContext, sourceUri, 640);
                // An empty processing result is reported as an invalid file instead of being
                // uploaded.
                if (processedImage.data == null || processedImage.data.length == 0) {
                    postError(mainHandler, appContext,
                            appContext.getString(R.string.avatar_upload_invalid_file), callback);
                    return;
                }

                // Missing type or extension from the processor fall back to WebP values, so the
                // file part is then named avatar.webp.
                String mimeType = TextUtils.isEmpty(processedImage.mimeType)
                        ? "image/webp"
                        : processedImage.mimeType;
                String extension = TextUtils.isEmpty(processedImage.extension)
                        ? "webp"
                        : processedImage.extension;

                // One client serves every endpoint attempt of this upload.
                OkHttpClient client = new OkHttpClient();
                try {
                    String uploadedUrl = uploadWithFallback(appContext, client, processedImage.data, mimeType, extension);
                    postSuccess(mainHandler, callback, uploadedUrl);
                } catch (UploadFailureException uploadFailureException) {
                    postError(mainHandler, appContext, uploadFailureException.getMessage(), callback);
                }
            } catch (IOException ioException) {
                // IOException and any other exception from processing or uploading end here; an
                // empty exception message is replaced with the generic failure text.
                postError(mainHandler, appContext,
                        TextUtils.isEmpty(ioException.getMessage())
                                ? appContext.getString(R.string.avatar_upload_failed)
                                : ioException.getMessage(), callback);
            } catch (Exception exception) {
                postError(mainHandler, appContext,
                        TextUtils.isEmpty(exception.getMessage())
                                ? appContext.getString(R.string.avatar_upload_failed)
                                : exception.getMessage(), callback);
            }
        }).start();
    }

    private static void postSuccess(Handler handler, Callback callback, String url) {
        // Dismissal and callback happen together on the main thread, after the background work has
        // finished.
        handler.post(() -> {
            WaitDialog.dismiss();
            if (callback != null) {
                callback.onSuccess(url);
            }
        });
    }

    private static void postError(Handler handler,
                                  Context context,
                                  String message,
                                  Callback callback) {
        handler.post(() -> {
            WaitDialog.dismiss();
            // A non-empty message has HTML tags removed and escape sequences decoded before it is
            // shown and passed to onError; an empty one becomes the generic failure text.
            String error = TextUtils.isEmpty(message)
                    ? context.getString(R.string.avatar_upload_failed)
                    : decodeMessage(stripHtml(message));
            TipDialog.show(error, WaitDialog.TYPE.ERROR);
            if (callback != null) {
                callback.onError(error);
            }
        });
    }

    private static String uploadWithFallback(Context context,
                                             OkHttpClient client,
                                             byte[] data,
                                             String mimeType,
                                             String extension) throws UploadFailureException {
        // Keeps the most recent failure text so the final exception carries the last endpoint's
        // reason.
        String lastMessage = context.getString(R.string.avatar_upload_failed);
        for (int index = 0; index < UPLOAD_ENDPOINTS.length; index++) {
            String endpoint = UPLOAD_ENDPOINTS[index];
            try {
                MultipartBody multipartBody = createMultipartBody(data, mimeType, extension);
                return executeUpload(context, client, multipartBody, endpoint);
            } catch (UploadFailureException failureException) {
                lastMessage = failureException.getMessage();
                // A non-retryable failure, such as a server error code, stops at once; a retryable
                // one, such as a non-2xx status, moves on unless this was the last endpoint. With
                // two endpoints, HTTP 500 on the first leads to a try on the second, whose failure
                // is thrown.
                if (!failureException.retryable || index == UPLOAD_ENDPOINTS.length - 1) {
                    throw new UploadFailureException(lastMessage, false);
                }
            } catch (IOException ioException) {
                // Transport errors always move on to the next endpoint; on the last one they are
                // thrown, with an empty message replaced by the network error text.
                lastMessage = TextUtils.isEmpty(ioException.getMessage())
                        ? context.getString(R.string.avatar_upload_network_error)
                        : ioException.getMessage();
                if (index == UPLOAD_ENDPOINTS.length - 1) {
                    throw new UploadFailureException(lastMessage, true);
                }
            }
        }
        // Reached only when UPLOAD_ENDPOINTS is empty, since the last iteration always returns or
        // throws.
        throw new UploadFailureException(lastMessage, false);
    }

    private static MultipartBody createMultipartBody(byte[] data, String mimeType, String extension) {
        RequestBody fileBody = RequestBody.create(data, MediaType.parse(mimeType));
        // The image goes in the file field named avatar plus the extension, alongside a
        // format=json field.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "avatar." + extension, fileBody)
                .addFormDataPart("format", "json")
                .build();
    }

    private static String executeUpload(Context context,
                                        OkHttpClient client,
                                        MultipartBody multipartBody,
                                        String url) throws IOException, UploadFailureException {
        Request request = new Request.Builder()
                .url(url)
                .post(multipartBody)
                .build();

        // try-with-resources closes the response on every path, including the failures thrown
        // below.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status is marked retryable so the next endpoint gets a try.
                throw new UploadFailureException(context.getString(R.string.avatar_upload_network_error), true);
            }

            String rawBody = Objects.requireNonNull(response.body()).string();
            String safeBody = rawBody == null ? "" : rawBody.trim();
            // The reply may wrap JSON in other text, so only the span from the first { to the last
            // } is parsed.
            String jsonPayload = extractJsonPayload(safeBody);
            if (TextUtils.isEmpty(jsonPayload)) {
                // With no JSON at all, the body's text with tags removed becomes the non-retryable
                // message.
                String htmlMessage = decodeMessage(stripHtml(safeBody));
                throw new UploadFailureException(
                        TextUtils.isEmpty(htmlMessage)
                                ? context.getString(R.string.avatar_upload_invalid_response)
                                : htmlMessage,
                        false
                );
            }

            try {
                JSONObject responseBody = new JSONObject(jsonPayload);
                // A missing code reads as -1 and counts as failure; only 0 means success.
                int code = responseBody.optInt("code", -1);
                if (code != 0) {
                    String message = decodeMessage(responseBody.optString("msg",
                            context.getString(R.string.avatar_upload_failed)));
                    throw new UploadFailureException(
                            TextUtils.isEmpty(message)
                                    ? context.getString(R.string.avatar_upload_failed)
                                    : message,
                            false
                    );
                }

                // downurl is preferred; viewurl is used only when downurl is absent or empty.
                String url2 = responseBody.optString("downurl");
                if (TextUtils.isEmpty(url2)) {
                    url2 = responseBody.optString("viewurl");
                }
                if (TextUtils.isEmpty(url2)) {
                    throw new UploadFailureException(
                            context.getString(R.string.avatar_upload_missing_url),
                            false
                    );
                }

                return url2;
            } catch (UploadFailureException failureException) {
                // Rethrown as is so the generic catch below does not replace its specific message.
                throw failureException;
            } catch (Exception exception) {
                // Any other error here, such as malformed JSON, becomes a non-retryable
                // invalid-response failure.
                throw new UploadFailureException(
                        context.getString(R.string.avatar_upload_invalid_response),
                        false
                );
            }
        }
    }

    private static String stripHtml(String message) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        // Deletes every <...> run, e.g. "<b>Busy</b> try later" becomes "Busy try later".
        return message.replaceAll("<[^>]+>", "");
    }

    private static String extractJsonPayload(String rawBody) {
        if (TextUtils.isEmpty(rawBody)) {
            return null;
        }
        int startIndex = rawBody.indexOf('{');
        int endIndex = rawBody.lastIndexOf('}');
        // Returns null when no { comes before a }; e.g. for x{"code":0}y the indexes 1 and 10 give
        // {"code":0}.
        if (startIndex < 0 || endIndex <= startIndex) {
            return null;
        }
        return rawBody.substring(startIndex, endIndex + 1);
    }

    private static String decodeMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return message;
        }

        String normalized = message
                .replace("\\/", "/")
                .replaceAll("(?i)\\\\u([0-9a-fA-F]{4})", "\\\\u$1");

        // 借助 JSON 解析把 \\uXXXX 转义还原成字符
        try {
            JSONObject wrapper = new JSONObject("{\"m\":\"" + normalized.replace("\"", "\\\"") + "\"}");
            return wrapper.getString("m");
        } catch (Exception ignored) {
            return normalized;
        }
    }

    /**
     * Carries a user-facing message plus a retryable flag that uploadWithFallback reads to choose
     * between trying the next endpoint and giving up.
     */
    private static final class UploadFailureException extends Exception {
        final boolean retryable;

        UploadFailureException(String message, boolean retryable) {
            super(message);
            this.retryable = retryable;
        }
    }
}
