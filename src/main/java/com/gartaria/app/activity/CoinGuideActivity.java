/*
 * Shows a remotely configured coin instruction and four ways to earn or buy coins: server-defined
 * tasks confirmed with a password, an external-page ad reward, an SDK rewarded-video ad, and a
 * coin purchase that opens a checkout page. onCreate binds the views and wires each button behind
 * a login check. onResume reloads the persisted pending-ad queue, polls its status, redraws both
 * ad cards, refreshes the profile after a checkout trip and loads the task list once per login.
 * Daily ad quotas are counted in two SharedPreferences files keyed by the local date and corrected
 * from server replies. Network callbacks update shared busy flags and post most view work back to
 * the main thread.
 */
package com.gartaria.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.Get;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.CoinTask;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.util.RemoteConfigStore;
import com.zenriria.ads.YFAdBuilder;
import com.zenriria.ads.reward.YFRewardAd;
import com.zenriria.listener.AdError;
import com.zenriria.listener.YFRewardAdListener;
import com.zenriria.utils.AdUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every field below is per instance and is lost when the activity is recreated; only the two daily
 * ad counters and the pending-ad queue survive, because they are written to SharedPreferences.
 */
public class CoinGuideActivity extends AppCompatActivity {

    private TextView taskSectionHeader;
    private TextView taskLoginHint;
    private ProgressBar taskLoadingIndicator;
    private TextView taskEmptyView;
    private LinearLayout taskListContainer;
    private MaterialCardView coinPurchaseCard;
    private TextView coinPurchaseTitle;
    private TextView coinPurchaseSubtitle;
    private TextView coinPurchaseStatus;
    private MaterialButton coinPurchaseButton;
    private ProgressBar coinPurchaseLoadingIndicator;
    /**
     * Task models in server order. The list is cleared at the start of every load, and a
     * successful submission mutates the entries in place, so rebinding a holder shows the new
     * counts and the cleared inputs.
     */
    private final List<CoinTask> tasks = new ArrayList<>();
    /**
     * Set before the task request starts, so later resumes do not fetch again while a request or
     * its result is current. It is reset on logout and on a failed load, so the next onResume
     * retries.
     */
    private boolean hasLoadedTasks = false;
    /**
     * Busy flag for the purchase config request; it blocks a second request and disables the buy
     * button until the reply arrives on the main thread.
     */
    private boolean coinPurchaseLoading = false;
    /**
     * Raised only after the checkout page has opened. onResume consumes it once and reloads the
     * profile, so the balance after a payment appears when the user comes back.
     */
    private boolean pendingCoinPurchaseRefresh = false;

    // 广告奖励
    private MaterialCardView adCard;
    private TextView adTitle;
    private TextView adSubtitle;
    private TextView adStatus;
    private MaterialButton adButton;
    private ProgressBar adLoadingIndicator;
    private MaterialCardView yywdAdCard;
    private TextView yywdAdTitle;
    private TextView yywdAdSubtitle;
    private TextView yywdAdStatus;
    private MaterialButton yywdAdButton;
    private ProgressBar yywdAdLoadingIndicator;
    /**
     * Base of the external ad service; the URL path below issues a new ad link and the status path
     * reports whether that link was viewed and clicked.
     */
    private static final String ADS_BASE = "https://ads.example/api/api";
    private static final String ADS_URL_PATH = "/url";
    private static final String ADS_STATUS_PATH = "/status";
    /**
     * Media type for the two JSON bodies that are built by hand for the ad service calls.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Preferences file for the external ad: it holds that ad's date-stamped daily counter and the
     * serialized queue of opened but unclaimed links.
     */
    private static final String PREF_AD = "ad_reward_pref";
    private static final String PREF_AD_DATE = "ad_reward_date";
    private static final String PREF_AD_COUNT = "ad_reward_count";
    private static final String PREF_AD_PENDING_VID = "ad_pending_vid";
    private static final String PREF_AD_PENDING_DID = "ad_pending_did";
    private static final String PREF_AD_PENDING_URL = "ad_pending_url";
    /**
     * The queue is stored as one JSON array of objects with vid, did, url and ts fields, written
     * by saveAdQueue and read by loadAdQueue.
     */
    private static final String PREF_AD_QUEUE = "ad_pending_queue";

    /**
     * The SDK ad uses its own file, so the two daily quotas never touch each other.
     */
    private static final String PREF_YYWD_AD = "yywd_reward_pref";
    private static final String PREF_YYWD_AD_DATE = "yywd_reward_date";
    private static final String PREF_YYWD_AD_COUNT = "yywd_reward_count";
    /**
     * Per local day, 2 external-ad claims and 8 SDK-ad claims; the local counters are only a
     * display and a pre-check, since the server can refuse with its own limit.
     */
    private static final int AD_DAILY_LIMIT = 2;
    private static final int YYWD_AD_DAILY_LIMIT = 8;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms. purgeExpiredAds drops queued links older than this; an entry
     * with ts 0 never expires.
     */
    private static final long AD_PENDING_TTL_MS = 20L * 60L * 1000L; // 20 minutes
    /**
     * One client is reused for all ad service calls, so OkHttp can share its connection pool and
     * dispatcher threads.
     */
    private final OkHttpClient adsHttpClient = new OkHttpClient();
    /**
     * These three mirror the front of adQueue and are set only by syncPendingAdQueue. When both
     * vid and did are non-empty, the ad card switches from watch mode to claim mode.
     */
    private String pendingVid;
    private String pendingDid;
    private String pendingUrl;
    /**
     * adLoading covers the link request, adChecking the status poll, and adClaiming the reward
     * claim; each blocks a duplicate of its own request.
     */
    private boolean adLoading = false;
    private boolean adChecking = false;
    private boolean adClaiming = false;
    /**
     * SDK ad state: loading lasts from the request until onLoaded or onError, and showing lasts
     * until onClose or onError. Either one blocks a new ad, and the button stays disabled while
     * either or claiming is set.
     */
    private boolean yywdAdLoading = false;
    private boolean yywdAdShowing = false;
    private boolean yywdAdClicked = false;
    private boolean yywdAdRewarded = false;
    private boolean yywdAdClaiming = false;
    private boolean yywdAdBonusPending = false;
    /**
     * A fresh UUID per SDK ad. It goes into the ad's extra data and into the claim request, so the
     * server can pair the two.
     */
    private String yywdRewardRequestId;
    /**
     * In-memory copy of the persisted queue; index 0 is the link that a claim refers to.
     */
    private List<AdEntry> adQueue = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge drawing puts content behind the system bars, which is why the two inset
        // listeners below add padding.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_coin_guide);

        View appBarLayout = findViewById(R.id.appBarLayout);
        View scrollView = findViewById(R.id.scrollView);

