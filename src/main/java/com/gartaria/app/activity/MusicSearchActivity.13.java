/*
 * Searches music APIs and plays the chosen track through a shared ExoPlayer. Search responses are
 * turned into TrackSummary lists, from JSON when the body parses as JSON and otherwise from
 * numbered text lines. Full track responses are mapped by parseTrack into MusicTrack objects, and
 * lyrics are decoded or downloaded along the way. The random-audio fetchers fill SimpleSong from
 * fixed JSON keys. Playback goes through startPlaybackInternal, which moves to the main thread and
 * runs the coin-based access and purchase checks before startPlaybackWithoutGate drives the
 * player. The static client, player state and call list are shared across activity instances and
 * outlive any one of them.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.LayoutMusicPlayerBarBinding;
import com.gartaria.app.music.MusicPlaybackAccessManager;
import com.gartaria.app.music.MusicPlaybackService;
import com.gartaria.app.music.MusicPlayerBubbleManager;
import com.gartaria.app.util.HotkpImageLoader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {
    /**
     * The local file that the player is currently reading; startPlaybackWithoutGate sets it only
     * after play() has been called.
     */
    private static File activeLocalPlaybackFile;
    /**
     * Shared by every request in this class, so a stalled endpoint is cut off after 12 seconds to
     * connect or 15 seconds between reads.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Calls made by executeForString are kept here while they run, so other code can cancel them;
     * the copy-on-write list lets worker threads add and remove entries while the list is being
     * iterated.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();
    /**
     * Posts work to the UI thread; startPlaybackInternal uses it to leave background threads
     * before it touches the player or any views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the current track survives when the activity is recreated or finished; it is set
     * only after the player has been told to play.
     */
    private static MusicTrack nowPlaying;
    /**
     * View binding for the player bar; bindPlayerBar reads it, so it must be inflated before any
     * track is bound.
     */
    private LayoutMusicPlayerBarBinding playerBinding;

    /**
     * Immutable result of the random-audio fetchers; each fetcher maps its own JSON keys onto
     * these fields and leaves null whatever its endpoint does not supply.
     */
    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        final String lyrics;

        SimpleSong(String title,
                   String singer,
                   String coverUrl,
                   String pageUrl,
                   String streamUrl,
                   String subtitle,
                   String lyrics) {
            this.title = title;
            this.singer = singer;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.subtitle = subtitle;
            this.lyrics = lyrics;
        }
    }

    /**
     * Describes one search endpoint; its id is copied into every TrackSummary and MusicTrack built
     * from that endpoint's responses.
     */
    private static final class MusicApiSource {
        final String id;
        final String name;
        final String description;
        final String endpoint;
        final String queryParam;
        final ResponseMode mode;

        MusicApiSource(String id, String name, String description, String endpoint, String queryParam, ResponseMode mode) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.endpoint = endpoint;
            this.queryParam = queryParam;
            this.mode = mode;
        }

    }

    /**
     * One search hit: the source id, a 1-based position or server-given number, and the title and
     * artist. The artist is "" rather than null when none was found.
     */
    private static final class TrackSummary {
        final String sourceId;
        final int index;
        final String title;
        final String artist;

        TrackSummary(String sourceId, int index, String title, String artist) {
            this.sourceId = sourceId;
            this.index = index;
            this.title = title;
            this.artist = artist;
        }

        /**
         * Builds a track from the summary alone, carrying only source id, title and artist, with
         * every other constructor argument null.
         */
        MusicTrack toFallbackTrack() {
            return new MusicTrack(
                    sourceId,
                    title,
                    artist,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );
        }
    }

    /**
     * Blocking GET that returns the response body as text; it must run off the main thread. A
     * non-2xx status becomes an IOException such as "HTTP 404", and a missing body gives "".
     */
    private static String executeForString(HttpUrl url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
                .build();
        Call call = httpClient.newCall(request);
        // The call is registered before execute so that it can be cancelled while it blocks; the
        // finally block removes it even when execute throws or the status check fails.
        runningCalls.add(call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body() != null ? response.body().string() : "";
        } finally {
            runningCalls.remove(call);
        }
    }

    /**
     * Tries JSON first and, if that yields no summaries, treats the same text as lines of the form
     * "3、Title--Artist". Empty input gives an empty list, never null.
     */
    private static List<TrackSummary> parseTrackSummaries(String body, MusicApiSource source) {
        List<TrackSummary> results = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return results;
        }

        String trimmed = body.trim();
        // A body that starts like JSON but does not parse, or parses with no titles, falls through
        // to line parsing rather than returning empty.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            List<TrackSummary> jsonResults = parseJsonSummaries(trimmed, source);
            if (!jsonResults.isEmpty()) {
                return jsonResults;
            }
        }

        String[] lines = trimmed.split("\\r?\\n");
        for (String raw : lines) {
            String line = raw == null ? "" : raw.trim();
            if (line.isEmpty()) continue;
            // A delimiter at position 0 counts as none, because the check below needs it to be
            // greater than 0.
            int delimiter = findIndexDelimiter(line);
            // Default number is the line's position among the kept results, so "Song--Singer" as
            // the third kept line gets 3.
            int index = results.size() + 1;
            if (delimiter > 0) {
                // Non-digits are stripped before parsing, so "No.12" becomes 12. A digit run too
                // long for an int throws, is caught, and the positional default stays.
                String indexPart = line.substring(0, delimiter).replaceAll("[^0-9]", "");
                if (!TextUtils.isEmpty(indexPart)) {
                    try {
                        index = Integer.parseInt(indexPart);
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Worked example: "3、Song--Singer" has its delimiter at 1, gives index 3, and
                // leaves "Song--Singer" for the split below.
                line = line.substring(Math.min(delimiter + 1, line.length())).trim();
            }
            // The split is limited to two parts, so only the first "--" separates title from
            // artist and any later "--" stays inside the artist.
            String[] parts = line.split("--", 2);
            String title = parts.length > 0 ? parts[0].trim() : "";
            String artist = parts.length > 1 ? parts[1].trim() : "";
            if (!TextUtils.isEmpty(title)) {
                results.add(new TrackSummary(source.id, index, title, artist));
            }
        }
        return results;
    }

    /**
     * A top-level array is read element by element; an object is read through its "data" array, or
     * else as a single track numbered 1. Malformed JSON yields whatever was collected before the
     * exception, which at this point is empty.
     */
    private static List<TrackSummary> parseJsonSummaries(String body, MusicApiSource source) {
        List<TrackSummary> results = new ArrayList<>();
        try {
            if (body.startsWith("[")) {
                JSONArray array = new JSONArray(body);
                appendSummaryArray(array, source, results);
            } else {
                JSONObject root = new JSONObject(body);
                JSONArray data = root.optJSONArray("data");
                if (data != null) {
                    appendSummaryArray(data, source, results);
                } else {
                    TrackSummary summary = buildSummaryFromJson(root, source, 1);
                    if (summary != null) {
                        results.add(summary);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return results;
    }

    /**
     * Non-object elements and entries without a title are skipped. The fallback number is the
     * count already kept plus one, so numbering stays continuous across skipped entries.
     */
    private static void appendSummaryArray(JSONArray array, MusicApiSource source, List<TrackSummary> out) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            TrackSummary summary = buildSummaryFromJson(json, source, out.size() + 1);
            if (summary != null) {
                out.add(summary);
            }
        }
    }

    /**
     * Returns null when no title key has text, so that entry is dropped. optString gives "" for
     * missing keys, and the title and artist are picked by firstNonEmpty in the listed key order.
     */
    private static TrackSummary buildSummaryFromJson(JSONObject json, MusicApiSource source, int fallbackIndex) {
        String title = firstNonEmpty(
                json.optString("title"),
                json.optString("song_name"),
                json.optString("name")
        );
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        String artist = firstNonEmpty(
                json.optString("singer"),
                json.optString("artist"),
                json.optString("singername"),
                json.optString("author")
        );
        if (artist == null) artist = "";
        // The nested defaults are evaluated inside out, so the first key present wins in the order
        // n, index, id, track_id. For example, {"index": 3, "id": 9} gives 3.
        int index = json.optInt("n", json.optInt("index", json.optInt("id", json.optInt("track_id", fallbackIndex))));
        // Zero or negative numbers, for example {"n": -1}, are replaced by the positional fallback
        // so that every summary keeps a positive number.
        if (index <= 0) {
            index = fallbackIndex;
        }
        return new TrackSummary(source.id, index, title, artist);
    }

    /**
     * The characters are tried in priority order across the whole line, not by position: '.' is
     * used only if no '、' appears anywhere, and so on. It returns -1 when none is present.
     */
    private static int findIndexDelimiter(String line) {
        int index = line.indexOf('、');
        if (index >= 0) return index;
        index = line.indexOf('.');
        if (index >= 0) return index;
        index = line.indexOf('．');
        if (index >= 0) return index;
        index = line.indexOf(')');
        return index;
    }

    /**
     * Reads a status code, defaulting to 200 when none can be read. {"code": 404} gives 404, while
     * a missing key or a non-numeric value such as "abc" gives 200, so a response with no code is
     * treated as successful.
     */
    private static int parseCode(JSONObject root) {
        try {
            if (root.has("code")) {
                return root.getInt("code");
            }
        } catch (JSONException ignored) {
        }
        // Second attempt, used when getInt has thrown, with a plain Integer.parseInt of the string
        // value.
        String codeStr = root.optString("code");
        if (!TextUtils.isEmpty(codeStr)) {
            try {
                return Integer.parseInt(codeStr);
            } catch (NumberFormatException ignored) {
            }
        }
        return 200;
    }

    /**
     * Builds a playable track from a detail response, letting a few fields fall back to the root
     * object. It returns null when neither a stream URL nor a page URL is present. Because lyrics
     * may be downloaded here, it blocks and must run off the main thread.
     */
    private static MusicTrack parseTrack(Context context, MusicApiSource source, JSONObject dataObject, JSONObject root) {
        String title = firstNonEmpty(
                dataObject.optString("title"),
                dataObject.optString("song_name"),
                dataObject.optString("name"),
                root.optString("title")
        );
        if (TextUtils.isEmpty(title)) {
            // A missing title is never left empty; the generic search title string is shown
            // instead.
            title = context.getString(R.string.music_search_title);
        }
        String subtitle = firstNonEmpty(
                dataObject.optString("singer"),
                dataObject.optString("song_singer"),
                dataObject.optString("singername"),
                root.optString("singer")
        );
        String quality = firstNonEmpty(
                dataObject.optString("quality"),
                dataObject.optString("level")
        );
        String cover = firstNonEmpty(
                dataObject.optString("cover"),
                dataObject.optString("pic"),
                dataObject.optString("picurl"),
                root.optString("cover")
        );
        String pageUrl = firstNonEmpty(
                dataObject.optString("link"),
                dataObject.optString("url"),
                dataObject.optString("jumpurl")
        );
        String streamUrl = firstNonEmpty(
                dataObject.optString("music"),
                dataObject.optString("music_url"),
                dataObject.optString("mp3url"),
                dataObject.optString("flac_url"),
                dataObject.optString("download_url")
        );
        String lyricsSource = firstNonEmpty(
                dataObject.optString("lyrics"),
                dataObject.optString("lyric"),
                dataObject.optString("lrc"),
                dataObject.optString("lrc_url")
        );

        // Only the stream URL is normalized, so a literal "none" or "null" counts as absent here,
        // while pageUrl is kept as given.
        streamUrl = normalizeUrl(streamUrl);
        // Lyrics are resolved, which may mean a download, before the playable check below, so the
        // network cost is paid even when the method then returns null.
        String lyrics = resolveLyrics(lyricsSource);
        if (TextUtils.isEmpty(streamUrl) && TextUtils.isEmpty(pageUrl)) {
            return null;
        }

        return new MusicTrack(
                source.id,
                title,
                subtitle,
                quality,
                cover,
                pageUrl,
                streamUrl,
                lyrics,
                null,
                null
        );
    }

    private static String normalizeUrl(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String trimmed = value.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return null;
        }
        if ("none".equalsIgnoreCase(trimmed) || "null".equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }

    private static String resolveLyrics(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String trimmed = raw.trim();
        if (isLikelyLyricUrl(trimmed)) {
            String downloaded = downloadLyricFile(trimmed);
            if (!TextUtils.isEmpty(downloaded)) {
                return sanitizeLyrics(downloaded);
            }
            return null;
        }
        return sanitizeLyrics(trimmed);
    }

    private static boolean isLikelyLyricUrl(String candidate) {
        String lower = candidate.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Blocking fetch that returns the body decoded as text, or null on a non-2xx status, a missing
     * or empty body, or an IOException. Unlike executeForString, this call is not added to
     * runningCalls.
     */
    private static String downloadLyricFile(String lyricUrl) {
        Request request = new Request.Builder()
                .url(lyricUrl)
                .addHeader("Accept", "text/plain, application/octet-stream")
                .addHeader("User-Agent", "Mozilla/5.0 (Android) MusicSearch/1.0")
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // The charset from the Content-Type header wins when it is present; otherwise the
            // bytes are read as UTF-8.
            Charset charset = StandardCharsets.UTF_8;
            MediaType mediaType = response.body().contentType();
            if (mediaType != null && mediaType.charset() != null) {
                charset = mediaType.charset();
            }
            byte[] bytes = response.body().bytes();
            if (bytes.length == 0) {
                return null;
            }
            return new String(bytes, charset);
        } catch (IOException e) {
            Log.w("MusicSearchActivity", "Failed to download lyric file: " + lyricUrl, e);
            return null;
        }
    }

    /**
     * Decodes escapes first and then normalizes line endings, so that escaped "\r\n" sequences
     * also become single '\n' characters. Returns null when nothing but whitespace is left.
     */
    private static String sanitizeLyrics(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String decoded = decodeLyricEscapes(raw);
        String normalized = decoded.replace("\r\n", "\n").replace('\r', '\n');
        String trimmed = normalized.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Undoes JSON-style backslash escapes that arrive as literal text; for example, the six
     * characters a\nb become 'a', newline, 'b'. An unknown escape such as \x keeps only the 'x',
     * and a lone trailing backslash is kept as is.
     */
    private static String decodeLyricEscapes(String raw) {
        StringBuilder sb = new StringBuilder(raw.length());
        int len = raw.length();
        for (int i = 0; i < len; i++) {
            char c = raw.charAt(i);
            if (c == '\\') {
                if (i + 1 >= len) {
                    sb.append(c);
                    break;
                }
                // The pre-increment consumes the escape character, so the loop's own increment
                // moves past it.
                char next = raw.charAt(++i);
                switch (next) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case '"':
                    case '\\':
                    case '/':
                        sb.append(next);
                        break;
                    case 'u':
                        if (i + 4 < len) {
                            String hex = raw.substring(i + 1, i + 5);
                            try {
                                sb.append((char) Integer.parseInt(hex, 16));
                            } catch (NumberFormatException e) {
                                sb.append("\\u").append(hex);
                            }
                            i += 4;
                        } else {
                            sb.append('\\').append(next);
                        }
                        break;
                    default:
                        sb.append(next);
                        break;
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static SimpleSong fetchRandomAudio(RandomAudioType type) {
        // Provider is dispatched by declaration order of its enum constants
        switch (type.provider.ordinal()) {
            // The cases follow the provider enum's constant order, so reordering those constants
            // reroutes requests, and a fourth or later constant yields null.
            case 0:
                return fetchHotSongData();
            case 1:
                return fetchXimalayaAudio(type.endpoint);
            case 2:
                return fetchSingDuckAudio(type.endpoint);
            default:
                return null;
        }
    }

    /**
     * Returns null unless the body is JSON with code exactly 200. optInt defaults to 0 here, so a
     * missing code fails, unlike parseCode. An unparsable endpoint makes requireNonNull throw,
     * which the catch also turns into null.
     */
    private static SimpleSong fetchXimalayaAudio(String endpoint) {
        try {
            String body = executeForString(Objects.requireNonNull(HttpUrl.parse(endpoint)));
            JSONObject root = new JSONObject(body);
            if (root.optInt("code", 0) != 200) {
                return null;
            }
            String singer = root.optString("nickname");
            String category = root.optString("categoryName");
            String message = root.optString("msg");
            // The subtitle combines the nickname and category through joinSubtitle, falling back
            // to the "msg" text when that result is empty.
            String subtitle = firstNonEmpty(joinSubtitle(singer, category), message);
            return new SimpleSong(
                    root.optString("title"),
                    singer,
                    root.optString("cover"),
                    root.optString("link"),
                    root.optString("url"),
                    subtitle,
                    null
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The endpoint gets type=json appended before the request. The result has no page URL, takes
     * the "pic" key as cover, and uses the nickname or else the singer as subtitle.
     */
    private static SimpleSong fetchSingDuckAudio(String endpoint) {
        try {
            String body = executeForString(Objects.requireNonNull(HttpUrl.parse(endpoint))
                    .newBuilder()
                    .addQueryParameter("type", "json")
                    .build());
            JSONObject root = new JSONObject(body);
            if (root.optInt("code", 0) != 200) {
                return null;
            }
            String nickname = root.optString("nickname");
            return new SimpleSong(
                    root.optString("title"),
                    root.optString("singer"),
                    root.optString("pic"),
                    null,
                    root.optString("url"),
                    firstNonEmpty(nickname, root.optString("singer")),
                    root.optString("lyrics")
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses one fixed endpoint and reads song, singer, img, link and url. It returns null on any
     * failure or on a code other than 200.
     */
    private static SimpleSong fetchHotSongData() {
        try {
            String body = executeForString(Objects.requireNonNull(HttpUrl.parse("https://www.hhlqilongzhu.cn/api/wangyi_hot_review.php")));
            JSONObject root = new JSONObject(body);
            if (root.optInt("code", 0) != 200) {
                return null;
            }
            return new SimpleSong(
                    root.optString("song"),
                    root.optString("singer"),
                    root.optString("img"),
                    root.optString("link"),
                    root.optString("url"),
                    null,
                    null
            );
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A false result here means only an immediate failure; deferred failures reach
     * requestSkipUnplayableTrack from inside startPlaybackInternal's callbacks instead.
     */
    private void startPlayback(MusicTrack track) {
        if (!startPlaybackInternal(track, this)) {
            requestSkipUnplayableTrack(this);
        }
    }

    /**
     * Cover priority is an in-memory bitmap, then a loaded URL with the music icon as placeholder,
     * then the icon alone. The floating bubble is refreshed too when its manager exists.
     */
    private void bindPlayerBar(MusicTrack track) {
        if (track.coverBitmap != null) {
            playerBinding.musicPlayerCover.setImageBitmap(track.coverBitmap);
        } else if (!TextUtils.isEmpty(track.coverUrl)) {
            HotkpImageLoader.load(
                    playerBinding.musicPlayerCover,
                    track.coverUrl,
                    req -> req.placeholder(R.drawable.ic_icon_music)
            );
        } else {
            playerBinding.musicPlayerCover.setImageResource(R.drawable.ic_icon_music);
        }
        MusicPlayerBubbleManager manager = MusicPlayerBubbleManager.getInstance();
        if (manager != null) {
            manager.showOrUpdate(track);
        }
    }


    /**
     * Returns true whenever the work continues asynchronously: after posting to the main thread,
     * or once the access check is started. So a caller sees false only for a missing context or a
     * refused or failed start on the no-activity path.
     */
    private static boolean startPlaybackInternal(MusicTrack track, MusicSearchActivity activity) {
        // Player and view work must run on the main thread. The re-posted attempt's own result is
        // dropped, so the caller gets true without waiting for it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> startPlaybackInternal(track, activity));
            return true;
        }
        // The application context keeps the player and service from holding on to a finishing
        // activity.
        Context context = activity != null ? activity.getApplicationContext() : getAppContext();
        if (context == null) {
            return false;
        }
        MusicPlaybackAccessManager accessManager = MusicPlaybackAccessManager.getInstance();
        // Without an activity no dialog can be shown, so playback proceeds only if
        // canPlayWithCache allows it; otherwise global playback is stopped.
        if (activity == null) {
            if (!accessManager.canPlayWithCache()) {
                stopPlaybackGlobal();
                return false;
            }
            return startPlaybackWithoutGate(track, null, context);
        }

        // The callback may arrive after the user has left, so every branch first checks that the
        // activity is still alive before showing tips or dialogs.
        accessManager.ensureAccess(activity, track.streamUrl, result -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // Order matters: a failed check shows the server's message, or a generic one; an
            // existing grant plays at once; only a result flagged needsPurchase leads to the
            // purchase dialog.
            if (!result.success) {
                String message = !TextUtils.isEmpty(result.message)
                        ? result.message
                        : activity.getString(R.string.music_playback_purchase_failed);
                PopTip.show(message);
                return;
            }
            if (result.granted) {
                if (!startPlaybackWithoutGate(track, activity, context)) {
                    requestSkipUnplayableTrack(activity);
                }
                return;
            }
            if (!result.needsPurchase) {
                PopTip.show(activity.getString(R.string.music_playback_purchase_failed));
                return;
            }
            // The shown duration is never below half an hour and has one decimal place; for
            // example, accessHours 0.25 shows "0.5" and 2 shows "2.0".
            String hoursLabel = String.format(Locale.getDefault(), "%.1f", Math.max(0.5, result.accessHours));
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(R.string.music_playback_dialog_title)
                    .setMessage(activity.getString(R.string.music_playback_dialog_message,
                            result.costCoins,
                            hoursLabel))
                    .setPositiveButton(R.string.music_playback_purchase_confirm, (dialog, which) -> {
                        PopTip.show(activity.getString(R.string.music_playback_purchase_progress));
                        // The purchase result is handled like the access result, and a successful
                        // grant starts playback without checking access again.
                        accessManager.purchaseAccess(activity, track.streamUrl, purchaseResult -> {
                            if (activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }
                            if (!purchaseResult.success) {
                                String message = !TextUtils.isEmpty(purchaseResult.message)
                                        ? purchaseResult.message
                                        : activity.getString(R.string.music_playback_purchase_failed);
                                PopTip.show(message);
                                return;
                            }
                            if (purchaseResult.granted) {
                                PopTip.show(activity.getString(R.string.music_playback_purchase_success_compact));
                                if (!startPlaybackWithoutGate(track, activity, context)) {
                                    requestSkipUnplayableTrack(activity);
                                }
                            } else {
                                PopTip.show(activity.getString(R.string.music_playback_purchase_failed));
                            }
                        });
                    })
                    .setNegativeButton(R.string.music_playback_purchase_cancel, null)
                    .show();
        });
        return true;
    }

    /**
     * Starts the player directly with no access check. It prefers an existing local file and falls
     * back to the stream URL. Returns false when there is nothing to play or when the player
     * throws, so callers can skip to another track.
     */
    private static boolean startPlaybackWithoutGate(MusicTrack track,
                                                    MusicSearchActivity activity,
                                                    Context context) {
        Uri target = null;
        if (track.localFile != null && track.localFile.exists()) {
            target = Uri.fromFile(track.localFile);
        } else if (!TextUtils.isEmpty(track.streamUrl)) {
            target = Uri.parse(track.streamUrl);
        }
        if (target == null) {
            return false;
        }
        // Runs before the new file is recorded as active, and receives the incoming file.
        cleanupActiveLocalPlaybackFileInternal(track.localFile);
        ExoPlayer player = ensurePlayer(context);
        try {
            // Repeat and shuffle are reset on every start, so a single media item plays once and
            // stops.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.setShuffleModeEnabled(false);
            player.setMediaItem(MediaItem.fromUri(target));
            player.prepare();
            player.play();
            // State is updated only after play() has returned without throwing; a failure leaves
            // the previous nowPlaying and active file in place.
            nowPlaying = track;
            maybeFetchCoverArt(activity, track);
            activeLocalPlaybackFile = track.localFile;
            // With an activity the player bar is refreshed; without one, only the service
            // notification shows the new track.
            if (activity != null) {
                activity.bindPlayerBar(track);
                activity.updatePlayerStatus(true);
            } else {
                MusicPlaybackService.updateNotification(context);
            }
            MusicPlaybackService.startOrUpdate(context);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delegates to the static toggle, so any instance controls the same shared player.
     */
    private void togglePlayback() {
        togglePlaybackGlobal();
    }
}
