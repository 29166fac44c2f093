/*
 * Shows resource request posts from the server in a list, with toolbar toggles for the signed-in
 * user's own posts and, for admins only, pending posts. loadPosts picks one of three endpoints
 * from the showMine and showPending flags, fills the adapter and switches the empty view.
 * updateUserState keeps the banned card, create button and menu check marks in line with the
 * account profile, and clears any flag the user no longer qualifies for. A long press on a post
 * builds a menu of management actions; their JSON payloads are posted on a background thread, and
 * the result and a reload come back on the UI thread.
 */
package com.gartaria.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.MessageMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.ResourcePostCreateActivity;
import com.gartaria.app.activity.ResourcePostDetailActivity;
import com.gartaria.app.adapter.ResourcePostAdapter;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.ResourcePost;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.network.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own adapter click listener; onViewCreated registers it, so taps and long
 * presses land in onPostClick and onPostLongClick.
 */
public class ResourcePostsFragment extends Fragment implements ResourcePostAdapter.OnPostClickListener {

    /**
     * Argument key read in onViewCreated to decide whether the toolbar shows a back arrow that
     * finishes the host activity.
     */
    private static final String ARG_SHOW_BACK = "show_back";
    /**
     * Sent as the limit on every list request; loadPosts makes a single request and never asks for
     * further pages.
     */
    private static final int PAGE_LIMIT = 100;

    /**
     * Created with the fragment instead of the view, so it survives view recreation; replace swaps
     * its whole content after each successful load.
     */
    private final ResourcePostAdapter adapter = new ResourcePostAdapter();

    private MaterialToolbar toolbar;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;
    private MaterialCardView bannedCard;
    private ActivityResultLauncher<Intent> createLauncher;
    private ActivityResultLauncher<Intent> detailLauncher;
    private ExtendedFloatingActionButton fab;
    /**
     * The filter flags live on the fragment instance; showPending only affects requests and empty
     * text when isAdmin is also true.
     */
    private boolean showMine = false;
    private boolean showPending = false;

