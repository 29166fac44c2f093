/*
 * Shows the signed-in user's profile or a guest section, and runs the actions on it: sign-in, card
 * redemption, profile editing with an optional new avatar, appearance choice and logout. Every
 * display goes through renderProfile, which reads only AccountManager. Network replies that carry
 * a profile save it there, and profileListener then redraws on the main thread. The listener is
 * added in onViewCreated and removed in onDestroyView, and binding is null outside that span, so
 * each callback checks it. The avatar picker writes into editBinding and pendingAvatarUri, which
 * are set only while the edit dialog is open.
 */
package com.gartaria.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.activity.AboutAuthorActivity;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.activity.CoinRecordsActivity;
import com.gartaria.app.activity.DownloadManagementActivity;
import com.gartaria.app.activity.FeedbackActivity;
import com.gartaria.app.activity.HelpActivity;
import com.gartaria.app.activity.LeaderboardActivity;
import com.gartaria.app.activity.MainActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.databinding.DialogEditProfileBinding;
import com.gartaria.app.databinding.FragmentProfileBinding;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.AppearanceManager;
import com.gartaria.app.util.AvatarUploadHelper;
import com.gartaria.app.util.DialogStyler;
import com.gartaria.app.util.HotkpImageLoader;
import com.gartaria.app.util.ImageProcessingUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 个人中心页。
 *
 * 作用：
 * 1. 已登录时显示头像、昵称、账号、简介、金币、累计获得、连续签到和管理员/封禁标记；未登录时显示登录入口。
 * 2. 每一行入口打开对应页面：关于作者、金币指南、金币记录、下载管理、意见反馈、帮助、排行榜、外观设置。
 * 3. 签到、卡密兑换、编辑资料和退出登录；资料变化通过 AccountManager 的监听实时刷新。
 */
public class ProfileFragment extends Fragment {

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes. A picked image larger than this is rejected before it
     * reaches the preview.
     */
    private static final long AVATAR_SIZE_LIMIT = 3 * 1024 * 1024;

    /**
     * Set in onCreateView and cleared in onDestroyView. renderProfile and the HTTP callbacks test
     * it for null because a reply can arrive after the view is gone.
     */
    private FragmentProfileBinding binding;
    /**
     * Registered in onCreate, because an activity-result launcher must be registered before the
     * fragment is created. The edit dialog's avatar button launches it.
     */
    private ActivityResultLauncher<String> avatarPickerLauncher;
    // 编辑资料弹窗打开期间有效，关闭后清空
    private DialogEditProfileBinding editBinding;
    /**
     * Image chosen in the open edit dialog. Null means the save keeps the current avatar URL.
     */
    private Uri pendingAvatarUri;

    /**
     * Kept in a field so the same instance can be passed to both addListener and removeListener.
     */
    private final AccountManager.OnProfileChangedListener profileListener = profile -> {
        // 监听可能来自非主线程的保存，统一切回主线程刷新
        if (getActivity() != null) {
            // getActivity() is checked because a save can fire after the fragment is detached.
            // renderProfile then does nothing if the view is already destroyed.
            getActivity().runOnUiThread(this::renderProfile);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Acts only while an edit dialog is open (editBinding set). A cancelled pick gives a null
        // uri and is ignored.
        avatarPickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri == null || editBinding == null) {
                return;
            }
            // An oversized image returns before pendingAvatarUri is assigned, so an earlier valid
            // pick stays selected.
            if (ImageProcessingUtil.getContentSize(requireContext(), uri) > AVATAR_SIZE_LIMIT) {
                PopTip.show(getString(R.string.image_size_limit_exceeded));
                return;
            }
            pendingAvatarUri = uri;
            // This is only a local preview. The upload happens when the dialog's save button is
            // pressed.
            editBinding.editAvatarPreview.setImageURI(uri);
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentProfileBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupInsets();

        binding.profileToolbarTitle.setText(R.string.nav_profile);
        // 主页的标签页没有返回键；单独打开（ProfileStandaloneActivity）时才显示
        boolean standalone = !(requireActivity() instanceof MainActivity);
        binding.profileToolbarBack.setVisibility(standalone ? View.VISIBLE : View.GONE);
        // Routing through the back dispatcher lets any back callbacks registered on the host
        // activity run first.
        binding.profileToolbarBack.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());

