/*
 * Returns a device identifier cached in an MMKV store, deriving it on first use from ANDROID_ID
 * or, failing that, from manufacturer, model and a random UUID.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.UUID;

/**
 * 设备 ID 工具。
 *
 * 作用：
 * 1. 读取用于设备识别的 ID，首次生成后缓存到 MMKV。
 * 2. 为崩溃上报等场景提供设备标识。
 */
public final class DeviceIdUtil {

    private static final String KV_ID = "device_id_store";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceIdUtil() {
    }

    public static String getDeviceId(Context context) {
        MMKV mmkv = MMKV.mmkvWithID(KV_ID);
        // A null store skips both the cache read and the write, so the ID is derived again on
        // every call.
        if (mmkv != null) {
            String existing = mmkv.getString(KEY_DEVICE_ID, "");
            if (!TextUtils.isEmpty(existing)) {
                return existing;
            }
        }

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId) || "unknown".equalsIgnoreCase(deviceId)) {
            // e.g. a device with no usable ANDROID_ID gets MANUFACTURER-MODEL-<uuid>, which stays
            // the same across calls only because it is cached below.
            deviceId = Build.MANUFACTURER + "-" + Build.MODEL + "-" + UUID.randomUUID();
        }

        if (mmkv != null) {
            mmkv.putString(KEY_DEVICE_ID, deviceId);
        }
        return deviceId;
    }
}
