/*
 * Lists watch-history entries with title, line and episode, playback progress, last-watched time
 * and cover. The adapter keeps the list it was given rather than a copy, so the caller edits that
 * list and notifies the adapter itself. Each bind builds its display text through buildSubtitle
 * and buildProgress, both of which rely on formatDuration. Taps go to the click listener and long
 * presses go to the optional long-click listener.
 */
package com.gartaria.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gartaria.app.R;
import com.gartaria.app.data.WatchHistoryStore;
import com.gartaria.app.databinding.ItemWatchHistoryBinding;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class WatchHistoryAdapter extends RecyclerView.Adapter<WatchHistoryAdapter.HistoryViewHolder> {

    public interface OnEntryClickListener {
        void onEntryClicked(WatchHistoryStore.WatchHistoryEntry entry);
    }

    public interface OnEntryLongClickListener {
        void onEntryLongClicked(WatchHistoryStore.WatchHistoryEntry entry);
    }

    /**
     * This is the caller's list itself, not a copy.
     */
    private final List<WatchHistoryStore.WatchHistoryEntry> entries;
    private final OnEntryClickListener clickListener;
    private final OnEntryLongClickListener longClickListener;
    /**
     * Formats month-day and hour-minute in the device locale; one instance is shared by all rows.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public WatchHistoryAdapter(List<WatchHistoryStore.WatchHistoryEntry> entries,
                               OnEntryClickListener clickListener,
                               OnEntryLongClickListener longClickListener) {
        this.entries = entries;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemWatchHistoryBinding binding = ItemWatchHistoryBinding.inflate(
            LayoutInflater.from(parent.getContext()), parent, false);
        return new HistoryViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    final class HistoryViewHolder extends RecyclerView.ViewHolder {
        private final ItemWatchHistoryBinding binding;

        HistoryViewHolder(ItemWatchHistoryBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(final WatchHistoryStore.WatchHistoryEntry entry) {
            // A null or empty title falls back to the localized unknown-title text.
            String title = TextUtils.isEmpty(entry.title)
                ? itemView.getContext().getString(R.string.watch_history_unknown_title)
                : entry.title;
            binding.historyTitle.setText(title);
            binding.historySubtitle.setText(buildSubtitle(entry));
            binding.historyProgress.setText(buildProgress(entry));
            // A negative timestamp is clamped to zero, which shows as the epoch start.
            binding.historyTimestamp.setText(dateFormat.format(new Date(Math.max(0, entry.timestamp))));

            // An empty cover address sets the placeholder directly, without a Glide request.
            if (!TextUtils.isEmpty(entry.coverUrl)) {
                Glide.with(binding.historyCover)
                    .load(entry.coverUrl)
                    .placeholder(R.drawable.recyclerview_pic)
                    .into(binding.historyCover);
            } else {
                binding.historyCover.setImageResource(R.drawable.recyclerview_pic);
            }

            itemView.setOnClickListener(v -> clickListener.onEntryClicked(entry));
            // Without a long-click listener the press is not consumed, so the lambda returns
            // false.
            itemView.setOnLongClickListener(v -> {
                if (longClickListener == null) {
                    return false;
                }
                longClickListener.onEntryLongClicked(entry);
                return true;
            });
        }

        /**
         * Values are trimmed after the empty check, so a blank value such as "  " becomes empty
         * and is skipped later. Both parts present give "Line A · Ep 3", one part gives just that
         * part, and neither gives an empty string.
         */
        private String buildSubtitle(WatchHistoryStore.WatchHistoryEntry entry) {
            String line = TextUtils.isEmpty(entry.lineName) ? null : entry.lineName.trim();
            String episode = TextUtils.isEmpty(entry.episodeName) ? null : entry.episodeName.trim();
            if (!TextUtils.isEmpty(line) && !TextUtils.isEmpty(episode)) {
                return line + " · " + episode;
            }
            if (!TextUtils.isEmpty(episode)) {
                return episode;
            }
            if (!TextUtils.isEmpty(line)) {
                return line;
            }
            return "";
        }

        /**
         * Negative positions are clamped to zero. A duration of zero or less means the length is
         * unknown, so only the current time is shown, through the single-value string. Otherwise
         * the current and total times go into the two-value format.
         */
        private String buildProgress(WatchHistoryStore.WatchHistoryEntry entry) {
            long position = Math.max(0, entry.positionMs);
            long duration = entry.durationMs;
            String current = formatDuration(position);
            if (duration <= 0) {
                return itemView.getContext().getString(R.string.watch_history_progress_single, current);
            }
            String total = formatDuration(duration);
            return itemView.getContext().getString(R.string.watch_history_progress_format, current, total);
        }

        /**
         * Drops the leftover milliseconds and shows hours only when there is at least one. For
         * example, 3725000 ms is 3725 s, giving 1:02:05, while 125000 ms gives 02:05.
         */
        private String formatDuration(long valueMs) {
            long totalSeconds = valueMs / 1000;
            long seconds = totalSeconds % 60;
            long minutes = (totalSeconds / 60) % 60;
            long hours = totalSeconds / 3600;
            if (hours > 0) {
                return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
            }
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }
}
