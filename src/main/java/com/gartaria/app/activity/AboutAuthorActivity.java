/*
 * Shows the author's profile and their posts, fetched from the /author/info endpoint. onCreate
 * wires up the views and starts a first load with the refresh spinner already showing, and
 * pull-to-refresh repeats the same load. A good response feeds bindProfile and bindPosts, which
 * rebuild the header and the post list; any failure goes to showEmptyState instead. Post
 * timestamps pass through formatDisplayDate, which parses UTC ISO text with the two fixed ISO
 * formats and renders it with displayFormat.
 */
package com.gartaria.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lorradex.tool.Ytool;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.HotkpImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AboutAuthorActivity extends AppCompatActivity {

    /**
     * There is no time zone set here, so the device's default zone applies, and times parsed as
     * UTC are shown in local time.
     */
    private final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * A fixed US locale and UTC make parsing independent of device settings, because the server
     * text is read as UTC wall-clock time.
     */
    private final SimpleDateFormat isoSecondsFormat = createIsoFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final SimpleDateFormat isoMillisFormat = createIsoFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private SwipeRefreshLayout refreshLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView bioView;
    private TextView postsHeaderView;
    private TextView emptyView;
    private LinearLayout postsContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_about_author);

        View appBarLayout = findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            // The original padding is captured once, so each inset dispatch adds the status bar
            // height to the base top padding instead of adding to itself again.
            final int paddingLeft = appBarLayout.getPaddingLeft();
            final int paddingTop = appBarLayout.getPaddingTop();
            final int paddingRight = appBarLayout.getPaddingRight();
            final int paddingBottom = appBarLayout.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(paddingLeft, paddingTop + bars.top, paddingRight, paddingBottom);
                return insets;
            });
            // Forces a first inset pass, so the listener runs even if insets were already
            // dispatched.
            ViewCompat.requestApplyInsets(appBarLayout);
        }

        ImageView backButton = findViewById(R.id.authorToolbarBack);
        TextView titleView = findViewById(R.id.authorToolbarTitle);
        titleView.setText(R.string.about_author_title);
        backButton.setOnClickListener(v -> finish());

        refreshLayout = findViewById(R.id.authorRefreshLayout);
        avatarView = findViewById(R.id.authorAvatarView);
        nameView = findViewById(R.id.authorNameView);
        bioView = findViewById(R.id.authorBioView);
        postsHeaderView = findViewById(R.id.authorPostsHeader);
        emptyView = findViewById(R.id.authorPostsEmptyView);
        postsContainer = findViewById(R.id.authorPostsContainer);

        refreshLayout.setColorSchemeResources(R.color.app_primary, R.color.app_primary_dark);
        refreshLayout.setOnRefreshListener(this::loadAuthorInfo);

        // Posting waits until the layout is attached. setRefreshing(true) does not fire the
        // refresh listener, so the first load has to be started explicitly here.
        refreshLayout.post(() -> {
            refreshLayout.setRefreshing(true);
            loadAuthorInfo();
        });
    }

    private SimpleDateFormat createIsoFormat(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf;
    }

    private void loadAuthorInfo() {
        ApiClient.get(this, "/author/info", false)
            .go(new JsonResponseListener() {
                @Override
                public void onResponse(BaseHttpRequest req, JsonMap json, Exception error) {
                    // The spinner is cleared before any branch, so both the initial load and a
                    // user refresh always end, whatever the outcome.
                    refreshLayout.setRefreshing(false);
                    if (error != null) {
                        PopTip.show("加载失败，请稍后重试");
                        showEmptyState();
                        return;
                    }
                    if (json != null && json.getBoolean("success")) {
                        JsonMap data = json.getJsonMap("data");
                        // Returning here leaves the profile views as a previous load bound them
                        // and clears only the post list.
                        if (data == null) {
                            showEmptyState();
                            return;
                        }
                        JsonMap profile = data.getJsonMap("profile");
                        // profile may be null; bindProfile then shows the fallback name, the
                        // placeholder avatar and no bio.
                        bindProfile(profile);
                        List<JsonMap> posts = Ytool.JsonListToJsonMap(data.getList("posts"));
                        bindPosts(posts);
                    } else {
                        // Shows the server's own message when a body arrived but success was
                        // false, and a generic text only when there was no body.
                        PopTip.show(json != null ? json.getString("message") : "加载失败");
                        showEmptyState();
                    }
                }
            });
    }

    /**
     * Missing fields are null-checked before trimming. TextUtils.isEmpty treats null, empty and
     * all-whitespace values alike once they are trimmed.
     */
    private void bindProfile(@Nullable JsonMap profile) {
        String name = profile != null ? profile.getString("name") : "";
        String avatarUrl = profile != null ? profile.getString("avatarUrl") : "";
        String bio = profile != null ? profile.getString("bio") : "";
        if (name != null) {
            name = name.trim();
        }
        if (avatarUrl != null) {
            avatarUrl = avatarUrl.trim();
        }
        if (bio != null) {
            bio = bio.trim();
        }
        nameView.setText(TextUtils.isEmpty(name) ? getString(R.string.profile_about_author) : name);

        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.ic_profile_placeholder);
        } else {
            // The placeholder shows while the image loads, so the view is never blank during the
            // request.
            HotkpImageLoader.load(avatarView, avatarUrl,
                req -> req.placeholder(R.drawable.ic_profile_placeholder));
        }

        if (TextUtils.isEmpty(bio)) {
            bioView.setVisibility(View.GONE);
        } else {
            bioView.setVisibility(View.VISIBLE);
            bioView.setText(bio);
        }
    }

    private void bindPosts(@Nullable List<JsonMap> posts) {
        // Clearing first makes every call a full rebuild, so a refresh never appends duplicate
        // rows.
        postsContainer.removeAllViews();
        if (posts == null || posts.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            postsHeaderView.setVisibility(View.GONE);
            postsContainer.setVisibility(View.GONE);
            return;
        }

        postsHeaderView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        postsContainer.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (JsonMap post : posts) {
            // Passing the container with attach set to false applies its layout params, but the
            // row is only added later by addView.
            View item = inflater.inflate(R.layout.item_author_post, postsContainer, false);
            TextView titleView = item.findViewById(R.id.postTitleView);
            TextView publishedView = item.findViewById(R.id.postPublishedView);
            TextView contentView = item.findViewById(R.id.postContentView);

            String title = post.getString("title");
            String content = post.getString("content");
            String publishedAt = post.getString("publishedAt");
            if (title != null) {
                title = title.trim();
            }
            if (content != null) {
                content = content.trim();
            }
            titleView.setText(TextUtils.isEmpty(title) ? "--" : title);
            if (TextUtils.isEmpty(content)) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(content);
            }
            // The formatted date goes into a string resource as its format argument. An empty
            // timestamp appears there as "--".
            publishedView.setText(getString(R.string.about_author_published_at, formatDisplayDate(publishedAt)));
            postsContainer.addView(item);
        }
    }

    /**
     * Only the post area changes here; the name, avatar and bio keep whatever they showed before.
     */
    private void showEmptyState() {
        postsContainer.removeAllViews();
        postsContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        postsHeaderView.setVisibility(View.GONE);
    }

    // Parses a UTC ISO timestamp (with or without milliseconds); falls back to the raw text.
    private String formatDisplayDate(@Nullable String value) {
        // Null and empty input both give "--" before any parsing is tried.
        if (TextUtils.isEmpty(value)) {
            return "--";
        }
        String normalized = value.trim();
        try {
            // A trailing Z is removed because neither pattern has a zone field; the UTC zone of
            // both formats supplies it.
            if (normalized.endsWith("Z")) {
                normalized = normalized.substring(0, normalized.length() - 1);
            }
            Date date;
            // yyyy-MM-dd'T'HH:mm:ss produces exactly 19 characters, so anything longer is assumed
            // to carry fractional seconds. A value with ".123" after the seconds has 23 characters
            // and goes to isoMillisFormat.
            if (normalized.length() > 19) {
                date = isoMillisFormat.parse(normalized);
            } else {
                date = isoSecondsFormat.parse(normalized);
            }
            if (date != null) {
                return displayFormat.format(date);
            }
        } catch (ParseException ignored) {
        }
        // If parsing fails, the Z has already been stripped, so the raw text is returned with T
        // replaced by a space, which roughly matches the display layout.
        return normalized.replace('T', ' ');
    }
}
