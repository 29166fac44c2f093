package cn.lorradex.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import cn.hutool.core.util.ReUtil;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.kongzue.dialogx.dialogs.PopTip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Ytool {

    /**
     * Copies each element as a JsonMap in list order; an empty list gives an empty result.
     */
    public static List<JsonMap> JsonListToJsonMap(JsonList jsonList) {
        List<JsonMap> list = new ArrayList<>();
        for (int i = 0; i < jsonList.size(); i++) {
            list.add(jsonList.getJsonMap(i));
        }
        return list;
    }

    public static void openApk(Activity activity, String aFilePath) {

        // Installing an APK needs the install-unknown-apps permission, so it is checked first and
        // requested only when missing.
        if (!XXPermissions.isGrantedPermission(activity, PermissionLists.getRequestInstallPackagesPermission())) {
            XXPermissions.with(activity)
                    .permission(PermissionLists.getRequestInstallPackagesPermission())
                    .request((grantedList, deniedList) -> {
                        // Any denial stops the install and shows a tip whose button opens the
                        // settings page for the denied permission.
                        if (!deniedList.isEmpty()) {
                            PopTip.show("安装未知应用权限被拒绝！", "手动授权").setButton((dialog, v) -> {
                                XXPermissions.startPermissionActivity(activity, deniedList);
                                return false;
                            });
                        } else {
                            // Reached only when nothing was denied.
                            open(activity, aFilePath, "application/vnd.android.package-archive");
                        }
                    });
        } else {
            open(activity, aFilePath, "application/vnd.android.package-archive");
        }
    }

    public static void openMpkg(Activity activity, String aFilePath) {
        open(activity, aFilePath, "application/mpkg");
    }

    public static void openKlwp(Activity activity, String aFilePath) {
        open(activity, aFilePath, "application/octet-stream");
    }

    /**
     * The file is checked first so a missing path shows a tip instead of failing. The authority is
     * the package name plus ".fileprovider", so a provider with that authority must cover the
     * file's folder. mimeType must not be null; empty means any type.
     */
    public static void open(Activity activity, String aFilePath, String mimeType) {
        File aFile = new File(aFilePath);
        if (!aFile.exists()) {
            PopTip.show("文件不存在");
            return;
        }
        // 获取内容提供者的URI
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", aFile);

        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // 设置数据/类型，类型为空时不限定
        viewIntent.setDataAndType(uri, mimeType.isEmpty() ? "*/*" : mimeType);
        // 授予临时权限读取内容提供者URI
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 启动应用程序查看文件
        activity.startActivity(viewIntent);
    }

    /**
     * Reads key from each element's map, keeping list order.
     */
    public static List<String> JsonListToString(JsonList jsonList, String key) {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < jsonList.size(); i++) {
            list.add(jsonList.getJsonMap(i).getString(key));
        }

        return list;
    }

    /**
     * 整数转为String列表（1 到 num）
     *
     * @param num num:  数值
     * @return List<String> list
     */
    public static List<String> IntToStringList(int num) {
        // For example, 3 gives "1", "2", "3"; zero or a negative number gives an empty list.
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= num; i++) {
            list.add(String.valueOf(i));
        }

        return list;
    }

    /**
     * String转为Int
     *
     * @param num  num:  num的值
     * @param defaultValue defaultValue:  默认值
     * @return int
     */
    public static int StringToInt(String num, int defaultValue) {
        // Null, blank, non-numeric or out-of-int-range input returns defaultValue; surrounding
        // spaces are ignored, so " 42 " gives 42.
        if (num == null || num.trim().isEmpty()) return defaultValue;
        try {

            return Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the given group of the first match of regex in content, or "" when nothing matches,
     * so callers never get null.
     */
    public static String get(String regex, String content, int group) {
        String results = ReUtil.get(regex, content, group);

        return results == null ? "" : results;
    }
}
