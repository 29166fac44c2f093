package cn.lorradex.tool.adapter.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 持有数据列表的 ListView 适配器基类，getView 由子类实现
 */
public abstract class XListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    protected final List<T> mData = new ArrayList<>();

    public XListAdapter(Context context) {
        mContext = context;
    }

    public XListAdapter(Context context, T[] data) {
        this(context);
        if (data != null) {
            mData.addAll(Arrays.asList(data));
        }
    }

    public XListAdapter(Context context, Collection<T> data) {
        this(context);
        if (data != null) {
            mData.addAll(data);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * 越界时返回 null
     */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
