/*
 * Hosts the app's main screen: three fragments sit in a ViewPager2 with swiping turned off, and a
 * row of bottom icons switches between them with a fade out and fade in. Files arriving through
 * view or share intents are gathered into a set of URIs and copied, one at a time on a background
 * executor, into category folders under the app's private files directory. At startup a remote
 * config request stores announcement, update and share settings in RemoteConfigStore, and these
 * stored values then decide whether an update dialog or an announcement is shown. The update check
 * runs again on every resume. setupViewPager must run before setupNavigation and applyTargetPage,
 * because navigation does nothing while viewPager is null or the fragment list is empty.
 */
package com.gartaria.app.activity;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cn.lorradex.tool.Download;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.MainPagerAdapter;
import com.gartaria.app.browser.BrowserEventManager;
import com.gartaria.app.fragment.HomeFragment;
import com.gartaria.app.fragment.ProfileFragment;
import com.gartaria.app.fragment.ToolsFragment;
import com.gartaria.app.util.DialogStyler;
import com.gartaria.app.util.RemoteConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {

    /**
     * Opaque ARGB tints that updateNavSelection applies to the nav icons as color filters.
     */
    private static final int NAV_SELECTED_COLOR = 0xFF1F1F1F; // 选中项颜色
    private static final int NAV_DEFAULT_COLOR = 0xFF757575;  // 未选中项颜色
    /**
     * chooseDirectory returns entries 1 to 5 by index, so the order here must not change. Each
     * name becomes a folder under DOWNLOAD_ROOT_FOLDER.
     */
    private static final String[] IMPORT_DIRECTORIES = {
            "全部",
            "mpkg目录",
            "nova目录",
            "图片壁纸目录",
            "apk目录",
            "其他目录"
    };
    /**
     * Parent folder for imports, created inside getFilesDir().
     */
    private static final String DOWNLOAD_ROOT_FOLDER = "文件下载";
    /**
     * Int extra read by applyTargetPage. Valid values are 0 to 2, matching the fragment order, and
     * it defaults to 0 when absent.
     */
    public static final String EXTRA_TARGET_PAGE = "extra_target_page";
    /**
     * Written by the insets listener in setupInsets, so it is null until the first insets
     * dispatch.
     */
    private WindowInsets currentInsets;
    private ViewPager2 viewPager;
    /**
     * Index i in navItems must match index i in fragments, because both click handling and
     * highlighting use the same position.
     */
    private final List<ImageView> navItems = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    // 标记是否正在执行导航动画，防止重复触发
    private boolean isNavAnimating = false;
    /**
     * Used for each of the two fade phases, so a page switch takes about 440ms.
     */
    private static final long NAV_FADE_DURATION = 220L; // 使用 220ms 的图文渐变动画
    // Shared file copies run here, one at a time, off the main thread.
    private static final ExecutorService IMPORT_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Holds the last update dialog so that a call from onResume and a call from the config
     * response cannot stack two dialogs.
     */
    private MessageDialog updateDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge is enabled before the layout is set. Content then draws under the system
        // bars, and setupInsets adds the bottom margin back.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // 步骤 1：优先创建开屏引导页
        maybeLaunchLanding(savedInstanceState);

        // 步骤 2：处理传入的 Intent 并初始化
        // handleIntent clears the activity's intent, so the target page is read from this reference.
        // A recreation is handed the launch intent again; its files were imported the first time.
        Intent launchIntent = getIntent();
        if (savedInstanceState == null) {
            handleIntent(launchIntent);
        }
        setupViewPager();
        setupNavigation();
        setupInsets();
        applyTargetPage(launchIntent);
        
        // Request sent with no listener, so its result is ignored.
        Get.getRequest("/recordActivity").go();
        // 👇 触发获取远程配置
        fetchRemoteConfig();
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Imports any files carried by the new intent, then switches to the page it asks for, if
        // any.
        handleIntent(intent);
        applyTargetPage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, before the update check.
        BrowserEventManager.processPendingEvents(this, false);
        // 👇 每次回到主页面时，再次检查是否需要弹出更新框
        maybeShowAppUpdate();
    }


    /**
     * Returns the same field as getCurrentInsets. The result is null before the first insets
     * dispatch.
     */
    public WindowInsets getWindowInsets() {
        return currentInsets;
    }

    private void maybeLaunchLanding(@Nullable Bundle savedInstanceState) {
        Intent incoming = getIntent();
        // 只有在桌面启动图标点击（且不是重建的 Activity）时才拦截
        if (incoming == null
                || !Intent.ACTION_MAIN.equals(incoming.getAction())
                || !incoming.hasCategory(Intent.CATEGORY_LAUNCHER)
                || savedInstanceState != null) {
            return;
        }
        // 展示引导页
        startActivity(new Intent(this, LandingPageActivity.class));
    }

    // 获取远程开关与公告配置
    private void fetchRemoteConfig() {
        // Asynchronous request. Every change to stored config happens inside this callback.
        Get.getRequest(this, "/app/config").go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception e) {
                // Any error, missing body or false "success" returns before anything is saved, so
                // the previously stored config stays in effect.
                if (e != null || data == null || !data.getBoolean("success")) return;
                JsonMap config = data.getJsonMap("data");
                if (config == null) return;

                // 1. 记录公告配置
                JsonMap announcement = config.getJsonMap("announcement");
                if (announcement != null) {
                    boolean enabled = announcement.getBoolean("enabled");
                    String title = announcement.getString("title");
                    String content = announcement.getString("content");
                    String updatedAt = announcement.getString("updatedAt");
                    RemoteConfigStore.saveAnnouncement(updatedAt, enabled, title, content);
                }

                // 2. 记录App更新配置
                JsonMap appUpdate = config.getJsonMap("appUpdate");
                // Each field is taken from the response as is; missing values are not replaced
                // with defaults here.
                if (appUpdate != null) {
                    boolean forceUpdate = appUpdate.getBoolean("forceUpdate");
                    String version = appUpdate.getString("latestVersion");
                    String downloadUrl = appUpdate.getString("downloadUrl");
                    RemoteConfigStore.saveAppUpdate(version, downloadUrl, forceUpdate);
                } else {
                    // With no appUpdate block, the stored update is cleared. Its empty version
                    // then makes shouldPromptUpdate return false.
                    RemoteConfigStore.saveAppUpdate("", "", false);
                }

                String coinInstruction = config.getString("coinInstruction");
                // A missing instruction is stored as an empty string rather than null.
                RemoteConfigStore.saveCoinInstruction(coinInstruction != null ? coinInstruction : "");

                // 保存分享文案和链接
                String shareCopy = config.getString("appShareCopy");
                String shareLink = config.getString("appShareLink");
                // Copy and link are passed on without a null check, unlike coinInstruction.
                RemoteConfigStore.saveAppShareInfo(shareCopy, shareLink);

                // 尝试触发弹窗
                maybeShowAppUpdate();
                maybeShowAnnouncement();
            }
        });
    }

    // 弹出公告模态框
    private void maybeShowAnnouncement() {
        RemoteConfigStore.AnnouncementConfig config = RemoteConfigStore.getAnnouncement();
        // RemoteConfigStore decides visibility. The config is read on the calling thread, before
        // the UI-thread hop.
        if (!RemoteConfigStore.shouldShowAnnouncement(config)) return;

        runOnUiThread(() -> {
            // The activity may have finished by the time this runnable runs, so the dialog is not
            // shown then.
            if (isFinishing() || isDestroyed() || config == null) return;
            String title = TextUtils.isEmpty(config.title) ? getString(R.string.dialog_announcement_title_default) : config.title;
            // The announcement is marked seen before the dialog appears, so it counts as seen even
            // if the user never taps the button.
            RemoteConfigStore.markAnnouncementSeen(config); // 标记已看

            MessageDialog dialog = MessageDialog.show(title, config.content, getString(R.string.dialog_button_known));
            DialogStyler.applyPrimaryActionColor(dialog, this);
            // Null removes the cancel button. The OK listener returns false, which lets the dialog
            // close.
            dialog.setCancelButton((CharSequence) null);
            dialog.setOkButton((messageDialog, v) -> false);
        });
    }
    
    /**
     * Called both from onResume and after config arrives. It only hops to the UI thread when a
     * prompt is actually due.
     */
    private void maybeShowAppUpdate() {
        RemoteConfigStore.UpdateConfig config = RemoteConfigStore.getAppUpdate();
        if (!shouldPromptUpdate(config)) {
            return;
        }
        runOnUiThread(() -> showUpdateDialog(config));
    }

    private void showUpdateDialog(RemoteConfigStore.UpdateConfig config) {
        if (isFinishing() || isDestroyed() || config == null) {
            return;
        }
        // A dialog that is still showing is left alone, so repeated resumes do not open a second
        // copy.
        if (updateDialog != null && updateDialog.isShow()) {
            return;
        }
        String title = getString(R.string.dialog_update_title, config.latestVersion);
        String message = config.forceUpdate
                ? getString(R.string.dialog_update_message_force)
                : getString(R.string.dialog_update_message_optional);
        MessageDialog dialog = MessageDialog.show(
                title,
                message,
                getString(R.string.dialog_update_confirm)
        );
        DialogStyler.applyPrimaryActionColor(dialog, this);
        updateDialog = dialog;
        // Back and outside taps cannot dismiss the dialog, so a forced update can only be left
        // through its buttons.
        dialog.setCancelable(false);
        // Returning !opened keeps the dialog open when the link could not be opened. For an
        // optional update that opened, the version is marked skipped and the dialog closes. For a
        // forced update that opened, finishAffinity closes every activity in the task.
        dialog.setOkButton((messageDialog, v) -> {
            boolean opened = openUpdateUrl(config.downloadUrl);
            if (!config.forceUpdate && opened) {
                // 非强制更新，打开过即忽略，直到下一个版本
                RemoteConfigStore.markUpdateSkipped(config.latestVersion);
            }
            if (config.forceUpdate && opened) {
                finishAffinity();
            }
            return !opened;
        });
        // Starts the in-app download as "update.apk". Returning true for a forced update keeps the
        // dialog up; an optional dialog closes.
        dialog.setOtherButton(getString(R.string.dialog_update_direct_download), (messageDialog, v) -> {
            startLanzouDownload(config.downloadUrl);
            // A forced update keeps the dialog open.
            return config.forceUpdate;
        });
        // A forced update gets no cancel button. The optional "later" button records the version
        // as skipped, so it is not prompted again until a different latestVersion arrives.
        if (config.forceUpdate) {
            dialog.setCancelButton((CharSequence) null);
        } else {
            dialog.setCancelButton(getString(R.string.dialog_button_later), (messageDialog, v) -> {
                RemoteConfigStore.markUpdateSkipped(config.latestVersion);
                return false;
            });
        }
    }

    private void startLanzouDownload(String url) {
        // An empty URL shows the invalid-link tip and starts nothing. Any exception thrown by the
        // Download helper is logged and shown as a failure tip.
        if (TextUtils.isEmpty(url)) {
            PopTip.show(getString(R.string.update_link_invalid));
            return;
        }
        try {
            Download.lanzou(this, url, "update.apk");
        } catch (Exception e) {
            Log.e("MainActivity", "Lanzou download failed", e);
            PopTip.show(getString(R.string.update_link_failed));
        }
    }

    /**
     * Checks run in this order: config present, version and URL non-empty, remote version newer,
     * then forced or not skipped. For example, remote "1.3", installed "1.2.5" and not forced
     * gives true only if "1.3" was never skipped.
     */
    private boolean shouldPromptUpdate(RemoteConfigStore.UpdateConfig config) {
        if (config == null) {
            return false;
        }
        if (TextUtils.isEmpty(config.latestVersion) || TextUtils.isEmpty(config.downloadUrl)) {
            return false;
        }
        String currentVersion = getCurrentVersionName();
        if (!isNewerVersion(config.latestVersion, currentVersion)) {
            return false;
        }
        if (config.forceUpdate) {
            return true;
        }
        return !RemoteConfigStore.isUpdateSkipped(config.latestVersion);
    }

    private String getCurrentVersionName() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info;
            // API 33 and above use the PackageInfoFlags overload; older versions use the int-flag
            // form.
            if (Build.VERSION.SDK_INT >= 33) {
                info = manager.getPackageInfo(
                        getPackageName(),
                        PackageManager.PackageInfoFlags.of(0));
            } else {
                info = manager.getPackageInfo(getPackageName(), 0);
            }
            // A missing package or a null versionName gives "", which isNewerVersion treats as not
            // newer, so no prompt appears.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dot-separated parts as numbers, padding the shorter version with zeros. For
     * example, "1.10" vs "1.9" compares 10 with 9 and returns true. "1.2" vs "1.2.1" compares 0
     * with 1 and returns false. An empty version on either side returns false.
     */
    private boolean isNewerVersion(String remoteVersion, String currentVersion) {
        if (TextUtils.isEmpty(remoteVersion) || TextUtils.isEmpty(currentVersion)) {
            return false;
        }
        String[] remoteParts = remoteVersion.split("\\.");
        String[] currentParts = currentVersion.split("\\.");
        int length = Math.max(remoteParts.length, currentParts.length);
        for (int i = 0; i < length; i++) {
            int remote = i < remoteParts.length ? parseVersionPart(remoteParts[i]) : 0;
            int local = i < currentParts.length ? parseVersionPart(currentParts[i]) : 0;
            if (remote != local) {
                return remote > local;
            }
        }
        // Reached only when every numeric part matches. For example, "1.2.0-beta" vs "1.2.0" both
        // parse to 1,2,0, and numerically equal versions do not count as newer.
        return false;
    }

    /**
     * Uses only the leading digits of a part: "3rc1" gives 3, and "beta" or "" gives 0. Digits too
     * large for an int throw NumberFormatException, which is caught and gives 0.
     */
    private int parseVersionPart(String part) {
        if (TextUtils.isEmpty(part)) {
            return 0;
        }
        int len = part.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < len; i++) {
            char ch = part.charAt(i);
            if (Character.isDigit(ch)) {
                builder.append(ch);
            } else {
                break;
            }
        }
        if (builder.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(builder.toString());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Returns true only when startActivity did not throw. If no app can handle the URL, or the URL
     * cannot be opened, a failure tip is shown and false is returned.
     */
    private boolean openUpdateUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            PopTip.show(getString(R.string.update_link_invalid));
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            Log.e("MainActivity", "Failed to open update url", e);
            PopTip.show(getString(R.string.update_link_failed));
            return false;
        }
    }

    /**
     * 设置 ViewPager2 和 Fragment
     */
    private void setupViewPager() {
        // Cleared first so that a second call does not append duplicate fragments.
        fragments.clear();
        fragments.add(new HomeFragment());
        fragments.add(new ToolsFragment());
        fragments.add(new ProfileFragment());

        viewPager = findViewById(R.id.main_pane);

        MainPagerAdapter adapter = new MainPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // 👇 禁用 ViewPager2 的左右滑动切换，只能通过底部导航栏切换
        viewPager.setUserInputEnabled(false);
        // All three pages stay alive off screen, so switching tabs does not rebuild fragment
        // views.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Keeps the icon highlight in step with the page, including changes made through
        // setCurrentItem.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateNavSelection(position);
            }
        });

        // 使用 OnBackPressedCallback 处理返回事件
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                int currentItem = viewPager.getCurrentItem();
                // 如果当前是第一个页面（首页），则直接退出
                if (currentItem == 0) {
                    finish();
                } else {
                    // 否则，平滑切换回第一个页面
                    navigateToPage(0);
                }
            }
        });
    }

    /**
     * 设置底部导航栏的点击事件
     */
    private void setupNavigation() {
        View navContainer = findViewById(R.id.custom_bottom_navigation_container);

        // 找到所有导航项
        navItems.clear();
        // The order of these IDs defines which page each icon opens.
        navItems.add(navContainer.findViewById(R.id.nav_item_0));
        navItems.add(navContainer.findViewById(R.id.nav_item_1));
        navItems.add(navContainer.findViewById(R.id.nav_item_2));

        for (int i = 0; i < navItems.size(); i++) {
            int position = i; // lambda 需要 effectively final 的变量
            ImageView navItem = navItems.get(i);
            navItem.setOnClickListener(v -> navigateToPage(position));
        }

        // 默认选中第一个
        updateNavSelection(0);
    }

    /**
     * A missing extra gives 0. Out-of-range values are ignored, and a target equal to the current
     * page causes no animation.
     */
    private void applyTargetPage(@Nullable Intent intent) {
        if (intent == null || viewPager == null || fragments.isEmpty()) {
            return;
        }
        int target = intent.getIntExtra(EXTRA_TARGET_PAGE, 0);
        if (target >= 0 && target < fragments.size()) {
            navigateToPage(target);
        }
    }

    /**
     * 监听系统栏边距，记录 insets 并调整底部导航栏
     */
    private void setupInsets() {
        View mainContainer = findViewById(R.id.main);
        // Runs on each insets dispatch. The insets are returned unconsumed, so child views still
        // receive them.
        ViewCompat.setOnApplyWindowInsetsListener(mainContainer, (v, insets) -> {
            // 记录 insets 并调整底部导航栏
            currentInsets = insets.toWindowInsets();
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            adjustBottomNavigation(navigationBars.bottom);

            return insets;
        });
    }

    /**
     * 动态调整底部导航栏的外边距，避免被系统导航栏遮挡
     * @param bottomInset 底部系统导航栏的高度
     */
    private void adjustBottomNavigation(int bottomInset) {
        View container = findViewById(R.id.custom_bottom_navigation_container);
        // Uses a separate view ID from the pager. If either view is missing, the method returns
        // without changing anything.
        View mainPane = findViewById(R.id.main_pane1);
        if (container == null || mainPane == null) return;

        // 10dp converted to pixels. For example, at density 3.0 this is 30px, so a 48px nav bar
        // inset gives a 78px bottom margin.
        int extraSpace = (int) (10 * getResources().getDisplayMetrics().density);
        int desiredBottomMargin = bottomInset + extraSpace;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) container.getLayoutParams();
        params.bottomMargin = desiredBottomMargin;
        container.setLayoutParams(params);

        ViewGroup.MarginLayoutParams paneParams = (ViewGroup.MarginLayoutParams) mainPane.getLayoutParams();
        // 160 raw pixels, not scaled by density and independent of the inset.
        final int overlapExtra = 160;
        paneParams.bottomMargin = overlapExtra;
        mainPane.setLayoutParams(paneParams);
    }

    /**
     * 更新底部导航栏图标的选中状态
     * @param selectedPosition 被选中的位置
     */
    private void updateNavSelection(int selectedPosition) {
        // Every icon except the selected one gets the default tint. An out-of-range position
        // leaves all icons at the default tint.
        for (int i = 0; i < navItems.size(); i++) {
            navItems.get(i).setColorFilter(i == selectedPosition ? NAV_SELECTED_COLOR : NAV_DEFAULT_COLOR);
        }
    }

    /**
     * 导航到指定页面（带图文同步淡入淡出动画）
     * @param position 要导航到的页面索引
     */
    private void navigateToPage(int position) {
        if (viewPager == null || position < 0 || position >= fragments.size()) {
            return;
        }
        // This flag is cleared only by the fade-in end action. Until then, every navigation
        // request is dropped.
        if (isNavAnimating) {
            return; // 动画期间忽略额外的导航请求，避免队列堆积
        }
        if (viewPager.getCurrentItem() == position) {
            return; // 已经在目标页，无需动画
        }
        // The icon highlight changes immediately, before the page itself switches.
        updateNavSelection(position);
        final View targetView = viewPager;
        isNavAnimating = true;

        // 取消可能存在的残留动画
        targetView.animate().cancel();

        // 阶段 1：淡出（alpha -> 0）
        targetView.setAlpha(0.5f);
        targetView.animate()
                .alpha(0f)
                .setDuration(NAV_FADE_DURATION)
                .withEndAction(() -> {
                    // The page is switched without smooth scrolling while the pager is invisible.
                    // onPageSelected then sets the same highlight again.
                    viewPager.setCurrentItem(position, false);
                    // 阶段 2：淡入（alpha -> 1）
                    targetView.setAlpha(0f);
                    targetView.animate()
                            .alpha(1f)
                            .setDuration(NAV_FADE_DURATION)
                            .withEndAction(() -> isNavAnimating = false)
                            .start();
                })
                .start();
    }

    /**
     * 处理通过分享或 "打开方式" 传入的文件
     * @param intent 启动当前 Activity 的 Intent
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The ordered set removes duplicates when one URI arrives through the data field,
        // EXTRA_STREAM and ClipData, so it is imported only once.
        LinkedHashSet<Uri> uris = new LinkedHashSet<>();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)
                || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                uris.add(data);
            }
        }
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            // EXTRA_STREAM is read as a single URI only for VIEW and SEND. SEND_MULTIPLE reads it
            // as a list below.
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (stream != null) {
                uris.add(stream);
            }
        }
        if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> multiple = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (multiple != null) {
                uris.addAll(multiple);
            }
        }
        // ClipData is read for every action, including ones not listed above.
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                Uri uri = item.getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }

        // Each URI is only queued here, so this loop returns before any copy finishes.
        for (Uri uri : uris) {
            handleIncomingUri(intent, uri);
        }

        // 清除 intent，防止重复处理
        setIntent(new Intent());
    }

    /**
     * 尝试为 Uri 持久化读取权限
     * @param intent 传入的 Intent
     * @param uri    需要授权的 Uri
     */
    private void persistUriPermission(Intent intent, Uri uri) {
        // A persistable grant is attempted only if the intent carried read permission. A
        // SecurityException is thrown when the grant cannot be persisted; it is swallowed, and the
        // import still proceeds.
        int permissionFlags = intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;
        if (permissionFlags != 0) {
            try {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignored) {
                // 无法持久化权限时忽略
            }
        }
    }

    /**
     * 处理单个 Uri：持久化权限并导入文件
     * @param intent 当前的 Intent
     * @param uri    待处理的 Uri
     */
    private void handleIncomingUri(Intent intent, Uri uri) {
        persistUriPermission(intent, uri);
        // The single-thread executor copies files in the order they were queued, across all
        // intents.
        IMPORT_EXECUTOR.execute(() -> importSharedFile(uri));
    }

    /**
     * 将文件内容拷贝到应用私有目录下对应的类型文件夹中
     * @param uri 文件 Uri
     */
    private void importSharedFile(Uri uri) {
        // Runs on the executor thread. Every UI feedback call below goes through runOnUiThread.
        String originalName = getDisplayName(uri);
        String sanitizedName = sanitizeFileName(originalName);
        if (TextUtils.isEmpty(sanitizedName)) {
            sanitizedName = "shared_file";
        }
        // Stats keep the original trimmed name. For example, "a:b.apk" is stored as "a_b.apk" but
        // reported as "a:b.apk".
        final String displayNameForStats = TextUtils.isEmpty(originalName) ? sanitizedName : originalName.trim();
        // A new formatter for each import, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        String targetFolder = chooseDirectory(sanitizedName);
        final String timestamp = sdf.format(new Date());
        // The name is the second-precision timestamp, an underscore, then the sanitized name.
        String targetFileName = timestamp + "_" + sanitizedName;

        File baseDir = new File(getFilesDir(), DOWNLOAD_ROOT_FOLDER + File.separator + targetFolder);
        // If the folder cannot be created, a failure tip is shown and nothing is copied.
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            runOnUiThread(() -> PopTip.show(getString(R.string.import_failed)));
            return;
        }

        File targetFile = new File(baseDir, targetFileName);
        // Imports run one at a time, so a name found free here stays free until it is written.
        for (int n = 1; targetFile.exists(); n++) {
            targetFileName = timestamp + "-" + n + "_" + sanitizedName;
            targetFile = new File(baseDir, targetFileName);
        }

        // The resolver can return null for the stream. That case is treated as a failure, and no
        // file is created.
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                runOnUiThread(() -> PopTip.show(getString(R.string.import_failed)));
                return;
            }

            long totalBytesWritten = 0;
            try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[4096];
                int read;
                // Copies in 4KB chunks and counts the bytes for the stats callback.
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    totalBytesWritten += read;
                }

                // Relative path used only in the success tip, built from the chosen folder and the
                // final file name.
                final String relativePath = "下载管理/" + targetFolder + "/" + targetFileName;
                final long importedBytes = totalBytesWritten;
                // Reported only after the whole stream was copied.
                runOnUiThread(() -> {
                    PopTip.show(getString(R.string.import_success_with_path, relativePath));
                    BrowserEventManager.onFileImported(this, displayNameForStats, importedBytes);
                });
            }
        } catch (SecurityException e) {
            // Reached when the provider refuses to open the stream.
            runOnUiThread(() -> PopTip.show(getString(R.string.import_permission_denied)));
        } catch (IOException e) {
            Log.e("MainActivity", "Failed to import file", e);
            // Removes a partially written file so that a failed copy leaves nothing behind. The
            // result of delete is not checked.
            targetFile.delete();
            // When the exception has no message, its class name is shown instead, for example
            // "FileNotFoundException".
            String reason = e.getLocalizedMessage();
            if (TextUtils.isEmpty(reason)) {
                reason = e.getClass().getSimpleName();
            }
            final String shownReason = reason;
            runOnUiThread(() -> PopTip.show(getString(R.string.import_failed_with_reason, shownReason)));
        }
    }

    /**
     * 清理文件名中可能导致路径问题的字符
     * @param fileName 原始文件名
     * @return 清洗后的文件名
     */
    private String sanitizeFileName(String fileName) {
        // Null, empty or all-whitespace names become "shared_file". Each of the nine reserved
        // characters becomes an underscore, so "a/b:c?.txt" becomes "a_b_c_.txt".
        if (TextUtils.isEmpty(fileName)) {
            return "shared_file";
        }
        String trimmed = fileName.trim();
        if (trimmed.isEmpty()) {
            return "shared_file";
        }
        StringBuilder builder = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char ch = trimmed.charAt(i);
            if ("/\\:*?\"<>|".indexOf(ch) >= 0) {
                ch = '_';
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    /**
     * 根据文件名选择将其存放在哪个目录
     * @param fileName 文件名
     * @return 目标目录名称
     */
    private String chooseDirectory(String fileName) {
        // The order of checks decides the folder. "nova_theme.apk" goes to the apk folder because
        // .apk is tested first, while "nova_wall.png" goes to the nova folder before the image
        // check runs.
        String lower = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".apk")) {
            return IMPORT_DIRECTORIES[4];
        }
        if (lower.endsWith(".mpkg")) {
            return IMPORT_DIRECTORIES[1];
        }
        if (lower.contains("nova") || lower.endsWith(".nova")) {
            return IMPORT_DIRECTORIES[2];
        }
        if (lower.endsWith(".klwp") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".png") || lower.endsWith(".webp")) {
            return IMPORT_DIRECTORIES[3];
        }
        // Any name that matches none of the checks above, including one with no extension, lands
        // here.
        return IMPORT_DIRECTORIES[5];
    }

    /**
     * 获取 Uri 对应的文件显示名称
     * @param uri 文件 Uri
     * @return 文件名称，如果获取失败则返回 Uri 的最后一段路径
     */
    private String getDisplayName(Uri uri) {
        String result = null;
        // A provider without DISPLAY_NAME, or a failed query, falls through to the document id
        // and then the path segment.
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            // Only the first row's DISPLAY_NAME column is read. A missing column leaves result
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    result = cursor.getString(index);
                }
            }
        } catch (Exception ignored) {
            // 忽略查询失败
        }
        // For a document URI, the part after a single colon is used. For example,
        // "primary:Download/a.pdf" gives "Download/a.pdf", and sanitizeFileName later turns its
        // slash into an underscore. An ID with no colon or several colons is not used.
        if (result == null && DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] parts = docId.split(":");
            if (parts.length == 2) {
                result = parts[1];
            }
        }
        // 如果 query 查询为空或查询失败，就退而求其次地返回 Uri 路径的最后一部分
        if (result == null) {
            // This can still be null for a URI with no path. sanitizeFileName then returns
            // "shared_file".
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Same value as getWindowInsets.
     */
    public WindowInsets getCurrentInsets() {
        return currentInsets;
    }

}
