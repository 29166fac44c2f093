/*
 * Loads one rewarded video for a placement id, passes the SDK's events to a YFRewardAdListener and
 * reports each stage through NetWork. load must be called first: it builds the RewardVideoAD,
 * attaches server-side verification data and starts loading. onADLoad captures the eCPM and hands
 * it to LoadCallback so the caller can compare bids. The caller then shows the ad with show, or
 * with showB2B after a win notice, or calls sendLoss.
 */
package com.zenriria.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;
import com.zenriria.DataUtils;
import com.zenriria.ads.AdType;
import com.zenriria.ads.LoadCallback;
import com.zenriria.listener.YFRewardAdListener;
import com.zenriria.network.NetWork;
import com.zenriria.utils.AdUtils;

import java.util.HashMap;
import java.util.Map;

public class TXRewardAd {
    private int pmCode;
    /**
     * Zero until onADLoad reads the SDK's eCPM; the exposure report and the win notification both
     * send this value.
     */
    private int eCpm = 0;
    private String advertStr;
    private final String REMAKE = "tx";
    private String id;
    private RewardVideoAD mRewardVideoAD;
    final  int advertisementKey=2;
    /**
     * The TX platform key as text, sent with every report.
     */
    private final String source = String.valueOf(AdType.TX.getAdvertisementKey());

    public void load(Context context, String advertisementPid, YFRewardAdListener mYFRewardAdListener,
                     Map<String, String> extras, String userID, boolean isMuted, String advertStr, int pmCode, LoadCallback mLoadCallback) {
        this.advertStr = advertStr;
        this.id = advertisementPid;
        this.pmCode = pmCode;
        // The listener is attached at construction, so the later steps only configure this same
        // instance before loadAD.
        mRewardVideoAD = new RewardVideoAD(context, advertisementPid, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                eCpm = mRewardVideoAD.getECPM();
                NetWork.reportSuccess(advertisementKey, 3, REMAKE, advertisementPid, source, advertStr);
                mLoadCallback.loadSuccess(eCpm);
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                mYFRewardAdListener.onExposure();
                NetWork.reportSuccess(advertisementKey, 0, REMAKE, advertisementPid, source, advertStr, eCpm, pmCode);
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward(Map<String, Object> map) {
                mYFRewardAdListener.onReward(map);
                NetWork.reportSuccess(advertisementKey, 5, REMAKE, advertisementPid, source, advertStr);
            }

            @Override
            public void onADClick() {
                mYFRewardAdListener.onClick();
                NetWork.reportSuccess(advertisementKey, 2, REMAKE, advertisementPid, source, advertStr);
            }

            @Override
            public void onVideoComplete() {
                mYFRewardAdListener.onVideoComplete();
                NetWork.reportSuccess(advertisementKey, 4, REMAKE, advertisementPid, source, advertStr);
            }

            @Override
            public void onADClose() {
                mYFRewardAdListener.onClose();

            }

            // Reports the failure with the SDK's code and message, then wraps them in the
            // project's AdError for the load callback.
            @Override
            public void onError(AdError adError) {
                NetWork.reportFail(advertisementKey, 3, REMAKE, advertisementPid, source, advertStr, adError.getErrorCode(), adError.getErrorMsg());
                mLoadCallback.loadFailed(new com.zenriria.listener.AdError(adError.getErrorCode(), adError.getErrorMsg()));

            }
        }, isMuted);


        // The caller's map is reused, so the two keys below are added to it; when it is null a
        // fresh map is made.
        if (null == extras) {
            extras = new HashMap<>();
        }

        // The app id is source1 of the shared init data, the same value YFSdk gave GDTAdSdk; all
        // extras go to the server as one JSON string, and a null user id is sent as "0".
        extras.put("yf_appid", DataUtils.getInstance().getDataBean().getRealSource().getSource1());
        extras.put("yf_pid", advertisementPid);
        String customData = new Gson().toJson(extras);

        ServerSideVerificationOptions options = new ServerSideVerificationOptions.
                Builder().setCustomData(customData).setUserId(userID == null ? "0" : userID).
                build();

        mRewardVideoAD.setServerSideVerificationOptions(options);


        mRewardVideoAD.setLoadAdParams(AdUtils.getLoadAdParams("reward_video"));

        // The request is reported before loadAD, so it is recorded even if onError follows.
        NetWork.reportSuccess(advertisementKey, 1, REMAKE, advertisementPid, source, advertStr);
        mRewardVideoAD.loadAD();
    }

    /**
     * Passes the competing price to the SDK's loss notice along with two fixed arguments; needs a
     * prior load.
     */
    public void sendLoss(int expectEcpm) {
        mRewardVideoAD.sendLossNotification(expectEcpm, 1, "2");
    }

    public void show(Activity activity) {
        mRewardVideoAD.showAD(activity);
    }


    /**
     * Sends this ad's own eCPM as the expected cost price in the win notice before showing, so the
     * win is reported first.
     */
    public void showB2B(Activity activity){
        Map<String, Object> biddingMap = new HashMap<>();
        biddingMap.put(IBidding.EXPECT_COST_PRICE,this.eCpm);
        mRewardVideoAD.sendWinNotification(biddingMap);
        mRewardVideoAD.showAD(activity);
    }


}
