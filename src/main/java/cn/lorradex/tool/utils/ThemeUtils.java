package cn.lorradex.tool.utils;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * 外观模式切换
 */
public class ThemeUtils {

    /**
     * @param mode 0 跟随系统（默认），1 浅色，2 深色
     */
    public static void applyTheme(int mode) {
        switch (mode) {
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }
}
