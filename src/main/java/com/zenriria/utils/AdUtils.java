package com.zenriria.utils;

import android.os.Build;

import com.qq.e.comm.constants.LoadAdParams;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK-wide state and the device fields sent with every report.
 */
public class AdUtils {

    /**
     * Version of this ad SDK, sent as "sdkVer".
     */
    private static final String SDK_VERSION = "1.0.0";

    /**
     * Set by YFSdk once every configured platform has started; written on the main thread and read
     * from any.
     */
    private static volatile boolean isInit = false;

    public static boolean isIsInit() {
        return isInit;
    }

    public static void setIsInit(boolean init) {
        isInit = init;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * GDT load parameters that name the scene the ad is loaded for, e.g. "reward_video".
     */
    public static LoadAdParams getLoadAdParams(String scene) {
        LoadAdParams params = new LoadAdParams();
        Map<String, String> info = new HashMap<>();
        info.put("scene", scene);
        params.setPassThroughInfo(info);
        return params;
    }
}
