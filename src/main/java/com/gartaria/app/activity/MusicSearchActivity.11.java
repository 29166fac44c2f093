/*
 * Picks the next or previous track for whichever source the player is playing from: search
 * results, a random-audio feed, downloaded files, or an imported, AI or Bang playlist. All
 * playback state is held in static fields, so it outlives any one activity instance. The static
 * *Internal methods take an optional activity: with one, they switch through the UI and show
 * PopTip messages; with null, they switch headlessly. The same static fields also keep the page
 * switching and chart refresh on this screen in step. playbackContext picks the branch, and
 * playbackMode (sequential, shuffle, loop) picks the index inside that branch.
 */
package com.gartaria.app.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 音乐搜索活动页面
 */
public class MusicSearchActivity extends AppCompatActivity {
    /** 随机音频接口一次可拿到的曲源数据。 */
    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        /**
         * Each of the seven arguments is stored unchanged in the field of the same name, including
         * lyrics, which is declared below the constructor.
         */
        SimpleSong(String title, String singer, String coverUrl, String pageUrl, String streamUrl, String subtitle, String lyrics) {
            this.title = title;
            this.singer = singer;
            this.coverUrl = coverUrl;
            this.pageUrl = pageUrl;
            this.streamUrl = streamUrl;
            this.subtitle = subtitle;
            this.lyrics = lyrics;
        }

