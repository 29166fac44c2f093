/*
 * Shows a searchable, sectioned list of tools and opens the screen that matches a tapped tool. On
 * creation it requests the tool catalogue and keeps active, non-empty categories. It then drops
 * blocked entries, adds a built-in entry for each known target type the server lacks, and regroups
 * every tool into fixed sections by target type. The grouped result is held in categories; each
 * search builds a filtered copy and flattens it into header and item rows, which the adapter reads
 * from the shared rows list. Taps go through ToolsNavigationHelper, which records usage and then
 * switches on the normalized target type.
 */
package com.gartaria.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.ToolCategory;
import com.gartaria.app.data.ToolItem;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.util.IconRegistry;
import com.gartaria.app.util.ToolUsageTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ToolsModernActivity extends AppCompatActivity {

    private View backButton;
    private RecyclerView recyclerView;
    private EditText searchInput;

    /**
     * Reads the rows list by reference, so every change to rows must be followed by a notify call
     * on this adapter before the screen reflects it.
     */
    private ToolsAdapter adapter;
    /**
     * Flat display list: one header row per section, followed by that section's item rows. It is
     * rebuilt only by buildRows and shared with the adapter.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Grouped sections produced after a successful load. This is the unfiltered source that every
     * search query starts from, and filtering only reads it, never trims it.
     */
    private final List<ToolCategory> categories = new ArrayList<>();
    private int selectedCategoryIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drawing edge to edge puts content behind the status and navigation bars, which is why
        // the inset listener below pads the root view.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_tools_modern);

        backButton = findViewById(R.id.toolsBack);
        searchInput = findViewById(R.id.toolsSearchInput);
        recyclerView = findViewById(R.id.toolsList);

        // The back button and search field are null-checked, but the list and root view are used
        // directly, so the layout must provide those two ids.
        if (backButton != null) backButton.setOnClickListener(v -> finish());
        if (searchInput != null) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke refilters from the full categories list. A null sequence is
                    // treated as an empty query, which restores the unfiltered list.
                    applySearchQuery(s != null ? s.toString() : "");
                }
                @Override public void afterTextChanged(Editable s) { }
            });
        }

        // The adapter must exist before fetchCategories runs, because that method calls
        // notifyDataSetChanged on it straight away.
        adapter = new ToolsAdapter(rows, this::handleToolClick);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        View root = findViewById(R.id.toolsRoot);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // System bars and the IME are combined, so while the keyboard is open the bottom
            // padding grows to its height and the list stays above it. Left and right padding keep
            // their layout values.
            int type = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime();
            Insets systemBars = insets.getInsets(type);
            v.setPadding(v.getPaddingLeft(), systemBars.top, v.getPaddingRight(), systemBars.bottom);
            return insets;
        });

        // fetchCategories is called only here, so a failed load leaves the list empty for the life
        // of this activity instance.
        fetchCategories();
    }

    /**
     * Requests the catalogue and, on success, rebuilds categories and the visible rows. The
     * current rows are blanked first, so the list stays empty while the request is pending.
     */
    private void fetchCategories() {
        rows.clear();
        adapter.notifyDataSetChanged();
        // categories is emptied as well, so a search typed before the response arrives has nothing
        // to filter and shows an empty list.
        categories.clear();

        ApiClient.get(this, "/tools", AccountManager.isLoggedIn())
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest req, JsonMap res, Exception error) {
                        // A transport error, a missing body or a success flag that is not true
                        // shows the load-failed tip. In each case categories stays empty, so the
                        // rows cleared above stay empty too.
                        if (error != null || res == null || !res.getBoolean("success")) {
                            PopTip.show(getString(R.string.tools_load_failed));
                            return;
                        }
                        JsonList data = res.getList("data");
                        List<ToolCategory> fetched = new ArrayList<>();
                        if (data != null) {
                            // Only categories that parse, are active and have at least one tool
                            // are kept. The tool count here includes inactive tools, which are
                            // filtered later. An absent data list yields no server categories, yet
                            // built-in tools are still added below.
                            for (int i = 0; i < data.size(); i++) {
                                JsonMap item = data.getJsonMap(i);
                                ToolCategory category = ToolCategory.fromJson(item);
                                if (category != null && category.isActive && category.getTools().size() > 0) {
                                    fetched.add(category);
                                }
                            }
                        }
                        // Built-ins and grouping run on the fetched list before it replaces
                        // categories, so categories never holds the raw server sections.
                        List<ToolCategory> displayData = buildDisplayCategories(fetched);
                        categories.clear();
                        categories.addAll(displayData);
                        // Reapplies whatever text is already typed, so a query entered during
                        // loading still filters the freshly loaded list.
                        applySearchQuery(searchInput != null ? searchInput.getText().toString() : "");
                    }
                });
    }

    /**
     * Filters categories by a case-insensitive substring and rebuilds rows. A blank or
     * whitespace-only query shows everything. A section whose name or description contains the
     * term keeps all its displayable tools. Otherwise only tools accepted by matchesItem are kept,
     * and sections left empty are dropped. Example: with the term video, a section whose title
     * contains that word keeps all its tools, while in any other section a tool whose targetType
     * is short_video_parser still matches through the targetType check.
     */
    private void applySearchQuery(String query) {
        String term = query != null ? query.trim() : "";
        if (TextUtils.isEmpty(term)) {
            buildRows(categories);
            return;
        }
        // The term is lowercased once with the root locale, so containsIgnoreCase only has to
        // lowercase the field values it compares against.
        String lower = term.toLowerCase(Locale.ROOT);
        List<ToolCategory> filtered = new ArrayList<>();
        for (ToolCategory category : categories) {
            if (category == null) continue;
            boolean categoryMatch = containsIgnoreCase(category.name, lower)
                    || containsIgnoreCase(category.description, lower);
            List<ToolItem> tools = getDisplayTools(category);
            if (tools.isEmpty()) continue;
            // Matches go into a metadata-only copy, so the sections held in categories are never
            // changed by filtering.
            ToolCategory target = copyCategoryMeta(category);
            if (categoryMatch) {
                // A section-level hit keeps every active tool, even tools whose own fields lack
                // the term.
                for (ToolItem tool : tools) {
                    target.addTool(tool);
                }
            } else {
                for (ToolItem tool : tools) {
                    if (matchesItem(tool, lower)) {
                        target.addTool(tool);
                    }
                }
            }
            // Sections with no matching tool are left out, so their header disappears from the
            // list as well.
            if (!target.getTools().isEmpty()) {
                filtered.add(target);
            }
        }
        buildRows(filtered);
    }

    /**
     * Expects lowerTerm to be lowercased already; only value is lowercased here. Null or empty
     * values never match, so a tool with missing fields simply falls through to its next field.
     */
    private static boolean containsIgnoreCase(String value, String lowerTerm) {
        if (TextUtils.isEmpty(value)) return false;
        return value.toLowerCase(Locale.ROOT).contains(lowerTerm);
    }

    /**
     * Copies every metadata field but no tools, giving the caller an empty section with the same
     * title, icon and flags to fill.
     */
    private static ToolCategory copyCategoryMeta(ToolCategory source) {
        ToolCategory copy = new ToolCategory();
        copy.id = source.id;
        copy.name = source.name;
        copy.description = source.description;
        copy.iconUrl = source.iconUrl;
        copy.iconKey = source.iconKey;
        copy.sortOrder = source.sortOrder;
        copy.isActive = source.isActive;
        copy.isFallback = source.isFallback;
        copy.localIconResId = source.localIconResId;
        return copy;
    }

    /**
     * Checks title, description, target type, target value, icon key and icon URL. Any one
     * containing the term is enough, so a query can match text the user never sees, such as part
     * of an icon URL.
     */
    private static boolean matchesItem(ToolItem item, String lowerTerm) {
        if (item == null) return false;
        return containsIgnoreCase(item.title, lowerTerm)
                || containsIgnoreCase(item.description, lowerTerm)
                || containsIgnoreCase(item.targetType, lowerTerm)
                || containsIgnoreCase(item.targetValue, lowerTerm)
                || containsIgnoreCase(item.iconKey, lowerTerm)
                || containsIgnoreCase(item.iconUrl, lowerTerm);
    }

    /**
     * Flattens sections into rows: one header carrying the section name, then one row per active
     * tool. A null list clears the display, and a section with no active tools gets no header.
     */
    private void buildRows(List<ToolCategory> data) {
        rows.clear();
        List<ToolCategory> source = data != null ? data : Collections.<ToolCategory>emptyList();
        for (ToolCategory category : source) {
            List<ToolItem> tools = getDisplayTools(category);
            if (category == null || tools.isEmpty()) continue;
            rows.add(Row.header(category.name));
            for (ToolItem tool : tools) {
                rows.add(Row.item(tool));
            }
        }
        // The whole list has been rebuilt, so a full data-set change is signalled rather than item
        // ranges.
        adapter.notifyDataSetChanged();
    }

    /**
     * Null items are ignored. Otherwise routing and usage tracking are handed to
     * ToolsNavigationHelper, with this activity as the context.
     */
    private void handleToolClick(ToolItem item) {
        if (item == null) return;
        ToolsNavigationHelper.open(this, item);
    }

    /**
     * Runs two steps in a fixed order: built-ins are added first, so grouping then places them
     * alongside server tools. A null input is treated as an empty catalogue, which yields only
     * built-in entries.
     */
    private List<ToolCategory> buildDisplayCategories(List<ToolCategory> server) {
        List<ToolCategory> base = server != null ? server : Collections.<ToolCategory>emptyList();
        List<ToolCategory> withVirtual = ensureBuiltInTools(base);
        return groupToolsByEntryType(withVirtual);
    }

    /**
     * Removes blocked and inactive entries from the server sections in place, then records which
     * known target types still have an active entry. It builds a default section holding a
     * built-in entry for each known type that has none. Type checks ignore case but do not trim.
     * The default section comes first when it has any tools, followed by the server sections in
     * their original order.
     */
    private List<ToolCategory> ensureBuiltInTools(List<ToolCategory> server) {
        filterBlockedTools(server);
        boolean hasDefaultResource = false;
        boolean hasWallpaper = false;
        boolean hasVideoParser = false;
        boolean hasWallpaperCreator = false;
        boolean hasHiddenImage = false;
        boolean hasMediaSearch = false;
        boolean hasShortDramaSearch = false;
        boolean hasMusicSearch = false;
        boolean hasWallpaperCollection = false;
        boolean hasAvatarWallpaper = false;
        boolean hasAvatarSearch = false;
        boolean hasRandomAnimeImage = false;
        boolean hasRandomSimpleAnimeImage = false;
        boolean hasShortVideoParser = false;
        boolean hasImageSetParser = false;
        boolean hasTangsanNovel = false;
        boolean hasXiangshuNovel = false;
        boolean hasComicBrowser = false;
        boolean hasManhuaDao = false;
        boolean hasKuaikanSearch = false;
        boolean hasAppCollection = false;
        boolean hasAppShare = false;
        // Each item goes through one else-if chain, so a single item sets at most one branch's
        // flags.
        for (ToolCategory category : server) {
            for (ToolItem item : getDisplayTools(category)) {
                String type = item.targetType;
                if ("resource_requests".equalsIgnoreCase(type)) {
                    hasDefaultResource = true;
                } else if ("wallpaper_engine".equalsIgnoreCase(type)) {
                    hasWallpaper = true;
                } else if ("short_video_parser".equalsIgnoreCase(type)) {
                    // A server short-video entry sets both short-video flags, so neither
                    // short-video block below adds a built-in copy.
                    hasVideoParser = true;
                    hasShortVideoParser = true;
                } else if ("wallpaper_creator".equalsIgnoreCase(type)) {
                    hasWallpaperCreator = true;
                } else if ("media_search".equalsIgnoreCase(type)) {
                    hasMediaSearch = true;
                } else if ("short_drama_search".equalsIgnoreCase(type)) {
                    hasShortDramaSearch = true;
                } else if ("music_search".equalsIgnoreCase(type)) {
                    hasMusicSearch = true;
                } else if ("wallpaper_collection".equalsIgnoreCase(type)) {
                    hasWallpaperCollection = true;
                } else if ("avatar_wallpaper".equalsIgnoreCase(type)) {
                    hasAvatarWallpaper = true;
                } else if ("avatar_wallpaper_search".equalsIgnoreCase(type)) {
                    hasAvatarSearch = true;
                } else if ("random_anime".equalsIgnoreCase(type)) {
                    hasRandomAnimeImage = true;
                } else if ("random_anime_simple".equalsIgnoreCase(type)) {
                    hasRandomSimpleAnimeImage = true;
                } else if ("short_video_parser".equalsIgnoreCase(type)) {
                    hasShortVideoParser = true;
                } else if ("love_letter".equalsIgnoreCase(type)
                        || "love_generator".equalsIgnoreCase(type)
                        || "tf_lipstick".equalsIgnoreCase(type)
                        || "marriage_certificate".equalsIgnoreCase(type)
                        || "sign_board_pig".equalsIgnoreCase(type)
                        || "sign_board_bear".equalsIgnoreCase(type)) {
                    // matched here so the checks below are skipped
                } else if ("hidden_image".equalsIgnoreCase(type)) {
                    hasHiddenImage = true;
                } else if ("comic_browser".equalsIgnoreCase(type)) {
                    hasComicBrowser = true;
                } else if ("manhua_dao".equalsIgnoreCase(type)) {
                    hasManhuaDao = true;
                } else if ("kuaikan_manhua_search".equalsIgnoreCase(type)) {
                    hasKuaikanSearch = true;
                } else if ("xiangshu_novel".equalsIgnoreCase(type)) {
                    hasXiangshuNovel = true;
                } else if ("tangsan_novel".equalsIgnoreCase(type)) {
                    hasTangsanNovel = true;
                } else if ("image_set_parser".equalsIgnoreCase(type)) {
                    hasImageSetParser = true;
                } else if ("app_collection".equalsIgnoreCase(type)) {
                    hasAppCollection = true;
                } else if ("app_share".equalsIgnoreCase(type)) {
                    hasAppShare = true;
                }
            }
        }

        List<ToolCategory> combined = new ArrayList<>();
        // Called with a throwaway list and no existing section, so it always returns a fresh
        // default section. Where that section goes in the result is decided at the end of this
        // method.
        ToolCategory fallback = ensureDefaultCategory(new ArrayList<>(), null);

        // Each block follows the same pattern. It builds an internal item with a localized title
        // and description, the target type that the navigation switch routes on, an icon key, and
        // the local icon resolved from that key.
        if (!hasDefaultResource) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_category_default),
                    getString(R.string.tools_category_default_desc),
                    "resource_requests",
                    null);
            item.iconKey = "toolbox";
            item.localIconResId = IconRegistry.resolve("toolbox");
            fallback.addTool(item);
        }

        if (!hasWallpaper) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_wallpaper_title),
                    getString(R.string.tools_wallpaper_desc),
                    "wallpaper_engine",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasVideoParser) {
            // Setting this flag when the entry is added here stops the short_video_parser block
            // further down from adding a second, identical entry.
            hasShortVideoParser = true;
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_short_video_title),
                    getString(R.string.tools_short_video_desc),
                    "short_video_parser",
                    null);
            item.iconKey = "video";
            item.localIconResId = IconRegistry.resolve("video");
            fallback.addTool(item);
        }

        if (!hasWallpaperCreator) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_wallpaper_creator_title),
                    getString(R.string.tools_wallpaper_creator_desc),
                    "wallpaper_creator",
                    null);
            item.iconKey = "edit";
            item.localIconResId = IconRegistry.resolve("edit");
            fallback.addTool(item);
        }

        if (!hasMediaSearch) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_media_search_title),
                    getString(R.string.tools_media_search_desc),
                    "media_search",
                    null);
            item.iconKey = "search";
            item.localIconResId = IconRegistry.resolve("search");
            fallback.addTool(item);
        }

        if (!hasShortDramaSearch) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_short_drama_title),
                    getString(R.string.tools_short_drama_desc),
                    "short_drama_search",
                    null);
            item.iconKey = "video";
            item.localIconResId = IconRegistry.resolve("video");
            fallback.addTool(item);
        }

        if (!hasMusicSearch) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_music_search_title),
                    getString(R.string.tools_music_search_desc),
                    "music_search",
                    null);
            item.iconKey = "music";
            item.localIconResId = IconRegistry.resolve("music");
            fallback.addTool(item);
        }

        if (!hasWallpaperCollection) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_wallpaper_collection_title),
                    getString(R.string.tools_wallpaper_collection_desc),
                    "wallpaper_collection",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasAvatarWallpaper) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_avatar_wallpaper_title),
                    getString(R.string.tools_avatar_wallpaper_desc),
                    "avatar_wallpaper",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasAvatarSearch) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_avatar_wallpaper_search_title),
                    getString(R.string.tools_avatar_wallpaper_search_desc),
                    "avatar_wallpaper_search",
                    null);
            item.iconKey = "search";
            item.localIconResId = IconRegistry.resolve("search");
            fallback.addTool(item);
        }

        if (!hasRandomAnimeImage) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_random_anime_title),
                    getString(R.string.tools_random_anime_desc),
                    "random_anime",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasRandomSimpleAnimeImage) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_random_anime_simple_title),
                    getString(R.string.tools_random_anime_simple_desc),
                    "random_anime_simple",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasShortVideoParser) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_short_video_title),
                    getString(R.string.tools_short_video_desc),
                    "short_video_parser",
                    null);
            item.iconKey = "video";
            item.localIconResId = IconRegistry.resolve("video");
            fallback.addTool(item);
        }

        if (!hasHiddenImage) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_hidden_image_title),
                    getString(R.string.tools_hidden_image_desc),
                    "hidden_image",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasComicBrowser) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_comic_title),
                    getString(R.string.tools_comic_desc),
                    "comic_browser",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasManhuaDao) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_manhua_dao_title),
                    getString(R.string.tools_manhua_dao_desc),
                    "manhua_dao",
                    null);
            item.iconKey = "collection";
            item.localIconResId = IconRegistry.resolve("collection");
            fallback.addTool(item);
        }

        if (!hasKuaikanSearch) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_kuaikan_manhua_title),
                    getString(R.string.tools_kuaikan_manhua_desc),
                    "kuaikan_manhua_search",
                    null);
            item.iconKey = "search";
            item.localIconResId = IconRegistry.resolve("search");
            fallback.addTool(item);
        }

        if (!hasXiangshuNovel) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_xiangshu_novel_title),
                    getString(R.string.tools_xiangshu_novel_desc),
                    "xiangshu_novel",
                    null);
            item.iconKey = "collection";
            item.localIconResId = IconRegistry.resolve("collection");
            fallback.addTool(item);
        }

        if (!hasTangsanNovel) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_tangsan_novel_title),
                    getString(R.string.tools_tangsan_novel_desc),
                    "tangsan_novel",
                    null);
            item.iconKey = "collection";
            item.localIconResId = IconRegistry.resolve("collection");
            fallback.addTool(item);
        }

        if (!hasImageSetParser) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_image_set_title),
                    getString(R.string.tools_image_set_desc),
                    "image_set_parser",
                    null);
            item.iconKey = "image";
            item.localIconResId = IconRegistry.resolve("image");
            fallback.addTool(item);
        }

        if (!hasAppCollection) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_app_collection_title),
                    getString(R.string.tools_app_collection_desc),
                    "app_collection",
                    null);
            item.iconKey = "collection";
            item.localIconResId = IconRegistry.resolve("collection");
            fallback.addTool(item);
        }

        if (!hasAppShare) {
            ToolItem item = ToolItem.createInternal(getString(R.string.tools_app_share_title),
                    getString(R.string.tools_app_share_desc),
                    "app_share",
                    null);
            item.iconKey = "share";
            item.localIconResId = IconRegistry.resolve("share");
            fallback.addTool(item);
        }

        // Server sections keep their order after the default one. With the default section at
        // index 0, its built-ins are met first and so lead their groups after regrouping.
        combined.addAll(server);
        if (fallback.getTools().size() > 0) {
            combined.add(0, fallback);
        }
        return combined;
    }

    /**
     * Returns existing unchanged when one is given. Otherwise it creates the default toolbox
     * section, appends it to combined and returns it.
     */
    private ToolCategory ensureDefaultCategory(List<ToolCategory> combined, ToolCategory existing) {
        if (existing != null) {
            return existing;
        }
        ToolCategory fallback = ToolCategory.createInternal(getString(R.string.tools_category_default),
                getString(R.string.tools_category_default_desc));
        fallback.iconKey = "toolbox";
        fallback.localIconResId = IconRegistry.resolve("toolbox");
        combined.add(fallback);
        return fallback;
    }

    /**
     * Regroups every active tool into sections keyed by normalizeEntryType, discarding the
     * incoming section structure. Tools whose type is empty map to other and are left out
     * entirely. Sections are created on first use, and tools are appended in the order they are
     * met. Output follows ENTRY_TYPE_ORDER; for example, tools of type media_search,
     * wallpaper_engine and short_video_parser yield common, video and image sections in that
     * order. An empty input, or one with no groupable tool, gives an empty list.
     */
    private List<ToolCategory> groupToolsByEntryType(List<ToolCategory> categories) {
        if (categories == null || categories.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, ToolCategory> grouped = new LinkedHashMap<>();
        for (ToolCategory category : categories) {
            List<ToolItem> tools = getDisplayTools(category);
            if (tools.isEmpty()) continue;
            for (ToolItem tool : tools) {
                String entryType = normalizeEntryType(tool.targetType);
                if (ENTRY_TYPE_OTHER.equals(entryType)) {
                    continue;
                }
                ToolCategory target = grouped.get(entryType);
                if (target == null) {
                    target = createEntryTypeCategory(entryType);
                    grouped.put(entryType, target);
                }
                target.addTool(tool);
            }
        }
        // An empty map here means every active tool had an empty target type.
        if (grouped.isEmpty()) {
            return Collections.emptyList();
        }
        List<ToolCategory> ordered = new ArrayList<>();
        for (String entryType : ENTRY_TYPE_ORDER) {
            // Removing each ordered key leaves in the map only keys outside ENTRY_TYPE_ORDER,
            // which the step below appends.
            ToolCategory category = grouped.remove(entryType);
            if (category != null && !getDisplayTools(category).isEmpty()) {
                ordered.add(category);
            }
        }
        if (!grouped.isEmpty()) {
            ordered.addAll(grouped.values());
        }
        return ordered;
    }

    /**
     * Builds an empty section for one entry type. The name, description and icons are set again
     * after createInternal, from the same meta.
     */
    private ToolCategory createEntryTypeCategory(String entryType) {
        EntryTypeMeta meta = resolveEntryTypeMeta(entryType);
        ToolCategory category = ToolCategory.createInternal(meta.title, meta.description);
        category.name = meta.title;
        category.description = meta.description;
        category.iconKey = meta.iconKey;
        category.localIconResId = meta.iconResId;
        return category;
    }

    /**
     * Maps an entry type to its localized section title, its description and an icon key, with the
     * icon resource resolved from that key. Common, other and any unknown key all share the
     * default toolbox text and icon, so those sections look alike.
     */
    private EntryTypeMeta resolveEntryTypeMeta(String entryType) {
        String title;
        String description;
        String iconKey;
        switch (entryType) {
            case ENTRY_TYPE_VIDEO:
                title = getString(R.string.tools_category_video_title);
                description = getString(R.string.tools_category_video_desc);
                iconKey = "video";
                break;
            case ENTRY_TYPE_IMAGE:
                title = getString(R.string.tools_category_image_title);
                description = getString(R.string.tools_category_image_desc);
                iconKey = "image";
                break;
            case ENTRY_TYPE_CREATIVE:
                title = getString(R.string.tools_category_creative_title);
                description = getString(R.string.tools_category_creative_desc);
                iconKey = "collection";
                break;
            case ENTRY_TYPE_COMMON:
            case ENTRY_TYPE_OTHER:
            default:
                title = getString(R.string.tools_category_default);
                description = getString(R.string.tools_category_default_desc);
                iconKey = "toolbox";
                break;
        }
        // The icon resource is resolved here, so a section created from this meta carries both an
        // icon key and a local icon.
        int iconRes = IconRegistry.resolve(iconKey);
        return new EntryTypeMeta(title, description, iconKey, iconRes);
    }

    /**
     * Returns a new list of the non-null, active tools. When the section has no tools it returns
     * Collections.emptyList, which is immutable, so callers must not add to the result.
     */
    private List<ToolItem> getDisplayTools(ToolCategory category) {
        List<ToolItem> source = category.getTools();
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }
        List<ToolItem> filtered = new ArrayList<>();
        for (ToolItem item : source) {
            if (item == null || !item.isActive) continue;
            filtered.add(item);
        }
        return filtered;
    }

    /**
     * Rewrites each server section's tool list in place. It drops null and inactive items and any
     * item whose target type is exactly in BLOCKED_IMAGE_TARGETS. The set lookup is case-sensitive
     * and untrimmed. Because the passed sections are mutated, all later steps see only the
     * filtered tools.
     */
    private void filterBlockedTools(List<ToolCategory> server) {
        for (ToolCategory category : server) {
            List<ToolItem> tools = category.getTools();
            if (tools == null || tools.isEmpty()) continue;
            List<ToolItem> filtered = new ArrayList<>();
            for (ToolItem item : tools) {
                if (item == null || !item.isActive) continue;
                // Items without a target type pass through here, although grouping later maps them
                // to other and leaves them out of the display.
                if (item.targetType == null) {
                    filtered.add(item);
                    continue;
                }
                String type = item.targetType;
                if (BLOCKED_IMAGE_TARGETS.contains(type)) {
                    continue;
                }
                filtered.add(item);
            }
            // The private tools list is reached by reflection and its contents replaced. If the
            // field lookup, the access or the cast throws, the exception is swallowed and that
            // section keeps its original tools.
            try {
                java.lang.reflect.Field field = ToolCategory.class.getDeclaredField("tools");
                field.setAccessible(true);
                List<ToolItem> list = (List<ToolItem>) field.get(category);
                list.clear();
                list.addAll(filtered);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Classifies a target type by substring after trimming and lowercasing. It tests video first,
     * then image or wallpaper, then the creative keywords, and the first hit wins. Examples:
     * short_video_parser is video; wallpaper_creator is image, because wallpaper is checked before
     * the creative words; sign_board_pig is creative; music_search is common; null or empty is
     * other.
     */
    private String normalizeEntryType(String targetType) {
        if (TextUtils.isEmpty(targetType)) {
            return ENTRY_TYPE_OTHER;
        }
        String type = targetType.trim().toLowerCase(Locale.ROOT);
        if (type.contains("video") || type.contains("short_video")) {
            return ENTRY_TYPE_VIDEO;
        }
        if (type.contains("image") || type.contains("wallpaper")) {
            return ENTRY_TYPE_IMAGE;
        }
        if (type.contains("love") || type.contains("sign") || type.contains("generator") || type.contains("creative")) {
            return ENTRY_TYPE_CREATIVE;
        }
        return ENTRY_TYPE_COMMON;
    }

    /**
     * Immutable bundle of the resolved section text and icon, built only by resolveEntryTypeMeta.
     */
    private static class EntryTypeMeta {
        final String title;
        final String description;
        final String iconKey;
        final int iconResId;

        EntryTypeMeta(String title, String description, String iconKey, int iconResId) {
            this.title = title;
            this.description = description;
            this.iconKey = iconKey;
            this.iconResId = iconResId;
        }
    }

    // Data model
    private static class Row {
        /**
         * Row kinds double as RecyclerView view types: the adapter inflates a section header for 0
         * and a tool card for anything else.
         */
        static final int TYPE_HEADER = 0;
        static final int TYPE_ITEM = 1;

        final int type;
        final String header;
        final ToolItem item;

        Row(int type, String header, ToolItem item) {
            this.type = type;
            this.header = header;
            this.item = item;
        }

        /**
         * Header rows carry only text and item rows only a tool, with the other field left null.
         * The adapter reads just the field that matches the row type.
         */
        static Row header(String text) {
            return new Row(TYPE_HEADER, text, null);
        }

        static Row item(ToolItem toolItem) {
            return new Row(TYPE_ITEM, null, toolItem);
        }
    }

    // Adapter
    private static class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Click callback supplied by the activity. The adapter keeps the activity's own rows list,
         * so after a notify call it always shows the current rows.
         */
        interface OnItemClick { void onClick(ToolItem item); }

        private final List<Row> data;
        private final OnItemClick listener;

        ToolsAdapter(List<Row> data, OnItemClick listener) {
            this.data = data;
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type is returned directly as the view type, which is what lets
            // onCreateViewHolder pick the layout.
            return data.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Any view type other than the header type gets the card layout.
            if (viewType == Row.TYPE_HEADER) {
                View view = inflater.inflate(R.layout.item_tools_section, parent, false);
                return new HeaderVH(view);
            } else {
                View view = inflater.inflate(R.layout.item_tools_card, parent, false);
                return new ItemVH(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Row row = data.get(position);
            // Binding is chosen by holder class, and the holder class follows the row type, so a
            // header row always reaches HeaderVH.
            if (holder instanceof HeaderVH) {
                ((HeaderVH) holder).bind(row.header);
            } else if (holder instanceof ItemVH) {
                ((ItemVH) holder).bind(row.item, listener);
            }
        }

        @Override
        public int getItemCount() { return data.size(); }

        static class HeaderVH extends RecyclerView.ViewHolder {
            final TextView title;

            HeaderVH(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.sectionTitle);
            }

            void bind(String text) {
                // A null section name shows as blank text instead of leaving old text on a
                // recycled header.
                title.setText(text == null ? "" : text);
            }
        }

        static class ItemVH extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView title;
            final TextView desc;

            ItemVH(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.toolIcon);
                title = itemView.findViewById(R.id.toolTitle);
                desc = itemView.findViewById(R.id.toolDesc);
            }

            /**
             * Sets the text and icon and attaches a click listener for this item. The listener is
             * replaced on every bind, so a recycled card opens the tool it currently shows.
             */
            void bind(ToolItem item, OnItemClick listener) {
                title.setText(item.title);
                // A missing description shows blank text, rather than the text left over from a
                // recycled card.
                desc.setText(TextUtils.isEmpty(item.description) ? "" : item.description);

                // Icon choice: a remote URL loads with the local icon, or the info icon, as
                // placeholder; without a URL the local icon is used; with neither, the info icon.
                // Example: an empty URL and localIconResId 0 give ic_icon_info.
                int fallback = item.localIconResId != 0 ? item.localIconResId : R.drawable.ic_icon_info;
                if (!TextUtils.isEmpty(item.iconUrl)) {
                    HotkpImageLoader.load(icon, item.iconUrl, builder -> builder.placeholder(fallback));
                } else if (item.localIconResId != 0) {
                    icon.setImageResource(item.localIconResId);
                } else {
                    icon.setImageResource(fallback);
                }

                itemView.setOnClickListener(v -> {
                    if (listener != null) listener.onClick(item);
                });
            }
        }
    }

    private static final String ENTRY_TYPE_VIDEO = "entry_type_video";

    private static final String ENTRY_TYPE_IMAGE = "entry_type_image";

    private static final String ENTRY_TYPE_CREATIVE = "entry_type_creative";

    private static final String ENTRY_TYPE_COMMON = "entry_type_common";

    private static final String ENTRY_TYPE_OTHER = "entry_type_other";

    /**
     * Display order of the grouped sections. Any group not listed here is appended after these, in
     * creation order.
     */
    private static final List<String> ENTRY_TYPE_ORDER = Arrays.asList(
            ENTRY_TYPE_COMMON,
            ENTRY_TYPE_VIDEO,
            ENTRY_TYPE_IMAGE,
            ENTRY_TYPE_CREATIVE,
            ENTRY_TYPE_OTHER
    );

    /**
     * Target types removed from server sections before built-ins are added and before grouping.
     * Matching is by exact, case-sensitive string.
     */
    private static final Set<String> BLOCKED_IMAGE_TARGETS = new HashSet<>(Arrays.asList(
            // 标牌/签名
            "sign_board_pig",
            "sign_board_bear",
            "sign_board_tuanzi",
            "sign_board_candy_girl",
            "sign_board_soft_girl",
            // 手写相关
            "handwrite_hope",
            "handwrite_new_year",
            "handwrite_top_scorer",
            "handwrite_no_direction",
            "handwrite_undefeated",
            "handwrite_dont_doubt",
            "handwrite_super_happy",
            "handwrite_love_yourself",
            "handwrite_meet_you",
            "handwrite_my_love_only",
            "handwrite_stay",
            "handwrite_time",
            "handwrite_paper",
            // 娱乐/表情
            "entertainment_color_bottle",
            "entertainment_bottle_love",
            "emoji_make_friends",
            "emoji_add",
            "emoji_newbie",
            "emoji_bad_news",
            "emoji_lift",
            "emoji_police",
            // 特定图片生成
            "cp_sign",
            "cp_hourglass",
            "cp_post_office",
            "cp_system",
            "cp_fantasy_west",
            "cp_fantasy_east",
            "random_anime_simple",
            // 创意图像
            "love_letter",
            "love_generator",
            "tf_lipstick",
            "marriage_certificate"
    ));

    /**
     * Routes a tool to its screen by target type and records each open with ToolUsageTracker.
     */
    public static class ToolsNavigationHelper {

        public static void open(Context context, ToolItem item) {
            if (context == null || item == null) return;
            // The type is trimmed and lowercased before matching, so a server value such as
            // Music_Search still routes. An empty type becomes browser, which shows the
            // not-supported tip.
            String type = TextUtils.isEmpty(item.targetType) ? "browser" : item.targetType.trim().toLowerCase(Locale.ROOT);
            String[] texts = resolveDisplayText(context, item, type);
            // Usage is recorded before routing, so opens of unsupported types are recorded too,
            // using the resolved title and description.
            ToolUsageTracker.recordUsage(context, type, texts[0], texts[1]);

            // Each case returns right after starting its screen, so a tap triggers at most one
            // action.
            switch (type) {
                case "resource_requests":
                    ResourcePostsActivity.open(context);
                    return;
                case "wallpaper_engine":
                    WallpaperEngineListActivity.open(context);
                    return;
                case "short_video_parser":
                    context.startActivity(new android.content.Intent(context, ShortVideoParserActivity.class));
                    return;
                case "wallpaper_creator":
                    context.startActivity(new android.content.Intent(context, WallpaperCreatorActivity.class));
                    return;
                case "media_search":
                    context.startActivity(new android.content.Intent(context, MediaSearchActivity.class));
                    return;
                case "short_drama_search":
                    context.startActivity(new android.content.Intent(context, ShortDramaSearchActivity.class));
                    return;
                case "music_search":
                    context.startActivity(new android.content.Intent(context, MusicSearchActivity.class));
                    return;
                case "wallpaper_collection":
                    context.startActivity(new android.content.Intent(context, WallpaperCollectionActivity.class));
                    return;
                case "avatar_wallpaper":
                    context.startActivity(new android.content.Intent(context, AvatarWallpaperActivity.class));
                    return;
                case "avatar_wallpaper_search":
                    context.startActivity(new android.content.Intent(context, AvatarWallpaperSearchActivity.class));
                    return;
                case "random_anime":
                    context.startActivity(new android.content.Intent(context, RandomAnimeImageActivity.class));
                    return;
                case "random_anime_simple":
                    context.startActivity(new android.content.Intent(context, RandomSimpleAnimeImageActivity.class));
                    return;
                case "hidden_image":
                    context.startActivity(new android.content.Intent(context, HiddenImageActivity.class));
                    return;
                case "comic_browser":
                    context.startActivity(new android.content.Intent(context, ComicBrowserActivity.class));
                    return;
                case "manhua_dao":
                    context.startActivity(new android.content.Intent(context, ManhuaDaoActivity.class));
                    return;
                case "kuaikan_manhua_search":
                    context.startActivity(new android.content.Intent(context, KuaikanMangaSearchActivity.class));
                    return;
                case "xiangshu_novel":
                    context.startActivity(new android.content.Intent(context, XiangshuNovelActivity.class));
                    return;
                case "tangsan_novel":
                    context.startActivity(new android.content.Intent(context, TangsanNovelActivity.class));
                    return;
                case "image_set_parser":
                    context.startActivity(new android.content.Intent(context, ImageSetParserActivity.class));
                    return;
                case "browser":
                    PopTip.show(context.getString(R.string.tools_not_supported));
                    return;
                // Both types open the same collection screen.
                case "app_collection":
                case "app_share":
                    context.startActivity(new android.content.Intent(context, AppCollectionActivity.class));
                    return;
                // Any unknown type shows the not-supported tip.
                default:
                    PopTip.show(context.getString(R.string.tools_not_supported));
            }
        }

        /**
         * Starts the template image generator with a title, an endpoint and three string arrays
         * (parameter keys, field labels and hints), each under its own extra key.
         */
        private static void openImageGenerator(Context context, String title, String endpoint,
                                              String[] paramKeys, String[] labels, String[] hints) {
            android.content.Intent intent = new android.content.Intent(context, TemplateImageGeneratorActivity.class);
            intent.putExtra("extra_title", title);
            intent.putExtra("extra_endpoint", endpoint);
            intent.putExtra("extra_param_keys", paramKeys);
            intent.putExtra("extra_field_labels", labels);
            intent.putExtra("extra_field_hints", hints);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the pair of title and description for usage tracking. When the item has both, they
     * are used as they are. Otherwise each missing part is filled from the string resources for
     * the type. After that, the title falls back to the type itself and the description to a
     * generic text. Example: an empty title with a set description and type music_search gives the
     * music search title with the item's own description; an unknown type with no title gives the
     * type string as title.
     */
    private static String[] resolveDisplayText(Context context, ToolItem item, String type) {
        String title = item != null ? item.title : "";
        String desc = item != null ? item.description : "";
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
            return new String[]{title, desc};
        }
        int titleRes = 0;
        int descRes = 0;
        switch (type) {
            case "media_search":
                titleRes = R.string.tools_media_search_title;
                descRes = R.string.tools_media_search_desc;
                break;
            case "short_drama_search":
                titleRes = R.string.tools_short_drama_title;
                descRes = R.string.tools_short_drama_desc;
                break;
            case "random_anime":
                titleRes = R.string.tools_random_anime_title;
                descRes = R.string.tools_random_anime_desc;
                break;
            case "random_anime_simple":
                titleRes = R.string.tools_random_image_simple_title;
                descRes = R.string.tools_random_image_simple_desc;
                break;
            case "resource_requests":
                titleRes = R.string.tools_resource_title;
                descRes = R.string.tools_resource_desc;
                break;
            case "short_video_parser":
                titleRes = R.string.tools_short_video_title;
                descRes = R.string.tools_short_video_desc;
                break;
            case "wallpaper_engine":
                titleRes = R.string.tools_wallpaper_title;
                descRes = R.string.tools_wallpaper_desc;
                break;
            case "wallpaper_creator":
                titleRes = R.string.tools_wallpaper_creator_title;
                descRes = R.string.tools_wallpaper_creator_desc;
                break;
            case "music_search":
                titleRes = R.string.tools_music_search_title;
                descRes = R.string.tools_music_search_desc;
                break;
            case "wallpaper_collection":
                titleRes = R.string.tools_wallpaper_collection_title;
                descRes = R.string.tools_wallpaper_collection_desc;
                break;
            case "avatar_wallpaper":
                titleRes = R.string.tools_avatar_wallpaper_title;
                descRes = R.string.tools_avatar_wallpaper_desc;
                break;
            case "avatar_wallpaper_search":
                titleRes = R.string.tools_avatar_search_title;
                descRes = R.string.tools_avatar_search_desc;
                break;
            case "hidden_image":
                titleRes = R.string.tools_hidden_image_title;
                descRes = R.string.tools_hidden_image_desc;
                break;
            case "comic_browser":
                titleRes = R.string.tools_comic_title;
                descRes = R.string.tools_comic_desc;
                break;
            case "manhua_dao":
                titleRes = R.string.tools_manhua_dao_title;
                descRes = R.string.tools_manhua_dao_desc;
                break;
            case "kuaikan_manhua_search":
                titleRes = R.string.tools_kuaikan_manhua_title;
                descRes = R.string.tools_kuaikan_manhua_desc;
                break;
            case "xiangshu_novel":
                titleRes = R.string.tools_xiangshu_novel_title;
                descRes = R.string.tools_xiangshu_novel_desc;
                break;
            case "tangsan_novel":
                titleRes = R.string.tools_tangsan_novel_title;
                descRes = R.string.tools_tangsan_novel_desc;
                break;
            case "image_set_parser":
                titleRes = R.string.tools_image_set_title;
                descRes = R.string.tools_image_set_desc;
                break;
            case "app_collection":
                titleRes = R.string.tools_app_collection_title;
                descRes = R.string.tools_app_collection_desc;
                break;
            case "app_share":
                titleRes = R.string.tools_app_share_title;
                descRes = R.string.tools_app_share_desc;
                break;
            default:
                break;
        }
        // Only an empty part is replaced, so a server-supplied title is kept even when the
        // description comes from resources.
        if (titleRes != 0 && TextUtils.isEmpty(title)) {
            title = context.getString(titleRes);
        }
        if (descRes != 0 && TextUtils.isEmpty(desc)) {
            desc = context.getString(descRes);
        }
        // When the type has no resource pair, the type string is the last fallback for the title,
        // and a generic resource text is the last fallback for the description.
        if (TextUtils.isEmpty(title)) {
            title = type;
        }
        if (TextUtils.isEmpty(desc)) {
            desc = context.getString(R.string.tools_more_entry_desc);
        }
        return new String[]{title, desc};
    }
}
