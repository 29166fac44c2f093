/*
 * Shows a single-column list of wallpaper categories fetched from a remote endpoint, merged with
 * link entries the user saved locally in an MMKV store. onViewCreated sets up the toolbar, the
 * status-bar padding, list clicks and pull-to-refresh, then starts two independent requests:
 * loadWallpaperIntro fills an optional intro card and getWallpaperCategories rebuilds the list.
 * Each response is dropped if the fragment is no longer added, and is otherwise applied on the UI
 * thread. The toolbar's add action writes local entries and a long-press removes them; both share
 * the kv store and the adapter with the loader, which re-reads every stored key on each refresh.
 */
package com.gartaria.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.Ytool;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.activity.WallpaperEngineActivity;
import com.gartaria.app.adapter.WallpaperEngineAdapter;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;
import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WallpaperEngine extends Fragment {
    private static final String TAG = "WallpaperEngine";
    /**
     * Created in onViewCreated; the loader, the click handlers and the dialogs all use it, so none
     * of them may run before the view is set up.
     */
    private WallpaperEngineAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MaterialCardView introCard;
    private TextView introView;
    private static final String ARG_SHOW_BACK = "show_back";
    /**
     * Keys written by this class are millisecond timestamps, and each value is a JSON object with
     * description, title, image set to "local", and link. The id is not stored in the value; the
     * loader puts it back from the key.
     */
    private final MMKV kv = MMKV.mmkvWithID("WallpaperEngine");
    
    /**
     * 创建Fragment实例的静态工厂方法
     * @param showBackButton 是否显示返回按钮
     * @return WallpaperEngine 实例
     */
    public static WallpaperEngine newInstance(boolean showBackButton) {
        // Passing the flag through the arguments Bundle rather than a field keeps it when the
        // system recreates the fragment.
        WallpaperEngine fragment = new WallpaperEngine();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_BACK, showBackButton);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpaper_engine, container, false);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 配置顶部栏返回按钮
        MaterialToolbar toolbar = view.findViewById(R.id.topAppBar);
        if (toolbar != null) {
            // Missing arguments and a missing key both mean no back button. When shown, the button
            // finishes the whole host activity.
            boolean showBack = getArguments() != null && getArguments().getBoolean(ARG_SHOW_BACK, false);
            if (showBack) {
                toolbar.setNavigationIcon(R.drawable.bloll);
                toolbar.setNavigationOnClickListener(v -> requireActivity().finish());
            } else {
                toolbar.setNavigationIcon(null);
                toolbar.setNavigationOnClickListener(null);
            }
        }

        // 适配状态栏高度
        View appBarLayout = view.findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            // The XML paddings are captured once outside the listener, so each inset pass adds the
            // status bar height to the original top padding and not to an already padded value.
            // For example, a top padding of 8 px and a 24 px status bar give 32 on every pass, not
            // 32, then 56.
            final int startPaddingLeft = appBarLayout.getPaddingLeft();
            final int startPaddingTop = appBarLayout.getPaddingTop();
            final int startPaddingRight = appBarLayout.getPaddingRight();
            final int startPaddingBottom = appBarLayout.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(startPaddingLeft,
                        startPaddingTop + statusBars.top,
                        startPaddingRight,
                        startPaddingBottom);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
            // Asks for a new inset dispatch, so the listener runs even if insets were dispatched
            // before it was set.
            ViewCompat.requestApplyInsets(appBarLayout);
        }

        introCard = view.findViewById(R.id.introCard);
        introView = view.findViewById(R.id.wallpaperEngineIntro);

        // 初始化RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // A span count of 1 lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 1));
        adapter = new WallpaperEngineAdapter();
        adapter.setOnItemClickListener((v, item, position) -> {
            String link = item.getString("link");
            // The link needs https, an optional single subdomain label, a host label that starts
            // with the pattern's fixed prefix followed by at least one non-dot character, then
            // ".com/" and a non-empty path. An http link or a bare ".com/" fails.
            if (!TextUtils.isEmpty(link) && link.matches("^https://([a-zA-Z0-9-]+\\.)?lanzou[^.]+\\.com/.+$")) {
                // Title and description go with the link as string extras under the same key
                // names.
                Intent intent = new Intent(requireContext(), WallpaperEngineActivity.class);
                intent.putExtra("link", link);
                intent.putExtra("title", item.getString("title"));
                intent.putExtra("description", item.getString("description"));
                startActivity(intent);
            } else {
                PopTip.show("Invalid link data");
            }
        });
        adapter.setOnItemLongClickListener((v, item, position) -> {
            String image = item.getString("image");
            // Only entries carrying the "local" image marker came from kv, so only those can be
            // deleted.
            if ("local".equals(image)) {
                MessageDialog dialog = MessageDialog.show("Delete local entry", "Remove saved link " + item.getString("link") + "?", "Delete", "Cancel");
                DialogStyler.applyPrimaryActionColor(dialog, requireContext()).setOkButton((baseDialog, v1) -> {
                    // The stored key is removed as well as the row, so the entry does not come
                    // back on the next refresh. Returning false lets the dialog close.
                    kv.remove(item.getString("id"));
                    adapter.delete(position);
                    return false;
                });
            } else {
                PopTip.show("Cannot delete remote entry");
            }
        });
        recyclerView.setAdapter(adapter);

        // 初始化SwipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // A refresh reloads both the intro and the list. Only the category callback stops the
        // spinner, so the intro result never affects it.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadWallpaperIntro();
            getWallpaperCategories(view);
        });
        // The spinner is shown before the first load, so it covers the initial request started at
        // the end of this method.
        swipeRefreshLayout.setRefreshing(true);
        loadWallpaperIntro();

        // 配置添加按钮
        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(menuItem -> {
                int id = menuItem.getItemId();
                if (id == R.id.add) {
                    InputDialog dialog = new InputDialog("Add Category", "Paste Lanzou link", "Confirm", "Cancel");
                    DialogStyler.applyPrimaryActionColor(dialog, requireContext()).setOkButton((baseDialog, v, inputStr) -> {
                        // Uses the same pattern as the click handler, so any saved entry can be
                        // opened later. Returning true keeps the dialog open so the user can
                        // correct the input.
                        if (TextUtils.isEmpty(inputStr) || !inputStr.matches("^https://([a-zA-Z0-9-]+\\.)?lanzou[^.]+\\.com/.+$")) {
                            PopTip.show("Please enter a valid Lanzou link");
                            return true;
                        }
                        JsonMap entry = new JsonMap();
                        // The description records the save time in the default locale, in the form
                        // year-month-day hour:minute:second.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String now = formatter.format(new Date());
                        entry.put("description", now);
                        entry.put("title", "Local Bookmark");
                        entry.put("image", "local");
                        entry.put("link", inputStr);
                        // The key is the current time in milliseconds. A second add within the
                        // same millisecond gets the same key and replaces the stored value.
                        String id_ = String.valueOf(System.currentTimeMillis());
                        // The value is encoded before the id is added, so the stored JSON has no
                        // id; the loader restores it from the key.
                        kv.encode(id_, entry.toString());
                        entry.put("id", id_);
                        adapter.add(entry);
                        return false;
                    }).show();
                    // Returning true marks the add item as handled; any other item falls through
                    // with false.
                    return true;
                }
                return false;
            });
        }

        getWallpaperCategories(view);
    }

    private void loadWallpaperIntro() {
        // Skips the request once the fragment is detached, where requireContext would throw.
        if (!isAdded()) {
            return;
        }
        Get.getRequest(requireContext(), "/wallpaper-engine/intro")
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest req, JsonMap json, Exception error) {
                        // The response can arrive after the fragment has left its activity;
                        // returning here keeps requireActivity from throwing.
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }
                        requireActivity().runOnUiThread(() -> {
                            if (introCard == null || introView == null) {
                                return;
                            }
                            // An error, an empty body, a missing data object or an empty intro all
                            // hide the card, so it shows only with non-empty text.
                            if (error != null || json == null || json.isEmpty()) {
                                introCard.setVisibility(View.GONE);
                                return;
                            }
                            JsonMap data = json.getJsonMap("data");
                            String intro = data != null ? data.getString("intro") : null;
                            if (TextUtils.isEmpty(intro)) {
                                introCard.setVisibility(View.GONE);
                                return;
                            }
                            introView.setText(intro);
                            introCard.setVisibility(View.VISIBLE);
                        });
                    }
                });
    }

    private void getWallpaperCategories(View root) {
        if (!isAdded()) {
            return;
        }
        // The loading state (1) is set on the UI thread, and a failure in it is only logged so
        // that the request still runs.
        requireActivity().runOnUiThread(() -> {
            // 显示加载状态
            try {
                Atool.State(root, 1);
            } catch (Exception e) {
                Log.e(TAG, "Failed to set loading state", e);
            }
        });
        // Clears the old rows before the request, so they do not stay on screen while loading.
        adapter.clear();
        
        Get.getRequest(requireContext(), "/wallpaper-categories")
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest req, JsonMap json, Exception error) {
                        // 确保Activity仍然存在
                        if (!isAdded() || getActivity() == null) {
                            return;
                        }

                        requireActivity().runOnUiThread(() -> {
                            try {
                                if (error == null && json != null && !json.isEmpty()) {
                                    String successString = json.getString("success");
                                    // Success is accepted either as the string "true" or as a
                                    // boolean true.
                                    boolean success = "true".equals(successString) || json.getBoolean("success");
                                    
                                    if (success) {
                                        List<JsonMap> list = null;
                                        
                                        // 尝试获取data字段
                                        JsonList data = json.getList("data");
                                        if (data != null) {
                                            list = Ytool.JsonListToJsonMap(data);
                                        }
                                        
                                        // Remote items come first, then local entries in the order
                                        // allKeys returns them.
                                        List<JsonMap> combined = new ArrayList<>();
                                        if (list != null) {
                                            combined.addAll(list);
                                        }
                                        String[] keys = kv.allKeys();
                                        if (keys != null) {
                                            for (String key : keys) {
                                            String stored = kv.decodeString(key);
                                            if (!TextUtils.isEmpty(stored)) {
                                                // Stored values that parse to an empty map are
                                                // skipped. The id is set from the key so a
                                                // long-press can delete that key.
                                                JsonMap item = new JsonMap(stored);
                                                if (!item.isEmpty()) {
                                                    item.put("id", key);
                                                    combined.add(item);
                                                }
                                            }
                                        }
                                    }
                                    // State 2 is used when neither source gave any item, and state
                                    // 0 after the rows are shown. Local entries appear only on
                                    // this success path; the error branches leave the list empty.
                                    if (combined.isEmpty()) {
                                        Atool.State(root, 2);
                                    } else {
                                        adapter.refresh(combined);
                                        Atool.State(root, 0);
                                    }
                                } else {
                                    String message = json.getString("message");
                                    // Error texts start with 10001 when the server reports failure
                                    // with its own message, and with 10002 for a request error or
                                    // an empty body.
                                    Atool.State(root, "10001 " + message);
                                    adapter.clear();
                                }
                            } else {
                                Log.d(TAG, "onResponse error=" + error);
                                Atool.State(root, "10002 " + (error != null ? error.getMessage() : "Unknown error"));
                                adapter.clear();
                            }
                            } catch (Exception e) {
                                // Any exception while the response is being read leaves a generic
                                // message and an empty list.
                                Log.e(TAG, "Error processing response", e);
                                Atool.State(root, "Failed to process data");
                                adapter.clear();
                            } finally {
                                // The finally block stops the spinner on every branch, including
                                // after an exception.
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }
                });
    }
}
