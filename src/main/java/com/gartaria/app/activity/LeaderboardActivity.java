/*
 * Shows a ranked list fetched from the server, with one tab per ranking type and an edge-to-edge
 * layout padded around the system bars. onCreate sets up the window appearance, the list and the
 * insets. It then builds the tabs, whose selection drives loading, or loads the default type
 * directly when no tab view exists. currentType is the shared state: loadLeaderboard sets it
 * before each request, and a response is dropped unless its type still matches, so only the latest
 * type's result reaches the adapter.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.adapter.LeaderboardAdapter;
import com.gartaria.app.data.LeaderboardEntry;
import com.gartaria.app.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardActivity extends AppCompatActivity {

    private LeaderboardAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Type of the most recent request; it starts at earned, which is also the tag of the tab
     * selected by default.
     */
    private String currentType = "earned";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        // 边到边显示
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (controller != null) {
            // Night mode is read from the uiMode bits of the configuration; in day mode the bars
            // are given a light appearance so that their icons stay visible against light content.
            boolean isDark = (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    == android.content.res.Configuration.UI_MODE_NIGHT_YES;
            controller.setAppearanceLightStatusBars(!isDark);
            controller.setAppearanceLightNavigationBars(!isDark);
        }
        // Transparent bars let content draw behind them; the insets listener below pads the views
        // so nothing sits under the bars.
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);

        View back = findViewById(R.id.leaderboardBack);
        View titleView = findViewById(R.id.leaderboardTitle);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(R.string.leaderboard_title);
        }
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }

        RecyclerView list = findViewById(R.id.leaderboardList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LeaderboardAdapter();
        list.setAdapter(adapter);

        // 为 AppBar 和 RecyclerView 应用 insets
        CoordinatorLayout root = findViewById(R.id.rootContainer);
        AppBarLayout appBar = findViewById(R.id.appBar);
        // The top padding is captured once, so repeated insets passes add the status-bar height to
        // the layout's own value instead of stacking; for example, 0 plus 24 stays 24.
        int appBarPaddingTop = appBar.getPaddingTop();

        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            // The navigation-bar bottom replaces the list's bottom padding outright, while left,
            // top and right keep their current values.
            Insets navBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            // 为 AppBar 添加顶部padding（状态栏）
            appBar.setPadding(
                appBar.getPaddingLeft(),
                appBarPaddingTop + statusBars.top,
                appBar.getPaddingRight(),
                appBar.getPaddingBottom()
            );

            // 为列表添加底部padding（导航栏）
            list.setPadding(
                list.getPaddingLeft(),
                list.getPaddingTop(),
                list.getPaddingRight(),
                navBars.bottom
            );

            return insets;
        });

        // 设置Tab
        tabLayout = findViewById(R.id.leaderboardTabs);
        if (tabLayout != null) {
            // Without a tab view, the default type is loaded directly so the screen still shows
            // data.
            setupTabsAndLoad();
        } else {
            loadLeaderboard(currentType);
        }
    }

    private void setupTabsAndLoad() {
        // 添加Tab
        tabLayout.addTab(tabLayout.newTab().setText(R.string.leaderboard_tab_downloads).setTag("downloads"));
        // Tags, not titles, carry the type sent to the server; the order in which tabs are added
        // fixes the indices used below, with earned at index 1.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.leaderboard_tab_earned).setTag("earned"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.leaderboard_tab_sign_in).setTag("sign_in"));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.leaderboard_tab_banned).setTag("banned"));

        // Tab切换监听
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab with no tag falls back to earned.
                String type = tab.getTag() != null ? tab.getTag().toString() : "earned";
                // Skips the reload when the tab matches the type already shown, unless the list is
                // empty. On the first selection currentType is already earned and nothing has
                // loaded yet, so the count check is what triggers the initial fetch.
                if (!type.equals(currentType) || adapter.getItemCount() == 0) {
                    loadLeaderboard(type);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                String type = tab.getTag() != null ? tab.getTag().toString() : "earned";
                // Tapping the current tab again always refetches, which works as a manual refresh.
                loadLeaderboard(type);
            }
        });

        // 默认选中 earned 标签
        TabLayout.Tab defaultTab = tabLayout.getTabAt(1);
        if (defaultTab != null) {
            defaultTab.select();
        } else {
            // If there is no tab at index 1, the default type is fetched directly instead of
            // through a tab selection.
            loadLeaderboard(currentType);
        }
    }

    private void loadLeaderboard(String type) {
        // Set before the request so the response check below can tell whether a newer type was
        // requested in the meantime.
        currentType = type;
        ApiClient.get(this, "/users/leaderboard", false)
                .addParameter("type", type)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        // Drops stale responses: if the user switches from earned to downloads
                        // before earned returns, the earned result is ignored; two requests for
                        // the same type both get through.
                        if (!type.equals(currentType)) return;
                        // Transport errors show a generic error tip and leave the current list
                        // unchanged.
                        if (e != null) {
                            TipDialog.show("加载失败", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        // success must be true; otherwise the server's message is shown, or the
                        // fallback text when no map was returned.
                        if (jsonMap != null && jsonMap.getBoolean("success")) {
                            JsonList data = jsonMap.getList("data");
                            List<LeaderboardEntry> entries = new ArrayList<>();
                            if (data != null) {
                                for (int i = 0; i < data.size(); i++) {
                                    JsonMap item = data.getJsonMap(i);
                                    // Each entry is built from its JSON together with its
                                    // zero-based index in the returned array.
                                    entries.add(LeaderboardEntry.fromJson(item, i));
                                }
                            }
                            // The finished list goes to the adapter in one call; a missing data
                            // array produces an empty list.
                            adapter.setEntries(entries);
                        } else {
                            String msg = jsonMap != null ? jsonMap.getString("message") : "加载失败";
                            TipDialog.show(msg, WaitDialog.TYPE.ERROR);
                        }
                    }
                });
    }
}
