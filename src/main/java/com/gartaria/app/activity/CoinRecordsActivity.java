/*
 * Lists the signed-in user's coin records with pull-to-refresh. onCreate draws the window
 * edge-to-edge, sets up the toolbar and list, and starts the first load. It also installs an
 * insets listener that moves the app bar below the status bar and pads the list and empty view
 * above the navigation bar. loadRecords serves both the first load and every swipe: it fetches up
 * to 100 records, converts each with CoinRecord.fromJson and hands them to the adapter. It then
 * shows the empty view only when no records came back.
 */
package com.gartaria.app.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.adapter.CoinRecordAdapter;
import com.gartaria.app.data.CoinRecord;
import com.gartaria.app.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class CoinRecordsActivity extends AppCompatActivity {

    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private CoinRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_records);

        // Content draws behind transparent system bars. In day mode the bar icons are dark, for
        // light backgrounds; in night mode they are light.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (insetsController != null) {
            // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES.
            boolean isNightMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
            insetsController.setAppearanceLightStatusBars(!isNightMode);
            insetsController.setAppearanceLightNavigationBars(!isNightMode);
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.app_text_primary));
        toolbar.setTitle(R.string.coin_records_title);
        toolbar.setNavigationOnClickListener(v -> finish());
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setTint(ContextCompat.getColor(this, R.color.app_text_primary));
        }

        refreshLayout = findViewById(R.id.recordsRefresh);
        RecyclerView recyclerView = findViewById(R.id.recordsList);
        emptyView = findViewById(R.id.emptyView);

        adapter = new CoinRecordAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Swipes and the first load share loadRecords, which turns the spinner on itself.
        refreshLayout.setOnRefreshListener(this::loadRecords);
        loadRecords();

        CoordinatorLayout rootLayout = findViewById(R.id.rootContainer);
        AppBarLayout appBar = findViewById(R.id.appBar);
        final int recyclerBaseBottom = recyclerView.getPaddingBottom();
        final int emptyBaseBottom = emptyView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            ViewGroup.MarginLayoutParams appBarParams = (ViewGroup.MarginLayoutParams) appBar.getLayoutParams();
            // Sets the margin to the status-bar height outright, replacing any top margin from the
            // layout.
            appBarParams.topMargin = statusInsets.top;
            appBar.setLayoutParams(appBarParams);

            // This adds the inset to the padding taken before the listener was attached, so every
            // new dispatch of insets sets base padding plus inset and the padding does not grow
            // with each pass.
            int recyclerBottom = recyclerBaseBottom + navInsets.bottom;
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(),
                    recyclerBottom
            );

            int emptyBottom = emptyBaseBottom + navInsets.bottom;
            emptyView.setPadding(
                    emptyView.getPaddingLeft(),
                    emptyView.getPaddingTop(),
                    emptyView.getPaddingRight(),
                    emptyBottom
            );
            // The insets are returned as they are, without being marked consumed.
            return insets;
        });
        // Asks for a new dispatch so the padding applies even if insets were delivered before the
        // listener was set.
        ViewCompat.requestApplyInsets(rootLayout);
    }

    private void loadRecords() {
        // The spinner is cleared at the start of every response, whatever the outcome.
        refreshLayout.setRefreshing(true);
        ApiClient.get(this, "/users/me/coin-records", true)
                .addParameter("limit", "100")
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap jsonMap, Exception e) {
                        refreshLayout.setRefreshing(false);
                        // Transport errors show a generic message. A failed reply shows the
                        // server's message, or the generic one when there is no body.
                        if (e != null) {
                            TipDialog.show("加载失败", WaitDialog.TYPE.ERROR);
                            return;
                        }
                        if (jsonMap == null || !jsonMap.getBoolean("success")) {
                            String message = jsonMap != null ? jsonMap.getString("message") : "加载失败";
                            TipDialog.show(message, WaitDialog.TYPE.ERROR);
                            return;
                        }
                        // A missing data list yields no records and shows the empty view. Error
                        // paths return earlier and leave the old list and empty view as they were.
                        JsonList list = jsonMap.getList("data");
                        List<CoinRecord> records = new ArrayList<>();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                records.add(CoinRecord.fromJson(list.getJsonMap(i)));
                            }
                        }
                        // Replaces the adapter's whole record set rather than appending to it.
                        adapter.setRecords(records);
                        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
