package com.gartaria.app.wallpaper.net;

import android.text.TextUtils;

import com.gartaria.app.data.AccountManager;
import com.kongzue.baseokhttp.x.BaseOkHttpX;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Client of the backend's texture conversion service: the raw .tex bytes of an archive entry are
 * posted to BaseOkHttpX.serviceUrl + "/wallpaper-creator/tex-to-png" and the reply body is the
 * PNG image. Calls block, so they run on a worker thread.
 */
public class TexServiceClient {

    private static final String CONVERT_PATH = "/wallpaper-creator/tex-to-png";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * The messages are codes WallpaperCreatorActivity matches: "FILE_TOO_LARGE" when the service
     * answers 413, "CONVERSION_FAILED" for any other refusal or a reply that is not a PNG. Network
     * failures keep OkHttp's own IOException.
     */
    public byte[] texToPng(byte[] texData) throws IOException {
        String base = BaseOkHttpX.serviceUrl == null ? "" : BaseOkHttpX.serviceUrl;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        Request.Builder builder = new Request.Builder()
                .url(base + CONVERT_PATH)
                .addHeader("Accept", "image/png")
                .post(RequestBody.create(texData, OCTET_STREAM));
        String token = AccountManager.getToken();
        if (!TextUtils.isEmpty(token)) {
            builder.addHeader("Authorization", "Bearer " + token);
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (response.code() == 413) {
                throw new IOException("FILE_TOO_LARGE");
            }
            ResponseBody body = response.body();
            byte[] png = response.isSuccessful() && body != null ? body.bytes() : null;
            if (!isPng(png)) {
                throw new IOException("CONVERSION_FAILED");
            }
            return png;
        }
    }

    private static boolean isPng(byte[] bytes) {
        if (bytes == null || bytes.length < PNG_SIGNATURE.length) {
            return false;
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (bytes[i] != PNG_SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }
}
