/*
 * Defines the value types and RecyclerView adapters behind the music screen's drawers and playlist
 * track list, plus a lock-guarded store for the search-results playback queue. Callers build lists
 * of row items, either header/entry wrappers or plain records, and hand them to an adapter's
 * submitList, which copies them and redraws every row. Each holder's bind fills text and a cover
 * (bitmap, URL load or fallback icon) and wires clicks to that adapter's Listener interface.
 * PlaybackStateStore only yields a queue on restore after saveSearchQueue has run and before
 * clear, and only when the saved index still fits the queue.
 */
package com.gartaria.app.activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.card.MaterialCardView;
import com.gartaria.app.util.HotkpImageLoader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Every nested type is static, so adapters, holders and records keep no reference to an activity
 * instance and can outlive a single activity object without holding it.
 */
public class MusicSearchActivity extends AppCompatActivity {

    private enum PageView {
        PLAYLIST,
        DOWNLOAD,
        CHART,
        SEARCH
    }

    private enum DrawerTagMode {
        TAGS,
        PLAYLISTS
    }

    /**
     * Fields are final, but the tracks list is kept as passed, not copied, so the caller and this
     * record share the same list object.
     */
    private static final class ImportedPlaylist {
        final PlaylistProvider provider;
        final String playlistId;
        final String name;
        final List<PlaylistSong> tracks;
        final long importedAt;

        ImportedPlaylist(PlaylistProvider provider, String playlistId, String name,
                         List<PlaylistSong> tracks, long importedAt) {
            this.provider = provider;
            this.playlistId = playlistId;
            // TextUtils.isEmpty treats null and "" alike, so a missing name falls back to the id;
            // e.g. name "" with playlistId "123" stores name "123", which the drawer row then
            // shows.
            this.name = !TextUtils.isEmpty(name) ? name : playlistId;
            this.tracks = tracks;
            this.importedAt = importedAt;
        }
    }

    /**
     * TrackHolder.bind picks the cover in a fixed order: coverBitmap first, then coverUrl, then a
     * tinted fallback icon.
     */
    private static final class PlaylistSong {
        final String title;
        final String artist;
        final String coverUrl;
        final Bitmap coverBitmap;

        /**
         * Delegates with both cover fields null, so a song built this way always shows the tinted
         * fallback icon.
         */
        PlaylistSong(String title, String artist) {
            this(title, artist, null, null);
        }

        /**
         * Leaves coverBitmap null, so the URL is used unless the song is later replaced by one
         * carrying a bitmap.
         */
        PlaylistSong(String title, String artist, String coverUrl) {
            this(title, artist, coverUrl, null);
        }

        PlaylistSong(String title, String artist, String coverUrl, Bitmap coverBitmap) {
            this.title = title;
            this.artist = artist;
            this.coverUrl = coverUrl;
            this.coverBitmap = coverBitmap;
        }
    }

    /**
     * One chart-drawer row: a header carries only a title and a null entry, while an entry row
     * copies its title from the entry's name.
     */
    private static final class BangDrawerItem {
        final boolean header;
        final String title;
        final KuwoBangEntry entry;

        private BangDrawerItem(boolean header, String title, KuwoBangEntry entry) {
            this.header = header;
            this.title = title;
            this.entry = entry;
        }

        static BangDrawerItem header(String title) {
            return new BangDrawerItem(true, title, null);
        }

        /**
         * Reads entry.name at once, so a null entry throws here instead of producing a blank row.
         */
        static BangDrawerItem entry(KuwoBangEntry entry) {
            return new BangDrawerItem(false, entry.name, entry);
        }
    }

    /**
     * name becomes the row title through BangDrawerItem.entry, and coverUrl, when not empty, is
     * loaded as the row image.
     */
    private static final class KuwoBangEntry {
        final String sourceId;
        final String name;
        final String category;
        final String coverUrl;

