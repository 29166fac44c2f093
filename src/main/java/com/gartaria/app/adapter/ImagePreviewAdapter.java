/*
 * Pages through a list of image URLs, showing each one in a zoomable PhotoView with placeholder
 * and error drawables; the adapter only reads the list.
 */
package com.gartaria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

import java.util.List;

public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so its size and contents are read live on every
     * count and bind.
     */
    private final List<String> images;

    public ImagePreviewAdapter(List<String> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String imageUrl = images.get(position);
        HotkpImageLoader.load(holder.photoView, imageUrl, builder -> builder
                .placeholder(R.drawable.recyclerview_pic)
                .error(R.drawable.recyclerview_damage_map));
        // Resets zoom without animation, so a recycled view does not show a new image at the
        // previous page's scale.
        holder.photoView.setScale(1f, false);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final PhotoView photoView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.previewPhotoView);
        }
    }
}
