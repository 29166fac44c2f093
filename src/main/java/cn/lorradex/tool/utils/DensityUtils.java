package cn.lorradex.tool.utils;

import android.content.Context;

/**
 * dp 与 px 换算及屏幕宽度
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        return Math.round(dpValue * context.getResources().getDisplayMetrics().density);
    }

    /**
     * px 转 dp，四舍五入
     */
    public static int px2dp(Context context, float pxValue) {
        return Math.round(pxValue / context.getResources().getDisplayMetrics().density);
    }

    /**
     * 屏幕宽度
     *
     * @param isPx true 返回 px，false 返回 dp
     */
    public static int getDisplayWidth(Context context, boolean isPx) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return isPx ? width : px2dp(context, width);
    }
}
