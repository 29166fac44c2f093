/*
 * Persists a single integer appearance mode in private SharedPreferences and hands it to
 * ThemeUtils.applyTheme, either right after saving or later from the stored value.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lorradex.tool.utils.ThemeUtils;

/**
 * 界面外观设置管理。
 *
 * 作用：
 * 1. 保存用户选择的外观模式。
 * 2. 读取已保存的模式并统一应用到主题。
 */
public final class AppearanceManager {

    private static final String PREF_NAME = "appearance_preferences";
    private static final String KEY_MODE = "appearance_mode";

    private AppearanceManager() {
    }

    public static int getSavedMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no mode has been saved yet.
        return prefs.getInt(KEY_MODE, 0);
    }

    public static void saveAndApply(Context context, int mode) {
        // apply() writes to disk asynchronously, so the theme below is applied without waiting for
        // the write to finish.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_MODE, mode)
                .apply();
        ThemeUtils.applyTheme(mode);
    }

    public static void applySaved(Context context) {
        ThemeUtils.applyTheme(getSavedMode(context));
    }
}
