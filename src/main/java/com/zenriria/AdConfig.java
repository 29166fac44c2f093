/*
 * Immutable holder for the AdController and app id that YFSdk.initSdk reads; the nested Builder
 * collects both values, and build copies them into a new AdConfig.
 */
package com.zenriria;

public class AdConfig {
    private final AdController adController;
    private final String  appId;

    public AdController adController() {
        return adController;
    }

    public String appId() {
        return appId;
    }

    private AdConfig(Builder builder) {
        this.adController=builder.adController;
        this.appId = builder.appId;
    }
    public static class Builder{

        AdController adController;
        String appId;

        public Builder adController(AdController adController){
            this.adController=adController;
            return Builder.this;
        }
        public Builder appId(String appId){
            this.appId=appId;
            return Builder.this;
        }
        /**
         * Builds without checking anything, so any unset field stays null.
         */
        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
