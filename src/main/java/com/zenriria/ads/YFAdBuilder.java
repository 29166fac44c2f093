/*
 * Collects the three request values through a fluent Builder and stores them in final fields that
 * YFRewardAd reads: the ad id picks the ad space, while the user id and the extra data are passed
 * on to the reward load.
 */
package com.zenriria.ads;

import java.util.Map;

/**
 * What one ad request carries: the ad space id, the user and the extra data that the reward
 * verification sends back to the server.
 */
public class YFAdBuilder {
    private final String adId;
    private final String userId;
    private final Map<String, String> rewardExtraData;

    /**
     * Takes the builder's values as they are, so an unset field stays null and the map is the same
     * instance the caller passed; later builder calls do not change this object.
     */
    private YFAdBuilder(Builder builder) {
        this.adId = builder.adId;
        this.userId = builder.userId;
        this.rewardExtraData = builder.rewardExtraData;
    }

    public String getAdId() {
        return adId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, String> getRewardExtraData() {
        return rewardExtraData;
    }

    public static class Builder {
        private String adId;
        private String userId;
        private Map<String, String> rewardExtraData;

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setRewardExtraData(Map<String, String> rewardExtraData) {
            this.rewardExtraData = rewardExtraData;
            return this;
        }

        /**
         * Each call gives a new holder of the current values; an unset ad id stays null, and
         * YFRewardAd then reports ERROR_NO_AD_SPACE unless an ad space also has a null advertStr.
         */
        public YFAdBuilder build() {
            return new YFAdBuilder(this);
        }
    }
}
