/*
 * Shows a list of banner records, each as an image loaded from its "imageUrl" field, and reports
 * taps on a banner image to one registered listener. The list is swapped as a whole through
 * updateBanners, which redraws every row; until it is called the adapter shows no rows. Each bind
 * sets a click lambda that reads the listener field when the click happens, so a listener
 * registered later still gets clicks on rows that are already bound.
 */
package com.gartaria.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    private List<JsonMap> bannerList;
    private OnBannerClickListener listener;

    public interface OnBannerClickListener {
        void onBannerClick(JsonMap banner);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list only appear
     * after another update or notify call; passing null empties the view.
     */
    public void updateBanners(List<JsonMap> bannerList) {
        this.bannerList = bannerList;
        notifyDataSetChanged();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        JsonMap banner = bannerList.get(position);
        HotkpImageLoader.load(holder.bannerImage, banner.getString("imageUrl"));
        holder.bind(banner);
    }

    @Override
    public int getItemCount() {
        return bannerList != null ? bannerList.size() : 0;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_image);
        }

        public void bind(JsonMap banner) {
            bannerImage.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClick(banner);
                }
            });
        }
    }
}
