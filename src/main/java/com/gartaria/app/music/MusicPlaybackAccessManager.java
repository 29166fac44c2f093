/*
 * Decides whether the signed-in user may play music and buys timed playback access with coins,
 * using a server config cached in an MMKV store. ensureAccess and purchaseAccess both go through
 * fetchConfigIfNeeded. That method either answers from the cache or fetches the config endpoint
 * and persists the result, then hands enabled, cost, hours, ban state and the stored expiry to a
 * ConfigCallback. Both public flows check in the same order: fetch failure, feature disabled, not
 * logged in, banned, and then either valid access or the purchase path. canPlayWithCache applies
 * the same rules from stored values alone, without a network call. The stored expiry timestamp is
 * shared state written both by the config fetch and by a successful purchase, and every outcome
 * reaches callers as a PlaybackAccessResult.
 */
package com.gartaria.app.music;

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
import java.util.concurrent.TimeUnit;

/**
 * Used as a process-wide singleton, so the authorizing flag on the one instance blocks a second
 * purchase from any caller while one is pending.
 */
public final class MusicPlaybackAccessManager {
    private static final String KV_ID = "music_playback_access_state";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_COST = "cost_coins";
    private static final String KEY_ACCESS_HOURS = "access_hours";
    private static final String KEY_USER_BANNED = "user_banned";
    private static final String KEY_LAST_SYNC = "last_config_sync";
    private static final String KEY_ACCESS_EXPIRES_AT = "access_expires_at";
    /**
     * Cached config is reused while now - lastSync <= 5 minutes: synced at t, it is still reused
     * at t+300000 ms and refetched at t+300001 ms.
     */
    private static final long CONFIG_TTL_MS = TimeUnit.MINUTES.toMillis(5);

    private static MusicPlaybackAccessManager instance;
    /**
     * Set at the start of purchaseAccess and cleared on every exit from its config callback and at
     * the top of the authorize response. While it is true, another purchaseAccess call gets
     * IN_PROGRESS immediately.
     */
    private boolean authorizing = false;

    public static synchronized MusicPlaybackAccessManager getInstance() {
        if (instance == null) {
            instance = new MusicPlaybackAccessManager();
        }
        return instance;
    }

    private MusicPlaybackAccessManager() {
    }

    public interface Callback {
        void onResult(PlaybackAccessResult result);
    }

