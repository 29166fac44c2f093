/*
 * Lets a signed-in user import an archive, browse its .tex entries, preview one as a PNG and pay
 * coins to save that PNG to a file they pick. Importing runs the open-document picker, reads the
 * archive on a single background executor, then on the main thread keeps only .tex entries, sorts
 * them and previews the first. Previews are converted on the same executor and cached by entry
 * name, while a request id and key stop stale results from reaching the view. Saving checks login,
 * ban state and the local balance, asks for confirmation, charges on the server and only then
 * opens the create-document picker, whose callback writes the PNG. The pending enums and
 * pendingEntryName carry state across these picker round trips.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.databinding.ActivityWallpaperCreatorBinding;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.wallpaper.mpkg.MpkgArchive;
import com.gartaria.app.wallpaper.mpkg.MpkgEntry;
import com.gartaria.app.wallpaper.net.TexServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperCreatorActivity extends AppCompatActivity {

    /**
     * Used until a config or charge response supplies a non-negative cost; both currentSaveCost
     * and lastSaveCost start from it.
     */
    private static final int IMAGE_SAVE_COST = 5; // 导出图片的默认价格 (coins)
    /**
     * Records why the open-document picker was launched, so its callback acts only on a request
     * this screen made; read and reset in handleOpenDocumentResult.
     */
    private enum PendingOpenAction {
        NONE,
        IMPORT_ARCHIVE
    }

    /**
     * Set just before the server charge; handleExportEntryResult writes the file only while this
     * still reads EXPORT_PREVIEW_PNG.
     */
    private enum PendingCreateAction {
        NONE,
        EXPORT_PREVIEW_PNG
    }

    private ActivityWallpaperCreatorBinding binding;
    private ActivityResultLauncher<String[]> openDocumentLauncher;
    private ActivityResultLauncher<String> createImageLauncher;
    private MpkgArchive currentArchive;
    private String currentArchiveName;
    /**
     * Entry chosen for export, kept from the confirm dialog until the create-document callback;
     * cleared by resetPendingSaveState and also by resetPendingOpenAction.
     */
    private String pendingEntryName;
    /**
     * Entry currently shown and highlighted; the save button always exports this one.
     */
    private String previewEntryName;
    /**
     * Name of the latest preview request; a finished conversion must match it before it touches
     * the view.
     */
    private String previewRequestKey;
    /**
     * Raised on every displayPreview call, so a conversion that finishes after a newer request
     * sees a different id and is dropped.
     */
    private int previewRequestId;
    /**
     * True only while displayPreview's own WaitDialog is up, so dismissPreviewLoadingDialog calls
     * dismiss only when it opened one.
     */
    private boolean previewLoadingDialogVisible;
    private EntryAdapter entryAdapter;
    private PendingOpenAction pendingOpenAction = PendingOpenAction.NONE;
    private PendingCreateAction pendingCreateAction = PendingCreateAction.NONE;
    /**
     * One worker thread, so archive reads, conversions and exports run one at a time in the order
     * they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final TexServiceClient texServiceClient = new TexServiceClient();
    /**
     * PNG bytes keyed by entry name; concurrent because the worker writes it while the main thread
     * reads it. Cleared when a new archive loads, since names can repeat across archives.
     */
    private final ConcurrentHashMap<String, byte[]> texPreviewCache = new ConcurrentHashMap<>();
    /**
     * The .tex entries of currentArchive sorted by name ignoring case, rebuilt by updateEntryList.
     */
    private final List<MpkgEntry> texEntries = new ArrayList<>();
    private Handler mainHandler;
    /**
     * Price shown in the confirm dialog and checked against the local balance before charging.
     */
    private int currentSaveCost = IMAGE_SAVE_COST;
    /**
     * Price reported in the success tip; updated together with currentSaveCost.
     */
    private int lastSaveCost = IMAGE_SAVE_COST;
    /**
     * Keeps repeated onResume calls from stacking config requests; cleared in the callback
     * whatever the outcome.
     */
    private boolean isFetchingSaveConfig = false;
    /**
     * Blocks a second charge while one is in flight, for example after a double tap on OK.
     */
    private boolean isChargingForSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityWallpaperCreatorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Created before any background task can call postToMain.
        mainHandler = new Handler(Looper.getMainLooper());

        setupToolbar();
        setupRecyclerView();
        // Registered during onCreate, since the Activity Result API requires launchers to be
        // registered before the activity is started.
        setupActivityResultLaunchers();
        setupListeners();
        setupWindowInsets();
        // Starts on the empty state with saving disabled until an archive loads.
        showEmptyState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes price and balance each time the screen comes back, such as after the login or
        // coin screens.
        maybeFetchSaveConfig();
    }

    private void setupToolbar() {
        binding.topAppBar.setTitle(R.string.wallpaper_creator_activity_title);
        binding.topAppBar.setNavigationIcon(R.drawable.tab_left);
        binding.topAppBar.setNavigationOnClickListener(v -> finish());
        binding.topAppBar.inflateMenu(R.menu.menu_wallpaper_creator);
        binding.topAppBar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_import) {
                startImport();
                return true;
            }
            return false;
        });
    }

    private void setupRecyclerView() {
        // Tapping a row selects and previews it, always with a loading dialog.
        entryAdapter = new EntryAdapter(new EntryAdapter.EntryActionListener() {
            @Override
            public void onPreview(@NonNull String name) {
                setActivePreview(name);
            }
        });
        binding.entryList.setLayoutManager(new LinearLayoutManager(this));
        binding.entryList.setAdapter(entryAdapter);
    }

    private void setupWindowInsets() {
        // 顶部工具栏状态栏适配
        final int toolbarTop = binding.appBar.getPaddingTop();
        // Base paddings are captured once so each insets pass adds the inset to the layout's value
        // instead of piling up on the previous inset.
        final int emptyBottom = binding.emptyState.getPaddingBottom();
        final int editorBottom = binding.editorScroll.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(binding.appBar, (v, insets) -> {
            int topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), toolbarTop + topInset, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });

        // 空状态与底部导航适配
        ViewCompat.setOnApplyWindowInsetsListener(binding.emptyState, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    emptyBottom + systemBars.bottom);
            return insets;
        });

        // 编辑区域内容避免被底部遮挡
        ViewCompat.setOnApplyWindowInsetsListener(binding.editorScroll, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    v.getPaddingLeft(),
                    v.getPaddingTop(),
                    v.getPaddingRight(),
                    editorBottom + systemBars.bottom);
            return insets;
        });

        // Asks for a new insets pass so the listeners run even if insets were delivered before
        // they were attached.
        ViewCompat.requestApplyInsets(binding.getRoot());
    }

    private void setupActivityResultLaunchers() {
        // OpenDocument hands back null when the user backs out; handleOpenDocumentResult resets
        // its pending action in that case.
        openDocumentLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                this::handleOpenDocumentResult);
        createImageLauncher = registerForActivityResult(
                new ActivityResultContracts.CreateDocument("image/png"),
                this::handleExportEntryResult);
    }

    private void setupListeners() {
        binding.importButton.setOnClickListener(v -> startImport());

        binding.saveImageButton.setOnClickListener(v -> saveCurrentPreviewImage());
    }

    private void maybeFetchSaveConfig() {
        // Nothing is fetched while logged out, because the request and the stored profile both
        // need an account.
        if (!AccountManager.isLoggedIn() || isFetchingSaveConfig) {
            return;
        }
        isFetchingSaveConfig = true;
        ApiClient.get(this, "/wallpaper-creator/config", true)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(com.kongzue.baseokhttp.x.util.BaseHttpRequest request,
                                           JsonMap response,
                                           Exception error) {
                        isFetchingSaveConfig = false;
                        // Any failure keeps the previous price and balance.
                        if (error != null || response == null || !response.getBoolean("success")) {
                            return;
                        }
                        JsonMap data = response.getJsonMap("data");
                        if (data == null) {
                            return;
                        }
                        // Only non-negative values are applied, so the cost shown in the confirm
                        // dialog is never negative.
                        int cost = data.getInt("cost");
                        if (cost >= 0) {
                            currentSaveCost = cost;
                            lastSaveCost = cost;
                        }
                        int balance = data.getInt("balance");
                        if (balance >= 0) {
                            // The balance goes into the shared profile so ensureHasCoins sees it
                            // on the next save attempt.
                            UserProfile profile = AccountManager.getProfile();
                            if (profile != null) {
                                profile.coins = balance;
                                AccountManager.updateProfile(profile);
                            }
                        }
                    }
                });
    }

    private void startImport() {
        pendingOpenAction = PendingOpenAction.IMPORT_ARCHIVE;
        openDocumentLauncher.launch(new String[]{"application/*", "*/*"});
    }

    /**
     * Checks run in order: something previewed, logged in, not banned, enough coins by the locally
     * stored balance; only then is the confirm dialog shown. The server charge still decides the
     * outcome, so a local balance that passes here can still fail in chargeForSave.
     */
    private void saveCurrentPreviewImage() {
        if (currentArchive == null || TextUtils.isEmpty(previewEntryName)) {
            PopTip.show(getString(R.string.wallpaper_creator_preview_missing));
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(getString(R.string.tools_login_required), WaitDialog.TYPE.WARNING);
            Intent intent = new Intent(this, AccountActivity.class);
            startActivity(intent);
            return;
        }
        if (!ensureCoinAccessAllowed()) {
            return;
        }
        if (!ensureHasCoins(currentSaveCost)) {
            PopTip.show(getString(R.string.wallpaper_creator_not_enough_coins));
            return;
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.wallpaper_creator_save_image)
                .setMessage(getString(R.string.wallpaper_creator_save_confirm, currentSaveCost))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestImageSave(previewEntryName))
                .show();
    }

    private boolean ensureCoinAccessAllowed() {
        UserProfile profile = AccountManager.getProfile();
        // A null profile is not treated as banned; ensureHasCoins then rejects it.
        if (profile != null && profile.isBanned) {
            TipDialog.show(getString(R.string.coin_usage_blocked_banned), WaitDialog.TYPE.WARNING);
            return false;
        }
        return true;
    }

    private boolean ensureHasCoins(int requiredCoins) {
        UserProfile profile = AccountManager.getProfile();
        // Example: balance 5 with cost 5 passes, balance 4 fails, and a null profile always fails.
        return profile != null && profile.coins >= requiredCoins;
    }

    private void requestImageSave(@NonNull String entryName) {
        // Stores the target before charging so the create-document callback knows which entry to
        // write.
        pendingEntryName = entryName;
        pendingCreateAction = PendingCreateAction.EXPORT_PREVIEW_PNG;
        chargeForSave(entryName);
    }

    /**
     * Charges on the server first and launches the save picker only after a successful response;
     * every failure path clears the pending state, so no file is written for it.
     */
    private void chargeForSave(@NonNull String entryName) {
        if (isChargingForSave) {
            return;
        }
        isChargingForSave = true;
        WaitDialog.show(getString(R.string.wallpaper_creator_charge_processing));
        ApiClient.post(this, "/wallpaper-creator/consume", true)
                .addParameter("entryName", entryName)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(com.kongzue.baseokhttp.x.util.BaseHttpRequest request,
                                           JsonMap response,
                                           Exception error) {
                        // Cleared before any branch so the user can retry after a failure.
                        isChargingForSave = false;
                        WaitDialog.dismiss();
                        if (error != null) {
                            TipDialog.show(getString(R.string.wallpaper_creator_charge_failed), WaitDialog.TYPE.ERROR);
                            resetPendingSaveState();
                            return;
                        }
                        if (response == null || !response.getBoolean("success")) {
                            boolean insufficient = response != null
                                    && "INSUFFICIENT_BALANCE".equalsIgnoreCase(response.getString("code"));
                            if (insufficient) {
                                TipDialog.show(getString(R.string.wallpaper_creator_not_enough_coins), WaitDialog.TYPE.WARNING);
                                openCoinGuide();
                            } else {
                                String message = response == null ? null : response.getString("message");
                                TipDialog.show(TextUtils.isEmpty(message)
                                        ? getString(R.string.wallpaper_creator_charge_failed)
                                        : message, WaitDialog.TYPE.ERROR);
                            }
                            resetPendingSaveState();
                            return;
                        }

                        // A successful charge refreshes cost and balance the same way
                        // maybeFetchSaveConfig does; a missing data object still goes on to the
                        // picker.
                        JsonMap data = response.getJsonMap("data");
                        if (data != null) {
                            int cost = data.getInt("cost");
                            if (cost >= 0) {
                                currentSaveCost = cost;
                                lastSaveCost = cost;
                            }
                            int balance = data.getInt("balance");
                            if (balance >= 0) {
                                UserProfile profile = AccountManager.getProfile();
                                if (profile != null) {
                                    profile.coins = balance;
                                    AccountManager.updateProfile(profile);
                                }
                            }
                        }
                        // Example: entry materials/Sky.TEX suggests Sky.png.
                        String suggestedName = defaultImageFileName(entryName);
                        createImageLauncher.launch(suggestedName);
                    }
                });
    }

    private void resetPendingSaveState() {
        pendingCreateAction = PendingCreateAction.NONE;
        pendingEntryName = null;
    }

    private void handleOpenDocumentResult(Uri uri) {
        if (uri == null) {
            resetPendingOpenAction();
            return;
        }
        // Copied before the reset so the flag is cleared on every path, cancel included.
        PendingOpenAction action = pendingOpenAction;
        resetPendingOpenAction();
        if (action == PendingOpenAction.IMPORT_ARCHIVE) {
            importArchiveFromUri(uri);
        }
    }

    private void handleExportEntryResult(Uri uri) {
        // Name and action are read first and both cleared before any early return, so only one
        // export can follow a charge.
        String entryName = pendingEntryName;
        PendingCreateAction action = pendingCreateAction;
        if (action != PendingCreateAction.EXPORT_PREVIEW_PNG) {
            resetPendingSaveState();
            return;
        }
        pendingCreateAction = PendingCreateAction.NONE;
        pendingEntryName = null;
        // A null uri means the picker was closed without choosing a file, so nothing is written.
        if (uri == null || currentArchive == null || entryName == null) {
            return;
        }
        // Looked up in the archive loaded at this moment; a missing entry ends silently.
        MpkgEntry entry = currentArchive.getEntry(entryName);
        if (entry == null) {
            return;
        }
        WaitDialog.show(getString(R.string.wallpaper_creator_save_image_loading));
        executor.execute(() -> {
            try {
                // Reuses the PNG cached by the preview when there is one, otherwise converts now
                // on the worker.
                byte[] pngBytes = getPreviewImageBytes(entryName, entry);
                writeBytesToUri(uri, pngBytes);
                postToMain(() -> {
                    WaitDialog.dismiss();
                    handleImageSaveSuccess();
                });
            } catch (IOException exception) {
                postToMain(() -> {
                    WaitDialog.dismiss();
                    String message;
                    // The exception message picks the tip: CONVERSION_FAILED is thrown by
                    // getPreviewImageBytes for empty data, and any message not listed falls back
                    // to the generic save error.
                    if ("CONVERSION_FAILED".equals(exception.getMessage())) {
                        message = getString(R.string.wallpaper_creator_tex_convert_failed);
                    } else if ("FILE_TOO_LARGE".equals(exception.getMessage())) {
                        message = getString(R.string.wallpaper_creator_file_too_large);
                    } else {
                        message = getString(R.string.wallpaper_creator_save_failed);
                    }
                    PopTip.show(message);
                });
            }
        });
    }

    private void importArchiveFromUri(@NonNull Uri uri) {
        // The spinner stays on until onArchiveLoaded or the error branch hides it on the main
        // thread.
        setLoading(true);
        executor.execute(() -> {
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                // openInputStream can return null; it is treated as a read failure so the same
                // error tip shows.
                if (inputStream == null) {
                    throw new IOException("Empty stream");
                }
                MpkgArchive archive = MpkgArchive.read(inputStream);
                // Resolved on the worker as well, since it queries the content resolver.
                String displayName = resolveFileName(uri);
                postToMain(() -> onArchiveLoaded(archive, displayName));
            } catch (IOException e) {
                postToMain(() -> {
                    setLoading(false);
                    PopTip.show(getString(R.string.wallpaper_creator_load_failed));
                });
            }
        });
    }

    private void onArchiveLoaded(@NonNull MpkgArchive archive, @Nullable String displayName) {
        // Replaces the archive and resets every preview field before rebuilding the list, so
        // updateEntryList picks the first entry of the new archive.
        currentArchive = archive;
        currentArchiveName = displayName;
        texPreviewCache.clear();
        previewEntryName = null;
        previewRequestKey = null;
        previewRequestId = 0;
        updateEntryList();
        showEditor();
        setLoading(false);
        // The import tip shows only when a display name was found.
        if (!TextUtils.isEmpty(displayName)) {
            PopTip.show(getString(R.string.wallpaper_creator_import));
        }
    }

    /**
     * Rebuilds the list from the archive, keeping names that end in .tex in any case and sorting
     * them ignoring case. If the current selection is empty or gone, the first sorted entry is
     * chosen, and the preview loads without a loading dialog. Example: b.TEX, A.tex and x.json
     * become A.tex and b.TEX, and A.tex is previewed.
     */
    private void updateEntryList() {
        texEntries.clear();
        if (currentArchive != null) {
            List<MpkgEntry> allEntries = currentArchive.listEntries();
            texEntries.addAll(allEntries);
            texEntries.removeIf(entry -> !isTexEntry(entry.getName()));
        }
        texEntries.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        // The adapter copies the list into its own, so later changes to texEntries need another
        // setEntries call.
        entryAdapter.setEntries(texEntries, previewEntryName);

        if (texEntries.isEmpty()) {
            previewEntryName = null;
            clearPreview();
            return;
        }

        // currentArchive is non-null here, because texEntries is empty otherwise and the method
        // has already returned.
        if (TextUtils.isEmpty(previewEntryName)
                || currentArchive.getEntry(previewEntryName) == null
                || !isTexEntry(previewEntryName)) {
            previewEntryName = texEntries.get(0).getName();
        }

        entryAdapter.setPreviewName(previewEntryName);
        displayPreview(previewEntryName, false);
    }

    private void clearPreview() {
        binding.previewImage.setImageDrawable(null);
        binding.saveImageButton.setEnabled(false);
        dismissPreviewLoadingDialog();
    }

    private void setActivePreview(@NonNull String entryName) {
        // Re-tapping the shown entry skips the rebind but still starts a new preview request.
        if (!TextUtils.equals(previewEntryName, entryName)) {
            previewEntryName = entryName;
            entryAdapter.setPreviewName(entryName);
        }
        displayPreview(entryName, true);
    }

    /**
     * Enables saving as soon as the entry exists, raises the request id and then either shows the
     * cached PNG at once or converts on the worker.
     */
    private void displayPreview(@NonNull String entryName, boolean showLoading) {
        if (currentArchive == null) {
            clearPreview();
            return;
        }
        MpkgEntry entry = currentArchive.getEntry(entryName);
        if (entry == null) {
            clearPreview();
            PopTip.show(getString(R.string.wallpaper_creator_preview_missing));
            return;
        }
        binding.saveImageButton.setEnabled(true);

        // Pre-increment gives each call a fresh id, the cache path included, so any older
        // conversion still running is treated as stale.
        final int requestId = ++previewRequestId;
        previewRequestKey = entryName;
        if (showLoading) {
            previewLoadingDialogVisible = true;
            WaitDialog.show(getString(R.string.wallpaper_creator_preview_loading));
        }

        byte[] cached = texPreviewCache.get(entryName);
        // Cached bytes go straight to Glide without touching the executor.
        if (cached != null) {
            Glide.with(this)
                    .load(cached)
                    .placeholder(R.drawable.wallpaper_add)
                    .into(binding.previewImage);
            dismissPreviewLoadingDialog();
            return;
        }

        byte[] data = entry.getData();
        // Empty data ends with a failure tip and queues no work; clearPreview also dismisses the
        // loading dialog if one was shown.
        if (data == null || data.length == 0) {
            clearPreview();
            PopTip.show(getString(R.string.wallpaper_creator_preview_failed));
            return;
        }

        executor.execute(() -> {
            try {
                byte[] convertedPng = texServiceClient.texToPng(data);
                // Cached before the staleness check, so even a superseded conversion serves later
                // selections and exports.
                texPreviewCache.put(entryName, convertedPng);
                postToMain(() -> {
                    // The id check is needed even when the name matches, because selecting the
                    // same entry twice starts two conversions and only the newest may touch the
                    // view or the loading dialog. Glide refuses a load once the screen is closed.
                    if (!isDestroyed() && TextUtils.equals(previewRequestKey, entryName) && requestId == previewRequestId) {
                        Glide.with(this)
                                .load(convertedPng)
                                .placeholder(R.drawable.wallpaper_add)
                                .into(binding.previewImage);
                        dismissPreviewLoadingDialog();
                    }
                });
            } catch (IOException e) {
                postToMain(() -> {
                    // A stale failure stays silent so it cannot clear a newer preview or show a
                    // wrong tip.
                    if (TextUtils.equals(previewRequestKey, entryName) && requestId == previewRequestId) {
                        binding.previewImage.setImageDrawable(null);
                        dismissPreviewLoadingDialog();
                        PopTip.show(getString(R.string.wallpaper_creator_preview_failed));
                    }
                });
            }
        });
    }

    private void dismissPreviewLoadingDialog() {
        // WaitDialog.dismiss runs only when this screen's preview dialog is marked open, and the
        // flag is then cleared.
        if (previewLoadingDialogVisible) {
            WaitDialog.dismiss();
            previewLoadingDialogVisible = false;
        }
    }



    private void showEmptyState() {
        binding.emptyState.setVisibility(View.VISIBLE);
        binding.editorScroll.setVisibility(View.GONE);
        // Saving is disabled because there is no archive to export from.
        binding.saveImageButton.setEnabled(false);
    }

    private void showEditor() {
        binding.emptyState.setVisibility(View.GONE);
        binding.editorScroll.setVisibility(View.VISIBLE);
    }

    private void setLoading(boolean loading) {
        binding.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void resetPendingOpenAction() {
        // Also clears pendingEntryName, the same field the save flow uses.
        pendingOpenAction = PendingOpenAction.NONE;
        pendingEntryName = null;
    }

    private void openCoinGuide() {
        // Any exception from starting the screen is swallowed so the failed-charge path still
        // resets its state.
        try {
            startActivity(new Intent(this, CoinGuideActivity.class));
        } catch (Exception ignored) {
        }
    }

    private void postToMain(@NonNull Runnable runnable) {
        // Runs inline when already on the main thread, so callers on either thread get main-thread
        // execution.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void handleImageSaveSuccess() {
        // The charge shown in the tip is clamped to zero or more.
        PopTip.show(getString(R.string.wallpaper_creator_save_image_success, Math.max(0, lastSaveCost)));
    }

    @NonNull
    private byte[] getPreviewImageBytes(@NonNull String entryName, @NonNull MpkgEntry entry) throws IOException {
        byte[] cached = texPreviewCache.get(entryName);
        if (cached != null) {
            return cached;
        }
        byte[] data = entry.getData();
        if (data == null || data.length == 0) {
            throw new IOException("CONVERSION_FAILED");
        }
        byte[] convertedPng = texServiceClient.texToPng(data);
        texPreviewCache.put(entryName, convertedPng);
        return convertedPng;
    }

    private void writeBytesToUri(@NonNull Uri uri, @NonNull byte[] content) throws IOException {
        // try-with-resources closes the stream; a null stream becomes an IOException, which shows
        // the generic save error.
        try (OutputStream output = getContentResolver().openOutputStream(uri)) {
            if (output == null) {
                throw new IOException("Unable to open output stream");
            }
            output.write(content);
            output.flush();
        }
    }

    @Nullable
    private String resolveFileName(@NonNull Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) {
                        return cursor.getString(idx);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            int idx = path.lastIndexOf('/');
            if (idx >= 0 && idx + 1 < path.length()) {
                return path.substring(idx + 1);
            }
        }
        return null;
    }

    @NonNull
    private String defaultImageFileName(@NonNull String entryName) {
        String displayName = entryName;
        int slash = displayName.lastIndexOf('/');
        // A trailing slash is kept here and later turned into an underscore, so dir/ becomes
        // dir_.png.
        if (slash >= 0 && slash + 1 < displayName.length()) {
            displayName = displayName.substring(slash + 1);
        }
        if (displayName.toLowerCase(Locale.ROOT).endsWith(".tex")) {
            displayName = displayName.substring(0, displayName.length() - 4);
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = currentArchiveName;
        }
        if (TextUtils.isEmpty(displayName)) {
            displayName = "wallpaper";
        }
        // Replaces characters that file names often cannot hold, slashes included, with
        // underscores; the archive name may contain them too.
        displayName = displayName.replaceAll("[\\/:*?\"<>|]", "_");
        if (TextUtils.isEmpty(displayName)) {
            displayName = "wallpaper";
        }
        return displayName + ".png";
    }

    private boolean isTexEntry(@NonNull String name) {
        // Case-insensitive suffix test, so .TEX and .Tex both count.
        return name.toLowerCase(Locale.ROOT).endsWith(".tex");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the running task and drops queued ones when the screen goes away.
        executor.shutdownNow();
    }

    /**
     * Lists entries with their size in KB and a thicker border on the selected one; every change
     * calls notifyDataSetChanged, so all rows are rebound.
     */
    private static class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> {

        interface EntryActionListener {
            void onPreview(@NonNull String name);
        }

        private final List<MpkgEntry> items = new ArrayList<>();
        private final EntryActionListener listener;
        private final DecimalFormat sizeFormat = new DecimalFormat("0.00");
        /**
         * Compared by name in onBindViewHolder; null highlights no row.
         */
        private String selectedEntry;

        EntryAdapter(@NonNull EntryActionListener listener) {
            this.listener = listener;
        }

        void setEntries(@NonNull List<MpkgEntry> entries, @Nullable String selected) {
            items.clear();
            items.addAll(entries);
            selectedEntry = selected;
            notifyDataSetChanged();
        }

        void setPreviewName(@Nullable String name) {
            selectedEntry = name;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_entry, parent, false);
            return new EntryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
            MpkgEntry entry = items.get(position);
            holder.bind(entry, buildInfo(entry), TextUtils.equals(selectedEntry, entry.getName()), listener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private String buildInfo(@NonNull MpkgEntry entry) {
            // Example: 1536 bytes gives 1.50 KB; the pattern always shows two decimals.
            double sizeKb = entry.size() / 1024.0;
            return sizeFormat.format(sizeKb) + " KB";
        }

        static class EntryViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameView;
            private final TextView infoView;
            private final MaterialCardView cardView;

            EntryViewHolder(@NonNull View itemView) {
                super(itemView);
                // The item layout's root must be a MaterialCardView or this cast throws.
                cardView = (MaterialCardView) itemView;
                nameView = itemView.findViewById(R.id.entryName);
                infoView = itemView.findViewById(R.id.entryInfo);
            }

            void bind(@NonNull MpkgEntry entry,
                      @NonNull String infoText,
                      boolean selected,
                      @NonNull EntryActionListener listener) {
                nameView.setText(entry.getName());
                infoView.setText(infoText);

                // 1dp stroke normally and 2dp when selected, converted to pixels for the screen
                // density.
                cardView.setStrokeWidth((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, selected ? 2 : 1, itemView.getResources().getDisplayMetrics())));
                // Reattached at each bind so a recycled card reports the entry it now shows.
                cardView.setOnClickListener(v -> listener.onPreview(entry.getName()));
            }
        }
    }
}
