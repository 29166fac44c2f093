/*
 * Fixes XRecyclerAdapter's holder type to RecyclerViewHolder, so subclasses only supply a layout
 * id; getViewHolder inflates it through inflateView and wraps it.
 */
package cn.lorradex.tool.adapter.recyclerview;

import android.view.ViewGroup;

import java.util.Collection;

/**
 * 对 RecyclerView 的 XRecyclerAdapter 简单封装
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class BaseRecyclerAdapter<T> extends XRecyclerAdapter<T, RecyclerViewHolder> {
    @Override
    protected RecyclerViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(inflateView(parent, getItemLayoutId(viewType)));
    }

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(Collection<T> list) {
        super(list);
    }

    public BaseRecyclerAdapter(T[] array) {
        super(array);
    }

    // Receives the viewType given to getViewHolder, so each view type can map to its own layout.
    protected abstract int getItemLayoutId(int viewType);
}