    /**
     * Reports whether playback may go ahead without spending coins. If the activity has been
     * collected or is finishing when the config arrives, the callback is never invoked, so callers
     * can receive no result at all.
     */
    public void ensureAccess(Activity activity, String musicUrl, Callback callback) {
        // A weak reference keeps the pending request from holding the activity alive; it is
        // re-read and checked once the config arrives.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        fetchConfigIfNeeded(activity, new ConfigCallback() {
            @Override
            public void onComplete(boolean success,
                                   boolean enabled,
                                   int costCoins,
                                   double accessHours,
                                   boolean banned,
                                   long accessExpiresAt,
                                   String error) {
                Activity currentActivity = activityRef.get();
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                if (!success) {
                    callback.onResult(PlaybackAccessResult.failure("NETWORK_ERROR", error));
                    return;
                }
                if (!enabled) {
                    callback.onResult(PlaybackAccessResult.disabled());
                    return;
                }
                // Login is checked only after the enabled check, so a disabled feature yields
                // disabled() even for anonymous users.
                if (!AccountManager.isLoggedIn()) {
                    callback.onResult(PlaybackAccessResult.failure("LOGIN_REQUIRED", currentActivity.getString(R.string.music_playback_login_required)));
                    return;
                }
                if (banned) {
                    callback.onResult(PlaybackAccessResult.failure("ACCOUNT_BANNED", currentActivity.getString(R.string.music_playback_banned)));
                    return;
                }
                // The stored expiry read here may have just been refreshed from the server by
                // fetchConfigIfNeeded.
                if (hasValidAccess()) {
                    callback.onResult(PlaybackAccessResult.granted(true, getAccessExpiry()));
                    return;
                }
                // enabled is passed as true because the disabled case has already returned above.
                callback.onResult(PlaybackAccessResult.needsPurchase(true, costCoins, accessHours));
            }
        });
    }

    /**
     * Repeats the same gate checks as ensureAccess, then posts to the authorize endpoint. The
     * stored expiry is not consulted first, so a call while access is still valid still sends a
     * purchase request.
     */
    public void purchaseAccess(Activity activity, String musicUrl, Callback callback) {
        if (authorizing) {
            // This early failure uses the activity passed in directly, because no async work has
            // started yet.
            callback.onResult(PlaybackAccessResult.failure("IN_PROGRESS", activity.getString(R.string.music_playback_purchase_in_progress)));
            return;
        }
        authorizing = true;
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        fetchConfigIfNeeded(activity, new ConfigCallback() {
            @Override
            public void onComplete(boolean success,
                                   boolean enabled,
                                   int costCoins,
                                   double accessHours,
                                   boolean banned,
                                   long accessExpiresAt,
                                   String error) {
                Activity currentActivity = activityRef.get();
                if (currentActivity == null || currentActivity.isFinishing()) {
                    authorizing = false;
                    return;
                }
                if (!success) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.failure("NETWORK_ERROR", error));
                    return;
                }
                if (!enabled) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.disabled());
                    return;
                }
                if (!AccountManager.isLoggedIn()) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.failure("LOGIN_REQUIRED", currentActivity.getString(R.string.music_playback_login_required)));
                    return;
                }
                if (banned) {
                    authorizing = false;
                    callback.onResult(PlaybackAccessResult.failure("ACCOUNT_BANNED", currentActivity.getString(R.string.music_playback_banned)));
                    return;
                }

                BaseHttpRequest request = ApiClient.post(currentActivity, "/music/playback/authorize", true)
                        .setRequestBodyType(BaseHttpRequest.REQUEST_BODY_TYPE.JSON);
                // The JSON body carries only musicUrl, and only when it is non-empty; otherwise
                // the request is sent with no parameters.
                if (!TextUtils.isEmpty(musicUrl)) {
                    JsonMap body = new JsonMap();
                    body.put("musicUrl", musicUrl);
                    request.setParameter(body);
                }

                request.go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap jsonMap, Exception e) {
                        // The flag is cleared before the activity check, so a response arriving
                        // after the activity has finished still unblocks later purchases.
                        authorizing = false;
                        Activity activity = activityRef.get();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (e != null) {
                            callback.onResult(PlaybackAccessResult.failure("NETWORK_ERROR", activity.getString(R.string.music_playback_purchase_failed)));
                            return;
                        }
                        // An INSUFFICIENT_BALANCE code, matched case-insensitively, is replaced by
                        // a localized message. Any other code is passed through with the server
                        // message and may be null if the response lacks it.
                        if (jsonMap == null || !jsonMap.getBoolean("success")) {
                            String code = jsonMap != null ? jsonMap.getString("code") : null;
                            String message = jsonMap != null
                                    ? jsonMap.getString("message")
                                    : activity.getString(R.string.music_playback_purchase_failed);
                            if ("INSUFFICIENT_BALANCE".equalsIgnoreCase(code)) {
                                callback.onResult(PlaybackAccessResult.failure("INSUFFICIENT_BALANCE", activity.getString(R.string.music_playback_purchase_insufficient)));
                                return;
                            }
                            callback.onResult(PlaybackAccessResult.failure(code, message));
                            return;
                        }

                        JsonMap data = jsonMap.getJsonMap("data");
                        if (data == null) {
                            callback.onResult(PlaybackAccessResult.failure("INVALID_RESPONSE", activity.getString(R.string.music_playback_purchase_failed)));
                            return;
                        }
                        // A missing or non-positive expiry becomes the current time. The stored
                        // expiry then equals now, and because hasValidAccess uses a strict >,
                        // access is already not valid on the next check.
                        long expiresAt = data.getLong("accessExpiresAt");
                        if (expiresAt <= 0) {
                            expiresAt = System.currentTimeMillis();
                        }
                        setAccessExpiry(expiresAt);
                        boolean newlyCreated = data.getBoolean("newlyCreated");
                        Integer balance = null;
                        // Balance stays null and the profile is left untouched unless the response
                        // includes it.
                        if (data.containsKey("balance")) {
                            balance = data.getInt("balance");
                            updateUserCoins(balance);
                        }
                        // Response fields override the config values only when present. For
                        // example, data without costCoins reports the cost passed in from the
                        // config step.
                        boolean resolvedEnabled = data.getBoolean("enabled", enabled);
                        int resolvedCost = data.containsKey("costCoins") ? data.getInt("costCoins") : costCoins;
                        double resolvedHours = data.containsKey("accessHours") ? data.getDouble("accessHours") : accessHours;
                        callback.onResult(PlaybackAccessResult.purchaseSuccess(resolvedEnabled, newlyCreated, resolvedCost, resolvedHours, expiresAt, balance));
                    }
                });
            }
        });
    }

    /**
     * Synchronous and store-only. Before any config has been synced, isEnabled defaults to false,
     * so this returns true and playback is allowed.
     */
    public boolean canPlayWithCache() {
        if (!isEnabled()) {
            return true;
        }
        if (!AccountManager.isLoggedIn()) {
            return false;
        }
        if (isUserBanned()) {
            return false;
        }
        return hasValidAccess();
    }

    /**
     * Invokes the callback synchronously on a cache hit, before this method returns, and later on
     * the network path. Both conditions must hold for a hit: the last sync is within the TTL and
     * the enabled key exists.
     */
    private void fetchConfigIfNeeded(Activity activity, ConfigCallback callback) {
        MMKV kv = getKv();
        long lastSync = kv.getLong(KEY_LAST_SYNC, 0L);
        long now = System.currentTimeMillis();
        if (now - lastSync <= CONFIG_TTL_MS && kv.containsKey(KEY_ENABLED)) {
            callback.onComplete(true, isEnabled(), getCostCoins(), getAccessHours(), isUserBanned(), getAccessExpiry(), null);
            return;
        }

        ApiClient.get(activity, "/music/playback/config", AccountManager.isLoggedIn())
                .go(new JsonResponseListener() {
                    @Override
                    public void onResponse(BaseHttpRequest request, JsonMap jsonMap, Exception e) {
                        // Failure paths report success false with zeroed values and leave the
                        // store unchanged. Because lastSync is not updated, the next call tries
                        // the network again.
                        if (e != null) {
                            callback.onComplete(false, false, 0, 0d, false, 0L, activity.getString(R.string.music_playback_config_failed));
                            return;
                        }
                        if (jsonMap == null || !jsonMap.getBoolean("success")) {
                            String message = jsonMap != null
                                    ? jsonMap.getString("message")
                                    : activity.getString(R.string.music_playback_config_failed);
                            callback.onComplete(false, false, 0, 0d, false, 0L, message);
                            return;
                        }
                        JsonMap data = jsonMap.getJsonMap("data");
                        if (data == null) {
                            callback.onComplete(false, false, 0, 0d, false, 0L, activity.getString(R.string.music_playback_config_failed));
                            return;
                        }

                        boolean enabled = data.getBoolean("enabled");
                        int cost = data.getInt("costCoins");
                        double hours = data.getDouble("accessHours");
                        boolean requiresLogin = data.getBoolean("requiresLogin");
                        JsonMap userInfo = data.getJsonMap("user");
                        boolean banned = userInfo != null && userInfo.getBoolean("isBanned");
                        // The expiry is written only when the server value is positive, so a
                        // missing value keeps whatever expiry was stored before.
                        long activeExpiry = 0L;
                        if (userInfo != null) {
                            activeExpiry = userInfo.getLong("activeAccessExpiresAt");
                        }
                        if (activeExpiry > 0) {
                            setAccessExpiry(activeExpiry);
                        }

                        // now was captured before the request was sent, so the TTL counts from
                        // request start rather than from when the response arrived.
                        persistConfig(enabled, cost, hours, banned, now);
                        // This runs after the activeExpiry write above, so when login is not
                        // required the stored expiry always ends up as 0.
                        if (!requiresLogin) {
                            setAccessExpiry(0L);
                        }

                        // Cost and hours are passed unclamped here, while later cache hits return
                        // the clamped stored values. For example, a server value of 0.2 hours is
                        // reported as 0.2 now and as 0.5 on the next hit.
                        callback.onComplete(true, enabled, cost, hours, banned, getAccessExpiry(), null);
                    }
                });
    }

    /**
     * Cost is floored at 0 and hours at 0.5, with hours stored as a float. The access expiry is
     * kept under a separate key and is not written here.
     */
    private void persistConfig(boolean enabled, int costCoins, double accessHours, boolean banned, long lastSync) {
        MMKV kv = getKv();
        kv.putBoolean(KEY_ENABLED, enabled);
        kv.putInt(KEY_COST, Math.max(0, costCoins));
        kv.putFloat(KEY_ACCESS_HOURS, (float) Math.max(0.5d, accessHours));
        kv.putBoolean(KEY_USER_BANNED, banned);
        kv.putLong(KEY_LAST_SYNC, lastSync);
    }

    private boolean isEnabled() {
        return getKv().getBoolean(KEY_ENABLED, false);
    }

    private int getCostCoins() {
        return getKv().getInt(KEY_COST, 0);
    }

    /**
     * Returns 24 hours when no config has been stored yet.
     */
    private double getAccessHours() {
        return getKv().getFloat(KEY_ACCESS_HOURS, 24f);
    }

    private boolean isUserBanned() {
        return getKv().getBoolean(KEY_USER_BANNED, false);
    }

    private boolean hasValidAccess() {
        // The comparison is strict, so an expiry equal to the current time counts as expired.
        return getAccessExpiry() > System.currentTimeMillis();
    }

    private long getAccessExpiry() {
        return getKv().getLong(KEY_ACCESS_EXPIRES_AT, 0L);
    }

    private void setAccessExpiry(long expiresAt) {
        // Negative timestamps are stored as 0, which reads as no access.
        getKv().putLong(KEY_ACCESS_EXPIRES_AT, Math.max(0L, expiresAt));
    }

    /**
     * Changes the cached profile's coin count only when a profile exists; otherwise the balance is
     * dropped.
     */
    private void updateUserCoins(int coins) {
        UserProfile profile = AccountManager.getProfile();
        if (profile != null) {
            profile.coins = coins;
            AccountManager.updateProfile(profile);
        }
    }

    private MMKV getKv() {
        // The store is looked up by its ID on every access and throws if MMKV returns null.
        MMKV kv = MMKV.mmkvWithID(KV_ID);
        if (kv == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        return kv;
    }

    private interface ConfigCallback {
        void onComplete(boolean success,
                        boolean enabled,
                        int costCoins,
                        double accessHours,
                        boolean banned,
                        long accessExpiresAt,
                        String error);
    }

    /**
     * An immutable outcome of an access check or purchase. success is false only for results built
     * by failure(), and granted is true for granted, disabled and purchaseSuccess.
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

        private PlaybackAccessResult(boolean success,
                                     boolean enabled,
                                     boolean granted,
                                     boolean needsPurchase,
                                     boolean newlyCreated,
                                     int costCoins,
                                     double accessHours,
                                     long expiresAtMillis,
                                     Integer balance,
                                     String errorCode,
                                     String message) {
            this.success = success;
            this.enabled = enabled;
            this.granted = granted;
            this.needsPurchase = needsPurchase;
            this.newlyCreated = newlyCreated;
            this.costCoins = costCoins;
            this.accessHours = accessHours;
            this.expiresAtMillis = expiresAtMillis;
            this.balance = balance;
            this.errorCode = errorCode;
            this.message = message;
        }

        public static PlaybackAccessResult granted(boolean enabled, long expiresAtMillis) {
            return new PlaybackAccessResult(true, enabled, true, false, false, 0, 0d, expiresAtMillis, null, null, null);
        }

        /**
         * Marked granted with no expiry, so callers that test granted treat a disabled feature as
         * playable.
         */
        public static PlaybackAccessResult disabled() {
            return new PlaybackAccessResult(true, false, true, false, false, 0, 0d, 0L, null, null, null);
        }

        public static PlaybackAccessResult needsPurchase(boolean enabled, int costCoins, double accessHours) {
            return new PlaybackAccessResult(true, enabled, false, true, false, costCoins, accessHours, 0L, null, null, null);
        }

        public static PlaybackAccessResult purchaseSuccess(boolean enabled,
                                                           boolean newlyCreated,
                                                           int costCoins,
                                                           double accessHours,
                                                           long expiresAtMillis,
                                                           Integer balance) {
            return new PlaybackAccessResult(true, enabled, true, false, newlyCreated, costCoins, accessHours, expiresAtMillis, balance, null, null);
        }

        /**
         * All numeric fields are zero and expiry is 0. errorCode may be null when the server
         * omitted a code.
         */
        public static PlaybackAccessResult failure(String errorCode, String message) {
            return new PlaybackAccessResult(false, false, false, false, false, 0, 0d, 0L, null, errorCode, message);
        }
    }
}
