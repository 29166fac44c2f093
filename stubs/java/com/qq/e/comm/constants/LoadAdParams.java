/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not rebuilt here. Only the members the
 * app calls; it collects nothing and serves no ads.
 * Extra parameters of an ad request; kept but never sent anywhere.
 */
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {
    private Map<String, String> passThroughInfo;

    public void setPassThroughInfo(Map<String, String> info) {
        this.passThroughInfo = info;
    }
}
