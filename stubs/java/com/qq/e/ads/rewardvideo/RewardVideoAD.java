/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt here. Only the members the
 * app calls; it collects nothing and serves no ads.
 * A rewarded video that never fills: loadAD reports ERROR_NO_FILL through the listener's onError,
 * later on the main thread, so no ad is shown and no reward is ever granted. showAD has nothing to
 * show; the bidding notifications are ignored.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class RewardVideoAD {

    public static final int ERROR_NO_FILL = 204;

    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(new AdError(ERROR_NO_FILL, "无广告填充（广告 SDK 替身不提供广告）")));
    }

    /**
     * No ad is ever loaded, so there is no price.
     */
    public int getECPM() {
        return 0;
    }

    public void showAD(Activity activity) {
    }

    public void sendWinNotification(Map<String, Object> map) {
    }

    public void sendLossNotification(int price, int reason, String winner) {
    }
}
