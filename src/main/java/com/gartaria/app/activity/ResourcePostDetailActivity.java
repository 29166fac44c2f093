/*
 * Shows one resource post, fetched by the id passed in the intent, and lets a permitted user pin
 * it, change its status or delete it. onCreate wires the views and the toolbar menu, then loadPost
 * fetches the post; each successful response replaces the post field, which renderPost draws and
 * updateMenu uses to show or hide the manage and delete items. Each management choice builds a
 * small JSON payload that executeManageAction posts on a background thread, returning to the UI
 * thread to report the result and then either reload the post or close the screen. RESULT_OK is
 * set after every successful load and after a delete.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.utils.DensityUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.MessageMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.ResourcePost;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.network.RestClient;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.widget.ZoomableFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the post id taken from the intent and the most recently loaded post; the view fields are
 * looked up once in onCreate and reused on every render.
 */
public class ResourcePostDetailActivity extends AppCompatActivity {

    /**
     * Intent extra key for the post id, read as an int; a missing or non-positive value closes the
     * screen before anything is loaded.
     */
    public static final String EXTRA_POST_ID = "post_id";

    /**
     * Set once in onCreate and used to build both the fetch URL and the manage URL.
     */
    private int postId;
    /**
     * Null until the first successful load and replaced as a whole on each later one, so
     * renderPost, updateMenu and the action handlers check it before use.
     */
    private ResourcePost post;

    private AppBarLayout appBarLayout;
    private MaterialToolbar toolbar;
    private SwipeRefreshLayout refreshLayout;