        KuwoBangEntry(String sourceId, String name, String category, String coverUrl) {
            this.sourceId = sourceId;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * Shows a mixed list of section headers and selectable chart entries, choosing the view type
     * per position from the item's header flag.
     */
    private static final class BangDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        interface Listener {
            void onSelect(KuwoBangEntry entry);
        }

        /**
         * These two values link getItemViewType to the layout chosen in onCreateViewHolder; any
         * value other than VIEW_TYPE_HEADER inflates the entry layout.
         */
        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_ENTRY = 1;

        private final List<BangDrawerItem> items = new ArrayList<>();
        private final Listener listener;

        BangDrawerAdapter(Listener listener) {
            this.listener = listener;
        }

        /**
         * The items are copied into the adapter's own list, so later changes to newItems do not
         * reach it; notifyDataSetChanged rebinds every row without item animations.
         */
        void submitList(List<BangDrawerItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // A position outside the list is reported as an entry instead of throwing.
            if (position < 0 || position >= items.size()) {
                return VIEW_TYPE_ENTRY;
            }
            return items.get(position).header ? VIEW_TYPE_HEADER : VIEW_TYPE_ENTRY;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                View view = inflater.inflate(com.gartaria.app.R.layout.item_music_bang_header, parent, false);
                return new HeaderHolder(view);
            }
            View view = inflater.inflate(com.gartaria.app.R.layout.item_music_bang_entry, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Out-of-range positions bind nothing and leave the holder as it was.
            if (position < 0 || position >= items.size()) {
                return;
            }
            BangDrawerItem item = items.get(position);
            // Dispatch is by holder class, which onCreateViewHolder derived from the view type, so
            // a header item always reaches HeaderHolder.
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).bind(item);
            } else if (holder instanceof EntryHolder) {
                ((EntryHolder) holder).bind(item, listener);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class HeaderHolder extends RecyclerView.ViewHolder {
            private final TextView title;

            HeaderHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(com.gartaria.app.R.id.musicBangHeaderTitle);
            }

            void bind(@NonNull BangDrawerItem item) {
                title.setText(item.title);
            }
        }

        static final class EntryHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView card;
            private final ImageView cover;
            private final TextView title;

            EntryHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(com.gartaria.app.R.id.musicBangEntryCard);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicBangEntryCover);
                title = itemView.findViewById(com.gartaria.app.R.id.musicBangEntryTitle);
            }

            /**
             * Holders are recycled, so both the cover and the click listener are set on every
             * path; skipping either would leave the previous row's image or click target in place.
             */
            void bind(@NonNull BangDrawerItem item, Listener listener) {
                title.setText(item.title);
                KuwoBangEntry entry = item.entry;
                // A non-empty URL is handed to HotkpImageLoader with the music icon as
                // placeholder; otherwise the icon is set directly and no load starts.
                if (entry != null && !TextUtils.isEmpty(entry.coverUrl)) {
                    HotkpImageLoader.load(cover, entry.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                // With no entry or no listener the click handler is cleared, so a reused card
                // cannot fire a selection left over from an earlier bind.
                if (entry != null && listener != null) {
                    card.setOnClickListener(v -> listener.onSelect(entry));
                } else {
                    card.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Same header/entry wrapper as BangDrawerItem, but for playlist tags; entry(null) throws when
     * reading entry.name.
     */
    private static final class TagDrawerItem {
        final boolean header;
        final String title;
        final KuwoPlaylistTag entry;

        private TagDrawerItem(boolean header, String title, KuwoPlaylistTag entry) {
            this.header = header;
            this.title = title;
            this.entry = entry;
        }

        static TagDrawerItem header(String title) {
            return new TagDrawerItem(true, title, null);
        }

        static TagDrawerItem entry(KuwoPlaylistTag entry) {
            return new TagDrawerItem(false, entry.name, entry);
        }
    }

    private static final class KuwoPlaylistTag {
        final String id;
        final String name;
        final String category;
        final String coverUrl;

        KuwoPlaylistTag(String id, String name, String category, String coverUrl) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * One playlist in a tag's playlist list; name gives the row title and coverUrl the row image.
     */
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
     * A single-view-type list of playlist summaries that can be replaced whole with submitList or
     * grown in pages with appendList.
     */
    private static final class TagPlaylistDrawerAdapter extends RecyclerView.Adapter<TagPlaylistDrawerAdapter.EntryHolder> {
        interface Listener {
            void onSelect(KuwoUserPlaylistSummary summary);
        }

        private final List<KuwoUserPlaylistSummary> items = new ArrayList<>();
        private final Listener listener;

        TagPlaylistDrawerAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<KuwoUserPlaylistSummary> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        /**
         * An empty batch returns early, so no zero-length insert is signalled. start is read
         * before addAll so the notified range begins at the old end; e.g. 20 rows plus 10 more
         * gives notifyItemRangeInserted(20, 10), binding rows 20 to 29 and leaving rows 0 to 19
         * untouched.
         */
        void appendList(List<KuwoUserPlaylistSummary> moreItems) {
            if (moreItems.isEmpty()) {
                return;
            }
            int start = items.size();
            items.addAll(moreItems);
            notifyItemRangeInserted(start, moreItems.size());
        }

        @NonNull
        @Override
        public EntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_tag_entry, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EntryHolder holder, int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class EntryHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView card;
            private final ImageView cover;
            private final TextView title;

            EntryHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCard);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCover);
                title = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryTitle);
            }

            /**
             * The clicked summary is captured at bind time, so the listener gets the object this
             * row was bound with.
             */
            void bind(@NonNull KuwoUserPlaylistSummary summary, Listener listener) {
                title.setText(summary.name);
                if (!TextUtils.isEmpty(summary.coverUrl)) {
                    HotkpImageLoader.load(cover, summary.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                // Without a listener the click is cleared so a recycled card never runs a stale
                // callback.
                if (listener != null) {
                    card.setOnClickListener(v -> listener.onSelect(summary));
                } else {
                    card.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Works like BangDrawerAdapter but for tags; its entry rows inflate item_music_tag_entry, the
     * same layout and view ids TagPlaylistDrawerAdapter uses.
     */
    private static final class TagDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        interface Listener {
            void onSelect(KuwoPlaylistTag entry);
        }

        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_ENTRY = 1;

        private final List<TagDrawerItem> items = new ArrayList<>();
        private final Listener listener;

        TagDrawerAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<TagDrawerItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < 0 || position >= items.size()) {
                return VIEW_TYPE_ENTRY;
            }
            return items.get(position).header ? VIEW_TYPE_HEADER : VIEW_TYPE_ENTRY;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                View view = inflater.inflate(com.gartaria.app.R.layout.item_music_tag_header, parent, false);
                return new HeaderHolder(view);
            }
            View view = inflater.inflate(com.gartaria.app.R.layout.item_music_tag_entry, parent, false);
            return new EntryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            TagDrawerItem item = items.get(position);
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).bind(item);
            } else if (holder instanceof EntryHolder) {
                ((EntryHolder) holder).bind(item, listener);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static final class HeaderHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            HeaderHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(com.gartaria.app.R.id.musicTagHeaderTitle);
            }

            void bind(@NonNull TagDrawerItem item) {
                title.setText(item.title);
            }
        }

        static final class EntryHolder extends RecyclerView.ViewHolder {
            private final MaterialCardView card;
            private final ImageView cover;
            private final TextView title;

            EntryHolder(@NonNull View itemView) {
                super(itemView);
                card = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCard);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryCover);
                title = itemView.findViewById(com.gartaria.app.R.id.musicTagEntryTitle);
            }

            /**
             * Header-shaped items with a null entry get the fallback icon and no click handler,
             * the same rule as the chart drawer.
             */
            void bind(@NonNull TagDrawerItem item, Listener listener) {
                title.setText(item.title);
                KuwoPlaylistTag entry = item.entry;
                if (entry != null && !TextUtils.isEmpty(entry.coverUrl)) {
                    HotkpImageLoader.load(cover, entry.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                if (entry != null && listener != null) {
                    card.setOnClickListener(v -> listener.onSelect(entry));
                } else {
                    card.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * The track list of the open playlist; setListener can swap the listener later, but each row
     * keeps the listener passed at its last bind until it is bound again.
     */
    private static final class PlaylistTrackAdapter extends RecyclerView.Adapter<PlaylistTrackAdapter.TrackHolder> {
        interface Listener {
            void onPlay(int position);
            void onMenu(View anchor, int position, PlaylistSong song);
        }

        private final List<PlaylistSong> items = new ArrayList<>();
        private Listener listener;

        PlaylistTrackAdapter(Listener listener) {
            this.listener = listener;
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<PlaylistSong> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        /**
         * PlaylistSong is immutable, so changing one row, such as giving it a cover bitmap, means
         * passing a new song here; e.g. updateItem(3, song) replaces item 3 and rebinds only row
         * 3, and an index outside the list is ignored.
         */
        void updateItem(int position, PlaylistSong song) {
            if (position < 0 || position >= items.size()) {
                return;
            }
            items.set(position, song);
            notifyItemChanged(position);
        }

        @NonNull
        @Override
        public TrackHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_playlist_track, parent, false);
            return new TrackHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TrackHolder holder, int position) {
            // RecyclerView passes positions from 0 to getItemCount() minus one, which is always a
            // valid index into items.
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class TrackHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView subtitle;
            private final View menuButton;
            private final ImageView cover;

            TrackHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackTitle);
                subtitle = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackSubtitle);
                // The view with id musicPlaylistTrackPlay is stored as menuButton and acts as the
                // anchor handed to onMenu.
                menuButton = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackPlay);
                cover = itemView.findViewById(com.gartaria.app.R.id.musicPlaylistTrackCover);
            }

            void bind(@NonNull PlaylistSong song, Listener listener) {
                title.setText(song.title);
                if (TextUtils.isEmpty(song.artist)) {
                    subtitle.setText(com.gartaria.app.R.string.music_artist_unknown);
                } else {
                    subtitle.setText(song.artist);
                }
                // Each branch that shows a real image clears the color filter first, because a
                // recycled holder may still carry the tint set for the fallback icon.
                if (song.coverBitmap != null) {
                    cover.setColorFilter(null);
                    cover.setImageBitmap(song.coverBitmap);
                } else if (!TextUtils.isEmpty(song.coverUrl)) {
                    cover.setColorFilter(null);
                    HotkpImageLoader.load(cover, song.coverUrl, builder ->
                            builder.placeholder(com.gartaria.app.R.drawable.ic_icon_music));
                } else {
                    // Only the fallback icon is tinted, with the secondary text color, so it reads
                    // as a placeholder instead of artwork.
                    cover.setColorFilter(ContextCompat.getColor(itemView.getContext(),
                            com.gartaria.app.R.color.app_text_secondary));
                    cover.setImageResource(com.gartaria.app.R.drawable.ic_icon_music);
                }
                // The position is read when clicked, not captured at bind, so a row moved by
                // inserts or removals reports its current index; NO_POSITION means the row is
                // being removed or awaiting layout, and the click is dropped.
                itemView.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onPlay(getBindingAdapterPosition());
                    }
                });
                // The song is the bind-time object while the position is read at click time; both
                // refer to this row unless the list changes before it is rebound.
                menuButton.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, getBindingAdapterPosition(), song);
                    }
                });
                // A long press opens the same menu anchored on menuButton and returns true so the
                // press is consumed; when ignored it returns false and the press is left
                // unhandled.
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, getBindingAdapterPosition(), song);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Lists imported playlists in the drawer; tapping a row opens it and the menu button or a long
     * press asks for its actions.
     */
    private static final class DrawerPlaylistAdapter extends RecyclerView.Adapter<DrawerPlaylistAdapter.DrawerPlaylistHolder> {
        interface Listener {
            void onOpen(ImportedPlaylist playlist);
            void onMenu(View anchor, ImportedPlaylist playlist);
        }

        private final List<ImportedPlaylist> items = new ArrayList<>();
        private final Listener listener;

        DrawerPlaylistAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<ImportedPlaylist> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public DrawerPlaylistHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_playlist_drawer, parent, false);
            return new DrawerPlaylistHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DrawerPlaylistHolder holder, int position) {
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class DrawerPlaylistHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final TextView meta;
            private final View menuButton;

            DrawerPlaylistHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(com.gartaria.app.R.id.musicDrawerPlaylistName);
                meta = itemView.findViewById(com.gartaria.app.R.id.musicDrawerPlaylistMeta);
                menuButton = itemView.findViewById(com.gartaria.app.R.id.musicDrawerPlaylistMenu);
            }

            /**
             * The meta line joins the provider's string resource label, a middle dot and
             * collection_count_format filled with the track count; e.g. a 12-track playlist shows
             * the label, " · ", then that format with 12.
             */
            void bind(@NonNull ImportedPlaylist playlist, Listener listener) {
                name.setText(playlist.name);
                Context context = itemView.getContext();
                String provider = context.getString(playlist.provider.labelRes);
                String count = context.getString(
                        com.gartaria.app.R.string.collection_count_format, playlist.tracks.size());
                meta.setText(provider + " · " + count);
                // The position check only skips rows that are detached or pending layout; the
                // playlist passed to the listener is the one captured at bind.
                itemView.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onOpen(playlist);
                    }
                });
                menuButton.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, playlist);
                    }
                });
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menuButton, playlist);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Lists folders as File objects; the same open and menu wiring as the playlist drawer, with
     * the File itself handed back to the listener.
     */
    private static final class DrawerFolderAdapter extends RecyclerView.Adapter<DrawerFolderAdapter.FolderHolder> {
        interface Listener {
            void onOpen(File folder);
            void onMenu(View anchor, File folder);
        }

        private final List<File> items = new ArrayList<>();
        private final Listener listener;

        DrawerFolderAdapter(Listener listener) {
            this.listener = listener;
        }

        void submitList(List<File> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.gartaria.app.R.layout.item_music_folder_drawer, parent, false);
            return new FolderHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
            holder.bind(items.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class FolderHolder extends RecyclerView.ViewHolder {
            private final TextView name;
            private final View menu;

            FolderHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(com.gartaria.app.R.id.musicDrawerFolderName);
                menu = itemView.findViewById(com.gartaria.app.R.id.musicDrawerFolderMenu);
            }

            void bind(@NonNull File folder, Listener listener) {
                // getName shows only the last path segment, so two folders with the same final
                // name in different parents look identical here.
                name.setText(folder.getName());
                itemView.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onOpen(folder);
                    }
                });
                menu.setOnClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menu, folder);
                    }
                });
                // Returns true only when the menu was shown, so a long press on a detached row is
                // left unhandled.
                itemView.setOnLongClickListener(v -> {
                    if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onMenu(menu, folder);
                        return true;
                    }
                    return false;
                });
            }
        }
    }

    /**
     * The only public type here, so code outside this activity can name these modes.
     */
    public enum PlaybackMode {
        SEQUENTIAL,
        SHUFFLE,
        LOOP
    }

    /**
     * The store here only ever sets NONE and SEARCH_RESULTS; restore and updateIndex accept
     * nothing but SEARCH_RESULTS.
     */
    private enum PlaybackContextType {
        NONE,
        SEARCH_RESULTS,
        RANDOM_FEED,
        DOWNLOADS,
        PLAYLIST
    }

    /**
     * All methods synchronize on the store instance, so a save, index update or restore from
     * different threads sees queue, index and context changed together.
     */
    private static final class PlaybackStateStore {
        private final List<MusicTrack> queueSnapshot = new ArrayList<>();
        /**
         * -1 marks no saved position; restore rejects any index outside the queue.
         */
        private int index = -1;
        private PlaybackMode mode = PlaybackMode.SEQUENTIAL;
        private PlaybackContextType context = PlaybackContextType.NONE;

        static final class RestoredState {
            final List<MusicTrack> queue;
            final int index;
            final PlaybackMode mode;

            RestoredState(List<MusicTrack> queue, int index, PlaybackMode mode) {
                this.queue = queue;
                this.index = index;
                this.mode = mode;
            }
        }

        /**
         * The queue's elements are copied, so later changes to the caller's list do not alter the
         * snapshot; index is not checked here but restore checks it, and the context becomes
         * SEARCH_RESULTS.
         */
        synchronized void saveSearchQueue(List<MusicTrack> queue, int index, PlaybackMode mode) {
            queueSnapshot.clear();
            queueSnapshot.addAll(queue);
            this.index = index;
            this.mode = mode;
            this.context = PlaybackContextType.SEARCH_RESULTS;
        }

        /**
         * Ignored unless the last save was a search queue, so after clear a late index update
         * cannot make a cleared store restorable again.
         */
        synchronized void updateIndex(int index) {
            if (context == PlaybackContextType.SEARCH_RESULTS) {
                this.index = index;
            }
        }

        /**
         * Applies in any context, and clear does not reset it, so the chosen mode outlives a
         * cleared queue.
         */
        synchronized void updateMode(PlaybackMode mode) {
            this.mode = mode;
        }

        /**
         * Resets queue, index and context but keeps mode, so the next saveSearchQueue sets the
         * mode again anyway.
         */
        synchronized void clear() {
            queueSnapshot.clear();
            index = -1;
            context = PlaybackContextType.NONE;
        }

        /**
         * Returns null when nothing was saved, the queue is empty or the index is out of range;
         * e.g. a 5-track queue restores at index 4 but yields null at index 5 or -1. The returned
         * list is a fresh copy, so callers can change it without touching the snapshot.
         */
        synchronized RestoredState restore() {
            if (context != PlaybackContextType.SEARCH_RESULTS || queueSnapshot.isEmpty()
                    || index < 0 || index >= queueSnapshot.size()) {
                return null;
            }
            return new RestoredState(new ArrayList<>(queueSnapshot), index, mode);
        }
    }

}