        final String lyrics;
    }

    /**
     * Snapshot of an imported playlist; when it is set as activePlaylist, playlistTrackIndex
     * indexes into its tracks list.
     */
    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // A null or empty name falls back to the playlist id, so the name is never empty
            // unless the id is too.
            this.name = TextUtils.isEmpty(name) ? playlistId : name;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * Snapshot of a generated playlist. It is used as the playlist context only when no imported
     * playlist is active.
     */
    private static final class AiPlaylist {
        /** 歌单 id。 */
        final String id;
        /** 歌单名称。 */
        final String name;
        /** 歌曲列表。 */
        final List<PlaylistSong> tracks;
        /** 创建时间戳。 */
        final long createdAt;

        AiPlaylist(String id, String name, List<PlaylistSong> tracks, long createdAt) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
            this.createdAt = createdAt;
        }
    }

    /** 页面中当前展示的视图。 */
    private enum PageView {
        PLAYLIST,
        DOWNLOAD,
        CHART,
        SEARCH
    }

    /**
     * 播放上下文：决定切歌应复用搜索/随机/下载/歌单哪条队列。
     */
    private enum PlaybackContextType {
        /** 尚未开始播放；切歌时提示来源不支持。 */
        NONE,
        /** 当前曲目来自搜索结果列表；切歌走 playbackQueue。 */
        SEARCH_RESULTS,
        /** 当前曲目来自随机音频池；切歌走 randomForwardStack 或重新拉取随机音频。 */
        RANDOM_FEED,
        /** 当前曲目来自下载列表；切歌走下载文件列表。 */
        DOWNLOADS,
        /** 当前曲目来自歌单；切歌走 playlistTrackIndex 指针。 */
        PLAYLIST
    }

    /** 搜索播放队列：切歌用的全局共享状态。 */
    private static final List<MusicTrack> playbackQueue = new ArrayList<>();
    /**
     * -1 means no queue position yet; a sequential next from -1 computes 0 and so starts at the
     * head of the queue.
     */
    private static int playbackQueueIndex = -1;

    /** 随机音频播放上下文：返回栈、前进栈与当前随机音源类型。 */
    private static final ArrayDeque<MusicTrack> randomBackStack = new ArrayDeque<>();
    /**
     * Filled only when stepping back through the random history and drained by stepping forward;
     * fetching a brand-new random track clears it.
     */
    private static final ArrayDeque<MusicTrack> randomForwardStack = new ArrayDeque<>();
    /**
     * Null means there is no random source to fetch from, so random-feed next can only use the
     * forward stack.
     */
    private static RandomAudioType playbackRandomType = null;

    /** 记录当前真正由播放器播放的来源。 */
    private static PlaybackContextType playbackContext = PlaybackContextType.NONE;

    /** 播放模式：顺序/随机/单曲循环。 */
    public enum PlaybackMode {
        /** 按当前播放队列顺序播放。 */
        SEQUENTIAL,
        /** 在当前播放队列中随机取下一首，但不重复当前曲目。 */
        SHUFFLE,
        /** 单曲循环当前曲目。 */
        LOOP
    }
    /** 当前选中的播放模式。 */
    private static PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    /** 歌单播放指针：用于 PLAYLIST 模式切歌。 */
    private static int playlistTrackIndex = -1;
    /** 当前已导入歌单快照：playlistTrackIndex 的上下文。 */
    private static ImportedPlaylist activePlaylist = null;
    /** 当前 AI 歌单快照：playlistTrackIndex 的上下文。 */
    private static AiPlaylist activeAiPlaylist = null;

    /**
     * Shared fixed pool of four threads that runs random-audio fetches for both the headless path
     * and the UI path. Because it is static, it keeps running across activity instances.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);

    /** 当前页面绑定对象。 */
    private ActivityMusicSearchBinding binding;

    /** 当前 Bang 歌单快照：playlistTrackIndex 的上下文。 */
    private static BangPlaylist activeBangPlaylist = null;

    /** 当前已加载到播放上下文的下载文件列表。 */
    private static final List<File> downloadFiles = new ArrayList<>();
    /** 当前正在播放的下载文件索引。 */
    private static int downloadFileIndex = -1;

    /** 随机音频卡片列表，每个卡片对应一个随机音源。 */
    private final List<RandomAudioCard> randomCards = new ArrayList<>();

    /** 当前正在播放的曲目。 */
    private static MusicTrack nowPlaying = null;

    /** 当前展示的页面。 */
    private PageView currentPage = null;
    /** 进入搜索页之前的页面。 */
    private PageView previousPageForSearch = null;

    /**
     * Outside the search page, the search bar is hidden and the remembered pre-search page is
     * dropped. The top action and drawer buttons are shown on every page except search, and the
     * back icon is redrawn for the new page.
     */
    private void setCurrentPage(PageView page) {
        currentPage = page;
        if (page != PageView.SEARCH && binding.musicSearchBar != null) {
            binding.musicSearchBar.setVisibility(View.GONE);
        }
        if (page != PageView.SEARCH) {
            previousPageForSearch = null;
        }
        setTopActionsVisible(page != PageView.SEARCH);
        updateBackIcon();
    }

    /**
     * Search uses a close icon tinted with the primary text colour. Other pages use the back icon
     * and clear the tint, since the same ImageView is reused and would otherwise keep the search
     * tint.
     */
    private void updateBackIcon() {
        ImageView back = binding.musicSearchBack;
        if (back == null) {
            return;
        }
        if (currentPage == PageView.SEARCH) {
            back.setImageResource(R.drawable.ic_close);
            back.setColorFilter(getColor(R.color.app_text_primary));
        } else {
            back.setImageResource(R.drawable.ic_nav_back);
            back.setColorFilter(null);
        }
    }

    /**
     * Each view is null-checked, so a layout that lacks either button is still handled.
     */
    private void setTopActionsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        View action = binding.musicSearchAction;
        if (action != null) {
            action.setVisibility(visibility);
        }
        View drawer = binding.musicDrawerButton;
        if (drawer != null) {
            drawer.setVisibility(visibility);
        }
    }

    /**
     * Delegates to loadAndPlayDownloadedFile with both boolean flags set to true.
     */
    private void playDownloadedPackage(File file) {
        loadAndPlayDownloadedFile(file, true, true);
    }

    /**
     * With no cards, the refresh spinner is stopped at once; otherwise it would stay on with no
     * callback to turn it off.
     */
    private void refreshCharts() {
        if (randomCards.isEmpty()) {
            binding.musicChartRefresh.setRefreshing(false);
            return;
        }
        binding.musicChartRefresh.setRefreshing(true);
        // One count per card. Each load callback decrements it, and only the callback that reaches
        // zero stops the spinner; for three cards, the third callback to finish stops it, whatever
        // order they finish in.
        AtomicInteger remaining = new AtomicInteger(randomCards.size());
        for (int i = 0; i < randomCards.size(); i++) {
            RandomAudioCard card = randomCards.get(i);
            card.load(true, false, true, () -> {
                if (remaining.decrementAndGet() == 0) {
                    binding.musicChartRefresh.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 播放排行榜卡片中的歌曲，并以该音源开启随机会话。
     */
    private void playChartSong(SimpleSong song, RandomAudioType type) {
        // A song without a stream URL cannot be played, so the user is told and no session is
        // started.
        if (song == null || TextUtils.isEmpty(song.streamUrl)) {
            PopTip.show(getString(R.string.music_stream_missing));
            return;
        }
        // The random session is set up with this source before playback begins, so the track that
        // is playing and the random context agree.
        MusicTrack track = buildTrackFromSong(song, type.sourceId);
        startRandomSession(type, track);
        startPlayback(track);
    }

    /**
     * 曲目播放结束时自动切到下一首。
     */
    private void handleTrackEnded() {
        // Automatic advance passes explicitFromUser = false, so it shows no toasts; at the end of
        // search results it stops playback rather than reporting.
        playNextInternal(false);
    }

    /** 播放下一首：按当前播放上下文（playbackContext）切走对应队列，常用于自动连播。 */
    private void playNextInternal(boolean explicitFromUser) {
        playNextInternalStatic(explicitFromUser, this);
    }

    /**
     * 按播放上下文分派到对应的下一首逻辑；instance 为 null 时在后台执行。
     */
    private static boolean playNextInternalStatic(boolean explicitFromUser, MusicSearchActivity instance) {
        // Returns true when a switch or restart was started. Each context has its own handler, and
        // they share no index state.
        switch (playbackContext) {
            case SEARCH_RESULTS:
                return handleSearchNext(explicitFromUser, instance);
            case PLAYLIST:
                return handlePlaylistNextInternal(explicitFromUser, instance);
            case DOWNLOADS:
                return handleDownloadNextInternal(explicitFromUser, instance);
            case RANDOM_FEED:
                return handleRandomNextInternal(explicitFromUser, instance);
            case NONE:
            default:
                // The NONE case warns only when the user asked and an activity exists to show the
                // tip; automatic advance fails silently.
                if (explicitFromUser && instance != null) {
                    instance.showUnsupportedSourceToast();
                }
                return false;
        }
    }

    /** 搜索结果的下一首：队列尽头时提示或停止播放。 */
    private static boolean handleSearchNext(boolean explicitFromUser, MusicSearchActivity instance) {
        // Refers to the live static list rather than a copy, so any change made by
        // restoreSearchQueue is seen on the next lines.
        List<MusicTrack> queue = playbackQueue;
        // An empty queue gets one chance to be restored; only if that also fails does the method
        // report no next track.
        if (queue.isEmpty() && !restoreSearchQueue()) {
            if (explicitFromUser && instance != null) {
                instance.showNoNextTrackToast();
            }
            return false;
        }
        // In LOOP mode, "next" replays the current track instead of moving.
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            // Shuffle cannot choose a different track from a queue of one, so it replays the
            // current track instead; this also keeps the loop below from spinning forever.
            if (queue.size() <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            // Draws again until the index differs from the current one. For a queue of 3 at index
            // 1, a draw of 1 is rejected and a draw of 2 is accepted.
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
            } while (nextIndex == playbackQueueIndex);
        } else {
            // Sequential next does not wrap: at index 4 of a five-track queue it computes 5, which
            // fails the bounds check below.
            nextIndex = playbackQueueIndex + 1;
        }
        // Only shuffle draws and non-final sequential steps get here, because any index past the
        // end fails this check.
        if (nextIndex < playbackQueue.size()) {
            return playTrackAtQueueIndexInternal(nextIndex, instance);
        }
        // At the end of the queue, a user request only shows a tip and leaves the current track
        // playing, but automatic advance stops playback.
        if (explicitFromUser) {
            if (instance != null) {
                instance.showNoNextTrackToast();
            }
        } else {
            // 自动切歌：队列尽头时停止播放
            stopPlaybackGlobal();
        }
        return false;
    }

    /** 显示「来源不支持切歌」提示。 */
    private void showUnsupportedSourceToast() {
        PopTip.show(getString(R.string.music_player_source_not_supported));
    }

    /** 提示没有下一首。 */
    private void showNoNextTrackToast() {
        PopTip.show(getString(R.string.music_player_no_next_track));
    }

    /** 提示没有上一首。 */
    private void showNoPreviousTrackToast() {
        PopTip.show(getString(R.string.music_player_no_previous_track));
    }

    /** 播放上一首：按播放上下文切歌，随机音频使用返回栈。 */
    private void playPreviousInternal() {
        playPreviousInternalStatic(this);
    }

    /**
     * 按播放上下文切到上一首；instance 为 null 时在后台执行。
     */
    private static boolean playPreviousInternalStatic(MusicSearchActivity instance) {
        // Mirrors the next-track dispatch, but there is no explicitFromUser flag here: previous
        // always comes from the user, so every failure shows a tip when an activity exists.
        switch (playbackContext) {
            case SEARCH_RESULTS: {
                List<MusicTrack> queue = playbackQueue;
                if (queue.isEmpty() && !restoreSearchQueue()) {
                    if (instance != null) {
                        instance.showNoPreviousTrackToast();
                    }
                    return false;
                }
                if (playbackMode == PlaybackMode.LOOP) {
                    restartCurrentTrackGlobal();
                    return true;
                }
                int prevIndex;
                if (playbackMode == PlaybackMode.SHUFFLE) {
                    if (queue.size() <= 1) {
                        restartCurrentTrackGlobal();
                        return true;
                    }
                    do {
                        prevIndex = ThreadLocalRandom.current().nextInt(playbackQueue.size());
                    } while (prevIndex == playbackQueueIndex);
                } else {
                    // Sequential previous also does not wrap: from index 0 it gives -1, and a tip
                    // is shown instead.
                    prevIndex = playbackQueueIndex - 1;
                }
                // Both bounds are checked because the sequential step can go below zero.
                if (prevIndex >= 0 && prevIndex < playbackQueue.size()) {
                    return playTrackAtQueueIndexInternal(prevIndex, instance);
                }
                if (instance != null) {
                    instance.showNoPreviousTrackToast();
                }
                return false;
            }
            case PLAYLIST:
                return handlePlaylistPreviousInternal(instance);
            case DOWNLOADS:
                return handleDownloadPreviousInternal(instance);
            case RANDOM_FEED: {
                // 随机音频：从返回栈取上一首，当前曲目压入前进栈
                ArrayDeque<MusicTrack> stack = randomBackStack;
                // An empty back stack means this is the first random track of the session.
                if (stack.isEmpty()) {
                    if (instance != null) {
                        instance.showNoPreviousTrackToast();
                    }
                    return false;
                }
                // The current track moves onto the forward stack, so a later next replays it
                // instead of fetching a new one.
                MusicTrack previous = stack.pop();
                if (nowPlaying != null) {
                    randomForwardStack.push(nowPlaying);
                }
                // The queue is reduced to the single track being played at index 0, so the
                // search-queue fields always describe what is playing.
                playbackContext = PlaybackContextType.RANDOM_FEED;
                playbackQueue.clear();
                playbackQueue.add(previous);
                playbackQueueIndex = 0;
                if (instance != null) {
                    instance.startPlayback(previous);
                } else {
                    startPlaybackInternal(previous, null);
                }
                return true;
            }
            case NONE:
            default:
                if (instance != null) {
                    instance.showUnsupportedSourceToast();
                }
                return false;
        }
    }

    /** 随机上下文下一首：有活动实例时走界面版本，否则走后台版本。 */
    private static boolean handleRandomNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // With an activity, this returns true straight away, even though the UI version may only
        // start a fetch that later fails.
        if (instance != null) {
            instance.handleRandomNext(explicitFromUser);
            return true;
        }
        return handleRandomNextHeadless();
    }

    /** Headless 版：适合自动切歌时纯后台拉取下一首。 */
    private static boolean handleRandomNextHeadless() {
        // Same order as the UI version: loop first, then the forward stack, then a fresh fetch.
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        // Replaying forward history comes before fetching a new track, so back followed by next
        // returns to the same track.
        if (!randomForwardStack.isEmpty()) {
            MusicTrack forward = randomForwardStack.pop();
            // The outgoing track goes back into history, so the back and forward stacks stay
            // mirror images.
            pushRandomHistory(nowPlaying);
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(forward);
            playbackQueueIndex = 0;
            startPlaybackInternal(forward, null);
            return true;
        }
        RandomAudioType type = playbackRandomType;
        if (type == null) {
            return false;
        }
        // The fetch runs on the pool thread, and playback is started from that same thread, since
        // there is no activity to post to.
        randomAudioExecutor.submit(() -> {
            SimpleSong song = fetchRandomAudio(type);
            if (song == null || TextUtils.isEmpty(song.streamUrl)) {
                return;
            }
            // A null track aborts quietly; there is no activity to report failure to.
            MusicTrack track = buildTrackFromSongHeadless(song, type.sourceId);
            if (track == null) {
                return;
            }
            pushRandomHistory(nowPlaying);
            // A newly fetched track starts a new branch of history, so any forward entries are
            // thrown away.
            randomForwardStack.clear();
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(track);
            playbackQueueIndex = 0;
            startPlaybackInternal(track, null);
        });
        // True here means the fetch was submitted, not that a track was found.
        return true;
    }

    /**
     * 随机上下文下一首（界面版）：先走前进栈，否则拉取新的随机音频。
     */
    private void handleRandomNext(boolean explicitFromUser) {
        // Loop mode replays the current track even in a random feed.
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrack();
            return;
        }
        if (!randomForwardStack.isEmpty()) {
            MusicTrack forward = randomForwardStack.pop();
            pushRandomHistory(nowPlaying);
            playbackContext = PlaybackContextType.RANDOM_FEED;
            playbackQueue.clear();
            playbackQueue.add(forward);
            playbackQueueIndex = 0;
            startPlayback(forward);
            return;
        }
        RandomAudioType type = playbackRandomType;
        if (type == null) {
            if (explicitFromUser) {
                PopTip.show(getString(R.string.music_player_source_not_supported));
            }
            return;
        }
        // The track is captured before the asynchronous fetch, so history records what was playing
        // when the request was made, even if nowPlaying changes meanwhile.
        MusicTrack previousTrack = nowPlaying;
        // The loading tip is shown before submitting, because the fetch may take a while.
        PopTip.show(getString(R.string.music_player_loading_next));
        randomAudioExecutor.submit(() -> {
            // 后台线程执行随机音频接口加载
            SimpleSong song = fetchRandomAudio(type);
            if (song != null && !TextUtils.isEmpty(song.streamUrl)) {
                // 加载完成后回到 UI 线程切歌继续播放
                MusicTrack next = buildTrackFromSong(song, type.sourceId);
                // The state changes and the playback start are posted back to the UI thread, so
                // they happen there rather than on the pool thread.
                runOnUiThread(() -> {
                    pushRandomHistory(previousTrack);
                    randomForwardStack.clear();
                    playbackContext = PlaybackContextType.RANDOM_FEED;
                    playbackQueue.clear();
                    playbackQueue.add(next);
                    playbackQueueIndex = 0;
                    startPlayback(next);
                });
            } else {
                runOnUiThread(() -> PopTip.show(getString(R.string.music_player_random_fetch_failed)));
            }
        });
    }

    /**
     * 下载列表的下一首，顺序播放到尾部时回到开头。
     */
    private static boolean handleDownloadNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // An empty download list has nothing to play; unlike search, there is no restore attempt.
        if (downloadFiles.isEmpty()) {
            if (explicitFromUser && instance != null) {
                instance.showNoNextTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            int size = downloadFiles.size();
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(downloadFiles.size());
            } while (nextIndex == downloadFileIndex);
        } else {
            // Sequential next wraps around: at index 4 of 5 files it goes to 0.
            nextIndex = downloadFileIndex + 1;
            if (nextIndex >= downloadFiles.size()) {
                nextIndex = 0;
            }
        }
        // The index is stored before playback starts, so a later next or previous counts from the
        // new file.
        downloadFileIndex = nextIndex;
        File file = downloadFiles.get(nextIndex);
        if (instance != null) {
            instance.playDownloadEntryAt(nextIndex);
        } else {
            playDownloadedFileHeadless(file);
        }
        return true;
    }

    /**
     * 下载列表的上一首，顺序播放到开头时回到末尾。
     */
    private static boolean handleDownloadPreviousInternal(MusicSearchActivity instance) {
        if (downloadFiles.isEmpty()) {
            if (instance != null) {
                instance.showNoPreviousTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int prevIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            int size = downloadFiles.size();
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                prevIndex = ThreadLocalRandom.current().nextInt(downloadFiles.size());
            } while (prevIndex == downloadFileIndex);
        } else {
            // Sequential previous wraps too: from index 0 of 5 it goes to 4.
            prevIndex = downloadFileIndex - 1;
            if (prevIndex < 0) {
                prevIndex = downloadFiles.size() - 1;
            }
        }
        downloadFileIndex = prevIndex;
        File file = downloadFiles.get(prevIndex);
        if (instance != null) {
            instance.playDownloadEntryAt(prevIndex);
        } else {
            playDownloadedFileHeadless(file);
        }
        return true;
    }

    /** 歌单的下一首：依次尝试已导入歌单、AI 歌单、Bang 歌单；顺序播放到尾部时回到开头。 */
    private static boolean handlePlaylistNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // An imported playlist takes precedence; the AI and Bang playlists are checked only when
        // none is active, so at most one drives playlistTrackIndex.
        if (activePlaylist != null) {
            if (activePlaylist.tracks.isEmpty()) {
                if (explicitFromUser && instance != null) {
                    instance.showNoNextTrackToast();
                }
                return false;
            }
            if (playbackMode == PlaybackMode.LOOP) {
                restartCurrentTrackGlobal();
                return true;
            }
            int size = activePlaylist.tracks.size();
            int nextIndex;
            if (playbackMode == PlaybackMode.SHUFFLE) {
                if (size <= 1) {
                    restartCurrentTrackGlobal();
                    return true;
                }
                do {
                    nextIndex = ThreadLocalRandom.current().nextInt(size);
                } while (nextIndex == playlistTrackIndex);
            } else {
                // Wraps like the download list: index 9 of 10 tracks goes to 0.
                nextIndex = playlistTrackIndex + 1;
                if (nextIndex >= size) {
                    nextIndex = 0;
                }
            }
            playlistTrackIndex = nextIndex;
            return resolveAndPlayPlaylistTrackInternal(nextIndex, false, instance);
        }
        // Any AI playlist is reached only when no imported playlist is set.
        if (activeAiPlaylist != null) {
            return handleAiPlaylistNextInternal(explicitFromUser, instance);
        }
        if (activeBangPlaylist != null) {
            return handleBangPlaylistNextInternal(explicitFromUser, instance);
        }
        if (explicitFromUser && instance != null) {
            instance.showNoNextTrackToast();
        }
        return false;
    }

    /** 歌单的上一首：依次尝试已导入歌单、AI 歌单、Bang 歌单；顺序播放到开头时回到末尾。 */
    private static boolean handlePlaylistPreviousInternal(MusicSearchActivity instance) {
        if (activePlaylist != null) {
            if (activePlaylist.tracks.isEmpty()) {
                if (instance != null) {
                    instance.showNoPreviousTrackToast();
                }
                return false;
            }
            if (playbackMode == PlaybackMode.LOOP) {
                restartCurrentTrackGlobal();
                return true;
            }
            int size = activePlaylist.tracks.size();
            int prevIndex;
            if (playbackMode == PlaybackMode.SHUFFLE) {
                if (size <= 1) {
                    restartCurrentTrackGlobal();
                    return true;
                }
                do {
                    prevIndex = ThreadLocalRandom.current().nextInt(size);
                } while (prevIndex == playlistTrackIndex);
            } else {
                prevIndex = playlistTrackIndex - 1;
                if (prevIndex < 0) {
                    prevIndex = size - 1;
                }
            }
            playlistTrackIndex = prevIndex;
            return resolveAndPlayPlaylistTrackInternal(prevIndex, false, instance);
        }
        if (activeAiPlaylist != null) {
            return handleAiPlaylistPreviousInternal(instance);
        }
        if (activeBangPlaylist != null) {
            return handleBangPlaylistPreviousInternal(instance);
        }
        if (instance != null) {
            instance.showNoPreviousTrackToast();
        }
        return false;
    }

    /** AI 歌单的下一首：逻辑与普通歌单一致，但上下文为 activeAiPlaylist。 */
    private static boolean handleAiPlaylistNextInternal(boolean explicitFromUser, MusicSearchActivity instance) {
        // Null-checks activeAiPlaylist itself, so it is also safe to call directly and not only
        // through handlePlaylistNextInternal.
        if (activeAiPlaylist == null || activeAiPlaylist.tracks.isEmpty()) {
            if (explicitFromUser && instance != null) {
                instance.showNoNextTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int size = activeAiPlaylist.tracks.size();
        int nextIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                nextIndex = ThreadLocalRandom.current().nextInt(size);
            } while (nextIndex == playlistTrackIndex);
        } else {
            // Shares playlistTrackIndex with the imported playlist, so the pointer is meaningful
            // only for whichever playlist is active.
            nextIndex = playlistTrackIndex + 1;
            if (nextIndex >= size) {
                nextIndex = 0;
            }
        }
        playlistTrackIndex = nextIndex;
        return resolveAndPlayAiPlaylistTrackInternal(nextIndex, false, instance);
    }

    /** AI 歌单的上一首：逻辑与普通歌单一致，但上下文为 activeAiPlaylist。 */
    private static boolean handleAiPlaylistPreviousInternal(MusicSearchActivity instance) {
        if (activeAiPlaylist == null || activeAiPlaylist.tracks.isEmpty()) {
            if (instance != null) {
                instance.showNoPreviousTrackToast();
            }
            return false;
        }
        if (playbackMode == PlaybackMode.LOOP) {
            restartCurrentTrackGlobal();
            return true;
        }
        int size = activeAiPlaylist.tracks.size();
        int prevIndex;
        if (playbackMode == PlaybackMode.SHUFFLE) {
            if (size <= 1) {
                restartCurrentTrackGlobal();
                return true;
            }
            do {
                prevIndex = ThreadLocalRandom.current().nextInt(size);
            } while (prevIndex == playlistTrackIndex);
        } else {
            // From the first track, this wraps to the last (index size - 1).
            prevIndex = playlistTrackIndex - 1;
            if (prevIndex < 0) {
                prevIndex = size - 1;
            }
        }
        playlistTrackIndex = prevIndex;
        return resolveAndPlayAiPlaylistTrackInternal(prevIndex, false, instance);
    }
}
