/*
 * Stand-in for the XXPermissions library's PermissionLists, which no registry serves: names the
 * permissions that XXPermissions is asked for (as Android permission strings).
 */
package com.hjq.permissions.permission;

import android.Manifest;

public final class PermissionLists {

    private PermissionLists() {
    }

    /** "Install unknown apps": granted in system settings, not by a runtime dialog. */
    public static String getRequestInstallPackagesPermission() {
        return Manifest.permission.REQUEST_INSTALL_PACKAGES;
    }
}
