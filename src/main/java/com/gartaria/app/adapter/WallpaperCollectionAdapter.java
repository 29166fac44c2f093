/*
 * Shows wallpaper collections from JSON maps: an optional name, the description, and a cover
 * image. The cover is the first entry of the comma-separated images field.
 */
package com.gartaria.app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;

import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

public class WallpaperCollectionAdapter extends BaseRecyclerAdapter<JsonMap> {

	/**
	 * Off by default. setShowTitle does not redraw, so only rows bound afterwards follow the new
	 * value.
	 */
	private boolean showTitle = false;

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@Override
	protected int getItemLayoutId(int viewType) {
		return R.layout.recyclerview_wallpaper2;
	}

	@Override
	protected void bindData(RecyclerViewHolder holder, int position, JsonMap item) {
		TextView titleView = holder.findViewById(R.id.title);
		TextView introduceView = holder.findViewById(R.id.introduce);
		ImageView imageView = holder.findViewById(R.id.imageView);

		String title = item.getString("name");
		// The title is shown only when titles are turned on and the name is not empty; otherwise
		// it is removed from the layout.
		if (showTitle && !TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		introduceView.setText(item.getString("description"));

		String image = item.getString("images");
		// "a.jpg,b.jpg" yields "a.jpg"; a value with no comma is used whole.
		if (image.contains(",")) {
			image = image.split(",")[0];
		}

		HotkpImageLoader.load(
			imageView,
			image,
			builder -> builder
				.placeholder(R.drawable.recyclerview_pic)
				.error(R.drawable.recyclerview_damage_map)
				.fitCenter()
		);
	}
}
