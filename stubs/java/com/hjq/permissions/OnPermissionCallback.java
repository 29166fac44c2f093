/*
 * Stand-in for the XXPermissions library's result callback, which no registry serves: gets the
 * permissions asked for split into granted and denied.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onResult(List<String> grantedList, List<String> deniedList);
}
