package cn.lorradex.tool.adapter.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 持有数据列表的 RecyclerView 适配器基类：子类只需创建 ViewHolder 并绑定数据，
 * 点击/长按回调给出条目 View、数据与位置。
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class XRecyclerAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    /**
     * 条目点击/长按回调，第一个参数是被点击的条目 View
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, T item, int position);
    }

    // 数据是适配器自己的副本，调用方之后修改传入的集合不会影响列表
    protected final List<T> mData = new ArrayList<>();
    private OnItemClickListener<T> mClickListener;
    private OnItemClickListener<T> mLongClickListener;

    public XRecyclerAdapter() {
    }

    public XRecyclerAdapter(Collection<T> list) {
        if (list != null) {
            mData.addAll(list);
        }
    }

    public XRecyclerAdapter(T[] array) {
        if (array != null) {
            mData.addAll(Arrays.asList(array));
        }
    }

    protected abstract V getViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindData(V holder, int position, T item);

    protected View inflateView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @NonNull
    @Override
    public V onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        V holder = getViewHolder(parent, viewType);
        // 位置在点击时读取，删除或插入条目后回调给出的仍是当前位置
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(v, getItem(position), position);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (mLongClickListener == null || position == RecyclerView.NO_POSITION) {
                return false;
            }
            mLongClickListener.onItemClick(v, getItem(position), position);
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull V holder, int position) {
        bindData(holder, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * 越界时返回 null
     */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener<T> listener) {
        mLongClickListener = listener;
    }

    /**
     * 用新数据替换全部条目
     */
    public void refresh(Collection<T> collection) {
        mData.clear();
        if (collection != null) {
            mData.addAll(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * 在末尾追加一批条目
     */
    public void loadMore(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    public void add(T item) {
        mData.add(item);
        notifyItemInserted(mData.size() - 1);
    }

    public void delete(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
