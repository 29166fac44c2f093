/*
 * Shows downloadable file entries from JSON maps with name, size, upload time and an icon. By
 * default the icon is a type image chosen by the icon field. When p_ico is 1, a custom image from
 * the ico field is used instead, with a larger corner radius.
 */
package com.gartaria.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;
import cn.lorradex.tool.utils.DensityUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.R;
import com.gartaria.app.util.HotkpImageLoader;

public class WallpaperEngineDetailedAdapter extends BaseRecyclerAdapter<JsonMap> {

	@Override
	protected int getItemLayoutId(int viewType) {
		return R.layout.recyclerview_wallpaper_engine_detailed;
	}

	@Override
	protected void bindData(RecyclerViewHolder holder, int position, JsonMap item) {
		TextView titleView = holder.findViewById(R.id.title);
		TextView sizeView = holder.findViewById(R.id.size);
		TextView timeView = holder.findViewById(R.id.time);
		ImageView imageView = holder.findViewById(R.id.imageView);

		// The default icon address is built from the type name in the icon field plus a .gif
		// suffix.
		String imageUrl = "https://assets.woozooo.com/assets/images/type/" + item.getString("icon") + ".gif";

		// Only a ".zip" at the end is changed; for example "azip" stays as it is.
		titleView.setText(item.getString("name_all").replaceAll("\\.zip$", ".mpkg"));
		// Size and time are shown exactly as received, after fixed labels.
		sizeView.setText("文件大小：" + item.getString("size"));
		timeView.setText("上传时间：" + item.getString("time"));

		// Corner radius in pixels for RoundedCorners. When p_ico is 1 it is 15dp converted for the
		// screen (30px at density 2); otherwise it is a plain 10 pixels on every screen.
		int radius;
		if (item.getInt("p_ico") == 1) {
			imageUrl = "https://image.woozooo.com/image/ico/" + item.getString("ico") + "?x-oss-process=image/auto-orient,1/resize,m_fill,w_100,h_100/format,png";
			radius = DensityUtils.dp2px(holder.getContext(), 15);
		} else {
			radius = 10;
		}

		HotkpImageLoader.load(
			imageView,
			imageUrl,
			builder -> builder
				.placeholder(R.drawable.recyclerview_pic)
				.error(R.drawable.recyclerview_damage_map)
				.fitCenter()
				.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
		);
	}
}
