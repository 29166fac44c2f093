/*
 * Lists saved favorites, each with a title and a remove button. Taps on the row go to onOpen and
 * taps on the button go to onRemove of an optional listener.
 */
package com.gartaria.app.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;

import com.gartaria.app.R;
import com.gartaria.app.data.NovaFavoriteStore;

public class NovaFavoritesAdapter extends BaseRecyclerAdapter<NovaFavoriteStore.FavoriteEntry> {

    public interface FavoriteActionListener {
        void onOpen(NovaFavoriteStore.FavoriteEntry entry);

        void onRemove(NovaFavoriteStore.FavoriteEntry entry);
    }

    /**
     * This may be null, or set after rows are bound. The click lambdas read the field at click
     * time, so a later setActionListener still reaches rows already on screen.
     */
    private FavoriteActionListener actionListener;

    public void setActionListener(FavoriteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_help_favorite;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, NovaFavoriteStore.FavoriteEntry entry) {
        TextView titleView = holder.findViewById(R.id.titleView);
        TextView typeView = holder.findViewById(R.id.typeView);
        ImageButton removeButton = holder.findViewById(R.id.removeButton);

        // An empty title is replaced by a fixed fallback text. The title must not be null, because
        // isEmpty is called on it.
        String safeTitle = entry.title.isEmpty() ? "\u672a\u547d\ufffd?" : entry.title;
        titleView.setText(safeTitle);
        // The type label is hidden on every row.
        typeView.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onOpen(entry);
            }
        });

        removeButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onRemove(entry);
            }
        });
    }
}
