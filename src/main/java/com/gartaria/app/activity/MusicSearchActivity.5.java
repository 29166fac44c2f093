/*
 * Loads song lists for remote playlists and charts off the main thread and shows them in a shared
 * playlist panel. Opening a user playlist or a chart entry bumps a request serial, shows a loading
 * state and submits a fetch to a single-thread executor. The result comes back through
 * runOnUiThread and is dropped if the activity is finishing or a newer request has moved the
 * serial on. User playlist songs come first from a playlist web page, read by hand-written bracket
 * and string scanning, and then from a JSON endpoint when that yields nothing. Tag pages of
 * playlists are parsed from a JSON endpoint into small immutable holders, and every HTTP call
 * shares one static client and is tracked in a static list while it runs.
 */
package com.gartaria.app.activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In the code here, the view binding and the visible-playlist fields are touched only on the main
 * thread; background tasks reach them only through runOnUiThread.
 */
public class MusicSearchActivity extends AppCompatActivity {

    /**
     * The loading and error states for a user playlist both select PLAYLIST, the same page that
     * shows a loaded chart.
     */
    private enum PageView {

        PLAYLIST, DOWNLOAD, CHART, SEARCH
    }

    /**
     * These are static, so both queues are shared by every instance of the activity and outlive
     * any one of them. Each queue runs one task at a time, so an older fetch on a queue finishes
     * before a newer one starts, while chart and playlist fetches can overlap each other.
     */
    private static final ExecutorService bangExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService tagExecutor = Executors.newSingleThreadExecutor();
    /**
     * One client serves every request in this class. A connection must open within 12 seconds and
     * each read must progress within 15; otherwise execute throws, and the worker's catch turns
     * that into the error state.
     */
    private static final OkHttpClient httpClient =
            new OkHttpClient.Builder()
                    .connectTimeout(12, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
    /**
     * Each call is added just before execute and removed in its finally block, so the list only
     * holds in-flight calls. The copy-on-write list lets other threads read it while workers add
     * and remove entries.
     */
    private static final CopyOnWriteArrayList<Call> runningCalls = new CopyOnWriteArrayList<>();

    private ActivityMusicSearchBinding binding;

    /**
     * Each open increments a serial and captures the new value as a token, and the UI callback
     * applies its result only if the serial still equals that token. Example: opening A (token 1)
     * and then B (token 2) before A returns makes A's callback see 2 != 1 and return, so A's songs
     * never overwrite B's page.
     */
    private final AtomicInteger bangSongsRequestSerial = new AtomicInteger(0);
    private final AtomicInteger tagSongsRequestSerial = new AtomicInteger(0);

    private PlaylistTrackAdapter playlistTrackAdapter;
    /**
     * The loading and error states clear all three together, so no earlier playlist stays marked
     * as shown while the panel holds a loading or retry message.
     */
    private ImportedPlaylist visiblePlaylist;
    private AiPlaylist visibleAiPlaylist;
    private BangPlaylist visibleBangPlaylist;

    /**
     * Must be called on the main thread, because it shows the loading state directly. The token is
     * taken before the loading state is shown and the task is queued, so any earlier fetch still
     * running finds the serial already moved on. The task reads only summary.id and touches no
     * views.
     */
    private void openKuwoUserPlaylist(@NonNull KuwoUserPlaylistSummary summary) {
        persistLastKuwoPlaylistView(summary);
        int token = tagSongsRequestSerial.incrementAndGet();
        showKuwoUserPlaylistLoading(summary);
        tagExecutor.submit(
                () -> {
                    // Starts as an empty list so the variable always has a value if the fetch
                    // throws; loadError alone decides which branch the callback takes.
                    List<PlaylistSong> songs = Collections.emptyList();
                    Exception error = null;

                    try {
                        songs = fetchKuwoPlaylistSongs(summary.id);
                    } catch (Exception e) {
                        error = e;
                    }

                    // Copied into final locals because the runOnUiThread lambda can only capture
                    // effectively final variables.
                    final List<PlaylistSong> loadedSongs = songs;
                    final Exception loadError = error;

                    runOnUiThread(
                            () -> {
                                // Skips the result when the activity is going away, so no views
                                // are touched after destroy, or when a newer open has moved the
                                // serial past this token.
                                if (isFinishing() || isDestroyed() || token != tagSongsRequestSerial.get()) {
                                    return;
                                }

                                if (loadError != null) {
                                    Log.w(
                                            "MusicSearchActivity",
                                            "Failed to load kuwo playlist songs: " + summary.id,
                                            loadError);
                                    // The error state wires a retry tap that calls
                                    // openKuwoUserPlaylist again with the same summary, which
                                    // takes a fresh token.
                                    showKuwoUserPlaylistError(summary);
                                    return;
                                }

                                // User playlists are shown through the same page as chart entries.
                                // The songs are copied into a new ArrayList that only this
                                // BangPlaylist holds.
                                showBangPlaylistPage(
                                        new BangPlaylist(summary.id, summary.name, new ArrayList<>(loadedSongs)));
                            });
                });
    }

    /**
     * Switches to the playlist page, hides the search, chart and download views, blanks the track
     * list and shows the loading text in the empty-state view. The optional views are
     * null-checked, so this works when the inflated layout lacks any of them. Apart from the text
     * and the click listener, it matches showKuwoUserPlaylistError step for step, so layout
     * changes to one apply to the other.
     */
    private void showKuwoUserPlaylistLoading(@NonNull KuwoUserPlaylistSummary summary) {
        setCurrentPage(PageView.PLAYLIST);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);

        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
            // Stops any refresh spinner, so it does not keep spinning hidden under the loading
            // state.
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistAddButton != null) {
            binding.musicPlaylistAddButton.setVisibility(View.GONE);
        }