        // 已登录与游客两套行是各自独立的 View，需要分别设置
        binding.btnAboutAuthor.setOnClickListener(v -> open(AboutAuthorActivity.class));
        binding.btnAboutAuthorGuest.setOnClickListener(v -> open(AboutAuthorActivity.class));
        binding.btnDownloadManager.setOnClickListener(v -> open(DownloadManagementActivity.class));
        binding.btnDownloadManagerGuest.setOnClickListener(v -> open(DownloadManagementActivity.class));
        binding.btnHelp.setOnClickListener(v -> open(HelpActivity.class));
        binding.btnHelpGuest.setOnClickListener(v -> open(HelpActivity.class));
        binding.btnAppearance.setOnClickListener(v -> showAppearanceDialog());
        binding.btnAppearanceGuest.setOnClickListener(v -> showAppearanceDialog());
        binding.btnCoinGuide.setOnClickListener(v -> open(CoinGuideActivity.class));
        binding.btnFeedback.setOnClickListener(v -> open(FeedbackActivity.class));
        binding.btnLeaderboard.setOnClickListener(v -> open(LeaderboardActivity.class));
        binding.coinBalanceContainer.setOnClickListener(v -> open(CoinRecordsActivity.class));
        binding.coinTotalContainer.setOnClickListener(v -> open(CoinRecordsActivity.class));
        binding.btnLoginNow.setOnClickListener(v -> open(AccountActivity.class));
        binding.btnEditProfile.setOnClickListener(v -> showEditProfileDialog());
        binding.btnSignIn.setOnClickListener(v -> signIn());
        binding.btnRedeemCard.setOnClickListener(v -> showRedeemDialog());
        binding.btnLogout.setOnClickListener(v -> confirmLogout());
        // The refresh callback stops the spinner whatever the outcome.
        binding.profileRefresh.setOnRefreshListener(this::refreshProfile);

