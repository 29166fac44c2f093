/*
 * Shows a list of image addresses, one image per row. Each image is loaded through
 * HotkpImageLoader with a placeholder while loading, an error image on failure and fit-center
 * scaling.
 */
package com.gartaria.app.adapter;

import android.widget.ImageView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;

import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

import java.util.List;

public class NovaTopicDetailedAdapter extends BaseRecyclerAdapter<String> {


	/**
	 * The given list becomes the adapter's data through the base class.
	 */
	public NovaTopicDetailedAdapter(List<String> data) {
		super(data);
	}

	@Override
	protected int getItemLayoutId(int viewType) {
		return R.layout.recyclerview_nova_topic;
	}

	@Override
	protected void bindData(RecyclerViewHolder holder, int position, String item) {
		ImageView imageView = holder.findViewById(R.id.imageView);
		HotkpImageLoader.load(
			imageView,
			item,
			builder -> builder
				.placeholder(R.drawable.recyclerview_pic)
				.error(R.drawable.recyclerview_damage_map)
				.fitCenter()
		);
	}
}
