package com.zenriria.ads.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.zenriria.DataUtils;
import com.zenriria.ads.LoadCallback;
import com.zenriria.ads.YFAdBuilder;
import com.zenriria.listener.AdError;
import com.zenriria.listener.YFRewardAdListener;
import com.zenriria.network.bean.DataBean;

/**
 * One rewarded ad: the constructor loads it and shows it as soon as it has loaded. The ad space
 * is the entry of the init data's adSpaceList whose advertStr equals the builder's ad id; its
 * firstStage.source1 is the GDT placement id (source1 is the GDT slot, see AdType.TX), and its
 * coefficients go into the show report as pmCode.
 */
public class YFRewardAd {

    /**
     * The init data has not arrived yet.
     */
    public static final int ERROR_NO_DATA = 1001;
    /**
     * No ad space matches the ad id, or it has no GDT placement.
     */
    public static final int ERROR_NO_AD_SPACE = 1002;

    public YFRewardAd(YFAdBuilder builder, Activity activity, YFRewardAdListener listener) {
        DataBean data = DataUtils.getInstance().getDataBean();
        if (data == null || data.getAdSpaceList() == null) {
            listener.onError(new AdError(ERROR_NO_DATA, "广告数据未就绪"));
            return;
        }
        DataBean.AdSpaceListDTO space = null;
        for (DataBean.AdSpaceListDTO item : data.getAdSpaceList()) {
            if (item != null && TextUtils.equals(item.getAdvertStr(), builder.getAdId())) {
                space = item;
                break;
            }
        }
        String placementId = space == null || space.getFirstStage() == null ? null : space.getFirstStage().getSource1();
        if (TextUtils.isEmpty(placementId)) {
            listener.onError(new AdError(ERROR_NO_AD_SPACE, "没有可用的广告位：" + builder.getAdId()));
            return;
        }
        TXRewardAd rewardAd = new TXRewardAd();
        rewardAd.load(activity, placementId, listener, builder.getRewardExtraData(), builder.getUserId(), false,
                space.getAdvertStr(), space.getCoefficients(), new LoadCallback() {
                    @Override
                    public void loadSuccess(int ecpm) {
                        listener.onLoaded();
                        rewardAd.show(activity);
                    }

                    @Override
                    public void loadFailed(AdError error) {
                        listener.onError(error);
                    }
                });
    }
}
