/*
 * Searches for conventions by keyword and lists the results, opening an entry's link when it is
 * tapped. performSearch checks the trimmed keyword, switches to the loading UI and sends one GET
 * through a client shared by all instances; isLoading blocks a second search until a callback
 * clears it. The body is parsed into plain item objects on the callback thread. The UI thread then
 * gives them to the adapter and switches between the list and the empty view, and failures hide
 * the progress bar and show an error dialog.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 漫展搜索工具，根据关键词查询漫展信息。
 */
public class ConventionSearchActivity extends AppCompatActivity {

    /**
     * The search endpoint; the keyword is added as the msg query parameter.
     */
    private static final String ENDPOINT = "https://api.dragonlongzhu.cn/api/manzhan_sou.php";
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private EditText queryInput;
    private MaterialButton searchButton;
    private RecyclerView listView;
    private ProgressBar progressBar;
    private View emptyView;
    private ConventionAdapter adapter;
    /**
     * True from the moment a request is sent until either callback runs on the UI thread;
     * performSearch returns early while it is set, so taps during a search are ignored.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_convention_search);

        MaterialToolbar toolbar = findViewById(R.id.conventionToolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setTitle(R.string.tools_convention_search_title);

        queryInput = findViewById(R.id.conventionQueryInput);
        searchButton = findViewById(R.id.conventionSearchButton);
        listView = findViewById(R.id.conventionList);
        progressBar = findViewById(R.id.conventionLoading);
        emptyView = findViewById(R.id.conventionEmpty);

        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ConventionAdapter();
        listView.setAdapter(adapter);

        // Searches start only from this button; the page does no initial load.
        searchButton.setOnClickListener(v -> performSearch());
    }

    private void performSearch() {
        if (isLoading) {
            return;
        }
        // Input that is only whitespace trims to empty and is rejected with a hint instead of
        // being sent.
        String keyword = queryInput.getText() != null ? queryInput.getText().toString().trim() : "";
        if (TextUtils.isEmpty(keyword)) {
            PopTip.show(getString(R.string.convention_search_hint));
            return;
        }
        isLoading = true;
        // The list and the empty view are both hidden while loading, so only the progress bar
        // shows.
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // Uri.Builder percent-encodes the keyword, so spaces and non-ASCII text survive in the
        // query.
        Uri uri = Uri.parse(ENDPOINT).buildUpon()
                .appendQueryParameter("msg", keyword)
                .build();

        Request request = new Request.Builder()
                .url(uri.toString())
                .get()
                .build();

        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    // After a failure the list and empty view stay hidden, leaving only the error
                    // dialog.
                    TipDialog.show(getString(R.string.convention_search_failed), WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    // A failure while reading the body goes through onFailure, so it gets the same
                    // UI handling.
                    onFailure(call, e);
                    return;
                }
                // The HTTP status is not checked here, so an error page or a malformed body parses
                // to an empty list and shows the empty view.
                List<ConventionItem> items = parseResponse(body);
                runOnUiThread(() -> {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    adapter.setItems(items);
                    if (items.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Never throws: a code other than 200, a missing data array or a parse exception all give an
     * empty list. Array entries that are not objects are skipped, and missing fields become empty
     * strings through optString.
     */
    private List<ConventionItem> parseResponse(String body) {
        List<ConventionItem> list = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(body);
            int code = root.optInt("code");
            if (code != 200) {
                return list;
            }
            JSONArray array = root.optJSONArray("data");
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ConventionItem entry = new ConventionItem();
                entry.name = item.optString("name");
                entry.location = item.optString("location");
                entry.address = item.optString("address");
                entry.time = item.optString("time");
                entry.url = item.optString("url");
                entry.tag = item.optString("tag");
                list.add(entry);
            }
        } catch (Exception e) {
            // ignore
        }
        return list;
    }

    /**
     * Tries the in-app browser first and falls back to an ACTION_VIEW intent only if
     * BrowserActivity.open throws; a null or empty URL shows a tip and opens nothing.
     */
    private void openUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            PopTip.show(R.string.convention_search_empty_url);
            return;
        }
        try {
            BrowserActivity.open(this, url);
        } catch (Exception ex) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Holds one search result; each field is the raw string from the response and may be empty.
     */
    private static final class ConventionItem {
        String name;
        String location;
        String address;
        String time;
        String url;
        String tag;
    }

    private final class ConventionAdapter extends RecyclerView.Adapter<ConventionViewHolder> {

        private final List<ConventionItem> items = new ArrayList<>();

        /**
         * The adapter keeps its own list; this call replaces its contents, and a null argument
         * just clears it.
         */
        void setItems(List<ConventionItem> data) {
            items.clear();
            if (data != null) {
                items.addAll(data);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ConventionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_convention, parent, false);
            return new ConventionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ConventionViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * A non-static inner class, so bind can call the activity's getString and openUrl.
     */
    private final class ConventionViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView timeView;
        private final TextView locationView;
        private final TextView tagView;
        private final View addressView;
        private final TextView addressText;

        ConventionViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.conventionItemName);
            timeView = itemView.findViewById(R.id.conventionItemTime);
            locationView = itemView.findViewById(R.id.conventionItemLocation);
            tagView = itemView.findViewById(R.id.conventionItemTag);
            addressView = itemView.findViewById(R.id.conventionItemAddress);
            addressText = itemView.findViewById(R.id.conventionItemAddressText);
        }

        void bind(ConventionItem item) {
            // Every field is set on each bind, with fallbacks for empty values: a dash for the
            // name, a placeholder string for the time, a blank location, and hidden address and
            // tag rows. This keeps recycled rows from showing stale values from an earlier item.
            nameView.setText(TextUtils.isEmpty(item.name) ? "--" : item.name);
            timeView.setText(TextUtils.isEmpty(item.time)
                    ? getString(R.string.convention_search_unknown_time)
                    : item.time);
            locationView.setText(TextUtils.isEmpty(item.location) ? "" : item.location);
            if (TextUtils.isEmpty(item.address)) {
                addressView.setVisibility(View.GONE);
            } else {
                addressView.setVisibility(View.VISIBLE);
                addressText.setText(item.address);
            }
            if (TextUtils.isEmpty(item.tag)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(item.tag);
            }
            // The listener is set again on every bind, so a recycled row opens the URL of the item
            // it now shows.
            itemView.setOnClickListener(v -> openUrl(item.url));
        }
    }
}
