/*
 * Shows the files in a shared-folder link passed in the Intent and lets the user download them. It
 * checks the link, fetches the folder page, pulls the AJAX parameters out of the page's inline
 * script, and then posts paged list requests. Each page is appended to both `list` and the
 * adapter. `loadGeneration` is shared by refresh and the paging callbacks, so responses from an
 * older load are dropped. The search box filters the items loaded so far, and tapping an item
 * opens a download dialog.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.Download;
import cn.lorradex.tool.Ytool;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.Post;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.interfaces.ResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.WallpaperEngineDetailedAdapter;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WallpaperEngineActivity extends AppCompatActivity {
    WallpaperEngineDetailedAdapter adapter;

    TextInputEditText search;
    /**
     * Every item loaded across all pages of the current load; the search filter reads from here,
     * not from the adapter.
     */
    List<JsonMap> list = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    String link;
    /**
     * Scheme and host of `link`, used as the base for both the list endpoint and each item's
     * download URL.
     */
    String linkhost;
    /**
     * Bumped at the start of every load; paging callbacks compare it with the value they captured
     * and stop once it differs.
     */
    int loadGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        link = getIntent().getStringExtra("link");
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");
        if (TextUtils.isEmpty(link) || !link.matches("^https://([a-zA-Z0-9-]+\\.)?lanzou[^.]+\\.com/.+$")) {
            finish();
            return;
        }
        // Spaces are removed only after validation, so the pattern is checked against the raw
        // extra.
        link = link.replaceAll(" ", "");
        linkhost = Ytool.get("^https?:\\/\\/[^\\/\\?:]+", link, 0);
        Log.d("WallpaperEngineActivity", "onCreate: " + link);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_wallpaper_engine);
        View view = findViewById(R.id.main);
        // Edge-to-edge drawing puts content under the system bars, so the root is padded by their
        // insets.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        MaterialToolbar topAppBar = findViewById(R.id.topAppBar);
        topAppBar.setTitle(title);
        topAppBar.setSubtitle(description);
        topAppBar.setNavigationIcon(R.drawable.ic_arrow_back);
        topAppBar.setNavigationIconTint(ContextCompat.getColor(this, android.R.color.black));
        topAppBar.setNavigationOnClickListener(v -> finish());
        topAppBar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.help) {
                Intent intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                return true;
            }
            return false;
        });

        search = findViewById(R.id.s_search);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new WallpaperEngineDetailedAdapter();
        adapter.setOnItemClickListener((itemView, item, position) ->
        {
            // Only a trailing `.zip` becomes `.mpkg`. This shown name is also the one used in the
            // saved file name.
            String name = item.getString("name_all").replaceAll("\\.zip$", ".mpkg");

            Log.d("appdebug", "onCreate: " + linkhost + "/" + item.getString("id") + "_" + name);
            MessageDialog dialogs = MessageDialog.show("获得金币看个人页金币指南", "文件名称：" + name, "下载", "取消");
            DialogStyler.applyPrimaryActionColor(dialogs, this);
            dialogs.setOkButton((dialog, v) -> {
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String fileName = sdf.format(date);
                // The file is fetched from host + "/" + id and saved under the directory
                // `Download.getType_name[1]`. The saved name is a 14-digit timestamp, then the id,
                // an underscore and the name, with slashes made safe, which keeps repeat downloads
                // from colliding.
                Download.download(this, linkhost + "/" + item.getString("id"), Download.getType_name[1] + "/" + fileNamePart(fileName + item.getString("id") + "_" + name));

                return false;
            });
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadLanzouFolder(view);
        });
        // The refresh listener fires only on a user pull, so the spinner is switched on by hand
        // for the first load.
        swipeRefreshLayout.setRefreshing(true);
        loadLanzouFolder(view);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Matching is a case-sensitive substring test on `name_all`, and it only covers
                // pages already loaded. An empty query matches every item.
                String query = editable.toString();
                List<JsonMap> filteredList = new ArrayList<>();

                for (JsonMap item : list) {
                    if (item.getString("name_all").contains(query)) {
                        adapter.add(item);

                        filteredList.add(item);
                    }
                }

                if (filteredList.isEmpty()) {
                    // This is the same state used when a load returns no items.
                    Atool.State(view, 2);
                } else {
                    adapter.refresh(filteredList);
                    Atool.State(view, 0);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity returns to the foreground, for example after the user leaves
        // to grant something a download needs.
        Download.checkPendingDownload(this);
    }

    private static String fileNamePart(String value) {
        // Replaces both `/` and `\` with `_` so the name cannot add directory levels; for example,
        // `a/b\c` becomes `a_b_c`.
        return value.replaceAll("[\\\\/]", "_");
    }

    private void loadLanzouFolder(View view) {
        // Clearing the text fires the search watcher, which would show the empty state over an
        // empty list. State 1, set on the next line, therefore has to come after it.
        search.setText("");
        Atool.State(view, 1);
        adapter.clear();
        list.clear();
        // Invalidates any next-page request still pending from the previous load.
        loadGeneration++;
        Get.getRequest(this, link).addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 10; K) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/139.0.0.0 Mobile Safari/537.36 EdgA/139.0.0.0").go(new ResponseListener() {
            @Override
            public void response(BaseHttpRequest request, String body, Exception e) {
                // An empty body is treated as failure: the exception's message is shown if there
                // is one, otherwise a fixed no-data code.
                if (body.isEmpty()) {
                    if (e == null) Atool.State(view, "2000 无数据返回请联系开发者");
                    else {
                        Log.d("appdebug", "onResponse: " + e);
                        Atool.State(view, "10002 " + e.getMessage());
                    }
                    adapter.clear();
                    list.clear();
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // The page counts as a folder page only if it references the `filemoreajax.php`
                // endpoint; anything else ends with code 2002.
                if (body.contains("/filemoreajax.php?file=")) {
                    // Captures the body of the script function named `file`, non-greedily up to
                    // the first closing brace.
                    String patternStr = "function\\s+file\\s*\\(\\s*\\)\\s*\\{([\\s\\S]*?)\\}";
                    String string = Ytool.get(patternStr, body, 1);
                    if (TextUtils.isEmpty(string)) {
                        Atool.State(view, "2001 数据截取异常请联系开发者");
                        adapter.clear();
                        list.clear();
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }

                    //去除所有空格和双引号
                    string = string.replaceAll(" ", "");
                    // Once spaces and double quotes are stripped, keys look like `'lx':1,`, so
                    // every pattern below expects single-quoted keys followed by a comma.
                    string = string.replaceAll("\"", "");
                    Log.d("appdebug", "string: " + string);

                    //通过正则表达式url:'([^']+)'截取所有url
                    String url = Ytool.get("url:'([^']+)',", string, 1);
                    //通过正则表达式'lx':(\d+),截取所有lx
                    int lx = Ytool.StringToInt(Ytool.get("'lx':(\\d+),", string, 1), 0);
                    //通过正则表达式'fid':(\d+),截取所有fid
                    int fid = Ytool.StringToInt(Ytool.get("'fid':(\\d+),", string, 1), 0);
                    //通过正则表达式'uid':'([^']+)'截取所有uid
                    String uid = Ytool.get("'uid':'([^']+)',", string, 1);

                    //通过正则表达式'rep':'([^']+)',截取所有rep
                    String rep = Ytool.get("'rep':'([^']+)',", string, 1);

                    //通过正则表达式't':([^']+),截取所有t
                    String t = Ytool.get("'t':([^']+),", string, 1);
                    //通过正则表达式'k':([^']+),截取所有k
                    String k = Ytool.get("'k':([^']+),", string, 1);

                    //t和k是变量名，在原始页面中查找 var 变量名 = '值' 取出实际值
                    String t2 = Ytool.get("var\\s+" + t + "\\s*=\\s*'([^']+)'[;]?", body, 1);
                    String k2 = Ytool.get("var\\s+" + k + "\\s*=\\s*'([^']+)'[;]?", body, 1);

                    //通过正则表达式'up':(\d+),截取所有up
                    int up = Ytool.StringToInt(Ytool.get("'up':(\\d+),", string, 1), 0);
                    //通过正则表达式'vip':'([^']+)',截取所有vip
                    String vip = Ytool.get("'vip':'([^']+)',", string, 1);

                    //通过正则表达式'webfoldersign':'([^']+)',截取所有webfoldersign
                    String webfoldersign = Ytool.get("'webfoldersign':'([^']+)',", string, 1);

                    // Clears any items left over before paging starts.
                    list.clear();

                    // Paging always starts at page 1; later pages are chained from the response
                    // handler.
                    getlanzhouyun(view, url, lx, fid, uid, 1, rep, t2, k2, up, vip, webfoldersign);

                } else {
                    Atool.State(view, "2002 返回数据异常请联系开发者");
                    adapter.clear();
                    list.clear();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Posts one page of the folder list, passing every extracted parameter unchanged except `pg`,
     * which grows by one per chained call.
     */
    private void getlanzhouyun(View view, String url, int lx, int fid, String uid, int pg, String rep, String t, String k, int up, String vip, String webfoldersign) {
        // Captured when the call is made, so a callback can tell whether a refresh has happened
        // since.
        final int gen = loadGeneration;
        if (pg == 1) Atool.State(view, "加载列表中", false);
        Post.postRequest(this, linkhost + url).addParameter("lx", lx).addParameter("fid", fid).addParameter("uid", uid).addParameter("pg", pg).addParameter("rep", rep).addParameter("t", t).addParameter("k", k).addParameter("up", up).addParameter("vip", vip).addParameter("webfoldersign", webfoldersign).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap jsonMap, Exception e) {
                // A refresh started after this request was sent, so its result belongs to an old
                // list.
                if (gen != loadGeneration) return;
                if (jsonMap.isEmpty()) {
                    Log.d("appdebug", "onResponse: " + e);
                    Atool.State(view, "1003 " + (e == null ? "" : e.getMessage()));
                    adapter.clear();
                    list.clear();
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                } else if (jsonMap.getInt("zt") == 1) {
                    JsonList text = jsonMap.getList("text");
                    List<JsonMap> list1 = Ytool.JsonListToJsonMap(text);

                    list.addAll(list1);
                    swipeRefreshLayout.setRefreshing(false);

                    // `list` can only be empty here when the very first page held no items.
                    if (list.isEmpty()) Atool.State(view, 2);
                    else {
                        adapter.loadMore(list1);
                        Atool.State(view, 0);
                    }

                    // A page of 50 or more entries is taken to mean more may follow, so the next
                    // page is requested 2 seconds later, after checking the generation again. For
                    // example, 120 files arrive as 50, 50 and 20, and the short third page ends
                    // paging.
                    if (text.size() >= 50)
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (gen == loadGeneration)
                                getlanzhouyun(view, url, lx, fid, uid, pg + 1, rep, t, k, up, vip, webfoldersign);
                        }, 2000); //延迟2秒加载下一页
                    return;

                } else if (jsonMap.getInt("zt") == 2) {
                    if (list.isEmpty()) Atool.State(view, 2);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // 加载失败
                if (pg == 1) {
                    Atool.State(view, "加载失败\n1004 " + jsonMap.getString("info"));
                    adapter.clear();
                    list.clear();
                } else {
                    PopTip.show("第" + pg + "页加载失败\n1004 " + jsonMap.getString("info"));
                }
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }

}
