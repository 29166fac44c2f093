package cn.lorradex.tool.utils;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.color.MaterialColors;

/**
 * 颜色工具
 */
public class ColorUtils {

    /**
     * 读取当前主题中某个颜色属性的值，主题未定义时返回黑色
     */
    public static int getAttrColor(Context context, int attr) {
        return MaterialColors.getColor(context, attr, Color.BLACK);
    }
}
