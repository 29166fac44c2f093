/*
 * Lists the files kept under per-category subfolders of the app's private "文件下载" directory, shows
 * them newest first in a two-column staggered grid, and acts on a tapped file according to its
 * extension: it opens, installs, sets as wallpaper or exports it. onCreate registers the two
 * activity-result launchers. onViewCreated wires the views and runs the first loadDownloads, and
 * onResume, pull-to-refresh and the delete actions call it again. The field list holds the full
 * loaded set, while search pushes a filtered copy to the adapter without touching list. The field
 * exportSource carries the chosen file's path from the click handlers and exportFile to the save
 * launcher's callback, which runs later.
 */
package com.gartaria.app.fragment;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ReUtil;
import cn.lorradex.tool.Download;
import cn.lorradex.tool.Ytool;
import cn.lorradex.tool.utils.DensityUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.MessageMenu;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnMenuButtonClickListener;
import com.kongzue.dialogx.interfaces.OnMenuItemSelectListener;
import com.gartaria.app.R;
import com.gartaria.app.activity.DownloadManagementActivity;
import com.gartaria.app.adapter.DownloadAdapter;
import com.gartaria.app.tool.Atool;
import com.gartaria.app.util.DialogStyler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownloadManagement extends Fragment {
    /**
     * Opened with ACTION_VIEW by showWallpaperEngineRequiredDialog when none of the listed
     * packages is installed.
     */
    private static final String WALLPAPER_ENGINE_DOWNLOAD_URL = "https://pan.example/s/wallpaper-engine";
    /**
     * isWallpaperEngineInstalled accepts any package in this array, but
     * openMpkgWithWallpaperEngine always targets index 0, so the first entry must be the one that
     * handles the file.
     */
    private static final String[] WALLPAPER_ENGINE_PACKAGES = new String[]{"io.wallpaperengine.weclient"};
    private MaterialToolbar materialToolbar;
    DownloadAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ActivityResultLauncher<Intent> openDocumentLauncher;
    ActivityResultLauncher<Intent> saveFileLauncher;
    int wallpaperTargetIndex=2;
    private boolean selectionMode = false;
    /**
     * pendingTypeFilter holds the index picked in the category menu until it is confirmed.
     * typeFilter is the active value: 0 makes loadDownloads read five fixed subfolders, and any
     * other value indexes Download.getType_name to pick one subfolder.
     */
    int pendingTypeFilter = 0;
    int typeFilter = 0;
    /**
     * Full result of the last loadDownloads, sorted by lastModified descending. Search filters it,
     * and clear-all deletes from it, so clear-all covers every loaded file even while a search
     * narrows the grid.
     */
    List<JsonMap> list = new ArrayList<>();
    JsonMap exportSource = new JsonMap();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_download_management, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        materialToolbar = view.findViewById(R.id.topAppBar);

        View appBarLayout = view.findViewById(R.id.appBarLayout);
        // The padding is read once, outside the listener, so each inset pass adds the status-bar
        // height to the original top padding instead of stacking. For example, a top padding of
        // 8px and a status bar of 24px give 32px on every pass, not 56px on the second.
        if (appBarLayout != null) {
            int paddingLeft = appBarLayout.getPaddingLeft();
            int paddingTop = appBarLayout.getPaddingTop();
            int paddingRight = appBarLayout.getPaddingRight();
            int paddingBottom = appBarLayout.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                v.setPadding(paddingLeft, paddingTop + top, paddingRight, paddingBottom);
                return insets;
            });
            // Asks for an inset dispatch so the listener runs for the current window, not only
            // after the next inset change.
            ViewCompat.requestApplyInsets(appBarLayout);
        }

        View downloadBack = view.findViewById(R.id.downloadBack);
        // The back view is wired only when the host is DownloadManagementActivity. Under any other
        // host it stays without a click listener.
        if (downloadBack != null && requireActivity() instanceof DownloadManagementActivity) {
            downloadBack.setOnClickListener(v -> requireActivity().finish());
        }
        if (materialToolbar != null) {
            materialToolbar.setSubtitleTextColor(ContextCompat.getColor(requireContext(), R.color.app_text_secondary));
            materialToolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), R.color.app_text_primary));
        }

        View btnSearch = view.findViewById(R.id.btnDownloadSearch);
        View btnFilter = view.findViewById(R.id.btnDownloadFilter);
        View btnMore = view.findViewById(R.id.btnDownloadMore);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Two vertical spans, so adapter positions 0 and 1 normally form the first row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        int summaryGap = DensityUtils.dp2px(requireContext(), 96f);
        // Gives only the first two adapter positions a 96dp top offset, leaving a gap above the
        // first row and none between later rows. getChildAdapterPosition returns -1 for a child
        // being removed, so that child falls to the else branch with no offset.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View child, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(child);
                if (position == 0 || position == 1) {
                    outRect.top = summaryGap;
                } else {
                    outRect.top = 0;
                }
            }
        });

        adapter = new DownloadAdapter();
        adapter.setSelectionChangedListener(selected -> {

        });

        // Every branch first stores the clicked path in exportSource, because the save launcher's
        // callback reads the source file from exportSource rather than from the Intent.
        adapter.setOnItemClickListener((holder, item, position) -> {
            exportSource.set("path",item.getString("path"));
            // The dialogs below show the title through ReUtil.delFirst("^[^_]*_", title), which
            // removes everything up to and including the first underscore. For example,
            // "abc_sky.png" shows as "sky.png". That drops the timestamp prefix that imports add,
            // and a title with no underscore is shown unchanged.
            String title = item.getString("title");
            String path = item.getString("path");

            // The branches are tested in order and each one returns, so exactly one action runs
            // per tap. The extension tests are case-sensitive except for .mp4, which also accepts
            // .MP4.
            if(title.endsWith(".mpkg")){
                DialogStyler.applyPrimaryActionColor(MessageDialog.show("打开壁纸","你是否要调用壁纸引擎打开 "+ReUtil.delFirst("^[^_]*_",title)+" 壁纸","打开","取消"),requireContext())
                    .setOkButton((baseDialog, v) -> {
                        // This passes path, captured before the dialog opened, so the file that
                        // was tapped is opened even if exportSource changes while the dialog is
                        // shown.
                        openMpkgWithWallpaperEngine(path);
                        return false;
                    });
                    return;
            }else if(title.endsWith(".klwp")){
                DialogStyler.applyPrimaryActionColor(MessageDialog.show("打开主题","你是否要打开Klwp主题 "+ReUtil.delFirst("^[^_]*_",title)+" ","打开","取消"),requireContext())
                    .setOkButton((baseDialog, v) -> {
                        try {
                            Ytool.openKlwp(requireActivity(), item.getString("path"));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            PopTip.show("文件打开失败:" + e.getMessage());
                        }
                        return false;
                    });
                return;
            }else if(title.endsWith(".apk")){
                DialogStyler.applyPrimaryActionColor(MessageDialog.show("安装应用","你是否要安装应用 "+ReUtil.delFirst("^[^_]*_",title)+" ，这需要打开未知来源应用权限","安装","取消"),requireContext())
                    .setOkButton((baseDialog, v) -> {
                        try {
                            Ytool.openApk(requireActivity(), item.getString("path"));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            PopTip.show("文件打开失败:" + e.getMessage());
                        }
                        return false;
                    });
                    return;
            }else if(title.endsWith(".mp4")|| title.endsWith(".MP4")){
                File src = new File(item.getString("path"));
                if (!src.exists()) {
                    PopTip.show("文件不存在");
                    return;
                }
                try {
                    // ACTION_CREATE_DOCUMENT lets the user choose where to write. EXTRA_TITLE
                    // suggests the source file name, and the write itself happens in
                    // saveFileLauncher's callback registered in onCreate.
                    Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    saveIntent.setType("*/*"); // 可选：根据类型设置更精确的 MIME
                    saveIntent.putExtra(Intent.EXTRA_TITLE, src.getName());
                    saveFileLauncher.launch(saveIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    PopTip.show("文件导出失败:" + e.getMessage());
                }

                return;
            }else if(title.endsWith(".png")|| title.endsWith(".jpg")){
                // .png and .jpg are matched only in lower case. The three options map to menu
                // indexes 0, 1 and 2, and setSelection preselects the last choice kept in
                // wallpaperTargetIndex.
                MessageMenu.show(new String[]{"设置桌面", "设置锁屏","设置桌面与锁屏"})
                        .setTitle("设置壁纸")
                        .setMessage("你是否要设置壁纸为 "+ReUtil.delFirst("^[^_]*_",title)+" ")
                        // 设置菜单选项的选中事件回调函数
                        .setOnMenuItemClickListener(new OnMenuItemSelectListener<MessageMenu>() {
                            @Override
                            public void onOneItemSelect(MessageMenu dialog, CharSequence text, int index, boolean isChecked) {
                                // wallpaperTargetIndex keeps the chosen menu index across dialogs:
                                // 0 sets home screen only, 1 lock screen only, and any other value
                                // sets both. It starts at 2, so the first dialog preselects both
                                // screens.
                                wallpaperTargetIndex=index;
                            }
                        })
                        .setOkButton("设置", (OnMenuButtonClickListener<MessageMenu>) (baseDialog, v) -> {
                            try {
                                // The bitmap is decoded from the stored path only when "设置" is
                                // pressed. setBitmap gets a null crop hint, so the whole image is
                                // used, and allowBackup is true. The nested ternary turns index 0
                                // into FLAG_SYSTEM, 1 into FLAG_LOCK, and anything else into both
                                // flags combined.
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(requireContext());
                                android.graphics.Bitmap wallpaperBmp = android.graphics.BitmapFactory.decodeFile(item.getString("path"));
                                wallpaperManager.setBitmap(wallpaperBmp, null, true,
                                        wallpaperTargetIndex == 0 ? android.app.WallpaperManager.FLAG_SYSTEM :
                                                wallpaperTargetIndex == 1 ? android.app.WallpaperManager.FLAG_LOCK :
                                                        android.app.WallpaperManager.FLAG_SYSTEM | android.app.WallpaperManager.FLAG_LOCK);
                                PopTip.show("壁纸设置成功");
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any exception while setting the wallpaper turns into a tip with
                                // an "导出图片" button. exportSource was already set to this image's
                                // path when the item was tapped, so that button's save flow writes
                                // this image, unless a later tap has changed exportSource.
                                PopTip.show("壁纸设置失败:" + e.getMessage(),"导出图片")
                                        .setOnButtonClickListener((popTip, v1) -> {
                                            File src = new File(item.getString("path"));
                                            if (!src.exists()) {
                                                PopTip.show("文件不存在");
                                                return false;
                                            }
                                            try {
                                                Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                                                saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                                saveIntent.setType("*/*"); // 可选：根据类型设置更精确的 MIME
                                                saveIntent.putExtra(Intent.EXTRA_TITLE, src.getName());
                                                saveFileLauncher.launch(saveIntent);
                                            } catch (ActivityNotFoundException e1) {
                                                e1.printStackTrace();
                                                PopTip.show("文件导出失败:" + e1.getMessage());
                                            }
                                            return false;
                                        });
                            }
                            
                            return false;
                        })
                        .setCancelButton("取消")
                        .setSelection(wallpaperTargetIndex)
                        .show();
                return;
            }else{
                // Any extension not matched above falls here and opens after confirmation through
                // Ytool.open, with an empty string as the third argument.
                DialogStyler.applyPrimaryActionColor(MessageDialog.show("打开文件","你是否要调用第三方应用打开 "+ReUtil.delFirst("^[^_]*_",title)+" ","打开","取消"),requireContext())
                    .setOkButton((baseDialog, v) -> {
                        try {
                            // Only ActivityNotFoundException is caught here. Other exceptions from
                            // the open call are not handled in this lambda.
                            Ytool.open(requireActivity(), item.getString("path"),"");
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            PopTip.show("文件打开失败:" + e.getMessage());
                        }
                        return false;
                    });
                return;
            }

        });

        adapter.setOnItemLongClickListener((holder, item, position) -> {
            String title = item.getString("title");
            String path = item.getString("path");

            // The popup is anchored to the long-pressed item view. Menu item ids 0 and 1 are
            // matched in the click listener below, so the ids and that check must change together.
            PopupMenu popupMenu = new PopupMenu(requireContext(), holder);
            popupMenu.getMenu().add(0, 0, 0, "导出文件");
            popupMenu.getMenu().add(0, 1, 1, "删除文件");

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                int id = menuItem.getItemId();
                if (id == 0) {
                    // exportFile checks that the file exists and sets exportSource itself, so the
                    // long-press path does not depend on an earlier tap.
                    exportFile(path, title);
                    return true;
                } else if (id == 1) {
                    // The file is deleted from disk and its row is removed by adapter position
                    // without reloading. The entry is also dropped from list.
                    FileUtil.del(path);
                    adapter.delete(position);
                    list.remove(item);
                    PopTip.show("文件删除成功");
                    return true;
                }
                return false;
            });

            popupMenu.show();
        });

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh leaves selection mode and reloads from disk, which also throws away
        // any search result shown in the grid.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            exitSelectionMode();
            loadDownloads(view);
        });
        // The spinner is switched on before the first load runs on the main thread. loadDownloads
        // switches it off when it finishes. onResume then loads again, so the first display reads
        // the folders twice.
        swipeRefreshLayout.setRefreshing(true);
        loadDownloads(view);

        View.OnClickListener onSearchClickListener = v -> {
            if (selectionMode) {
                exitSelectionMode();
            }
            DialogStyler.applyPrimaryActionColor(new InputDialog("搜索", "请输入搜索内容，留空则为全部","搜索","取消"),requireContext())
                    .setOkButton((baseDialog, v1, inputStr) -> {
                        // Matching is a case-sensitive substring test on the full stored title,
                        // timestamp prefix included. Empty input matches every title because
                        // contains("") is true, which brings back the whole list. Only the adapter
                        // gets the result, so each search starts again from the full list.
                        List<JsonMap> resultList = new ArrayList<>();
                        for (JsonMap item : list) {
                            if (item.getString("title").contains(inputStr)) {
                                resultList.add(item);
                            }
                        }
                        adapter.refresh(resultList);
                        return false;
                    })
                    .show();
        };

        View.OnClickListener onFilterClickListener = v -> {
            if (selectionMode) {
                exitSelectionMode();
            }
            // This listener is built but never attached, and the filter button is hidden below, so
            // typeFilter stays 0 unless it is changed elsewhere.
            MessageMenu.show(Download.getType_name)
                    .setShowSelectedBackgroundTips(true)
                    .setMessage("请选择分类")
                    .setTitle("分类")
                    .setOnMenuItemClickListener(new OnMenuItemSelectListener<MessageMenu>() {
                        @Override
                        public void onOneItemSelect(MessageMenu dialog, CharSequence text, int index, boolean isChecked) {
                            // The index picked here stays pending in pendingTypeFilter and only
                            // becomes the active filter when the confirm button copies it into
                            // typeFilter.
                            pendingTypeFilter = index;
                        }
                    })
                    .setCancelButton("确定", (OnMenuButtonClickListener<MessageMenu>) (dialog, v1) -> {
                        typeFilter = pendingTypeFilter;
                        loadDownloads(view);
                        return false;
                    })
                    .setSelection(typeFilter);
        };

        // The search and more buttons are wired only if the layout has them. The filter button is
        // hidden rather than wired.
        if (btnSearch != null) btnSearch.setOnClickListener(onSearchClickListener);
        if (btnFilter != null) btnFilter.setVisibility(View.GONE);
        if (btnMore != null) btnMore.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(requireContext(), v);
            // Only action_clear_all from this menu is handled. Any other item returns false.
            popupMenu.inflate(R.menu.download_management_top);
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_clear_all) {
                    handleClearAll(view);
                    return true;
                }
                return false;
            });
            popupMenu.show();
        });
        // Clears the toolbar subtitle at startup.
        updateSelectionUI(0);
    }

    private void updateSelectionUI(int count) {
        // Whatever count is passed, the subtitle is set to null.
        if (materialToolbar != null) {
            materialToolbar.setSubtitle(null);
        }
    }

    private void exitSelectionMode() {
        selectionMode = false;
        // The adapter null check lets this run before onViewCreated has created the adapter.
        if (adapter != null) adapter.setSelectionMode(false);
    }

    private List<JsonMap> listDownloads(String subDir) {
        // The folder is created when missing, so an empty or new category gives an empty list
        // instead of a failure from ls. Only direct children that are regular files become
        // entries, so subfolders are skipped.
        File dir = new File(requireActivity().getFilesDir(), "文件下载/" + subDir);
        if (!dir.exists()) {
            FileUtil.mkdir(dir.getAbsolutePath());
        }
        List<JsonMap> result = new ArrayList<>();
        for (File file : FileUtil.ls(dir.getAbsolutePath())) {
            if (file.isFile()) {
                // Each entry stores "title" (file name), "description" (formatted modification
                // time), "lastModified" (milliseconds, used for sorting), "type" (the subfolder
                // name) and "path" (absolute path). Click, search and delete read title and path
                // from these entries.
                JsonMap entry = new JsonMap();
                entry.put("title", file.getName());
                entry.put("description", DateUtil.formatDateTime(new Date(file.lastModified())));
                entry.put("lastModified", file.lastModified());
                entry.put("type", subDir);
                entry.put("path", file.getAbsolutePath());
                result.add(entry);
            }
        }
        return result;
    }

    private void handleDeleteSelected(View view) {
        // The selected items are captured before the dialog, so the count shown and the files
        // deleted are the same set. After deleting, the grid is rebuilt from disk instead of by
        // removing rows by position.
        List<JsonMap> selectedList = adapter.getSelectedItems();
        if (selectedList.isEmpty()) {
            PopTip.show("未选择文件");
            return;
        }
        DialogStyler.applyPrimaryActionColor(MessageDialog.show("删除文件", "确认删除选中的 " + selectedList.size() + " 个文件？", "删除", "取消"),requireContext())
                .setOkButton((baseDialog, v) -> {
                    for (JsonMap item : selectedList) {
                        FileUtil.del(item.getString("path"));
                    }
                    PopTip.show("已删除选中文件");
                    exitSelectionMode();
                    loadDownloads(view);
                    return false;
                });
    }

    private void handleClearAll(View view) {
        // The emptiness check and the deletion both use list, the full loaded set, not what the
        // grid currently shows. The deletion loop walks a copy of list.
        if (list.isEmpty()) {
            PopTip.show("当前没有文件");
            return;
        }
        DialogStyler.applyPrimaryActionColor(MessageDialog.show("清空文件", "确认清空当前列表的所有文件？", "清空", "取消"),requireContext())
                .setOkButton((baseDialog, v) -> {
                    List<JsonMap> copyList = new ArrayList<>(list);
                    for (JsonMap item : copyList) {
                        FileUtil.del(item.getString("path"));
                    }
                    PopTip.show("已清空文件");
                    exitSelectionMode();
                    // A full reload follows, so the grid and list reflect whatever deletions
                    // succeeded.
                    loadDownloads(view);
                    return false;
                });
    }

    private void loadDownloads(View view) {
        // Atool.State is called with 1 before loading, and then with 2 if nothing was found or 0
        // once the adapter has items.
        Atool.State(view, 1);
        if (selectionMode) {
            selectionMode = false;
            adapter.setSelectionMode(false);
        }
        // The adapter and list are both cleared before the rebuild, so entries from the previous
        // load never carry over.
        adapter.clear();
        list.clear();

        // With filter 0 the five fixed subfolders are read one after another and joined. The sort
        // below then merges them by time, so folder order does not affect what is shown.
        if (typeFilter == 0) {
            list.addAll(listDownloads("mpkg目录"));
            list.addAll(listDownloads("图片壁纸目录"));
            list.addAll(listDownloads("nova目录"));
            list.addAll(listDownloads("apk目录"));
            list.addAll(listDownloads("其他目录"));
        } else {
            list.addAll(listDownloads(Download.getType_name[typeFilter]));
        }

        if (!list.isEmpty()) {
            // Sorts in descending order by comparing o2 to o1. For example, files modified at 2000
            // and 5000 ms are shown as 5000 first, then 2000.
            Collections.sort(list, (o1, o2) -> Long.compare(o2.getLong("lastModified"), o1.getLong("lastModified")));
        }

        if (list.isEmpty()) {
            Atool.State(view, 2);
        } else {
            adapter.refresh(list);
            Atool.State(view, 0);
        }
        // The spinner is stopped on every path. This needs swipeRefreshLayout, which onViewCreated
        // assigns before its first call.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void exportFile(String filePath, String fileName) {
        File src = new File(filePath);
        // The existence check comes before exportSource is set, so a missing file leaves the
        // previously stored path in place.
        if (!src.exists()) {
            PopTip.show("文件不存在");
            return;
        }
        try {
            exportSource.set("path",filePath);
            Intent saveIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
            saveIntent.setType("*/*"); // 可选：根据类型设置更精确的 MIME
            // The suggested name is the full stored title, timestamp prefix included, unlike the
            // video branch, which uses src.getName() for the same value.
            saveIntent.putExtra(Intent.EXTRA_TITLE, fileName);
            saveFileLauncher.launch(saveIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            PopTip.show("文件导出失败:" + e.getMessage());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate, which runs before the fragment is started, as result launchers
        // require. The callback does nothing when the user cancels or no URI comes back.
        saveFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) {
                        // exportSource is shared state: the path exported here is whichever item
                        // was last clicked or passed to exportFile, so that field must be set
                        // before any launch of saveFileLauncher. A click on an item that opens no
                        // save dialog still overwrites it.
                        File src = new File(exportSource.getString("path"));
                        // Both streams are opened in try-with-resources and closed on every exit,
                        // including the early return when the content resolver gives a null output
                        // stream.
                        try (java.io.InputStream in = new java.io.FileInputStream(src);
                             java.io.OutputStream out = requireContext().getContentResolver().openOutputStream(uri)) {
                            if (out == null) {
                                PopTip.show("文件导出失败");
                                return;
                            }
                            byte[] buf = new byte[1024];
                            int len;
                            // Copies in 1KB chunks. read returns -1 at end of file and never 0 for
                            // a non-empty buffer, so the > 0 test ends the loop only at end of
                            // file.
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            out.flush();
                            PopTip.show("文件导出成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            PopTip.show("文件导出失败:" + e.getMessage());
                        }
                    }
                }
            }
        );

        // Imports a document chosen in a system picker into the private store. Its result is
        // handled like the save flow: the callback acts only on RESULT_OK with a URI.
        openDocumentLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    FileOutputStream fos = null;
                    InputStream inputStream = null;

                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri uri = result.getData().getData();
                        if (uri != null) {
                            // Keeps read access to the picked URI after this callback returns.
                            requireActivity().getContentResolver().takePersistableUriPermission(
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            );
                            try {
                                inputStream = requireActivity().getContentResolver().openInputStream(uri);
                                if (inputStream == null) {
                                    PopTip.show("导入失败");
                                    return;
                                }

                                // The display name is cut to its last path segment with new
                                // File(name).getName(), so a name containing "/" cannot point
                                // outside the category subfolder. A missing or empty name falls
                                // back to "downloaded_file".
                                String fileName = getFileName(uri);
                                if (fileName != null) {
                                    fileName = new File(fileName).getName();
                                }
                                if (fileName == null || fileName.isEmpty()) {
                                    fileName = "downloaded_file";
                                }
                                String subDir="";
                                Date date = new Date();
                                // The 14-digit timestamp is prefixed to the name with an
                                // underscore. For example, "photo.png" is stored as "<14
                                // digits>_photo.png". That prefix is what ReUtil.delFirst strips
                                // for display.
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                                // The switch compares the file name's extension with these
                                // literals. Any other extension falls to the default case,
                                // index 5.
                                switch (FileUtil.extName(fileName)) {
                                    case "png":
                                        subDir = Download.getType_name[3];
                                        break;
                                    case "jpg":
                                        subDir = Download.getType_name[3];
                                        break;
                                    case "apk":
                                        subDir = Download.getType_name[4];
                                        break;
                                    case "mpkg":
                                        subDir = Download.getType_name[1];
                                        break;
                                    default:
                                        subDir = Download.getType_name[5];
                                        break;
                                }
                                // The subfolder comes from Download.getType_name using the index
                                // chosen in the switch above.
                                File outFile = new File(requireActivity().getFilesDir(), "文件下载/" + subDir + "/" + formatter.format(date) + "_" + fileName);
                                // A file with the same name exists only if the same name was
                                // imported within the same second. It is deleted and then touched,
                                // which also creates any missing parent folders.
                                if (outFile.exists()) FileUtil.del(outFile);
                                FileUtil.touch(outFile);
                                fos = new FileOutputStream(outFile);

                                byte[] buf = new byte[4096];
                                int len;
                                // Copies in 4KB chunks until read returns -1.
                                while ((len = inputStream.read(buf)) != -1) {
                                    fos.write(buf, 0, len);
                                }
                                PopTip.show("导入成功");

                            } catch (Exception e) {
                                e.printStackTrace();
                                PopTip.show("导入失败: " + e.getMessage());
                            } finally {
                                // Both streams are closed in finally, whether the copy succeeded
                                // or failed. A failure while closing is only logged.
                                try {
                                    if (inputStream != null) inputStream.close();
                                    if (fos != null) fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The reload happens after any RESULT_OK, even when the URI was null, and
                        // only while the fragment still has a view.
                        if (getView() != null) {
                            loadDownloads(getView());
                        }
                    } else {
                        // A picker that was cancelled or returned no data ends up here.
                        PopTip.show("未选择文件");
                    }
                }
        );
    }

    private String getFileName(Uri uri) {
        String result = null;
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        // Asks the provider only for DISPLAY_NAME. try-with-resources skips close on a null
        // cursor, so a provider that returns null simply leaves the result null.
        try (Cursor cursor = requireActivity().getContentResolver().query(uri, projection, null, null, null)) {
            // Returns null when the cursor is null, has no rows, or the query throws. The caller
            // treats null as "use the fallback name".
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                result = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isWallpaperEngineInstalled() {
        PackageManager packageManager = requireContext().getPackageManager();
        // getApplicationInfo throws NameNotFoundException for a package that is not installed. The
        // loop returns true at the first package found and false only after every entry fails.
        for (String packageName : WALLPAPER_ENGINE_PACKAGES) {
            try {
                // API 33 and later use the ApplicationInfoFlags overload. Older releases use the
                // int-flags overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0));
                } else {
                    packageManager.getApplicationInfo(packageName, 0);
                }
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private void openMpkgWithWallpaperEngine(String filePath) {
        // The installed check runs before the file check, so a missing app leads to the download
        // dialog even if the file is also gone.
        if (!isWallpaperEngineInstalled()) {
            showWallpaperEngineRequiredDialog(filePath);
            return;
        }
        File mpkgFile = new File(filePath);
        if (!mpkgFile.exists()) {
            PopTip.show("文件不存在");
            return;
        }
        try {
            // The authority "<package name>.fileprovider" must match a FileProvider declared for
            // this app. A file outside that provider's configured paths makes getUriForFile throw,
            // which the catch below turns into a tip.
            Uri fileUri = FileProvider.getUriForFile(
                    requireContext(),
                    requireContext().getPackageName() + ".fileprovider",
                    mpkgFile
            );
            // The generic octet-stream type is used, and setPackage limits resolution to the first
            // listed package. FLAG_GRANT_READ_URI_PERMISSION lets that app read the content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, "application/octet-stream");
            intent.setPackage(WALLPAPER_ENGINE_PACKAGES[0]);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            // Every exception from building the URI or starting the activity ends here with the
            // same tip.
            PopTip.show("没有壁纸引擎此应用哦");
        }
    }

    private void showWallpaperEngineRequiredDialog(String filePath) {
        // The dialog cannot be dismissed from outside, so the user must press one of its two
        // buttons. The "我已安装" button only closes it and does not try to open the file again.
        DialogStyler.applyPrimaryActionColor(MessageDialog.show(
                "壁纸引擎未安装",
                "此壁纸需要壁纸引擎才能使用，您可以去应用商店下载最新版本壁纸引擎，如果没有则点击下方按钮下载",
                "下载壁纸引擎",
                "我已安装"
        ),requireContext()).setOkButton((baseDialog, v) -> {
                    try {
                        // Opens WALLPAPER_ENGINE_DOWNLOAD_URL with ACTION_VIEW. If no app can
                        // handle it, the error is shown in a tip.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(WALLPAPER_ENGINE_DOWNLOAD_URL));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        PopTip.show("无法打开下载链接:" + e.getMessage());
                    }
                    return false;
                })
                .setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so files changed while the fragment was paused appear. This
        // also resets any search result and selection mode. getView can be null before the view
        // exists, so the reload is skipped then.
        if (getView() != null) {
            loadDownloads(getView());
        }
    }
}