        // The original padding is captured once, outside the listener, so each insets pass adds
        // the status bar height to the same base instead of stacking; for example, an 8 px base
        // and a 24 px bar give 32 px on every pass.
        int topInsetPadding = appBarLayout.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (view, insets) -> {
            Insets statusInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            view.setPadding(
                    view.getPaddingLeft(),
                    topInsetPadding + statusInsets.top,
                    view.getPaddingRight(),
                    view.getPaddingBottom()
            );
            return insets;
        });
        // Requests a fresh insets dispatch so the listener runs even if insets were already
        // applied before it was attached.
        ViewCompat.requestApplyInsets(appBarLayout);

        // The scroll view is optional in the layout; only its bottom padding grows, by the bottom
        // system bar height, so the last card is not hidden behind navigation.
        if (scrollView != null) {
            int initialBottomPadding = scrollView.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(scrollView, (view, insets) -> {
                Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(
                        view.getPaddingLeft(),
                        view.getPaddingTop(),
                        view.getPaddingRight(),
                        initialBottomPadding + systemInsets.bottom
                );
                return insets;
            });
            ViewCompat.requestApplyInsets(scrollView);
        }

        View backView = findViewById(R.id.coinGuideBack);
        if (backView != null) {
            backView.setOnClickListener(v -> finish());
        }

        taskSectionHeader = findViewById(R.id.taskSectionHeader);
        taskLoginHint = findViewById(R.id.taskLoginHint);
        taskLoadingIndicator = findViewById(R.id.taskLoadingIndicator);
        taskEmptyView = findViewById(R.id.taskEmptyView);
        taskListContainer = findViewById(R.id.taskListContainer);
        coinPurchaseCard = findViewById(R.id.coinPurchaseCard);
        coinPurchaseTitle = findViewById(R.id.coinPurchaseTitle);
        coinPurchaseSubtitle = findViewById(R.id.coinPurchaseSubtitle);
        coinPurchaseStatus = findViewById(R.id.coinPurchaseStatus);
        coinPurchaseButton = findViewById(R.id.coinPurchaseButton);
        coinPurchaseLoadingIndicator = findViewById(R.id.coinPurchaseLoadingIndicator);

        adCard = findViewById(R.id.adCard);
        adTitle = findViewById(R.id.adTitle);
        adSubtitle = findViewById(R.id.adSubtitle);
        adStatus = findViewById(R.id.adStatus);
        adButton = findViewById(R.id.adButton);
        adLoadingIndicator = findViewById(R.id.adLoadingIndicator);
        yywdAdCard = findViewById(R.id.yywdAdCard);
        yywdAdTitle = findViewById(R.id.yywdAdTitle);
        yywdAdSubtitle = findViewById(R.id.yywdAdSubtitle);
        yywdAdStatus = findViewById(R.id.yywdAdStatus);
        yywdAdButton = findViewById(R.id.yywdAdButton);
        yywdAdLoadingIndicator = findViewById(R.id.yywdAdLoadingIndicator);
        // The SDK ad card is always made visible; its button state is decided later by
        // updateYywdAdUi.
        if (yywdAdCard != null) {
            yywdAdCard.setVisibility(View.VISIBLE);
        }

        TextView contentView = findViewById(R.id.coinGuideContent);
        String instruction = RemoteConfigStore.getCoinInstruction();
        // An empty or null remote instruction falls back to the built-in empty-guide text.
        if (TextUtils.isEmpty(instruction)) {
            contentView.setText(R.string.profile_coin_guide_empty);
        } else {
            contentView.setText(instruction);
        }

        if (adButton != null) {
            adButton.setOnClickListener(v -> {
                // All three action buttons share this guard: a logged-out user gets a warning and
                // the account screen, and nothing else happens.
                if (!AccountManager.isLoggedIn()) {
                    TipDialog.show(getString(R.string.coin_task_login_required), WaitDialog.TYPE.WARNING);
                    Intent intent = new Intent(CoinGuideActivity.this, AccountActivity.class);
                    startActivity(intent);
                    return;
                }

                // A queued link means an ad page was already opened, so the tap claims it.
                // Otherwise a new link is fetched, which is the only path that adds to the queue.
                if (!TextUtils.isEmpty(pendingVid) && !TextUtils.isEmpty(pendingDid)) {
                    claimAdReward();
                } else {
                    fetchAdUrl();
                }
            });
        }

        if (yywdAdButton != null) {
            yywdAdButton.setOnClickListener(v -> {
                if (!AccountManager.isLoggedIn()) {
                    TipDialog.show(getString(R.string.coin_task_login_required), WaitDialog.TYPE.WARNING);
                    Intent intent = new Intent(CoinGuideActivity.this, AccountActivity.class);
                    startActivity(intent);
                    return;
                }
                // showYywdRewardAd does its own configuration, initialization and quota checks.
                showYywdRewardAd();
            });
        }

        if (coinPurchaseButton != null) {
            coinPurchaseButton.setOnClickListener(v -> {
                if (!AccountManager.isLoggedIn()) {
                    TipDialog.show(getString(R.string.coin_task_login_required), WaitDialog.TYPE.WARNING);
                    Intent intent = new Intent(CoinGuideActivity.this, AccountActivity.class);
                    startActivity(intent);
                    return;
                }
                loadCoinPurchaseConfigAndPick();
            });
        }

        // Sets the buy button's initial enabled state; the ad cards are first drawn in onResume,
        // which always runs after onCreate.
        updateCoinPurchaseUi();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the queue from preferences and drops expired entries first, so pendingVid and
        // pendingDid are current before the status poll reads them. Coming back from the browser
        // lands here.
        syncPendingAdQueue();
        // The poll runs only when a pending entry exists, and it does nothing while an earlier
        // poll is still running.
        checkPendingAdStatus();
        updateAdUi();
        updateYywdAdUi();
        if (pendingCoinPurchaseRefresh) {
            // The flag is cleared before the request, so each checkout trip triggers exactly one
            // quiet profile reload.
            pendingCoinPurchaseRefresh = false;
            refreshProfileQuietly();
        }
        // With false, an already loaded list is kept; tasks load only on the first visit, after a
        // logout, or after a failed load.
        updateTaskVisibility(false);
    }

    /**
     * Each view is checked for null because the purchase card's children may be absent from the
     * layout.
     */
    private void updateCoinPurchaseUi() {
        if (coinPurchaseLoadingIndicator != null) {
            coinPurchaseLoadingIndicator.setVisibility(coinPurchaseLoading ? View.VISIBLE : View.GONE);
        }
        if (coinPurchaseButton != null) {
            coinPurchaseButton.setEnabled(!coinPurchaseLoading);
        }
    }

    /**
     * First step of the purchase flow: fetch the config, parse packages and pay types, then open
     * the package picker. The pay type picker and createCoinPurchaseOrder follow from the dialog
     * callbacks.
     */
    private void loadCoinPurchaseConfigAndPick() {
        if (coinPurchaseLoading) {
            return;
        }
        coinPurchaseLoading = true;
        updateCoinPurchaseUi();
        WaitDialog.show(getString(R.string.coin_purchase_loading));
        ApiClient.get(this, "/pay/coins/config", false).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                // The reply is handled on the main thread. The busy flag and the wait dialog are
                // cleared before the finishing check, so the button state is restored even when no
                // dialog can be shown.
                runOnUiThread(() -> {
                    coinPurchaseLoading = false;
                    updateCoinPurchaseUi();
                    WaitDialog.dismiss();
                    // Once the activity is finishing or destroyed, no dialogs are shown.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    // A missing body or a missing or false success flag counts as a load failure.
                    if (exception != null || data == null || !data.getBoolean("success")) {
                        TipDialog.show(getString(R.string.coin_purchase_load_failed), WaitDialog.TYPE.ERROR);
                        return;
                    }
                    JsonMap config = data.getJsonMap("data");
                    // A disabled or missing config stops the flow with a warning, before any
                    // picker opens.
                    if (config == null || !config.getBoolean("enabled")) {
                        TipDialog.show(getString(R.string.coin_purchase_disabled), WaitDialog.TYPE.WARNING);
                        return;
                    }

                    List<CoinPurchasePackage> packages = new ArrayList<>();
                    List<CoinPurchasePayType> payTypes = new ArrayList<>();
                    if (config != null) {
                        JsonList packageList = config.getList("packages");
                        if (packageList != null) {
                            for (int i = 0; i < packageList.size(); i++) {
                                JsonMap item = packageList.getJsonMap(i);
                                if (item == null) {
                                    continue;
                                }
                                String id = item.getString("id");
                                String money = item.getString("money");
                                int coins = item.getInt("coins");
                                // Incomplete entries are dropped. For example, an item with id
                                // "p1", money "6" and coins 0 is skipped because the coin count
                                // must be positive.
                                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(money) || coins <= 0) {
                                    continue;
                                }
                                CoinPurchasePackage pkg = new CoinPurchasePackage();
                                pkg.id = id;
                                pkg.title = item.getString("title");
                                pkg.money = money;
                                pkg.coins = coins;
                                packages.add(pkg);
                            }
                        }
                        JsonList payTypeList = config.getList("payTypes");
                        if (payTypeList != null) {
                            for (int i = 0; i < payTypeList.size(); i++) {
                                JsonMap item = payTypeList.getJsonMap(i);
                                if (item == null) {
                                    continue;
                                }
                                String code = item.getString("code");
                                String name = item.getString("name");
                                if (TextUtils.isEmpty(code)) {
                                    continue;
                                }
                                CoinPurchasePayType payType = new CoinPurchasePayType();
                                payType.code = code;
                                // A pay type without a display name is labelled with its code.
                                payType.name = TextUtils.isEmpty(name) ? code : name;
                                payTypes.add(payType);
                            }
                        }
                    }

                    // No usable package stops the flow. An empty pay-type list is still allowed
                    // and is handled by the next picker.
                    if (packages.isEmpty()) {
                        TipDialog.show(getString(R.string.coin_purchase_no_packages), WaitDialog.TYPE.WARNING);
                        return;
                    }

                    showCoinPurchasePackagePicker(packages, payTypes);
                });
            }
        });
    }

    /**
     * Builds one label per package from the money and coin format string, prefixed with the title
     * and " · " when a title exists.
     */
    private void showCoinPurchasePackagePicker(List<CoinPurchasePackage> packages, List<CoinPurchasePayType> payTypes) {
        String[] labels = new String[packages.size()];
        for (int i = 0; i < packages.size(); i++) {
            CoinPurchasePackage pkg = packages.get(i);
            String label = getString(R.string.coin_purchase_package_format, pkg.money, pkg.coins);
            if (!TextUtils.isEmpty(pkg.title)) {
                label = pkg.title + " · " + label;
            }
            labels[i] = label;
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.coin_purchase_pick_package)
                .setItems(labels, (dialog, which) -> {
                    // The index is checked against the list before use, so an out-of-range
                    // selection is ignored.
                    if (which < 0 || which >= packages.size()) {
                        return;
                    }
                    showCoinPurchasePayTypePicker(packages.get(which), payTypes);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showCoinPurchasePayTypePicker(CoinPurchasePackage pkg, List<CoinPurchasePayType> payTypes) {
        // When the config lists no pay types, the order is created at once with the fixed code
        // "alipay" and no second dialog appears.
        if (payTypes.isEmpty()) {
            createCoinPurchaseOrder(pkg.id, "alipay");
            return;
        }
        String[] labels = new String[payTypes.size()];
        for (int i = 0; i < payTypes.size(); i++) {
            CoinPurchasePayType payType = payTypes.get(i);
            labels[i] = TextUtils.isEmpty(payType.name) ? payType.code : payType.name;
        }

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.coin_purchase_pick_pay_type)
                .setItems(labels, (dialog, which) -> {
                    if (which < 0 || which >= payTypes.size()) {
                        return;
                    }
                    createCoinPurchaseOrder(pkg.id, payTypes.get(which).code);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Final purchase step: posts the chosen package id and pay-type code, then opens the returned
     * checkout URL outside the app.
     */
    private void createCoinPurchaseOrder(String packageId, String payType) {
        WaitDialog.show(getString(R.string.coin_purchase_creating));
        BaseHttpRequest request = ApiClient.post(this, "/pay/coins/create", true);
        request.addParameter("packageId", packageId);
        request.addParameter("payType", payType);
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                runOnUiThread(() -> {
                    WaitDialog.dismiss();
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (exception != null || data == null || !data.getBoolean("success")) {
                        TipDialog.show(getString(R.string.coin_purchase_create_failed), WaitDialog.TYPE.ERROR);
                        return;
                    }
                    // A success reply without a checkoutUrl in its data object is treated the same
                    // as a failed creation.
                    JsonMap payload = data.getJsonMap("data");
                    String checkoutUrl = payload != null ? payload.getString("checkoutUrl") : null;
                    if (TextUtils.isEmpty(checkoutUrl)) {
                        TipDialog.show(getString(R.string.coin_purchase_create_failed), WaitDialog.TYPE.ERROR);
                        return;
                    }
                    // ACTION_VIEW hands the URL to whatever app handles it. If none does,
                    // startActivity throws and the catch shows the open-failed tip. The refresh
                    // flag is set only after a successful launch.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(checkoutUrl));
                        startActivity(intent);
                        pendingCoinPurchaseRefresh = true;
                    } catch (Exception e) {
                        TipDialog.show(getString(R.string.coin_purchase_open_failed), WaitDialog.TYPE.ERROR);
                    }
                });
            }
        });
    }

    /**
     * Decides between the login hint and the list. A logged-out user sees the hint and an emptied
     * container, and hasLoadedTasks is reset so the next login loads afresh.
     */
    private void updateTaskVisibility(boolean forceReload) {
        if (!AccountManager.isLoggedIn()) {
            hasLoadedTasks = false;
            taskSectionHeader.setVisibility(View.VISIBLE);
            taskLoginHint.setVisibility(View.VISIBLE);
            taskLoadingIndicator.setVisibility(View.GONE);
            taskEmptyView.setVisibility(View.GONE);
            taskListContainer.removeAllViews();
            return;
        }
        taskLoginHint.setVisibility(View.GONE);
        // Without forceReload, an existing load is reused; every shown call passes false.
        if (!forceReload && hasLoadedTasks) {
            return;
        }
        loadTasks();
    }

    /**
     * Clears the list and the model, shows the spinner, then fetches the tasks. The flag is set
     * before the request, so overlapping resumes do not start a second one.
     */
    private void loadTasks() {
        taskSectionHeader.setVisibility(View.VISIBLE);
        taskLoadingIndicator.setVisibility(View.VISIBLE);
        taskEmptyView.setVisibility(View.GONE);
        taskListContainer.removeAllViews();
        tasks.clear();
        hasLoadedTasks = true;
        ApiClient.get(this, "/coin/tasks", true).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                taskLoadingIndicator.setVisibility(View.GONE);
                // A transport error resets hasLoadedTasks so the next onResume retries, and it
                // shows the error both inline and as a tip.
                if (exception != null) {
                    hasLoadedTasks = false;
                    taskEmptyView.setVisibility(View.VISIBLE);
                    taskEmptyView.setText(R.string.coin_task_load_failed);
                    TipDialog.show(getString(R.string.coin_task_load_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                if (data == null || !data.getBoolean("success")) {
                    hasLoadedTasks = false;
                    // A server refusal shows the server's message; the generic text is used only
                    // when there is no body at all.
                    String message = data != null ? data.getString("message") : getString(R.string.coin_task_load_failed);
                    taskEmptyView.setVisibility(View.VISIBLE);
                    taskEmptyView.setText(message);
                    TipDialog.show(message, WaitDialog.TYPE.ERROR);
                    return;
                }
                JsonList taskArray = data.getList("data");
                if (taskArray != null) {
                    for (int i = 0; i < taskArray.size(); i++) {
                        JsonMap item = taskArray.getJsonMap(i);
                        // Each array item is turned into a model by CoinTask.fromJson, in server
                        // order.
                        tasks.add(CoinTask.fromJson(item));
                    }
                }
                renderTasks();
            }
        });
    }

    /**
     * Rebuilds every row from the current model; an empty model shows the no-tasks text in place
     * of rows.
     */
    private void renderTasks() {
        taskListContainer.removeAllViews();
        if (tasks.isEmpty()) {
            taskEmptyView.setVisibility(View.VISIBLE);
            taskEmptyView.setText(R.string.coin_task_no_tasks);
            return;
        }
        taskEmptyView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (CoinTask task : tasks) {
            View taskView = inflater.inflate(R.layout.item_coin_task, taskListContainer, false);
            TaskViewHolder holder = new TaskViewHolder(taskView);
            holder.bind(task);
            // The holder is stored as the row's tag, next to the row it binds.
            taskView.setTag(holder);
            taskListContainer.addView(taskView);
        }
    }

    /**
     * Sends one task completion. It requires login and a non-empty password, reads the updated
     * counters from the reply, updates the cached balance and rebinds only this row.
     */
    private void submitTask(CoinTask task, TaskViewHolder holder) {
        if (!AccountManager.isLoggedIn()) {
            TipDialog.show(getString(R.string.coin_task_login_required), WaitDialog.TYPE.WARNING);
            updateTaskVisibility(false);
            return;
        }
        // Text is trimmed, so a password made only of spaces counts as empty and shows the field
        // error without sending anything.
        String password = holder.passwordInput.getText() != null ? holder.passwordInput.getText().toString().trim() : "";
        if (TextUtils.isEmpty(password)) {
            holder.passwordInputLayout.setError(getString(R.string.coin_task_password_required));
            holder.passwordInput.requestFocus();
            return;
        }
        holder.passwordInputLayout.setError(null);
        String remark = holder.remarkInput.getText() != null ? holder.remarkInput.getText().toString().trim() : "";
        WaitDialog.show(getString(R.string.coin_task_submitting));
        // The task id is part of the path. The remark parameter is sent only when it is non-empty
        // after trimming.
        BaseHttpRequest request = ApiClient.post(this, "/coin/tasks/" + task.id + "/submit", true);
        request.addParameter("password", password);
        if (!TextUtils.isEmpty(remark)) {
            request.addParameter("remark", remark);
        }
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                WaitDialog.dismiss();
                if (exception != null) {
                    TipDialog.show(getString(R.string.coin_task_submit_failed), WaitDialog.TYPE.ERROR);
                    return;
                }
                if (data == null || !data.getBoolean("success")) {
                    String message = data != null ? data.getString("message") : getString(R.string.coin_task_submit_failed);
                    TipDialog.show(TextUtils.isEmpty(message) ? getString(R.string.coin_task_submit_failed) : message, WaitDialog.TYPE.ERROR);
                    return;
                }
                JsonMap payload = data.getJsonMap("data");
                int reward = payload != null ? payload.getInt("rewardCoins") : 0;
                // When the reply has no completedCount, the count is advanced locally by one; for
                // example, 3 becomes 4.
                int newCompleted = payload != null && payload.containsKey("completedCount")
                        ? payload.getInt("completedCount") : task.completedCount + 1;
                Integer remaining = null;
                if (payload != null) {
                    // Both camel-case and snake-case keys are accepted for the remaining attempts.
                    // If neither is present, remaining stays null, which means unlimited.
                    if (payload.containsKey("remainingAttempts")) {
                        remaining = payload.getInt("remainingAttempts");
                    } else if (payload.containsKey("remaining_attempts")) {
                        remaining = payload.getInt("remaining_attempts");
                    }
                }
                // Unknown remaining keeps submission open; 0 or less disables the row. For
                // example, remaining 0 turns the button into the limit-reached label on rebind.
                boolean canSubmit = remaining == null ? true : remaining > 0;
                task.applySubmissionResult(newCompleted, remaining, canSubmit);
                // The model's inputs are cleared because bind copies them back into the fields;
                // without this the old password would reappear.
                task.passwordInput = "";
                task.remarkInput = "";
                // The cached profile balance changes only when the reply carries a balance, and
                // only if a profile is cached.
                if (payload != null && payload.containsKey("balance")) {
                    int balance = payload.getInt("balance");
                    UserProfile profile = AccountManager.getProfile();
                    if (profile != null) {
                        profile.coins = balance;
                        AccountManager.updateProfile(profile);
                    }
                }
                String message = data.getString("message");
                // Tip priority: the server message, then the reward text when coins were granted,
                // then the plain submit label.
                TipDialog.show(!TextUtils.isEmpty(message) ? message : (reward > 0 ? getString(R.string.coin_task_reward_format, reward) : getString(R.string.coin_task_submit)), WaitDialog.TYPE.SUCCESS);
                holder.bind(task);
            }
        });
    }

    /**
     * Plays one task video link. Links matching the pattern below are first sent to an external
     * parsing API that returns a direct video URL; any other non-empty link is played directly.
     * Progress and failures show in the small feedback view under the button.
     */
    private void playTaskVideo(String url, TextView feedbackView, CoinTask task) {
        String trimmed = url.trim();
        if (TextUtils.isEmpty(trimmed)) {
            feedbackView.setVisibility(View.GONE);
            return;
        }
        feedbackView.setVisibility(View.VISIBLE);
        feedbackView.setText(R.string.coin_task_video_parsing);
        // The pattern accepts only https links on that domain or any of its subdomains, with a
        // non-empty path.
        String bilibiliPattern = "^https://([a-zA-Z0-9-]+\\.)?bilibili\\.com/.+$";
        if (trimmed.matches(bilibiliPattern)) {
            Get.getRequest(this, "https://api.mir6.com/api/bzjiexi")
                    .addParameter("url", trimmed)
                    .addParameter("type", "json")
                    .go(new JsonResponseListener() {
                        @Override
                        public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                            // A transport error, no body, or a missing or empty data list all end
                            // in the parse-failed text, which stays visible.
                            if (data == null || exception != null || data.getList("data") == null || data.getList("data").isEmpty()) {
                                feedbackView.setText(R.string.coin_task_video_parse_failed);
                                return;
                            }
                            // Only the first result entry is used, and it must carry a non-empty
                            // video_url.
                            JsonMap item = data.getList("data").getJsonMap(0);
                            String directUrl = item == null ? null : item.getString("video_url");
                            if (TextUtils.isEmpty(directUrl)) {
                                feedbackView.setText(R.string.coin_task_video_parse_failed);
                                return;
                            }
                            feedbackView.setVisibility(View.GONE);
                            // The player title falls back to a default when the task has no title.
                            VideoPlayerActivity.open(CoinGuideActivity.this, directUrl,
                                    TextUtils.isEmpty(task.title) ? getString(R.string.video_player_default_title) : task.title,
                                    null);
                        }
                    });
        } else {
            feedbackView.setVisibility(View.GONE);
            VideoPlayerActivity.open(this, trimmed, TextUtils.isEmpty(task.title) ? getString(R.string.video_player_default_title) : task.title, null);
        }
    }

    /**
     * Rounds dp times the screen density; for example, 6 dp at density 2.75 gives 16.5, which
     * rounds to 17 px, and 90 dp at density 3 gives 270 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private SharedPreferences getYywdAdPrefs() {
        return getSharedPreferences(PREF_YYWD_AD, MODE_PRIVATE);
    }

    /**
     * The daily reset is lazy: when the stored date is not today, 0 is returned and nothing is
     * written. For example, yesterday's 8 reads as 0 today.
     */
    private int getTodayYywdAdCount() {
        SharedPreferences prefs = getYywdAdPrefs();
        String savedDate = prefs.getString(PREF_YYWD_AD_DATE, "");
        String today = todayKey();
        if (!today.equals(savedDate)) {
            return 0;
        }
        return prefs.getInt(PREF_YYWD_AD_COUNT, 0);
    }

    /**
     * Every write stamps today's date with the count, and negative counts are stored as 0.
     */
    private void setTodayYywdAdCount(int count) {
        SharedPreferences prefs = getYywdAdPrefs();
        prefs.edit()
                .putString(PREF_YYWD_AD_DATE, todayKey())
                .putInt(PREF_YYWD_AD_COUNT, Math.max(0, count))
                .apply();
    }

    /**
     * Redraws the SDK ad card from the flags and the daily counter; calls from other threads are
     * reposted to the main thread first.
     */
    private void updateYywdAdUi() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::updateYywdAdUi);
            return;
        }
        // If any of the card's views is missing, nothing is drawn.
        if (yywdAdCard == null || yywdAdButton == null || yywdAdSubtitle == null
                || yywdAdStatus == null || yywdAdLoadingIndicator == null) {
            return;
        }

        int todayCount = getTodayYywdAdCount();
        // For example, 3 claims today leaves max(0, 8 − 3) = 5, shown as 5 of 8; 9 would still
        // show 0.
        int remaining = Math.max(0, YYWD_AD_DAILY_LIMIT - todayCount);
        yywdAdSubtitle.setText(getString(R.string.ad_coin_quota_format, remaining, YYWD_AD_DAILY_LIMIT));

        yywdAdLoadingIndicator.setVisibility(yywdAdLoading ? View.VISIBLE : View.GONE);

        String appId = "your_yywd_app_id".trim();
        String adId = "your_yywd_ad_id".trim();
        // The card is usable only when both trimmed ids are non-empty and the SDK reports it is
        // initialized; otherwise the button is disabled and the matching reason is shown.
        boolean hasConfig = !appId.isEmpty() && !adId.isEmpty();
        boolean isInit = hasConfig && AdUtils.isIsInit();

        if (!hasConfig) {
            yywdAdButton.setEnabled(false);
            yywdAdStatus.setVisibility(View.VISIBLE);
            yywdAdStatus.setText(R.string.yywd_ad_coin_config_missing);
            return;
        }

        if (!isInit) {
            yywdAdButton.setEnabled(false);
            yywdAdStatus.setVisibility(View.VISIBLE);
            yywdAdStatus.setText(R.string.yywd_ad_coin_init_pending);
            return;
        }

        // The button needs an idle card (not loading, showing or claiming) and quota left.
        yywdAdButton.setEnabled(!yywdAdLoading && !yywdAdShowing && !yywdAdClaiming && remaining > 0);
        yywdAdStatus.setVisibility(View.VISIBLE);
        // Status priority: loading, then claiming, then the hint or the no-quota text.
        if (yywdAdLoading) {
            yywdAdStatus.setText(R.string.yywd_ad_coin_loading);
        } else if (yywdAdClaiming) {
            yywdAdStatus.setText(R.string.ad_coin_claiming);
        } else {
            if (remaining > 0) {
                yywdAdStatus.setText(R.string.yywd_ad_coin_hint);
            } else {
                yywdAdStatus.setText(R.string.ad_coin_no_quota);
            }
        }
    }

    /**
     * Starts one SDK rewarded ad after the same checks that updateYywdAdUi draws. On reward it
     * hands off to claimYywdReward with a fresh request id and the click state.
     */
    private void showYywdRewardAd() {
        // Re-entry guard: a second tap during a load or display does nothing.
        if (yywdAdLoading || yywdAdShowing) {
            return;
        }
        String appId = "your_yywd_app_id".trim();
        String adId = "your_yywd_ad_id".trim();
        boolean hasConfig = !appId.isEmpty() && !adId.isEmpty();
        if (!hasConfig) {
            TipDialog.show(getString(R.string.yywd_ad_coin_config_missing), WaitDialog.TYPE.WARNING);
            updateYywdAdUi();
            return;
        }
        if (!AdUtils.isIsInit()) {
            TipDialog.show(getString(R.string.yywd_ad_coin_init_pending), WaitDialog.TYPE.WARNING);
            updateYywdAdUi();
            return;
        }
        // Local pre-check only; the server can still refuse later with DAILY_LIMIT.
        if (getTodayYywdAdCount() >= YYWD_AD_DAILY_LIMIT) {
            TipDialog.show(getString(R.string.ad_coin_no_quota), WaitDialog.TYPE.WARNING);
            updateYywdAdUi();
            return;
        }
        // Resets all per-ad flags so nothing from the previous ad leaks into this one.
        yywdAdLoading = true;
        yywdAdShowing = true;
        yywdAdRewarded = false;
        yywdAdClicked = false;
        yywdAdClaiming = false;
        yywdAdBonusPending = false;
        yywdRewardRequestId = UUID.randomUUID().toString();
        updateYywdAdUi();

        UserProfile profile = AccountManager.getProfile();
        // With no cached profile, the user id is sent as an empty string.
        String userId = profile != null ? String.valueOf(profile.id) : "";
        // Extra data attached to the ad request: scene, user, click flag and the request id that
        // the claim will repeat.
        Map<String, String> rewardExtraData = new HashMap<>();
        rewardExtraData.put("scene", "coin_guide");
        rewardExtraData.put("userId", userId);
        rewardExtraData.put("clicked", "0");
        if (!TextUtils.isEmpty(yywdRewardRequestId)) {
            rewardExtraData.put("requestId", yywdRewardRequestId);
        }

        YFAdBuilder builder = new YFAdBuilder.Builder()
                .setUserId(userId)
                .setRewardExtraData(rewardExtraData)
                .setAdId(adId)
                .build();
        // Each listener callback that changes card state posts its work through runOnUiThread
        // before touching flags or views.
        new YFRewardAd(builder, this, new YFRewardAdListener() {
            @Override
            public void onExposure() {
            }

            @Override
            public void onLoaded() {
                runOnUiThread(() -> {
                    // Loading ends here, but showing stays set until onClose, so the button
                    // remains disabled while the ad is on screen.
                    yywdAdLoading = false;
                    updateYywdAdUi();
                });
            }

            @Override
            public void onError(AdError error) {
                runOnUiThread(() -> {
                    yywdAdLoading = false;
                    yywdAdShowing = false;
                    updateYywdAdUi();
                    String detail = error != null ? ("code=" + error.getCode() + ", msg=" + error.getMsg()) : "unknown";
                    Log.e("YYWD", "Reward ad error: " + detail);
                    // Debuggable builds append the SDK error code and message to the tip; release
                    // builds show only the generic text.
                    boolean showDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                    String message = showDebug
                            ? getString(R.string.yywd_ad_coin_load_failed) + "\n" + detail
                            : getString(R.string.yywd_ad_coin_load_failed);
                    TipDialog.show(message, WaitDialog.TYPE.ERROR);
                });
            }

            @Override
            public void onClose() {
                runOnUiThread(() -> {
                    // Closing the ad frees the card; a claim already started by onReward continues
                    // on its own.
                    yywdAdLoading = false;
                    yywdAdShowing = false;
                    updateYywdAdUi();
                });
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onClick() {
                // Records the click for the claim and also sets the clicked entry in the
                // extra-data map.
                yywdAdClicked = true;
                rewardExtraData.put("clicked", "1");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // A reward starts the server claim with up to 3 attempts and shows a wait dialog
                // that claimYywdReward later dismisses.
                runOnUiThread(() -> {
                    if (!yywdAdRewarded) {
                        yywdAdRewarded = true;
                    }
                    updateYywdAdUi();
                    WaitDialog.show(getString(R.string.yywd_ad_coin_granting, 2));
                    // A request id is generated here only if none exists, so normally the id sent
                    // with the ad is the one claimed.
                    if (TextUtils.isEmpty(yywdRewardRequestId)) {
                        yywdRewardRequestId = UUID.randomUUID().toString();
                    }
                    if (!TextUtils.isEmpty(yywdRewardRequestId)) {
                        claimYywdReward(yywdRewardRequestId, yywdAdClicked, 3);
                    } else {
                        WaitDialog.dismiss();
                        TipDialog.show(getString(R.string.ad_coin_claim_failed), WaitDialog.TYPE.ERROR);
                    }
                });
            }
        });
    }

    /**
     * Reloads the profile in the background and stores it; any failure is ignored without a
     * message.
     */
    private void refreshProfileQuietly() {
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        ApiClient.get(this, "/users/me", true).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                if (exception != null || data == null || !data.getBoolean("success")) {
                    return;
                }
                UserProfile updated = UserProfile.fromJson(data.getJsonMap("data"));
                AccountManager.updateProfile(updated);
            }
        });
    }

    /**
     * Claims the SDK reward. Transport errors are retried, server refusals are not, and a success
     * syncs the balance and the daily counter.
     */
    private void claimYywdReward(String requestId, boolean clicked, int attemptsLeft) {
        // Guard against overlap. The flag is cleared at the start of each reply, so a scheduled
        // retry passes this check.
        if (yywdAdClaiming) {
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            WaitDialog.dismiss();
            TipDialog.show(getString(R.string.coin_task_login_required), WaitDialog.TYPE.WARNING);
            return;
        }
        yywdAdClaiming = true;
        updateYywdAdUi();
        BaseHttpRequest request = ApiClient.post(this, "/ads/yywd/reward", true);
        request.addParameter("requestId", requestId);
        request.addParameter("clicked", clicked ? "1" : "0");
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                runOnUiThread(() -> {
                    yywdAdClaiming = false;
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    if (exception != null) {
                        // Retries after 1.5 s while attempts remain. Starting at 3, the requests
                        // go at about 0 s, 1.5 s and 3 s after the replies, and a third failure
                        // shows the error. The wait dialog stays up across retries.
                        if (attemptsLeft > 1) {
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    () -> claimYywdReward(requestId, clicked, attemptsLeft - 1),
                                    1500
                            );
                            return;
                        }
                        WaitDialog.dismiss();
                        TipDialog.show(getString(R.string.ad_coin_claim_failed), WaitDialog.TYPE.ERROR);
                        updateYywdAdUi();
                        return;
                    }
                    if (data == null || !data.getBoolean("success")) {
                        String code = data != null ? data.getString("code") : null;
                        // A DAILY_LIMIT refusal fills the local counter to the limit, so the
                        // button disables even if the local count was lower.
                        if ("DAILY_LIMIT".equalsIgnoreCase(code)) {
                            setTodayYywdAdCount(YYWD_AD_DAILY_LIMIT);
                        }
                        WaitDialog.dismiss();
                        String message = data != null ? data.getString("message") : null;
                        TipDialog.show(TextUtils.isEmpty(message) ? getString(R.string.ad_coin_claim_failed) : message,
                                WaitDialog.TYPE.ERROR);
                        updateYywdAdUi();
                        return;
                    }

                    WaitDialog.dismiss();
                    JsonMap payload = data.getJsonMap("data");
                    int reward = payload != null ? payload.getInt("rewardCoins") : 0;
                    int totalReward = payload != null ? payload.getInt("totalRewardCoins") : 0;
                    // Without a data object, balance and remaining become -1, which skips both
                    // updates below.
                    int balance = payload != null ? payload.getInt("balance") : -1;
                    int remaining = payload != null ? payload.getInt("remainingAttempts") : -1;
                    if (balance >= 0) {
                        UserProfile profile = AccountManager.getProfile();
                        if (profile != null) {
                            profile.coins = balance;
                            AccountManager.updateProfile(profile);
                        }
                    }
                    if (remaining >= 0 && remaining <= YYWD_AD_DAILY_LIMIT) {
                        // The local count never goes down. For example, remaining 5 gives 8 − 5 =
                        // 3, but a local count of 4 stays 4.
                        int newCount = Math.max(getTodayYywdAdCount(), YYWD_AD_DAILY_LIMIT - remaining);
                        setTodayYywdAdCount(newCount);
                    }
                    updateYywdAdUi();
                    if (reward > 0) {
                        TipDialog.show(getString(R.string.ad_coin_reward_watch, reward), WaitDialog.TYPE.SUCCESS);
                    } else {
                        TipDialog.show(getString(R.string.ad_coin_claim_success), WaitDialog.TYPE.SUCCESS);
                    }
                    yywdAdBonusPending = false;
                });
            }
        });
    }

    /**
     * One opened external ad link waiting to be claimed; ts is its creation time in epoch ms, used
     * for expiry.
     */
    private static class AdEntry {
        final String vid;
        final String did;
        final String url;
        final long ts;

        AdEntry(String vid, String did, String url, long ts) {
            this.vid = vid;
            this.did = did;
            this.url = url;
            this.ts = ts;
        }
    }

    private SharedPreferences getAdPrefs() {
        return getSharedPreferences(PREF_AD, MODE_PRIVATE);
    }

    /**
     * Local calendar date in the default locale, used as the reset key for both daily counters.
     */
    private String todayKey() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Same lazy daily reset as the SDK counter, over the external ad's own preferences file.
     */
    private int getTodayAdCount() {
        SharedPreferences prefs = getAdPrefs();
        String savedDate = prefs.getString(PREF_AD_DATE, "");
        String today = todayKey();
        if (!today.equals(savedDate)) {
            return 0;
        }
        return prefs.getInt(PREF_AD_COUNT, 0);
    }

    private void setTodayAdCount(int count) {
        SharedPreferences prefs = getAdPrefs();
        prefs.edit()
                .putString(PREF_AD_DATE, todayKey())
                .putInt(PREF_AD_COUNT, Math.max(0, count))
                .apply();
    }

    /**
     * Appends a new link at the back, persists the queue, then republishes the front into the
     * pending fields and redraws the card.
     */
    private void savePendingAd(String vid, String did, String url) {
        loadAdQueue();
        adQueue.add(new AdEntry(vid, did, url, System.currentTimeMillis()));
        saveAdQueue();
        syncPendingAdQueue();
    }

    /**
     * Removes the front entry, which is the one the pending fields point to and the one a claim or
     * skip refers to, then republishes the next entry if any.
     */
    private void clearPendingAd() {
        loadAdQueue();
        if (!adQueue.isEmpty()) {
            adQueue.remove(0);
            saveAdQueue();
        }
        syncPendingAdQueue();
    }

    /**
     * Central refresh of pending state: load, purge expired, mirror the front entry (or nulls)
     * into the pending fields, and redraw.
     */
    private void syncPendingAdQueue() {
        loadAdQueue();
        purgeExpiredAds();
        if (adQueue.isEmpty()) {
            pendingVid = null;
            pendingDid = null;
            pendingUrl = null;
        } else {
            AdEntry front = adQueue.get(0);
            pendingVid = front.vid;
            pendingDid = front.did;
            pendingUrl = front.url;
        }
        updateAdUi();
    }

    /**
     * Draws the external ad card in one of two modes, claim or watch, after reposting to the main
     * thread if needed.
     */
    private void updateAdUi() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::updateAdUi);
            return;
        }
        if (adCard == null || adButton == null || adSubtitle == null || adStatus == null || adLoadingIndicator == null) {
            return;
        }

        int todayCount = getTodayAdCount();
        int remaining = Math.max(0, AD_DAILY_LIMIT - todayCount);
        adSubtitle.setText(getString(R.string.ad_coin_quota_format, remaining, AD_DAILY_LIMIT));

        // The spinner covers both fetching a link and claiming a reward.
        boolean loading = adLoading || adClaiming;
        adLoadingIndicator.setVisibility(loading ? View.VISIBLE : View.GONE);

        boolean hasPending = !TextUtils.isEmpty(pendingVid) && !TextUtils.isEmpty(pendingDid);
        // In claim mode the button ignores the quota and is blocked only by a claim in flight; the
        // status shows the checking text while a poll runs.
        if (hasPending) {
            adButton.setText(R.string.ad_coin_claim);
            adButton.setEnabled(!adClaiming);
            adStatus.setVisibility(View.VISIBLE);
            adStatus.setText(getString(adChecking ? R.string.ad_coin_status_checking : R.string.ad_coin_pending_status));
        } else {
            adButton.setText(R.string.ad_coin_watch);
            // In watch mode the button needs quota and no fetch in flight; with no quota left the
            // status view is hidden.
            adButton.setEnabled(!adLoading && remaining > 0);
            adStatus.setVisibility(remaining > 0 ? View.VISIBLE : View.GONE);
            adStatus.setText(remaining > 0 ? getString(R.string.ad_coin_hint) : getString(R.string.ad_coin_no_quota));
        }
    }

    /**
     * Requests a new ad link from the external service. The reply's vid is stored in the queue
     * together with the did generated here, and the link opens in a browser.
     */
    private void fetchAdUrl() {
        if (adLoading) {
            return;
        }
        if (getTodayAdCount() >= AD_DAILY_LIMIT) {
            TipDialog.show(getString(R.string.ad_coin_no_quota), WaitDialog.TYPE.WARNING);
            updateAdUi();
            return;
        }

        adLoading = true;
        updateAdUi();

        // The did is built before the request and captured by the callback, so the saved entry
        // pairs the returned vid with exactly the did that was sent.
        String did = buildDid();
        try {
            // JSONObject.quote escapes the did so it forms a valid JSON string inside the
            // hand-built body.
            String payload = "{\"tid\":\"4\",\"did\":" + JSONObject.quote(did) + "}";
            Request request = new Request.Builder()
                    .url(ADS_BASE + ADS_URL_PATH)
                    .post(RequestBody.create(payload, JSON))
                    .addHeader("Content-Type", "application/json")
                    .build();
            // Callbacks run on an OkHttp background thread; tips and view updates are posted to
            // the main thread.
            adsHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    adLoading = false;
                    runOnUiThread(() -> {
                        TipDialog.show(getString(R.string.ad_coin_fetch_failed), WaitDialog.TYPE.ERROR);
                        updateAdUi();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    adLoading = false;
                    if (!response.isSuccessful()) {
                        response.close();
                        runOnUiThread(() -> {
                            TipDialog.show(getString(R.string.ad_coin_fetch_failed), WaitDialog.TYPE.ERROR);
                            updateAdUi();
                        });
                        return;
                    }
                    String body = response.body() != null ? response.body().string() : "";
                    JsonMap root = new JsonMap(body);
                    // Besides HTTP success, the body must carry code 200 and a data object;
                    // otherwise the fetch counts as failed.
                    int code = root.getInt("code");
                    JsonMap data = root.getJsonMap("data");
                    if (code != 200 || data == null) {
                        runOnUiThread(() -> {
                            TipDialog.show(getString(R.string.ad_coin_fetch_failed), WaitDialog.TYPE.ERROR);
                            updateAdUi();
                        });
                        return;
                    }
                    String vid = data.getString("vid");
                    String url = data.getString("url");
                    // Both vid and url are required, because the claim needs the vid and the user
                    // needs the url.
                    if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(url)) {
                        runOnUiThread(() -> {
                            TipDialog.show(getString(R.string.ad_coin_fetch_failed), WaitDialog.TYPE.ERROR);
                            updateAdUi();
                        });
                        return;
                    }
                    // On the main thread the entry is saved before the page opens, so it survives
                    // if the process dies while the browser is in front.
                    runOnUiThread(() -> {
                        savePendingAd(vid, did, url);
                        updateAdUi();
                        openAdUrl(url);
                    });
                }
            });
        } catch (Exception e) {
            // Reached when the request cannot even be built or queued; the busy flag is cleared so
            // the button works again.
            adLoading = false;
            TipDialog.show(getString(R.string.ad_coin_fetch_failed), WaitDialog.TYPE.ERROR);
            updateAdUi();
        }
    }

    /**
     * Asks the ad service about the pending link. Any failure just clears the checking flag and
     * redraws, leaving the entry queued.
     */
    private void checkPendingAdStatus() {
        if (adChecking || TextUtils.isEmpty(pendingVid) || TextUtils.isEmpty(pendingDid)) {
            return;
        }
        adChecking = true;
        updateAdUi();
        try {
            String payload = "{\"vid\":" + pendingVid + ",\"did\":" + JSONObject.quote(pendingDid) + "}";
            Request request = new Request.Builder()
                    .url(ADS_BASE + ADS_STATUS_PATH)
                    .post(RequestBody.create(payload, JSON))
                    .addHeader("Content-Type", "application/json")
                    .build();
            adsHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    adChecking = false;
                    runOnUiThread(() -> updateAdUi());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    adChecking = false;
                    if (!response.isSuccessful()) {
                        response.close();
                        runOnUiThread(() -> updateAdUi());
                        return;
                    }
                    String body = response.body() != null ? response.body().string() : "";
                    JsonMap root = new JsonMap(body);
                    JsonMap data = root.getJsonMap("data");
                    // A missing data object reads as status 0 and click 0, which is treated the
                    // same as not yet viewed.
                    int status = data != null ? data.getInt("status") : 0;
                    int click = data != null ? data.getInt("click") : 0;

                    // Only status 1 takes the branch that chooses between the clicked and plain
                    // pending texts.
                    if (status != 1) {
                        runOnUiThread(() -> updateAdUi());
                        return;
                    }

                    runOnUiThread(() -> {
                        updateAdUi();
                        adStatus.setText(click == 1
                                ? getString(R.string.ad_coin_pending_status_clicked)
                                : getString(R.string.ad_coin_pending_status));
                    });
                }
            });
        } catch (Exception e) {
            adChecking = false;
            updateAdUi();
        }
    }

    /**
     * NEW_TASK starts the viewer in its own task; if no app can open the link, a tip is shown.
     */
    private void openAdUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            TipDialog.show(getString(R.string.ad_coin_open_failed), WaitDialog.TYPE.ERROR);
        }
    }

    /**
     * Claims the reward for the front queue entry with its vid and did. Only a success removes the
     * entry; a NOT_WATCHED refusal keeps it and asks the user what to do.
     */
    private void claimAdReward() {
        if (adClaiming || TextUtils.isEmpty(pendingVid) || TextUtils.isEmpty(pendingDid)) {
            return;
        }
        adClaiming = true;
        updateAdUi();
        WaitDialog.show(getString(R.string.ad_coin_claiming));
        BaseHttpRequest request = ApiClient.post(this, "/ads/reward", true);
        request.addParameter("vid", pendingVid);
        request.addParameter("did", pendingDid);
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                adClaiming = false;
                WaitDialog.dismiss();
                if (exception != null) {
                    TipDialog.show(getString(R.string.ad_coin_claim_failed), WaitDialog.TYPE.ERROR);
                    updateAdUi();
                    return;
                }
                if (data == null || !data.getBoolean("success")) {
                    String code = data != null ? data.getString("code") : null;
                    // NOT_WATCHED leaves the queue untouched, and the dialog offers to reopen the
                    // same link or drop it.
                    if ("NOT_WATCHED".equalsIgnoreCase(code)) {
                        updateAdUi();
                        showNotWatchedDialog();
                        return;
                    }
                    String message = data != null ? data.getString("message") : getString(R.string.ad_coin_claim_failed);
                    TipDialog.show(TextUtils.isEmpty(message) ? getString(R.string.ad_coin_claim_failed) : message, WaitDialog.TYPE.ERROR);
                    updateAdUi();
                    return;
                }
                JsonMap payload = data.getJsonMap("data");
                int reward = payload != null ? payload.getInt("rewardCoins") : 0;
                int balance = payload != null ? payload.getInt("balance") : -1;
                int remaining = payload != null ? payload.getInt("remainingAttempts") : -1;
                if (balance >= 0) {
                    UserProfile profile = AccountManager.getProfile();
                    if (profile != null) {
                        profile.coins = balance;
                        AccountManager.updateProfile(profile);
                    }
                }
                // 与后端同步当天次数
                int today = getTodayAdCount();
                int synced;
                // For example, with a limit of 2, remaining 1 and a local count of 0, the count
                // becomes max(0, 1) = 1; a missing remaining (-1) with a local count of 1 gives
                // min(2, 2) = 2.
                if (remaining >= 0 && remaining <= AD_DAILY_LIMIT) {
                    synced = Math.max(today, AD_DAILY_LIMIT - remaining);
                } else {
                    // 兜底：后端未返回有效 remainingAttempts 时，本地 +1，最多不超过上限
                    synced = Math.min(AD_DAILY_LIMIT, today + 1);
                }
                setTodayAdCount(synced);

                // The claimed entry is removed only after the counter is stored, so the next
                // entry, if any, becomes pending.
                clearPendingAd();
                updateAdUi();
                if (reward > 0) {
                    TipDialog.show(getString(R.string.ad_coin_reward_watch, reward), WaitDialog.TYPE.SUCCESS);
                } else {
                    TipDialog.show(getString(R.string.ad_coin_claim_success), WaitDialog.TYPE.SUCCESS);
                }
            }
        });
    }

    /**
     * Builds a new did per fetch: the cached device id, an underscore and a random UUID, or the
     * UUID alone when there is no device id. Each link thus gets its own did.
     */
    private String buildDid() {
        UserProfile profile = AccountManager.getProfile();
        String base = (profile != null && !TextUtils.isEmpty(profile.deviceId)) ? profile.deviceId : null;
        String random = UUID.randomUUID().toString();
        return base != null ? (base + "_" + random) : random;
    }

    /**
     * Preferences are read only when the in-memory queue is empty. A non-empty queue is kept as
     * is, since every change to it in this class is saved right after it is made.
     */
    private void loadAdQueue() {
        if (adQueue == null || adQueue.isEmpty()) {
            adQueue = new ArrayList<>();
        } else {
            return;
        }
        SharedPreferences prefs = getAdPrefs();
        String raw = prefs.getString(PREF_AD_QUEUE, null);
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        try {
            JSONArray arr = new JSONArray(raw);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.optJSONObject(i);
                // Non-object items and entries missing vid or did are skipped. A parse error keeps
                // whatever was read before it.
                if (obj == null) continue;
                String vid = obj.optString("vid", null);
                String did = obj.optString("did", null);
                String url = obj.optString("url", null);
                // A missing ts reads as 0, which makes the entry exempt from expiry.
                long ts = obj.optLong("ts", 0);
                if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(did)) {
                    adQueue.add(new AdEntry(vid, did, url, ts));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rewrites the whole queue as one JSON array; serialization errors are swallowed and the
     * stored copy is left as it was.
     */
    private void saveAdQueue() {
        try {
            JSONArray arr = new JSONArray();
            for (AdEntry entry : adQueue) {
                JSONObject obj = new JSONObject();
                obj.put("vid", entry.vid);
                obj.put("did", entry.did);
                obj.put("url", entry.url);
                obj.put("ts", entry.ts);
                arr.put(obj);
            }
            getAdPrefs().edit().putString(PREF_AD_QUEUE, arr.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    private void purgeExpiredAds() {
        long now = System.currentTimeMillis();
        List<AdEntry> filtered = new ArrayList<>();
        boolean changed = false;
        for (AdEntry entry : adQueue) {
            if (entry == null) continue;
            // For example, an entry saved 21 minutes ago gives 1,260,000 > 1,200,000 and is
            // dropped; one saved 19 minutes ago stays.
            if (entry.ts > 0 && now - entry.ts > AD_PENDING_TTL_MS) {
                changed = true;
                continue;
            }
            filtered.add(entry);
        }
        // Preferences are written only when something was dropped. Either way the filtered list,
        // which also omits null entries, replaces the queue.
        if (changed) {
            adQueue = filtered;
            saveAdQueue();
        } else {
            adQueue = filtered;
        }
    }

    /**
     * Shown when the server says the pending ad was not watched. Continue reopens the stored link;
     * skip drops the front entry and moves to the next one. Nothing is shown once the activity is
     * finishing.
     */
    private void showNotWatchedDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.ad_coin_not_watched_title)
                .setMessage(R.string.ad_coin_not_watched_message)
                .setNegativeButton(R.string.ad_coin_continue_watch, (dialog, which) -> {
                    if (!TextUtils.isEmpty(pendingUrl)) {
                        openAdUrl(pendingUrl);
                    }
                })
                .setPositiveButton(R.string.ad_coin_skip, (dialog, which) -> {
                    clearPendingAd();
                    updateAdUi();
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Holds one task row's views. bind can run again on the same row, for example after a
     * submission, so it resets every view it sets.
     */
    private class TaskViewHolder {
        final View root;
        final TextView title;
        final TextView reward;
        final TextView description;
        final TextView videoLabel;
        final LinearLayout videoContainer;
        final TextView imageLabel;
        final HorizontalScrollView imageScroll;
        final LinearLayout imageContainer;
        final TextView notes;
        final TextView progress;
        final TextView lastCompleted;
        final TextInputLayout passwordInputLayout;
        final TextInputEditText passwordInput;
        final TextInputLayout remarkInputLayout;
        final TextInputEditText remarkInput;
        final MaterialButton submitButton;
        /**
         * Kept so the next bind can detach the previous watchers before it sets the text.
         */
        private TextWatcher passwordWatcher;
        private TextWatcher remarkWatcher;

        TaskViewHolder(View root) {
            this.root = root;
            title = root.findViewById(R.id.taskTitle);
            reward = root.findViewById(R.id.taskReward);
            description = root.findViewById(R.id.taskDescription);
            videoLabel = root.findViewById(R.id.videoSectionLabel);
            videoContainer = root.findViewById(R.id.videoContainer);
            imageLabel = root.findViewById(R.id.imageSectionLabel);
            imageScroll = root.findViewById(R.id.imageScroll);
            imageContainer = root.findViewById(R.id.imageContainer);
            notes = root.findViewById(R.id.taskNotes);
            progress = root.findViewById(R.id.taskProgress);
            lastCompleted = root.findViewById(R.id.taskLastCompleted);
            passwordInputLayout = root.findViewById(R.id.passwordInputLayout);
            passwordInput = root.findViewById(R.id.passwordInput);
            // Forces masked display regardless of the layout's input type.
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            remarkInputLayout = root.findViewById(R.id.remarkInputLayout);
            remarkInput = root.findViewById(R.id.remarkInput);
            submitButton = root.findViewById(R.id.submitButton);
        }

        /**
         * Fills the row from the model, restores typed inputs, and enables or disables submission
         * from task.canSubmit.
         */
        void bind(CoinTask task) {
            title.setText(TextUtils.isEmpty(task.title) ? getString(R.string.profile_coin_guide_title) : task.title);
            // A negative reward is shown as 0.
            reward.setText(getString(R.string.coin_task_reward_format, Math.max(task.rewardCoins, 0)));

            if (!TextUtils.isEmpty(task.description)) {
                description.setVisibility(View.VISIBLE);
                description.setText(task.description);
            } else {
                description.setVisibility(View.GONE);
            }

            bindVideos(task);
            bindImages(task);

            if (!TextUtils.isEmpty(task.notes)) {
                notes.setVisibility(View.VISIBLE);
                notes.setText(task.notes);
            } else {
                notes.setVisibility(View.GONE);
            }

            String attemptsLabel;
            // A null remaining count shows the unlimited label; negative counts are shown as 0.
            if (task.remainingAttempts == null) {
                attemptsLabel = getString(R.string.coin_task_attempts_unlimited);
            } else {
                attemptsLabel = String.valueOf(Math.max(task.remainingAttempts, 0));
            }
            String completedLabel = getString(R.string.coin_task_completed_count, Math.max(task.completedCount, 0));
            String attemptsText = getString(R.string.coin_task_attempts_remaining, attemptsLabel);
            progress.setText(completedLabel + " • " + attemptsText);

            if (!TextUtils.isEmpty(task.lastCompletedAt)) {
                lastCompleted.setVisibility(View.VISIBLE);
                lastCompleted.setText(getString(R.string.coin_task_last_completed, task.lastCompletedAt));
            } else {
                lastCompleted.setVisibility(View.GONE);
            }

            // The old watchers must be removed first; otherwise setText would fire them and the
            // watchers would pile up on repeated binds.
            if (passwordWatcher != null) {
                passwordInput.removeTextChangedListener(passwordWatcher);
            }
            if (remarkWatcher != null) {
                remarkInput.removeTextChangedListener(remarkWatcher);
            }
            passwordInput.setText(task.passwordInput);
            remarkInput.setText(task.remarkInput);
            passwordWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Each keystroke is copied into the model, so typed text survives a rebuild of
                    // the row. Clearing the field also makes the next submit show the required
                    // error.
                    task.passwordInput = s != null ? s.toString() : "";
                    if (!TextUtils.isEmpty(task.passwordInput)) {
                        passwordInputLayout.setError(null);
                    }
                }
            };
            remarkWatcher = new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    task.remarkInput = s != null ? s.toString() : "";
                }
            };
            passwordInput.addTextChangedListener(passwordWatcher);
            remarkInput.addTextChangedListener(remarkWatcher);

            // When submission is closed, both input layouts are disabled along with the button,
            // whose label changes to the limit text.
            boolean canSubmit = task.canSubmit;
            submitButton.setEnabled(canSubmit);
            submitButton.setText(getString(canSubmit ? R.string.coin_task_submit : R.string.coin_task_limit_reached));
            passwordInputLayout.setEnabled(canSubmit);
            remarkInputLayout.setEnabled(canSubmit);

            submitButton.setOnClickListener(v -> submitTask(task, this));
        }

        /**
         * One outlined button and one hidden feedback line per video link, numbered from 1; every
         * button after the first gets a 6 dp top gap.
         */
        private void bindVideos(CoinTask task) {
            videoContainer.removeAllViews();
            if (task.videoUrls.isEmpty()) {
                videoLabel.setVisibility(View.GONE);
                return;
            }
            videoLabel.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(root.getContext());
            for (int i = 0; i < task.videoUrls.size(); i++) {
                String url = task.videoUrls.get(i);
                MaterialButton button = new MaterialButton(root.getContext(), null, com.google.android.material.R.attr.materialButtonOutlinedStyle);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (i > 0) {
                    params.topMargin = dpToPx(6);
                }
                button.setLayoutParams(params);
                button.setText(getString(R.string.coin_task_video_label, i + 1));
                final TextView feedback = new TextView(root.getContext());
                LinearLayout.LayoutParams feedbackParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                feedbackParams.topMargin = dpToPx(4);
                feedback.setLayoutParams(feedbackParams);
                feedback.setTextColor(ContextCompat.getColor(root.getContext(), R.color.app_text_secondary));
                feedback.setTextSize(12f);
                feedback.setVisibility(View.GONE);
                // Each button passes its own feedback view, so parse progress shows under the
                // video that was tapped.
                button.setOnClickListener(v -> playTaskVideo(url, feedback, task));
                videoContainer.addView(button);
                videoContainer.addView(feedback);
            }
        }

        /**
         * Square 90 dp thumbnails with 12 dp rounded corners in a horizontal strip, each spaced 8
         * dp after the first; a task with no images hides the label and the strip.
         */
        private void bindImages(CoinTask task) {
            imageContainer.removeAllViews();
            if (task.imageUrls.isEmpty()) {
                imageLabel.setVisibility(View.GONE);
                imageScroll.setVisibility(View.GONE);
                return;
            }
            imageLabel.setVisibility(View.VISIBLE);
            imageScroll.setVisibility(View.VISIBLE);
            int sizePx = dpToPx(90);
            int radiusPx = dpToPx(12);
            for (int i = 0; i < task.imageUrls.size(); i++) {
                String imageUrl = task.imageUrls.get(i);
                ImageView imageView = new ImageView(root.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sizePx, sizePx);
                if (i > 0) {
                    params.leftMargin = dpToPx(8);
                }
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final int index = i;
                imageView.setOnClickListener(v -> {
                    // The preview gets a copy of all image URLs and the tapped index, so it can
                    // page through the whole set.
                    ArrayList<String> urls = new ArrayList<>(task.imageUrls);
                    ImagePreviewActivity.open(CoinGuideActivity.this, urls, index);
                });
                HotkpImageLoader.load(imageView, imageUrl, config -> config
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(radiusPx))));
                imageContainer.addView(imageView);
            }
        }
    }

    /**
     * One purchasable package from the config. money is kept as the server's string and is used
     * only in the picker label; id is what the order request sends.
     */
    private static final class CoinPurchasePackage {
        String id;
        String title;
        String money;
        int coins;
    }

    /**
     * code is sent with the order; name is only the picker label, and it defaults to the code.
     */
    private static final class CoinPurchasePayType {
        String code;
        String name;
    }

    /**
     * No-op base, so the watchers in bind override only afterTextChanged.
     */
    private static abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
