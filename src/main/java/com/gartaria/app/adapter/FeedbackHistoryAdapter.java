/*
 * Renders past feedback submissions, each with its text, a status line and, when there is one, the
 * reply and the reply time. setRecords copies the records into the adapter's own list and redraws
 * all rows. The holder fills its four text views in bind and builds the status line in
 * formatStatusLine.
 */
package com.gartaria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.data.FeedbackRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackHistoryAdapter extends RecyclerView.Adapter<FeedbackHistoryAdapter.FeedbackViewHolder> {

    private final List<FeedbackRecord> records = new ArrayList<>();

    /**
     * A null argument clears the list rather than keeping the previous rows.
     */
    public void setRecords(List<FeedbackRecord> newRecords) {
        records.clear();
        if (newRecords != null) {
            records.addAll(newRecords);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FeedbackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback_history, parent, false);
        return new FeedbackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackViewHolder holder, int position) {
        holder.bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class FeedbackViewHolder extends RecyclerView.ViewHolder {

        private final TextView contentView;
        private final TextView statusView;
        private final TextView replyContentView;
        private final TextView replyTimeView;

        FeedbackViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.feedbackContentView);
            statusView = itemView.findViewById(R.id.feedbackStatusView);
            replyContentView = itemView.findViewById(R.id.feedbackReplyView);
            replyTimeView = itemView.findViewById(R.id.feedbackReplyTimeView);
        }

        void bind(FeedbackRecord record) {
            contentView.setText(record.content != null ? record.content : "（无内容）");
            statusView.setText(formatStatusLine(record));

            // A reply that is null or only whitespace hides both reply views; the reply time is
            // shown only next to a non-blank reply, and only when the time itself is non-blank.
            if (record.replyContent != null && !record.replyContent.trim().isEmpty()) {
                replyContentView.setVisibility(View.VISIBLE);
                replyContentView.setText(String.format(Locale.getDefault(), "回复：%s", record.replyContent));
                if (record.replyAt != null && !record.replyAt.trim().isEmpty()) {
                    replyTimeView.setVisibility(View.VISIBLE);
                    replyTimeView.setText(String.format(Locale.getDefault(), "回复时间：%s", record.replyAt));
                } else {
                    replyTimeView.setVisibility(View.GONE);
                    // The text is cleared as well as hidden, so a recycled row never keeps another
                    // record's reply.
                    replyTimeView.setText(null);
                }
            } else {
                replyContentView.setVisibility(View.GONE);
                replyContentView.setText(null);
                replyTimeView.setVisibility(View.GONE);
                replyTimeView.setText(null);
            }
        }

        private String formatStatusLine(FeedbackRecord record) {
            // Default label, used when status is null or is not one of the three known values.
            String statusLabel = "待处理";
            if (record.status != null) {
                // Lower-cased with Locale.ROOT so matching ignores case whatever the device
                // language is, e.g. both "REPLIED" and "Replied" select the replied label.
                String normalized = record.status.toLowerCase(Locale.ROOT);
                switch (normalized) {
                    case "in_progress":
                        statusLabel = "处理中";
                        break;
                    case "replied":
                        statusLabel = "已回复";
                        break;
                    case "closed":
                        statusLabel = "已关闭";
                        break;
                    default:
                        break;
                }
            }

            // A missing creation time shows as "--", e.g. status "closed" with no createdAt gives
            // the closed label, the separator, and "--" as the time.
            String createdAt = record.createdAt != null ? record.createdAt : "--";
            return String.format(Locale.getDefault(), "%s · 提交时间：%s", statusLabel, createdAt);
        }
    }
}
