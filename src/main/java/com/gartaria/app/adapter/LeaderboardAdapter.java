/*
 * Shows ranked leaderboard rows with a rank, avatar, username, display name, metric value and
 * label, and an optional admin badge. setEntries copies the entries and redraws all rows. Each
 * holder caches its views and a locale-aware number formatter, and bind fills every field, using a
 * fallback when data is missing. For the metric text and label, explicit text from the entry is
 * used first, then values derived from its numbers or type.
 */
package com.gartaria.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.data.LeaderboardEntry;
import com.gartaria.app.util.HotkpImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {

    private final List<LeaderboardEntry> entries = new ArrayList<>();

    /**
     * A null argument clears the list rather than keeping the previous ranking.
     */
    public void setEntries(List<LeaderboardEntry> newEntries) {
        entries.clear();
        if (newEntries != null) {
            entries.addAll(newEntries);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_leaderboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(entries.get(position));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView rankView;
        private final ImageView avatarView;
        private final TextView usernameView;
        private final TextView displayNameView;
        private final TextView metricValueView;
        private final TextView metricLabelView;
        private final TextView adminBadgeView;
        /**
         * One formatter per holder, set up in the constructor to group thousands and drop
         * fractions.
         */
        private final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            rankView = itemView.findViewById(R.id.rankView);
            avatarView = itemView.findViewById(R.id.leaderboardAvatar);
            usernameView = itemView.findViewById(R.id.leaderboardUsername);
            displayNameView = itemView.findViewById(R.id.leaderboardDisplayName);
            metricValueView = itemView.findViewById(R.id.leaderboardMetricValue);
            metricLabelView = itemView.findViewById(R.id.leaderboardMetricLabel);
            numberFormat.setGroupingUsed(true);
            numberFormat.setMaximumFractionDigits(0);
            adminBadgeView = itemView.findViewById(R.id.leaderboardAdminBadge);
        }

        void bind(LeaderboardEntry entry) {
            rankView.setText(String.valueOf(entry.rank));
            // A missing username shows as "--"; a missing display name falls back to a string
            // resource.
            String username = !TextUtils.isEmpty(entry.username) ? entry.username : "--";
            usernameView.setText(username);

            String displayName = entry.displayName;
            if (TextUtils.isEmpty(displayName)) {
                displayName = itemView.getResources().getString(R.string.profile_placeholder_display_name);
            }
            displayNameView.setText(displayName);

            String valueText = entry.valueText;
            if (TextUtils.isEmpty(valueText)) {
                // Uses value when it is positive and coins otherwise, e.g. value 0 and coins 12345
                // give "12,345" in an English locale; a non-empty valueText always takes
                // precedence.
                long amount = entry.value > 0 ? entry.value : entry.coins;
                valueText = numberFormat.format(amount);
            }
            metricValueView.setText(valueText);

            String label = resolveLabel(entry);
            // An empty label hides the label view entirely.
            if (TextUtils.isEmpty(label)) {
                metricLabelView.setVisibility(View.GONE);
            } else {
                metricLabelView.setVisibility(View.VISIBLE);
                metricLabelView.setText(label);
            }

            // The badge view is optional in the layout and is skipped when absent.
            if (adminBadgeView != null) {
                adminBadgeView.setVisibility(entry.isAdmin ? View.VISIBLE : View.GONE);
            }

            // With no avatar URL the placeholder is set directly, so a recycled row never keeps
            // another entry's avatar.
            if (!TextUtils.isEmpty(entry.avatarUrl)) {
                HotkpImageLoader.load(avatarView, entry.avatarUrl, builder -> builder
                        .placeholder(R.drawable.ic_profile_placeholder));
            } else {
                avatarView.setImageResource(R.drawable.ic_profile_placeholder);
            }
        }

        /**
         * An explicit valueLabel wins. With no type the label is empty, the three known types map
         * to their own strings, and any other type, e.g. "coins", gets the earned label.
         */
        private String resolveLabel(LeaderboardEntry entry) {
            if (!TextUtils.isEmpty(entry.valueLabel)) {
                return entry.valueLabel;
            }
            if (TextUtils.isEmpty(entry.type)) {
                return "";
            }
            switch (entry.type) {
                case "downloads":
                    return itemView.getResources().getString(R.string.leaderboard_label_downloads);
                case "sign_in":
                    return itemView.getResources().getString(R.string.leaderboard_label_sign_in);
                case "banned":
                    return itemView.getResources().getString(R.string.leaderboard_label_banned);
                default:
                    return itemView.getResources().getString(R.string.leaderboard_label_earned);
            }
        }
    }
}
