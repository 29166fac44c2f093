/*
 * Shows a tabbed list of tools and opens the matching screen, image generator, external link,
 * in-app browser page or share flow when a tool is tapped. loadTools passes an empty source
 * through buildDisplayCategories: ensureBuiltInTools appends every missing built-in tool, then
 * groupToolsByEntryType regroups all visible tools into common, video, image and creative tabs.
 * renderCategories rebuilds the tabs from the shared categories list and selectedCategoryIndex,
 * and bindSelectedCategory inflates one row per tool of the chosen tab. Blocked target types are
 * skipped wherever tools are counted, grouped, shown or matched to a template.
 */
package com.gartaria.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.BaseOkHttpX;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.AppCollectionActivity;
import com.gartaria.app.activity.AvatarWallpaperActivity;
import com.gartaria.app.activity.AvatarWallpaperSearchActivity;
import com.gartaria.app.activity.BrowserActivity;
import com.gartaria.app.activity.ComicBrowserActivity;
import com.gartaria.app.activity.HiddenImageActivity;
import com.gartaria.app.activity.ImageSetParserActivity;
import com.gartaria.app.activity.LoveLetterActivity;
import com.gartaria.app.activity.MediaSearchActivity;
import com.gartaria.app.activity.MusicSearchActivity;
import com.gartaria.app.activity.RandomAnimeImageActivity;
import com.gartaria.app.activity.RandomSimpleAnimeImageActivity;
import com.gartaria.app.activity.ResourcePostsActivity;
import com.gartaria.app.activity.ShortDramaSearchActivity;
import com.gartaria.app.activity.ShortVideoParserActivity;
import com.gartaria.app.activity.TemplateImageGeneratorActivity;
import com.gartaria.app.activity.WallpaperCollectionActivity;
import com.gartaria.app.activity.WallpaperCreatorActivity;
import com.gartaria.app.activity.WallpaperEngineListActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.ToolCategory;
import com.gartaria.app.data.ToolItem;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.DeviceIdUtil;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.util.IconRegistry;
import com.gartaria.app.util.RemoteConfigStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ToolsFragment extends Fragment {

    /**
     * Log tag used by the share paths when a share intent cannot be started or the APK copy fails.
     */
    private static final String TAG = "ToolsFragment";
    /**
     * Target types hidden wherever tools are counted, grouped, displayed or matched to a template
     * definition. isBlockedImageTool lowercases with Locale.ROOT before the lookup, so every entry
     * here must be written in lowercase or it will never match. For example, a server type
     * "Cp_Sign" becomes "cp_sign" and is blocked, while an entry added here as "Cp_Sign" would
     * block nothing.
     */
    private static final Set<String> BLOCKED_IMAGE_TARGETS = new HashSet<>(Arrays.asList(
            "sign_board_pig",
            "sign_board_bear",
            "sign_board_tuanzi",
            "sign_board_candy_girl",
            "sign_board_soft_girl",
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
            "entertainment_color_bottle",
            "entertainment_bottle_love",
            "emoji_make_friends",
            "emoji_add",
            "emoji_newbie",
            "emoji_bad_news",
            "emoji_lift",
            "emoji_police",
            "cp_sign",
            "cp_hourglass",
            "cp_post_office",
            "cp_system",
            "cp_fantasy_west",
            "cp_fantasy_east",
            "random_anime_simple"
    ));
    /**
     * Synthetic group keys returned by normalizeEntryType. They are not tool target types; they
     * serve only as map keys in groupToolsByEntryType and as switch cases in resolveEntryTypeMeta.
     */
    private static final String ENTRY_TYPE_COMMON = "entry_type_common";
    private static final String ENTRY_TYPE_VIDEO = "entry_type_video";
    private static final String ENTRY_TYPE_IMAGE = "entry_type_image";
    private static final String ENTRY_TYPE_CREATIVE = "entry_type_creative";
    /**
     * Group for empty, blocked or unrecognised target types. groupToolsByEntryType drops tools in
     * this group instead of giving them a tab.
     */
    private static final String ENTRY_TYPE_OTHER = "entry_type_other";
    /**
     * Fixed tab order. groupToolsByEntryType emits groups in this sequence and skips any that have
     * no visible tools. For example, with only image and video tools present, the tabs read video,
     * then image, whatever order the tools arrived in.
     */
    private static final List<String> ENTRY_TYPE_ORDER = Arrays.asList(
            ENTRY_TYPE_COMMON,
            ENTRY_TYPE_VIDEO,
            ENTRY_TYPE_IMAGE,
            ENTRY_TYPE_CREATIVE,
            ENTRY_TYPE_OTHER
    );

    /**
     * Image-template tools that open TemplateImageGeneratorActivity. Each definition lists, in
     * order: the target type, title and description string ids, the endpoint, the request
     * parameter keys, one label id per key, optional hint ids (null means every field uses the
     * generic input hint), the icon key, and a tip string id where 0 means the generic generate
     * tip. ensureBuiltInTools appends any unblocked definition that is missing, and
     * findTemplateTool matches taps against targetType case-insensitively.
     */
    private static final TemplateToolDefinition[] ADDITIONAL_TEMPLATE_TOOLS = new TemplateToolDefinition[]{
            new TemplateToolDefinition(
                    "sign_board_tuanzi",
                    R.string.tools_sign_tuanzi_title,
                    R.string.tools_sign_tuanzi_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_jupai_tuanzi.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_sign_text},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "sign_board_candy_girl",
                    R.string.tools_sign_candy_title,
                    R.string.tools_sign_candy_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_jupai_mengmei.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_sign_text},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "sign_board_soft_girl",
                    R.string.tools_sign_soft_girl_title,
                    R.string.tools_sign_soft_girl_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_jupai_girl.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_sign_text},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_hope",
                    R.string.tools_handwrite_hope_title,
                    R.string.tools_handwrite_hope_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_xiwang.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_new_year",
                    R.string.tools_handwrite_new_year_title,
                    R.string.tools_handwrite_new_year_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_xinniankuaile.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_top_scorer",
                    R.string.tools_handwrite_top_scorer_title,
                    R.string.tools_handwrite_top_scorer_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_langman.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_no_direction",
                    R.string.tools_handwrite_no_direction_title,
                    R.string.tools_handwrite_no_direction_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_fengxiang.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_undefeated",
                    R.string.tools_handwrite_undefeated_title,
                    R.string.tools_handwrite_undefeated_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_bubai.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_dont_doubt",
                    R.string.tools_handwrite_dont_doubt_title,
                    R.string.tools_handwrite_dont_doubt_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_biezhiyiwodeai.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_super_happy",
                    R.string.tools_handwrite_super_happy_title,
                    R.string.tools_handwrite_super_happy_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_baituo.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_love_yourself",
                    R.string.tools_handwrite_love_yourself_title,
                    R.string.tools_handwrite_love_yourself_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/tu_shouxie_airenxianaiji.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_meet_you",
                    R.string.tools_handwrite_meet_you_title,
                    R.string.tools_handwrite_meet_you_desc,
                    "https://api.dragonlongzhu.cn/api/tu_shouxie_ynxy.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text_two},
                    new int[]{R.string.generator_hint_two_chars},
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "entertainment_color_bottle",
                    R.string.tools_entertainment_color_bottle_title,
                    R.string.tools_entertainment_color_bottle_desc,
                    "https://api.dragonlongzhu.cn/api/tu_ngp_caise.php",
                    new String[]{"name"},
                    new int[]{R.string.generator_field_name_three},
                    null,
                    "image",
                    0
            ),
            new TemplateToolDefinition(
                    "entertainment_bottle_love",
                    R.string.tools_entertainment_bottle_love_title,
                    R.string.tools_entertainment_bottle_love_desc,
                    "https://api.dragonlongzhu.cn/api/tu_ngp_biaobai.php",
                    new String[]{"n1", "n2"},
                    new int[]{R.string.generator_field_name1, R.string.generator_field_name2},
                    null,
                    "image",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_my_love_only",
                    R.string.tools_handwrite_my_love_only_title,
                    R.string.tools_handwrite_my_love_only_desc,
                    "https://api.dragonlongzhu.cn/api/tu_shouxie_lyyai.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_stay",
                    R.string.tools_handwrite_stay_title,
                    R.string.tools_handwrite_stay_desc,
                    "https://api.dragonlongzhu.cn/api/tu_shouxie_ai.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_time",
                    R.string.tools_handwrite_time_title,
                    R.string.tools_handwrite_time_desc,
                    "https://api.dragonlongzhu.cn/api/tu_shouxie_shijianai.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_handwrite_text},
                    null,
                    "document",
                    0
            ),
            new TemplateToolDefinition(
                    "emoji_make_friends",
                    R.string.tools_emoji_make_friends_title,
                    R.string.tools_emoji_make_friends_desc,
                    "https://api.dragonlongzhu.cn/api/tu_erweima.php",
                    new String[]{"qq"},
                    new int[]{R.string.generator_field_qq},
                    null,
                    "emoji",
                    0
            ),
            new TemplateToolDefinition(
                    "emoji_add",
                    R.string.tools_emoji_add_title,
                    R.string.tools_emoji_add_desc,
                    "https://api.dragonlongzhu.cn/api/tu_liaotian.php",
                    new String[]{"qq"},
                    new int[]{R.string.generator_field_qq},
                    null,
                    "emoji",
                    0
            ),
            new TemplateToolDefinition(
                    "emoji_newbie",
                    R.string.tools_emoji_newbie_title,
                    R.string.tools_emoji_newbie_desc,
                    "https://api.dragonlongzhu.cn/api/wsmx.php",
                    new String[]{"qq"},
                    new int[]{R.string.generator_field_qq},
                    null,
                    "emoji",
                    0
            ),
            new TemplateToolDefinition(
                    "emoji_bad_news",
                    R.string.tools_emoji_bad_news_title,
                    R.string.tools_emoji_bad_news_desc,
                    "https://api.dragonlongzhu.cn/api/emote_beibao.php",
                    new String[]{"msg"},
                    new int[]{R.string.generator_field_message},
                    null,
                    "emoji",
                    0
            ),
            new TemplateToolDefinition(
                    "emoji_lift",
                    R.string.tools_emoji_lift_title,
                    R.string.tools_emoji_lift_desc,
                    "https://api.dragonlongzhu.cn/api/emote_lift.php",
                    new String[]{"qq"},
                    new int[]{R.string.generator_field_qq},
                    null,
                    "emoji",
                    0
            ),
            new TemplateToolDefinition(
                    "emoji_police",
                    R.string.tools_emoji_police_title,
                    R.string.tools_emoji_police_desc,
                    "https://api.dragonlongzhu.cn/api/emote_police_officer.php",
                    new String[]{"qq"},
                    new int[]{R.string.generator_field_qq},
                    null,
                    "emoji",
                    0
            ),
            new TemplateToolDefinition(
                    "handwrite_paper",
                    R.string.tools_handwrite_paper_title,
                    R.string.tools_handwrite_paper_desc,
                    "https://api.dragonlongzhu.cn/api/shouxie/xiezi/xiezi.php",
                    new String[]{"text"},
                    new int[]{R.string.generator_field_text_multiline},
                    new int[]{R.string.generator_hint_multiline},
                    "document",
                    R.string.image_generator_tip_multiline
            ),
            new TemplateToolDefinition(
                    "cp_sign",
                    R.string.tools_cp_sign_title,
                    R.string.tools_cp_sign_desc,
                    "https://api.dragonlongzhu.cn/api/tu_lofter_cpV7.php",
                    new String[]{"name"},
                    new int[]{R.string.generator_field_cp_name},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "cp_hourglass",
                    R.string.tools_cp_hourglass_title,
                    R.string.tools_cp_hourglass_desc,
                    "https://api.dragonlongzhu.cn/api/tu_lofter_cpV6.php",
                    new String[]{"n1", "n2"},
                    new int[]{R.string.generator_field_name1, R.string.generator_field_name2},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "cp_post_office",
                    R.string.tools_cp_post_office_title,
                    R.string.tools_cp_post_office_desc,
                    "https://api.dragonlongzhu.cn/api/tu_lofter_cpV5.php",
                    new String[]{"n1", "n2"},
                    new int[]{R.string.generator_field_name1, R.string.generator_field_name2},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "cp_system",
                    R.string.tools_cp_system_title,
                    R.string.tools_cp_system_desc,
                    "https://api.dragonlongzhu.cn/api/tu_lofter_cpV2.php",
                    new String[]{"n1", "n2"},
                    new int[]{R.string.generator_field_name1, R.string.generator_field_name2},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "cp_fantasy_west",
                    R.string.tools_cp_fantasy_west_title,
                    R.string.tools_cp_fantasy_west_desc,
                    "https://api.dragonlongzhu.cn/api/tu_lofter_cpV4.php",
                    new String[]{"n1", "n2"},
                    new int[]{R.string.generator_field_name1, R.string.generator_field_name2},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "cp_fantasy_east",
                    R.string.tools_cp_fantasy_east_title,
                    R.string.tools_cp_fantasy_east_desc,
                    "https://api.dragonlongzhu.cn/api/tu_lofter_cpV3.php",
                    new String[]{"n1", "n2"},
                    new int[]{R.string.generator_field_name1, R.string.generator_field_name2},
                    null,
                    "collection",
                    0
            ),
            new TemplateToolDefinition(
                    "random_anime_simple",
                    R.string.tools_random_image_simple_title,
                    R.string.tools_random_image_simple_desc,
                    "https://api.dragonlongzhu.cn/api/tu_yitu.php",
                    new String[]{},
                    new int[]{},
                    null,
                    "image",
                    R.string.image_generator_generate_tip
            )
    };

    /**
     * Looked up in onViewCreated. Most render paths null-check these views, but swipeRefreshLayout
     * is used without a check, so the layout must provide it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private TabLayout categoryTabs;
    private TextView categoryDescriptionView;
    private LinearLayout toolsItemsContainer;
    private View emptyView;
    private View contentContainer;
    private View retryButton;

    /**
     * Current display list: the grouped tab categories built by buildDisplayCategories, one per
     * tab and in tab order, so a tab position is also an index here. Every load clears it and
     * refills it.
     */
    private final List<ToolCategory> categories = new ArrayList<>();
    /**
     * Index into categories of the tab being shown. It is passed through clampCategoryIndex before
     * use and reset to 0 on every reload, so a refresh always returns to the first tab.
     */
    private int selectedCategoryIndex = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself; attaching it here as well would add it twice.
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MaterialToolbar toolbar = view.findViewById(R.id.toolsToolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.tools_title);
        }
        // The spacer inside the app bar takes the status bar's height, so the toolbar and tabs
        // start below the status bar.
        View appBar = view.findViewById(R.id.toolsAppBar);
        final View statusBarSpacer = view.findViewById(R.id.statusBarSpacer);
        if (appBar != null && statusBarSpacer != null) {
            // Runs on every inset dispatch and copies the top status-bar inset into the spacer
            // height. setLayoutParams is only called when the height actually changes, because
            // each call requests a layout, and calling it unconditionally could cause repeated
            // layout passes. The insets are returned unconsumed so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
                int statusBarInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                if (statusBarSpacer.getLayoutParams().height != statusBarInset) {
                    ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
                    layoutParams.height = statusBarInset;
                    statusBarSpacer.setLayoutParams(layoutParams);
                }
                return insets;
            });
            // Requests a fresh inset dispatch so the listener runs now, even if insets were
            // delivered before it was attached.
            ViewCompat.requestApplyInsets(appBar);
        }
        swipeRefreshLayout = view.findViewById(R.id.toolsRefresh);
        categoryTabs = view.findViewById(R.id.toolsCategoryTabs);
        categoryDescriptionView = view.findViewById(R.id.toolsCategoryDescription);
        toolsItemsContainer = view.findViewById(R.id.toolsItemsContainer);
        contentContainer = view.findViewById(R.id.toolsContentContainer);
        emptyView = view.findViewById(R.id.toolsEmptyView);
        retryButton = view.findViewById(R.id.toolsRetryButton);

        // Pull to refresh reruns loadTools, which rebuilds the built-in list synchronously and
        // stops the spinner itself.
        swipeRefreshLayout.setColorSchemeResources(R.color.app_accent, R.color.app_primary);
        swipeRefreshLayout.setOnRefreshListener(this::loadTools);
        if (categoryTabs != null) {
            // Selecting and reselecting a tab both bind that tab's tools, so tapping the current
            // tab redraws its rows. Unselect needs no handling because the next selection replaces
            // the rows anyway.
            categoryTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab != null) {
                        selectCategory(tab.getPosition());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // no-op
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    if (tab != null) {
                        selectCategory(tab.getPosition());
                    }
                }
            });
        }
        // The retry button sits inside the empty state and reruns the same load.
        if (retryButton != null) {
            retryButton.setOnClickListener(v -> loadTools());
        }
        // The first load runs only after all view fields above are assigned, because loadTools and
        // renderCategories read them.
        loadTools();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status bar colour and icon style belong to the host activity's window, so this fragment
        // sets them again each time it resumes. A light status bar draws dark icons, which suits
        // the app background colour used here.
        if (getActivity() != null) {
            Window window = requireActivity().getWindow();
            int statusBarColor = ContextCompat.getColor(requireContext(), R.color.app_background);
            window.setStatusBarColor(statusBarColor);
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
            if (controller != null) {
                controller.setAppearanceLightStatusBars(true);
            }
        }
    }

    /**
     * Builds the tool list from built-in entries only. An empty source goes through
     * buildDisplayCategories, so every tab's content comes from ensureBuiltInTools and no network
     * request is made. The refresh indicator is switched on and off in the same call because the
     * work is synchronous; this also clears a spinner started by a pull gesture. The isAdded guard
     * keeps the getString calls further down from running while the fragment is detached.
     */
    private void loadTools() {
        if (!isAdded()) {
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        categories.clear();
        categories.addAll(buildDisplayCategories(Collections.emptyList()));
        selectedCategoryIndex = 0;
        swipeRefreshLayout.setRefreshing(false);
        renderCategories();
    }

    private void fetchToolCategories() {
        if (!isAdded()) {
            return;
        }
        // Requests "/tools" through ApiClient, with the current login state as the third argument.
        ApiClient.get(requireContext(), "/tools", AccountManager.isLoggedIn())
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap jsonMap, Exception e) {
                        // The response can arrive after the fragment is detached. Returning early
                        // avoids getString calls and view updates on a detached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // A transport error, or a response whose success flag is false, shows a
                        // tip and switches to the empty view. The server's message is preferred
                        // when it is non-empty; otherwise the generic load-failed string is used.
                        // For example, success false with no message shows the generic text.
                        if (e != null) {
                            PopTip.show(getString(R.string.tools_load_failed));
                            showEmptyView(true);
                            return;
                        }
                        if (jsonMap == null || !jsonMap.getBoolean("success")) {
                            String message = jsonMap == null ? null : jsonMap.getString("message");
                            PopTip.show(jsonMap == null ? getString(R.string.tools_load_failed)
                                    : valueOr(message, getString(R.string.tools_load_failed)));
                            showEmptyView(true);
                            return;
                        }
                        // Each entry in data is parsed with ToolCategory.fromJson, and entries it
                        // returns null for are skipped. A missing data list gives an empty result,
                        // which buildDisplayCategories still fills with built-in tools.
                        JsonList dataList = jsonMap.getList("data");
                        List<ToolCategory> result = new ArrayList<>();
                        if (dataList != null) {
                            for (int i = 0; i < dataList.size(); i++) {
                                JsonMap item = dataList.getJsonMap(i);
                                ToolCategory category = ToolCategory.fromJson(item);
                                if (category != null) {
                                    result.add(category);
                                }
                            }
                        }
                        // The fetched categories replace the current list wholesale, and the
                        // selection resets to the first tab before rendering.
                        categories.clear();
                        categories.addAll(buildDisplayCategories(result));
                        selectedCategoryIndex = 0;
                        renderCategories();
                    }
                });
    }

    /**
     * Returns a list that contains every built-in tool at least once. Each flag records whether a
     * visible tool with that target type already exists anywhere in source, comparing
     * case-insensitively. Missing tools are created with ToolItem.createInternal and appended to
     * the first category, or to a new default category when source is empty. Template definitions
     * are tracked with a pair of sets instead of one flag each.
     */
    private List<ToolCategory> ensureBuiltInTools(List<ToolCategory> source) {
        filterBlockedTools(source);
        // Only template targets that are not blocked are required. Adding a type to
        // BLOCKED_IMAGE_TARGETS therefore also stops it from being appended below.
        Set<String> requiredTemplateTargets = new HashSet<>();
        for (TemplateToolDefinition definition : ADDITIONAL_TEMPLATE_TOOLS) {
            if (!isBlockedImageTool(definition.targetType)) {
                requiredTemplateTargets.add(definition.targetType);
            }
        }
        Set<String> presentTemplateTargets = new HashSet<>();
        boolean hasResourceRequests = false;
        boolean hasWallpaperEngine = false;
        boolean hasShortVideo = false;
        boolean hasWallpaperCreator = false;
        boolean hasMediaSearch = false;
        boolean hasShortDramaSearch = false;
        boolean hasMusicSearch = false;
        boolean hasComicBrowser = false;
        boolean hasWallpaperCollection = false;
        boolean hasImageSetParser = false;
        boolean hasAvatarWallpaper = false;
        boolean hasAvatarWallpaperSearch = false;
        boolean hasRandomAnime = false;
        boolean hasRandomAnimeSimple = false;
        boolean hasLoveLetter = false;
        boolean hasLoveGenerator = false;
        boolean hasTfLipstick = false;
        boolean hasMarriageCertificate = false;
        boolean hasHiddenImage = false;
        boolean hasSignBoardPig = false;
        boolean hasSignBoardBear = false;
        boolean hasAppCollection = false;
        boolean hasAppShare = false;
        // Each scan walks the visible tools of every category and stops at the first match.
        // Because getDisplayTools skips blocked types, a blocked tool that is present in source
        // never counts as present here.
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("resource_requests".equalsIgnoreCase(tool.targetType)) {
                    hasResourceRequests = true;
                    break;
                }
            }
            if (hasResourceRequests) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("wallpaper_engine".equalsIgnoreCase(tool.targetType)) {
                    hasWallpaperEngine = true;
                    break;
                }
            }
            if (hasWallpaperEngine) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("short_video_parser".equalsIgnoreCase(tool.targetType)) {
                    hasShortVideo = true;
                    break;
                }
            }
            if (hasShortVideo) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("wallpaper_creator".equalsIgnoreCase(tool.targetType)) {
                    hasWallpaperCreator = true;
                    break;
                }
            }
            if (hasWallpaperCreator) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("media_search".equalsIgnoreCase(tool.targetType)) {
                    hasMediaSearch = true;
                    break;
                }
            }
            if (hasMediaSearch) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("short_drama_search".equalsIgnoreCase(tool.targetType)) {
                    hasShortDramaSearch = true;
                    break;
                }
            }
            if (hasShortDramaSearch) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("music_search".equalsIgnoreCase(tool.targetType)) {
                    hasMusicSearch = true;
                    break;
                }
            }
            if (hasMusicSearch) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("wallpaper_collection".equalsIgnoreCase(tool.targetType)) {
                    hasWallpaperCollection = true;
                    break;
                }
            }
            if (hasWallpaperCollection) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("image_set_parser".equalsIgnoreCase(tool.targetType)) {
                    hasImageSetParser = true;
                    break;
                }
            }
            if (hasImageSetParser) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("app_collection".equalsIgnoreCase(tool.targetType)) {
                    hasAppCollection = true;
                    break;
                }
            }
            if (hasAppCollection) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("app_share".equalsIgnoreCase(tool.targetType)) {
                    hasAppShare = true;
                    break;
                }
            }
            if (hasAppShare) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("avatar_wallpaper".equalsIgnoreCase(tool.targetType)) {
                    hasAvatarWallpaper = true;
                    break;
                }
            }
            if (hasAvatarWallpaper) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("avatar_wallpaper_search".equalsIgnoreCase(tool.targetType)) {
                    hasAvatarWallpaperSearch = true;
                    break;
                }
            }
            if (hasAvatarWallpaperSearch) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("random_anime".equalsIgnoreCase(tool.targetType)) {
                    hasRandomAnime = true;
                    break;
                }
            }
            if (hasRandomAnime) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("random_anime_simple".equalsIgnoreCase(tool.targetType)) {
                    hasRandomAnimeSimple = true;
                    break;
                }
            }
            if (hasRandomAnimeSimple) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("love_letter".equalsIgnoreCase(tool.targetType)) {
                    hasLoveLetter = true;
                    break;
                }
            }
            if (hasLoveLetter) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("love_generator".equalsIgnoreCase(tool.targetType)) {
                    hasLoveGenerator = true;
                    break;
                }
            }
            if (hasLoveGenerator) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("tf_lipstick".equalsIgnoreCase(tool.targetType)) {
                    hasTfLipstick = true;
                    break;
                }
            }
            if (hasTfLipstick) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("marriage_certificate".equalsIgnoreCase(tool.targetType)) {
                    hasMarriageCertificate = true;
                    break;
                }
            }
            if (hasMarriageCertificate) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("hidden_image".equalsIgnoreCase(tool.targetType)) {
                    hasHiddenImage = true;
                    break;
                }
            }
            if (hasHiddenImage) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("sign_board_pig".equalsIgnoreCase(tool.targetType)) {
                    hasSignBoardPig = true;
                    break;
                }
            }
            if (hasSignBoardPig) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("sign_board_bear".equalsIgnoreCase(tool.targetType)) {
                    hasSignBoardBear = true;
                    break;
                }
            }
            if (hasSignBoardBear) {
                break;
            }
        }
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if ("comic_browser".equalsIgnoreCase(tool.targetType)) {
                    hasComicBrowser = true;
                    break;
                }
            }
            if (hasComicBrowser) {
                break;
            }
        }
        // Records which required template targets appear among the visible tools. Unlike the flag
        // scans, this contains check is exact, so a target counts only when its text matches the
        // lowercase form written in the definitions.
        for (ToolCategory category : source) {
            for (ToolItem tool : getDisplayTools(category)) {
                if (requiredTemplateTargets.contains(tool.targetType)) {
                    presentTemplateTargets.add(tool.targetType);
                }
            }
        }
        // Work on a copy so that immutable input lists are never modified
        List<ToolCategory> result = new ArrayList<>(source);
        // The copy is returned unchanged only when every flag is set and all required templates
        // are present. A single missing tool sends the whole list through the appending steps
        // below.
        if (hasResourceRequests && hasWallpaperEngine && hasShortVideo && hasWallpaperCreator && hasMediaSearch && hasShortDramaSearch && hasMusicSearch && hasAvatarWallpaper && hasAvatarWallpaperSearch
                && hasRandomAnime && hasRandomAnimeSimple && hasLoveLetter && hasLoveGenerator && hasTfLipstick && hasMarriageCertificate && hasHiddenImage && hasSignBoardPig && hasSignBoardBear && hasComicBrowser && hasWallpaperCollection && hasImageSetParser && hasAppCollection && hasAppShare
                && presentTemplateTargets.size() >= requiredTemplateTargets.size()) {
            return result;
        }
        // New tools go to the first category of the copy. The ArrayList copy is shallow, so its
        // ToolCategory objects are the same instances held in source, and addTool changes the
        // caller's category too. When result is empty, ensureDefaultCategory creates a default
        // category and appends it to result.
        ToolCategory templateCategory = result.isEmpty() ? null : result.get(0);
        templateCategory = ensureDefaultCategory(result, templateCategory);
        if (!hasResourceRequests) {
            ToolItem fallbackTool = ToolItem.createInternal(
                    getString(R.string.tools_resource_title),
                    getString(R.string.tools_resource_desc),
                    "resource_requests",
                    null
            );
            // Each appended tool gets an icon key and a drawable id resolved from IconRegistry. If
            // that id is 0 and the tool has no icon URL, bindSelectedCategory shows
            // main_components instead.
            fallbackTool.iconKey = "collection";
            fallbackTool.localIconResId = IconRegistry.resolve(fallbackTool.iconKey);
            templateCategory.addTool(fallbackTool);
        }
        if (!hasWallpaperEngine) {
            ToolItem wallpaperTool = ToolItem.createInternal(
                    getString(R.string.tools_wallpaper_title),
                    getString(R.string.tools_wallpaper_desc),
                    "wallpaper_engine",
                    null
            );
            wallpaperTool.iconKey = "wallpaper";
            wallpaperTool.localIconResId = IconRegistry.resolve(wallpaperTool.iconKey);
            templateCategory.addTool(wallpaperTool);
        }
        if (!hasWallpaperCollection) {
            ToolItem wallpaperCollectionTool = ToolItem.createInternal(
                    getString(R.string.tools_wallpaper_collection_title),
                    getString(R.string.tools_wallpaper_collection_desc),
                    "wallpaper_collection",
                    null
            );
            wallpaperCollectionTool.iconKey = "wallpaper";
            wallpaperCollectionTool.localIconResId = IconRegistry.resolve(wallpaperCollectionTool.iconKey);
            templateCategory.addTool(wallpaperCollectionTool);
        }
        if (!hasShortVideo) {
            ToolItem shortVideoTool = ToolItem.createInternal(
                    getString(R.string.tools_short_video_title),
                    getString(R.string.tools_short_video_desc),
                    "short_video_parser",
                    null
            );
            shortVideoTool.iconKey = "video";
            shortVideoTool.localIconResId = IconRegistry.resolve(shortVideoTool.iconKey);
            templateCategory.addTool(shortVideoTool);
        }
        if (!hasWallpaperCreator) {
            ToolItem wallpaperCreatorTool = ToolItem.createInternal(
                    getString(R.string.tools_wallpaper_creator_title),
                    getString(R.string.tools_wallpaper_creator_desc),
                    "wallpaper_creator",
                    null
            );
            wallpaperCreatorTool.iconKey = "wallpaper_edit";
            wallpaperCreatorTool.localIconResId = IconRegistry.resolve(wallpaperCreatorTool.iconKey);
            templateCategory.addTool(wallpaperCreatorTool);
        }
        if (!hasMediaSearch) {
            ToolItem mediaSearchTool = ToolItem.createInternal(
                    getString(R.string.tools_media_search_title),
                    getString(R.string.tools_media_search_desc),
                    "media_search",
                    null
            );
            mediaSearchTool.iconKey = "video";
            mediaSearchTool.localIconResId = IconRegistry.resolve(mediaSearchTool.iconKey);
            templateCategory.addTool(mediaSearchTool);
        }
        if (!hasShortDramaSearch) {
            ToolItem shortDramaTool = ToolItem.createInternal(
                    getString(R.string.tools_short_drama_title),
                    getString(R.string.tools_short_drama_desc),
                    "short_drama_search",
                    null
            );
            shortDramaTool.iconKey = "video";
            shortDramaTool.localIconResId = IconRegistry.resolve(shortDramaTool.iconKey);
            templateCategory.addTool(shortDramaTool);
        }
        if (!hasMusicSearch) {
            ToolItem musicSearchTool = ToolItem.createInternal(
                    getString(R.string.tools_music_search_title),
                    getString(R.string.tools_music_search_desc),
                    "music_search",
                    null
            );
            musicSearchTool.iconKey = "music";
            musicSearchTool.localIconResId = IconRegistry.resolve(musicSearchTool.iconKey);
            // If IconRegistry has no mapping for this key and returns 0, the music entry uses a
            // fixed drawable; the share entry further down does the same.
            if (musicSearchTool.localIconResId == 0) {
                musicSearchTool.localIconResId = R.drawable.ic_icon_music;
            }
            templateCategory.addTool(musicSearchTool);
        }
        if (!hasAvatarWallpaper) {
            ToolItem avatarWallpaperTool = ToolItem.createInternal(
                    getString(R.string.tools_avatar_wallpaper_title),
                    getString(R.string.tools_avatar_wallpaper_desc),
                    "avatar_wallpaper",
                    null
            );
            avatarWallpaperTool.iconKey = "wallpaper";
            avatarWallpaperTool.localIconResId = IconRegistry.resolve(avatarWallpaperTool.iconKey);
            templateCategory.addTool(avatarWallpaperTool);
        }
        if (!hasAvatarWallpaperSearch) {
            ToolItem avatarWallpaperSearchTool = ToolItem.createInternal(
                    getString(R.string.tools_avatar_search_title),
                    getString(R.string.tools_avatar_search_desc),
                    "avatar_wallpaper_search",
                    null
            );
            avatarWallpaperSearchTool.iconKey = "search";
            avatarWallpaperSearchTool.localIconResId = IconRegistry.resolve(avatarWallpaperSearchTool.iconKey);
            templateCategory.addTool(avatarWallpaperSearchTool);
        }
        if (!hasRandomAnime) {
            ToolItem randomAnimeTool = ToolItem.createInternal(
                    getString(R.string.tools_random_anime_title),
                    getString(R.string.tools_random_anime_desc),
                    "random_anime",
                    null
            );
            randomAnimeTool.iconKey = "image";
            randomAnimeTool.localIconResId = IconRegistry.resolve(randomAnimeTool.iconKey);
            templateCategory.addTool(randomAnimeTool);
        }
        if (!hasRandomAnimeSimple) {
            ToolItem simpleRandomImageTool = ToolItem.createInternal(
                    getString(R.string.tools_random_image_simple_title),
                    getString(R.string.tools_random_image_simple_desc),
                    "random_anime_simple",
                    null
            );
            simpleRandomImageTool.iconKey = "image";
            simpleRandomImageTool.localIconResId = IconRegistry.resolve(simpleRandomImageTool.iconKey);
            // This entry is appended only when its target type is not blocked; a blocked simple
            // random image tool is built but never added.
            if (!isBlockedImageTool(simpleRandomImageTool.targetType)) {
                templateCategory.addTool(simpleRandomImageTool);
            }
        }
        if (!hasLoveLetter) {
            ToolItem loveLetterTool = ToolItem.createInternal(
                    getString(R.string.tools_love_letter_title),
                    getString(R.string.tools_love_letter_desc),
                    "love_letter",
                    null
            );
            loveLetterTool.iconKey = "document";
            loveLetterTool.localIconResId = IconRegistry.resolve(loveLetterTool.iconKey);
            templateCategory.addTool(loveLetterTool);
        }
        if (!hasLoveGenerator) {
            ToolItem loveGeneratorTool = ToolItem.createInternal(
                    getString(R.string.tools_love_generator_title),
                    getString(R.string.tools_love_generator_desc),
                    "love_generator",
                    null
            );
            loveGeneratorTool.iconKey = "collection";
            loveGeneratorTool.localIconResId = IconRegistry.resolve(loveGeneratorTool.iconKey);
            templateCategory.addTool(loveGeneratorTool);
        }
        if (!hasTfLipstick) {
            ToolItem lipstickTool = ToolItem.createInternal(
                    getString(R.string.tools_tf_lipstick_title),
                    getString(R.string.tools_tf_lipstick_desc),
                    "tf_lipstick",
                    null
            );
            lipstickTool.iconKey = "collection";
            lipstickTool.localIconResId = IconRegistry.resolve(lipstickTool.iconKey);
            templateCategory.addTool(lipstickTool);
        }
        if (!hasMarriageCertificate) {
            ToolItem marriageTool = ToolItem.createInternal(
                    getString(R.string.tools_marriage_certificate_title),
                    getString(R.string.tools_marriage_certificate_desc),
                    "marriage_certificate",
                    null
            );
            marriageTool.iconKey = "collection";
            marriageTool.localIconResId = IconRegistry.resolve(marriageTool.iconKey);
            templateCategory.addTool(marriageTool);
        }
        if (!hasSignBoardPig) {
            ToolItem pigSignTool = ToolItem.createInternal(
                    getString(R.string.tools_sign_pig_title),
                    getString(R.string.tools_sign_pig_desc),
                    "sign_board_pig",
                    null
            );
            pigSignTool.iconKey = "collection";
            pigSignTool.localIconResId = IconRegistry.resolve(pigSignTool.iconKey);
            templateCategory.addTool(pigSignTool);
        }
        if (!hasSignBoardBear) {
            ToolItem bearSignTool = ToolItem.createInternal(
                    getString(R.string.tools_sign_bear_title),
                    getString(R.string.tools_sign_bear_desc),
                    "sign_board_bear",
                    null
            );
            bearSignTool.iconKey = "collection";
            bearSignTool.localIconResId = IconRegistry.resolve(bearSignTool.iconKey);
            templateCategory.addTool(bearSignTool);
        }
        if (!hasHiddenImage) {
            ToolItem hiddenImageTool = ToolItem.createInternal(
                    getString(R.string.tools_hidden_image_title),
                    getString(R.string.tools_hidden_image_desc),
                    "hidden_image",
                    null
            );
            hiddenImageTool.iconKey = "image";
            hiddenImageTool.localIconResId = IconRegistry.resolve(hiddenImageTool.iconKey);
            templateCategory.addTool(hiddenImageTool);
        }
        if (!hasComicBrowser) {
            ToolItem comicTool = ToolItem.createInternal(
                    getString(R.string.tools_comic_title),
                    getString(R.string.tools_comic_desc),
                    "comic_browser",
                    null
            );
            comicTool.iconKey = "collection";
            comicTool.localIconResId = IconRegistry.resolve(comicTool.iconKey);
            templateCategory.addTool(comicTool);
        }
        if (!hasImageSetParser) {
            ToolItem imageSetTool = ToolItem.createInternal(
                    getString(R.string.tools_image_set_title),
                    getString(R.string.tools_image_set_desc),
                    "image_set_parser",
                    null
            );
            imageSetTool.iconKey = "image";
            imageSetTool.localIconResId = IconRegistry.resolve(imageSetTool.iconKey);
            templateCategory.addTool(imageSetTool);
        }
        if (!hasAppCollection) {
            ToolItem appCollectionTool = ToolItem.createInternal(
                    getString(R.string.tools_app_collection_title),
                    getString(R.string.tools_app_collection_desc),
                    "app_collection",
                    null
            );
            appCollectionTool.iconKey = "collection";
            appCollectionTool.localIconResId = IconRegistry.resolve(appCollectionTool.iconKey);
            templateCategory.addTool(appCollectionTool);
        }
        if (!hasAppShare) {
            ToolItem appShareTool = ToolItem.createInternal(
                    getString(R.string.tools_app_share_title),
                    getString(R.string.tools_app_share_desc),
                    "app_share",
                    null
            );
            appShareTool.iconKey = "share";
            appShareTool.localIconResId = IconRegistry.resolve(appShareTool.iconKey);
            if (appShareTool.localIconResId == 0) {
                appShareTool.localIconResId = R.drawable.ic_share;
            }
            templateCategory.addTool(appShareTool);
        }
        // Appends, in array order, every template definition that is neither present nor blocked.
        // ensureDefaultCategory returns templateCategory unchanged here because it is already
        // non-null, so templates land in the same category as the other built-ins.
        if (presentTemplateTargets.size() < requiredTemplateTargets.size()) {
            ToolCategory defaultCategory = ensureDefaultCategory(result, templateCategory);
            for (TemplateToolDefinition definition : ADDITIONAL_TEMPLATE_TOOLS) {
                if (presentTemplateTargets.contains(definition.targetType) || isBlockedImageTool(definition.targetType)) {
                    continue;
                }
                ToolItem templateTool = ToolItem.createInternal(
                        getString(definition.titleResId),
                        getString(definition.descResId),
                        definition.targetType,
                        null
                );
                templateTool.iconKey = definition.iconKey;
                templateTool.localIconResId = IconRegistry.resolve(templateTool.iconKey);
                defaultCategory.addTool(templateTool);
            }
        }
        return result;
    }

    /**
     * Returns existingCategory when it is non-null. Otherwise it creates the default "toolbox"
     * category, appends it to source and returns it, so passing the returned value back on later
     * calls never creates a second default category.
     */
    private ToolCategory ensureDefaultCategory(List<ToolCategory> source, ToolCategory existingCategory) {
        if (existingCategory != null) {
            return existingCategory;
        }
        ToolCategory defaultCategory = ToolCategory.createInternal(
                getString(R.string.tools_category_default),
                getString(R.string.tools_category_default_desc)
        );
        defaultCategory.iconKey = "toolbox";
        defaultCategory.localIconResId = IconRegistry.resolve(defaultCategory.iconKey);
        source.add(defaultCategory);
        return defaultCategory;
    }

    /**
     * A null source is treated as empty. Everything still goes through ensureBuiltInTools, so even
     * an empty source yields populated built-in tabs.
     */
    private List<ToolCategory> buildDisplayCategories(List<ToolCategory> source) {
        List<ToolCategory> baseCategories = source == null ? Collections.emptyList() : source;
        List<ToolCategory> ensured = ensureBuiltInTools(baseCategories);
        return groupToolsByEntryType(ensured);
    }

    /**
     * Regroups every visible tool by normalizeEntryType into one synthetic category per group and
     * discards the original categories. Tools keep their relative order within a group. Returns an
     * empty list when source is empty or when no tool falls into a shown group.
     */
    private List<ToolCategory> groupToolsByEntryType(List<ToolCategory> source) {
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }
        // LinkedHashMap keeps groups in first-seen order. That order matters only for groups that
        // are not listed in ENTRY_TYPE_ORDER.
        Map<String, ToolCategory> grouped = new LinkedHashMap<>();
        for (ToolCategory category : source) {
            List<ToolItem> tools = getDisplayTools(category);
            if (tools.isEmpty()) {
                continue;
            }
            for (ToolItem tool : tools) {
                String entryType = normalizeEntryType(tool.targetType);
                if (ENTRY_TYPE_OTHER.equals(entryType)) {
                    continue; // 隐藏未知类型的入口
                }
                // A group's category is created when its first tool arrives, so groups with no
                // tools never appear.
                ToolCategory aggregated = grouped.get(entryType);
                if (aggregated == null) {
                    aggregated = createEntryTypeCategory(entryType);
                    grouped.put(entryType, aggregated);
                }
                aggregated.addTool(tool);
            }
        }
        if (grouped.isEmpty()) {
            return Collections.emptyList();
        }
        // Groups are removed from the map in ENTRY_TYPE_ORDER, and any keys left afterwards are
        // appended in first-seen order. For example, if a creative tool is seen first and a common
        // tool later, the tabs still read common, then creative.
        List<ToolCategory> ordered = new ArrayList<>();
        for (String entryType : ENTRY_TYPE_ORDER) {
            ToolCategory value = grouped.remove(entryType);
            if (value != null && !getDisplayTools(value).isEmpty()) {
                ordered.add(value);
            }
        }
        if (!grouped.isEmpty()) {
            ordered.addAll(grouped.values());
        }
        return ordered;
    }

    /**
     * Builds an empty tab category from the group's metadata. Name and description are also
     * written directly to the fields, in addition to what createInternal receives.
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
     * Maps a group key to a tab title, description and icon. Besides the five group keys, some
     * tool target types are also accepted, and any other key falls back to the default toolbox
     * title. iconResId starts at 0, and only the music case supplies a fallback drawable before
     * resolveIconResource runs.
     */
    private EntryTypeMeta resolveEntryTypeMeta(String entryType) {
        String title;
        String description;
        String iconKey = "collection";
        int iconResId = 0;
        switch (entryType) {
            case "short_drama_search":
                title = getString(R.string.tools_short_drama_title);
                description = getString(R.string.tools_short_drama_desc);
                iconKey = "video";
                break;
            case ENTRY_TYPE_CREATIVE:
                title = getString(R.string.tools_category_creative_title);
                description = getString(R.string.tools_category_creative_desc);
                break;
            case "short_video_parser":
                title = getString(R.string.tools_short_video_title);
                description = getString(R.string.tools_short_video_desc);
                iconKey = "video";
                break;
            case ENTRY_TYPE_COMMON:
                title = getString(R.string.tools_category_default);
                description = getString(R.string.tools_category_default_desc);
                iconKey = "toolbox";
                break;
            case ENTRY_TYPE_IMAGE:
                title = getString(R.string.tools_category_image_title);
                description = getString(R.string.tools_category_image_desc);
                iconKey = "image";
                break;
            case ENTRY_TYPE_OTHER:
                title = getString(R.string.tools_category_other_title);
                description = getString(R.string.tools_category_other_desc);
                iconKey = "toolbox";
                break;
            case ENTRY_TYPE_VIDEO:
                title = getString(R.string.tools_category_video_title);
                description = getString(R.string.tools_category_video_desc);
                iconKey = "video";
                break;
            case "media_search":
                title = getString(R.string.tools_media_search_title);
                description = getString(R.string.tools_media_search_desc);
                iconKey = "video";
                break;
            case "comic_browser":
                title = getString(R.string.tools_comic_title);
                description = getString(R.string.tools_comic_desc);
                break;
            case "image_set_parser":
                title = getString(R.string.tools_image_set_title);
                description = getString(R.string.tools_image_set_desc);
                iconKey = "image";
                break;
            case "music_search":
                title = getString(R.string.tools_music_search_title);
                description = getString(R.string.tools_music_search_desc);
                iconResId = R.drawable.ic_icon_music;
                iconKey = "music";
                break;
            default:
                title = getString(R.string.tools_category_default);
                description = getString(R.string.tools_category_default_desc);
                iconKey = "toolbox";
                break;
        }
        iconResId = resolveIconResource(iconKey, iconResId);
        return new EntryTypeMeta(title, description, iconKey, iconResId);
    }

    /**
     * Picks a drawable id in three steps: the registry mapping for iconKey, then fallbackResId,
     * then the toolbox drawable, so the result is never 0. For example, key "music" with no
     * registry mapping and fallback ic_icon_music gives ic_icon_music, while an empty key with
     * fallback 0 gives ic_icon_toolbox.
     */
    private int resolveIconResource(String iconKey, int fallbackResId) {
        int resId = 0;
        if (!TextUtils.isEmpty(iconKey)) {
            resId = IconRegistry.resolve(iconKey);
        }
        if (resId == 0 && fallbackResId != 0) {
            resId = fallbackResId;
        }
        if (resId == 0) {
            resId = R.drawable.ic_icon_toolbox;
        }
        return resId;
    }

    /**
     * Returns null for null, empty or whitespace-only input. Trimmed text that has a scheme is
     * returned as re-serialised by Uri. Text without a scheme, such as a bare host and path, is
     * returned trimmed; openInternalBrowser then parses it as a URI with no host, so no context
     * parameters are added to it.
     */
    private String normalizeToolUrl(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String trimmed = raw.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return null;
        }
        try {
            Uri parsed = Uri.parse(trimmed);
            if (parsed != null && !TextUtils.isEmpty(parsed.getScheme())) {
                return parsed.toString();
            }
        } catch (Exception ignored) {
        }
        return trimmed;
    }

    /**
     * Case-insensitive membership test against BLOCKED_IMAGE_TARGETS; null or empty targets are
     * never blocked. Whitespace is not trimmed, so " cp_sign" with a leading space does not match.
     */
    private boolean isBlockedImageTool(@Nullable String targetType) {
        if (TextUtils.isEmpty(targetType)) {
            return false;
        }
        return BLOCKED_IMAGE_TARGETS.contains(targetType.toLowerCase(Locale.ROOT));
    }

    /**
     * Returns a new list with blocked tools removed and leaves the category's own list untouched.
     * A null or empty tool list gives an empty list. Counting, grouping and rendering all go
     * through this instead of getTools, so blocked tools stay invisible everywhere.
     */
    private List<ToolItem> getDisplayTools(ToolCategory category) {
        List<ToolItem> tools = category.getTools();
        if (tools == null || tools.isEmpty()) {
            return Collections.emptyList();
        }
        List<ToolItem> result = new ArrayList<>();
        for (ToolItem tool : tools) {
            if (isBlockedImageTool(tool.targetType)) {
                continue;
            }
            result.add(tool);
        }
        return result;
    }

    /**
     * Lowercases a target type and maps it to a tab group. For example, "Wallpaper_Engine" becomes
     * the image group and "MUSIC_SEARCH" the common group. Empty, blocked and unlisted types map
     * to other; this includes browser, web and deeplink tools, so groupToolsByEntryType gives them
     * no tab.
     */
    private String normalizeEntryType(@Nullable String targetType) {
        if (TextUtils.isEmpty(targetType)) {
            return ENTRY_TYPE_OTHER;
        }
        String normalized = targetType.toLowerCase(Locale.ROOT);
        // The blocked check runs on the lowercased value, so a blocked type in any letter case is
        // sent to the hidden group.
        if (isBlockedImageTool(normalized)) {
            return ENTRY_TYPE_OTHER;
        }
        switch (normalized) {
            case "wallpaper_engine":
            case "wallpaper_creator":
            case "wallpaper_collection":
            case "avatar_wallpaper":
            case "avatar_wallpaper_search":
            case "random_anime":
            case "image_set_parser":
                return ENTRY_TYPE_IMAGE;
            case "media_search":
            case "short_drama_search":
            case "short_video_parser":
                return ENTRY_TYPE_VIDEO;
            case "resource_requests":
            case "music_search":
            case "comic_browser":
            case "app_collection":
            case "app_share":
                return ENTRY_TYPE_COMMON;
            case "handwrite_hope":
            case "handwrite_new_year":
            case "handwrite_top_scorer":
            case "handwrite_no_direction":
            case "handwrite_undefeated":
            case "handwrite_dont_doubt":
            case "handwrite_super_happy":
            case "handwrite_love_yourself":
            case "handwrite_meet_you":
            case "sign_board_pig":
            case "sign_board_bear":
            case "sign_board_tuanzi":
            case "sign_board_candy_girl":
            case "sign_board_soft_girl":
            case "random_anime_simple":
            case "entertainment_color_bottle":
            case "entertainment_bottle_love":
            case "handwrite_my_love_only":
            case "handwrite_stay":
            case "handwrite_time":
            case "emoji_make_friends":
            case "emoji_add":
            case "emoji_newbie":
            case "emoji_bad_news":
            case "emoji_lift":
            case "emoji_police":
            case "handwrite_paper":
            case "cp_sign":
            case "cp_hourglass":
            case "cp_post_office":
            case "cp_system":
            case "cp_fantasy_west":
            case "cp_fantasy_east":
            case "hidden_image":
                return ENTRY_TYPE_CREATIVE;
            default:
                return ENTRY_TYPE_OTHER;
        }
    }

    /**
     * Immutable holder for a group's tab title, description, icon key and resolved drawable id,
     * produced by resolveEntryTypeMeta.
     */
    private static final class EntryTypeMeta {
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

    /**
     * Rebuilds every tab from categories, then shows either the selected tab's tools or the empty
     * view. Tabs are added unselected; the chosen index is then selected, which fires the tab
     * listener and binds the rows. When that tab is already selected, the rows are bound directly
     * here.
     */
    private void renderCategories() {
        if (!isAdded() || categoryTabs == null || toolsItemsContainer == null) {
            return;
        }
        filterBlockedTools(categories);
        categoryTabs.removeAllTabs();
        boolean hasVisibleTools = false;
        // Every category gets a tab, even one with no visible tools. hasVisibleTools becomes true
        // as soon as any tab has at least one visible tool.
        for (ToolCategory category : categories) {
            if (!getDisplayTools(category).isEmpty()) {
                hasVisibleTools = true;
            }
            TabLayout.Tab tab = categoryTabs.newTab();
            // An empty category name falls back to the default category title, so no tab is left
            // without text.
            tab.setText(valueOr(category.name, getString(R.string.tools_category_default)));
            categoryTabs.addTab(tab, false);
        }
        // With no categories, the rows are cleared and the empty view is shown before any index is
        // used, because categories.get would fail on an empty list.
        if (categories.isEmpty()) {
            toolsItemsContainer.removeAllViews();
            showEmptyView(true);
            return;
        }
        // If the remembered tab has no visible tools, the first tab that has some is chosen
        // instead. For example, with visible tool counts 0, 3, 2 and index 0, the index becomes 1.
        selectedCategoryIndex = clampCategoryIndex(selectedCategoryIndex);
        if (hasVisibleTools) {
            ToolCategory currentCategory = categories.get(selectedCategoryIndex);
            if (getDisplayTools(currentCategory).isEmpty()) {
                for (int i = 0; i < categories.size(); i++) {
                    if (!getDisplayTools(categories.get(i)).isEmpty()) {
                        selectedCategoryIndex = i;
                        break;
                    }
                }
            }
        }
        // There is one tab per category and the index is clamped to categories, so a tab normally
        // exists here. The null branch binds directly anyway.
        TabLayout.Tab currentTab = categoryTabs.getTabAt(selectedCategoryIndex);
        if (currentTab != null) {
            if (!currentTab.isSelected()) {
                currentTab.select();
            } else {
                bindSelectedCategory();
            }
        } else {
            bindSelectedCategory();
        }
        // When no tab has any visible tool, the rows bound above are cleared and the empty view
        // replaces the content.
        if (!hasVisibleTools) {
            toolsItemsContainer.removeAllViews();
        }
        showEmptyView(!hasVisibleTools);
    }

    /**
     * Called from the tab listener. It clamps the tab position into range and redraws that tab's
     * rows.
     */
    private void selectCategory(int position) {
        if (!isAdded() || categories.isEmpty()) {
            return;
        }
        selectedCategoryIndex = clampCategoryIndex(position);
        bindSelectedCategory();
    }

    /**
     * Replaces the rows in toolsItemsContainer with one inflated row per visible tool of the
     * selected category and updates the description line. The index is clamped before the read, so
     * a stale value left over from a longer list cannot go past the end.
     */
    private void bindSelectedCategory() {
        if (!isAdded() || toolsItemsContainer == null) {
            return;
        }
        if (categories.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        ToolCategory category = categories.get(clampCategoryIndex(selectedCategoryIndex));
        selectedCategoryIndex = clampCategoryIndex(selectedCategoryIndex);
        if (categoryDescriptionView != null) {
            if (TextUtils.isEmpty(category.description)) {
                categoryDescriptionView.setVisibility(View.GONE);
            } else {
                categoryDescriptionView.setVisibility(View.VISIBLE);
                categoryDescriptionView.setText(category.description);
            }
        }
        toolsItemsContainer.setVisibility(View.VISIBLE);
        toolsItemsContainer.removeAllViews();
        List<ToolItem> tools = getDisplayTools(category);
        for (ToolItem tool : tools) {
            View item = inflater.inflate(R.layout.layout_tool_item, toolsItemsContainer, false);
            TextView title = item.findViewById(R.id.toolItemTitle);
            TextView desc = item.findViewById(R.id.toolItemDescription);
            ImageView icon = item.findViewById(R.id.toolItemIcon);
            // A tool with no title shows "--" instead of a blank row.
            title.setText(valueOr(tool.title, "--"));
            if (TextUtils.isEmpty(tool.description)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(tool.description);
            }
            // A remote icon URL takes priority and is loaded with the local icon, or ic_icon_info
            // when that is 0, as its placeholder. Without a URL the local drawable is shown, and
            // main_components when that id is 0.
            if (!TextUtils.isEmpty(tool.iconUrl)) {
                final int toolPlaceholder = tool.localIconResId != 0 ? tool.localIconResId : R.drawable.ic_icon_info;
                HotkpImageLoader.load(icon, tool.iconUrl, builder -> builder.placeholder(toolPlaceholder));
            } else if (tool.localIconResId != 0) {
                icon.setImageResource(tool.localIconResId);
            } else {
                icon.setImageResource(R.drawable.main_components);
            }
            // Each row's listener holds its own ToolItem, so a tap dispatches on exactly that
            // tool.
            item.setOnClickListener(v -> handleToolClick(tool));
            toolsItemsContainer.addView(item);
        }
        // An empty category hides the container instead of leaving blank space. renderCategories
        // decides separately whether to show the empty view.
        if (tools.isEmpty()) {
            toolsItemsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The empty view and the content container are always shown opposite each other: passing true
     * hides the content and shows the empty state.
     */
    private void showEmptyView(boolean show) {
        if (emptyView != null) {
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Keeps an index inside categories: negative values become 0, values past the end become the
     * last index, and an empty list gives 0. For example, with three categories, -1 becomes 0 and
     * 5 becomes 2.
     */
    private int clampCategoryIndex(int index) {
        if (categories.isEmpty()) {
            return 0;
        }
        if (index < 0) {
            return 0;
        }
        if (index >= categories.size()) {
            return categories.size() - 1;
        }
        return index;
    }

    /**
     * Dispatches a tapped tool by its target type, trimmed and lowercased with Locale.ROOT, so "
     * Music_Search " opens the music search screen. An empty target type counts as browser and
     * opens targetValue in the in-app browser. Unknown types first try the template definitions
     * and otherwise also open targetValue in the in-app browser.
     */
    private void handleToolClick(ToolItem item) {
        if (!isAdded()) {
            return;
        }
        Context context = requireContext();
        String type = TextUtils.isEmpty(item.targetType) ? "browser" : item.targetType.trim().toLowerCase(Locale.ROOT);
        switch (type) {
            case "browser":
                openInternalBrowser(context, item.targetValue);
                break;
            // Web and deeplink targets go to the system with ACTION_VIEW and need no login, unlike
            // the in-app browser.
            case "web":
            case "deeplink":
                openExternalLink(context, item.targetValue);
                break;
            case "short_video_parser":
                openShortVideoParser(context);
                break;
            case "media_search":
                context.startActivity(new Intent(context, MediaSearchActivity.class));
                break;
            case "short_drama_search":
                context.startActivity(new Intent(context, ShortDramaSearchActivity.class));
                break;
            case "music_search":
                context.startActivity(new Intent(context, MusicSearchActivity.class));
                break;
            case "resource_requests":
                // The resource and wallpaper engine screens are started through their own static
                // open helpers instead of a plain Intent.
                ResourcePostsActivity.open(context);
                break;
            case "comic_browser":
                context.startActivity(new Intent(context, ComicBrowserActivity.class));
                break;
            case "wallpaper_engine":
                WallpaperEngineListActivity.open(context);
                break;
            case "wallpaper_creator":
                context.startActivity(new Intent(context, WallpaperCreatorActivity.class));
                break;
            case "wallpaper_collection":
                context.startActivity(new Intent(context, WallpaperCollectionActivity.class));
                break;
            case "image_set_parser":
                context.startActivity(new Intent(context, ImageSetParserActivity.class));
                break;
            case "avatar_wallpaper":
                context.startActivity(new Intent(context, AvatarWallpaperActivity.class));
                break;
            case "avatar_wallpaper_search":
                context.startActivity(new Intent(context, AvatarWallpaperSearchActivity.class));
                break;
            case "random_anime":
                context.startActivity(new Intent(context, RandomAnimeImageActivity.class));
                break;
            case "random_anime_simple":
                context.startActivity(new Intent(context, RandomSimpleAnimeImageActivity.class));
                break;
            case "love_letter":
                context.startActivity(new Intent(context, LoveLetterActivity.class));
                break;
            // These fixed generators pass their labels and hints directly. The five-argument
            // overload adds the generic generate tip.
            case "love_generator":
                openImageGenerator(
                        getString(R.string.tools_love_generator_title),
                        "https://api.dragonlongzhu.cn/api/tu_aijbkc.php",
                        new String[]{"name"},
                        new String[]{getString(R.string.love_generator_field_name)},
                        new String[]{getString(R.string.image_generator_input_hint)}
                );
                break;
            case "tf_lipstick":
                openImageGenerator(
                        getString(R.string.tools_tf_lipstick_title),
                        "https://api.dragonlongzhu.cn/api/tu_TFkouhong.php",
                        new String[]{"name", "text"},
                        new String[]{
                                getString(R.string.tf_lipstick_field_name),
                                getString(R.string.tf_lipstick_field_text)
                        },
                        new String[]{
                                getString(R.string.image_generator_input_hint),
                                getString(R.string.image_generator_input_hint)
                        }
                );
                break;
            case "marriage_certificate":
                openImageGenerator(
                        getString(R.string.tools_marriage_certificate_title),
                        "https://api.dragonlongzhu.cn/api/tu_jiehunzheng.php",
                        new String[]{"n1", "n2"},
                        new String[]{
                                getString(R.string.marriage_field_name1),
                                getString(R.string.marriage_field_name2)
                        },
                        new String[]{
                                getString(R.string.image_generator_input_hint),
                                getString(R.string.image_generator_input_hint)
                        }
                );
                break;
            case "sign_board_pig":
                openImageGenerator(
                        getString(R.string.tools_sign_pig_title),
                        "https://api.dragonlongzhu.cn/api/shouxie/tu_jupai_zhuzhu.php",
                        new String[]{"text"},
                        new String[]{getString(R.string.sign_pig_field_text)},
                        new String[]{getString(R.string.image_generator_input_hint)}
                );
                break;
            case "sign_board_bear":
                openImageGenerator(
                        getString(R.string.tools_sign_bear_title),
                        "https://api.dragonlongzhu.cn/api/shouxie/tu_jupai_xiaoxiong.php",
                        new String[]{"text", "text2"},
                        new String[]{
                                getString(R.string.sign_bear_field_text),
                                getString(R.string.sign_bear_field_text2)
                        },
                        new String[]{
                                getString(R.string.image_generator_input_hint),
                                getString(R.string.image_generator_input_hint)
                        }
                );
                break;
            case "hidden_image":
                context.startActivity(new Intent(context, HiddenImageActivity.class));
                break;
            case "app_collection":
                context.startActivity(new Intent(context, AppCollectionActivity.class));
                break;
            // Sharing the app first asks whether to send the APK or a link.
            case "app_share":
                showShareAppDialog();
                break;
            default:
                // findTemplateTool returns null for blocked or unknown targets, so such a tap ends
                // in the in-app browser with the tool's targetValue.
                TemplateToolDefinition template = findTemplateTool(type);
                if (template != null) {
                    openTemplateTool(template);
                } else {
                    openInternalBrowser(context, item.targetValue);
                }
                break;
        }
    }

    /**
     * Opens the in-app browser. A user who is not logged in gets a tip and is sent to
     * AccountActivity, and nothing else opens. A missing or blank URL shows the link-missing tip.
     * Otherwise the URL gets context parameters from ensureBrowserContextParams before
     * BrowserActivity opens it.
     */
    private void openInternalBrowser(Context context, String rawUrl) {
        if (!AccountManager.isLoggedIn()) {
            PopTip.show(getString(R.string.tools_login_required));
            context.startActivity(new Intent(context, AccountActivity.class));
            return;
        }
        String normalized = normalizeToolUrl(rawUrl);
        if (TextUtils.isEmpty(normalized)) {
            PopTip.show(getString(R.string.tools_link_missing));
            return;
        }
        Uri uri = Uri.parse(normalized);
        uri = ensureBrowserContextParams(context, uri);
        BrowserActivity.open(context, uri.toString());
    }

    /**
     * The short video parser needs login and uses the same tip-and-redirect as the in-app browser.
     */
    private void openShortVideoParser(Context context) {
        if (!AccountManager.isLoggedIn()) {
            PopTip.show(getString(R.string.tools_login_required));
            context.startActivity(new Intent(context, AccountActivity.class));
            return;
        }
        Intent intent = new Intent(context, ShortVideoParserActivity.class);
        context.startActivity(intent);
    }

    private void showShareAppDialog() {
        if (!isAdded()) {
            return;
        }
        Context context = requireContext();
        String[] options = new String[]{
                getString(R.string.share_app_option_apk),
                getString(R.string.share_app_option_link)
        };
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.tools_app_share_title)
                .setItems(options, (dialog, which) -> {
                    // Index 0 is the APK option and any other index shares the link, matching the
                    // order of options above.
                    if (which == 0) {
                        shareAppPackage();
                    } else {
                        shareAppLink();
                    }
                })
                .show();
    }

    /**
     * Copies the installed APK on a background thread while a wait dialog is shown, then goes back
     * to the UI thread to dismiss the dialog and offer the file through a share chooser. The
     * context is captured before the thread starts because requireContext can fail once the
     * fragment is detached. If the activity is gone when the copy finishes, only the dialog is
     * dismissed, posted to the main looper because it is a UI call.
     */
    private void shareAppPackage() {
        if (!isAdded()) {
            return;
        }
        WaitDialog.show(getString(R.string.share_app_preparing));
        final Context context = requireContext();
        new Thread(() -> {
            final File shareFile = prepareShareableApk(context);
            FragmentActivity activity = getActivity();
            if (activity == null) {
                new Handler(Looper.getMainLooper()).post(() -> WaitDialog.dismiss());
                return;
            }
            activity.runOnUiThread(() -> {
                WaitDialog.dismiss();
                if (shareFile == null) {
                    PopTip.show(getString(R.string.share_app_prepare_failed));
                    return;
                }
                try {
                    // The copied file is exposed through FileProvider with the package name plus
                    // ".fileprovider" as authority. The authority must match the provider declared
                    // for the app, and FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read
                    // the file through that content URI.
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_STREAM, apkUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_app_option_apk)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Unable to share apk", e);
                    PopTip.show(R.string.video_player_share_failed);
                }
            });
        }).start();
    }

    /**
     * Shares a plain-text message that contains the app link. Nothing is sent when
     * resolveShareLink returns an empty string.
     */
    private void shareAppLink() {
        if (!isAdded()) {
            return;
        }
        String link = resolveShareLink();
        if (TextUtils.isEmpty(link)) {
            PopTip.show(getString(R.string.share_app_link_missing));
            return;
        }
        String message = buildShareMessage();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.share_app_option_link)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Unable to share link", e);
            PopTip.show(R.string.video_player_share_failed);
        }
    }

    /**
     * Copies the base APK at ApplicationInfo.sourceDir into cache/share_apk under a fresh name and
     * returns that file. Returns null when the source path is missing, the directory cannot be
     * created, or the copy throws.
     */
    @Nullable
    private File prepareShareableApk(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || TextUtils.isEmpty(info.sourceDir)) {
            return null;
        }
        File source = new File(info.sourceDir);
        if (!source.exists()) {
            return null;
        }
        File cacheDir = new File(context.getCacheDir(), "share_apk");
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }
        // Every character outside ASCII letters, digits, underscore and hyphen becomes an
        // underscore, so an app name like "My App!" turns into "My_App_".
        String baseName = getString(R.string.app_name).replaceAll("[^a-zA-Z0-9_\\-]", "_");
        // The millisecond timestamp gives each share its own file, so a copy another app is still
        // reading is not overwritten.
        File output = new File(cacheDir, baseName + "_" + System.currentTimeMillis() + ".ApK");
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(output)) {
            // Streams in 8 KB chunks until read returns -1. try-with-resources closes both streams
            // whether the copy succeeds or fails.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return output;
        } catch (IOException e) {
            Log.e(TAG, "Failed to prepare apk file", e);
            return null;
        }
    }

    /**
     * Builds the share text from the remote copy, or from the fallback string filled with the app
     * name, and appends the link on a new line unless the text already contains it. For example,
     * copy "Try it" with link L gives "Try it\nL", while copy that already includes L is returned
     * as is.
     */
    private String buildShareMessage() {
        String copy = RemoteConfigStore.getAppShareCopy();
        if (TextUtils.isEmpty(copy)) {
            copy = getString(R.string.share_app_text_fallback, getString(R.string.app_name));
        }
        String link = resolveShareLink();
        if (!TextUtils.isEmpty(link) && !copy.contains(link)) {
            return copy + "\n" + link;
        }
        return copy;
    }

    /**
     * Takes the first non-empty value among the remote share link, the update config's download
     * URL and the fallback string resource, then trims it. Returns an empty string only when all
     * three are empty.
     */
    private String resolveShareLink() {
        String link = RemoteConfigStore.getAppShareLink();
        if (TextUtils.isEmpty(link)) {
            RemoteConfigStore.UpdateConfig updateConfig = RemoteConfigStore.getAppUpdate();
            if (updateConfig != null) {
                link = updateConfig.downloadUrl;
            }
        }
        if (TextUtils.isEmpty(link)) {
            link = getString(R.string.share_app_link_fallback);
        }
        return TextUtils.isEmpty(link) ? "" : link.trim();
    }

    /**
     * Shortcut overload that uses the generic generate tip.
     */
    private void openImageGenerator(String title,
                                    String endpoint,
                                    String[] paramKeys,
                                    String[] fieldLabels,
                                    String[] fieldHints) {
        openImageGenerator(title, endpoint, paramKeys, fieldLabels, fieldHints, R.string.image_generator_generate_tip);
    }

    /**
     * Starts TemplateImageGeneratorActivity with the whole form in extras: title, endpoint,
     * parameter keys, and one label and one hint per key, plus the tip text resolved here from its
     * string id. The three arrays are read side by side, so they should have the same length.
     */
    private void openImageGenerator(String title,
                                    String endpoint,
                                    String[] paramKeys,
                                    String[] fieldLabels,
                                    String[] fieldHints,
                                    @StringRes int tipTextResId) {
        if (!isAdded()) {
            return;
        }
        Context context = requireContext();
        Intent intent = new Intent(context, TemplateImageGeneratorActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_endpoint", endpoint);
        intent.putExtra("extra_param_keys", paramKeys);
        intent.putExtra("extra_field_labels", fieldLabels);
        intent.putExtra("extra_field_hints", fieldHints);
        intent.putExtra("extra_tip_text", getString(tipTextResId));
        context.startActivity(intent);
    }

    /**
     * Turns a template definition into the arrays that openImageGenerator needs. Labels and hints
     * are sized by paramKeys, and any position without an id (null array or shorter array) uses
     * the generic input hint. For example, entertainment_bottle_love has two keys, two label ids
     * and null hints, so both hints become the generic hint; random_anime_simple has no keys and
     * sends empty arrays.
     */
    private void openTemplateTool(TemplateToolDefinition definition) {
        if (!isAdded()) {
            return;
        }
        int paramCount = definition.paramKeys == null ? 0 : definition.paramKeys.length;
        String[] labels = new String[paramCount];
        String[] hints = new String[paramCount];
        for (int i = 0; i < paramCount; i++) {
            labels[i] = getString(
                    definition.fieldLabelResIds != null && i < definition.fieldLabelResIds.length
                            ? definition.fieldLabelResIds[i]
                            : R.string.image_generator_input_hint
            );
            hints[i] = getString(
                    definition.fieldHintResIds != null && i < definition.fieldHintResIds.length
                            ? definition.fieldHintResIds[i]
                            : R.string.image_generator_input_hint
            );
        }
        // A tip id of 0 in the definition means the generic generate tip.
        int tipResId = definition.tipTextResId != 0
                ? definition.tipTextResId
                : R.string.image_generator_generate_tip;
        openImageGenerator(
                getString(definition.titleResId),
                definition.endpoint,
                definition.paramKeys,
                labels,
                hints,
                tipResId
        );
    }

    /**
     * Case-insensitive search of ADDITIONAL_TEMPLATE_TOOLS. Returns null for an empty target, a
     * blocked target, or no match.
     */
    private TemplateToolDefinition findTemplateTool(@Nullable String targetType) {
        if (TextUtils.isEmpty(targetType)) {
            return null;
        }
        if (isBlockedImageTool(targetType)) {
            return null;
        }
        for (TemplateToolDefinition definition : ADDITIONAL_TEMPLATE_TOOLS) {
            if (targetType.equalsIgnoreCase(definition.targetType)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * Adds token, deviceId, appVersion, apiBase and platform=android as query parameters, but only
     * when shouldAppendToken accepts the host, and each only if a parameter of that name is not
     * already present in any letter case. Empty values are skipped. Each append rebuilds the Uri,
     * so new parameters follow any existing ones in the order written here.
     */
    private Uri ensureBrowserContextParams(Context context, Uri uri) {
        Uri updated = uri;
        boolean shouldAppend = shouldAppendToken(updated);
        if (shouldAppend && !containsTokenParam(updated)) {
            // The token comes from AccountManager; nothing is added when it is empty.
            String token = AccountManager.getToken();
            if (!TextUtils.isEmpty(token)) {
                updated = updated.buildUpon().appendQueryParameter("token", token).build();
            }
        }
        if (shouldAppend) {
            String deviceId = DeviceIdUtil.getDeviceId(context);
            if (!TextUtils.isEmpty(deviceId) && !containsQueryParam(updated, "deviceId")) {
                updated = updated.buildUpon().appendQueryParameter("deviceId", deviceId).build();
            }
            String appVersion = getAppVersionName(context);
            if (!TextUtils.isEmpty(appVersion) && !containsQueryParam(updated, "appVersion")) {
                updated = updated.buildUpon().appendQueryParameter("appVersion", appVersion).build();
            }
            // apiBase carries BaseOkHttpX.serviceUrl as-is, so the page receives the same base
            // address the app's requests use.
            String apiBase = BaseOkHttpX.serviceUrl;
            if (!TextUtils.isEmpty(apiBase) && !containsQueryParam(updated, "apiBase")) {
                updated = updated.buildUpon().appendQueryParameter("apiBase", apiBase).build();
            }
            if (!containsQueryParam(updated, "platform")) {
                updated = updated.buildUpon().appendQueryParameter("platform", "android").build();
            }
        }
        return updated;
    }

    /**
     * Decides whether the URL's host is the service host. When BaseOkHttpX.serviceUrl parses to a
     * URI with a host, only an exact case-insensitive host match qualifies, and subdomains do not.
     * The fixed domain check below applies only when that parse gives no host or throws; it
     * accepts subdomains but compares case-sensitively. A URI without a host never qualifies.
     */
    private boolean shouldAppendToken(Uri uri) {
        if (uri == null) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            Uri serviceUri = Uri.parse(BaseOkHttpX.serviceUrl);
            if (serviceUri != null && !TextUtils.isEmpty(serviceUri.getHost())) {
                return host.equalsIgnoreCase(serviceUri.getHost());
            }
        } catch (Exception ignored) {
        }
        // Only the service domain itself or its subdomains receive the token
        String trustedDomain = "app-service.example";
        return host.equals(trustedDomain) || host.endsWith("." + trustedDomain);
    }

    /**
     * Returns the installed versionName, or an empty string when it cannot be read, in which case
     * ensureBrowserContextParams skips appVersion.
     */
    private String getAppVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                if (info != null && !TextUtils.isEmpty(info.versionName)) {
                    return info.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return "";
    }

    private boolean containsTokenParam(Uri uri) {
        return containsQueryParam(uri, "token");
    }

    /**
     * Case-insensitive parameter name check. For an opaque URI, getQueryParameterNames throws
     * UnsupportedOperationException, which is treated as no match.
     */
    private boolean containsQueryParam(Uri uri, String paramName) {
        if (uri == null || TextUtils.isEmpty(paramName)) {
            return false;
        }
        try {
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                if (paramName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        } catch (UnsupportedOperationException ignored) {
        }
        return false;
    }

    /**
     * Opens any normalized URL with ACTION_VIEW through the system; no login is needed and no
     * parameters are added. When no app can handle it, the link-failed tip is shown.
     */
    private void openExternalLink(Context context, String rawUrl) {
        String normalized = normalizeToolUrl(rawUrl);
        if (TextUtils.isEmpty(normalized)) {
            PopTip.show(getString(R.string.tools_link_missing));
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalized));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            PopTip.show(getString(R.string.tools_link_failed));
        }
    }

    /**
     * Returns fallback for both null and empty values.
     */
    private String valueOr(String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    private void filterBlockedTools(List<ToolCategory> categories) {
        // 屏蔽的工具已在 getDisplayTools 中过滤
    }

    /**
     * Immutable description of one image-template tool, with fields in the order used by
     * ADDITIONAL_TEMPLATE_TOOLS. fieldHintResIds may be null and tipTextResId may be 0 for the
     * default tip; openTemplateTool handles both cases.
     */
    private static final class TemplateToolDefinition {
        /**
         * Should be lowercase: ensureBuiltInTools stores it in a set and compares it exactly, and
         * the blocked check compares against lowercase entries.
         */
        final String targetType;

        final int titleResId;
        final int descResId;
        final String endpoint;
        final String[] paramKeys;
        final int[] fieldLabelResIds;
        final int[] fieldHintResIds;
        final String iconKey;
        final int tipTextResId;

        TemplateToolDefinition(String targetType,
                               int titleResId,
                               int descResId,
                               String endpoint,
                               String[] paramKeys,
                               int[] fieldLabelResIds,
                               int[] fieldHintResIds,
                               String iconKey,
                               int tipTextResId) {
            this.targetType = targetType;
            this.titleResId = titleResId;
            this.descResId = descResId;
            this.endpoint = endpoint;
            this.paramKeys = paramKeys;
            this.fieldLabelResIds = fieldLabelResIds;
            this.fieldHintResIds = fieldHintResIds;
            this.iconKey = iconKey;
            this.tipTextResId = tipTextResId;
        }
    }
}
