/*
 * Adapts XListAdapter to the view-holder pattern: getView inflates the subclass layout only when
 * no recycled row is passed in, builds a holder with newViewHolder and stores it as the row's tag,
 * then reads that tag back on recycled rows before convert binds the item.
 */
package cn.lorradex.tool.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;

/**
 * 基于 XListAdapter 的 ViewHolder 列表适配器封装
 */
public abstract class BaseListAdapter<T, H> extends XListAdapter<T> {
    public BaseListAdapter(Context context) {
        super(context);
    }

    public BaseListAdapter(Context context, T[] data) {
        super(context, data);
    }

    public BaseListAdapter(Context context, Collection<T> data) {
        super(context, data);
    }

    protected abstract int getLayoutId();

    protected abstract H newViewHolder(View view);

    protected abstract void convert(H holder, T item, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), getLayoutId(), null);
            holder = newViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            //noinspection unchecked
            holder = (H) convertView.getTag();
        }
        T item = getItem(position);
        // Null items are not bound, so a recycled row keeps whatever the previous convert call put
        // into it.
        if (item != null) {
            convert(holder, item, position);
        }
        return convertView;
    }
}
