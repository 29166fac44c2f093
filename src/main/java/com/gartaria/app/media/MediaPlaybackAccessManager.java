/*
 * Decides whether the signed-in user may play videos and buys time-limited playback access. Both
 * public entry points first call fetchConfigIfNeeded, which serves the feature switch, coin cost,
 * access hours and ban flag from an MMKV store when it was synced within five minutes, and
 * otherwise fetches them from the config endpoint and stores them. The callback then checks, in
 * order, that the activity is alive, the fetch succeeded, the switch is on, the user is logged in
 * and not banned. After that, ensureAccess answers from the stored access expiry, while
 * purchaseAccess posts to the authorize endpoint and stores the returned expiry and coin balance.
 * The singleton's authorizing flag turns away a second purchase until the first one's callbacks
 * have run, and every answer reaches the caller as a PlaybackAccessResult built by one of its
 * factory methods.
 */
package com.gartaria.app.media;

import android.app.Activity;
import android.text.TextUtils;

import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.baseokhttp.x.interfaces.JsonResponseListener;
import com.kongzue.baseokhttp.x.util.BaseHttpRequest;
import com.gartaria.app.R;
import com.gartaria.app.data.AccountManager;
import com.gartaria.app.data.UserProfile;
import com.gartaria.app.network.ApiClient;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;

/**
 * 负责视频播放授权：
 * 1. 拉取后台开关/积分配置
 * 2. 校验登录与封禁状态
 * 3. 管理 MMKV 缓存的有效授权信息
 * 4. 调用后端接口执行购买
 */
public final class MediaPlaybackAccessManager {

    /**
     * Name of the single MMKV store that holds both the cached config and the access expiry; the
     * KEY_ constants below are keys inside it.
     */
    private static final String KV_ID = "media_playback_access_state";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_COST = "cost_coins";
    private static final String KEY_ACCESS_HOURS = "access_hours";
    private static final String KEY_USER_BANNED = "user_banned";
    private static final String KEY_LAST_SYNC = "last_config_sync";
    private static final String KEY_ACCESS_EXPIRES_AT = "access_expires_at";

    /**
     * Config cache lifetime: 5 * 60 * 1000 = 300,000 ms. fetchConfigIfNeeded compares it with the
     * gap since KEY_LAST_SYNC.
     */
    private static final long CONFIG_TTL_MS = 5 * 60 * 1000L;
    private static MediaPlaybackAccessManager instance;

    /**
     * Lazily creates the one shared instance, so the authorizing flag below is shared by every
     * caller.
     */
    public static synchronized MediaPlaybackAccessManager getInstance() {
        if (instance == null) {
            instance = new MediaPlaybackAccessManager();
        }
        return instance;
    }

    /**
     * Set when a purchase starts and cleared on every exit of its callbacks, so a purchase
     * requested while another is pending gets an IN_PROGRESS failure.
     */
    private boolean authorizing = false;

    private MediaPlaybackAccessManager() {}

