/*
 * Shows resource posts as list cards. replace swaps in a whole new list, getItem gives
 * bounds-checked access, and ViewHolder.bind fills in the title, content, author, badges, date,
 * status, cost, image count and avatar. Clicks and long presses go to an optional
 * OnPostClickListener, which is read at bind time.
 */
package com.gartaria.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gartaria.app.R;
import com.gartaria.app.data.ResourcePost;
import com.gartaria.app.util.HotkpImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ResourcePostAdapter extends RecyclerView.Adapter<ResourcePostAdapter.ViewHolder> {

    public interface OnPostClickListener {
        void onPostClick(ResourcePost post);

        void onPostLongClick(View anchor, ResourcePost post);
    }

    /**
     * replace copies posts into this list, so the caller's list is never held by the adapter.
     */
    private final List<ResourcePost> data = new ArrayList<>();
    private OnPostClickListener listener;

    public void setOnPostClickListener(OnPostClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null argument just empties the list. Every row is redrawn afterwards.
     */
    public void replace(List<ResourcePost> posts) {
        data.clear();
        if (posts != null) {
            data.addAll(posts);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for a position outside 0..size-1, for example -1 or size.
     */
    public ResourcePost getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resource_post, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(data.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * All child views are looked up once per holder, so bind only has to set values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView contentView;
        private final TextView topBadgeView;
        private final ImageView avatarView;
        private final TextView usernameView;
        private final TextView adminBadgeView;
        private final TextView createdAtView;
        private final TextView statusView;
        private final TextView costView;
        private final TextView imageCountView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.postTitle);
            contentView = itemView.findViewById(R.id.postContent);
            topBadgeView = itemView.findViewById(R.id.postTopBadge);
            avatarView = itemView.findViewById(R.id.postAvatar);
            usernameView = itemView.findViewById(R.id.postUsername);
            adminBadgeView = itemView.findViewById(R.id.postAdminBadge);
            createdAtView = itemView.findViewById(R.id.postCreatedAt);
            statusView = itemView.findViewById(R.id.postStatus);
            costView = itemView.findViewById(R.id.postCost);
            imageCountView = itemView.findViewById(R.id.postImageCount);
        }

        void bind(final ResourcePost post, final OnPostClickListener listener) {
            titleView.setText(post.title);

            // Null or empty content shows a fixed placeholder text.
            if (TextUtils.isEmpty(post.content)) {
                contentView.setText("暂无内容");
            } else {
                contentView.setText(post.content);
            }
            topBadgeView.setVisibility(post.isTop ? View.VISIBLE : View.GONE);
            // The display name is shown when present; with an empty display name the username is
            // shown instead.
            usernameView.setText(TextUtils.isEmpty(post.displayName) ? post.username : post.displayName);
            // findViewById returns null when the layout lacks this view, so the admin badge is
            // only touched when it exists.
            if (adminBadgeView != null) {
                adminBadgeView.setVisibility(post.userIsAdmin ? View.VISIBLE : View.GONE);
            }
            createdAtView.setText(TextUtils.isEmpty(post.createdAt) ? "--" : post.createdAt);
            statusView.setText(post.getStatusLabel());
            // Negative costs are clamped to zero, so a cost of -5 is shown as 0. The images list
            // must not be null, because its size is read for the count line.
            costView.setText("消耗 " + Math.max(post.costCoins, 0) + " 金币");
            int imageCount = post.images.size();
            imageCountView.setText("图片 " + imageCount + " 张");

            // With no avatar address, the placeholder is set directly and no load is started.
            if (!TextUtils.isEmpty(post.avatarUrl)) {
                HotkpImageLoader.load(
                    avatarView,
                    post.avatarUrl,
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder)
                );
            } else {
                avatarView.setImageResource(R.drawable.ic_profile_placeholder);
            }

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPostClick(post);
                }
            });
            // The row view is passed as the anchor. The press is consumed only when a listener is
            // set; with none, it returns false and default long-press handling goes on.
            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onPostLongClick(v, post);
                    return true;
                }
                return false;
            });
        }
    }
}
