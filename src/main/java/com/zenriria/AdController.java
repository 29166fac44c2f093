package com.zenriria;

import android.location.Location;

/**
 * The host's privacy choices, handed to YFSdk through AdConfig.Builder.adController. YFSdk maps
 * each answer onto the custom controller of every ad SDK. A host overrides only what it wants to
 * change: by default the SDKs may read nothing of the device on their own (every flag false) and
 * are given no device values (null).
 */
public abstract class AdController {

    /**
     * Whether the installed-app list may be read.
     */
    public boolean alist() {
        return false;
    }

    public boolean isCanUseLocation() {
        return false;
    }

    /**
     * Also governs the MAC address and the network state.
     */
    public boolean isCanUseWifiState() {
        return false;
    }

    /**
     * Also governs the OAID.
     */
    public boolean isCanUseAndroidId() {
        return false;
    }

    public boolean isCanUsePhoneState() {
        return false;
    }

    public boolean isCanUseWriteExternal() {
        return false;
    }

    /**
     * A location the host supplies itself.
     */
    public Location getLocation() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    public String getDevOaid() {
        return null;
    }

    public String getDevImei() {
        return null;
    }

    public String getAndroidId() {
        return null;
    }
}
