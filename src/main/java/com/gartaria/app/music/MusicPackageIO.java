/*
 * Packs a track into a zip archive on local storage and reads such archives back. writePackage
 * opens one ZipOutputStream and hands it, in a fixed order, to the metadata, lyrics, cover and
 * audio writers; each writer adds at most one named entry. The cover and audio are fetched over
 * HTTP with the caller's OkHttpClient. The readers open the archive as a ZipFile and look up
 * entries by the same names, so the entry-name constants are the format both sides share.
 * readPackageInfo turns metadata.json into a MusicPackageInfo, and the extract methods copy a
 * single entry out to a file.
 */
package com.gartaria.app.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.gartaria.app.activity.MusicSearchActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class MusicPackageIO {

    /**
     * Written into the metadata, and used as the fallback when a package's metadata lacks
     * packageVersion.
     */
    private static final String PACKAGE_VERSION = "1.0";
    /**
     * Entry names inside the archive; writer and readers look entries up by these exact strings,
     * so renaming one hides that part of packages already on disk.
     */
    private static final String ENTRY_METADATA = "metadata.json";
    private static final String ENTRY_LYRICS = "lyrics.txt";
    private static final String ENTRY_COVER = "cover.bin";
    private static final String ENTRY_AUDIO = "audio.bin";

    private MusicPackageIO() {
    }

    /**
     * Builds the package file and returns it only once every entry is written. The base name is
     * the sanitized title, a hyphen, then the sanitized artist, and createUniquePackageFile picks
     * the actual file under the download root. Lyrics and cover are optional, but a missing or
     * failed audio download throws, so a returned file always contains audio.bin.
     */
    public static File writePackage(Context context,
                                    OkHttpClient client,
                                    MusicSearchActivity.MusicTrack track,
                                    String sourceName) throws IOException {
        File root = MusicDownloadStorage.getRootDirectory(context);
        File target = MusicDownloadStorage.createUniquePackageFile(
            root,
            String.format(Locale.CHINA, "%s-%s",
                MusicDownloadStorage.sanitizeFileName(track.getTitle()),
                MusicDownloadStorage.sanitizeFileName(track.getArtist()))
        );
        // Partially written packages are removed on failure.
        boolean success = false;
        // try-with-resources closes the zip before the catch and finally blocks run, so the stream
        // is released before a failed target is deleted; closing also writes the zip directory
        // that ZipFile needs to open the result later.
        try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)))) {
            writeMetadata(zipOut, track, sourceName);
            writeLyrics(zipOut, track.getLyrics());
            writeCover(zipOut, client, track.getCoverUrl());
            writeAudio(zipOut, client, track.getStreamUrl());
            zipOut.close();
            // Reached only after the audio entry completes and the zip is closed; any earlier
            // exception leaves this false, so the finally block deletes the file.
            success = true;
            return target;
        } catch (JSONException exception) {
            throw new IOException("Failed to serialize package metadata", exception);
        } finally {
            if (!success && target.exists()) {
                target.delete();
            }
        }
    }

    private static void writeMetadata(ZipOutputStream zipOut,
                                      MusicSearchActivity.MusicTrack track,
                                      String sourceName) throws IOException, JSONException {
        JSONObject metadata = new JSONObject();
        metadata.put("title", track.getTitle());
        metadata.put("artist", track.getArtist());
        metadata.put("quality", track.getQuality());
        // Empty or null lyrics are stored as JSON null, which optString on the read side turns
        // into a Java null.
        metadata.put("lyrics", TextUtils.isEmpty(track.getLyrics()) ? JSONObject.NULL : track.getLyrics());
        metadata.put("sourceId", track.getSourceId());
        metadata.put("sourceName", sourceName);
        metadata.put("pageUrl", track.getPageUrl());
        metadata.put("coverUrl", track.getCoverUrl());
        // Epoch milliseconds at write time; readPackageInfo uses the file's modification time when
        // this key is absent.
        metadata.put("packagedAt", System.currentTimeMillis());
        metadata.put("packageVersion", PACKAGE_VERSION);

        zipOut.putNextEntry(new ZipEntry(ENTRY_METADATA));
        // Metadata is always the first entry, serialized as compact UTF-8 JSON.
        zipOut.write(metadata.toString().getBytes(StandardCharsets.UTF_8));
        zipOut.closeEntry();
    }

    /**
     * No lyrics.txt entry is created for null or empty lyrics, so extractLyricsToFile throws a
     * missing-entry IOException for such packages.
     */
    private static void writeLyrics(ZipOutputStream zipOut, String lyrics) throws IOException {
        if (TextUtils.isEmpty(lyrics)) {
            return;
        }
        zipOut.putNextEntry(new ZipEntry(ENTRY_LYRICS));
        zipOut.write(lyrics.getBytes(StandardCharsets.UTF_8));
        zipOut.closeEntry();
    }

    /**
     * The cover is optional. A missing URL, a non-2xx response or a null body returns without
     * adding cover.bin, and readers then report hasEmbeddedCover as false. IOExceptions from
     * execute itself still propagate and abort the whole package.
     */
    private static void writeCover(ZipOutputStream zipOut,
                                   OkHttpClient client,
                                   String coverUrl) throws IOException {
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }
        Request coverRequest = new Request.Builder()
            .url(coverUrl)
            .header("User-Agent", "MusicDownloadManager/1.0")
            .build();
        try (Response response = client.newCall(coverRequest).execute()) {
            if (!response.isSuccessful()) {
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }
            // The entry is opened only after the response has passed the checks, so a skipped
            // cover never leaves an empty entry.
            zipOut.putNextEntry(new ZipEntry(ENTRY_COVER));
            try (InputStream inputStream = body.byteStream()) {
                copy(inputStream, zipOut);
            }
            zipOut.closeEntry();
        }
    }

    /**
     * Unlike the cover, audio is mandatory: every failure path throws, which makes writePackage
     * delete the partial file.
     */
    private static void writeAudio(ZipOutputStream zipOut,
                                   OkHttpClient client,
                                   String streamUrl) throws IOException {
        if (TextUtils.isEmpty(streamUrl)) {
            throw new IOException("Missing stream URL");
        }
        Request request = new Request.Builder()
            .url(streamUrl)
            .header("User-Agent", "MusicDownloadManager/1.0")
            .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Audio request failed: " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("Empty audio body");
            }
            zipOut.putNextEntry(new ZipEntry(ENTRY_AUDIO));
            try (InputStream audioStream = body.byteStream()) {
                copy(audioStream, zipOut);
            } finally {
                zipOut.closeEntry();
            }
        }
    }

    /**
     * Reads the metadata only, without decoding the cover bitmap.
     */
    public static MusicPackageInfo readPackageInfo(File packageFile) throws IOException, JSONException {
        return readPackageInfo(packageFile, false);
    }

    /**
     * Throws IOException if metadata.json is absent and JSONException if it does not parse; every
     * other field is optional. With loadCover true, the cover entry is decoded into a bitmap. A
     * cover that does not decode leaves the preview null while hasCover stays true.
     */
    public static MusicPackageInfo readPackageInfo(File packageFile, boolean loadCover) throws IOException, JSONException {
        try (ZipFile zipFile = new ZipFile(packageFile)) {
            ZipEntry metadataEntry = zipFile.getEntry(ENTRY_METADATA);
            if (metadataEntry == null) {
                throw new IOException("metadata missing");
            }
            JSONObject metadata;
            try (InputStream metadataStream = zipFile.getInputStream(metadataEntry)) {
                String json = readAll(metadataStream);
                metadata = new JSONObject(json);
            }
            ZipEntry coverEntry = zipFile.getEntry(ENTRY_COVER);
            boolean hasCover = coverEntry != null;
            Bitmap preview = null;
            if (loadCover && coverEntry != null) {
                try (InputStream coverStream = zipFile.getInputStream(coverEntry)) {
                    preview = BitmapFactory.decodeStream(coverStream);
                }
            }
            // Quality is passed in the subtitle slot. Size is the byte length of the whole
            // archive, not of the audio.
            return new MusicPackageInfo(
                packageFile,
                optString(metadata, "title"),
                optString(metadata, "artist"),
                optString(metadata, "quality"),
                optString(metadata, "sourceName"),
                optString(metadata, "sourceId"),
                optString(metadata, "lyrics"),
                hasCover,
                metadata.optLong("packagedAt", packageFile.lastModified()),
                packageFile.length(),
                metadata.optString("packageVersion", PACKAGE_VERSION),
                preview
            );
        }
    }

    /**
     * Decodes only the cover entry. Returns null when the entry is missing, the archive cannot be
     * opened, or the image does not decode.
     */
    public static Bitmap loadCoverBitmap(File packageFile) {
        try (ZipFile zipFile = new ZipFile(packageFile)) {
            ZipEntry coverEntry = zipFile.getEntry(ENTRY_COVER);
            if (coverEntry == null) {
                return null;
            }
            try (InputStream coverStream = zipFile.getInputStream(coverEntry)) {
                return BitmapFactory.decodeStream(coverStream);
            }
        } catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Copies audio.bin into a uniquely named file in the app cache and returns it; the caller owns
     * that file and is responsible for deleting it. Any failure, including a missing entry,
     * deletes the temp file before the exception propagates.
     */
    public static File extractAudioToTemp(Context context, File packageFile) throws IOException {
        File tempFile = File.createTempFile("music_pkg_", ".bin", context.getCacheDir());
        boolean success = false;
        try (ZipFile zipFile = new ZipFile(packageFile)) {
            ZipEntry audioEntry = requireEntry(zipFile, ENTRY_AUDIO);
            try (InputStream inputStream = zipFile.getInputStream(audioEntry);
                 OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile))) {
                copy(inputStream, outputStream);
                success = true;
                return tempFile;
            }
        } finally {
            if (!success) {
                tempFile.delete();
            }
        }
    }

    /**
     * Creates or truncates targetFile and fills it with the lyrics entry; throws if the package
     * has no lyrics.txt.
     */
    public static void extractLyricsToFile(File packageFile, File targetFile) throws IOException {
        try (ZipFile zipFile = new ZipFile(packageFile)) {
            ZipEntry lyricsEntry = requireEntry(zipFile, ENTRY_LYRICS);
            try (InputStream inputStream = zipFile.getInputStream(lyricsEntry);
                 OutputStream outputStream = new FileOutputStream(targetFile)) {
                copy(inputStream, outputStream);
            }
        }
    }

    /**
     * Turns ZipFile's null for an absent entry into an IOException that names the entry.
     */
    private static ZipEntry requireEntry(ZipFile zipFile, String entryName) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryName);
        if (entry == null) {
            throw new IOException("Entry " + entryName + " missing");
        }
        return entry;
    }

    /**
     * Reads to end of stream in chunks of up to 4 KB, then decodes all bytes as UTF-8.
     */
    private static String readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Copies in 8 KB chunks until end of stream. It neither flushes nor closes either stream; the
     * callers' try blocks do that.
     */
    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Returns null for both a missing key and an explicit JSON null, so callers see Java null for
     * absent fields either way.
     */
    private static String optString(JSONObject jsonObject, String key) {
        if (!jsonObject.has(key) || jsonObject.isNull(key)) {
            return null;
        }
        return jsonObject.optString(key, null);
    }

    /**
     * Builds a file-scheme Uri from the package's path.
     */
    public static Uri buildPackageUri(File file) {
        return Uri.fromFile(file);
    }
}
