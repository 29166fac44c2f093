/*
 * Shows page numbers as tabs. The current page gets the theme's primary color and the other pages
 * get the on-surface-variant color.
 */
package com.gartaria.app.adapter;

import android.widget.TextView;

import cn.lorradex.tool.adapter.recyclerview.BaseRecyclerAdapter;
import cn.lorradex.tool.adapter.recyclerview.RecyclerViewHolder;
import cn.lorradex.tool.utils.ColorUtils;

import com.gartaria.app.R;

public class TabAdapter extends BaseRecyclerAdapter<String> {

    /**
     * Starts at 1 and is compared with each item parsed as an integer, so every item must be a
     * decimal number string or parseInt throws.
     */
    int currentPage=1;

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.recyclerview_tab;
    }

    public void setPage(int page){
        currentPage=page;
        // Rebinds all rows so that both the old and the new page change color. For example, with
        // items "1","2","3", setPage(2) highlights only "2".
        notifyDataSetChanged();
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, String item) {
        TextView textView1=holder.findViewById(R.id.id);
        textView1.setText(item);
        if (Integer.parseInt(item)==currentPage){
            textView1.setTextColor(ColorUtils.getAttrColor(holder.getContext(), android.R.attr.colorPrimary));
        }else{
            textView1.setTextColor(ColorUtils.getAttrColor(holder.getContext(), com.google.android.material.R.attr.colorOnSurfaceVariant));
        }
    }
}
