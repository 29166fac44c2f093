/*
 * Puts an action behind a server-side coin charge. It checks login and ban state locally, posts
 * the consume request, and on success updates the cached coin balance and runs the caller's
 * callback. On failure it shows an error tip, and when the reply points to a low balance it also
 * opens the coin guide screen. All account state lives in AccountManager.
 */
package com.gartaria.app.download;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.gartaria.app.R;
import com.gartaria.app.activity.AccountActivity;
import com.gartaria.app.activity.CoinGuideActivity;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.gartaria.app.util.DeviceIdUtil;
import com.gartaria.app.util.DialogStyler;

/**
* 统一处理蓝奏云资源“扣金币再解析”流程。
*/
public final class LanzouAccessManager {
    private LanzouAccessManager() {
    }

    /**
     * onSuccess runs only after the server reports success. It is not run on the login, ban or
     * error paths, and it may be null.
     */
    public static void requestAccess(Activity activity, String action, Runnable onSuccess) {
        if (!AccountManager.isLoggedIn()) {
            DialogStyler.applyPrimaryActionColor(MessageDialog.show(
                "请先登录",
                "解析蓝奏云资源需要登录并扣除金币。",
                "去登录",
                "取消"
            ), activity).setOkButton((dialog, v) -> {
                activity.startActivity(new Intent(activity, AccountActivity.class));
                return false;
            });
            return;
        }
        UserProfile profile = AccountManager.getProfile();
        // A missing profile is not treated as banned, so a logged-in user without a cached profile
        // still reaches the request.
        if (profile != null && profile.isBanned) {
            TipDialog.show(activity.getString(R.string.coin_usage_blocked_banned), WaitDialog.TYPE.WARNING);
            return;
        }
        WaitDialog.show("正在验证权限");
        ApiClient.post(activity, "/downloads/lanzou/consume", true)
            .addParameter("action", TextUtils.isEmpty(action) ? "download" : action)
            .addParameter("deviceId", DeviceIdUtil.getDeviceId(activity))
            .go(new JsonResponseListener() {
                @Override
                public void onResponse(BaseHttpRequest baseHttpRequest, JsonMap json, Exception e) {
                    // Dismissed before any branch, so the waiting dialog closes on errors as well
                    // as on success.
                    WaitDialog.dismiss();
                    if (e != null) {
                        TipDialog.show("扣费失败", WaitDialog.TYPE.ERROR);
                        return;
                    }
                    if (json != null && json.getBoolean("success")) {
                        JsonMap data = json.getJsonMap("data");
                        // -1 marks a missing data object, and any negative balance leaves the
                        // cached profile untouched; a balance of 0, by contrast, still writes 0
                        // coins.
                        int balance = data != null ? data.getInt("balance") : -1;
                        if (balance >= 0) {
                            UserProfile current = AccountManager.getProfile();
                            if (current != null) {
                                current.coins = balance;
                                AccountManager.updateProfile(current);
                            }
                        }
                        if (onSuccess != null) onSuccess.run();
                    } else {
                        String msg = json != null ? json.getString("message") : "扣费失败";
                        if (TextUtils.isEmpty(msg)) msg = "扣费失败";
                        TipDialog.show(msg, WaitDialog.TYPE.ERROR);
                        String code = json != null ? json.getString("code") : null;
                        // The code match ignores case. The message check is a fallback, so a reply
                        // with no code but a message like 金币不足 still opens the guide.
                        if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code) || isCoinInsufficient(msg)) {
                            openCoinGuide(activity);
                        }
                    }
                }
            });
    }

    private static boolean isCoinInsufficient(String msg) {
        if (TextUtils.isEmpty(msg)) return false;
        // Both substrings, meaning coins and insufficient, must appear: 金币余额不足 matches, but 余额不足
        // alone does not.
        return msg.contains("金币") && msg.contains("不足");
    }

    private static void openCoinGuide(Activity activity) {
        // Any failure to launch the guide is swallowed, so the error tip already shown is the only
        // feedback.
        try {
            activity.startActivity(new Intent(activity, CoinGuideActivity.class));
        } catch (Exception ignore) {
        }
    }
}
