/*
 * Holds the music screen's list adapters, value types and random-audio cards. MusicTrackAdapter
 * draws search results and finds each track's source through a map passed to setSourceLookup.
 * MusicSourceAdapter tracks which source is selected, and the two playlist adapters pass view,
 * open and delete taps back through their Listener interfaces. Each RandomAudioCard fetches a
 * SimpleSong for its RandomAudioType on a shared background pool, then moves to the UI thread to
 * bind it, play it or show an error. A card keeps at most one running fetch, and dispose cancels
 * it.
 */
package com.gartaria.app.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import com.gartaria.app.databinding.ItemMusicSourceBinding;
import com.gartaria.app.databinding.ItemMusicTrackBinding;
import com.gartaria.app.util.HotkpImageLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class MusicSearchActivity extends AppCompatActivity {

    /**
     * Static, so every activity instance and every card share these four threads. At most four
     * random-audio fetches run at once and any extra submissions wait in the pool's queue.
     */
    private static final ExecutorService randomAudioExecutor = Executors.newFixedThreadPool(4);

    /**
     * A LinkedHashMap keeps source ids in the order they were inserted, so iterating it gives a
     * stable order.
     */
    private static final Map<String, MusicApiSource> sourceLookup = new LinkedHashMap<>();

    private ActivityMusicSearchBinding binding;
    /**
     * Starts at 0, the first source in the list.
     */
    private int selectedIndex = 0;

    /**
     * Immutable result of a random-audio fetch. The card reads title, subtitle, singer and cover
     * for display and passes the whole object to playChartSong.
     */
    private static final class SimpleSong {
        final String title;
        final String singer;
        final String coverUrl;
        final String pageUrl;
        final String streamUrl;
        final String subtitle;
        final String lyrics;

        SimpleSong(String title, String singer, String coverUrl, String pageUrl, String streamUrl,
                   String subtitle, String lyrics) {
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
     * Playlist with its id, name, track list and creation time in epoch milliseconds. The track
     * list is stored by reference, not copied.
     */
    private static final class AiPlaylist {
        final String id;
        final String name;
        final List<PlaylistSong> tracks;
        final long createdAt;

        AiPlaylist(String id, String name, List<PlaylistSong> tracks, long createdAt) {
            this.id = id;
            this.name = name;
            this.tracks = tracks;
            this.createdAt = createdAt;
        }
    }

    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        /**
         * When the given name is null or empty, the playlist id becomes the display name, so a row
         * never shows a blank title.
         */
        ImportedPlaylist(PlaylistProvider provider, String playlistId, String playlistName, List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            this.name = TextUtils.isEmpty(playlistName) ? playlistId : playlistName;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * Each row shows a track's title, a line of artist, source and quality, and a cover. Only rows
     * that have a stream URL accept taps.
     */
    private static final class MusicTrackAdapter extends RecyclerView.Adapter<MusicTrackAdapter.TrackHolder> {

        interface TrackActionListener {
            void onPlay(MusicTrack track, int position);
            void onMenu(View anchor, MusicTrack track, int position);
            void onShowLyrics(MusicTrack track);
        }

        /**
         * Replaced wholesale by submitList, which clears it and then copies the new data in.
         */
        private final List<MusicTrack> items = new ArrayList<>();
        /**
         * Empty until setSourceLookup is called, so lookups before then return null and rows show
         * no source name.
         */
        private Map<String, MusicApiSource> sourceLookup = Collections.emptyMap();
        private final TrackActionListener listener;

        MusicTrackAdapter(TrackActionListener listener) {
            this.listener = listener;
        }

        void submitList(List<MusicTrack> data) {
            items.clear();
            items.addAll(data);
            // Rebinds every row, because the whole list may have changed.
            notifyDataSetChanged();
        }

        /**
         * Returns a copy, so callers can iterate or change it without touching the adapter's
         * backing list.
         */
        List<MusicTrack> getItemsSnapshot() {
            return new ArrayList<>(items);
        }

        void setSourceLookup(Map<String, MusicApiSource> lookup) {
            // Source names are part of every row's meta line, so all rows are rebound after the
            // map changes.
            sourceLookup = lookup;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemMusicTrackBinding binding = ItemMusicTrackBinding.inflate(inflater, parent, false);
            return new TrackHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
            MusicTrack track = items.get(position);
            // A missing or unknown sourceId gives a null source, and bind handles that by leaving
            // the source name out.
            MusicApiSource source = sourceLookup.get(track.sourceId);
            holder.bind(track, source, listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class TrackHolder extends RecyclerView.ViewHolder {

            private final ItemMusicTrackBinding binding;

            TrackHolder(ItemMusicTrackBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            /**
             * Builds the meta line from whichever parts are non-empty, joined by " · ". For
             * example, artist "A" with source "S" and no quality gives "A · S". An empty artist is
             * replaced by the unknown-artist string.
             */
            void bind(MusicTrack track, MusicApiSource source, TrackActionListener listener) {
                binding.musicTrackTitle.setText(track.title);
                String artist = TextUtils.isEmpty(track.artist)
                        ? binding.getRoot().getContext().getString(R.string.music_artist_unknown)
                        : track.artist;
                String sourceName = source != null ? source.name : "";
                String quality = track.quality;
                StringBuilder meta = new StringBuilder();
                meta.append(artist);
                if (!TextUtils.isEmpty(sourceName)) {
                    meta.append(" · ").append(sourceName);
                }
                if (!TextUtils.isEmpty(quality)) {
                    meta.append(" · ").append(quality);
                }
                binding.musicTrackArtist.setText(meta.toString());

                // Without a cover URL the default music icon is set directly. Setting it also
                // replaces any image left over from the row's previous track, since holders are
                // recycled.
                if (!TextUtils.isEmpty(track.coverUrl)) {
                    HotkpImageLoader.load(binding.musicTrackCover, track.coverUrl,
                            builder -> builder.placeholder(R.drawable.ic_icon_music));
                } else {
                    binding.musicTrackCover.setImageResource(R.drawable.ic_icon_music);
                }

                // A track is playable only when streamUrl is non-empty. Unplayable rows are drawn
                // at half opacity and cannot be clicked or focused.
                boolean playable = !TextUtils.isEmpty(track.streamUrl);
                binding.getRoot().setAlpha(playable ? 1f : 0.5f);
                binding.getRoot().setClickable(playable);
                binding.getRoot().setFocusable(playable);

                if (playable && listener != null) {
                    binding.getRoot().setOnClickListener(v -> {
                        // The position is read when the tap happens, not when the row was bound.
                        // Rows that were removed or are waiting for a layout report NO_POSITION
                        // and are ignored.
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onPlay(track, position);
                        }
                    });
                } else {
                    // The listener is cleared explicitly so that a recycled holder cannot keep
                    // playing the track it showed before.
                    binding.getRoot().setOnClickListener(null);
                }

                // The menu button responds whether or not the track is playable, so unplayable
                // tracks still get the menu.
                binding.musicTrackMenu.setOnClickListener(v -> {
                    if (listener != null) {
                        int position = getBindingAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onMenu(binding.musicTrackMenu, track, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows one card per music source and outlines the selected one. Taps report the tapped index
     * to OnSourceClickListener.
     */
    private static final class MusicSourceAdapter extends RecyclerView.Adapter<MusicSourceAdapter.SourceHolder> {

        interface OnSourceClickListener {
            void onSourceClick(int index);
        }

        private final List<MusicApiSource> items = new ArrayList<>();
        private final OnSourceClickListener listener;
        /**
         * Index into items. It is not checked against the list size, and it changes only through
         * setSelectedIndex.
         */
        private int selectedIndex = 0;
        private Map<String, SourceStatus> statusMap = Collections.emptyMap();

        MusicSourceAdapter(OnSourceClickListener listener) {
            this.listener = listener;
        }

        void submitList(List<MusicApiSource> sources) {
            items.clear();
            items.addAll(sources);
            notifyDataSetChanged();
        }

        /**
         * Only the old and new positions are rebound, so just those two outlines are redrawn. If
         * the index does not change, the same row is rebound twice.
         */
        void setSelectedIndex(int index) {
            int previous = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(previous);
            notifyItemChanged(selectedIndex);
        }

        void updateStatus(Map<String, SourceStatus> statusMap) {
            // The map is copied, so later changes to the caller's map leave this adapter
            // unaffected.
            this.statusMap = new HashMap<>(statusMap);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public SourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ItemMusicSourceBinding binding = ItemMusicSourceBinding.inflate(inflater, parent, false);
            return new SourceHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull SourceHolder holder, int position) {
            MusicApiSource source = items.get(position);
            SourceStatus status = statusMap.get(source.id);
            holder.bind(source, position == selectedIndex, status);
            // The position is read from the holder when the tap happens, so the reported index
            // follows the row if the list shifts.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSourceClick(holder.getBindingAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class SourceHolder extends RecyclerView.ViewHolder {

            private final ItemMusicSourceBinding binding;

            SourceHolder(ItemMusicSourceBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(MusicApiSource source, boolean isSelected, SourceStatus status) {
                binding.musicSourceName.setText(source.name);

                MaterialCardView card = binding.getRoot();
                // The selected card gets the accent stroke at 2dp converted to pixels, for example
                // 6px when density is 3. Other cards get the divider colour at a plain 1 pixel,
                // which is not scaled by density.
                int strokeColor = card.getContext().getColor(isSelected
                        ? R.color.app_accent
                        : R.color.app_divider);
                card.setStrokeColor(strokeColor);
                int strokeWidth = isSelected ? (int) (2 * card.getResources().getDisplayMetrics().density) : 1;
                card.setStrokeWidth(strokeWidth);

                binding.musicSourceDesc.setVisibility(View.GONE);
                binding.musicSourceStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lists playlists with title, track count and provider label, and the time they were last
     * updated. Each row has a view button and a delete button.
     */
    private static final class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {

        interface Listener {
            void onViewTracks(ImportedPlaylist playlist);
            void onDelete(ImportedPlaylist playlist);
        }

        private final List<ImportedPlaylist> items = new ArrayList<>();
        /**
         * One formatter serves every row. It gives minute precision in the device's default locale
         * and is only used during binding.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        private final Listener listener;

        PlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<ImportedPlaylist> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_playlist, parent, false);
            return new PlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaylistHolder holder, int position) {
            holder.bind(items.get(position), listener, dateFormat);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class PlaylistHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;
            private final TextView meta;
            private final MaterialButton viewButton;
            private final MaterialButton deleteButton;

            PlaylistHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.musicPlaylistTitle);
                subtitle = itemView.findViewById(R.id.musicPlaylistSubtitle);
                meta = itemView.findViewById(R.id.musicPlaylistMeta);
                viewButton = itemView.findViewById(R.id.musicPlaylistViewButton);
                deleteButton = itemView.findViewById(R.id.musicPlaylistDeleteButton);
            }

            void bind(ImportedPlaylist playlist, Listener listener, SimpleDateFormat dateFormat) {
                title.setText(playlist.name);
                String providerLabel = itemView.getContext().getString(playlist.provider.labelRes);
                // The subtitle joins the formatted track count and the provider's label resource
                // with " · ".
                subtitle.setText(itemView.getContext().getString(R.string.collection_count_format, playlist.tracks.size())
                        + " · " + providerLabel);
                meta.setText(itemView.getContext().getString(R.string.music_playlist_last_updated,
                        dateFormat.format(new Date(playlist.importedAt))));
                viewButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onViewTracks(playlist);
                    }
                });
                deleteButton.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onDelete(playlist);
                    }
                });
            }
        }
    }

    /**
     * Lists playlists for the drawer with their name and track count. A tap opens a playlist, and
     * both the menu button and a long press ask to delete it.
     */
    private static final class AiPlaylistAdapter extends RecyclerView.Adapter<AiPlaylistAdapter.AiPlaylistHolder> {

        interface Listener {
            void onOpen(AiPlaylist playlist);
            void onDelete(AiPlaylist playlist);
        }

        private final List<AiPlaylist> items = new ArrayList<>();
        private final Listener listener;

        AiPlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<AiPlaylist> data) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public AiPlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_music_playlist_drawer, parent, false);
            return new AiPlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AiPlaylistHolder holder, int position) {
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class AiPlaylistHolder extends RecyclerView.ViewHolder {

            private final TextView name;
            private final TextView meta;
            private final View menuButton;

            AiPlaylistHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.musicDrawerPlaylistName);
                meta = itemView.findViewById(R.id.musicDrawerPlaylistMeta);
                menuButton = itemView.findViewById(R.id.musicDrawerPlaylistMenu);
            }

            void bind(AiPlaylist playlist, Listener listener) {
                name.setText(playlist.name);
                String tracks = itemView.getContext().getString(
                        R.string.collection_count_format,
                        playlist.tracks.size());
                meta.setText(tracks);

                itemView.setOnClickListener(v -> {
                    // Taps on a row that is no longer in the adapter (NO_POSITION) are ignored.
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onOpen(playlist);
                    }
                });
                // One listener handles the menu button, so the menu button and a long press both
                // lead to onDelete.
                View.OnClickListener deleteClick = v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onDelete(playlist);
                    }
                };
                menuButton.setOnClickListener(deleteClick);
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onDelete(playlist);
                        // Returning true consumes the long press, so no ordinary click (open)
                        // follows it. False is returned when there is no listener or the row is
                        // gone.
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    private enum ResponseMode {
        DIRECT_JSON,
        SUMMARY_THEN_DETAIL
    }

    /**
     * Describes one search backend by id, display name, description, endpoint, query parameter
     * name and ResponseMode. The id is the key that MusicTrack.sourceId and the status maps use.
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
     * State of one source's last request. Build it only through the three factories, which keep
     * the flags consistent: loading carries no count, success carries a count and latency, and
     * error carries a message.
     */
    private static final class SourceStatus {
        final boolean loading;
        final boolean success;
        final int resultCount;
        final long latencyMs;
        final String message;

        SourceStatus(boolean loading, boolean success, int resultCount, long latencyMs, String message) {
            this.loading = loading;
            this.success = success;
            this.resultCount = resultCount;
            this.latencyMs = latencyMs;
            this.message = message;
        }

        static SourceStatus loading() {
            return new SourceStatus(true, false, 0, 0L, null);
        }

        static SourceStatus success(int count, long latencyMs) {
            return new SourceStatus(false, true, count, latencyMs, null);
        }

        static SourceStatus error(String message) {
            // A null or empty message is replaced by a fixed default text, so an error status
            // always has a message to show.
            return new SourceStatus(false, false, 0, 0L, TextUtils.isEmpty(message) ? "接口请求失败" : message);
        }
    }

    /**
     * Tracks paired with the time they were stored and the status they had then. The timestamp is
     * in milliseconds, going by its name.
     */
    private static final class CachedResult {
        final List<MusicTrack> tracks;
        final long timestampMs;
        final SourceStatus status;

        CachedResult(List<MusicTrack> tracks, long timestampMs, SourceStatus status) {
            this.tracks = tracks;
            this.timestampMs = timestampMs;
            this.status = status;
        }
    }

    /**
     * Lightweight entry carrying a source id, an index, a title and an artist.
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

        MusicTrack toFallbackTrack() {
            // Builds a MusicTrack from only the summary's source id, title and artist. All seven
            // remaining constructor arguments are null.
            return new MusicTrack(sourceId, title, artist, null, null, null, null, null, null, null);
        }
    }

    private static final class KuwoUserPlaylistSummary {
        final String id;
        final String name;
        final String coverUrl;

        KuwoUserPlaylistSummary(String id, String name, String coverUrl) {
            this.id = id;
            this.name = name;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * One page of playlist summaries together with a total count. The constructor takes total
     * first, which is the reverse of the field order.
     */
    private static final class TagPlaylistPage {
        final List<KuwoUserPlaylistSummary> playlists;
        final int total;

        TagPlaylistPage(int total, List<KuwoUserPlaylistSummary> playlists) {
            this.total = total;
            this.playlists = playlists;
        }
    }

    /**
     * Each provider has a string resource, which PlaylistAdapter shows as the provider label, and
     * a short lowercase id.
     */
    private enum PlaylistProvider {
        LOCAL(R.string.music_playlist_provider_local, "local"),
        NETEASE(R.string.music_playlist_provider_netease, "netease"),
        QQ(R.string.music_playlist_provider_qq, "qq"),
        KUGOU(R.string.music_playlist_provider_kugou, "kugou");

        final int labelRes;
        final String id;

        PlaylistProvider(int labelRes, String id) {
            this.labelRes = labelRes;
            this.id = id;
        }
    }

    private enum RandomAudioProvider {
        NETEASE,
        XIMALAYA,
        SING_DUCK
    }

    /**
     * Not static, because it calls the activity's runOnUiThread, getString, fetchRandomAudio and
     * playChartSong. It must only be used while the activity exists.
     */
    private final class RandomAudioCard {
        private final View cardView;
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final MaterialButton refreshButton;
        private final LinearProgressIndicator loadingIndicator;
        private final RandomAudioType type;
        /**
         * Null until the first successful fetch. It is set on the UI thread by bindSong and read
         * by the tap handlers.
         */
        private SimpleSong currentSong;
        /**
         * The fetch currently submitted to the pool, or null when none is running. load and
         * cancelRunningTask manage it.
         */
        private Future<?> runningTask;

        RandomAudioCard(View cardView,
                        ImageView coverView,
                        TextView titleView,
                        TextView subtitleView,
                        MaterialButton refreshButton,
                        LinearProgressIndicator loadingIndicator,
                        RandomAudioType type) {
            this.cardView = cardView;
            this.coverView = coverView;
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.refreshButton = refreshButton;
            this.loadingIndicator = loadingIndicator;
            this.type = type;

            // The card, cover, title and subtitle all share one tap behaviour. The subtitle view
            // is optional and is skipped when null.
            attachPlayAction(cardView);
            attachPlayAction(coverView);
            attachPlayAction(titleView);
            if (subtitleView != null) {
                attachPlayAction(subtitleView);
            }

            // Refresh shows the loading state and reports failures, but does not play the new
            // song.
            refreshButton.setOnClickListener(v -> load(true, false, true, null));
        }

        private void attachPlayAction(View view) {
            view.setOnClickListener(v -> {
                // currentSong is read once into a local, so the null check and the play call see
                // the same value.
                SimpleSong song = currentSong;
                if (song == null) {
                    // With nothing loaded yet, a tap starts a fetch instead of playing. That fetch
                    // does not play automatically.
                    load(true, false, true, null);
                } else {
                    playChartSong(song, type);
                }
            });
        }

        /**
         * Any earlier fetch is cancelled first, so each card runs one fetch at a time. The fetch
         * runs on the pool, and all view work, the optional autoplay and onComplete run on the UI
         * thread. onComplete runs after success, after failure and after rejection alike.
         */
        void load(boolean showLoading, boolean autoPlayOnSuccess, boolean showErrorOnFailure, Runnable onComplete) {
            cancelRunningTask();
            if (showLoading) {
                setLoading(true);
            }
            try {
                runningTask = randomAudioExecutor.submit(() -> {
                    // A null result counts as failure. A toast is shown for it only when
                    // showErrorOnFailure is true.
                    SimpleSong song = fetchRandomAudio(type);
                    runOnUiThread(() -> {
                        if (showLoading) {
                            setLoading(false);
                        }
                        if (song != null) {
                            bindSong(song);
                            if (autoPlayOnSuccess) {
                                playChartSong(song, type);
                            }
                        } else if (showErrorOnFailure) {
                            PopTip.show(getString(R.string.music_chart_error));
                        }
                        if (onComplete != null) {
                            onComplete.run();
                        }
                        // Cleared here, on the UI thread, once the result has been handled.
                        runningTask = null;
                    });
                });
            } catch (RejectedExecutionException ignored) {
                runOnUiThread(() -> {
                    if (showLoading) {
                        setLoading(false);
                    }
                    if (showErrorOnFailure) {
                        PopTip.show(getString(R.string.music_chart_error));
                    }
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    runningTask = null;
                });
            }
        }

        private void bindSong(SimpleSong song) {
            currentSong = song;
            // The title falls back to the empty-chart string through firstNonEmpty.
            titleView.setText(firstNonEmpty(song.title, getString(R.string.music_chart_empty)));
            if (subtitleView != null) {
                // The subtitle is chosen between subtitle and singer. When that choice is empty,
                // the view is cleared and hidden so it takes no space.
                String subtitle = firstNonEmpty(song.subtitle, song.singer);
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setText("");
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }
            if (!TextUtils.isEmpty(song.coverUrl)) {
                HotkpImageLoader.load(coverView, song.coverUrl,
                        builder -> builder.placeholder(R.drawable.ic_icon_music));
            } else {
                coverView.setImageResource(R.drawable.ic_icon_music);
            }
        }

        private void setLoading(boolean loading) {
            loadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);
            // Refresh is disabled while a fetch is shown as loading and is enabled again when the
            // loading state ends.
            refreshButton.setEnabled(!loading);
        }

        private void cancelRunningTask() {
            if (runningTask != null) {
                // Cancelling with true may interrupt the worker if it is already running.
                runningTask.cancel(true);
                runningTask = null;
            }
        }

        /**
         * Cancels any fetch in progress. Call it when the card is torn down so the fetch does not
         * go on running for it.
         */
        void dispose() {
            cancelRunningTask();
        }
    }
}
