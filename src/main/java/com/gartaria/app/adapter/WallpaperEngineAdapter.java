/*
 * Shows wallpaper entries from JSON maps with a title, description and preview image. An image
 * field of "local" selects a bundled drawable. Any other value is loaded as an address with
 * center-crop scaling, and the original downloaded data is kept in the disk cache so reopening the
 * list need not fetch it again.
 */
package com.gartaria.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;
import com.tencent.mmkv.MMKV;

public class WallpaperEngineAdapter extends BaseRecyclerAdapter<JsonMap> {

	private final MMKV kv = MMKV.mmkvWithID("WallpaperEngine");

	@Override
	protected int getItemLayoutId(int viewType) {
		return R.layout.recyclerview_wallpaper;
	}

	@Override
	protected void bindData(RecyclerViewHolder holder, int position, JsonMap item) {
		TextView titleView = holder.findViewById(R.id.title);
		TextView introduceView = holder.findViewById(R.id.introduce);
		ImageView imageView = holder.findViewById(R.id.imageView);

		titleView.setText(item.getString("title"));
		introduceView.setText(item.getString("description"));
		// The comparison is exact and case-sensitive, so "Local" would be loaded as an address.
		if (item.getString("image").equals("local")) {
			imageView.setImageResource(R.drawable.recyclerview_local);
		} else {
			HotkpImageLoader.load(
				imageView,
				item.getString("image"),
				builder -> builder
					.placeholder(R.drawable.recyclerview_pic)
					.error(R.drawable.recyclerview_damage_map)
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.DATA)
			);
		}
	}
}