    /**
     * 确保当前用户已获得视频播放权限。
     */
    public void ensureAccess(Activity activity, String videoUrl, Callback callback) {
        // The config callback reads the activity through this reference; if the activity has been
        // cleared or is finishing by then, it returns without ever calling callback.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        fetchConfigIfNeeded(activity, new ConfigCallback() {
            @Override
            public void onComplete(boolean success, boolean enabled, int costCoins, double accessHours, boolean userBanned, long accessExpiresAt, String errorMessage) {
                Activity current = activityRef.get();
                if (current == null || current.isFinishing()) {
                    return;
                }
                // Checks run in a fixed order: fetch failure, feature switch, login, ban. The
                // first one that applies decides the result, and the stored expiry is read only
                // when all of them pass.
                if (!success) {
                    callback.onResult(PlaybackAccessResult.failure("NETWORK_ERROR", errorMessage));
                    return;
                }
                if (!enabled) {
                    // disabled() sets granted to true, so with the feature switch off, playback is
                    // allowed without any purchase.
                    callback.onResult(PlaybackAccessResult.disabled());
                    return;
                }
                if (!AccountManager.isLoggedIn()) {
                    callback.onResult(PlaybackAccessResult.failure("LOGIN_REQUIRED", current.getString(R.string.media_video_playback_login_required)));
                    return;
                }
                if (userBanned) {
                    callback.onResult(PlaybackAccessResult.failure("ACCOUNT_BANNED", current.getString(R.string.media_video_playback_banned)));
                    return;
                }
                // Access is valid only while the stored expiry is later than now. An expiry of 0,
                // meaning never bought or cleared, gives needsPurchase with the configured cost
                // and hours.
                if (hasValidAccess()) {
                    callback.onResult(PlaybackAccessResult.granted(true, getAccessExpiry()));
                } else {
                    callback.onResult(PlaybackAccessResult.needsPurchase(true, costCoins, accessHours));
                }
            }
        });
    }

    /**
     * 发起购买授权请求。
     */
    public void purchaseAccess(Activity activity, String videoUrl, Callback callback) {
        // Guard before any work: while a purchase is pending, this call fails at once with
        // IN_PROGRESS and leaves the flag set for the pending one.
        if (authorizing) {
            callback.onResult(PlaybackAccessResult.failure("IN_PROGRESS", activity.getString(R.string.media_video_purchase_in_progress)));
            return;
        }
        authorizing = true;

        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        fetchConfigIfNeeded(activity, new ConfigCallback() {
            @Override
            public void onComplete(boolean success, boolean enabled, int costCoins, double accessHours, boolean userBanned, long accessExpiresAt, String errorMessage) {
                Activity current = activityRef.get();
                if (current == null || current.isFinishing()) {
                    // Every early return clears authorizing because no request goes out; otherwise
                    // the flag would block all later purchases.
                    authorizing = false;
                    return;
                }
                if (!success) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.failure("NETWORK_ERROR", errorMessage));
                    return;
                }
                if (!enabled) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.disabled());
                    return;
                }
                if (!AccountManager.isLoggedIn()) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.failure("LOGIN_REQUIRED", current.getString(R.string.media_video_playback_login_required)));
                    return;
                }
                if (userBanned) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.failure("ACCOUNT_BANNED", current.getString(R.string.media_video_playback_banned)));
                    return;
                }

                // Runs after the same checks as ensureAccess, but without reading the stored
                // expiry, so a purchase is posted even while earlier access is still valid.
                BaseHttpRequest request = ApiClient.post(current, "/media/playback/authorize", true)
                        .setRequestBodyType(BaseHttpRequest.REQUEST_BODY_TYPE.JSON);
                // The JSON body gets videoUrl only when it is non-empty; otherwise the request is
                // sent with no parameters set.
                if (!android.text.TextUtils.isEmpty(videoUrl)) {
                    JsonMap jsonMap = new JsonMap();
                    jsonMap.put("videoUrl", videoUrl);
                    request.setParameter(jsonMap);
                }
                request.go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                        // Cleared before the activity check, so the flag resets even when the
                        // screen is gone and no result is delivered.
                        authorizing = false;
                        Activity target = activityRef.get();
                        if (target == null || target.isFinishing()) {
                            return;
                        }
                        if (error != null) {
                            callback.onResult(PlaybackAccessResult.failure("NETWORK_ERROR", target.getString(R.string.media_video_purchase_failed)));
                            return;
                        }
                        if (response != null && response.getBoolean("success")) {
                            JsonMap data = response.getJsonMap("data");
                            if (data == null) {
                                callback.onResult(PlaybackAccessResult.failure("INVALID_RESPONSE", target.getString(R.string.media_video_purchase_failed)));
                                return;
                            }
                            long accessExpires = data.getLong("accessExpiresAt");
                            // A missing or non-positive accessExpiresAt is replaced by the current
                            // time. That expiry is not later than any later check, so
                            // hasValidAccess returns false and the user is asked to purchase
                            // again.
                            if (accessExpires <= 0) {
                                accessExpires = System.currentTimeMillis();
                            }
                            setAccessExpiry(accessExpires);
                            boolean newlyCreated = data.getBoolean("newlyCreated");
                            Integer newBalance = null;
                            // The balance goes into the cached profile, and into the result, only
                            // when the response includes it; otherwise the result's balance stays
                            // null.
                            if (data.containsKey("balance")) {
                                int parsedBalance = data.getInt("balance");
                                newBalance = parsedBalance;
                                updateUserCoins(parsedBalance);
                            }
                            // Missing fields fall back to the values the config reported. For
                            // example, a response without costCoins keeps the cost that was shown
                            // before the purchase.
                            boolean newEnabled = data.getBoolean("enabled", enabled);
                            int newCost = data.containsKey("costCoins") ? data.getInt("costCoins") : costCoins;
                            double newHours = data.containsKey("accessHours") ? data.getDouble("accessHours") : accessHours;
                            callback.onResult(PlaybackAccessResult.purchaseSuccess(newEnabled, newlyCreated, newCost, newHours, accessExpires, newBalance));
                        } else {
                            // A null response gives a null code and the generic purchase-failed
                            // text. An INSUFFICIENT_BALANCE code, in any letter case, gets the
                            // localized insufficient-balance message; any other code is passed on
                            // with the server's message.
                            String code = response != null ? response.getString("code") : null;
                            String message = response != null ? response.getString("message") : target.getString(R.string.media_video_purchase_failed);
                            if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
                                callback.onResult(PlaybackAccessResult.failure("INSUFFICIENT_BALANCE", target.getString(R.string.media_video_purchase_insufficient)));
                            } else {
                                callback.onResult(PlaybackAccessResult.failure(code, message));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Answers from MMKV, synchronously inside the caller, when the last sync is within
     * CONFIG_TTL_MS and KEY_ENABLED exists. For example, a sync at 1,000,000 and now at 1,250,000
     * leaves a gap of 250,000 ≤ 300,000, so no request is sent; at 1,400,000 the gap of 400,000
     * triggers a fetch, whose callback arrives later.
     */
    private void fetchConfigIfNeeded(Activity activity, ConfigCallback configCallback) {
        long lastSync = getKv().getLong(KEY_LAST_SYNC, 0L);
        long now = System.currentTimeMillis();
        if (now - lastSync <= CONFIG_TTL_MS && getKv().containsKey(KEY_ENABLED)) {
            configCallback.onComplete(true, isEnabled(), getCostCoins(), getAccessHours(), isUserBanned(), getAccessExpiry(), null);
            return;
        }
        ApiClient.get(activity, "/media/playback/config", AccountManager.isLoggedIn()).go(new JsonResponseListener() {
            @Override
            public void onResponse(BaseHttpRequest request, JsonMap response, Exception error) {
                if (error != null) {
                    // Failure paths report success=false with zeroed values and write nothing, so
                    // KEY_LAST_SYNC stays old and the next call fetches again.
                    configCallback.onComplete(false, false, 0, 0, false, 0L, activity.getString(R.string.media_video_config_failed));
                    return;
                }
                if (response != null && response.getBoolean("success")) {
                    JsonMap data = response.getJsonMap("data");
                    if (data == null) {
                        configCallback.onComplete(false, false, 0, 0, false, 0L, activity.getString(R.string.media_video_config_failed));
                        return;
                    }
                    boolean enabled = data.getBoolean("enabled");
                    int cost = data.getInt("costCoins");
                    double hours = data.getDouble("accessHours");
                    boolean requiresLogin = data.getBoolean("requiresLogin");
                    JsonMap userInfo = data.getJsonMap("user");
                    // Without a user object, the ban flag is false and the access expiry stays 0.
                    boolean userBanned = userInfo != null && userInfo.getBoolean("isBanned");
                    long accessExpiresAt = 0L;
                    if (userInfo != null) {
                        accessExpiresAt = userInfo.getLong("activeAccessExpiresAt");
                    }
                    // Only a positive server expiry overwrites the stored one. Zero or missing
                    // keeps the locally stored expiry, such as one saved by an earlier purchase.
                    if (accessExpiresAt > 0) {
                        setAccessExpiry(accessExpiresAt);
                    }

                    // The timestamp is "now" as captured before the request, so the TTL counts
                    // from when the fetch started, not from when it finished.
                    persistConfig(enabled, cost, hours, userBanned, now);
                    // When login is not required, the stored expiry is reset to 0, even if it was
                    // set just above. The value passed on and any later hasValidAccess check then
                    // see no access.
                    if (!requiresLogin) {
                        setAccessExpiry(0L);
                    }
                    // The expiry is read back from the store so the callback sees the result of
                    // both writes above.
                    configCallback.onComplete(true, enabled, cost, hours, userBanned, getAccessExpiry(), null);
                } else {
                    String message = response != null ? response.getString("message") : activity.getString(R.string.media_video_config_failed);
                    configCallback.onComplete(false, false, 0, 0, false, 0L, message);
                }
            }
        });
    }

    /**
     * Clamps before storing: a cost of -3 is stored as 0, and 0.2 hours is stored as 0.5, as a
     * float. The fetch that calls this passes the unclamped values to its callback, so the clamped
     * ones appear only in later cached answers.
     */
    private void persistConfig(boolean enabled, int costCoins, double accessHours, boolean userBanned, long timestamp) {
        MMKV kv = getKv();
        kv.putBoolean(KEY_ENABLED, enabled);
        kv.putInt(KEY_COST, Math.max(0, costCoins));
        kv.putFloat(KEY_ACCESS_HOURS, (float) Math.max(0.5d, accessHours));
        kv.putBoolean(KEY_USER_BANNED, userBanned);
        kv.putLong(KEY_LAST_SYNC, timestamp);
    }

    private boolean isEnabled() {
        return getKv().getBoolean(KEY_ENABLED, false);
    }

    private int getCostCoins() {
        return getKv().getInt(KEY_COST, 0);
    }

    private double getAccessHours() {
        // The 24-hour default applies only when the key has never been written; persistConfig
        // always writes it.
        return getKv().getFloat(KEY_ACCESS_HOURS, 24f);
    }

    private boolean isUserBanned() {
        return getKv().getBoolean(KEY_USER_BANNED, false);
    }

    /**
     * The comparison is strict, so an expiry equal to the current time already counts as expired.
     */
    private boolean hasValidAccess() {
        long expires = getAccessExpiry();
        return expires > System.currentTimeMillis();
    }

    private long getAccessExpiry() {
        return getKv().getLong(KEY_ACCESS_EXPIRES_AT, 0L);
    }

    /**
     * Negative values are stored as 0, which hasValidAccess treats as no access.
     */
    private void setAccessExpiry(long expiresAt) {
        getKv().putLong(KEY_ACCESS_EXPIRES_AT, Math.max(0L, expiresAt));
    }

    /**
     * Does nothing when there is no profile; otherwise it writes the new coin count back through
     * AccountManager.
     */
    private void updateUserCoins(int balance) {
        UserProfile profile = AccountManager.getProfile();
        if (profile != null) {
            profile.coins = balance;
            AccountManager.updateProfile(profile);
        }
    }

    /**
     * Opens the named store on every call. A null store is turned into an IllegalStateException,
     * which propagates out of whichever public method reached it.
     */
    private MMKV getKv() {
        MMKV kv = MMKV.mmkvWithID(KV_ID);
        if (kv == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        return kv;
    }

    public interface Callback {
        void onResult(PlaybackAccessResult result);
    }

    /**
     * Carries either freshly fetched or cached values. When success is false, every value argument
     * is zero or false and only errorMessage has meaning.
     */
    private interface ConfigCallback {
        void onComplete(boolean success, boolean enabled, int costCoins, double accessHours, boolean userBanned, long accessExpiresAt, String errorMessage);
    }

    /**
     * success is false only for failure(). granted is true for granted(), disabled() and
     * purchaseSuccess(). needsPurchase is true only for needsPurchase(). errorCode and message are
     * set only by failure(), and errorCode may be null when the server sent no code.
     */
    public static final class PlaybackAccessResult {
        public final boolean success;
        public final boolean enabled;
        public final boolean granted;
        public final boolean needsPurchase;
        public final boolean newlyCreated;
        public final int costCoins;
        public final double accessHours;
        public final long expiresAtMillis;
        public final Integer balance;
        public final String errorCode;
        public final String message;

        private PlaybackAccessResult(
                boolean success,
                boolean enabled,
                boolean granted,
                boolean needsPurchase,
                boolean newlyCreated,
                int costCoins,
                double accessHours,
                long accessExpiresAt,
                Integer balance,
                String errorCode,
                String message
        ) {
            this.success = success;
            this.enabled = enabled;
            this.granted = granted;
            this.needsPurchase = needsPurchase;
            this.newlyCreated = newlyCreated;
            this.costCoins = costCoins;
            this.accessHours = accessHours;
            this.expiresAtMillis = accessExpiresAt;
            this.balance = balance;
            this.errorCode = errorCode;
            this.message = message;
        }

        public static PlaybackAccessResult granted(boolean enabled, long expiresAt) {
            return new PlaybackAccessResult(true, enabled, true, false, false, 0, 0, expiresAt, null, null, null);
        }

        public static PlaybackAccessResult disabled() {
            return new PlaybackAccessResult(true, false, true, false, false, 0, 0, 0L, null, null, null);
        }

        public static PlaybackAccessResult needsPurchase(boolean enabled, int costCoins, double accessHours) {
            return new PlaybackAccessResult(true, enabled, false, true, false, costCoins, accessHours, 0L, null, null, null);
        }

        public static PlaybackAccessResult purchaseSuccess(boolean enabled, boolean newlyCreated, int costCoins, double accessHours, long expiresAt, Integer balance) {
            return new PlaybackAccessResult(true, enabled, true, false, newlyCreated, costCoins, accessHours, expiresAt, balance, null, null);
        }

        public static PlaybackAccessResult failure(String errorCode, String message) {
            return new PlaybackAccessResult(false, false, false, false, false, 0, 0, 0L, null, errorCode, message);
        }
    }
}