    private TextView titleView;
    private ImageView avatarView;
    private TextView usernameView;
    private TextView adminBadgeView;
    private TextView createdAtView;
    private TextView statusView;
    private TextView costView;
    private TextView contentView;
    private TextView reviewedInfoView;
    private LinearLayout imagesContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_post_detail);

        appBarLayout = findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            // Push the app bar below the status bar while keeping its original top padding
            int initialPaddingTop = appBarLayout.getPaddingTop();
            // Adds the status-bar inset to the captured starting padding rather than to the
            // current padding, so repeated inset passes do not stack: 8px initial plus a 24px
            // status bar stays 32px every time.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(v.getPaddingLeft(),
                        initialPaddingTop + statusBars.top,
                        v.getPaddingRight(),
                        v.getPaddingBottom());
                // Returns the insets unchanged so child views still receive them.
                return insets;
            });
            // Asks for an inset pass so the listener runs even if insets were already dispatched
            // before it was attached.
            ViewCompat.requestApplyInsets(appBarLayout);
        }

        toolbar = findViewById(R.id.detailToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // The manage and delete items start as the menu resource defines them; updateMenu sets
        // their visibility once a post has loaded.
        toolbar.inflateMenu(R.menu.resource_post_detail_menu);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);

        refreshLayout = findViewById(R.id.detailRefresh);
        titleView = findViewById(R.id.detailTitle);
        avatarView = findViewById(R.id.detailAvatar);
        usernameView = findViewById(R.id.detailUsername);
        adminBadgeView = findViewById(R.id.detailAdminBadge);
        createdAtView = findViewById(R.id.detailCreatedAt);
        statusView = findViewById(R.id.detailStatus);
        costView = findViewById(R.id.detailCost);
        contentView = findViewById(R.id.detailContent);
        reviewedInfoView = findViewById(R.id.detailReviewedInfo);
        imagesContainer = findViewById(R.id.detailImagesContainer);

        // Pull-to-refresh runs the same fetch as the toolbar refresh item.
        refreshLayout.setOnRefreshListener(this::loadPost);

        // A default of -1 means a missing extra is rejected by the check below, along with zero
        // and negative ids.
        postId = getIntent().getIntExtra(EXTRA_POST_ID, -1);
        if (postId <= 0) {
            TipDialog.show("无效的职位id", WaitDialog.TYPE.ERROR);
            finish();
            // Returning here keeps loadPost from running with an invalid id after finish has been
            // requested.
            return;
        }

        loadPost();
    }

    /**
     * Returns true for the three known items; any other id returns false so it is not treated as
     * handled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh_detail) {
            loadPost();
            return true;
        } else if (id == R.id.action_manage_detail) {
            showManageMenu();
            return true;
        } else if (id == R.id.action_delete_detail) {
            confirmDelete();
            return true;
        }
        return false;
    }

    /**
     * Shows the refresh spinner and fetches the post by id, passing the current login state to the
     * request; the callback either reports an error or stores, renders and applies the new post.
     */
    private void loadPost() {
        refreshLayout.setRefreshing(true);
        ApiClient.get(this, "/resource-posts/" + postId, AccountManager.isLoggedIn())
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap map, Exception exception) {
                        // The spinner is stopped before any branch, so it also stops on failure.
                        refreshLayout.setRefreshing(false);
                        if (exception != null) {
                            TipDialog.show("加载失败", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (map == null || !map.getBoolean("success")) {
                            // A null map falls back to a fixed message, while a failed map uses
                            // its own message, and an empty one is replaced just below.
                            String message = map != null ? map.getString("message") : "Failed to load";
                            if (TextUtils.isEmpty(message)) {
                                message = "加载失败";
                            }
                            TipDialog.show(message, WaitDialog.TYPE.ERROR);
                            return;
                        }
                        // The post is replaced only on success, so a failed reload leaves the
                        // previously rendered post on screen.
                        post = ResourcePost.fromJson(map.getJsonMap("data"));
                        renderPost();
                        updateMenu();
                        setResult(RESULT_OK);
                    }
                });
    }

    /**
     * Fills every field from the current post and rebuilds the image list from scratch; does
     * nothing while no post has loaded.
     */
    private void renderPost() {
        if (post == null) {
            return;
        }
        titleView.setText(post.title);
        // Prefers the display name and falls back to the username when it is empty.
        usernameView.setText(!TextUtils.isEmpty(post.displayName) ? post.displayName : post.username);
        adminBadgeView.setVisibility(post.userIsAdmin ? View.VISIBLE : View.GONE);
        createdAtView.setText(!TextUtils.isEmpty(post.createdAt) ? post.createdAt : "--");
        statusView.setText(post.getStatusLabel());
        statusView.setBackgroundResource(getStatusBackground(post.status));
        // Negative costs are clamped, so -5 is shown as 0.
        costView.setText("花了 " + Math.max(post.costCoins, 0) + " 金币");
        contentView.setText(TextUtils.isEmpty(post.content) ? "未提供描述" : post.content);

        if (!TextUtils.isEmpty(post.avatarUrl)) {
            HotkpImageLoader.load(avatarView, post.avatarUrl,
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
        } else {
            avatarView.setImageResource(R.drawable.ic_profile_placeholder);
        }

        // The review line appears only when both a review time and a reviewer id are present;
        // either one alone hides it.
        if (!TextUtils.isEmpty(post.reviewedAt) && post.reviewerId != null) {
            reviewedInfoView.setVisibility(View.VISIBLE);
            reviewedInfoView.setText("回顾了在 " + post.reviewedAt);
        } else {
            reviewedInfoView.setVisibility(View.GONE);
        }

        // Clearing first keeps a reload from appending a second copy of every image.
        imagesContainer.removeAllViews();
        List<String> images = post.images;
        // With no images the container is hidden and rendering ends here.
        if (images.isEmpty()) {
            imagesContainer.setVisibility(View.GONE);
            return;
        }
        imagesContainer.setVisibility(View.VISIBLE);
        // Each image gets its own zoomable frame with 8dp above and below, holding an image view
        // that is sized once the drawable arrives.
        for (int i = 0; i < images.size(); i++) {
            ZoomableFrameLayout frame = new ZoomableFrameLayout(this);
            int margin = DensityUtils.dp2px(this, 8);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, margin, 0, margin);
            frame.setLayoutParams(layoutParams);

            AppCompatImageView imageView = new AppCompatImageView(this);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            frame.addView(imageView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Loads asynchronously into a custom target, so the view's size can be set from the
            // real image dimensions instead of being left to the view.
            HotkpImageLoader.load(this, images.get(i), new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Size the image and its frame to the available width, keeping the aspect ratio
                            int intrinsicWidth = Math.max(resource.getIntrinsicWidth(), 1);
                            int intrinsicHeight = Math.max(resource.getIntrinsicHeight(), 1);
                            int displayWidth = DensityUtils.getDisplayWidth(ResourcePostDetailActivity.this, true);
                            // Leaves 34dp of the display width as a margin; if that leaves
                            // nothing, the full display width is used instead.
                            int availableWidth = displayWidth - DensityUtils.dp2px(ResourcePostDetailActivity.this, 34);
                            if (availableWidth <= 0) {
                                availableWidth = displayWidth;
                            }
                            // Keeps the aspect ratio, and the long cast keeps the product from
                            // overflowing: an 800x600 image in 1046px of width gets 1046*600/800 =
                            // 784px of height.
                            int calculatedHeight = (int) ((long) availableWidth * intrinsicHeight / intrinsicWidth);
                            FrameLayout.LayoutParams imageParams =
                                    (FrameLayout.LayoutParams) imageView.getLayoutParams();
                            imageParams.width = availableWidth;
                            imageParams.height = calculatedHeight;
                            imageView.setLayoutParams(imageParams);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setImageDrawable(resource);
                            // The frame is resized to match the image, so the zoomable area covers
                            // exactly the displayed image.
                            LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frame.getLayoutParams();
                            frameParams.width = availableWidth;
                            frameParams.height = calculatedHeight;
                            frame.setLayoutParams(frameParams);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            // When the load is cleared, the image view shows the placeholder
                            // passed in, so it no longer holds the released drawable.
                            imageView.setImageDrawable(placeholder);
                        }
                    },
                    builder -> builder
                            .placeholder(R.drawable.recyclerview_pic)
                            .error(R.drawable.recyclerview_damage_map));

            // Copies the loop index into a final local so the click lambda can capture it.
            final int position = i;
            // Opens the preview with a copy of the whole image list, starting at the tapped image.
            imageView.setOnClickListener(v -> ImagePreviewActivity.open(this, new ArrayList<>(images), position));

            imagesContainer.addView(frame);
        }
    }

    /**
     * Maps a status string to its badge background; only in_progress, approved and resolved get
     * their own backgrounds, and empty, unknown, rejected and pending all share the same one.
     */
    private int getStatusBackground(String status) {
        if (TextUtils.isEmpty(status)) {
            return R.drawable.badge_banned_background;
        }
        switch (status) {
            case "in_progress":
                return R.drawable.rounded_text_bg;
            case "approved":
            case "resolved":
                return R.drawable.avatar_background;
            case "rejected":
            case "pending":
            default:
                return R.drawable.badge_banned_background;
        }
    }

    /**
     * Shows the manage and delete items only when the loaded post grants those permissions; with
     * no post, both are hidden.
     */
    private void updateMenu() {
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        MenuItem manageItem = menu.findItem(R.id.action_manage_detail);
        MenuItem deleteItem = menu.findItem(R.id.action_delete_detail);
        boolean canManage = post != null && post.canManage;
        boolean canDelete = post != null && post.canDelete;
        if (manageItem != null) {
            manageItem.setVisible(canManage);
        }
        if (deleteItem != null) {
            deleteItem.setVisible(canDelete);
        }
    }

    /**
     * Builds two parallel lists in which the title at each index matches the action at the same
     * index, so adding or reordering an entry must keep both lists in step.
     */
    private void showManageMenu() {
        if (post == null || !post.canManage) {
            PopTip.show("暂无可用操作");
            return;
        }
        List<String> titles = new ArrayList<>();
        List<Runnable> callbacks = new ArrayList<>();

        // The pin entry's label reflects whether the post is currently pinned.
        titles.add(post.isTop ? "取消置顶" : "置顶");
        callbacks.add(this::toggleTop);

        titles.add("标记为处理中");
        callbacks.add(() -> updateStatus("in_progress"));

        titles.add("标记为已解决");
        callbacks.add(() -> updateStatus("resolved"));

        titles.add("标记为已通过");
        callbacks.add(() -> updateStatus("approved"));

        titles.add("拒绝帖子");
        callbacks.add(() -> updateStatus("rejected"));

        MessageMenu.show(titles.toArray(new String[0]))
                .setOnMenuItemClickListener((dialog, text, index) -> {
                    // Ignores out-of-range indexes instead of throwing.
                    if (index >= 0 && index < callbacks.size()) {
                        callbacks.get(index).run();
                    }
                    return false;
                });
    }

    /**
     * Shows a one-item menu; picking that item deletes the post.
     */
    private void confirmDelete() {
        if (post == null || !post.canDelete) {
            PopTip.show("无权限删除此帖子");
            return;
        }
        MessageMenu.show("删除此帖子")
                .setOnMenuItemClickListener((dialog, text, index) -> {
                    deletePost();
                    return false;
                });
    }

    private void toggleTop() {
        // Sends 0 when the post is pinned and 1 when it is not, which createActionPayload turns
        // into value false or true.
        JSONObject payload = createActionPayload("set_top", post.isTop ? 0 : 1);
        executeManageAction(payload, this::loadPost);
    }

    private void updateStatus(String status) {
        JSONObject payload = createStatusPayload(status);
        executeManageAction(payload, this::loadPost);
    }

    private void deletePost() {
        // A null value leaves the value key out of the delete payload.
        JSONObject payload = createActionPayload("delete", null);
        executeManageAction(payload, this::finishAfterDelete);
    }

    /**
     * Builds an action payload whose optional value becomes a boolean (1 gives true, 0 gives
     * false); if a put throws, the partly filled object is still returned.
     */
    private JSONObject createActionPayload(String action, Integer value) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", action);
            if (value != null) {
                data.put("value", value > 0);
            }
        } catch (JSONException ignored) {
        }
        return data;
    }

    /**
     * Builds a set_status payload carrying the target status string.
     */
    private JSONObject createStatusPayload(String status) {
        JSONObject data = new JSONObject();
        try {
            data.put("action", "set_status");
            data.put("status", status);
        } catch (JSONException ignored) {
        }
        return data;
    }

    /**
     * Posts the payload to the post's manage endpoint and runs onSuccess only if the response
     * reports success; a user who is not logged in is sent to the account screen and nothing is
     * posted.
     */
    private void executeManageAction(JSONObject payload, Runnable onSuccess) {
        if (!AccountManager.isLoggedIn()) {
            startActivity(new Intent(this, AccountActivity.class));
            return;
        }
        WaitDialog.show("Processing");
        // The blocking request runs off the main thread, and every dialog and view change is
        // posted back with runOnUiThread.
        new Thread(() -> {
            try {
                JsonMap response = RestClient.postJson(this, "/resource-posts/" + postId + "/manage", payload, true);
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    // A null response or success false falls to the error branch, which uses the
                    // server message or a fixed fallback.
                    if (response != null && response.getBoolean("success")) {
                        PopTip.show("Operation succeeded");
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    } else {
                        String message = response != null ? response.getString("message") : "Operation failed";
                        if (TextUtils.isEmpty(message)) {
                            message = "Operation failed";
                        }
                        TipDialog.show(message, WaitDialog.TYPE.ERROR);
                    }
                });
            } catch (IOException | JSONException e) {
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    TipDialog.show("Operation failed", WaitDialog.TYPE.ERROR);
                });
            }
        }).start();
    }

    /**
     * Sets the result before finishing, so the caller receives RESULT_OK for the deletion.
     */
    private void finishAfterDelete() {
        setResult(RESULT_OK);
        finish();
    }
}
