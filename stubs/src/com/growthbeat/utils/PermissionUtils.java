/*
 * Reports whether the calling process or this app holds the named permission.
 */
package com.growthbeat.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for Growth Beat's permission check. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean permitted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
