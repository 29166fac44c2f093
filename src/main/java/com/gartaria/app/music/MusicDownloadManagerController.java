/*
 * Drives the music download browser screen: it keeps a current directory under a root folder and
 * lists that directory's subfolders and package files in a RecyclerView adapter. Item clicks and
 * popup-menu choices become navigation, create-folder, move, delete and export actions. Listing,
 * package-info reading and deletion run on one single-thread executor, and results are posted back
 * to the view's thread before the adapter or views are touched. Every change of current directory
 * calls updatePathDisplay and then refresh, so the toolbar subtitle, path label and list stay in
 * step. Opening and exporting are handed to the Callbacks owner, and destroy stops the executor,
 * after which refresh and delete only clear the spinner.
 */
package com.gartaria.app.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.kongzue.dialogx.dialogs.PopTip;
import com.gartaria.app.R;
import com.gartaria.app.adapter.MusicDownloadAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

public final class MusicDownloadManagerController
        implements MusicDownloadAdapter.Listener {

    /**
     * Actions the controller hands to its owner. The folder flag is true when the export target is
     * a directory, and onRequestExportMp3 is only invoked for package files.
     */
    public interface Callbacks {
        void onOpenPackage(File packageFile);
        void onRequestExport(File target, boolean folder);
        void onRequestExportMp3(File packageFile);
    }

    /**
     * Popup menu item ids. The order values passed with them (0 to 3) fix the display order:
     * packages show Move and Export MP3 first, and directories only get Delete and Export.
     */
    private static final int MENU_MOVE = 1;
    private static final int MENU_DELETE = 2;
    private static final int MENU_EXPORT = 3;
    private static final int MENU_EXPORT_MP3 = 4;

    private final Context context;
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView listView;
    private final View emptyView;
    private final View createFolderButton;
    private final View navigateUpButton;
    private final MaterialToolbar toolbar;
    private final TextView pathView;
    private final Callbacks callbacks;
    /**
     * A single worker thread, so tasks from refresh and deleteEntry run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    private final MusicDownloadAdapter adapter = new MusicDownloadAdapter(this);

    /**
     * rootDirectory is set once at construction. currentDirectory starts there and changes only
     * through onEntryClick, navigateUp, setCurrentDirectory and the fallback in refresh.
     */
    private File rootDirectory;
    private File currentDirectory;
    /**
     * When false, buildEntriesFor leaves subfolders out so only packages are listed. The setter
     * does not reload, so the change shows on the next refresh.
     */
    private boolean directoriesVisible = true;

    public MusicDownloadManagerController(Context context,
                                          SwipeRefreshLayout refreshLayout,
                                          RecyclerView listView,
                                          View emptyView,
                                          View createFolderButton,
                                          View navigateUpButton,
                                          MaterialToolbar toolbar,
                                          TextView pathView,
                                          Callbacks callbacks) {
        this.context = context;
        this.refreshLayout = refreshLayout;
        this.listView = listView;
        this.emptyView = emptyView;
        this.createFolderButton = createFolderButton;
        this.navigateUpButton = navigateUpButton;
        this.toolbar = toolbar;
        this.pathView = pathView;
        this.callbacks = callbacks;
        // getRootDirectory also creates the folder and sweeps loose packages into a subfolder, so
        // the constructor does disk I/O on the calling thread.
        this.rootDirectory = MusicDownloadStorage.getRootDirectory(context);
        this.currentDirectory = rootDirectory;
        // Runs after every field is set, because initViews wires the views and starts the first
        // refresh, which reads currentDirectory.
        initViews();
    }

    private void initViews() {
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::refresh);
        // Both buttons are optional. With a null view, the same actions remain reachable through
        // requestCreateFolder and navigateUp.
        if (createFolderButton != null) {
            createFolderButton.setOnClickListener(v -> showCreateFolderDialog());
        }
        if (navigateUpButton != null) {
            navigateUpButton.setOnClickListener(v -> navigateUp());
        }
        updatePathDisplay();
        refresh();
    }

    public void refresh() {
        // After destroy the executor accepts no work, so only the spinner is cleared.
        if (ioExecutor.isShutdown() || ioExecutor.isTerminated()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // If the shown folder was removed, the listing falls back to the root rather than listing
        // a missing path.
        if (!currentDirectory.exists()) {
            currentDirectory = rootDirectory;
            updatePathDisplay();
        }
        refreshLayout.setRefreshing(true);
        final File directory = currentDirectory;
        try {
            ioExecutor.submit(() -> {
                // Only the root has its loose packages moved into a subfolder before listing, so
                // the root view normally shows folders only.
                if (directory.equals(rootDirectory)) {
                    MusicDownloadStorage.organizeRootPackages(rootDirectory);
                }
                List<MusicDownloadAdapter.MusicDownloadEntry> entries =
                        buildEntriesFor(directory);
                // The adapter and views may only be updated on the UI thread, so the finished list
                // is posted back to it.
                refreshLayout.post(() -> {
                    adapter.submitList(entries);
                    refreshLayout.setRefreshing(false);
                    emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
                });
            });
        } catch (RejectedExecutionException ignored) {
            refreshLayout.setRefreshing(false);
        }
    }

    public boolean navigateUp() {
        // Returns false at the root to signal that nothing changed; otherwise it moves up one
        // level, reloads and returns true.
        if (currentDirectory.equals(rootDirectory)) {
            return false;
        }
        File parent = currentDirectory.getParentFile();
        // getParentFile is null only for a path with no parent part; falling back to the root
        // keeps currentDirectory usable.
        if (parent == null) {
            currentDirectory = rootDirectory;
        } else {
            currentDirectory = parent;
        }
        updatePathDisplay();
        refresh();
        return true;
    }

    public void destroy() {
        ioExecutor.shutdownNow();
    }

    public void setShowDirectories(boolean showDirectories) {
        this.directoriesVisible = showDirectories;
    }

    public void setCurrentDirectory(File directory) {
        // A missing path or a non-directory is ignored silently, and the current view stays as it
        // was.
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        currentDirectory = directory;
        updatePathDisplay();
        refresh();
    }

    public File getRootDirectory() {
        return rootDirectory;
    }

    public void requestCreateFolder() {
        showCreateFolderDialog();
    }

    /**
     * Runs on the executor. Folders come first, each carrying its direct child count from list()
     * (0 when unreadable), followed by packages. Both groups are sorted by name ignoring case,
     * e.g. "beta", "Alpha" becomes "Alpha", "beta". A package whose info cannot be read still
     * appears, with null info.
     */
    private List<MusicDownloadAdapter.MusicDownloadEntry> buildEntriesFor(File directory) {
        List<MusicDownloadAdapter.MusicDownloadEntry> result = new ArrayList<>();
        List<File> directories = MusicDownloadStorage.listDirectories(directory);
        List<File> packages = MusicDownloadStorage.listPackages(directory);
        Comparator<File> comparator = (a, b) ->
                a.getName().compareToIgnoreCase(b.getName());
        Collections.sort(directories, comparator);
        Collections.sort(packages, comparator);
        if (directoriesVisible) {
            for (File dir : directories) {
                String[] children = dir.list();
                int count = children == null ? 0 : children.length;
                result.add(new MusicDownloadAdapter.MusicDownloadEntry(dir, true, null, count));
            }
        }
        for (File file : packages) {
            MusicPackageInfo info = null;
            try {
                info = MusicPackageIO.readPackageInfo(file, true);
            } catch (IOException | JSONException ignored) {
            }
            result.add(new MusicDownloadAdapter.MusicDownloadEntry(file, false, info, 0));
        }
        return result;
    }

    private void showCreateFolderDialog() {
        final EditText input = new EditText(context);
        input.setHint(R.string.music_download_folder_hint);
        new AlertDialog.Builder(context)
                .setTitle(R.string.music_download_create_folder)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Empty or whitespace-only input becomes "Folder". createFolder then sanitizes
                    // the name and also reports success when a directory of that name already
                    // exists.
                    String name = TextUtils.isEmpty(input.getText())
                            ? "" : input.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        name = "Folder";
                    }
                    boolean success = MusicDownloadStorage.createFolder(currentDirectory, name);
                    if (success) {
                        PopTip.show(context.getString(R.string.music_download_create_folder));
                        refresh();
                    } else {
                        PopTip.show(context.getString(R.string.music_download_move_failed));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The toolbar gets describePath's text as is, while the label puts it into a format string.
     * describePath returns "/" for the root, and the empty check maps any other empty result to
     * "/" as well.
     */
    private void updatePathDisplay() {
        if (toolbar != null) {
            String description = MusicDownloadStorage.describePath(rootDirectory, currentDirectory);
            toolbar.setSubtitle(description);
        }
        if (pathView != null) {
            String description = MusicDownloadStorage.describePath(rootDirectory, currentDirectory);
            if (TextUtils.isEmpty(description)) {
                description = "/";
            }
            pathView.setText(context.getString(R.string.music_download_path_template, description));
        }
    }

    private void showMoveDialog(MusicDownloadAdapter.MusicDownloadEntry entry) {
        // Offers every directory under the root, including the root itself, in the depth-first
        // order collectAllDirectories returns, so the root is the first choice.
        List<File> directories = MusicDownloadStorage.collectAllDirectories(rootDirectory);
        if (directories.isEmpty()) {
            PopTip.show(context.getString(R.string.music_download_move_dialog_empty));
            return;
        }
        String[] displayItems = new String[directories.size()];
        for (int i = 0; i < directories.size(); i++) {
            displayItems[i] = MusicDownloadStorage.describePath(rootDirectory, directories.get(i));
            if (TextUtils.isEmpty(displayItems[i])) {
                displayItems[i] = "/";
            }
        }
        // The one-element array lets the choice-listener lambda store the selection. It starts at
        // 0 to match the pre-checked first item.
        final int[] selectedIndex = {0};
        new AlertDialog.Builder(context)
                .setTitle(R.string.music_download_move_dialog_title)
                .setSingleChoiceItems(displayItems, 0, (dialog, which) -> selectedIndex[0] = which)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    File target = directories.get(selectedIndex[0]);
                    // Choosing the folder the file is already in counts as a failure; without this
                    // check moveFile would create a renamed duplicate in the same folder.
                    if (target.equals(entry.file.getParentFile())) {
                        PopTip.show(context.getString(R.string.music_download_move_failed));
                        return;
                    }
                    boolean moved = MusicDownloadStorage.moveFile(entry.file, target);
                    if (moved) {
                        PopTip.show(context.getString(
                                R.string.music_download_move_success,
                                displayItems[selectedIndex[0]]));
                        refresh();
                    } else {
                        PopTip.show(context.getString(R.string.music_download_move_failed));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onEntryClick(MusicDownloadAdapter.MusicDownloadEntry entry) {
        // Tapping a folder navigates into it, and tapping a package hands it to the callbacks.
        if (entry.isDirectory) {
            currentDirectory = entry.file;
            updatePathDisplay();
            refresh();
            return;
        }
        callbacks.onOpenPackage(entry.file);
    }

    @Override
    public void onEntryMenuClick(View anchor, MusicDownloadAdapter.MusicDownloadEntry entry) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        if (!entry.isDirectory) {
            popupMenu.getMenu().add(0, MENU_MOVE, 0, R.string.music_download_move);
            popupMenu.getMenu().add(0, MENU_EXPORT_MP3, 1, R.string.music_download_menu_export_mp3);
        }
        popupMenu.getMenu().add(0, MENU_DELETE, 2, R.string.music_download_menu_delete);
        popupMenu.getMenu()
                .add(0, MENU_EXPORT, 3, entry.isDirectory
                        ? R.string.music_download_menu_export_folder
                        : R.string.music_download_menu_export);
        // Each handled id returns true to mark the click as consumed; an unknown id returns false.
        popupMenu.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == MENU_MOVE) {
                showMoveDialog(entry);
                return true;
            } else if (id == MENU_DELETE) {
                confirmDeleteEntry(entry);
                return true;
            } else if (id == MENU_EXPORT) {
                if (callbacks != null) {
                    callbacks.onRequestExport(entry.file, entry.isDirectory);
                }
                return true;
            } else if (id == MENU_EXPORT_MP3) {
                if (!entry.isDirectory && callbacks != null) {
                    callbacks.onRequestExportMp3(entry.file);
                }
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    private void confirmDeleteEntry(MusicDownloadAdapter.MusicDownloadEntry entry) {
        // The confirmation text differs for folders and files; the actual deletion runs only from
        // the OK button.
        int message = entry.isDirectory
                ? R.string.music_download_delete_confirm_folder
                : R.string.music_download_delete_confirm_file;
        new AlertDialog.Builder(context)
                .setTitle(R.string.music_download_menu_delete)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteEntry(entry))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteEntry(MusicDownloadAdapter.MusicDownloadEntry entry) {
        if (ioExecutor.isShutdown() || ioExecutor.isTerminated()) {
            refreshLayout.setRefreshing(false);
            return;
        }
        refreshLayout.setRefreshing(true);
        try {
            ioExecutor.submit(() -> {
                // deleteRecursive clears children first, and its result reflects only whether the
                // entry itself was removed.
                boolean deleted = MusicDownloadStorage.deleteRecursive(entry.file);
                refreshLayout.post(() -> {
                    refreshLayout.setRefreshing(false);
                    PopTip.show(context.getString(deleted
                            ? R.string.music_download_delete_success
                            : R.string.music_download_delete_failed));
                    if (deleted) {
                        // If the deleted folder is the one being viewed, the view steps up to its
                        // parent instead of reloading a path that no longer exists.
                        if (entry.isDirectory && currentDirectory.equals(entry.file)) {
                            navigateUp();
                        } else {
                            refresh();
                        }
                    }
                });
            });
        } catch (RejectedExecutionException ignored) {
            refreshLayout.setRefreshing(false);
        }
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }
}