    /**
     * The back arrow setting travels in the arguments Bundle so it is restored when the system
     * recreates the fragment.
     */
    public static ResourcePostsFragment newInstance(boolean showBack) {
        ResourcePostsFragment fragment = new ResourcePostsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BACK, showBack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launchers have to be registered before the fragment starts, which is why this happens in
        // onCreate and not in the click handlers; both share one result handler.
        createLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);
        detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resource_posts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            // Captured once, so each inset dispatch adds the status bar height to the original
            // padding instead of stacking: padding 8 with a 24 status bar gives 32 on every pass,
            // not 56 on the second.
            int initialPaddingTop = appBarLayout.getPaddingTop();
            // Keep the app bar below the status bar.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                int statusTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                v.setPadding(v.getPaddingLeft(), initialPaddingTop + statusTop, v.getPaddingRight(), v.getPaddingBottom());
                return insets;
            });
            // Asks for a fresh inset dispatch, so the listener runs even if insets were already
            // delivered before it was attached.
            ViewCompat.requestApplyInsets(appBarLayout);
        }
        toolbar = view.findViewById(R.id.resourceToolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.resource_requests_title);
            toolbar.inflateMenu(R.menu.resource_posts_menu);
            toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
            // Without the argument, or with it false, the icon and listener are cleared
            // explicitly, so no back arrow appears.
            if (getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK, false)) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                int tintColor = ContextCompat.getColor(requireContext(), R.color.app_text_primary);
                toolbar.setNavigationIconTint(tintColor);
                toolbar.setNavigationOnClickListener(v -> requireActivity().finish());
            } else {
                toolbar.setNavigationIcon(null);
                toolbar.setNavigationOnClickListener(null);
            }
        }
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.resourceRecyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        bannedCard = view.findViewById(R.id.bannedCard);
        fab = view.findViewById(R.id.fabCreate);

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter.setOnPostClickListener(this);
        recyclerView.setAdapter(adapter);

        // A pull to refresh just reruns loadPosts, which turns the spinner off again when the
        // response arrives.
        swipeRefreshLayout.setOnRefreshListener(this::loadPosts);
        fab.setOnClickListener(v -> {
            // Three cases in order: a logged-out user is sent to the login screen, a banned user
            // gets a notice, and anyone else opens the create screen through the launcher so a
            // successful create triggers a reload.
            if (!AccountManager.isLoggedIn()) {
                Intent intent = new Intent(getContext(), AccountActivity.class);
                startActivity(intent);
            } else if (isUserBanned()) {
                PopTip.show("这个账号被封禁，现在不能创建新的请求。");
            } else {
                Intent createIntent = new Intent(getContext(), ResourcePostCreateActivity.class);
                createLauncher.launch(createIntent);
            }
        });

        // Sets the banned card, button and menu state from the current profile before onResume
        // does the first load.
        updateUserState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment comes back, including after the login screen, which is
        // started without a result callback; this is what picks up a new login.
        updateUserState();
        loadPosts();
    }

    private void handleActivityResult(ActivityResult result) {
        // Only an OK result reloads the list; any other result code leaves the list unchanged
        // here.
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            loadPosts();
        }
    }

    private boolean onMenuItemClicked(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            loadPosts();
            return true;
        }
        if (id == R.id.action_toggle_mine) {
            // The item's current check mark decides the new state: a checked item turns off, an
            // unchecked one turns on.
            boolean newState = !item.isChecked();
            // A logged-out user trying to turn the filter on keeps it unchecked and is sent to log
            // in; turning it off never needs a login.
            if (newState && !AccountManager.isLoggedIn()) {
                item.setChecked(false);
                Intent intent = new Intent(getContext(), AccountActivity.class);
                startActivity(intent);
                return true;
            }
            showMine = newState;
            item.setChecked(showMine);
            loadPosts();
            updateUserState();
            return true;
        }
        if (id == R.id.action_toggle_pending) {
            // A non-admin is refused and the item unchecked, but showPending itself is left as it
            // was; updateUserState clears it later.
            if (!isAdmin()) {
                item.setChecked(false);
                PopTip.show("只有管理员可以查看待处理的帖子。");
                return true;
            }
            showPending = !item.isChecked();
            item.setChecked(showPending);
            loadPosts();
            updateUserState();
            return true;
        }
        return false;
    }

    /**
     * A missing profile counts as not admin, the same as a profile whose flag is false.
     */
    private boolean isAdmin() {
        UserProfile profile = AccountManager.getProfile();
        return profile != null && profile.isAdmin;
    }

    /**
     * A missing profile counts as not banned.
     */
    private boolean isUserBanned() {
        UserProfile profile = AccountManager.getProfile();
        return profile != null && profile.isBanned;
    }

    private void updateUserState() {
        // With no toolbar or menu the method returns before touching anything, so the banned card
        // and the create button are not updated either.
        if (toolbar == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        if (menu == null) {
            return;
        }
        UserProfile profile = AccountManager.getProfile();
        boolean banned = profile != null && profile.isBanned;
        // The ban end text is shown as received; an empty or missing value falls back to the
        // message without a time.
        String banUntil = profile != null ? profile.banUntil : null;
        if (bannedCard != null) {
            if (banned) {
                bannedCard.setVisibility(View.VISIBLE);
                View messageView = bannedCard.findViewById(R.id.bannedMessage);
                if (messageView instanceof AppCompatTextView) {
                    String message;
                    if (!TextUtils.isEmpty(banUntil)) {
                        message = "您的帐户目前被封禁。 准许的时间: " + banUntil;
                    } else {
                        message = "您的帐户目前被封禁。";
                    }
                    ((AppCompatTextView) messageView).setText(message);
                }
            } else {
                bannedCard.setVisibility(View.GONE);
            }
        }
        if (fab != null) {
            // The create button is hidden while banned, so the banned check in its click handler
            // only applies if the profile changes while it is shown.
            fab.setVisibility(banned ? View.GONE : View.VISIBLE);
        }
        MenuItem pendingItem = menu.findItem(R.id.action_toggle_pending);
        if (pendingItem != null) {
            pendingItem.setVisible(isAdmin());
            // The check mark needs both the flag and admin rights, so for a non-admin it is
            // already cleared before the flag is reset below.
            pendingItem.setChecked(showPending && isAdmin());
            if (!isAdmin()) {
                showPending = false;
            }
        }
        MenuItem mineItem = menu.findItem(R.id.action_toggle_mine);
        if (mineItem != null) {
            // The same pattern for the mine filter: it is unchecked and reset once the user is
            // logged out.
            mineItem.setChecked(showMine && AccountManager.isLoggedIn());
            if (showMine && !AccountManager.isLoggedIn()) {
                showMine = false;
            }
        }
    }

    private void loadPosts() {
        // Also reached from swipe refresh, menu clicks and activity results, so it stops if the
        // fragment is detached or its view is not built yet.
        if (!isAdded()) {
            return;
        }
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        BaseHttpRequest request;
        // Pending takes precedence: an admin with both toggles on gets the manage endpoint with
        // status pending, not their own posts.
        if (showPending && isAdmin()) {
            request = ApiClient.get(requireContext(), "/resource-posts/manage", true)
                    .addParameter("status", "pending")
                    .addParameter("limit", PAGE_LIMIT);
        } else if (showMine) {
            // The user may have logged out since turning on the filter; the spinner is stopped and
            // the flag reset instead of sending a request.
            if (!AccountManager.isLoggedIn()) {
                swipeRefreshLayout.setRefreshing(false);
                PopTip.show("请先登录。");
                showMine = false;
                updateUserState();
                return;
            }
            request = ApiClient.get(requireContext(), "/resource-posts/mine", true)
                    .addParameter("limit", PAGE_LIMIT);
        } else {
            // The other two endpoints always pass true as the third argument; this one follows
            // login state, so an anonymous user can still load the public list.
            request = ApiClient.get(requireContext(), "/resource-posts", AccountManager.isLoggedIn())
                    .addParameter("limit", PAGE_LIMIT);
        }
        updateUserState();
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest call, JsonMap jsonResponse, Exception exception) {
                // The response can arrive after the fragment is detached; without this guard the
                // view and requireContext calls below could act on a dead fragment.
                if (!isAdded()) {
                    return;
                }
                swipeRefreshLayout.setRefreshing(false);
                if (exception != null) {
                    TipDialog.show("加载帖子失败", WaitDialog.TYPE.ERROR);
                    showEmptyView(true);
                    return;
                }
                // Each element of data goes through ResourcePost.fromJson; a missing data list
                // gives an empty list, which shows the empty view instead of failing.
                if (jsonResponse != null && jsonResponse.getBoolean("success")) {
                    JsonList dataList = jsonResponse.getList("data");
                    List<ResourcePost> posts = new ArrayList<>();
                    if (dataList != null) {
                        for (int i = 0; i < dataList.size(); i++) {
                            posts.add(ResourcePost.fromJson(dataList.getJsonMap(i)));
                        }
                    }
                    adapter.replace(posts);
                    showEmptyView(posts.isEmpty());
                    updateUserState();
                } else {
                    // The server message is used when present; a null response or an empty message
                    // falls back to the generic failure text.
                    String message = jsonResponse != null ? jsonResponse.getString("message") : "加载帖子失败";
                    TipDialog.show(!TextUtils.isEmpty(message) ? message : "加载帖子失败", WaitDialog.TYPE.ERROR);
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * The empty text uses the same precedence as loadPosts, so it names whichever list was
     * requested.
     */
    private void showEmptyView(boolean visible) {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            View textView = emptyView.findViewById(R.id.emptyText);
            if (textView instanceof AppCompatTextView) {
                String emptyMessage;
                if (showPending && isAdmin()) {
                    emptyMessage = getString(R.string.resource_requests_empty_pending);
                } else if (showMine) {
                    emptyMessage = getString(R.string.resource_requests_empty_mine);
                } else {
                    emptyMessage = getString(R.string.resource_requests_empty);
                }
                ((AppCompatTextView) textView).setText(emptyMessage);
            }
        }
    }

    @Override
    public void onPostClick(ResourcePost post) {
        Intent intent = new Intent(getContext(), ResourcePostDetailActivity.class);
        // The detail screen gets only the post id, under the post_id key, and has to load the rest
        // itself.
        intent.putExtra("post_id", post.id);
        detailLauncher.launch(intent);
    }

    @Override
    public void onPostLongClick(View anchor, ResourcePost post) {
        // Options and actions are parallel lists: the menu index selects the action at the same
        // position. With canManage false and canDelete true there is one option, delete, at index
        // 0.
        List<String> options = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        if (post.canManage) {
            // The label follows the current pin state; toggleTop sends the opposite value.
            options.add(post.isTop ? "取消置顶" : "置顶");
            actions.add(() -> toggleTop(post));
            options.add("标记为处理中");
            actions.add(() -> updateStatus(post, "in_progress"));
            options.add("标记为已解决");
            actions.add(() -> updateStatus(post, "resolved"));
            options.add("标记为已通过");
            actions.add(() -> updateStatus(post, "approved"));
            options.add("拒绝帖子");
            actions.add(() -> updateStatus(post, "rejected"));
        }
        if (post.canDelete) {
            options.add("删除帖子");
            actions.add(() -> deletePost(post));
        }
        if (options.isEmpty()) {
            PopTip.show("此帖子暂无可用操作。");
            return;
        }
        MessageMenu.show(options.toArray(new String[0])).setOnMenuItemClickListener((dialog, text, index) -> {
            // Guards against an index outside the action list; returning false is the value handed
            // back to the menu library's click callback.
            if (index >= 0 && index < actions.size()) {
                actions.get(index).run();
            }
            return false;
        });
    }

    private void toggleTop(ResourcePost post) {
        // The pin value is flipped: a pinned post sends 0, which becomes value false; an unpinned
        // post sends 1, which becomes value true.
        JSONObject payload = createActionPayload("set_top", post.isTop ? 0 : 1);
        executeManageAction(post.id, payload, this::loadPosts);
    }

    private void updateStatus(ResourcePost post, String status) {
        JSONObject payload = createStatusPayload(status);
        executeManageAction(post.id, payload, this::loadPosts);
    }

    private void deletePost(ResourcePost post) {
        // Passing null leaves the value key out of the payload, so a delete sends only the action
        // name.
        JSONObject payload = createActionPayload("delete", null);
        executeManageAction(post.id, payload, this::loadPosts);
    }

    /**
     * The optional integer becomes a boolean, true only when above zero, so 1 means true and 0 or
     * a negative means false.
     */
    private JSONObject createActionPayload(String action, @Nullable Integer value) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", action);
            if (value != null) {
                payload.put("value", value > 0);
            }
        } catch (JSONException ignored) {
        }
        return payload;
    }

    /**
     * Status changes use the set_status action with the status string next to it, not the value
     * key of createActionPayload.
     */
    private JSONObject createStatusPayload(String status) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("action", "set_status");
            payload.put("status", status);
        } catch (JSONException ignored) {
        }
        return payload;
    }

    private void executeManageAction(int postId, JSONObject payload, @Nullable Runnable onDone) {
        // A logged-out user is sent to log in and nothing is posted; no progress dialog has been
        // shown at this point.
        if (!AccountManager.isLoggedIn()) {
            Intent intent = new Intent(getContext(), AccountActivity.class);
            startActivity(intent);
            return;
        }
        // Shown on the UI thread before the worker starts; both result paths dismiss it, but only
        // if the fragment is still added.
        WaitDialog.show("处理");
        new Thread(() -> {
            try {
                // The blocking network call runs on the worker thread; the post id becomes part of
                // the path, so post 42 goes to /resource-posts/42/manage.
                JsonMap response = RestClient.postJson(requireContext(), "/resource-posts/" + postId + "/manage", payload, true);
                // If the fragment is gone the worker stops here with no UI update, because
                // requireActivity would throw once detached.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        WaitDialog.dismiss();
                        if (response != null && response.getBoolean("success")) {
                            PopTip.show("操作成功了");
                            // Each caller here passes loadPosts; a null callback also ends in a
                            // reload, so a successful action always refreshes the list.
                            if (onDone != null) {
                                onDone.run();
                            } else {
                                loadPosts();
                            }
                        } else {
                            String message = response != null ? response.getString("message") : "操作失败了";
                            TipDialog.show(!TextUtils.isEmpty(message) ? message : "操作失败了", WaitDialog.TYPE.ERROR);
                        }
                    });
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures end in the generic failure dialog, again only while
                // the fragment is still added.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        WaitDialog.dismiss();
                        TipDialog.show("操作失败了", WaitDialog.TYPE.ERROR);
                    });
                }
            }
        }).start();
    }
}
