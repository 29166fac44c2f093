/*
 * Shows a list of tutorials fetched from "/tutorials", filtered by a keyword that the user enters
 * in a search dialog. The keyword is kept in the type field and sent as the "type" query parameter
 * on every load. Pull-to-refresh, a search and the first display all call loadTutorials, which
 * clears the list, sets a view state through Atool.State and fills the adapter from the response's
 * "data" list. Tapping an item opens HelpNewActivity with that item's id, title and type.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.Ytool;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.gartaria.app.R;
import com.gartaria.app.adapter.HelpAdapter;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;

import java.util.List;

public class HelpActivity extends AppCompatActivity {
    private HelpAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Current search keyword; it starts empty and is sent as is with each request.
     */
    private String type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_help);
        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        MaterialToolbar toolbar = findViewById(R.id.topAppBar);
        toolbar.setNavigationOnClickListener(v -> {
            finish();
        });
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.search) {
                // The last keyword is passed as the dialog's initial text, so a new search starts
                // from the previous one.
                InputDialog inputDialog = new InputDialog("搜索", "请输入搜索关键字，留空则显示全部", "搜索", "取消", this.type);
                DialogStyler.applyPrimaryActionColor(inputDialog, this).setOkButton((baseDialog, v, inputStr) -> {
                    // The keyword is stored before loading because loadTutorials reads the field,
                    // not the dialog input.
                    this.type = inputStr;
                    swipeRefreshLayout.setRefreshing(true);
                    loadTutorials(rootView);
                    return false;
                }).show();
                return true;
            }
            return false;
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HelpAdapter();
        adapter.setOnItemClickListener((view, jsonMap, integer) -> {
            Intent intent = new Intent(this, HelpNewActivity.class);
            // HelpNewActivity receives the item's "id", "title" and "type" fields under the same
            // extra names.
            intent.putExtra("id", jsonMap.getInt("id"));
            intent.putExtra("title", jsonMap.getString("title"));
            intent.putExtra("type", jsonMap.getString("type"));
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadTutorials(rootView);
        });
        // The spinner is switched on by hand because setRefreshing(true) does not trigger the
        // refresh listener; the load is then called directly.
        swipeRefreshLayout.setRefreshing(true);
        loadTutorials(rootView);
    }

    private void loadTutorials(View view) {
        Atool.State(view, 1);
        // Clearing first removes the old results while the new request is in flight, so stale
        // items never sit beside a loading state.
        adapter.clear();
        Get.getRequest(this, "/tutorials")
                .addParameter("type", type)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        // An empty response map is treated as a transport failure; the state text
                        // then carries the exception message, or nothing after the code when no
                        // exception was given.
                        if (jsonMap.isEmpty()) {
                            Log.d("lorradex", "onResponse: " + e);
                            Atool.State(view, "10002 " + (e == null ? "" : e.getMessage()));
                            adapter.clear();
                        } else {
                            if (jsonMap.getBoolean("success")) {
                                List<JsonMap> jsonMapList = Ytool.JsonListToJsonMap(jsonMap.getList("data"));
                                // A successful response with an empty "data" list sets a separate
                                // state from a failure and leaves the adapter cleared.
                                if (jsonMapList.isEmpty()) {
                                    Atool.State(view, 2);
                                } else {
                                    adapter.refresh(jsonMapList);
                                    Atool.State(view, 0);
                                }
                            } else {
                                Atool.State(view, "10001 " + jsonMap.getString("message"));
                                adapter.clear();
                            }
                        }
                        // Runs after every branch, so the spinner always stops once a response
                        // arrives.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
