/*
 * Stand-in for the Meishu ad SDK (com.meishu.sdk.core), which is not rebuilt here. Only the members
 * the app calls; it collects nothing and serves no ads.
 * The builder accepts the settings and ignores them. CustomController holds the host's privacy
 * answers, which the stand-in never reads; its defaults allow nothing and supply no values.
 */
package com.meishu.sdk.core;

public final class MSAdConfig {

    private MSAdConfig() {
    }

    public abstract static class CustomController {

        public String getAndroidId() {
            return null;
        }

        public String getOaid() {
            return null;
        }

        public boolean isCanUseImsi() {
            return false;
        }

        public boolean isCsjUsePhoneState() {
            return false;
        }
    }

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder customController(CustomController controller) {
            return this;
        }

        public Builder enableDebug(boolean debug) {
            return this;
        }

        public Builder downloadConfirm(int mode) {
            return this;
        }

        public MSAdConfig build() {
            return new MSAdConfig();
        }
    }
}
