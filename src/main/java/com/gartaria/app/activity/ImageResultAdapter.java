/*
 * Binds a list of ImageSearchItem values to RecyclerView cells. Each cell loads the item's display
 * URL, using placeholder and error drawables. A badge appears only for items with a video. A tap
 * reports the cell's current adapter position to the supplied listener. The adapter holds the
 * caller's list directly, so changes to that list must be followed by the usual RecyclerView
 * notify calls.
 */
package com.gartaria.app.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

import java.util.List;

public class ImageResultAdapter extends RecyclerView.Adapter<ImageResultAdapter.ViewHolder> {

    private final List<ImageSearchItem> data;
    private final OnItemClickListener listener;

    /**
     * Receives an index into the adapter's list, not the item itself.
     */
    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public ImageResultAdapter(List<ImageSearchItem> data, OnItemClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_avatar_wallpaper_image, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(data.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView titleView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.itemImage);
            titleView = itemView.findViewById(R.id.itemTitle);
        }

        void bind(ImageSearchItem item, OnItemClickListener listener) {
            HotkpImageLoader.load(imageView, item.getDisplayUrl(), options ->
                    options.placeholder(R.drawable.recyclerview_pic)
                            .error(R.drawable.recyclerview_damage_map));
            // The title view is looked up by id and may be absent from the inflated layout, so the
            // badge logic is skipped when it is null.
            if (titleView != null) {
                // Visibility is set in both branches because recycled cells may still carry the
                // previous item's state.
                if (item.hasVideo()) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(R.string.avatar_wallpaper_search_video_badge);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }
            itemView.setOnClickListener(v -> {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after items move. Taps on a cell whose position is NO_POSITION,
                // such as one being removed, are ignored.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            });
        }
    }
}