        // The listener is registered first. The immediate render then fills the page from the
        // stored profile before any network reply.
        AccountManager.addListener(profileListener);
        renderProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从其他页面回来时金币可能已变化（消费、任务、广告），静默刷新一次
        renderProfile();
        // On success the fetched profile is saved, and profileListener redraws with it.
        refreshProfile();
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onViewCreated, so each view lifetime holds exactly one
        // registration.
        AccountManager.removeListener(profileListener);
        // From here on, renderProfile and the HTTP callbacks find binding null and skip UI work.
        binding = null;
        super.onDestroyView();
    }

    private void setupInsets() {
        View appBar = binding.appBarLayout;
        int paddingTop = appBar.getPaddingTop();
        // 原始内边距只取一次，重复分发时不会累加状态栏高度
        ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            // Example: an original top padding of 8 px and a 24 px status bar give 32 px. A second
            // dispatch still gives 32, not 56.
            v.setPadding(v.getPaddingLeft(), paddingTop + statusBars.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
        // Requests a dispatch now, so the padding is set even if insets were delivered before the
        // listener was attached.
        ViewCompat.requestApplyInsets(appBar);
    }

    private void open(Class<?> target) {
        startActivity(new Intent(requireContext(), target));
    }

    /**
     * 按当前登录状态和本地保存的资料刷新界面。
     */
    private void renderProfile() {
        // Reached from onViewCreated, onResume and the profile listener. A call after
        // onDestroyView does nothing.
        if (binding == null) {
            return;
        }
        boolean loggedIn = AccountManager.isLoggedIn();
        UserProfile profile = loggedIn ? AccountManager.getProfile() : null;
        binding.profileSection.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        binding.loggedOutSection.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        // A guest sees only the logged-out section. A running pull-to-refresh is stopped here,
        // since refreshProfile will not fetch anything.
        if (!loggedIn) {
            binding.profileRefresh.setRefreshing(false);
            return;
        }
        // Logged in but nothing stored: an empty UserProfile is rendered, so the name fields fall
        // back to their placeholders instead of failing on null.
        if (profile == null) {
            profile = new UserProfile();
        }

        // The name falls back from displayName to username to a placeholder. Example: an empty
        // displayName with username "reader01" shows "reader01", with "@reader01" on the line
        // below.
        String displayName = !TextUtils.isEmpty(profile.displayName) ? profile.displayName : profile.username;
        binding.displayNameView.setText(TextUtils.isEmpty(displayName)
                ? getString(R.string.profile_placeholder_display_name) : displayName);
        binding.usernameView.setText(TextUtils.isEmpty(profile.username)
                ? getString(R.string.profile_placeholder_username) : "@" + profile.username);
        binding.bioView.setText(profile.bio);
        binding.bioView.setVisibility(TextUtils.isEmpty(profile.bio) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(profile.avatarUrl)) {
            binding.avatarView.setImageResource(R.drawable.ic_profile_placeholder);
        } else {
            HotkpImageLoader.load(binding.avatarView, profile.avatarUrl,
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
        }

        // Counts are shown exactly as stored, with no formatting or grouping.
        binding.coinsView.setText(String.valueOf(profile.coins));
        binding.totalEarnedView.setText(String.valueOf(profile.totalEarned));
        binding.signInStreakView.setText(String.valueOf(profile.signInStreak));

        binding.profileAdminBadge.setVisibility(profile.isAdmin ? View.VISIBLE : View.GONE);
        binding.profileBannedBadge.setVisibility(profile.isBanned ? View.VISIBLE : View.GONE);
        // The badge row is visible whenever at least one of the two badges is.
        binding.profileBadges.setVisibility(profile.isAdmin || profile.isBanned ? View.VISIBLE : View.GONE);
        binding.profileBanNotice.setVisibility(profile.isBanned ? View.VISIBLE : View.GONE);
        // banUntil is included only when it is non-empty. The notice's visibility follows isBanned
        // alone.
        binding.profileBanNotice.setText(TextUtils.isEmpty(profile.banUntil)
                ? "账号已被封禁，金币功能暂不可用"
                : "账号已被封禁至 " + profile.banUntil + "，金币功能暂不可用");

        // lastSignInAt 已被 UserProfile 归一为 yyyy-MM-dd，与本地今天相同即为今日已签到
        boolean signedToday = TextUtils.equals(profile.lastSignInAt, today());
        // Disabled only when lastSignInAt equals today's string. Any other value, including null,
        // leaves the button enabled.
        binding.btnSignIn.setEnabled(!signedToday);
        binding.btnSignIn.setText(signedToday ? "今日已签到" : "签到");
    }

    /**
     * Device-local date in the default time zone. Locale.ROOT keeps the digits ASCII whatever the
     * user's language, so the string compares equal to the stored yyyy-MM-dd value.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    /**
     * 从服务器拉取最新资料并保存；保存会通过监听刷新界面。失败时保留旧资料。
     */
    private void refreshProfile() {
        // A guest has nothing to fetch. The spinner is stopped so a pull gesture does not keep
        // spinning.
        if (!AccountManager.isLoggedIn()) {
            if (binding != null) {
                binding.profileRefresh.setRefreshing(false);
            }
            return;
        }
        ApiClient.get(requireContext(), "/users/me", true).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                // Stopped before the result check, so a failed request also ends the refresh
                // gesture.
                if (binding != null) {
                    binding.profileRefresh.setRefreshing(false);
                }
                if (exception != null || data == null || !data.getBoolean("success")) {
                    return;
                }
                UserProfile updated = UserProfile.fromJson(data.getJsonMap("data"));
                // A null parse result is ignored. updateProfile fires profileListener, which
                // redraws the page.
                if (updated != null) {
                    AccountManager.updateProfile(updated);
                }
            }
        });
    }

    private void signIn() {
        WaitDialog.show("正在签到");
        ApiClient.post(requireContext(), "/users/me/sign-in", true).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                WaitDialog.dismiss();
                if (exception != null || data == null || !data.getBoolean("success")) {
                    // The server's own message is preferred. With no reply or an empty message,
                    // the generic text is shown.
                    String message = data != null ? data.getString("message") : null;
                    TipDialog.show(TextUtils.isEmpty(message) ? "签到失败" : message, WaitDialog.TYPE.ERROR);
                    return;
                }
                // Example: reward 5 shows the text with 5 coins, while 0 or less shows the plain
                // success text.
                int reward = data.getJsonMap("data").getInt("reward");
                PopTip.show(reward > 0 ? "签到成功，获得 " + reward + " 金币" : "签到成功");
                // The balance and the streak come from a fresh fetch, not from this reply.
                refreshProfile();
            }
        });
    }

    private void showRedeemDialog() {
        InputDialog dialog = new InputDialog("卡密兑换", "请输入卡密", "兑换", "取消");
        DialogStyler.applyPrimaryActionColor(dialog, requireContext())
                .setOkButton((baseDialog, v, inputStr) -> {
                    // A null input counts as empty. Returning true keeps the dialog open on blank
                    // input, and returning false lets it close once redeem has started.
                    String code = inputStr == null ? "" : inputStr.trim();
                    if (code.isEmpty()) {
                        PopTip.show("请输入卡密");
                        return true;
                    }
                    redeem(code);
                    return false;
                })
                .show();
    }

    private void redeem(String code) {
        WaitDialog.show("正在兑换");
        ApiClient.post(requireContext(), "/coin/redeem", true)
                .addParameter("code", code)
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap data, Exception exception) {
                        WaitDialog.dismiss();
                        if (exception != null || data == null || !data.getBoolean("success")) {
                            String message = data != null ? data.getString("message") : null;
                            TipDialog.show(TextUtils.isEmpty(message) ? "兑换失败" : message, WaitDialog.TYPE.ERROR);
                            return;
                        }
                        // The coins value is the amount granted by this card. The balance itself
                        // is reloaded by refreshProfile.
                        int coins = data.getJsonMap("data").getInt("coins");
                        TipDialog.show(coins > 0 ? "兑换成功，获得 " + coins + " 金币" : "兑换成功", WaitDialog.TYPE.SUCCESS);
                        refreshProfile();
                    }
                });
    }

    /**
     * 外观模式：0 跟随系统，1 浅色，2 深色（与 ThemeUtils 一致）。
     */
    private void showAppearanceDialog() {
        // Array index equals mode number, and the chosen index is passed straight to saveAndApply.
        // Reordering these strings therefore changes which mode each row sets.
        String[] options = {
                getString(R.string.profile_appearance_option_system),
                getString(R.string.profile_appearance_option_light),
                getString(R.string.profile_appearance_option_dark)
        };
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.profile_appearance_title)
                .setSingleChoiceItems(options, AppearanceManager.getSavedMode(requireContext()), (dialog, which) -> {
                    dialog.dismiss();
                    // The saved mode preselects its row. Tapping a row closes the dialog and
                    // applies the mode at once, with no confirm step.
                    AppearanceManager.saveAndApply(requireContext(), which);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void confirmLogout() {
        DialogStyler.applyPrimaryActionColor(MessageDialog.show("退出登录", "确定要退出当前账号吗？", "退出", "取消"),
                requireContext())
                .setOkButton((dialog, v) -> {
                    // Returning false lets the dialog close after the account is cleared.
                    AccountManager.clear();
                    PopTip.show("已退出登录");
                    return false;
                });
    }

    private void showEditProfileDialog() {
        // Without a login or a stored profile, the account page opens instead of the dialog.
        UserProfile profile = AccountManager.getProfile();
        if (!AccountManager.isLoggedIn() || profile == null) {
            open(AccountActivity.class);
            return;
        }
        DialogEditProfileBinding dialogBinding = DialogEditProfileBinding.inflate(getLayoutInflater());
        // Published so the picker callback can reach this dialog's preview. pendingAvatarUri is
        // reset so an image picked in an earlier dialog is not reused.
        editBinding = dialogBinding;
        pendingAvatarUri = null;
        dialogBinding.editDisplayNameInput.setText(profile.displayName);
        dialogBinding.editBioInput.setText(profile.bio);
        if (TextUtils.isEmpty(profile.avatarUrl)) {
            dialogBinding.editAvatarPreview.setImageResource(R.drawable.ic_profile_placeholder);
        } else {
            HotkpImageLoader.load(dialogBinding.editAvatarPreview, profile.avatarUrl,
                    builder -> builder.placeholder(R.drawable.ic_profile_placeholder));
        }
        // The result arrives later in the callback registered in onCreate, which updates this
        // preview through editBinding.
        dialogBinding.btnChangeAvatar.setOnClickListener(v -> avatarPickerLauncher.launch("image/*"));

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("编辑资料")
                .setView(dialogBinding.getRoot())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton("保存", (dialog, which) -> {
                    // Both fields are trimmed. An empty field is sent as an empty string, not left
                    // out.
                    String displayName = textOf(dialogBinding.editDisplayNameInput.getText());
                    String bio = textOf(dialogBinding.editBioInput.getText());
                    // Read when save is pressed, so the last valid pick wins.
                    Uri avatarUri = pendingAvatarUri;
                    if (avatarUri == null) {
                        // With no new image, the current avatarUrl is sent again unchanged.
                        saveProfile(displayName, bio, profile.avatarUrl);
                        return;
                    }
                    // 新头像先上传到图床，拿到地址后再和昵称、简介一起保存；上传失败时由 AvatarUploadHelper 提示
                    AvatarUploadHelper.upload(requireContext(), avatarUri, new AvatarUploadHelper.Callback() {
                        @Override
                        public void onSuccess(String url) {
                            saveProfile(displayName, bio, url);
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                })
                .setOnDismissListener(dialog -> {
                    // Cleared on every dismissal, including after save, so a picker result that
                    // arrives later fails the editBinding check and is dropped.
                    editBinding = null;
                    pendingAvatarUri = null;
                })
                .show();
    }

    /**
     * 把昵称、简介和头像地址提交到服务器；成功后以服务器返回的资料为准（未返回时用本地修改）保存到 AccountManager。
     */
    private void saveProfile(String displayName, String bio, String avatarUrl) {
        WaitDialog.show("正在保存");
        BaseHttpRequest request = ApiClient.post(requireContext(), "/users/me/profile", true)
                .addParameter("displayName", displayName)
                .addParameter("bio", bio);
        // An empty avatar URL is left out of the request instead of being sent as empty.
        if (!TextUtils.isEmpty(avatarUrl)) {
            request.addParameter("avatarUrl", avatarUrl);
        }
        request.go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest req, JsonMap data, Exception exception) {
                WaitDialog.dismiss();
                if (exception != null || data == null || !data.getBoolean("success")) {
                    String message = data != null ? data.getString("message") : null;
                    TipDialog.show(TextUtils.isEmpty(message) ? "保存失败" : message, WaitDialog.TYPE.ERROR);
                    return;
                }
                UserProfile updated = UserProfile.fromJson(data.getJsonMap("data"));
                // If the reply has no profile or no username, the stored profile is used with the
                // edited name, bio and avatar applied. If nothing is stored, nothing is saved and
                // no success tip is shown.
                if (updated == null || TextUtils.isEmpty(updated.username)) {
                    updated = AccountManager.getProfile();
                    if (updated == null) {
                        return;
                    }
                    updated.displayName = displayName;
                    updated.bio = bio;
                    updated.avatarUrl = avatarUrl;
                }
                // Saving fires profileListener, which redraws the page with the new name, bio and
                // avatar.
                AccountManager.updateProfile(updated);
                TipDialog.show("资料已保存", WaitDialog.TYPE.SUCCESS);
            }
        });
    }

    private static String textOf(@Nullable CharSequence text) {
        // Null becomes "", and surrounding whitespace is removed.
        return text == null ? "" : text.toString().trim();
    }
}
