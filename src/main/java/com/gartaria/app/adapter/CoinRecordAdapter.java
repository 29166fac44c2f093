/*
 * Renders a list of coin balance changes, one row per record, showing a signed amount, a type, a
 * description and a time. setRecords copies the given records into the adapter's own list and
 * redraws everything. Each row's holder looks up its four text views once and fills them in bind,
 * putting fixed fallback text in place of missing fields.
 */
package com.gartaria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.data.CoinRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoinRecordAdapter extends RecyclerView.Adapter<CoinRecordAdapter.RecordViewHolder> {

    private final List<CoinRecord> records = new ArrayList<>();

    /**
     * Clearing before adding means a null argument leaves an empty list instead of keeping the old
     * rows.
     */
    public void setRecords(List<CoinRecord> newRecords) {
        records.clear();
        if (newRecords != null) {
            records.addAll(newRecords);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coin_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        holder.bind(records.get(position));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {

        private final TextView amountView;
        private final TextView typeView;
        private final TextView descriptionView;
        private final TextView timeView;

        RecordViewHolder(@NonNull View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.recordAmountView);
            typeView = itemView.findViewById(R.id.recordTypeView);
            descriptionView = itemView.findViewById(R.id.recordDescriptionView);
            timeView = itemView.findViewById(R.id.recordTimeView);
        }

        void bind(CoinRecord record) {
            // Non-negative amounts get an explicit plus sign, e.g. 15 becomes "+15" and 0 becomes
            // "+0"; negatives already carry their minus, so -8 is shown as "-8" via
            // String.valueOf.
            int amount = record.changeAmount;
            String amountText = amount >= 0
                    ? String.format(Locale.getDefault(), "+%d", amount)
                    : String.valueOf(amount);
            amountView.setText(amountText);
            // Opaque ARGB colours: one for zero and gains, another for losses, matching the sign
            // test above.
            amountView.setTextColor(amount >= 0 ? 0xFF2D7FF9 : 0xFFE24C4C);

            String typeLabel = record.recordType != null ? record.recordType : "未知类型";
            typeView.setText(typeLabel);

            String desc = record.description != null ? record.description : "暂无描述";
            descriptionView.setText(desc);

            timeView.setText(record.createdAt != null ? record.createdAt : "");
        }
    }
}
