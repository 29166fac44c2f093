/*
 * Runs the playlist-tag panel of the music search screen's drawer. Tags are fetched off the UI
 * thread, grouped under category headers and shown in one RecyclerView. Picking a tag switches
 * that same list to the tag's playlists, loaded 30 per page as the drawer scrolls near its end.
 * Both kinds of fetch share one single-thread executor and hand results back through
 * runOnUiThread, where each result is checked against the activity's lifecycle and the current
 * drawer state before any view is touched. The drawerTag* fields hold the playlist mode's state,
 * and a session serial lets stale page results be thrown away. Bang JSON is parsed into the same
 * header-plus-entry row shape that tags use.
 */
package com.gartaria.app.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.lorradex.tool.utils.DensityUtils;
import com.gartaria.app.R;
import com.gartaria.app.databinding.ActivityMusicSearchBinding;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchActivity extends AppCompatActivity {

    private ActivityMusicSearchBinding binding;
    private DrawerLayout drawerLayout;

    private TagDrawerAdapter tagDrawerAdapter;
    private TagPlaylistDrawerAdapter tagPlaylistDrawerAdapter;
    /**
     * Set to true only after a non-empty tag list has arrived; together with tagDrawerItems it
     * lets loadTagDrawer reuse the cached list instead of fetching again.
     */
    private boolean tagDrawerLoaded = false;

    /**
     * Cached copy of the last successful tag list; every read and write locks on the list itself.
     */
    private final List<TagDrawerItem> tagDrawerItems = new ArrayList<>();
    /**
     * True while a tag fetch is pending, so repeated calls don't start a second one; it is cleared
     * on the UI thread when the result is posted.
     */
    private final AtomicBoolean tagDrawerLoading = new AtomicBoolean(false);

    /**
     * Static, so one worker thread serves every instance: tag and playlist fetches run one after
     * another in submit order, and a fetch can outlive the activity that started it, which is why
     * each callback checks isFinishing and isDestroyed.
     */
    private static final ExecutorService tagExecutor = Executors.newSingleThreadExecutor();

    /**
     * TAGS shows the tag list; PLAYLISTS shows drawerActiveTag's playlists in the same
     * RecyclerView.
     */
    private DrawerTagMode drawerTagMode = DrawerTagMode.TAGS;
    private KuwoPlaylistTag drawerActiveTag;
    private final List<KuwoUserPlaylistSummary> drawerTagPlaylists = new ArrayList<>();
    /**
     * Last page loaded successfully, counted from 1; 0 means no page yet, and that also keeps
     * scroll-triggered loading off.
     */
    private int drawerTagPlaylistsPage = 0;
    /**
     * Total playlist count reported for the tag; -1 until the first page arrives, and any value of
     * 0 or less makes hasMore fall back to the page-size rule.
     */
    private int drawerTagPlaylistsTotal = -1;
    private boolean drawerTagPlaylistsHasMore = false;
    private final AtomicBoolean drawerTagPlaylistsLoading = new AtomicBoolean(false);
    /**
     * Incremented whenever the playlist list is reset or left; each page request captures the
     * value, and its result is discarded if the value no longer matches.
     */
    private final AtomicInteger drawerTagPlaylistsSessionSerial = new AtomicInteger(0);
    /**
     * While true, scroll-triggered paging of tag playlists is suppressed.
     */
    private boolean drawerExtraSectionsVisible = false;

    private enum DrawerTagMode {
        TAGS,
        PLAYLISTS
    }

    private static final class KuwoPlaylistTag {
        final String id;
        final String name;
        final String category;
        final String coverUrl;

        KuwoPlaylistTag(String id, String name, String category, String coverUrl) {
            this.id = id;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }

    private static final class KuwoBangEntry {
        final String sourceId;
        final String name;
        final String category;
        final String coverUrl;

        KuwoBangEntry(String sourceId, String name, String category, String coverUrl) {
            this.sourceId = sourceId;
            this.name = name;
            this.category = category;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * A row of the flat drawer list: either a category header that carries only a title, or an
     * entry row whose title is the entry's name.
     */
    private static final class BangDrawerItem {
        final boolean header;
        final String title;
        final KuwoBangEntry entry;

        private BangDrawerItem(boolean header, String title, KuwoBangEntry entry) {
            this.header = header;
            this.title = title;
            this.entry = entry;
        }

        static BangDrawerItem header(String title) {
            return new BangDrawerItem(true, title, null);
        }

        static BangDrawerItem entry(KuwoBangEntry entry) {
            return new BangDrawerItem(false, entry.name, entry);
        }
    }

    /**
     * Same header-or-entry row shape as BangDrawerItem, but holding a playlist tag.
     */
    private static final class TagDrawerItem {
        final boolean header;
        final String title;
        final KuwoPlaylistTag entry;

        private TagDrawerItem(boolean header, String title, KuwoPlaylistTag entry) {
            this.header = header;
            this.title = title;
            this.entry = entry;
        }

        static TagDrawerItem header(String title) {
            return new TagDrawerItem(true, title, null);
        }

        static TagDrawerItem entry(KuwoPlaylistTag entry) {
            return new TagDrawerItem(false, entry.name, entry);
        }
    }

    private static final class KuwoUserPlaylistSummary {
        final String id;
        final String name;
        final String coverUrl;

        KuwoUserPlaylistSummary(String id, String name, String coverUrl) {
            this.id = id;
            this.name = name;
            this.coverUrl = coverUrl;
        }
    }

    /**
     * One fetched page of playlists, together with the total count the server reported for the
     * tag.
     */
    private static final class TagPlaylistPage {
        final int total;
        final List<KuwoUserPlaylistSummary> playlists;

        TagPlaylistPage(int total, List<KuwoUserPlaylistSummary> playlists) {
            this.total = total;
            this.playlists = playlists;
        }
    }

    /**
     * Shows the tag list, either from the cache or by fetching it in the background; forceReload
     * skips the cache but still yields to a fetch already in flight.
     */
    private void loadTagDrawer(boolean forceReload) {
        TextView emptyView = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (emptyView == null || list == null) {
            return;
        }

        // Cache path: it is used only when a previous load succeeded and the cached list is
        // non-empty; otherwise control falls through to a fetch.
        if (!forceReload && tagDrawerLoaded) {
            TagDrawerAdapter adapter = tagDrawerAdapter;
            synchronized (tagDrawerItems) {
                if (!tagDrawerItems.isEmpty() && adapter != null) {
                    // Resubmits only when the adapter holds nothing, so an adapter that is already
                    // filled is left as it is.
                    if (adapter.getItemCount() == 0) {
                        adapter.submitList(tagDrawerItems);
                    }
                    emptyView.setVisibility(android.view.View.GONE);
                    list.setVisibility(android.view.View.VISIBLE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }
            }
        }

        // Allows only one tag fetch at a time; a second caller returns and relies on the pending
        // result.
        if (!tagDrawerLoading.compareAndSet(false, true)) {
            return;
        }

        emptyView.setText(R.string.music_tag_loading);
        emptyView.setVisibility(android.view.View.VISIBLE);
        list.setVisibility(android.view.View.GONE);

        tagExecutor.submit(() -> {
            // Starts empty, so a thrown exception leaves an empty list, which the UI callback
            // handles the same way as a failure.
            List<TagDrawerItem> items = Collections.emptyList();
            Exception err = null;
            try {
                items = fetchTagDrawerItems();
            } catch (Exception e) {
                err = e;
            }
            final List<TagDrawerItem> finalItems = items;
            final Exception finalErr = err;
            runOnUiThread(() -> {
                // Cleared before the lifecycle check, so the flag can't stay stuck after the
                // activity finishes.
                tagDrawerLoading.set(false);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                TextView e2 = binding.musicDrawerTagEmpty;
                RecyclerView list2 = binding.musicDrawerTagList;
                TagDrawerAdapter adapter = tagDrawerAdapter;
                if (e2 == null || list2 == null) {
                    return;
                }

                // An error, a null result and an empty result all show the retry text; the cache
                // and tagDrawerLoaded stay untouched, so an earlier good list remains cached.
                if (finalErr != null || finalItems == null || finalItems.isEmpty()) {
                    e2.setText(R.string.music_tag_retry);
                    e2.setVisibility(android.view.View.VISIBLE);
                    list2.setVisibility(android.view.View.GONE);
                    updateDrawerExtraSectionsVisibility();
                    return;
                }

                // The cache is replaced as a whole, never merged, so it always mirrors the latest
                // successful fetch.
                synchronized (tagDrawerItems) {
                    tagDrawerItems.clear();
                    tagDrawerItems.addAll(finalItems);
                }
                tagDrawerLoaded = true;
                if (adapter != null) {
                    adapter.submitList(finalItems);
                }
                e2.setVisibility(android.view.View.GONE);
                list2.setVisibility(android.view.View.VISIBLE);
                updateDrawerExtraSectionsVisibility();
            });
        });
    }

    /**
     * Creates the playlist adapter once; a click closes the drawer first and then opens the chosen
     * playlist.
     */
    private void ensureTagPlaylistDrawerAdapter() {
        if (tagPlaylistDrawerAdapter != null) {
            return;
        }
        tagPlaylistDrawerAdapter = new TagPlaylistDrawerAdapter(entry -> {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(GravityCompat.START);
            }
            openKuwoUserPlaylist(entry);
        });
    }

    /**
     * Does nothing unless playlists are showing; otherwise it resets all playlist-mode state back
     * to the tag view.
     */
    private void exitDrawerTagPlaylistsMode() {
        if (drawerTagMode != DrawerTagMode.PLAYLISTS) {
            return;
        }
        drawerTagMode = DrawerTagMode.TAGS;
        drawerActiveTag = null;
        drawerTagPlaylistsPage = 0;
        drawerTagPlaylistsTotal = -1;
        drawerTagPlaylistsHasMore = false;
        drawerTagPlaylists.clear();
        // Bumping the serial voids any page request still in flight, so its result can't
        // repopulate the list after leaving.
        drawerTagPlaylistsSessionSerial.incrementAndGet();

        TextView tagTitle = binding.musicDrawerTagTitle;
        if (tagTitle != null) {
            tagTitle.setText(R.string.music_tag_title);
        }
        View tagBack = binding.musicDrawerTagBack;
        if (tagBack != null) {
            tagBack.setVisibility(android.view.View.GONE);
        }
        RecyclerView list = binding.musicDrawerTagList;
        if (list != null && tagDrawerAdapter != null) {
            list.setAdapter(tagDrawerAdapter);
        }
        // Not forced, so the cached tag list is shown again without a network call whenever one
        // exists.
        loadTagDrawer(false);
    }

    /**
     * Clears the current tag's playlists and requests page 1 under a fresh session.
     */
    private void reloadDrawerTagPlaylists() {
        if (drawerTagMode != DrawerTagMode.PLAYLISTS || drawerActiveTag == null) {
            return;
        }
        // The new session is taken before the state is reset, so any older pending result fails
        // the serial check.
        final int session = drawerTagPlaylistsSessionSerial.incrementAndGet();
        drawerTagPlaylistsPage = 0;
        drawerTagPlaylistsTotal = -1;
        // hasMore is true, but page 0 still keeps maybeLoadMoreDrawerTagPlaylists inactive until
        // page 1 lands.
        drawerTagPlaylistsHasMore = true;
        drawerTagPlaylists.clear();
        if (tagPlaylistDrawerAdapter != null) {
            tagPlaylistDrawerAdapter.submitList(Collections.emptyList());
        }
        TextView e2 = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (e2 != null) {
            e2.setText(R.string.music_tag_loading);
            e2.setVisibility(android.view.View.VISIBLE);
        }
        if (list != null) {
            list.setVisibility(android.view.View.GONE);
        }
        loadDrawerTagPlaylistsPage(drawerActiveTag, 1, false, session);
    }

    /**
     * Swaps the list for the retry text; the tag argument doesn't affect what is shown.
     */
    private void showDrawerTagPlaylistsError(KuwoPlaylistTag tag) {
        TextView e2 = binding.musicDrawerTagEmpty;
        RecyclerView list = binding.musicDrawerTagList;
        if (e2 != null) {
            e2.setText(R.string.music_tag_retry);
            e2.setVisibility(android.view.View.VISIBLE);
        }
        if (list != null) {
            list.setVisibility(android.view.View.GONE);
        }
    }

    /**
     * Requests the next page once the scroll position comes within 120dp of the content's bottom,
     * provided playlist mode has a loaded page and more to fetch.
     */
    private void maybeLoadMoreDrawerTagPlaylists(NestedScrollView scrollView, int scrollY) {
        if (drawerExtraSectionsVisible) {
            return;
        }
        if (drawerTagMode != DrawerTagMode.PLAYLISTS || !drawerTagPlaylistsHasMore || drawerTagPlaylistsLoading.get()) {
            return;
        }
        if (drawerTagPlaylistsPage < 1 || drawerActiveTag == null) {
            return;
        }
        View inner = scrollView.getChildAt(0);
        if (inner == null) {
            return;
        }
        // Remaining distance below the viewport. Example: content 2000px, scrollY 1200, view 700
        // gives diff 100; at density 1, 120dp is 120px, so 100 triggers a load, while at density 3
        // the threshold is 360px.
        int diff = inner.getMeasuredHeight() - (scrollY + scrollView.getHeight());
        if (diff > DensityUtils.dp2px(this, 120.0F)) {
            return;
        }
        // Passes the current serial, so a reload that happens before the response arrives voids
        // this request.
        loadDrawerTagPlaylistsPage(drawerActiveTag, drawerTagPlaylistsPage + 1, true, drawerTagPlaylistsSessionSerial.get());
    }

    /**
     * Fetches one page of a tag's playlists in the background; append false replaces the list, and
     * append true adds only new rows.
     */
    private void loadDrawerTagPlaylistsPage(KuwoPlaylistTag tag, int page, boolean append, int session) {
        if (page < 1) {
            return;
        }
        // At most one page request, whether reload or append, is in flight at a time; a call made
        // while one is pending returns with nothing queued.
        if (!drawerTagPlaylistsLoading.compareAndSet(false, true)) {
            return;
        }
        tagExecutor.submit(() -> {
            TagPlaylistPage loaded = null;
            Exception err = null;
            try {
                // The page size of 30 matches the fallback rule for hasMore below.
                loaded = fetchTagPlaylistPage(tag.id, page, 30);
            } catch (Exception e) {
                err = e;
            }
            final Exception fe = err;
            final TagPlaylistPage pl = loaded;
            runOnUiThread(() -> {
                // Cleared before any early return, so later scrolls and reloads can request again.
                drawerTagPlaylistsLoading.set(false);
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // 丢弃过期会话或已切换标签的结果
                if (session != drawerTagPlaylistsSessionSerial.get()) {
                    return;
                }
                // Even within the same session, the result applies only if playlist mode is still
                // active for the very tag that was requested.
                if (drawerTagMode != DrawerTagMode.PLAYLISTS || drawerActiveTag == null) {
                    return;
                }
                if (!TextUtils.equals(drawerActiveTag.id, tag.id)) {
                    return;
                }
                TextView e2 = binding.musicDrawerTagEmpty;
                RecyclerView list = binding.musicDrawerTagList;

                // A failed first page shows the retry text; a failed appended page is dropped
                // silently, and because page and hasMore stay unchanged, the next scroll near the
                // bottom asks again.
                if (fe != null || pl == null) {
                    if (!append) {
                        Log.w("MusicSearchActivity", "Failed to load tag playlists: " + tag.id, fe);
                        showDrawerTagPlaylistsError(tag);
                    }
                    return;
                }

                List<KuwoUserPlaylistSummary> newItems = pl.playlists;
                // A first page replaces whatever the list held before.
                if (!append) {
                    drawerTagPlaylists.clear();
                }
                if (newItems == null || newItems.isEmpty()) {
                    if (!append && tagPlaylistDrawerAdapter != null) {
                        tagPlaylistDrawerAdapter.submitList(Collections.emptyList());
                    }
                } else {
                    // Deduplicates by id against rows already held and within this page, and skips
                    // null rows or rows with an empty id. Example: held {a,b} and page
                    // [b,c,c,null] give merged [c].
                    Set<String> seen = new HashSet<>();
                    for (KuwoUserPlaylistSummary s : drawerTagPlaylists) {
                        seen.add(s.id);
                    }
                    List<KuwoUserPlaylistSummary> merged = new ArrayList<>();
                    for (KuwoUserPlaylistSummary s : newItems) {
                        if (s == null || TextUtils.isEmpty(s.id)) {
                            continue;
                        }
                        if (seen.contains(s.id)) {
                            continue;
                        }
                        seen.add(s.id);
                        merged.add(s);
                    }
                    drawerTagPlaylists.addAll(merged);
                    if (tagPlaylistDrawerAdapter != null) {
                        // A first page submits a copy of the whole list; an appended page passes
                        // only the newly merged rows.
                        if (!append) {
                            tagPlaylistDrawerAdapter.submitList(new ArrayList<>(drawerTagPlaylists));
                        } else {
                            tagPlaylistDrawerAdapter.appendList(merged);
                        }
                    }
                }

                // The page counter moves forward even when every row was a duplicate, so the next
                // request asks for the following page.
                drawerTagPlaylistsPage = page;
                drawerTagPlaylistsTotal = pl.total;
                // With a known total, more remains while the held count is below it (75 total, 75
                // held after page 3, so false); otherwise a full page of 30 means more may remain,
                // and 29 or fewer ends paging.
                if (drawerTagPlaylistsTotal > 0) {
                    drawerTagPlaylistsHasMore = drawerTagPlaylists.size() < drawerTagPlaylistsTotal;
                } else {
                    drawerTagPlaylistsHasMore = newItems != null && newItems.size() >= 30;
                }

                if (e2 != null) {
                    e2.setVisibility(android.view.View.GONE);
                }
                if (list != null) {
                    list.setVisibility(android.view.View.VISIBLE);
                }
                NestedScrollView sv = binding.musicDrawerScroll;
                // Checks again right away, so a list too short to fill the viewport keeps loading
                // pages without the user scrolling.
                if (drawerTagPlaylistsHasMore && sv != null) {
                    maybeLoadMoreDrawerTagPlaylists(sv, sv.getScrollY());
                }
            });
        });
    }

    /**
     * Fetches and parses the bang list; HttpUrl.parse returns null on malformed input, and that
     * case is raised as an IOException.
     */
    private static List<BangDrawerItem> fetchBangDrawerItems() throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("http://wapi.kuwo.cn/api/pc/bang/list");
        if (url == null) {
            throw new IOException("Invalid bang list url");
        }
        String body = executeForString(url);
        return parseBangDrawerItems(body);
    }

    /**
     * Fetches and parses the tag list; a URL that fails to parse is raised as an IOException, just
     * like a network failure.
     */
    private static List<TagDrawerItem> fetchTagDrawerItems() throws IOException, JSONException {
        HttpUrl url = HttpUrl.parse("https://wapi.kuwo.cn/api/pc/classify/playlist/getTagList");
        if (url == null) {
            throw new IOException("Invalid tag list url");
        }
        String body = executeForString(url);
        return parseTagDrawerItems(body);
    }

    /**
     * Expects a root "child" array of categories, each holding a "child" array of entries; an
     * empty body or a missing array yields an empty list rather than an error.
     */
    private static List<BangDrawerItem> parseBangDrawerItems(String body) throws JSONException {
        List<BangDrawerItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return items;
        }
        JSONObject root = new JSONObject(body);
        JSONArray children = root.optJSONArray("child");
        if (children == null) {
            return items;
        }
        for (int i = 0; i < children.length(); i++) {
            JSONObject category = children.optJSONObject(i);
            if (category == null) {
                continue;
            }
            // The category label takes disname first and name second, using firstNonEmpty.
            String category1 = firstNonEmpty(category.optString("disname"), category.optString("name"));
            JSONArray entries = category.optJSONArray("child");
            if (entries == null || entries.length() == 0) {
                continue;
            }
            List<KuwoBangEntry> categoryEntries = new ArrayList<>();
            for (int j = 0; j < entries.length(); j++) {
                JSONObject entry = entries.optJSONObject(j);
                if (entry == null) {
                    continue;
                }
                // Entries without a source id or a name are skipped; the cover is tried from pic2,
                // then pic, then pic5.
                String sourceId = firstNonEmpty(entry.optString("sourceid"), entry.optString("sourceId"));
                if (TextUtils.isEmpty(sourceId)) {
                    continue;
                }
                String name1 = firstNonEmpty(entry.optString("disname"), entry.optString("name"));
                if (TextUtils.isEmpty(name1)) {
                    continue;
                }
                String coverUrl = firstNonEmpty(entry.optString("pic2"), entry.optString("pic"), entry.optString("pic5"));
                categoryEntries.add(new KuwoBangEntry(sourceId, name1, category1, coverUrl));
            }
            // A category left with no usable entries adds neither a header nor any rows.
            if (categoryEntries.isEmpty()) {
                continue;
            }
            // A category with an empty name still contributes its entries, just without a header
            // row above them.
            if (!TextUtils.isEmpty(category1)) {
                items.add(BangDrawerItem.header(category1));
            }
            for (KuwoBangEntry entry : categoryEntries) {
                items.add(BangDrawerItem.entry(entry));
            }
        }
        return items;
    }

    /**
     * Expects a root "data" array of categories, each holding a "data" array of tags; each id and
     * name is looked up under two alternate keys through firstNonEmpty.
     */
    private static List<TagDrawerItem> parseTagDrawerItems(String body) throws JSONException {
        List<TagDrawerItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return items;
        }
        JSONObject root = new JSONObject(body);
        JSONArray categories = root.optJSONArray("data");
        if (categories == null) {
            return items;
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category == null) {
                continue;
            }
            String categoryId = firstNonEmpty(category.optString("id"), category.optString("cid"));
            String categoryName = firstNonEmpty(category.optString("name"), category.optString("disname"));
            // Categories matching either this id or this name are left out entirely, along with
            // all their tags.
            if ("68".equals(categoryId) || "专区".equals(categoryName)) {
                continue;
            }
            JSONArray children = category.optJSONArray("data");
            if (children == null || children.length() == 0) {
                continue;
            }
            List<KuwoPlaylistTag> categoryTags = new ArrayList<>();
            for (int j = 0; j < children.length(); j++) {
                JSONObject tag = children.optJSONObject(j);
                if (tag == null) {
                    continue;
                }
                String id = firstNonEmpty(tag.optString("id"), tag.optString("tagId"));
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
                String name1 = firstNonEmpty(tag.optString("name"), tag.optString("disname"));
                if (TextUtils.isEmpty(name1)) {
                    continue;
                }
                // The cover is tried from img, then pic2, then pic.
                String img = firstNonEmpty(tag.optString("img"), tag.optString("pic2"), tag.optString("pic"));
                categoryTags.add(new KuwoPlaylistTag(id, name1, categoryName, img));
            }
            if (categoryTags.isEmpty()) {
                continue;
            }
            if (!TextUtils.isEmpty(categoryName)) {
                items.add(TagDrawerItem.header(categoryName));
            }
            for (KuwoPlaylistTag tag : categoryTags) {
                items.add(TagDrawerItem.entry(tag));
            }
        }
        return items;
    }

    /**
     * Switches the drawer list into playlist mode for the chosen tag: it resets the paging state,
     * shows the tag's name and the back control, swaps in the playlist adapter and starts loading
     * page 1.
     */
    private void openTagEntry(KuwoPlaylistTag tag) {
        drawerTagMode = DrawerTagMode.PLAYLISTS;
        drawerActiveTag = tag;
        drawerTagPlaylistsPage = 0;
        drawerTagPlaylistsTotal = -1;
        drawerTagPlaylistsHasMore = true;
        drawerTagPlaylists.clear();

        // The adapter has to exist before it can be set on the list below.
        ensureTagPlaylistDrawerAdapter();

        TextView tagTitle = binding.musicDrawerTagTitle;
        if (tagTitle != null) {
            tagTitle.setText(tag.name);
        }
        View tagBack = binding.musicDrawerTagBack;
        if (tagBack != null) {
            tagBack.setVisibility(android.view.View.VISIBLE);
        }
        RecyclerView list = binding.musicDrawerTagList;
        if (list != null && tagPlaylistDrawerAdapter != null) {
            list.setAdapter(tagPlaylistDrawerAdapter);
        }

        reloadDrawerTagPlaylists();
        // 从歌单标签进入二级页后，滚到新的歌单标签标题
        NestedScrollView scroll = binding.musicDrawerScroll;
        View anchor = binding.musicDrawerTagHeader;
        if (scroll != null && anchor != null) {
            // Deferred with post so the anchor's top is read on a later pass of the UI thread's
            // queue, after the view changes made above.
            scroll.post(() -> scroll.scrollTo(0, anchor.getTop()));
        }
    }

}
