package com.evtavan.www.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtavan.www.MyApplication;
import com.evtavan.www.YouzanActivity;
import com.evtavan.www.YouzanFragment;
import com.tencent.smtt.sdk.CookieManager;

import java.util.List;

/**
 * 有赞商城相关的工具方法：判断页面是否在运行、保存登录cookie、打开商城页、向商城页注入脚本、关闭商城页、退出登录。
 * 操作商城页的方法通过 MyApplication.yzWebViewActivity（YouzanActivity 创建时登记自己）找到它。
 */
public final class AppUtils {

    /** 最近一次保存的登录cookie；商城页加载每个地址前把它写给该地址（见 applyCookie）。 */
    private static volatile String savedCookieKey;
    private static volatile String savedCookieValue;

    private AppUtils() {
    }

    /**
     * cls 的页面是否还开着：应用是 MyApplication 时看它登记的活动列表，否则看本应用各任务的底部和顶部页面。
     */
    public static boolean isActivityRunning(Application application, Class<?> cls) {
        if (application instanceof MyApplication) {
            List<Activity> activities = ((MyApplication) application).getActivities();
            if (activities != null) {
                for (Activity activity : activities) {
                    if (cls.isInstance(activity) && !activity.isFinishing()) {
                        return true;
                    }
                }
                return false;
            }
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (isClass(info.baseActivity, cls) || isClass(info.topActivity, cls)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isClass(ComponentName component, Class<?> cls) {
        return component != null && cls.getName().equals(component.getClassName());
    }

    /** 保存登录cookie（键和值），之后商城页加载的地址都会带上它。 */
    public static void saveCookie(String key, String value) {
        savedCookieKey = key;
        savedCookieValue = value;
    }

    /** 把保存的登录cookie写给 url，在加载 url 之前调用；没有保存过cookie时什么也不做。 */
    public static void applyCookie(String url) {
        String key = savedCookieKey;
        if (!TextUtils.isEmpty(key)) {
            CookieManager.getInstance().setCookie(url, key + "=" + savedCookieValue);
        }
    }

    /** 打开商城页加载 url；cookieKey 不为空时先保存这条登录cookie。 */
    public static void openUrl(Activity activity, String url, String cookieKey, String cookieValue) {
        if (!TextUtils.isEmpty(cookieKey)) {
            saveCookie(cookieKey, cookieValue);
        }
        Intent intent = new Intent(activity, YouzanActivity.class);
        intent.putExtra(YouzanFragment.EXTRA_URL, url);
        activity.startActivity(intent);
    }

    /** 在打开着的商城页里执行一段 JavaScript；没有商城页时丢弃。 */
    public static void injectJs(Activity activity, String js) {
        YouzanActivity youzan = findYouzanActivity(activity);
        if (youzan != null && !TextUtils.isEmpty(js)) {
            youzan.loadUrl("javascript:" + js);
        }
    }

    /** 关闭打开着的商城页。 */
    public static void close(Activity activity) {
        YouzanActivity youzan = findYouzanActivity(activity);
        if (youzan != null) {
            youzan.close();
        }
    }

    /** 退出有赞登录：丢掉保存的登录cookie，并清除网页里的cookie。 */
    public static void logout(Activity activity) {
        savedCookieKey = null;
        savedCookieValue = null;
        CookieManager.getInstance().removeAllCookie();
    }

    /** MyApplication 登记的商城页；还没登记过或已经销毁时返回 null。 */
    private static YouzanActivity findYouzanActivity(Activity activity) {
        Application application = activity.getApplication();
        if (!(application instanceof MyApplication)) {
            return null;
        }
        Activity registered;
        try {
            registered = ((MyApplication) application).getYzWebViewActivity();
        } catch (kotlin.UninitializedPropertyAccessException e) {
            return null;
        }
        if (registered instanceof YouzanActivity && !registered.isDestroyed()) {
            return (YouzanActivity) registered;
        }
        return null;
    }
}
