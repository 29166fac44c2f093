package com.zenriria.listener;

import java.util.Map;

/**
 * Events of one rewarded ad. onReward comes only when the ad network grants the reward.
 */
public interface YFRewardAdListener {
    void onExposure();

    void onLoaded();

    void onError(AdError error);

    void onClose();

    void onVideoComplete();

    void onClick();

    void onReward(Map<String, Object> map);
}
