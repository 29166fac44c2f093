/*
 * Shows downloaded music items, each either a folder or a single file, in a RecyclerView. A caller
 * passes entries to submitList, which copies them and redraws every row. onBindViewHolder then
 * hands each entry, the shared listener and one shared date formatter to EntryHolder.bind. Taps on
 * a row or on its menu button, and long presses, go back to the Listener.
 */
package com.gartaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.databinding.ItemMusicDownloadEntryBinding;
import com.gartaria.app.music.MusicPackageInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MusicDownloadAdapter extends RecyclerView.Adapter<MusicDownloadAdapter.EntryHolder> {

    /**
     * The adapter's own copy of the last submitted list, so changes to the caller's list show only
     * after another submitList call.
     */
    private final List<MusicDownloadEntry> entries = new ArrayList<>();
    private final Listener listener;
    /**
     * One formatter serves every row and uses a fixed Chinese locale, so times look the same
     * whatever the device language is.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public MusicDownloadAdapter(Listener listener) {
        this.listener = listener;
    }

    public void submitList(List<MusicDownloadEntry> list) {
        entries.clear();
        entries.addAll(list);
        // Every row is redrawn, because no per-item change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemMusicDownloadEntryBinding binding = ItemMusicDownloadEntryBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        return new EntryHolder(binding);
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        holder.bind(entries.get(position), listener, dateFormat);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    public interface Listener {
        void onEntryClick(MusicDownloadEntry entry);

        void onEntryMenuClick(View anchor, MusicDownloadEntry entry);
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        private final ItemMusicDownloadEntryBinding binding;

        EntryHolder(ItemMusicDownloadEntryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Each case sets the icon, subtitle and title, because holders are reused and would
         * otherwise keep a previous entry's values. Folders show their child count. Packaged files
         * show the cover (or the music icon), the artist and the packaging time. Other files show
         * their last-modified time.
         */
        void bind(MusicDownloadEntry entry, Listener listener, SimpleDateFormat dateFormat) {
            Context context = binding.getRoot().getContext();
            if (entry.isDirectory) {
                binding.musicDownloadIcon.setImageResource(R.drawable.ic_icon_collection);
                binding.musicDownloadSubtitle.setText(context.getString(R.string.collection_count_format, entry.childCount));
            } else {
                if (entry.packageInfo != null && entry.packageInfo.coverBitmap != null) {
                    binding.musicDownloadIcon.setImageBitmap(entry.packageInfo.coverBitmap);
                } else {
                    binding.musicDownloadIcon.setImageResource(R.drawable.ic_icon_music);
                }
                if (entry.packageInfo != null) {
                    // A null artist becomes the localized unknown-artist text; an empty string is
                    // shown as it is.
                    String artist = entry.packageInfo.artist == null
                            ? context.getString(R.string.music_artist_unknown)
                            : entry.packageInfo.artist;
                    // packagedAt is read as epoch milliseconds, since that is what the Date
                    // constructor expects.
                    String timestamp = dateFormat.format(new Date(entry.packageInfo.packagedAt));
                    binding.musicDownloadSubtitle.setText(context.getString(
                            R.string.music_package_subtitle_format, artist, timestamp));
                    binding.musicDownloadTitle.setText(entry.packageInfo.title);
                } else {
                    binding.musicDownloadSubtitle.setText(
                            dateFormat.format(new Date(entry.file.lastModified())));
                }
            }
            // Packaged files already took their title from packageInfo above, so only folders and
            // unpackaged files use the file name.
            if (entry.isDirectory) {
                binding.musicDownloadTitle.setText(entry.file.getName());
            } else if (entry.packageInfo == null) {
                binding.musicDownloadTitle.setText(entry.file.getName());
            }
            // The menu button is made visible on every bind, so a reused row always has it.
            binding.musicDownloadMenu.setVisibility(View.VISIBLE);
            binding.musicDownloadMenu.setOnClickListener(v -> listener.onEntryMenuClick(v, entry));
            binding.getRoot().setOnClickListener(v -> listener.onEntryClick(entry));
            // A long press opens the same menu as the button and anchors it to the button rather
            // than the row. Returning true consumes the press.
            binding.getRoot().setOnLongClickListener(v -> {
                listener.onEntryMenuClick(binding.musicDownloadMenu, entry);
                return true;
            });
        }
    }

    /**
     * Immutable row data. childCount is read only for folders, and packageInfo only for files,
     * where it may be null.
     */
    public static final class MusicDownloadEntry {
        public final File file;
        public final boolean isDirectory;
        public final MusicPackageInfo packageInfo;
        public final int childCount;

        public MusicDownloadEntry(File file, boolean isDirectory, MusicPackageInfo packageInfo, int childCount) {
            this.file = file;
            this.isDirectory = isDirectory;
            this.packageInfo = packageInfo;
            this.childCount = childCount;
        }
    }
}