        visiblePlaylist = null;
        visibleAiPlaylist = null;
        visibleBangPlaylist = null;
        invalidateBangCoverPrefetch();

        if (playlistTrackAdapter != null) {
            // The adapter loses its listener and gets an empty list, so no rows from the previous
            // playlist stay on screen or stay wired while loading.
            playlistTrackAdapter.setListener(null);
            playlistTrackAdapter.submitList(Collections.emptyList());
        }

        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_tag_loading);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
            // Removes any retry listener left by an earlier error state, so tapping the loading
            // text does nothing.
            binding.musicPlaylistTracksEmpty.setOnClickListener(null);
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as the loading state, but shows the retry text and makes the empty-state view
     * reopen this summary when tapped.
     */
    private void showKuwoUserPlaylistError(@NonNull KuwoUserPlaylistSummary summary) {
        setCurrentPage(PageView.PLAYLIST);
        binding.musicSearchContent.setVisibility(View.GONE);
        binding.musicChartRefresh.setVisibility(View.GONE);
        binding.musicDownloadLanding.setVisibility(View.GONE);
        binding.musicPlaylistContainer.setVisibility(View.VISIBLE);

        if (binding.musicPlaylistRefresh != null) {
            binding.musicPlaylistRefresh.setVisibility(View.GONE);
            binding.musicPlaylistRefresh.setRefreshing(false);
        }
        if (binding.musicPlaylistList != null) {
            binding.musicPlaylistList.setVisibility(View.GONE);
        }
        if (binding.musicPlaylistAddButton != null) {
            binding.musicPlaylistAddButton.setVisibility(View.GONE);
        }

        visiblePlaylist = null;
        visibleAiPlaylist = null;
        visibleBangPlaylist = null;
        invalidateBangCoverPrefetch();

        if (playlistTrackAdapter != null) {
            playlistTrackAdapter.setListener(null);
            playlistTrackAdapter.submitList(Collections.emptyList());
        }

        if (binding.musicPlaylistTracksEmpty != null) {
            binding.musicPlaylistTracksEmpty.setText(R.string.music_tag_retry);
            binding.musicPlaylistTracksEmpty.setVisibility(View.VISIBLE);
            // Each tap goes through openKuwoUserPlaylist, which bumps the serial and shows the
            // loading state, so repeated taps keep only the last fetch's result.
            binding.musicPlaylistTracksEmpty.setOnClickListener(
                    view -> openKuwoUserPlaylist(summary));
        }
        if (binding.musicPlaylistTracks != null) {
            binding.musicPlaylistTracks.setVisibility(View.VISIBLE);
        }
        if (binding.musicPlaylistTracksContainer != null) {
            binding.musicPlaylistTracksContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The chart counterpart of openKuwoUserPlaylist, with its own serial and executor. A chart
     * fetch and a playlist fetch never drop each other's results; whichever callback runs last
     * calls showBangPlaylistPage and fills the panel.
     */
    private void openBangEntry(@NonNull KuwoBangEntry entry) {
        persistLastBangEntryView(entry);
        int token = bangSongsRequestSerial.incrementAndGet();
        showBangPlaylistLoading(entry);

        bangExecutor.submit(
                () -> {
                    List<PlaylistSong> songs = Collections.emptyList();
                    Exception error = null;

                    try {
                        songs = fetchBangSongs(entry.sourceId);
                    } catch (Exception e) {
                        error = e;
                    }

                    final List<PlaylistSong> loadedSongs = songs;
                    final Exception loadError = error;

                    runOnUiThread(
                            () -> {
                                // Same lifecycle and token check as the playlist path, but against
                                // the chart serial.
                                if (isFinishing() || isDestroyed() || token != bangSongsRequestSerial.get()) {
                                    return;
                                }

                                if (loadError != null) {
                                    Log.w("MusicSearchActivity", "Failed to load bang songs: " + entry.sourceId, loadError);
                                    showBangPlaylistError(entry);
                                    return;
                                }

                                // The entry's sourceId becomes the playlist id and its name the
                                // title.
                                showBangPlaylistPage(
                                        new BangPlaylist(entry.sourceId, entry.name, new ArrayList<>(loadedSongs)));
                            });
                });
    }

    /**
     * Asks the tag endpoint for one page of playlists and maps each item to a summary. The total
     * is 0 for an empty body or a missing "data" object, -1 when "data" lacks "total", and
     * otherwise the server's value, even when the list is empty.
     */
    @NonNull
    private static TagPlaylistPage fetchTagPlaylistPage(
            @NonNull String tagId, int pn, int requestSize) throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://wapi.kuwo.cn/api/pc/classify/playlist/getTagPlayList");
        if (url == null) {
            throw new IOException("Invalid tag playlist url");
        }

        // Clamps both values to at least 1: pn 0 and requestSize -5 become pn=1 and rn=1, so the
        // query never asks for a zero or negative page.
        int safePn = Math.max(1, pn);
        int safeRequestSize = Math.max(1, requestSize);
        HttpUrl queryUrl =
                url.newBuilder()
                        .addQueryParameter("loginUid", "0")
                        .addQueryParameter("loginSid", "0")
                        .addQueryParameter("appUid", "YOUR_APP_UID")
                        .addQueryParameter("pn", String.valueOf(safePn))
                        .addQueryParameter("rn", String.valueOf(safeRequestSize))
                        .addQueryParameter("id", tagId)
                        .build();

        String body = executeForString(queryUrl);
        if (TextUtils.isEmpty(body)) {
            return new TagPlaylistPage(0, Collections.emptyList());
        }

        // Only an empty body counts as no results; a body that is not a JSON object throws
        // JSONException to the caller.
        JSONObject response = new JSONObject(body);
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return new TagPlaylistPage(0, Collections.emptyList());
        }

        int total = data.optInt("total", -1);
        JSONArray playlistArray = data.optJSONArray("data");
        if (playlistArray == null || playlistArray.length() == 0) {
            return new TagPlaylistPage(total, Collections.emptyList());
        }

        List<KuwoUserPlaylistSummary> playlists = new ArrayList<>();
        for (int index = 0; index < playlistArray.length(); index++) {
            JSONObject item = playlistArray.optJSONObject(index);
            if (item == null) {
                continue;
            }

            // Items with no id under any of the three keys are skipped. The name falls back to
            // "disname" and then to the id itself.
            String sourceId =
                    firstNonEmpty(item.optString("id"), item.optString("pid"), item.optString("playlistId"));
            if (TextUtils.isEmpty(sourceId)) {
                continue;
            }

            String name =
                    firstNonEmpty(item.optString("name"), item.optString("disname"), sourceId);
            // The cover candidates are not passed through normalizeUrl here, unlike in song
            // parsing.
            String coverUrl =
                    firstNonEmpty(
                            item.optString("img"), item.optString("pic"), item.optString("pic2"));
            playlists.add(new KuwoUserPlaylistSummary(sourceId, name, coverUrl));
        }

        return new TagPlaylistPage(total, playlists);
    }

    /**
     * Asks the same endpoint for page 1 with size 1 and turns the first item into a summary.
     * Returns null when the body is empty, "data" or its array is missing or empty, or the first
     * item is not an object or has no id. Unlike fetchTagPlaylistPage, the name falls back
     * straight to the id without trying "disname".
     */
    @Nullable
    private static KuwoUserPlaylistSummary fetchFirstTagPlaylist(@NonNull String tagId)
            throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://wapi.kuwo.cn/api/pc/classify/playlist/getTagPlayList");
        if (url == null) {
            throw new IOException("Invalid tag playlist url");
        }

        HttpUrl queryUrl =
                url.newBuilder()
                        .addQueryParameter("loginUid", "0")
                        .addQueryParameter("loginSid", "0")
                        .addQueryParameter("appUid", "YOUR_APP_UID")
                        .addQueryParameter("pn", "1")
                        .addQueryParameter("rn", "1")
                        .addQueryParameter("id", tagId)
                        .build();

        String body = executeForString(queryUrl);
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        // Malformed JSON throws here rather than returning null.
        JSONObject response = new JSONObject(body);
        JSONObject data = response.optJSONObject("data");
        if (data == null) {
            return null;
        }

        JSONArray playlistArray = data.optJSONArray("data");
        if (playlistArray == null || playlistArray.length() == 0) {
            return null;
        }

        JSONObject item = playlistArray.optJSONObject(0);
        if (item == null) {
            return null;
        }

        String sourceId =
                firstNonEmpty(item.optString("id"), item.optString("pid"), item.optString("playlistId"));
        if (TextUtils.isEmpty(sourceId)) {
            return null;
        }

        String name = firstNonEmpty(item.optString("name"), sourceId);
        String coverUrl =
                firstNonEmpty(item.optString("img"), item.optString("pic"), item.optString("pic2"));
        return new KuwoUserPlaylistSummary(sourceId, name, coverUrl);
    }

    // Tries the playlist web page first and falls back to the legacy API when it yields nothing or fails.
    @NonNull
    private static List<PlaylistSong> fetchKuwoPlaylistSongs(@NonNull String playlistId)
            throws IOException, JSONException {
        // Keeps the page-scrape error so it can be rethrown in preference to the fallback's error
        // if both fail.
        Exception detailError = null;

        try {
            List<PlaylistSong> songs = fetchKuwoPlaylistSongsFromPlaylistDetail(playlistId);
            // An empty scrape result falls through to the fallback like a failure, but records no
            // error, so a later fallback failure reports its own error.
            if (!songs.isEmpty()) {
                return songs;
            }
        } catch (Exception e) {
            detailError = e;
        }

        try {
            // The fallback's result is returned as it is, even when empty, so an empty list means
            // neither source produced songs.
            return fetchKuwoPlaylistSongsFromLegacyApi(playlistId);
        } catch (Exception legacyError) {
            // When the scrape threw, its error wins and the fallback's error is dropped. Example:
            // the scrape threw IOException "HTTP 404" and the fallback threw JSONException, so the
            // caller gets the IOException. A checked type other than the two declared ones is
            // wrapped in IOException.
            if (detailError instanceof IOException) {
                throw (IOException) detailError;
            }
            if (detailError instanceof JSONException) {
                throw (JSONException) detailError;
            }
            if (detailError instanceof RuntimeException) {
                throw (RuntimeException) detailError;
            }
            if (detailError != null) {
                throw new IOException("Failed to load kuwo playlist songs", detailError);
            }
            // Reached only when the scrape returned an empty list without throwing, so the
            // fallback's own error is reported.
            if (legacyError instanceof IOException) {
                throw (IOException) legacyError;
            }
            if (legacyError instanceof JSONException) {
                throw (JSONException) legacyError;
            }
            throw new IOException("Failed to load kuwo playlist songs", legacyError);
        }
    }

    /**
     * Requests one page from the JSON endpoint, passes the body through sanitizeJsonBody and
     * parses it. A non-2xx status or a missing body throws IOException.
     */
    @NonNull
    private static List<PlaylistSong> fetchKuwoPlaylistSongsFromLegacyApi(@NonNull String playlistId)
            throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://nplserver.kuwo.cn/pl.s");
        if (url == null) {
            throw new IOException("Invalid kuwo playlist url");
        }

        // Only page 0 with rn 300 is requested and no further pages are fetched, so the result
        // holds at most what this one response returns.
        HttpUrl queryUrl =
                url.newBuilder()
                        .addQueryParameter("op", "getlistinfo")
                        .addQueryParameter("pid", playlistId)
                        .addQueryParameter("pn", "0")
                        .addQueryParameter("rn", "300")
                        .addQueryParameter("encode", "utf8")
                        .addQueryParameter("keyset", "pl2012")
                        .addQueryParameter("vipver", "MUSIC_9.0.2.0")
                        .addQueryParameter("newver", "1")
                        .build();

        Request request =
                new Request.Builder()
                        .url(queryUrl)
                        .addHeader(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36")
                        .addHeader("Referer", "https://www.kuwo.cn/")
                        .addHeader("Accept", "application/json")
                        .build();

        // Registered before execute and removed in finally, so the call leaves runningCalls
        // whether execute succeeds, gets an error status or throws.
        Call call = httpClient.newCall(request);
        runningCalls.add(call);
        // try-with-resources closes the response after its body has been read into a string.
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("empty body");
            }

            String body = responseBody.string();
            return parseKuwoPlaylistSongs(sanitizeJsonBody(body));
        } finally {
            runningCalls.remove(call);
        }
    }

    /**
     * Fetches the playlist web page as HTML, with the id appended to the path. HttpUrl.parse
     * returns null when the result is not a valid http or https URL, which becomes an IOException.
     * Scanner errors also surface as IOException, so fetchKuwoPlaylistSongs falls back in both
     * cases.
     */
    @NonNull
    private static List<PlaylistSong> fetchKuwoPlaylistSongsFromPlaylistDetail(
            @NonNull String playlistId) throws IOException {
        HttpUrl url = HttpUrl.parse("https://www.kuwo.cn/playlist_detail/" + playlistId);
        if (url == null) {
            throw new IOException("Invalid kuwo playlist detail url");
        }

        Request request =
                new Request.Builder()
                        .url(url)
                        .addHeader(
                                "User-Agent",
                                "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/118.0 Mobile Safari/537.36")
                        .addHeader("Accept", "text/html")
                        .build();

        Call call = httpClient.newCall(request);
        runningCalls.add(call);
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("empty body");
            }

            String body = responseBody.string();
            return parseKuwoPlaylistSongsFromPlaylistDetailHtml(body);
        } finally {
            runningCalls.remove(call);
        }
    }

    /**
     * Looks for the song array in this order: root "musiclist", data "musiclist", data "data",
     * then root "data". Example: {"data":{"musiclist":[...]}} is found at the second step and
     * {"data":[...]} at the last. When no array is found it returns an empty list rather than
     * throwing.
     */
    @NonNull
    private static List<PlaylistSong> parseKuwoPlaylistSongs(@Nullable String body)
            throws JSONException {
        List<PlaylistSong> songs = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return songs;
        }

        JSONObject root = new JSONObject(body);
        JSONArray list = root.optJSONArray("musiclist");
        if (list == null) {
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                list = data.optJSONArray("musiclist");
                if (list == null) {
                    list = data.optJSONArray("data");
                }
            }
        }
        if (list == null) {
            list = root.optJSONArray("data");
        }
        if (list == null) {
            return songs;
        }

        for (int index = 0; index < list.length(); index++) {
            JSONObject item = list.optJSONObject(index);
            if (item == null) {
                continue;
            }

            // Items with neither "name" nor "title" are skipped.
            String title = firstNonEmpty(item.optString("name"), item.optString("title"));
            if (TextUtils.isEmpty(title)) {
                continue;
            }

            String artist = firstNonEmpty(item.optString("artist"), item.optString("singer"));
            // The cover candidates are tried in this order and the result goes through
            // normalizeUrl. When that result is empty, the two-argument constructor leaves
            // coverUrl null.
            String coverUrl =
                    normalizeUrl(
                            firstNonEmpty(
                                    item.optString("pic"),
                                    item.optString("pic2"),
                                    item.optString("cover"),
                                    item.optString("albumpic"),
                                    item.optString("albumPic"),
                                    item.optString("pic120"),
                                    item.optString("pic300"),
                                    item.optString("pic500"),
                                    item.optString("img")));
            if (TextUtils.isEmpty(coverUrl)) {
                songs.add(new PlaylistSong(title, artist));
            } else {
                songs.add(new PlaylistSong(title, artist, coverUrl));
            }
        }

        return songs;
    }

    /**
     * Scans the page text for a musicList array literal and reads each object by string scanning
     * instead of a JSON parser, so single-quoted strings are handled as well as double-quoted
     * ones. Returns an empty list when the marker is absent; unbalanced brackets throw IOException
     * from findMatchingBracket.
     */
    @NonNull
    private static List<PlaylistSong> parseKuwoPlaylistSongsFromPlaylistDetailHtml(
            @Nullable String body) throws IOException {
        List<PlaylistSong> songs = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return songs;
        }

        // Only these two exact spellings match; any other spacing, such as a tab, leads to an
        // empty list.
        int markerIndex = body.indexOf("musicList:[");
        if (markerIndex < 0) {
            markerIndex = body.indexOf("musicList: [");
        }
        if (markerIndex < 0) {
            return songs;
        }

        // Both markers end with '[', so this finds the bracket inside the marker itself.
        int listStart = body.indexOf('[', markerIndex);
        if (listStart < 0) {
            return songs;
        }

        int listEnd = findMatchingBracket(body, listStart, '[', ']');
        if (listEnd <= listStart) {
            return songs;
        }

        // The section leaves out the outer brackets, so the loop sees only the list's contents.
        String listSection = body.substring(listStart + 1, listEnd);
        int cursor = 0;
        while (cursor < listSection.length()) {
            int objectStart = listSection.indexOf('{', cursor);
            if (objectStart < 0) {
                break;
            }

            // Each object is matched whole, nested braces included, and the cursor then jumps past
            // its end, so objects nested inside an item are never read as list items.
            int objectEnd = findMatchingBracket(listSection, objectStart, '{', '}');
            if (objectEnd <= objectStart) {
                break;
            }

            // The braces are stripped so extractTopLevelJsStringValue sees only the object's body.
            String objectJson = listSection.substring(objectStart + 1, objectEnd);
            String title = extractTopLevelJsStringValue(objectJson, "name");
            // Objects without a non-empty name are skipped, but the cursor still advances past
            // them.
            if (!TextUtils.isEmpty(title)) {
                String artist = extractTopLevelJsStringValue(objectJson, "artist");
                String coverUrl =
                        normalizeUrl(
                                firstNonEmpty(
                                        extractTopLevelJsStringValue(objectJson, "pic"),
                                        extractTopLevelJsStringValue(objectJson, "pic2"),
                                        extractTopLevelJsStringValue(objectJson, "cover"),
                                        extractTopLevelJsStringValue(objectJson, "img"),
                                        extractTopLevelJsStringValue(objectJson, "albumpic"),
                                        extractTopLevelJsStringValue(objectJson, "albumPic"),
                                        extractTopLevelJsStringValue(objectJson, "pic120"),
                                        extractTopLevelJsStringValue(objectJson, "pic300"),
                                        extractTopLevelJsStringValue(objectJson, "pic500")));
                if (TextUtils.isEmpty(coverUrl)) {
                    songs.add(new PlaylistSong(title, artist));
                } else {
                    songs.add(new PlaylistSong(title, artist, coverUrl));
                }
            }

            cursor = objectEnd + 1;
        }

        return songs;
    }

    /**
     * Returns the index of the closeChar that balances the openChar at startIndex. Only that one
     * bracket pair is counted, and anything inside single- or double-quoted strings is ignored,
     * with a backslash escaping the next character. Example: for [1,"]",[2]] starting at 0, depth
     * goes to 1, the quoted ] is skipped, [ makes 2, ] makes 1 and the last ] makes 0, returning
     * index 10. Throws IOException when startIndex does not hold openChar or the text ends before
     * depth returns to zero.
     */
    private static int findMatchingBracket(
            @NonNull String text, int startIndex, char openChar, char closeChar) throws IOException {
        if (startIndex < 0 || startIndex >= text.length() || text.charAt(startIndex) != openChar) {
            throw new IOException("Invalid bracket start");
        }

        int depth = 0;
        boolean inString = false;
        char quote = '\0';
        boolean escaped = false;

        for (int index = startIndex; index < text.length(); index++) {
            char current = text.charAt(index);
            if (inString) {
                // Inside a string, an escaped character is consumed without being checked, so \"
                // does not end a double-quoted string.
                if (escaped) {
                    escaped = false;
                } else if (current == '\\') {
                    escaped = true;
                } else if (current == quote) {
                    inString = false;
                    quote = '\0';
                }
                continue;
            }

            // A quote opens a string only outside strings, and only the same quote kind closes it,
            // so an apostrophe inside a double-quoted string has no effect.
            if (current == '"' || current == '\'') {
                inString = true;
                quote = current;
                continue;
            }

            // Other bracket kinds are not counted, so braces inside brackets, balanced or not,
            // leave depth unchanged.
            if (current == openChar) {
                depth++;
            } else if (current == closeChar) {
                depth--;
                if (depth == 0) {
                    return index;
                }
            }
        }

        throw new IOException("Unmatched bracket");
    }

    /**
     * Returns the unescaped string value of a key in an object body. Returns null when the key is
     * missing, the value is not a quoted string, or no closing quote is found.
     */
    @Nullable
    private static String extractTopLevelJsStringValue(@NonNull String objectJson, @NonNull String key)
            throws IOException {
        int valueStart = indexOfTopLevelKey(objectJson, key);
        if (valueStart < 0) {
            return null;
        }

        // Always step past the character following the key, then skip whitespace.
        int cursor = valueStart + key.length();
        do {
            cursor++;
        } while (cursor < objectJson.length() && Character.isWhitespace(objectJson.charAt(cursor)));
        if (cursor >= objectJson.length()) {
            return null;
        }

        // Only a string literal is accepted; a number, boolean, nested object or null value gives
        // null.
        char quote = objectJson.charAt(cursor);
        if (quote != '"' && quote != '\'') {
            return null;
        }

        int endQuote = findJsStringEnd(objectJson, cursor, quote);
        // An end position not past the opening quote is treated as no closing quote.
        if (endQuote <= cursor) {
            return null;
        }

        // Only the text between the quotes is unescaped.
        return unescapeJsString(objectJson.substring(cursor + 1, endQuote));
    }

    /**
     * An immutable song row. The two shorter constructors leave coverBitmap null, and the
     * two-argument one also leaves coverUrl null, which the parsers use when no cover candidate is
     * non-empty.
     */
    private static final class PlaylistSong {

        final String title;
        final String artist;
        final String coverUrl;
        final Bitmap coverBitmap;

        PlaylistSong(@NonNull String title, @Nullable String artist) {
            this(title, artist, null, null);
        }

        PlaylistSong(
                @NonNull String title, @Nullable String artist, @Nullable String coverUrl) {
            this(title, artist, coverUrl, null);
        }

        PlaylistSong(
                @NonNull String title,
                @Nullable String artist,
                @Nullable String coverUrl,
                @Nullable Bitmap coverBitmap) {
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.coverBitmap = coverBitmap;
        }
    }

    /**
     * Used to show both chart entries and user playlists. The tracks list is stored by reference;
     * the callers here pass a fresh copy.
     */
    private static final class BangPlaylist {

        final String id;
        final String name;
        final List<PlaylistSong> tracks;

        BangPlaylist(
                @NonNull String id,
                @NonNull String name,
                @NonNull List<PlaylistSong> tracks) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
        }
    }

    /**
     * openBangEntry passes sourceId to fetchBangSongs and uses it as the shown playlist's id, with
     * name as its title.
     */
    private static final class KuwoBangEntry {

        final String sourceId;
        final String name;
        final String category;
        final String coverUrl;

        KuwoBangEntry(
                @NonNull String sourceId,
                @NonNull String name,
                @NonNull String category,
                @Nullable String coverUrl) {
            this.sourceId = sourceId;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * The total is 0 when there is no data and -1 when the server omits it. Otherwise it is the
     * server's count, which is unaffected by items skipped during parsing.
     */
    private static final class TagPlaylistPage {

        final int total;
        final List<KuwoUserPlaylistSummary> playlists;

        TagPlaylistPage(int total, @NonNull List<KuwoUserPlaylistSummary> playlists) {
            this.total = total;
            this.playlists = playlists;
        }
    }

    /**
     * The id is used as the path segment of the playlist web page, as the fallback's "pid", and as
     * the id of the BangPlaylist that is shown. The retry listener keeps the whole summary so it
     * can reopen it.
     */
    private static final class KuwoUserPlaylistSummary {

        final String id;
        final String name;
        final String coverUrl;

        KuwoUserPlaylistSummary(
                @NonNull String id, @NonNull String name, @Nullable String coverUrl) {
            this.id = id;
            this.name = name;
            this.coverUrl = coverUrl;
        }
    }
}
