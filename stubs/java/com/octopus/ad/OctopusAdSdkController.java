/*
 * Stand-in for the Octopus ad SDK (com.octopus.ad), which is not rebuilt here. Only the members the
 * app calls; it collects nothing and serves no ads.
 * The host's privacy answers, which the stand-in never reads; defaults allow nothing and supply no
 * values.
 */
package com.octopus.ad;

public abstract class OctopusAdSdkController {

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getImei() {
        return null;
    }

    public String getOaid() {
        return null;
    }
}
