/*
 * Turns a picked image Uri into WebP bytes that fit a size budget. processToWebp first rejects
 * content whose declared size exceeds 3 MiB and reads only the image bounds. It then decodes with
 * a power-of-two sample size, scales the longer side down to maxDimension, and recompresses at
 * falling quality until the bytes fit. Each failure is reported as an IOException carrying a
 * localized message.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.gartaria.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageProcessingUtil {

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes, used to cap both the source content and the encoded
     * output.
     */
    public static final long MAX_SELECTED_IMAGE_BYTES = 3 * 1024 * 1024;
    /**
     * Lowest WebP quality that is tried; the loop stops once quality falls below this value.
     */
    private static final int MIN_QUALITY = 40;

    private ImageProcessingUtil() {
    }

    /**
     * Returns the length the content provider declares, or -1 when it is unknown or the descriptor
     * cannot be opened.
     */
    public static long getContentSize(Context context, Uri uri) {
        try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            if (afd != null) {
                long declaredLength = afd.getLength();
                if (declaredLength >= 0) {
                    return declaredLength;
                }
            }
        } catch (IOException ignore) {
        }
        return -1L;
    }

    public static ProcessedImage processToWebp(Context context, Uri uri, int maxDimension) throws IOException {
        return processToWebp(context, uri, maxDimension, MAX_SELECTED_IMAGE_BYTES);
    }

    public static ProcessedImage processToWebp(Context context, Uri uri, int maxDimension, long maxEncodedBytes) throws IOException {
        long contentSize = getContentSize(context, uri);
        // An unknown size (-1) passes this check; the encoded output is still checked against the
        // limit later.
        if (contentSize > MAX_SELECTED_IMAGE_BYTES) {
            throw new IOException(context.getString(R.string.image_size_limit_exceeded));
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Bounds-only pass that fills outWidth and outHeight without allocating pixels; the stream
        // is then reopened for the real decode because this one has been read.
        bounds.inJustDecodeBounds = true;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException(context.getString(R.string.image_decode_error));
            }
            BitmapFactory.decodeStream(input, null, bounds);
        }

        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException(context.getString(R.string.image_decode_error));
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Sampling only shrinks the decode in memory by a power of two; ensureMaxDimension sets
        // the exact final size.
        decodeOptions.inSampleSize = calculateInSampleSize(bounds, maxDimension);
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap;
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException(context.getString(R.string.image_decode_error));
            }
            bitmap = BitmapFactory.decodeStream(input, null, decodeOptions);
        }

        if (bitmap == null) {
            throw new IOException(context.getString(R.string.image_decode_error));
        }

        Bitmap scaled = ensureMaxDimension(bitmap, maxDimension);
        if (scaled != bitmap) {
            bitmap.recycle();
            bitmap = scaled;
        }

        Bitmap.CompressFormat compressFormat;
        // WEBP_LOSSY is available from API 30; older releases use the plain WEBP format.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            compressFormat = Bitmap.CompressFormat.WEBP_LOSSY;
        } else {
            compressFormat = Bitmap.CompressFormat.WEBP;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 95;
        // Callers can only lower the budget, because any value above 3 MiB is clamped.
        long limitBytes = Math.min(maxEncodedBytes, MAX_SELECTED_IMAGE_BYTES);

        // Lower the quality step by step until the output fits or the minimum quality was tried.
        while (true) {
            // The buffer is cleared each round so only the latest attempt is kept; qualities 95,
            // 90, ... 40 are tried, twelve attempts at most.
            output.reset();
            if (!bitmap.compress(compressFormat, quality, output)) {
                // The bitmap is recycled before throwing because it is never returned.
                bitmap.recycle();
                throw new IOException(context.getString(R.string.image_compress_error));
            }
            quality -= 5;
            if (output.size() <= limitBytes || quality < MIN_QUALITY) {
                break;
            }
        }

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // Reached when even quality 40 produces too many bytes.
        if (output.size() > limitBytes) {
            throw new IOException(context.getString(R.string.image_size_limit_exceeded));
        }

        byte[] data = output.toByteArray();
        return new ProcessedImage(data, "image/webp", "webp");
    }

    private static Bitmap ensureMaxDimension(Bitmap source, int maxDimension) {
        int width = source.getWidth();
        int height = source.getHeight();
        int longerSide = Math.max(width, height);
        if (longerSide <= maxDimension) {
            return source;
        }
        // Example: 1500x1000 with a maximum of 1024 gives scale 0.6827, so the result is 1024x683;
        // Math.max keeps each side at least 1 px.
        float scale = (float) maxDimension / (float) longerSide;
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // If no scaled bitmap is produced, the source is returned unchanged, and the caller then
        // skips recycling it.
        return scaled != null ? scaled : source;
    }

    private static int calculateInSampleSize(BitmapFactory.Options bounds, int maxDimension) {
        int height = bounds.outHeight;
        int width = bounds.outWidth;
        int inSampleSize = 1;
        int currentSize = Math.max(height, width);
        // Doubles the sample size until the longer side divided by it fits; for example 4000 px
        // with a maximum of 1080 tries 4000, 2000 and 1000, then returns 4.
        while (currentSize / inSampleSize > maxDimension) {
            inSampleSize *= 2;
        }
        return Math.max(1, inSampleSize);
    }

    public static final class ProcessedImage {
        public final byte[] data;
        public final String mimeType;
        public final String extension;

        public ProcessedImage(byte[] data, String mimeType, String extension) {
            this.data = data;
            // A null or empty type or extension falls back to the WebP values.
            this.mimeType = TextUtils.isEmpty(mimeType) ? "image/webp" : mimeType;
            this.extension = TextUtils.isEmpty(extension) ? "webp" : extension;
        }
    }
}
