/*
 * Binds help entries from JSON maps to a three-text row, copying the "title", "description" and
 * "type" fields as they are, with no click handling, fallbacks or null checks on the views.
 */
package com.gartaria.app.adapter;

import android.widget.TextView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;

import com.kongzue.baseokhttp.util.JsonMap;
import com.gartaria.app.R;

public class HelpAdapter extends BaseRecyclerAdapter<JsonMap> {

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.recyclerview_help;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, JsonMap item) {
        TextView textView1 = holder.findViewById(R.id.title);
        TextView textView2 = holder.findViewById(R.id.introduce);
        TextView textView3 = holder.findViewById(R.id.type);
        textView1.setText(item.getString("title"));
        textView2.setText(item.getString("description"));
        textView3.setText(item.getString("type"));
    }
}
