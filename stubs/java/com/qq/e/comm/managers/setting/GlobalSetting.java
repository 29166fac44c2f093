/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt here. Only the members the
 * app calls; it collects nothing and serves no ads.
 * Global switches; the stand-in has nothing to collect, so they are accepted and ignored.
 */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {

    private GlobalSetting() {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }
}
